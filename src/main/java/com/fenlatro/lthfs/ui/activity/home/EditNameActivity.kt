/*
 * Sends the text typed in etName, together with the saved token, as one JSON post to the user-edit
 * endpoint each time btSave is tapped. The reply decides whether the screen closes or a toast
 * appears. The class keeps no fields, so nothing carries over from one tap to the next.
 */
package com.fenlatro.lthfs.ui.activity.home

import com.fenlatro.lthfs.R
import com.fenlatro.lthfs.base.BaseActivity
import com.fenlatro.lthfs.bean.UserEdit
import com.fenlatro.lthfs.constant.ApiConfig
import com.fenlatro.lthfs.utils.Logger
import com.fenlatro.lthfs.utils.OkHttpUtils
import com.fenlatro.lthfs.utils.SaveUtil
import com.fenlatro.lthfs.utils.click
import com.google.gson.Gson
import kotlinx.android.synthetic.main.activity_edit_name.*
import org.json.JSONObject

/**
 * Edits the nickname. On status 1 the screen closes, and InformationActivity shows the new name
 * when it resumes; a refusal shows the server's message and stays.
 */
class EditNameActivity : BaseActivity() {
    override fun layoutId(): Int = R.layout.activity_edit_name

    override fun initData() {
    }

    override fun initView() {
        setTop("修改昵称")
        btSave.click {
            // The text is read at tap time, so whatever is in the field, even an empty string, is
            // sent, and the server's reply decides the outcome.
            editName(etName.text.toString())
        }
    }

    private fun editName(content: String) {
        val json = JSONObject()
        json.put("token", SaveUtil.token)
        json.put("name", content)
        Logger.d("test", "修改昵称 json:$json")
        OkHttpUtils.getInstance().postJson(ApiConfig.requestUserEdit, json.toString(), object : OkHttpUtils.HttpCallBack {
            override fun onSuccess(data: JSONObject) {
                Logger.d("test", "修改昵称 data:$data")
                // The whole reply is parsed with Gson into UserEdit; status and result are the
                // only fields read from it.
                val bean = Gson().fromJson(data.toString(), UserEdit::class.java)
                if (bean.status == 1) {
                    finish()
                } else {
                    showToastFailure(bean.result)
                }
            }

            // A transport failure is only logged, and the screen stays open with the typed name,
            // so the user can tap save again.
            override fun onError(meg: String?) {
                Logger.d("test", "修改昵称 meg:$meg")
            }
        })
    }
}
