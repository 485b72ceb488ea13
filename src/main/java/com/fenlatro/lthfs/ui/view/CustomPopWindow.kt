/*
 * Builds a PopupWindow through PopupWindowBuilder, which gathers the view, size, dismiss listener
 * and animation before create makes the window. The wrapper then only shows and dismisses that
 * window. Any setting left out keeps a default: no view gives an empty View, the size stays 0 by
 * 0, and the platform's own animation is kept.
 */
package com.fenlatro.lthfs.ui.view

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.widget.PopupWindow

/**
 * A PopupWindow made through PopupWindowBuilder. It takes focus and closes on a touch outside it.
 */
class CustomPopWindow private constructor(private val popupWindow: PopupWindow) {

    /**
     * Returns this window, so the call can end a builder chain.
     */
    fun showAtLocation(parent: View, gravity: Int, x: Int, y: Int): CustomPopWindow {
        popupWindow.showAtLocation(parent, gravity, x, y)
        return this
    }

    fun dissmiss() {
        popupWindow.dismiss()
    }

    class PopupWindowBuilder(private val context: Context) {
        private var view: View? = null
        private var width = 0
        private var height = 0
        private var onDismissListener: PopupWindow.OnDismissListener? = null
        /**
         * -1 marks "not set", so create leaves the window's own animation in place.
         */
        private var animationStyle = -1

        fun setView(view: View): PopupWindowBuilder {
            this.view = view
            return this
        }

        fun size(width: Int, height: Int): PopupWindowBuilder {
            this.width = width
            this.height = height
            return this
        }

        fun setOnDissmissListener(listener: PopupWindow.OnDismissListener): PopupWindowBuilder {
            onDismissListener = listener
            return this
        }

        fun setAnimationStyle(animationStyle: Int): PopupWindowBuilder {
            this.animationStyle = animationStyle
            return this
        }

        fun create(): CustomPopWindow {
            // A missing view is replaced by an empty View, so the constructor always gets content;
            // the final true makes the window focusable.
            val window = PopupWindow(view ?: View(context), width, height, true)
            // A background drawable is set because on some platform versions an outside touch
            // closes the window only when one is present.
            window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            window.isOutsideTouchable = true
            if (animationStyle != -1) window.animationStyle = animationStyle
            // If no listener was set, null is passed and the window has no dismiss callback.
            window.setOnDismissListener(onDismissListener)
            return CustomPopWindow(window)
        }
    }
}
