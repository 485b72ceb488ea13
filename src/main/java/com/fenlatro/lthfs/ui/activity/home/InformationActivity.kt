/*
 * Shows the signed-in user's profile. On every onResume, start posts the saved token to the
 * user-detail endpoint and fills the name and phone fields from the parsed reply. Because the
 * refresh runs on resume, coming back from EditNameActivity or FeedbackActivity reloads the data,
 * so a name changed there shows without extra wiring. The feedback row's label is chosen once, in
 * initView, from SaveUtil.examine.
 */
package com.fenlatro.lthfs.ui.activity.home

import android.annotation.SuppressLint
import android.content.Intent
import android.widget.TextView

import com.fenlatro.lthfs.R
import com.fenlatro.lthfs.base.BaseActivity
import com.fenlatro.lthfs.bean.UserDetailBean
import com.fenlatro.lthfs.bean.UserEdit
import com.fenlatro.lthfs.constant.ApiConfig
import com.fenlatro.lthfs.ui.activity.FeedbackActivity
import com.fenlatro.lthfs.utils.Logger
import com.fenlatro.lthfs.utils.OkHttpUtils
import com.fenlatro.lthfs.utils.SaveUtil
import com.fenlatro.lthfs.utils.isNotNull
import com.fenlatro.lthfs.utils.click
import com.google.gson.Gson
import kotlinx.android.synthetic.main.activity_information.*

import org.json.JSONObject

class InformationActivity : BaseActivity() {
    override fun layoutId(): Int = R.layout.activity_information

    override fun initData() {
    }

    override fun initView() {
        setName.click{
            val intent = Intent(this, EditNameActivity::class.java)
            startActivity(intent)
        }
        toolbar_back.click{
            finish()
        }
        // A true examine shows "意见反馈" and false shows "申诉退款"; either way the row opens
        // FeedbackActivity through the click handler below.
        if (SaveUtil.examine){
            feedBackTv.text="意见反馈"
        }else{
            feedBackTv.text="申诉退款"
        }
        feedBack.click{
            startActivity(Intent(this,FeedbackActivity::class.java))
        }
    }

    override fun onResume() {
        super.onResume()
        // Refetches the profile every time the screen returns to the front, not only when it is
        // first shown.
        start()
    }

    private fun editName(content:String?){
        val json = JSONObject()
        json.put("token", SaveUtil.token)
        json.put("name", content)
        json.put("avatar", null)
        Logger.d("test", "用户详情 请求")
        OkHttpUtils.getInstance().postJson(ApiConfig.requestUserEdit, json.toString(), object : OkHttpUtils.HttpCallBack {
            override fun onSuccess(data: JSONObject) {
                Logger.d("test", "用户详情 data:$data")
                var bean = Gson().fromJson(data.toString(), UserEdit::class.java)
                if (bean.status == 1){
                    if (isNotNull(SaveUtil.token)) {
                        findViewById<TextView>(R.id.tvName)?.text = "用户名称："+content
                    }
                }
            }
            override fun onError(meg: String?) {
                Logger.d("test", "用户详情 meg:$meg")
            }
        })
    }
    override fun start() {
           // The request body holds only the token from SaveUtil.
           val json = JSONObject()
           json.put("token", SaveUtil.token)
           Logger.d("test", "用户详情 请求")
           OkHttpUtils.getInstance().postJson(ApiConfig.requestUserDetail, json.toString(), object : OkHttpUtils.HttpCallBack {
               @SuppressLint("SetTextI18n")
               override fun onSuccess(data: JSONObject) {

                   Logger.d("test", "用户详情 data:$data")
                   var bean = Gson().fromJson(data.toString(), UserDetailBean::class.java)
                   // A reply without a data object ends here, leaving the name and phone views
                   // showing whatever they held before.
                   if (bean.data == null)return
                   // Name and phone are copied straight from the parsed bean, with no prefix or
                   // formatting.
                   findViewById<TextView>(R.id.tvName)?.text = bean.data.name
                   findViewById<TextView>(R.id.tvPhone).text = bean.data.mobile

               }
               override fun onError(meg: String?) {
                   Logger.d("test", "用户详情 meg:$meg")
               }
           })
    }

}
