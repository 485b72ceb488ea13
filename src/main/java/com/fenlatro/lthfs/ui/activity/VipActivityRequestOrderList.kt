/*
 * Handles the payment-type list. It searches for the first entry whose code equals payCode, then
 * asks the activity for pay-item info ("sand", mode 0) or an order ("alipay", mode 2), passing id.
 * Every other outcome, including errors, hides the loading indicator, and a null list also shows
 * the suspension toast.
 */
package com.fenlatro.lthfs.ui.activity

import com.fenlatro.lthfs.bean.PayType
import com.fenlatro.lthfs.utils.Logger
import com.fenlatro.lthfs.utils.OkHttpUtils
import com.fenlatro.lthfs.utils.toast
import com.google.gson.Gson

import org.json.JSONObject

class VipActivityRequestOrderList(private val payCode: String, private val vipActivity: VipActivity, private val id: Int) : OkHttpUtils.HttpCallBack {
  override fun onSuccess(data: JSONObject) {
    Logger.d("test", "获取支付信息+++++ data:$data")
    val bean = Gson().fromJson(data.toString(), PayType::class.java)
    if (bean.data != null) {
      var i = 0
      // Holds the last valid index, so it is -1 for an empty list.
      val size: Int = bean.data.size - 1
      // An empty list runs no iteration and only hides the loading.
      if (i <= size) {
        do {
          val j = i++
          if (bean.data[j].code == payCode) {
            if (payCode == "sand") {
              vipActivity.payItem(id, bean.data[j].code, 0)
            } else if (payCode == "alipay") {
              vipActivity.requestOrder(id, bean.data[j].code, 2)
            } else {
              vipActivity.hideLoading()
            }
            // Stops at the first match; a matching code other than these two only hides the loading.
            break
          } else {
            // Runs for each non-matching entry before a match, so hideLoading can be called
            // several times in one response.
            vipActivity.hideLoading()
          }
        } while (i <= size)
      } else {
        vipActivity.hideLoading()
      }
    } else {
      toast(vipActivity, "暂停会员充值业务！")
      vipActivity.hideLoading()
    }
  }

  override fun onError(meg: String?) {
    Logger.d("test", "获取支付信息 meg:$meg")
    vipActivity.hideLoading()
  }
}
