/*
 * Handles the order response. Mode 1 parses the JSON as a WeChatBean for wxPay, and any other mode
 * parses an OrderResponse and passes its data to executePay.
 */
package com.fenlatro.lthfs.ui.activity

import com.fenlatro.lthfs.bean.OrderResponse
import com.fenlatro.lthfs.bean.WeChatBean
import com.fenlatro.lthfs.utils.Logger
import com.fenlatro.lthfs.utils.OkHttpUtils
import com.google.gson.Gson

import org.json.JSONObject

class VipActivityRequestOrder(private val mode: Int, private val vipActivity: VipActivity) : OkHttpUtils.HttpCallBack {

  override fun onSuccess(data: JSONObject) {
    Logger.d("requestOrder", "获取订单信息 data:$data")
    if (mode == 1) {
      // A null parse result returns early, so hideLoading is skipped on this path.
      val bean = Gson().fromJson(data.toString(), WeChatBean::class.java) ?: return
      Logger.d("requestOrder", "wxpay data:$bean")
      vipActivity.wxPay(bean)
    } else {
      val bean = Gson().fromJson(data.toString(), OrderResponse::class.java) ?: return
      vipActivity.executePay(bean.data)
    }
    vipActivity.hideLoading()
  }

  override fun onError(meg: String?) {
    Logger.d("test", "获取订单信息 meg:$meg")
    // The loading indicator is hidden on error as well, so the activity is not left waiting.
    vipActivity.hideLoading()
  }
}
