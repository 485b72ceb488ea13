package com.fenlatro.lthfs.base

import android.app.Application
import android.content.Context

/**
 * The app's Application: keeps the context that SaveUtil, ApiConfig and the toasts use.
 */
class BaseApplication : Application() {

    companion object {
        lateinit var mContext: Context
    }

    override fun onCreate() {
        super.onCreate()
        // Set first, before anything can touch SaveUtil.
        mContext = this
    }
}
