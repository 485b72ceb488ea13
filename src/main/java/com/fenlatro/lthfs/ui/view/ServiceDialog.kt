package com.fenlatro.lthfs.ui.view

import android.content.Context

/**
 * The privacy-consent dialog, drawn by ActionServicePrivateDialog. The context must be an
 * Activity. Back does not close it, so the user leaves it only through agree or refuse.
 */
class ServiceDialog(private val context: Context) {
    private val dialog = ActionServicePrivateDialog()

    fun builder(): ServiceDialog {
        dialog.build(context).setCancelable(false)
        return this
    }

    fun setOnClickItemListener(listener: OnClickItemListener): ServiceDialog {
        dialog.setOnClickListener(object : ActionServicePrivateDialog.OnClickListener {
            override fun onClick() = listener.onItemClick()
        })
        return this
    }

    fun setOnCancelListener(listener: OnCancelClickListener): ServiceDialog {
        dialog.setOnCancelListener(object : ActionServicePrivateDialog.OnCancelListener {
            override fun onClick() = listener.onCancelClick()
        })
        return this
    }

    fun show() {
        dialog.show()
    }

    interface OnClickItemListener {
        fun onItemClick()
    }

    interface OnCancelClickListener {
        fun onCancelClick()
    }
}
