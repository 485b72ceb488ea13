package com.fenlatro.lthfs.ui.view

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.ViewConfiguration
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import kotlin.math.abs

/**
 * A RecyclerView whose rows slide left to show a menu. The menu is the last child of the row's
 * ViewGroup, laid out past the row's right edge; a horizontal drag scrolls the row over it, and
 * on release the row snaps open or shut, whichever is nearer.
 */
class SlideRecyclerView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    RecyclerView(context, attrs) {

    private val touchSlop = ViewConfiguration.get(context).scaledTouchSlop
    private var slideRow: ViewGroup? = null
    private var menuWidth = 0
    private var downX = 0f
    private var downY = 0f
    private var lastX = 0f
    private var sliding = false

    override fun onInterceptTouchEvent(e: MotionEvent): Boolean {
        when (e.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                downX = e.x
                downY = e.y
                lastX = e.x
                sliding = false
                val row = findChildViewUnder(e.x, e.y) as? ViewGroup
                // A touch on another row shuts the menu that is open.
                if (slideRow != row) closeMenu()
                slideRow = row
                menuWidth = if (row != null && row.childCount > 1) row.getChildAt(row.childCount - 1).width else 0
            }
            MotionEvent.ACTION_MOVE -> {
                val dx = e.x - downX
                if (menuWidth > 0 && abs(dx) > touchSlop && abs(dx) > abs(e.y - downY)) {
                    sliding = true
                    lastX = e.x
                    return true
                }
            }
        }
        return super.onInterceptTouchEvent(e)
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(e: MotionEvent): Boolean {
        val row = slideRow
        if (!sliding || row == null) return super.onTouchEvent(e)
        when (e.actionMasked) {
            MotionEvent.ACTION_MOVE -> {
                row.scrollTo((row.scrollX + lastX - e.x).toInt().coerceIn(0, menuWidth), 0)
                lastX = e.x
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                row.scrollTo(if (row.scrollX > menuWidth / 2) menuWidth else 0, 0)
                sliding = false
            }
        }
        return true
    }

    /**
     * Slides the open row back shut.
     */
    fun closeMenu() {
        slideRow?.scrollTo(0, 0)
    }
}
