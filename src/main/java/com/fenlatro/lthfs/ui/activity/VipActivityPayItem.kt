/*
 * Handles the payment-info response. It parses the JSON into a PayItem, then uses the channel code
 * and mode to hand the data back to the activity, launch a WeChat mini program, or open a payment
 * URL in a browser. Mode 1 takes the mini-program route for "reapal" and "sxy", while other modes
 * and unknown codes open code_url or redirectUrl through an ACTION_VIEW intent. Each launch shows
 * a success toast first, and a browser launch that throws shows a no-browser toast instead.
 */
package com.fenlatro.lthfs.ui.activity

import android.content.Intent
import android.net.Uri
import android.util.Base64

import com.fenlatro.lthfs.bean.PayItem
import com.fenlatro.lthfs.utils.Logger
import com.fenlatro.lthfs.utils.OkHttpUtils
import com.fenlatro.lthfs.utils.toast
import com.google.gson.Gson
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram
import com.tencent.mm.opensdk.openapi.WXAPIFactory

import org.json.JSONObject

class VipActivityPayItem(private val code: String?, private val vipActivity: VipActivity, private val mode: Int) : OkHttpUtils.HttpCallBack {
  override fun onSuccess(data: JSONObject) {
    Logger.d("test", "获取支付信息 data:$data")
    val bean = Gson().fromJson(data.toString(), PayItem::class.java)
    // A response with no data field skips all routing and shows the recharge-suspended toast.
    if (bean.data != null) {
      if (code == "sand") {
        // "sand" only passes the parsed data to the activity and launches nothing here.
        vipActivity.paymentInformation(bean.data)
      } else if (code == "reapal") {
        if (mode == 1) {
          // The API uses the app id from the activity's config, and the mini-program name comes
          // from the response's appid_source.
          val msgApi = WXAPIFactory.createWXAPI(vipActivity, vipActivity.config.wx_app_id)
          val req = WXLaunchMiniProgram.Req()
          req.userName = bean.data.appid_source
          vipActivity.showToastSuccess("正在为你调起支付")
          // The page path carries fourteen response fields appended as query parameters in a fixed
          // order, inserted exactly as received.
          req.path = "pages/reapal/reapal?body=" +
                  bean.data.body + "&member_ip=" +
                  bean.data.member_ip + "&merchant_id=" +
                  bean.data.merchant_id + "&notify_url=" +
                  bean.data.notify_url + "&order_no=" +
                  bean.data.order_no + "&seller_email=" +
                  bean.data.seller_email + "&sign=" +
                  bean.data.sign + "&store_name=" +
                  bean.data.store_name + "&store_phone=" +
                  bean.data.store_phone + "&terminal_info=" +
                  bean.data.terminal_info + "&terminal_type=" +
                  bean.data.terminal_type + "&title=" +
                  bean.data.title + "&total_fee=" +
                  bean.data.total_fee + "&transtime=" +
                  bean.data.transtime
          req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE // 拉起小程序版本（默认是正式版）
          msgApi.sendReq(req)
        } else {
          // Any exception from the launch, such as no activity to handle the URL, is reported as a
          // missing browser.
          try {
            val intent = Intent()
            intent.action = Intent.ACTION_VIEW
            intent.addCategory(Intent.CATEGORY_BROWSABLE)
            intent.data = Uri.parse(bean.data.code_url)
            vipActivity.showToastSuccess("正在为你调起支付")
            vipActivity.startActivity(intent)
          } catch (e: Exception) {
            toast(vipActivity, "当前手机未安装浏览器")
          }
        }
      } else if (code == "sxy") {
        // Unlike "reapal", the mini-program name here is the config's gh_ori_id, and the only
        // parameter is the Base64-encoded redirect URL.
        if (mode == 1) {
          val msApi = WXAPIFactory.createWXAPI(vipActivity, vipActivity.config.wx_app_id)
          val miniProgramRequest = WXLaunchMiniProgram.Req()
          // Base64.DEFAULT output can contain line breaks and '=' padding, and the text goes into
          // the path unchanged.
          val path = Base64.encodeToString(bean.data.redirectUrl.toByteArray(charset("utf-8")), Base64.DEFAULT)
          miniProgramRequest.userName = vipActivity.config.gh_ori_id
          vipActivity.showToastSuccess("正在为你调起支付")
          miniProgramRequest.path = "pages/directPay/directPay?action=epPay&payUrl=$path" //拉起小程序页面路径
          miniProgramRequest.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE // 拉起小程序版本（默认是正式版）
          msApi.sendReq(miniProgramRequest)//请求微信跳转或拉起小程序
        } else {
          try {
            val intent = Intent()
            intent.action = Intent.ACTION_VIEW
            intent.addCategory(Intent.CATEGORY_BROWSABLE)
            intent.data = Uri.parse(bean.data.redirectUrl)
            vipActivity.showToastSuccess("正在为你调起支付")
            vipActivity.startActivity(intent)
          } catch (e: Exception) {
            toast(vipActivity, "当前手机未安装浏览器")
          }
        }
      } else if (code == "sandH5") {
        // Both modes take the same route for "sandH5" and open code_url in a browser.
        if (mode == 1) {
          try {
            val intent = Intent()
            intent.action = Intent.ACTION_VIEW
            intent.addCategory(Intent.CATEGORY_BROWSABLE)
            intent.data = Uri.parse(bean.data.code_url)
            vipActivity.showToastSuccess("正在为你调起支付")
            vipActivity.startActivity(intent)
          } catch (e: Exception) {
            toast(vipActivity, "当前手机未安装浏览器")
          }
        } else {
          try {
            val intent = Intent()
            intent.action = Intent.ACTION_VIEW
            intent.addCategory(Intent.CATEGORY_BROWSABLE)
            intent.data = Uri.parse(bean.data.code_url)
            vipActivity.showToastSuccess("正在为你调起支付")
            vipActivity.startActivity(intent)
          } catch (e: Exception) {
            toast(vipActivity, "当前手机未安装浏览器")
          }
        }
      } else {
        // Any other code, including a null one, opens redirectUrl.
        try {
          val intent = Intent()
          intent.action = Intent.ACTION_VIEW
          intent.addCategory(Intent.CATEGORY_BROWSABLE)
          intent.data = Uri.parse(bean.data.redirectUrl)
          vipActivity.showToastSuccess("正在为你调起支付")
          vipActivity.startActivity(intent)
        } catch (e: Exception) {
          toast(vipActivity, "当前手机未安装浏览器")
        }
      }
    } else {
      toast(vipActivity, "暂停会员充值业务！")
    }
  }

  /**
   * Errors are only logged, with no toast and no change to the activity.
   */
  override fun onError(meg: String?) {
    Logger.d("test", "获取支付信息 meg:$meg")
  }
}
