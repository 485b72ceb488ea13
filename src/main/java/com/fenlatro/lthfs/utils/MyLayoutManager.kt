/*
 * Lays out every adapter item in a single pass, in rows that wrap at the right padding.
 */
package com.fenlatro.lthfs.utils

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

/**
 * A flow layout: items are placed left to right and wrap to a new row when the width is used up.
 */
class MyLayoutManager : RecyclerView.LayoutManager() {

    override fun generateDefaultLayoutParams(): RecyclerView.LayoutParams {
        return RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    override fun onLayoutChildren(recycler: RecyclerView.Recycler, state: RecyclerView.State) {
        // Scrapping all views first lets each pass rebuild from position 0 while reusing the
        // views.
        detachAndScrapAttachedViews(recycler)
        var left = paddingLeft
        var top = paddingTop
        var rowHeight = 0
        for (i in 0 until itemCount) {
            val child = recycler.getViewForPosition(i)
            addView(child)
            measureChildWithMargins(child, 0, 0)
            val w = getDecoratedMeasuredWidth(child)
            val h = getDecoratedMeasuredHeight(child)
            // An item wraps when it would pass the right padding, but never when it is the first
            // in its row, so an over-wide item still gets a row of its own. For example, with
            // width 300, padding 0, left 250 and w 80, 330 > 300, so the item moves to top +
            // rowHeight.
            if (left + w > width - paddingRight && left > paddingLeft) {
                left = paddingLeft
                top += rowHeight
                rowHeight = 0
            }
            layoutDecoratedWithMargins(child, left, top, left + w, top + h)
            left += w
            rowHeight = maxOf(rowHeight, h)
        }
    }
}
