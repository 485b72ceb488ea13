/*
 * Gives the screen size from the context's display metrics, in pixels or in dp.
 */
package com.fenlatro.lthfs.advertisement

import android.content.Context

/**
 * Screen sizes for the splash ad slot.
 */
object UIUtils {
    fun getScreenWidthInPx(context: Context): Int = context.resources.displayMetrics.widthPixels

    fun getScreenHeight(context: Context): Int = context.resources.displayMetrics.heightPixels

    fun getScreenWidthDp(context: Context): Float =
        getScreenWidthInPx(context) / context.resources.displayMetrics.density

    /**
     * Rounds to the nearest dp by adding 0.5 before truncating: 301 px at density 2.0 gives 150.5
     * + 0.5, which becomes 151.
     */
    fun px2dip(context: Context, px: Int): Int =
        (px / context.resources.displayMetrics.density + 0.5f).toInt()
}
