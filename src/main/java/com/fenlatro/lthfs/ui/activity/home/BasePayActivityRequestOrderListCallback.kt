/*
 * Parses the payment-type list into a PayType, finds the entry whose code equals the requested
 * str, and starts the next request for that channel using the same id. Whatever the result, it
 * either ends in a follow-up request or hides the loading indicator.
 */
package com.fenlatro.lthfs.ui.activity.home

import com.fenlatro.lthfs.bean.PayType
import com.fenlatro.lthfs.utils.Logger
import com.fenlatro.lthfs.utils.OkHttpUtils
import com.fenlatro.lthfs.utils.toast
import com.google.gson.Gson
import org.json.JSONObject

class BasePayActivityRequestOrderListCallback(private val str: String?, private val activity: BasePayActivity, private val id: Int) : OkHttpUtils.HttpCallBack {
    override fun onSuccess(data: JSONObject) {
        Logger.d("test", "获取支付信息+++++ data:" + data)
        val  bean :PayType = Gson().fromJson(data.toString(), PayType::class.java)
        if (bean.data != null) {
            // Looks for the entry whose code equals str. Only sand and alipay start a follow-up
            // request, and any match ends the loop. An empty list only hides the loading.
            if (bean.data!!.isEmpty()) activity. hideLoading()
            // hideLoading runs for each non-matching entry visited before a match. For example,
            // with [wechat, alipay] and str "alipay", the first pass hides the loading and the
            // second calls requestOrder and breaks.
            for (i in 0 until bean.data!!.size) {
                if (bean.data!![i].code==str ) {
                    if ("sand" == str) {
                        // payType 0 has no effect here, because the sand branch of the pay-item
                        // callback ignores it.
                        activity. payItem(id, bean.data!![i].code, 0)
                    } else if ("alipay" == str) {
                        // payType 2 sends the order callback down its non-1 branch, which leads to
                        // executePay.
                        activity. requestOrder(id, bean.data!![i].code, 2)
                    } else {
                        activity. hideLoading()
                    }
                    break
                }
                activity. hideLoading()
            }
        } else {
            // A null list means recharge is suspended.
            toast(activity,"暂停会员充值业务！")
            activity. hideLoading()
        }
    }

    override fun onError(meg: String?) {
        Logger.d("test","获取支付信息 meg:$meg")
        activity. hideLoading()
    }
}
