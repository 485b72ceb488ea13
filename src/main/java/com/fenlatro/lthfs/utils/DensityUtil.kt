package com.fenlatro.lthfs.utils

import android.app.Activity
import android.content.Context
import android.os.Build

object DensityUtil {

    /**
     * Whether the activity shares the screen (split screen or a free window), where it does not
     * reach under the status bar.
     */
    fun isSmallWindow(activity: Activity): Boolean {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && activity.isInMultiWindowMode
    }

    fun dip2px(context: Context, dpValue: Int): Int {
        return (dpValue * context.resources.displayMetrics.density + 0.5f).toInt()
    }
}
