/*
 * Overlays an activity's content with a faint text watermark. showWatermarkView adds a plain
 * full-size View on top of the android.R.id.content container, with a WaterMarkDrawable as its
 * background. The drawable paints the text in rows rotated by 30 degrees, covering the view
 * whatever its size.
 */
package com.fenlatro.lthfs.ui.view

import android.app.Activity
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.drawable.Drawable
import android.view.View
import android.view.ViewGroup

object WaterMarkUtil {

    /**
     * Lays the text, tilted and repeated, over the whole content of the activity. The overlay
     * takes no touches.
     */
    fun showWatermarkView(activity: Activity, text: String) {
        val root = activity.findViewById<ViewGroup>(android.R.id.content)
        val overlay = View(activity)
        overlay.background = WaterMarkDrawable(text, activity.resources.displayMetrics.density)
        root.addView(overlay, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
    }

    private class WaterMarkDrawable(private val text: String, density: Float) : Drawable() {
        private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = Color.argb(80, 128, 128, 128)
            textSize = 16 * density
        }

        override fun draw(canvas: Canvas) {
            val width = bounds.width()
            val height = bounds.height()
            // This is the horizontal gap between repeats: the text's width plus four text sizes.
            // For example, 100 px of text at a size of 48 px gives a step of 292 px.
            val step = paint.measureText(text) + paint.textSize * 4
            canvas.save()
            canvas.rotate(-30f, width / 2f, height / 2f)
            // Looping from minus to plus the diagonal on both axes spans more than the bounds
            // after the rotation about their centre, so no corner is left bare.
            val diagonal = Math.hypot(width.toDouble(), height.toDouble()).toFloat()
            var y = -diagonal
            while (y < diagonal) {
                var x = -diagonal
                while (x < diagonal) {
                    canvas.drawText(text, x, y, paint)
                    x += step
                }
                // Rows are six text sizes apart.
                y += paint.textSize * 6
            }
            canvas.restore()
        }

        override fun setAlpha(alpha: Int) {
            paint.alpha = alpha
        }

        override fun setColorFilter(colorFilter: ColorFilter?) {
            paint.colorFilter = colorFilter
        }

        @Deprecated("Deprecated in Java")
        override fun getOpacity(): Int = PixelFormat.TRANSLUCENT
    }
}
