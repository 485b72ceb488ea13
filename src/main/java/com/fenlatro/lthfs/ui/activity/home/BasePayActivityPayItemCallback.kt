/*
 * Handles the payment-item response by parsing it into a PayItem and branching on the channel code
 * given at construction. sand hands the parsed data to the activity's paymentInformation. reapal
 * and sxy either send a WeChat mini-program launch request or start a browser intent. Any other
 * code opens redirectUrl. A null data field shows a suspension toast, and errors are only logged.
 */
package com.fenlatro.lthfs.ui.activity.home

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

/**
 * Starts payment by channel code. For reapal and sxy, payType == 1 launches a WeChat mini program and
 * other values open a URL in a browser. For sandH5, payType changes nothing.
 */
class BasePayActivityPayItemCallback(private val code: String?, private val activity: BasePayActivity, private val payType: Int) : OkHttpUtils.HttpCallBack {
    override fun onSuccess(data: JSONObject) {
        Logger.d("test", "payItem++++++++++++++ data:" + data)
        val  bean: PayItem = Gson().fromJson(data.toString(), PayItem::class.java)

            // Every branch below reads bean.data with !!, so this null check is the only guard for
            // all of them.
            if (bean.data != null) {
                when {
                    "sand" == code -> {
                        activity.paymentInformation(bean.data!!)
                    }
                    "reapal" == code -> {
                        if (payType == 1) {
                            // The WeChat API is built from the app id in the activity config. The
                            // mini program's userName, however, comes from the server response
                            // (appid_source).
                            val mWxApi = WXAPIFactory.createWXAPI(activity, activity.config.wx_app_id)
                            val req = WXLaunchMiniProgram.Req()
                            req.userName = bean.data!!.appid_source
                            activity.showToastSuccess("正在为你调起支付")

                            // The mini program receives every order field as a query parameter in
                            // this fixed order. The values are appended exactly as the server
                            // returned them.
                            req.path =
                                "pages/reapal/reapal?body=" + bean.data!!.body + "&member_ip=" + bean.data!!.member_ip + "&merchant_id=" + bean.data!!.merchant_id + "&notify_url=" + bean.data!!.notify_url + "&order_no=" + bean.data!!.order_no + "&seller_email=" + bean.data!!.seller_email + "&sign=" + bean.data!!.sign + "&store_name=" + bean.data!!.store_name + "&store_phone=" + bean.data!!.store_phone +
                                        "&terminal_info=" + bean.data!!.terminal_info + "&terminal_type=" + bean.data!!.terminal_type + "&title=" + bean.data!!.title + "&total_fee=" + bean.data!!.total_fee + "&transtime=" + bean.data!!.transtime
                            // Targets the released build of the mini program.
                            req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE
                            mWxApi.sendReq(req)
                        } else { //判断是否安装浏览器
                            // startActivity throws when no app can handle the intent, and that
                            // exception lands in the catch. The success toast is shown first, so
                            // both toasts can appear.
                            try {
                                val intent = Intent(Intent.ACTION_VIEW)
                                intent.addCategory(Intent.CATEGORY_BROWSABLE)
                                // reapal and sandH5 open code_url, while sxy and the fallback
                                // branch open redirectUrl.
                                intent.data = Uri.parse(bean.data!!.code_url)
                                activity.showToastSuccess("正在为你调起支付")

                                activity.startActivity(intent)
                            } catch (e: Exception) {
                                toast(activity, "当前手机未安装浏览器")
                            }
                        }
                    }
                    "sandH5" == code -> {
                        // Both branches open code_url, so payType has no effect for sandH5.
                        if (payType == 1) {
                            try {
                                val intent = Intent(Intent.ACTION_VIEW)
                                intent.addCategory(Intent.CATEGORY_BROWSABLE)
                                intent.data = Uri.parse(bean.data!!.code_url)
                                activity.showToastSuccess("正在为你调起支付")

                                activity.startActivity(intent)
                            } catch (e: Exception) {
                                toast(activity, "当前手机未安装浏览器")
                            }
                        } else { //判断是否安装浏览器
                            try {
                                val intent = Intent(Intent.ACTION_VIEW)
                                intent.addCategory(Intent.CATEGORY_BROWSABLE)
                                intent.data = Uri.parse(bean.data!!.code_url)
                                activity.showToastSuccess("正在为你调起支付")

                                activity.startActivity(intent)
                            } catch (e: Exception) {
                                toast(activity, "当前手机未安装浏览器")
                            }
                        }
                    }
                    "sxy" == code -> {
                        if (payType == 1) {
                            //微信
                            val mWxApi = WXAPIFactory.createWXAPI(activity, activity.config.wx_app_id)
                            val req: WXLaunchMiniProgram.Req = WXLaunchMiniProgram.Req()
                            // The redirect URL is Base64-encoded so that it travels as one payUrl
                            // value. With Base64.DEFAULT, "ab" becomes "YWI=" followed by a
                            // newline.
                            val encodedText =
                                Base64.encodeToString(bean.data!!.redirectUrl.toByteArray(Charsets.UTF_8), Base64.DEFAULT)
                            // Unlike reapal, the sxy target mini program comes from
                            // config.gh_ori_id and not from the response.
                            req.userName = activity.config.gh_ori_id
                            activity.showToastSuccess("正在为你调起支付")

                            req.path = "pages/directPay/directPay?action=epPay&payUrl=" + encodedText
                            req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE
                            mWxApi.sendReq(req)
                        } else { //判断是否安装浏览器
                            try {
                                val intent = Intent(Intent.ACTION_VIEW)
                                intent.addCategory(Intent.CATEGORY_BROWSABLE)
                                intent.data = Uri.parse(bean.data!!.redirectUrl)
                                activity.showToastSuccess("正在为你调起支付")

                                activity.startActivity(intent)
                            } catch (e: Exception) {
                                toast(activity, "当前手机未安装浏览器")
                            }
                        }
                    }
                    else -> {
                        // Any code not matched above, including null, opens redirectUrl with the
                        // same browser handling.
                        try {
                            val intent = Intent(Intent.ACTION_VIEW)
                            intent.addCategory(Intent.CATEGORY_BROWSABLE)
                            intent.data = Uri.parse(bean.data!!.redirectUrl)
                            activity.showToastSuccess("正在为你调起支付")

                            activity.startActivity(intent)
                        } catch (e: Exception) {
                            toast(activity, "当前手机未安装浏览器")
                        }
                    }
                }

            } else {
                // A response without data is treated as recharge being suspended.
                toast(activity, "暂停会员充值业务！")
            }

    }

    /**
     * Only logs. The activity gets no callback here, and no hideLoading call is made.
     */
    override fun onError(meg: String?) {
        Logger.d("test", "payItem+++++++++++++ meg:$meg")
    }
}
