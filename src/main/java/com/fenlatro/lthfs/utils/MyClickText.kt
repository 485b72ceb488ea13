package com.fenlatro.lthfs.utils

import android.app.Activity
import android.text.TextPaint
import android.text.style.ClickableSpan
import androidx.core.content.ContextCompat
import com.fenlatro.lthfs.R

/**
 * A link inside a text: drawn in the link colour without an underline. onClick is the caller's.
 */
abstract class MyClickText(private val context: Activity?) : ClickableSpan() {

    override fun updateDrawState(ds: TextPaint) {
        super.updateDrawState(ds)
        context?.let { ds.color = ContextCompat.getColor(it, R.color.app_0066ff) }
        ds.isUnderlineText = false
    }
}
