package com.fenlatro.lthfs.utils

import android.app.Activity
import android.content.Context
import android.view.inputmethod.InputMethodManager

object KeyBoardUtils {

    /**
     * Whether the soft keyboard is open for the activity's focused view.
     */
    fun isSoftInputShow(activity: Activity): Boolean {
        val focus = activity.window.currentFocus ?: return false
        val imm = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        return imm.isActive(focus)
    }
}
