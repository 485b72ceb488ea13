/*
 * Receives the order-creation response and passes it to the activity's wxPay or executePay method,
 * depending on payType. It then hides the loading indicator, and it also hides it on error.
 */
package com.fenlatro.lthfs.ui.activity.home

import com.fenlatro.lthfs.bean.OrderResponse
import com.fenlatro.lthfs.bean.WeChatBean
import com.fenlatro.lthfs.utils.Logger
import com.fenlatro.lthfs.utils.OkHttpUtils
import com.google.gson.Gson
import org.json.JSONObject

class BasePayActivityRequestOrderCallback(private val payType: Int, private val activity: BasePayActivity) : OkHttpUtils.HttpCallBack {
    override fun onSuccess(data: JSONObject) {
        Logger.d(  "requestOrder","获取订单信息 data:" + data)
        // payType == 1 parses a WeChat pay payload for wxPay. Any other value parses an OrderResponse
        // for executePay.
        if (payType == 1) {
              // The elvis return also skips the hideLoading call that follows the branch.
              val bean :WeChatBean = Gson().fromJson(data.toString(), WeChatBean::class.java) ?:return
            Logger.d(  "requestOrder","wxpay data:" + bean)
            activity.wxPay(bean)
        } else {
            val bean :OrderResponse= Gson().fromJson(data.toString(), OrderResponse::class.java)?: return
            // Only the data field of the OrderResponse is passed on.
            activity.executePay(bean.data)

        }
        activity. hideLoading()
    }

    override fun onError(meg: String?) {
        Logger.d("test","获取订单信息 meg:$meg")
        // Errors still hide the loading indicator, so the screen is not left waiting.
        activity.hideLoading()
    }
}
