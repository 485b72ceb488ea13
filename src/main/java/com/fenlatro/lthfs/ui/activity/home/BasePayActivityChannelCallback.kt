/*
 * Parses the channel response with Gson into a ChannelBean and saves the first entry's isAudit
 * flag through SaveUtil.setExamine. When data is null nothing is stored.
 */
package com.fenlatro.lthfs.ui.activity.home

import com.fenlatro.lthfs.bean.ChannelBean
import com.fenlatro.lthfs.utils.Logger
import com.fenlatro.lthfs.utils.OkHttpUtils
import com.fenlatro.lthfs.utils.SaveUtil
import com.google.gson.Gson
import org.json.JSONObject

class BasePayActivityChannelCallback : OkHttpUtils.HttpCallBack {
    override fun onSuccess(data: JSONObject) {
        val gson = Gson()
        Logger.d("test", "判断会员+++++ data:" + data)
        val  bean: ChannelBean = gson.fromJson(data.toString(), ChannelBean::class.java)
        if (bean.data != null) {
            SaveUtil.setExamine(bean.data!![0].isAudit)
        }

    }

    /**
     * Errors are dropped, so the stored flag keeps whatever value it had before.
     */
    override fun onError(meg: String?) {

    }
}
