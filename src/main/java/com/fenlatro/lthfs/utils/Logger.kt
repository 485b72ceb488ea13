package com.fenlatro.lthfs.utils

import android.util.Log

/**
 * The app's log: debug and verbose lines to the system log.
 */
object Logger {
    fun d(tag: String, msg: String) {
        Log.d(tag, msg)
    }

    fun v(tag: String, msg: String) {
        Log.v(tag, msg)
    }
}
