/*
 * Sets up the activity window's status bar: transparent, with content drawn beneath it, and dark
 * icons from API 23. It also gives the system status bar height in pixels, for padding the
 * content.
 */
package com.fenlatro.lthfs.utils

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.os.Build
import android.view.View
import android.view.WindowManager

object StatusBarUtils {

    /**
     * Dark status bar icons and text, for the light toolbars.
     */
    fun setWindowStatusBarTitleColor(activity: Activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val decor = activity.window.decorView
            // OR-ing keeps the flags already on the decor view, such as the layout flags set by
            // setWindowStatusTransparent.
            decor.systemUiVisibility = decor.systemUiVisibility or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        }
    }

    /**
     * A transparent status bar that the content is drawn under.
     */
    fun setWindowStatusTransparent(activity: Activity) {
        val window = activity.window
        // The translucent flag has to be cleared for statusBarColor to take effect.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        window.statusBarColor = Color.TRANSPARENT
        val decor = window.decorView
        decor.systemUiVisibility = decor.systemUiVisibility or
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
    }

    fun getStatusBarHeight(context: Context): Int {
        val resId = context.resources.getIdentifier("status_bar_height", "dimen", "android")
        // The height is 0 when the platform has no such dimension resource.
        return if (resId > 0) context.resources.getDimensionPixelSize(resId) else 0
    }
}
