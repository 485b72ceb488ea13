package com.fenlatro.lthfs.utils

import android.os.SystemClock
import android.view.View

/**
 * Guards against repeated clicks: doing(view) allows the first click on a view and refuses the
 * same view again within INTERVAL milliseconds.
 */
class ObjectOperateLock {
    private var lastView: View? = null
    private var lastTime = 0L

    fun doing(view: View): Boolean {
        val now = SystemClock.elapsedRealtime()
        if (view === lastView && now - lastTime < INTERVAL) {
            return false
        }
        lastView = view
        lastTime = now
        return true
    }

    companion object {
        private const val INTERVAL = 1000L
    }
}
