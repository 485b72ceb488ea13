/*
 * Builds a modal consent dialog. Its explanation text mixes plain strings with clickable spans
 * that open ClauseActivity or PrivateActivity, and it reports the user's choice through one of two
 * callback interfaces. Callers must call build first, because it creates the Dialog and binds the
 * views that every other method uses. The setters return this, so they can be chained before show.
 * Each button runs its registered callback, if any, and then dismisses the dialog.
 */
package com.fenlatro.lthfs.ui.view

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.text.SpannableString
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.view.View
import android.widget.TextView

import com.fenlatro.lthfs.R
import com.fenlatro.lthfs.ui.activity.agreement.ClauseActivity
import com.fenlatro.lthfs.ui.activity.agreement.PrivateActivity
import com.fenlatro.lthfs.utils.MyClickText

class ActionServicePrivateDialog {

    /**
     * These lateinit fields are assigned only in build, so calling setCancelText, setCancelable or
     * show before build throws UninitializedPropertyAccessException.
     */
    private lateinit var dialog: Dialog
    private lateinit var tvConfirm: TextView
    private lateinit var tvCancel: TextView
    private lateinit var tvExplain: TextView
    var mOnClickListener: OnClickListener? = null
    var mOnCancelListener: OnCancelListener? = null

    fun build(context: Context): ActionServicePrivateDialog{
        // The content view must be set before the findViewById calls below, or they find nothing.
        dialog = Dialog(context,R.style.add_dialog)
        dialog.setContentView(R.layout.layout_dialog_service_private)
        tvConfirm = dialog.findViewById(R.id.tvConfirm)
        tvCancel = dialog.findViewById(R.id.tvCancel)
        tvExplain = dialog.findViewById(R.id.tvExplain)

        val claerTextAgreement = SpannableString("请您务必审慎阅读、充分理解")
        val ssUserAgreement = SpannableString("《用户协议》")
        // Every span casts context to Activity?, so a non-Activity context passed to build makes
        // this cast throw.
        ssUserAgreement.setSpan(object : MyClickText(context as Activity?) {
            override fun onClick(widget: View) {
                context.startActivity(Intent(context, ClauseActivity::class.java))
            }
        }, 0, ssUserAgreement.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

        val clearTextAnd = SpannableString("和")
        val ssPrivateAgreement = SpannableString("《隐私政策》")
        ssPrivateAgreement.setSpan(object : MyClickText(context as Activity?) {
            override fun onClick(widget: View) {
                context.startActivity(Intent(context, PrivateActivity::class.java))
            }
        }, 0, ssPrivateAgreement.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

        val claerTextAgreement2 = SpannableString("\n。本应用在使用过程中需要连接网络，为了正常使用拍摄，录像,悬浮窗等功能," +
                "会向您申请相机，存储，录音，在其他应用之上显示内容等权限。针对收集敏感个人信息、向第三方共享您的信息，" +
                "以及获取设备系统权限，我们都将单独征得您的同意。此外，您还可以访问、更正、删除您的个人信息，我们为您提供了注销、投诉等多种不同方式，更好地保护您的个人信息。若您点击“拒绝”，" +
                "则您代表您无法接受该协议，会为您自动退出本App。\n" +
                "您可阅读完整版")

        //手动设置高亮部分并开启触摸模式
        val ssUserAgreement2 = SpannableString("《用户协议》")
        // The same two links appear a second time near the end of the text, and each occurrence
        // needs its own SpannableString and span object.
        ssUserAgreement2.setSpan(object : MyClickText(context as Activity?){
            override fun onClick(widget: View) {
                context.startActivity(Intent(context, ClauseActivity::class.java))
            }
        },0,ssUserAgreement2.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

        val claerTextAnd2 = SpannableString("和")

        val ssPrivateAgreement2 = SpannableString("《隐私政策》")
        ssPrivateAgreement2.setSpan(object : MyClickText(context as Activity?){
            override fun onClick(widget: View) {
                context.startActivity(Intent(context, PrivateActivity::class.java))
            }
        },0,ssPrivateAgreement2.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

        val claerTextTips = SpannableString("了解详细信息。如你同意，请点击“同意”开始接受我们的服务。")

        // Without LinkMovementMethod, taps on the clickable spans would not be sent to their
        // onClick handlers.
        tvExplain.movementMethod = LinkMovementMethod.getInstance()
        // The append order fixes the reading order of the text, and each appended SpannableString
        // keeps its spans in the combined text.
        tvExplain.append(claerTextAgreement)
        tvExplain.append(ssUserAgreement)
        tvExplain.append(clearTextAnd)
        tvExplain.append(ssPrivateAgreement)
        tvExplain.append(claerTextAgreement2)
        tvExplain.append(ssUserAgreement2)
        tvExplain.append(claerTextAnd2)
        tvExplain.append(ssPrivateAgreement2)
        tvExplain.append(claerTextTips)



        // The callback runs before dismiss, so the dialog is still showing while the listener
        // handles the confirmation.
        tvConfirm.setOnClickListener {
            if (mOnClickListener != null) mOnClickListener?.onClick()
            dialog.dismiss()
        }

        tvCancel.setOnClickListener {
            if (mOnCancelListener != null) mOnCancelListener?.onClick()
            dialog.dismiss()
        }
        return this
    }

    /**
     * Only valid after build, since tvCancel is bound there.
     */
    fun setCancelText(cancelText: String): ActionServicePrivateDialog{
        tvCancel.text = cancelText
        return this
    }

    fun show(){
        dialog.show()
    }

    /**
     * Passing false stops the back key from closing the dialog, which leaves the two buttons as
     * the way to dismiss it.
     */
    fun setCancelable(b: Boolean): ActionServicePrivateDialog {
        dialog.setCancelable(b)
        return this
    }

    fun setOnClickListener(mOnClickListener: OnClickListener): ActionServicePrivateDialog {
        this.mOnClickListener = mOnClickListener
        return this
    }

    fun setOnCancelListener(mOnCancelListener: OnCancelListener): ActionServicePrivateDialog {
        this.mOnCancelListener = mOnCancelListener
        return this
    }

    /**
     * Both listener interfaces have the same single no-argument method, and they differ only in
     * which button triggers them.
     */
    interface OnCancelListener{
        fun onClick()
    }

    interface OnClickListener{
        fun onClick()
    }
}
