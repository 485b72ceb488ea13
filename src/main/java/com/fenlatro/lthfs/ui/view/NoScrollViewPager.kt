/*
 * Keeps one flag, noScroll, which both touch overrides check before letting ViewPager handle the
 * event. It starts false, so the pager swipes until setNoScroll(true) is called.
 */
package com.fenlatro.lthfs.ui.view

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.viewpager.widget.ViewPager

/**
 * A ViewPager whose swipe between pages can be turned off; setCurrentItem still changes the page.
 */
class NoScrollViewPager @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    ViewPager(context, attrs) {

    private var noScroll = false

    fun setNoScroll(noScroll: Boolean) {
        this.noScroll = noScroll
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        // While noScroll is set, events go on to the child pages instead of being taken for
        // paging.
        return !noScroll && super.onInterceptTouchEvent(ev)
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(ev: MotionEvent): Boolean {
        // Returns false while noScroll is set, so the pager does not consume the touch.
        return !noScroll && super.onTouchEvent(ev)
    }
}
