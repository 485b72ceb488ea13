package com.fenlatro.lthfs.utils

import android.app.Activity

/**
 * with(activity).init(): the transparent status bar with dark icons, as StatusBarUtils sets it.
 */
object StatusBarUtil2 {

    fun with(activity: Activity): Builder = Builder(activity)

    class Builder(private val activity: Activity) {
        fun init() {
            StatusBarUtils.setWindowStatusTransparent(activity)
            StatusBarUtils.setWindowStatusBarTitleColor(activity)
        }
    }
}
