package com.fenlatro.lthfs.ui.view

import android.app.AlertDialog
import android.content.Context

/**
 * A confirm dialog with a positive and a negative button; either button closes it.
 */
class BaseDialog private constructor(context: Context) : AlertDialog(context) {

    companion object {
        /**
         * An empty msg shows no message. With singleButton the negative button is left out.
         */
        fun create(
            context: Context?,
            title: String,
            msg: String,
            positiveText: String,
            onPositive: () -> Unit,
            negativeText: String,
            onNegative: (() -> Unit)?,
            cancelable: Boolean,
            cancelOnTouchOutside: Boolean,
            singleButton: Boolean
        ): BaseDialog {
            val dialog = BaseDialog(context!!)
            dialog.setTitle(title)
            if (msg.isNotEmpty()) dialog.setMessage(msg)
            dialog.setButton(BUTTON_POSITIVE, positiveText) { _, _ -> onPositive() }
            if (!singleButton) {
                dialog.setButton(BUTTON_NEGATIVE, negativeText) { _, _ -> onNegative?.invoke() }
            }
            dialog.setCancelable(cancelable)
            dialog.setCanceledOnTouchOutside(cancelOnTouchOutside)
            return dialog
        }
    }
}
