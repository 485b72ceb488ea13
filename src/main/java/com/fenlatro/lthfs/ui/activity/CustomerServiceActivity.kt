/*
 * Shows a customer-service screen with a white toolbar, a back button and a contact text that the
 * user can copy to the clipboard. start calls requestService, which sends a JSON request with an
 * empty parameter map. On success the response is parsed with Gson into ServiceBean, and the first
 * entry's email is written into tvContent1. When the data list is null or empty, a fixed address
 * is used instead. The copy button reads tvContent1 when it is tapped, so it copies whatever text
 * the request has set by then.
 */
package com.fenlatro.lthfs.ui.activity

import android.content.ClipData
import android.content.ClipboardManager
import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toolbar

import androidx.core.content.ContextCompat

import com.fenlatro.lthfs.R
import com.fenlatro.lthfs.base.BaseActivity
import com.fenlatro.lthfs.bean.ServiceBean
import com.fenlatro.lthfs.constant.ApiConfig
import com.fenlatro.lthfs.utils.Logger
import com.fenlatro.lthfs.utils.OkHttpUtils
import com.fenlatro.lthfs.utils.click
import com.fenlatro.lthfs.utils.toast
import com.google.gson.Gson

import org.json.JSONObject

class CustomerServiceActivity : BaseActivity() {
    override fun layoutId(): Int {
        return R.layout.activity_customer_service

    }

    override fun initData() {
    }

    override fun initView() {
        setTop("客服")
        // These calls use ?., so each step is skipped when the layout has no view with that id.
        findViewById<Toolbar>(R.id.toolbar)?.setBackgroundColor(ContextCompat.getColor(this,R.color.white))
        findViewById<ImageButton>(R.id.toolbar_left_image_back)?.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.black_back2))
        findViewById<ImageButton>(R.id.toolbar_left_image_back)?.visibility = View.VISIBLE
        findViewById<ImageButton>(R.id.toolbar_left_image_back).click {
            onBackPressed()
        }
        findViewById<ImageView>(R.id.ivCopy1).click {
            // Only this view's text is copied, so the loaded or fallback email is what reaches the
            // clipboard.
            val content=findViewById<TextView>(R.id.tvContent1).text.toString()
            //获取剪贴板管理器：
            val cm = getSystemService(CLIPBOARD_SERVICE) as ClipboardManager
            // 创建普通字符型ClipData
            val mClipData = ClipData.newPlainText("Label", content)
            // 将ClipData内容放到系统剪贴板里。
            cm.setPrimaryClip(mClipData)
            toast(this,"复制成功")
        }





    }

    override fun start() {
        requestService()
    }



    private fun requestService() {
        val map = HashMap<String, String>()
        OkHttpUtils.getInstance().getJson(ApiConfig.requestService,map,object :OkHttpUtils.HttpCallBack{
            override fun onSuccess(data: JSONObject) {
                Logger.d("test", "判断会员+++++ data:${data}")
                val serviceBean = Gson().fromJson(data.toString(), ServiceBean::class.java)
                // isNullOrEmpty covers both a missing data field and an empty list. When entries
                // are present, only the first one's email is shown, even if several come back.
                if(!serviceBean.data.isNullOrEmpty()){
                    findViewById<TextView>(R.id.tvContent1).text=serviceBean.data!![0].email

                }else {
                    findViewById<TextView>(R.id.tvContent1).text="service@support.example"
                }

            }

            // Failures are ignored, so tvContent1 keeps whatever the layout or an earlier response
            // put there.
            override fun onError(meg: String?) {
            }



        })
    }

}
