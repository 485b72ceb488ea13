/*
 * Runs the membership purchase flow that subclasses inherit. It logs in with a device id to get a
 * token, then fetches pricing, channel, pay-version and config data through OkHttpUtils JSON
 * posts. It shows a bottom popup for choosing WeChat or Alipay and hands the resulting order to
 * the matching payment SDK. Server results are kept in shared fields (vipDataBean, config,
 * pay_version) that later steps read, so requestData has to succeed before showPopListView or
 * requestConfig's routing, and requestConfig before paymentInformation. Order callbacks, popup
 * click actions and the Alipay result handler are separate helpers that each receive this
 * activity.
 */
package com.fenlatro.lthfs.ui.activity.home

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.Paint
import android.net.Uri
import android.os.Handler
import android.os.Message
import android.text.TextUtils
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.cardview.widget.CardView
import com.alipay.sdk.app.PayTask
import com.fenlatro.lthfs.R
import com.fenlatro.lthfs.base.BaseActivity
import com.fenlatro.lthfs.base.BaseApplication
import com.fenlatro.lthfs.bean.ChannelBean
import com.fenlatro.lthfs.bean.ConfigBean
import com.fenlatro.lthfs.bean.PayDataBean
import com.fenlatro.lthfs.bean.PayItem
import com.fenlatro.lthfs.bean.WeChatBean
import com.fenlatro.lthfs.bean.payBean
import com.fenlatro.lthfs.constant.ApiConfig
import com.fenlatro.lthfs.ui.view.CustomPopWindow
import com.fenlatro.lthfs.utils.APKVersionCodeUtils
import com.fenlatro.lthfs.utils.Logger
import com.fenlatro.lthfs.utils.MD5Utils
import com.fenlatro.lthfs.utils.MacUtil
import com.fenlatro.lthfs.utils.OkHttpUtils
import com.fenlatro.lthfs.utils.SaveUtil
import com.fenlatro.lthfs.utils.StringUtil
import com.fenlatro.lthfs.utils.toast
import com.fenlatro.lthfs.utils.click
import com.google.gson.Gson
import com.pay.paytypelibrary.OrderInfo
import com.pay.paytypelibrary.PayUtil
import com.ta.utdid2.device.UTDevice
import com.tencent.mm.opensdk.constants.Build
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import java.util.HashMap
import kotlin.jvm.internal.Ref
import org.json.JSONObject

/**
 * Abstract base: subclasses get the payment state and request methods and decide when to call
 * them.
 */
abstract class BasePayActivity : BaseActivity() {
    /**
     * Assigned only when requestConfig parses a non-null bean; paymentInformation reads it, so
     * reading it earlier throws UninitializedPropertyAccessException.
     */
    lateinit var config: ConfigBean

    /**
     * Assigned only in requestData's success callback; showPopListView and requestConfig read
     * channel[0] from it, so requestData must finish first.
     */
    lateinit var vipDataBean : PayDataBean
    /**
     * executePay posts the Alipay result here from its worker thread, so the result reaches
     * BasePayActivityHandler rather than the background thread.
     */
    private val mHandler: Handler = BasePayActivityHandler(this)
    /**
     * Used as Message.what for Alipay results; nothing in this class changes it from 0.
     */
    private var SDK_PAY_FLAG = 0
    /**
     * Request codes compared in onActivityResult to tell UnionPay results (10) from pay-library
     * results (100).
     */
    private val UNION_CODE = 10
    private val PAY_CODE = 100
    /**
     * Stays 0 until payVersion succeeds; requestConfig starts an order only when this equals 2.
     */
    var pay_version  = 0

    var mId = 745
    var  mMoney="5.9"
    /**
     * Displayed as-is in the popup's op_time view.
     */
    var mTime="1"
    /**
     * Sent as engineer_id by both requestOrder and payItem.
     */
    var  eg_id="10"
    val pageSize = 20

    /**
     * A null Intent or any result other than RESULT_OK is ignored completely, so cancelled screens
     * show nothing.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int,  data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (data != null) {
            if (resultCode == RESULT_OK) {
                if (requestCode ==PAY_CODE) {
                    val orderInfo = data.getSerializableExtra("orderInfo") as OrderInfo
                    // A non-empty tokenId means the order is paid inside a WeChat mini program,
                    // which startWxPay launches.
                    if (!TextUtils.isEmpty(orderInfo.tokenId)) {
                        startWxPay(this, orderInfo)
                    } else if (!TextUtils.isEmpty(orderInfo.tradeNo) || !TextUtils.isEmpty(orderInfo.sandTn) || TextUtils.isEmpty(
                            orderInfo.tradeUrl
                        )
                    ) {
                        // TODO 确认订单支付结果


                    }
                } else if (requestCode == UNION_CODE) {
                    // Without extras the method returns before any dialog is built.
                    val bundle = data.extras ?: return
                    // The "payment error" text stays when pay_result is missing or is none of the
                    // three known values; matching ignores case, so "SUCCESS" counts as success.
                    var str = "支付异常"
                    val result = bundle.getString("pay_result")
                        Log.i("test", "result:$result")
                        if (result != null) {
                            if (result.equals("success", ignoreCase = true)) {
                                str = "支付成功"
                            } else if (result.equals("fail", ignoreCase = true)) {
                                str = "支付失败"
                            } else if (result.equals("cancel", ignoreCase = true)) {
                                str = "用户取消支付"
                            }
                    }
                    // 银联支付返回
                    val builder = AlertDialog.Builder(this)
                    // One confirm button that only dismisses; no further action follows the
                    // UnionPay result.
                    builder.setMessage(str)
                    builder.setInverseBackgroundForced(true)
                    builder.setNegativeButton("确定"
                    ) { dialog, which -> dialog.dismiss() }
                    builder.create().show()
                }
            }
        }
    }

    /**
     * 登录获取token
     */
    fun getToken() {
        // Loading stays visible until either callback hides it; the UTDID device id is sent as
        // mobile_code so the server can recognise the device.
        showLoading("正在登录中")
        val deviceUTD: String = UTDevice.getUtdid(BaseApplication.mContext)
        Log.d("deviceUTD++++++++++",deviceUTD)
        val ob = JSONObject()
        ob.put("channel", APKVersionCodeUtils.getFlavor())
        ob.put("mobile_code",deviceUTD)
        ob.put("app_id",244)
        Logger.d("test", "loginUserAccount++++++++++++++++ json:$ob")

        OkHttpUtils.getInstance().postJson(ApiConfig.login, ob.toString(),object :
            OkHttpUtils.HttpCallBack{
            override fun onSuccess(data: JSONObject) {
                hideLoading()
                Logger.d("test", "loginUserAccount+++++++ data:$data")
                // A token is stored and requestMember called only when data is present; otherwise
                // the stored token is left unchanged and nothing further happens.
                val bean :LoginBean = Gson().fromJson(data.toString(), LoginBean::class.java)
                if (bean.data!=null){
                    SaveUtil.setToken(bean.data.token)
                    requestMember()
                }
            }

            override fun onError(meg: String?) {
                hideLoading()
                Logger.d("test", "loginUserAccount+++++ meg:$meg")
                // A failed login clears the stored token, so later requests go out without the
                // previous one.
                SaveUtil.setToken(null)
            }

        })
    }

    /**
     * Shows no loading indicator of its own; the parsed bean simply replaces vipDataBean for later
     * readers.
     */
    fun requestData() {
        val ob = JSONObject()
        ob.put("token", SaveUtil.getToken())
        ob.put("code", StringUtil.getFlavor())

        OkHttpUtils.getInstance().postJson(ApiConfig.requestVipData, ob.toString(), object : OkHttpUtils.HttpCallBack {
            @SuppressLint("SetTextI18n")
            override fun onSuccess(data: JSONObject) {
                Logger.d("test", "支付数据++++++++++ data:$data")
                val bean :PayDataBean? = Gson().fromJson(data.toString(), PayDataBean::class.java)
                // A null parse leaves vipDataBean as it was, or uninitialised on the first call.
                bean ?:return
                vipDataBean = bean
            }

            override fun onError(meg: String?) {
                hideLoadings()
                Logger.d("test", "支付数据 meg:$meg")
            }

        })
    }

    /**
     * 获取订单信息
     * @param id
     */
    fun requestOrder(id: Int, code: String, payType:Int) {
        // The response, including whatever payment it starts, is handled by
        // BasePayActivityRequestOrderCallback, which gets payType and this activity.
        val ob = JSONObject()
        ob.put("token", SaveUtil.getToken())
        ob.put("level_id", id)
        ob.put("merchant_type", code)
        ob.put("pay_type", payType)
        ob.put("engineer_id", eg_id)
        Logger.d("test", "获取订单信息 json:$ob")
        OkHttpUtils.getInstance().postJson(ApiConfig.requestOrder, ob.toString(), BasePayActivityRequestOrderCallback(payType,this))
    }


    /**
     * 请求支付渠道信息
     */
    fun requestChannel(){
        // Loading is shown here and hidden only on the suspended branches or on error; on the
        // routed branches it is left for the later steps.
        showLoading()

        val ob = JSONObject()
        ob.put("token", SaveUtil.getToken())
        ob.put("app_id",244)
        ob.put("code",StringUtil.getFlavor())
        OkHttpUtils.getInstance().postJson(ApiConfig.requestChannel, ob.toString(), object :
                OkHttpUtils.HttpCallBack {
            override fun onSuccess(data: JSONObject) {

                val bean : ChannelBean = Gson().fromJson(data.toString(), ChannelBean::class.java)
                if (bean.data!=null){
                    // Only the first channel entry decides the route.
                    val pay_status = bean.data[0].pay_status
                    if (pay_status != null) {
                        // Each recognised pay_status passes itself as the channel name to
                        // requestOrderList, for example "sxy" gives requestOrderList(745, "5.9",
                        // "sxy") with the default fields. Any unlisted value matches no branch, so
                        // no request and no hideLoading follow.
                        when(pay_status){
                            "alipay"->{
                                requestOrderList(mId,mMoney,"alipay")
                            }

                            "primeval"->{
                                requestOrderList(mId,mMoney,"primeval")
                            }

                            "reapal"->{
                                requestOrderList(mId,mMoney,"reapal")
                            }


                            "sandH5"->{
                                requestOrderList(mId,mMoney,"sandH5")
                            }

                            "sxy"->{
                                requestOrderList(mId,mMoney,"sxy")
                            }

                            "sand"->{
                                requestOrderList(mId,mMoney,"sand")
                            }

                            "false"->{
                                this@BasePayActivity.toast("暂停会员充值业务！")
                                this@BasePayActivity.hideLoading()
                            }
                        }
                    }

                }else{
                    // A missing data list is treated the same as pay_status "false".
                    this@BasePayActivity.toast("暂停会员充值业务！")
                    hideLoading()
                }
            }

            override fun onError(meg: String?) {
                Logger.d("test", "获取支付信息 meg:$meg")
                hideLoading()
            }
            }
        )
    }

    /**
     * 支付版本
     */
    fun payVersion(){
        // Fetches the pay version that requestConfig checks before routing an order.
        val ob = JSONObject()
        ob.put("token", SaveUtil.getToken())
        ob.put("channel",StringUtil.getFlavor())

        OkHttpUtils.getInstance().postJson(ApiConfig.payVersion, ob.toString(), object : OkHttpUtils.HttpCallBack {
            override fun onSuccess(data: JSONObject) {
                Logger.d("test", "用户详情 data:$data")
                val bean :payBean = Gson().fromJson(data.toString(), payBean::class.java)
                // A null data block keeps the previous pay_version, 0 unless set earlier.
                if (bean.data == null) return
                pay_version = bean.data.pay_version
            }

            override fun onError(meg: String?) {
                Log.d(TAG, "onError: ++++++++++++$meg", )
            }

        })
    }

    /**
     * 获取配置信息
     */
    fun requestConfig(payType:Int, type:String){
        // type is sent to the server as-is; payType is used only locally to pick the order route
        // once the config arrives.
        showLoading()

        val ob = JSONObject()
        ob.put("token", SaveUtil.getToken())
        ob.put("type",type)
        Logger.d("test", "配置信息 json:${ob.toString()}")
        OkHttpUtils.getInstance().postJson(ApiConfig.requestConfig, ob.toString(), object : OkHttpUtils.HttpCallBack {
            override fun onSuccess(data: JSONObject) {
                Logger.d("test", "配置信息+++++ data:$data")
                val bean: ConfigBean? = Gson().fromJson(data.toString(), ConfigBean::class.java)
                hideLoading()
                // A null bean keeps the previous config, or leaves it uninitialised on the first
                // call.
                bean?.let {
                    this@BasePayActivity.config = it
                }
                // For any pay_version other than 2 the config is stored but no order request is
                // made.
                if (pay_version == 2){
        Log.d(TAG, "onSuccess: ++++++++++++$mId")
        Log.d(TAG, "onSuccess: ++++++++++++$mMoney")
        Log.d(TAG, "onSuccess: ++++++++++++$mTime")
                    // payType is the method code from the popup: 1 uses pay_wx and 2 uses pay_ali.
                    // "primeval", and for Alipay also "alipay", go through requestOrder. Every
                    // other value goes through payItem.
                    when(payType){
                        1->{
                            if (vipDataBean.channel[0].pay_wx =="primeval"){
                                requestOrder(mId,vipDataBean.channel[0].pay_wx,payType)
                            }else{
                                payItem(mId,vipDataBean.channel[0].pay_wx,payType)
                            }

                        }

                        // For example, payType 2 with pay_ali "sand" goes to payItem(mId, "sand",
                        // 2), while "alipay" goes to requestOrder.
                        2->{
                            if (vipDataBean.channel[0].pay_ali =="primeval") {
                                requestOrder(mId,vipDataBean.channel[0].pay_ali,payType)
                            }else if( vipDataBean.channel[0].pay_ali =="alipay"){
                                requestOrder(mId,vipDataBean.channel[0].pay_ali,payType)
                            }else{
                                payItem(mId,vipDataBean.channel[0].pay_ali,payType)
                            }

                        }

                        else->{
                            // Reached for payType 3, the popup's value when neither method is
                            // enabled, and for any other unknown code.
                            showToastFailure("已暂停支付业务")
                        }

                    }
                }
            }

            override fun onError(meg: String?) {
                Log.d(TAG, "配置信息: +++++++++++++$meg")
                hideLoading()
            }

        })
    }

    /**
     * 查询当前支付渠道列表
     */
    private fun requestOrderList( id: Int,money:String,str:String) {
        // Only the token is sent; id and the channel name go to
        // BasePayActivityRequestOrderListCallback together with this activity.
        val ob = JSONObject()
        ob.put("token", SaveUtil.getToken())
        Logger.d("test", "获取支付信息 json:$ob")
        OkHttpUtils.getInstance().postJson(ApiConfig.requestPayType, ob.toString(), BasePayActivityRequestOrderListCallback(str,this,id))
    }


    /**
     * 获取订单所需支付产品信息
     * @param id
     */
    fun payItem( id: Int,merchant_type:String,payType:Int){
        // Hides any loading first, so the indicator is not left showing while the pay-item request
        // runs.
        hideLoading()

        val ob = JSONObject()
        ob.put("token", SaveUtil.getToken())
        ob.put("merchant_type",merchant_type)
        ob.put("pay_type",payType)
        // Terminal info is built as IMEI_MAC/serial_pseudoID from MacUtil values, joined in that
        // fixed order.
        ob.put("terminal_info",MacUtil.getIMEI(this)+"_"+MacUtil.getMac(this)+"/"+MacUtil.getSerialNumber()+"_"+MacUtil.getUniquePsuedoID())
        ob.put("level_id", id)
        ob.put("ip", MacUtil.getlocalIp())
        ob.put("engineer_id", eg_id)
        Logger.d("test", "payItem+++++++++++++ json:$ob")

        // The callback receives merchant_type and payType so it can act on the returned pay data
        // for this channel.
        OkHttpUtils.getInstance().postJson(ApiConfig.requestPayItem, ob.toString(), BasePayActivityPayItemCallback(merchant_type,this,payType))
    }

    /**
     * 展示支付项
     */
    @SuppressLint("SetTextI18n")
    fun showPopListView() {
        // The dimming is undone only by the dismiss listener below.
        bgAlpha(0.5f) //背景变暗
        val contentView = LayoutInflater.from(this).inflate(R.layout.template_order_payment_method, null)
        // This inflated layout is never shown; it only serves as the anchor view for
        // showAtLocation.
        val viewById = LayoutInflater.from(this).inflate(R.layout.activity_vip, null)

        // 当前选中的支付方式，由各点击监听共享修改
        val code = Ref.IntRef()
        // Codes used throughout: 3 means no method available, 2 Alipay and 1 WeChat.
        code.element = 3
        contentView.findViewById<TextView>(R.id.op_time).text=mTime
        Log.d(TAG, "showPopListView: +++++++++++++++"+vipDataBean.channel[0].discount)
        // The discount is compared as the exact string "0.00", so a value like "0" or "0.0" still
        // counts as a discount and shows the reduction rows.
        if (vipDataBean.channel[0].discount.equals("0.00")){
            //没得折扣

            contentView.findViewById<LinearLayout>(R.id.op_lin_reduction).visibility =View.GONE
            contentView.findViewById<CardView>(R.id.op_original_price_lin).visibility =View.GONE
         }else{
            contentView.findViewById<LinearLayout>(R.id.op_lin_reduction).visibility =View.VISIBLE
            contentView.findViewById<CardView>(R.id.op_original_price_lin).visibility =View.VISIBLE
        }
        contentView.findViewById<TextView>(R.id.op_pay_reduction).setText("立减"+vipDataBean.channel[0].discount+"元")
        contentView.findViewById<TextView>(R.id.op_original_price).setText("¥"+StringUtil.ifMoney(mMoney))
        contentView.findViewById<TextView>(R.id.op_original_price).paint.isAntiAlias=true
        contentView.findViewById<TextView>(R.id.op_original_price).paint.flags=Paint.STRIKE_THRU_TEXT_FLAG
        // The popup takes half the screen height, for example 1000 px on a 2000 px display.
        val height: Int=getWindow().getWindowManager().getDefaultDisplay().height
        val mPopWindow = CustomPopWindow.PopupWindowBuilder(this)
            .setView(contentView)
            .size(ViewGroup.LayoutParams.MATCH_PARENT, (height * 0.5).toInt())
            .setOnDissmissListener { //动画执行完后，将背景恢复原样
                bgAlpha(1f)
            }
            .setAnimationStyle(R.style.PopAnimation)
            .create()
            .showAtLocation(viewById, Gravity.BOTTOM, 0, 0)

        //微信支付
        if (vipDataBean.channel[0].is_pay_wx !=null && vipDataBean.channel[0].is_pay_wx==1){
            // With WeChat enabled its row, icon and divider are shown and the crossed-out original
            // price is hidden.
            contentView.findViewById<ImageView>(R.id.op_weChat_payment).visibility=View.VISIBLE
            contentView.findViewById<LinearLayout>(R.id.op_weChat_payment_item).visibility=View.VISIBLE
            contentView.findViewById<View>(R.id.op_line).visibility=View.VISIBLE
            //微信支付只展示微信支付指定金额的钱
            contentView.findViewById<TextView>(R.id.op_original_price).visibility=View.GONE
        }else{
            contentView.findViewById<ImageView>(R.id.op_weChat_payment).visibility=View.GONE
            contentView.findViewById<LinearLayout>(R.id.op_weChat_payment_item).visibility=View.GONE
            contentView.findViewById<View>(R.id.op_line).visibility=View.GONE

        }
        //支付宝支付
        if (vipDataBean.channel[0].is_pay_ali !=null && vipDataBean.channel[0].is_pay_ali ==1){
            // Alipay rows shown; the later steps override what the WeChat branch set, so when both
            // methods are enabled Alipay's layout wins.
            contentView.findViewById<ImageView>(R.id.op_aliPay).visibility=View.VISIBLE
            contentView.findViewById<LinearLayout>(R.id.op_aliPay_item).visibility=View.VISIBLE

            // Shown again because the WeChat branch above may have hidden it.
            contentView.findViewById<TextView>(R.id.op_original_price).visibility=View.VISIBLE
            if (vipDataBean.channel[0].discount.equals("0.00")){
                //没得折扣
                contentView.findViewById<LinearLayout>(R.id.op_lin_reduction).visibility =View.GONE
                contentView.findViewById<CardView>(R.id.op_original_price_lin).visibility =View.GONE
            }else{
                contentView.findViewById<LinearLayout>(R.id.op_lin_reduction).visibility =View.VISIBLE
                contentView.findViewById<CardView>(R.id.op_original_price_lin).visibility =View.VISIBLE
            }

            //支付
            contentView.findViewById<Button>(R.id.op_button).setText("支付宝支付：${StringUtil.ifMoney((mMoney.toDouble()-vipDataBean.channel[0].discount.toDouble()).toString())}元")
            contentView.findViewById<TextView>(R.id.op_price).setText(StringUtil.ifMoney((mMoney.toDouble()-vipDataBean.channel[0].discount.toDouble()).toString()))
            contentView.findViewById<ImageView>(R.id.op_aliPay).isSelected=true

            // Alipay is preselected whenever it is enabled, so with both methods on, code starts
            // at 2.
            code.element =2
        }else{
            contentView.findViewById<ImageView>(R.id.op_aliPay).visibility=View.GONE
            contentView.findViewById<LinearLayout>(R.id.op_aliPay_item).visibility=View.GONE
            // The divider is hidden too, since it sits between the two method rows.
            contentView.findViewById<View>(R.id.op_line).visibility=View.GONE


            if (vipDataBean.channel[0].is_pay_wx !=null && vipDataBean.channel[0].is_pay_wx==1){

                // WeChat-only case: the full mMoney is charged with no discount subtracted.
                contentView.findViewById<Button>(R.id.op_button).setText("微信支付：${StringUtil.ifMoney(mMoney)}元")

                contentView.findViewById<ImageView>(R.id.op_weChat_payment).isSelected = true
                contentView.findViewById<TextView>(R.id.op_price).setText(StringUtil.ifMoney(mMoney))
                code.element =1
            }else{
                //暂停支付业务
                contentView.findViewById<Button>(R.id.op_button).setText("暂停支付业务")
                // Neither method enabled: code stays 3, which requestConfig answers with the
                // suspended-payment toast.
                code.element =3
            }
        }

        // All four actions receive the same code holder, so a change any one makes to code.element
        // is what the others read.
        click(contentView.findViewById<LinearLayout>(R.id.op_pay_close), dismissAction(mPopWindow,this))

        click(contentView.findViewById<LinearLayout>(R.id.op_aliPay_item),aliPayOptionAction(contentView,this,code))

        click(contentView.findViewById<LinearLayout>(R.id.op_weChat_payment_item),weChatOptionAction(contentView,this,code))

        // The pay button is only wired when the layout actually contains op_button.
        contentView.findViewById<Button>(R.id.op_button)?.let {
            click(it, payButtonAction(mPopWindow,this,code))
        }

    }

    /**
     * 调起收银台支付
     */
    fun paymentInformation(data: PayItem.Data){

        // Copies the server's order data and the stored config into the JSON that
        // PayUtil.CashierPay expects; config must already be set by requestConfig.
        val  json = JSONObject()

        try {
            json.put("version",data.version)
            json.put("sign_type","MD5")
            json.put("mer_no",data.mer_no)
            json.put("mer_key",data.mer_key)
            json.put("mer_order_no",data.mer_order_no)
            json.put("create_time",data.create_time)
            json.put("expire_time",data.expire_time)
            json.put("order_amt",data.order_amt)
            json.put("notify_url",data.notify_url)
            json.put("return_url",data.return_url)
            json.put("create_ip",data.create_ip)
            json.put("goods_name",data.goods_name)
            json.put("store_id",data.store_id)
            json.put("product_code",data.product_code)
            json.put("clear_cycle",data.clear_cycle)

            val paExtra = JSONObject()
            json.put("pay_extra",data.pay_extra)
            paExtra.put("mer_app_id",config.mer_app_id)
            paExtra.put("openid",config.openid)
            paExtra.put("buyer_id",config.buyer_id)
            paExtra.put("wx_app_id",config.wx_app_id)
            paExtra.put("gh_ori_id",config.gh_ori_id)
            paExtra.put("path_url",config.path_url)
            paExtra.put("miniProgramType",config.miniProgramType)

            json.put("accsplit_flag",config.accsplit_flag)
            json.put("jump_scheme",config.jump_scheme)
            json.put("activity_no",config.activity_no)
            json.put("benefit_amount",config.benefit_amount)

            val signKey = config.signKey
            // Only these fields go into the string built below; activity_no and benefit_amount are
            // added only when non-empty, since optString returns an empty string for missing keys.
            val requestData = HashMap<String, String>()
            requestData["version"] = json.getString("version")
            requestData["mer_no"] = json.getString("mer_no")
            requestData["mer_key"] = json.getString("mer_key")
            requestData["mer_order_no"] = json.getString("mer_order_no")
            requestData["create_time"] = json.getString("create_time")
            requestData["order_amt"] = json.getString("order_amt")
            requestData["notify_url"] = json.getString("notify_url")
            requestData["create_ip"] = json.getString("create_ip")
            requestData["store_id"] = json.getString("store_id")
            requestData["pay_extra"] = json.getString("pay_extra")
            requestData["accsplit_flag"] = json.getString("accsplit_flag")
            requestData["sign_type"] = json.getString("sign_type")
            if (!TextUtils.isEmpty(json.optString("activity_no"))) requestData["activity_no"] = json.getString("activity_no")
            if (!TextUtils.isEmpty(json.optString("benefit_amount"))) requestData["benefit_amount"] = json.getString("benefit_amount")

            /******生成签名原串*********/
            val entrySet: List<Map.Entry<String, String>> = MD5Utils.sortMap(requestData)
            // Entries are joined in the order MD5Utils.sortMap returns as k=v&, and key=signKey
            // comes last, for example a=1&b=2&key=....
            val stringBuilder = StringBuilder()
            for ((key, value) in entrySet) {
                stringBuilder.append(key).append("=").append(value).append("&")
            }
            stringBuilder.append("key").append("=").append(signKey)
            // 日志中隐去签名密钥
            Log.d( "test", stringBuilder.substring(0, stringBuilder.lastIndexOf("key=") + 4) + "***")
            // The sign sent is the server-provided data.sign; the string built above is only
            // logged, with the key masked.
            json.put("sign",data.sign)

            Log.d( "test",json.toString())

        } catch (e: Exception) {
            // A missing key makes getString throw; the exception is caught, and CashierPay still
            // runs with whatever fields json holds by then.
            e.stackTrace
        }
        PayUtil.CashierPay(this@BasePayActivity, json.toString());
    }

    /**
     * 微信支付
     */
    fun wxPay(wechatInfo: WeChatBean) {
        // If the installed WeChat does not support the pay API, nothing is sent and no message is
        // shown.
        val mWxApi : IWXAPI = WXAPIFactory.createWXAPI(this,  wechatInfo.data.appId,false)
        val isPaySupported = mWxApi.getWXAppSupportAPI() >= Build.PAY_SUPPORTED_SDK_INT
        if (isPaySupported) {
            try {
                val req = PayReq()
                req.appId =  wechatInfo.data.appId
                req.partnerId = wechatInfo.data.partnerId
                req.prepayId = wechatInfo.data.prepayId
                req.nonceStr = wechatInfo.data.nonceStr
                req.timeStamp = wechatInfo.data.timeStamp
                req.packageValue = wechatInfo.data.packageValue
                req.sign = wechatInfo.data.sign
                // extData is passed through WeChat unchanged and comes back with the pay response.
                req.extData = "app data" // 用户自定义
                showToastSuccess("正在为你调起支付")
                mWxApi.sendReq(req)
            } catch (e: Exception) {
                showToastFailure("异常：" + e.message)
            }
        }
    }

    /**
     * 支付宝支付
     */
    fun executePay(orderStr: String) {
        // PayTask.payV2 blocks until Alipay finishes, so it runs on its own thread; passing true
        // lets the SDK show its own loading UI.
        val payThread = Thread {
            val alipay = PayTask(this)
            // 调用支付接口，获取支付结果
            val result = alipay.payV2(orderStr, true)
            val msg = Message()
            msg.what = SDK_PAY_FLAG
            msg.obj = result
            // The result map is sent to mHandler tagged with SDK_PAY_FLAG so it is handled on the
            // handler's thread.
            mHandler.sendMessage(msg)
        }
        payThread.start()
    }

    /**
     * Registers the order's WeChat app id, then opens the mini program named by ghOriId.
     */
    private fun startWxPay(context: Context, orderInfo: OrderInfo) {
        val WX_APP_ID: String = orderInfo.wxAppId


        val api: IWXAPI = WXAPIFactory.createWXAPI(context, WX_APP_ID)
        api.registerApp(WX_APP_ID)
        val req: WXLaunchMiniProgram.Req = WXLaunchMiniProgram.Req()
        req.userName = orderInfo.ghOriId

        // tokenId is appended directly after pathUrl, so pathUrl must already end with a
        // separator, for example "pages/pay?" plus "abc" gives "pages/pay?token_id=abc".
        req.path = orderInfo.pathUrl + "token_id="+orderInfo.tokenId


        val miniProgramType: String = orderInfo.miniProgramType
         // miniProgramType arrives as a string; a non-numeric value makes toInt throw
         // NumberFormatException before sendReq runs.
         req.miniprogramType = miniProgramType.toInt()
        api.sendReq(req)


    }

    /**
     * When the activity is reopened through a link carrying a payCode query parameter, the code is
     * only logged; nothing else reacts to it.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        val data: Uri? = intent.data
        if (data != null) {
            val payCode = data.getQueryParameter("payCode")
            Log.e("test", "payCode:$payCode")
        }
    }

}
