/*
 * Collects a feedback or refund-appeal text, a phone number and up to four pictures.
 * SaveUtil.examine chooses the mode in initView, which sets the title, hints and service-notice
 * visibility. Tapping a picture item requests storage and camera permissions.
 * FeedbackPermissionCallback then opens the picker and adds results through feedbackAdapter.
 * Submitting only checks the fields, shows a toast and finishes; nothing here sends the text or
 * the pictures.
 */
package com.fenlatro.lthfs.ui.activity

import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.fenlatro.lthfs.R
import com.fenlatro.lthfs.base.BaseActivity
import com.fenlatro.lthfs.ui.adapter.FeedbackAdapter
import com.fenlatro.lthfs.utils.MyLayoutManager
import com.fenlatro.lthfs.utils.SaveUtil
import com.fenlatro.lthfs.utils.click
import com.fenlatro.lthfs.utils.toast
import com.hjq.permissions.Permission
import com.hjq.permissions.XXPermissions

class FeedbackActivity : BaseActivity() {
    /**
     * The same list instance goes to FeedbackAdapter and is read by FeedbackPermissionCallback.
     * The callback treats a tapped position equal to this list's size as the add slot.
     */
    val picture = mutableListOf<String>()
    /**
     * This is set in initView. The permission callback dereferences it with !!, so the callback
     * relies on initView having run first.
     */
    var feedbackAdapter:FeedbackAdapter?=null
    private var type: String = ""

    override fun initData() {
    }

    override fun layoutId(): Int {
        return R.layout.activity_feedback
    }

    override fun initView() {
        // When examine is true the screen is plain feedback and the service notice is hidden.
        // Otherwise it is a refund appeal and the notice shows a processing-time message.
        if(SaveUtil.examine){
            setTop("意见反馈")
            findViewById<TextView>(R.id.imgTV).text = "添加图片更方便我们处理您的问题哦(选填)"
            findViewById<EditText>(R.id.editText).hint = "请输入您的反馈意见(字数500以内)！"
            findViewById<TextView>(R.id.serviceTV).visibility=View.GONE
        }else{
            setTop("申诉退款")
            findViewById<TextView>(R.id.imgTV).text = "申请退款上传支付截图或订单截图更方便我们处理您的问题哦(选填)"
            findViewById<EditText>(R.id.editText).hint = "请输入您的申诉问题(字数500以内)！"
            findViewById<TextView>(R.id.serviceTV).text = "客服会在3-7个工作日,处理您的问题"
            findViewById<TextView>(R.id.serviceTV).visibility=View.VISIBLE
        }
        val mLayoutManager = MyLayoutManager()
        mLayoutManager.setAutoMeasureEnabled(true)

        findViewById<RecyclerView>(R.id.pictureList).layoutManager = mLayoutManager
        // 4 is the picture limit passed to the adapter. The picker is limited to 4 minus the
        // current count.
        feedbackAdapter= FeedbackAdapter(this,picture,4)
        // Permissions are requested on every tap, and the tapped position is passed along. The
        // callback acts only for the add slot.
        feedbackAdapter!!.setOnItemClickListener { _, position ->
            XXPermissions.with(this@FeedbackActivity).permission(Permission.MANAGE_EXTERNAL_STORAGE).permission(
                Permission.CAMERA
            ).request(FeedbackPermissionCallback(this@FeedbackActivity,position))
        }
        findViewById<RecyclerView>(R.id.pictureList).adapter = feedbackAdapter
        // Submitting asks for an empty field, else only shows a toast that depends on the mode, then
        // closes the screen.
        findViewById<Button>(R.id.download).click {
            // The main text is checked first, then phone_edit. The first empty field stops
            // submission with its own toast.
            if(findViewById<EditText>(R.id.editText).editableText.isNullOrEmpty()){
                toast(this@FeedbackActivity,"请输入邮箱")
            }else if(findViewById<EditText>(R.id.phone_edit).editableText.isNullOrEmpty()){
                toast(this@FeedbackActivity,"请输入手机号")
            }else{
                if(SaveUtil.examine){
                    toast(this@FeedbackActivity,"谢谢你的反馈")
                }else{
                    toast(this@FeedbackActivity,"申诉成功")
                }
                finish()
            }


        }
    }

    override fun start() {
    }

}
