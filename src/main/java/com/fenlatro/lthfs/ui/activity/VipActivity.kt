/*
 * Runs the membership purchase screen: it shows plan cards, rights grids and remarks, and starts
 * payment through several gateways. start fires four independent requests whose replies fill
 * memberList, the header and visibility settings, vipDataBean and pay_version, and initView wires
 * the taps that read that state. A purchase tap branches on pay_version: the value 2 opens a
 * bottom sheet where the user picks WeChat or Alipay, and any other value asks the server for a
 * channel and passes it on through requestOrderList. The chosen plan lives in mId, mMoney and
 * mTime, which card and list taps overwrite before any order call reads them. Results come back
 * through mHandler for Alipay, onActivityResult for the cashier and union flows, and onNewIntent
 * for mini-program returns.
 */
package com.fenlatro.lthfs.ui.activity

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.graphics.Paint
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.text.TextUtils
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import com.alipay.sdk.app.PayTask
import com.bumptech.glide.Glide
import com.fenlatro.lthfs.R
import com.fenlatro.lthfs.base.BaseActivity
import com.fenlatro.lthfs.bean.ChannelBean
import com.fenlatro.lthfs.bean.ConfigBean
import com.fenlatro.lthfs.bean.PayDataBean
import com.fenlatro.lthfs.bean.PayItem
import com.fenlatro.lthfs.bean.PublicBean
import com.fenlatro.lthfs.bean.UserDetailBean
import com.fenlatro.lthfs.bean.UserEdit
import com.fenlatro.lthfs.bean.VipListResponse
import com.fenlatro.lthfs.bean.VipSetBean
import com.fenlatro.lthfs.bean.WeChatBean
import com.fenlatro.lthfs.bean.payBean
import com.fenlatro.lthfs.constant.ApiConfig
import com.fenlatro.lthfs.ui.activity.agreement.VipAgreementActivity
import com.fenlatro.lthfs.ui.activity.agreement.VipExchangeCodeActivity
import com.fenlatro.lthfs.ui.activity.home.HomeActivity
import com.fenlatro.lthfs.ui.activity.login.LoginActivity
import com.fenlatro.lthfs.ui.adapter.RightsAdapter
import com.fenlatro.lthfs.ui.adapter.VipPriceAdapter
import com.fenlatro.lthfs.ui.adapter.VipRemarkAdapter
import com.fenlatro.lthfs.ui.adapter.VipRightsNewAdapter
import com.fenlatro.lthfs.ui.view.CustomPopWindow
import com.fenlatro.lthfs.utils.APKVersionCodeUtils
import com.fenlatro.lthfs.utils.KeyBoardUtils
import com.fenlatro.lthfs.utils.Logger
import com.fenlatro.lthfs.utils.MD5Utils
import com.fenlatro.lthfs.utils.MacUtil
import com.fenlatro.lthfs.utils.OkHttpUtils
import com.fenlatro.lthfs.utils.SaveUtil
import com.fenlatro.lthfs.utils.StringUtil
import com.fenlatro.lthfs.utils.click
import com.fenlatro.lthfs.utils.toast
import com.google.gson.Gson
import com.pay.paytypelibrary.OrderInfo
import com.pay.paytypelibrary.PayUtil
import com.tencent.mm.opensdk.constants.Build
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import kotlinx.android.synthetic.main.activity_vip.*
import kotlin.jvm.internal.Ref
import org.json.JSONException
import org.json.JSONObject

class VipActivity : BaseActivity() {

    /**
     * Stays 0 until payVersion's reply arrives. Only the value 2 sends purchase taps to the bottom
     * sheet, so a tap made before that reply always takes the channel-request path.
     */
    private var pay_version: Int = 0

    /**
     * Carries the Alipay result from executePay's worker thread back to the UI. The no-argument
     * Handler binds to the looper of the thread that builds the activity, which is the main
     * thread, so handleMessage can show Toasts.
     */
    @SuppressLint("HandlerLeak")
    private val mHandler: Handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            when (msg.what) {
                SDK_PAY_FLAG ->                 //获取到支付信息的操作
                    if (msg.obj != null) {
                        // executePay puts the Map returned by payV2 into msg.obj, so this
                        // unchecked cast matches what is sent. Only resultStatus is read, and the
                        // other entries of the map are ignored.
                        val payResult = msg.obj as Map<String, String>
                        val resultStatus = payResult["resultStatus"]

                        //判断resultStatus为“9000”则代表支付成功
                        if (TextUtils.equals(resultStatus, "9000")) {
                            //支付成功
                            Toast.makeText(this@VipActivity, "支付成功", Toast.LENGTH_SHORT)
                                .show()
                        } else {
                            //判断resultStatus 为非"9000"则代表可能支付失败
                            // "8000"代表支付结果因为支付渠道原因或者系统原因还在等待支付结果确认，
                            // 最终交易是否成功以服务端异步通知为准（小概率状态）
                            if (TextUtils.equals(resultStatus, "8000")) {
                                Toast.makeText(
                                    this@VipActivity,
                                    "1.支付结果确认中\n2.以支付宝服务端异步通知为准",
                                    Toast.LENGTH_SHORT
                                ).show()
                            } else {
                                //其他值就可以判断为支付失败，包括用户主动取消支付，或者系统返回的错误
                                Toast.makeText(this@VipActivity, "支付失败", Toast.LENGTH_SHORT)
                                    .show()
                            }
                        }
                    }
            }
        }
    }
    /**
     * Both adapters are fields so that replies arriving after initView can refill them:
     * requestVipList refills priceAdapter and requestWalk refills remarkAdapter.
     */
    private val priceAdapter = VipPriceAdapter()
    private val remarkAdapter = VipRemarkAdapter()
    /**
     * Stays empty until requestVipList succeeds. iniPrice and iniNewPrice check its size before
     * they copy a plan into mId, mMoney and mTime, so a card tap made earlier changes only the
     * card visuals.
     */
    private var memberList: List<VipListResponse.DataBean> = arrayListOf()

    /**
     * Each time the screen resumes in the login flow it asks again whether the user already has a
     * membership. That includes coming back from an external payment app or activity, and
     * requestUserDetail leaves for HomeActivity when a membership is found.
     */
    override fun onResume() {
        super.onResume()
        if (login == "login") {
            requestUserDetail()
        }
        // Clears any overlay that showLoading in requestChannel or requestConfig left up if the
        // user left the screen before their replies arrived.
        hideLoading()
    }

    /**
     * 用户详情
     */
    private fun requestUserDetail() {
        val json = JSONObject()
        json.put("token", SaveUtil.getToken())
        OkHttpUtils.getInstance().postJson(ApiConfig.requestUserDetail, json.toString(), object :
            OkHttpUtils.HttpCallBack {
            override fun onSuccess(data: JSONObject) {
                Logger.d("test", "用户详情 data:$data")
                val bean = Gson().fromJson<UserDetailBean>(
                    data.toString(),
                    UserDetailBean::class.java
                )
                // A missing data block ends the check silently. A non-null member_time counts as
                // membership: HomeActivity opens and this screen finishes, so Back does not return
                // here. Network errors are only logged.
                if (bean.data == null) return

                if (bean.data.member_time != null) {
                    startActivity(Intent(this@VipActivity, HomeActivity::class.java))
                    finish()
                }

            }

            override fun onError(meg: String?) {
                Log.d(TAG, "onError: ++++++++++++" + meg)

            }
        })
    }

    override fun layoutId(): Int {
        return R.layout.activity_vip
    }

    /**
     * rightsList and rightsList2 hold identical entries but feed two separate grids, rvRights and
     * rvRights2, each with its own RightsAdapter.
     */
    private val rightsList2: MutableList<PublicBean> = arrayListOf()
    private val rightsList: MutableList<PublicBean> = arrayListOf()
    private val remarkList: MutableList<PublicBean> = arrayListOf()
    /**
     * Fills the static lists. Each list is cleared first, so a second call does not duplicate
     * entries. rightsListNew is declared below this method, but property initializers run at
     * construction, before any lifecycle method, so the list already exists here.
     */
    override fun initData() {
        rightsListNew.clear()
        rightsListNew.add(PublicBean(R.drawable.img_rights_new1, "文档查找"))
        rightsListNew.add(PublicBean(R.drawable.img_rights_new2, "个性设置"))
        rightsListNew.add(PublicBean(R.drawable.img_rights_new3, "照片查找"))
        rightsListNew.add(PublicBean(R.drawable.img_rights_new4, "无限使用"))
        rightsListNew.add(PublicBean(R.drawable.img_rights_new5, "照片恢复"))
        rightsListNew.add(PublicBean(R.drawable.img_rights_new6, "视频查找"))
        rightsListNew.add(PublicBean(R.drawable.img_rights_new7, "超快速度"))
        rightsListNew.add(PublicBean(R.drawable.img_rights_new8, "加密文件"))

        rightsList.clear()
        rightsList.add(PublicBean(R.drawable.img2_rights1, "会员标识"))
        rightsList.add(PublicBean(R.drawable.img2_rights3, "保存下载"))
        rightsList.add(PublicBean(R.drawable.img2_rights4, "高清剪辑"))
        rightsList.add(PublicBean(R.drawable.img2_rights5, "专属客服"))
        rightsList.add(PublicBean(R.drawable.img2_rights6, "免除广告"))
        rightsList.add(PublicBean(R.drawable.img2_rights9, "悬浮提词"))
        rightsList.add(PublicBean(R.drawable.img2_rights11, "口播提词"))
        rightsList.add(PublicBean(R.drawable.img2_rights12, "无限台本"))
        rightsList2.clear()
        rightsList2.add(PublicBean(R.drawable.img2_rights1, "会员标识"))
        rightsList2.add(PublicBean(R.drawable.img2_rights3, "保存下载"))
        rightsList2.add(PublicBean(R.drawable.img2_rights4, "高清剪辑"))
        rightsList2.add(PublicBean(R.drawable.img2_rights5, "专属客服"))
        rightsList2.add(PublicBean(R.drawable.img2_rights6, "免除广告"))
        rightsList2.add(PublicBean(R.drawable.img2_rights9, "悬浮提词"))
        rightsList2.add(PublicBean(R.drawable.img2_rights11, "口播提词"))
        rightsList2.add(PublicBean(R.drawable.img2_rights12, "无限台本"))

        // These are the starting remark rows. When the server's remark block is enabled,
        // requestWalk replaces them with the server text; otherwise it hides lvRemarks.
        remarkList.clear()
        remarkList.add(PublicBean(1, "1.购买会员需先查看会员专属权益；"))
        remarkList.add(PublicBean(2, "2.软件为录屏工具，如有问题联系客服；"))
        remarkList.add(PublicBean(3, "3.客服工作时间9：00-18：00；"))
        remarkList.add(PublicBean(4, "4.活动最终解释权归公司所有；"))
        remarkList.add(PublicBean(5, "5.客服邮箱：support@service.example;"))
    }

    /**
     * initData fills this list, and initView binds it to rvRightNew with a four-column grid.
     */
    private val rightsListNew: MutableList<PublicBean> = arrayListOf()
    override fun initView() {
        // This title is only a default: requestWalk overwrites toolbar_vip with the server head
        // content, or with "VIP", when is_head is 1.
        toolbar_vip.text = "会员中心"
        toolbar_left_image_back?.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.black_back2))
        // login becomes "login" only when the launching intent carries that extra. The value
        // decides whether the back arrow, Back and tv_walk clear the session and open
        // LoginActivity or guest access, or simply close the screen. The back listener reads login
        // at tap time.
        if (intent.getStringExtra("login") != null)
            login = intent.getStringExtra("login")!!

        toolbar_left_image_back.setOnClickListener {

            if (login == "login") {
                // The token is cleared before LoginActivity opens, so the next screen starts
                // signed out. finish keeps this screen off the back stack.
                SaveUtil.setToken(null)
                startActivity(Intent(this, LoginActivity::class.java))
                finish()
            } else {
                finish()
            }

        }

        // The tap is dropped when operateLock.doing returns false. With pay_version 2 the sheet
        // opens. Otherwise requestChannel and requestConfig start together and run independently,
        // so the config reply may arrive before or after the channel reply.
        btn_purchase.click {
            if (!operateLock.doing(it)) {
                return@click
            }
            if (pay_version == 2) {
                showPopListView()
            } else {
                requestChannel()
                requestConfig(0, "sand")
            }
        }

        // Repeats btn_purchase's logic exactly. A change to one branch must also be made to the
        // other button and to the price-list click below.
        btnNewPurchase.click {
            if (!operateLock.doing(it)) {
                return@click
            }
            if (pay_version == 2) {
                showPopListView()
            } else {
                requestChannel()
                requestConfig(0, "sand")
            }
        }

        // Four columns per row, so the eight entries in rightsList form two rows of four.
        rvRights.layoutManager = GridLayoutManager(this, 4)
        val rightsAdapter = RightsAdapter()
        rightsAdapter.setList(rightsList)
        rvRights.adapter = rightsAdapter

        val rightsAdapter2 = RightsAdapter()
        rvRights2.layoutManager = GridLayoutManager(this, 4)
        rightsAdapter2.setList(rightsList2)
        rvRights2.adapter = rightsAdapter2


        val rightsAdapterNew = VipRightsNewAdapter()
        rvRightNew.layoutManager = GridLayoutManager(this, 4)
        rightsAdapterNew.setList(rightsListNew)
        rvRightNew.adapter = rightsAdapterNew

        rvRemark.layoutManager = LinearLayoutManager(this)
        remarkAdapter.setList(remarkList)
        rvRemark.adapter = remarkAdapter


        rvPrice.layoutManager = LinearLayoutManager(this)
        rvPrice.adapter = priceAdapter

        priceAdapter.setOnItemClickListener(object : VipPriceAdapter.OnItemClickListener {
            override fun onItemClick(pos: Int, view: View) {
                // The plan at pos is stored before operateLock is checked, so even a rejected tap
                // changes the selection that later orders use. Example: with plan ids 5, 6 and 7,
                // tapping row 1 sets mId to 6 and, if the lock allows, starts payment at once.
                mId = priceAdapter.data[pos].id
                mMoney = priceAdapter.data[pos].money
                mTime = priceAdapter.data[pos].day_time

                if (!operateLock.doing(view)) {
                    return
                }
                if (pay_version == 2) {
                    showPopListView()
                } else {
                    requestChannel()
                    requestConfig(0, "sand")
                }
            }

        })

        vip_agreement.click {
            startActivity(Intent(this, VipAgreementActivity::class.java))
        }


        exchange_code_text.click {
            startActivity(Intent(this, VipExchangeCodeActivity::class.java))
        }

        // Selects the first card in both price layouts. memberList is still empty at this point,
        // so only the views change; requestVipList calls both methods again once the plans arrive.
        iniPrice(0)
        iniNewPrice(0)

        newLinPrice1.click {
            iniNewPrice(0)
        }

        newLinPrice2.click {
            iniNewPrice(1)
        }

        newLinPrice3.click {
            iniNewPrice(2)
        }

        // Tapping an old-layout card only records the plan and restyles the cards. Payment starts
        // only from the purchase buttons or a price-list row.
        lin_price1.setOnClickListener { iniPrice(0) }
        lin_price2.setOnClickListener { iniPrice(1) }
        lin_price3.setOnClickListener { iniPrice(2) }

        // In the login flow, tv_walk tries guest access through requestTourist. Otherwise it just
        // opens HomeActivity and closes this screen.
        tv_walk.click {
            if (login == "login") {
                requestTourist()
            } else {
                startActivity(Intent(this, HomeActivity::class.java))
                finish()
            }
        }

        btExchange.click {
            // The input is trimmed, so a code made only of spaces counts as empty and is refused
            // on the device without any request.
            val trim = exchange_code.editableText.toString().trim()
            if (trim.isNotEmpty()) {
                requestExchange(trim)
            } else {
                showToastFailure("请输入兑换码")
            }
        }
    }

    /**
     * Sends the code as invite_code along with the token. The server status decides the toast: 1
     * shows result as a success, any other value shows result as a failure, and a transport error
     * shows a fixed failure text. The membership shown on screen is not refreshed here.
     */
    private fun requestExchange(trim: String) {
        val json = JSONObject()
        json.put("token", SaveUtil.getToken())
        json.put("invite_code", trim)
        OkHttpUtils.getInstance().postJson(ApiConfig.requestExchange, json.toString(), object :
            OkHttpUtils.HttpCallBack {
            override fun onSuccess(data: JSONObject) {
                Logger.d("test", "用户详情 data:$data")
                val bean = Gson().fromJson<UserEdit>(
                    data.toString(),
                    UserEdit::class.java
                )
                if (bean.status == 1){
                    showToastSuccess(bean.result)
                }else{
                    showToastFailure(bean.result)

                }
            }

            override fun onError(meg: String?) {
                showToastFailure("兑换失败")
            }
        })
    }

    /**
     * 快速登录
     */
    private fun requestTourist() {
        // Requests guest access with is_tourist set to 1.
        val json = JSONObject()
        json.put("token", SaveUtil.getToken())
        json.put("is_tourist", 1)
        OkHttpUtils.getInstance().postJson(ApiConfig.requestTourist, json.toString(), object :
            OkHttpUtils.HttpCallBack {
            override fun onSuccess(data: JSONObject) {
                Logger.d("test", "用户详情 data:$data")
                val bean = Gson().fromJson<UserEdit>(
                    data.toString(),
                    UserEdit::class.java
                )
                // A reply whose status is not 1 leaves the user on this screen, but a transport
                // error still opens HomeActivity, so only an explicit server refusal blocks entry.
                if (bean.status!=1){
                    return
                }
                startActivity(Intent(this@VipActivity, HomeActivity::class.java))
                finish()

            }

            override fun onError(meg: String?) {
                startActivity(Intent(this@VipActivity, HomeActivity::class.java))
                finish()
            }
        })
    }

    /**
     * Highlights one of the three cards in the new layout. The chosen card and its tip get the
     * selected state, that tip turns app_0066ff and the other tips white, and the chosen card's
     * labels turn white while the other cards' labels turn black. Views are looked up with
     * findViewById on every call instead of being cached.
     */
    private fun iniNewPrice(pos: Int) {
        when (pos) {
            0 -> {
                findViewById<LinearLayout>(R.id.newLinPrice1).isSelected = true
                findViewById<LinearLayout>(R.id.newLinPrice2).isSelected = false
                findViewById<LinearLayout>(R.id.newLinPrice3).isSelected = false

                findViewById<TextView>(R.id.tip).setTextColor(ContextCompat.getColor(this,R.color.app_0066ff))
                findViewById<TextView>(R.id.tip1).setTextColor(ContextCompat.getColor(this,R.color.white))
                findViewById<TextView>(R.id.tip2).setTextColor(ContextCompat.getColor(this,R.color.white))


                findViewById<TextView>(R.id.tip).isSelected = true
                findViewById<TextView>(R.id.tip1).isSelected = false
                findViewById<TextView>(R.id.tip2).isSelected = false

                findViewById<TextView>(R.id.oneTv).setTextColor(ContextCompat.getColor(this,R.color.white))
                findViewById<TextView>(R.id.oneTv1).setTextColor(ContextCompat.getColor(this,R.color.colorBlack))
                findViewById<TextView>(R.id.oneTv2).setTextColor(ContextCompat.getColor(this,R.color.colorBlack))

                findViewById<TextView>(R.id.op_original_price).setTextColor(
                    ContextCompat.getColor(this,
                        R.color.white
                    )
                )
                findViewById<TextView>(R.id.op_original_price1).setTextColor(
                    ContextCompat.getColor(this,
                        R.color.colorBlack
                    )
                )
                findViewById<TextView>(R.id.op_original_price2).setTextColor(
                    ContextCompat.getColor(this,
                        R.color.colorBlack
                    )
                )

                findViewById<TextView>(R.id.twoTv).setTextColor(ContextCompat.getColor(this,R.color.white))
                findViewById<TextView>(R.id.twoTv1).setTextColor(ContextCompat.getColor(this,R.color.colorBlack))
                findViewById<TextView>(R.id.twoTv2).setTextColor(ContextCompat.getColor(this,R.color.colorBlack))

                findViewById<TextView>(R.id.bbbb).setTextColor(ContextCompat.getColor(this,R.color.white))
                findViewById<TextView>(R.id.bbbb1).setTextColor(ContextCompat.getColor(this,R.color.colorBlack))
                findViewById<TextView>(R.id.bbbb2).setTextColor(ContextCompat.getColor(this,R.color.colorBlack))

            }
            1 -> {
                findViewById<LinearLayout>(R.id.newLinPrice1).isSelected = false
                findViewById<LinearLayout>(R.id.newLinPrice2).isSelected = true
                findViewById<LinearLayout>(R.id.newLinPrice3).isSelected = false

                findViewById<TextView>(R.id.tip1).setTextColor(ContextCompat.getColor(this,R.color.app_0066ff))
                findViewById<TextView>(R.id.tip).setTextColor(ContextCompat.getColor(this,R.color.white))
                findViewById<TextView>(R.id.tip2).setTextColor(ContextCompat.getColor(this,R.color.white))


                findViewById<TextView>(R.id.tip).isSelected = false
                findViewById<TextView>(R.id.tip1).isSelected = true
                findViewById<TextView>(R.id.tip2).isSelected = false

                findViewById<TextView>(R.id.oneTv1).setTextColor(ContextCompat.getColor(this,R.color.white))
                findViewById<TextView>(R.id.oneTv).setTextColor(ContextCompat.getColor(this,R.color.colorBlack))
                findViewById<TextView>(R.id.oneTv2).setTextColor(ContextCompat.getColor(this,R.color.colorBlack))

                findViewById<TextView>(R.id.op_original_price1).setTextColor(
                    ContextCompat.getColor(this,
                        R.color.white
                    )
                )
                findViewById<TextView>(R.id.op_original_price).setTextColor(
                    ContextCompat.getColor(this,
                        R.color.colorBlack
                    )
                )
                findViewById<TextView>(R.id.op_original_price2).setTextColor(
                    ContextCompat.getColor(this,
                        R.color.colorBlack
                    )
                )

                findViewById<TextView>(R.id.twoTv1).setTextColor(ContextCompat.getColor(this,R.color.white))
                findViewById<TextView>(R.id.twoTv).setTextColor(ContextCompat.getColor(this,R.color.colorBlack))
                findViewById<TextView>(R.id.twoTv2).setTextColor(ContextCompat.getColor(this,R.color.colorBlack))

                findViewById<TextView>(R.id.bbbb1).setTextColor(ContextCompat.getColor(this,R.color.white))
                findViewById<TextView>(R.id.bbbb).setTextColor(ContextCompat.getColor(this,R.color.colorBlack))
                findViewById<TextView>(R.id.bbbb2).setTextColor(ContextCompat.getColor(this,R.color.colorBlack))
            }
            2 -> {
                findViewById<LinearLayout>(R.id.newLinPrice1).isSelected = false
                findViewById<LinearLayout>(R.id.newLinPrice2).isSelected = false
                findViewById<LinearLayout>(R.id.newLinPrice3).isSelected = true

                findViewById<TextView>(R.id.tip2).setTextColor(ContextCompat.getColor(this,R.color.app_0066ff))
                findViewById<TextView>(R.id.tip1).setTextColor(ContextCompat.getColor(this,R.color.white))
                findViewById<TextView>(R.id.tip).setTextColor(ContextCompat.getColor(this,R.color.white))

                findViewById<TextView>(R.id.tip).isSelected = false
                findViewById<TextView>(R.id.tip1).isSelected = false
                findViewById<TextView>(R.id.tip2).isSelected = true

                findViewById<TextView>(R.id.oneTv2).setTextColor(ContextCompat.getColor(this,R.color.white))
                findViewById<TextView>(R.id.oneTv1).setTextColor(ContextCompat.getColor(this,R.color.colorBlack))
                findViewById<TextView>(R.id.oneTv).setTextColor(ContextCompat.getColor(this,R.color.colorBlack))

                findViewById<TextView>(R.id.op_original_price2).setTextColor(
                    ContextCompat.getColor(this,
                        R.color.white
                    )
                )
                findViewById<TextView>(R.id.op_original_price1).setTextColor(
                    ContextCompat.getColor(this,
                        R.color.colorBlack
                    )
                )
                findViewById<TextView>(R.id.op_original_price).setTextColor(
                    ContextCompat.getColor(this,
                        R.color.colorBlack
                    )
                )

                findViewById<TextView>(R.id.twoTv2).setTextColor(ContextCompat.getColor(this,R.color.white))
                findViewById<TextView>(R.id.twoTv).setTextColor(ContextCompat.getColor(this,R.color.colorBlack))
                findViewById<TextView>(R.id.twoTv1).setTextColor(ContextCompat.getColor(this,R.color.colorBlack))

                findViewById<TextView>(R.id.bbbb2).setTextColor(ContextCompat.getColor(this,R.color.white))
                findViewById<TextView>(R.id.bbbb).setTextColor(ContextCompat.getColor(this,R.color.colorBlack))
                findViewById<TextView>(R.id.bbbb1).setTextColor(ContextCompat.getColor(this,R.color.colorBlack))

            }
        }

        // Copies the plan at pos into the shared selection and into both price labels, so
        // memberList needs an entry at pos; with three cards that means at least three plans.
        // Example: for a plan with money "58" and day_time 180, pos 1 sets mMoney to "58", mTime
        // to 180 and both labels to ￥58.
        if (memberList.size != 0) {
            mId = memberList[pos].id
            mMoney = memberList[pos].money
            mTime = memberList[pos].day_time
            price.text = "￥" + memberList[pos].money
            newPrice.text = "￥" + memberList[pos].money
        }
    }

    /**
     * Counterpart of iniNewPrice for the old layout. It sets the selected state on the top, bottom
     * and container views, and gives the chosen card black price text and white savings text while
     * the others get white prices and price_bottom savings. Unlike iniNewPrice it updates price
     * but not newPrice.
     */
    fun iniPrice(pos: Int) {

        when (pos) {
            0 -> {
                tvPrice1Bottom.isSelected = true
                tvPrice2Bottom.isSelected = false
                tvPrice3Bottom.isSelected = false

                tvPrice1Top.isSelected = true
                lin_price1.isSelected = true
                tvPrice2Top.isSelected = false
                tvPrice3Top.isSelected = false
                lin_price2.isSelected = false
                lin_price3.isSelected = false

                tvPrice1.setTextColor(ContextCompat.getColor(this,R.color.black))
                tvPrice2.setTextColor(ContextCompat.getColor(this,R.color.white))
                tvPrice3.setTextColor(ContextCompat.getColor(this,R.color.white))


                tvContent1.setTextColor(ContextCompat.getColor(this,R.color.white))
                tvContent2.setTextColor(ContextCompat.getColor(this,R.color.price_bottom))
                tvContent3.setTextColor(ContextCompat.getColor(this,R.color.price_bottom))

            }
            1 -> {
                tvPrice1Bottom.isSelected = false
                tvPrice2Bottom.isSelected = true
                tvPrice3Bottom.isSelected = false

                tvPrice1Top.isSelected = false
                tvPrice2Top.isSelected = true
                tvPrice3Top.isSelected = false
                lin_price1.isSelected = false
                lin_price2.isSelected = true
                lin_price3.isSelected = false

                tvPrice1.setTextColor(ContextCompat.getColor(this,R.color.white))
                tvPrice2.setTextColor(ContextCompat.getColor(this,R.color.black))
                tvPrice3.setTextColor(ContextCompat.getColor(this,R.color.white))


                tvContent1.setTextColor(ContextCompat.getColor(this,R.color.price_bottom))
                tvContent2.setTextColor(ContextCompat.getColor(this,R.color.white))
                tvContent3.setTextColor(ContextCompat.getColor(this,R.color.price_bottom))

            }
            2 -> {
                tvPrice1Bottom.isSelected = false
                tvPrice2Bottom.isSelected = false
                tvPrice3Bottom.isSelected = true


                tvPrice1Top.isSelected = false
                tvPrice2Top.isSelected = false
                tvPrice3Top.isSelected = true
                lin_price1.isSelected = false
                lin_price2.isSelected = false
                lin_price3.isSelected = true


                tvPrice1.setTextColor(ContextCompat.getColor(this,R.color.white))
                tvPrice2.setTextColor(ContextCompat.getColor(this,R.color.white))
                tvPrice3.setTextColor(ContextCompat.getColor(this,R.color.black))

                tvContent1.setTextColor(ContextCompat.getColor(this,R.color.price_bottom))
                tvContent2.setTextColor(ContextCompat.getColor(this,R.color.price_bottom))
                tvContent3.setTextColor(ContextCompat.getColor(this,R.color.white))

            }
        }

        // iniPrice and iniNewPrice both write mId, mMoney and mTime, so whichever of them ran last
        // decides the plan that gets ordered.
        if (memberList.size != 0) {
            mId = memberList[pos].id
            mMoney = memberList[pos].money
            mTime = memberList[pos].day_time
            price.text = "￥" + memberList[pos].money
        }
    }

    /**
     * The four requests are independent and their replies can arrive in any order. showPopListView
     * and requestConfig need vipDataBean from requestData, and the purchase branch needs
     * pay_version from payVersion.
     */
    override fun start() {
        requestVipList()
        requestWalk()
        requestData()
        payVersion()
    }

    private fun requestVipList() {
        val json = JSONObject()
        json.put("token", SaveUtil.getToken())
        // app_id is a fixed value, and requestChannel sends the same one.
        json.put("app_id", 244)
        OkHttpUtils.getInstance().postJson(ApiConfig.requestVipList, json.toString(), object :
            OkHttpUtils.HttpCallBack {
            @SuppressLint("SetTextI18n")
            override fun onSuccess(data: JSONObject) {

                Logger.d("test", "会员列表 data:$data")
                val bean = Gson().fromJson<VipListResponse>(
                    data.toString(),
                    VipListResponse::class.java
                )

                // The reply must hold at least three plans, because entries 0, 1 and 2 are read
                // without a size check. Those three fill both card layouts, and all plans fill
                // priceAdapter.
                if (bean.data != null) {
                    memberList = bean.data

                    // state is true only until the first successful reply, so this seeds mId from
                    // the first plan once. iniPrice(0) just below then sets it again from
                    // memberList.
                    if (state) {
                        mId = bean.data[0].id
                        state = false
                    }

                    // Selecting card 0 again in both layouts undoes any card choice the user made
                    // before this reply arrived.
                    iniPrice(0)
                    iniNewPrice(0)

                    price.text = "￥" + bean.data[0].money
                    tvPrice1.text = "￥" + StringUtil.ifMoney(bean.data[0].money)
                    tvPrice2.text = "￥" + StringUtil.ifMoney(bean.data[1].money)
                    tvPrice3.text = "￥" + StringUtil.ifMoney(bean.data[2].money)

                    // day_time is an Int shown with 天, so 30 becomes 30天. The same values fill the
                    // op_original_price labels of the new layout.
                    tvRemark1.text = bean.data[0].day_time.toString() + "天"
                    tvRemark2.text = bean.data[1].day_time.toString() + "天"
                    tvRemark3.text = bean.data[2].day_time.toString() + "天"

                    original1.text = "￥" + StringUtil.ifMoney(bean.data[0].originalMoney)
                    original2.text = "￥" + StringUtil.ifMoney(bean.data[1].originalMoney)
                    original3.text = "￥" + StringUtil.ifMoney(bean.data[2].originalMoney)

                    oneTv.text = bean.data[0].title

                    oneTv1.text = bean.data[1].title

                    oneTv2.text = bean.data[2].title

                    twoTv.text = bean.data[0].money

                    twoTv1.text = bean.data[1].money

                    twoTv2.text = bean.data[2].money

                    op_original_price.text = "${bean.data[0].day_time}${"天"}"
                    op_original_price1.text = "${bean.data[1].day_time}${"天"}"
                    op_original_price2.text = "${bean.data[2].day_time}${"天"}"

                    // Savings are the original price minus the current price, computed as doubles.
                    // Example: originalMoney "68" and money "30" give 38.0, shown as 立省38.0元,
                    // because Double formatting keeps the trailing .0.
                    val money1 = StringUtil.ifMoney(bean.data[0].originalMoney)
                        .toDouble() - StringUtil.ifMoney(bean.data[0].money).toDouble()
                    val money2 = StringUtil.ifMoney(bean.data[1].originalMoney)
                        .toDouble() - StringUtil.ifMoney(bean.data[1].money).toDouble()
                    val money3 = StringUtil.ifMoney(bean.data[2].originalMoney)
                        .toDouble() - StringUtil.ifMoney(bean.data[2].money).toDouble()

                    tvContent1.text = "立省" + money1 + "元"
                    tvContent2.text = "立省" + money2 + "元"
                    tvContent3.text = "立省" + money3 + "元"

                    // The row click handler reads priceAdapter.data, so list positions map
                    // directly onto bean.data.
                    priceAdapter.setList(bean.data)
                    priceAdapter.notifyDataSetChanged()
                }

            }

            override fun onError(meg: String?) {
                Logger.d("test", "会员列表 meg:$meg")

            }
        })
    }

    /**
     * Loads the page's display settings, and everything hinges on is_head. With 1, the primary
     * block is shown, and each sub-part (guest link, banner image, badge, exchange entry, title,
     * remarks) appears only when its id or flag is positive and its payload is non-null. With any
     * other value, the plain background replaces the image and the primary block. hideLoading runs
     * on both success and error.
     */
    private fun requestWalk() {
        val json = JSONObject()
        json.put("token", SaveUtil.getToken())
        OkHttpUtils.getInstance().postJson(ApiConfig.requestVipSet, json.toString(), object :
            OkHttpUtils.HttpCallBack {
            override fun onSuccess(data: JSONObject) {
                val bean = Gson().fromJson<VipSetBean>(
                    data.toString(),
                    VipSetBean::class.java
                )
                if (bean.data != null) {

                    if (bean.data.data.is_head == 1) {//会员显示

                        primary.visibility = View.VISIBLE
                        // The bundled background is loaded first, so vipImg has content at once. A
                        // configured material image replaces it below; without one, the image is
                        // set to a black drawable.
                        Glide.with(this@VipActivity).load(R.drawable.vip_bg_new)
                            .into(vipImg)
                        if (bean.data.data.visit_id > 0 && bean.data.data.visit != null) {//显示游客
                            linWalk.visibility = View.VISIBLE
                            tv_walk.text = bean.data.data.visit.content
                        } else {
                            linWalk.visibility = View.GONE
                        }

                        if (bean.data.data.material_id > 0 && bean.data.data.material != null) {//图片
                            Glide.with(this@VipActivity).load(bean.data.data.material.content)
                                .into(vipImg)
                        } else {
                            vipImg.setImageDrawable(getDrawable(R.color.black))
                        }

                        if (bean.data.data.is_top > 0 && bean.data.data.top != null) {//会员标识
                            head_text.visibility = View.VISIBLE
                            head_text.text = bean.data.data.top.content
                        } else {
                            head_text.visibility = View.GONE

                        }
                        // is_exchange shows or hides the agreement row and the exchange-code entry
                        // together.
                        if (bean.data.data.is_exchange > 0) {
                            lin_agreement.visibility = View.VISIBLE
                            linCode.visibility = View.VISIBLE
                        } else {
                            lin_agreement.visibility = View.GONE
                            linCode.visibility = View.GONE
                        }

                        if (bean.data.data.head_id > 0 && bean.data.data.head != null) {//标题
                            toolbar_vip.text = bean.data.data.head.content
                        } else {
                            toolbar_vip.text = "VIP"

                        }

                        if (bean.data.data.remark_id > 0 && bean.data.data.remark != null) {//备注
                            lvRemarks.visibility = View.VISIBLE
                            remarkList.clear()
                            Log.d(TAG,"onSuccess: +++++++++++"+bean.data.data.remark.content)
                            // The range 0..size-1 covers every remark string. An empty array gives
                            // 0..-1, which is empty, so the list is cleared and shown with no
                            // rows.
                            for (i in 0..bean.data.data.remark.content.size-1){
                                remarkList.add(PublicBean(i, bean.data.data.remark.content[i]))
                            }
                            remarkAdapter?.setList(remarkList)
                            remarkAdapter?.notifyDataSetChanged()
                        } else {
                            lvRemarks.visibility = View.GONE

                        }

                    } else {//会员不显示
                        // This is the only branch that changes bg_new; here it becomes visible
                        // while vipImg and primary are hidden.
                        bg_new.visibility = View.VISIBLE
                        vipImg.visibility = View.GONE
                        primary.visibility = View.GONE
                    }


                }
                hideLoading()

            }

            override fun onError(meg: String?) {
                Logger.d("test", "获取支付信息 meg:$meg")
                hideLoading()

            }
        })
    }

    /**
     * requestConfig's reply sets this and paymentInformation reads it. Because it is lateinit,
     * reading it before any reply has been stored throws UninitializedPropertyAccessException.
     */
    lateinit var config: ConfigBean

    /**
     * 获取支付信息
     */
    lateinit var vipDataBean: PayDataBean
    /**
     * Fetches the channel data for the build flavor into vipDataBean. showPopListView and
     * requestConfig read vipDataBean.channel[0], so both need this reply to have arrived with at
     * least one channel. A failed request leaves vipDataBean unset and removes the overlay through
     * hideLoadings.
     */
    private fun requestData() {
        val json = JSONObject()
        json.put("token", SaveUtil.getToken())
        json.put("code", APKVersionCodeUtils.getFlavor())
        OkHttpUtils.getInstance().postJson(ApiConfig.requestVipData, json.toString(), object :
            OkHttpUtils.HttpCallBack {
            @SuppressLint("SetTextI18n")
            override fun onSuccess(data: JSONObject) {
                Logger.d("test", "支付数据 data:$data")
                val bean = Gson().fromJson<PayDataBean>(
                    data.toString(),
                    PayDataBean::class.java
                )
                if (bean == null) return
                vipDataBean = bean
            }

            override fun onError(meg: String?) {
                hideLoadings()
                Logger.d("test", "支付数据 meg:$meg")

            }
        })
    }

    /**
     * onActivityResult compares against these request codes: PAY_CODE for the cashier result and
     * UNION_CODE for the union flow.
     */
    private val UNION_CODE: Int = 10

    private val PAY_CODE: Int = 100

    /**
     * The selection used if a purchase starts before requestVipList fills memberList. Every card
     * or row selection overwrites all three values.
     */
    private var mId: Int = 10
    var mMoney: String = "30"

    private var mTime = 90

    /**
     * executePay writes this field into msg.what and mHandler matches on the same field, so the
     * two always agree, whatever the value.
     */
    private var SDK_PAY_FLAG = 0
    private var state = true
    /**
     * "noLogin" is the default. Only the exact string "login" changes navigation and triggers the
     * membership checks.
     */
    private var login: String = "noLogin"

    /**
     * Reads only the first channel entry's pay_status. Each known value passes the current mId and
     * mMoney to requestOrderList, with that same string as the flow. "false" or a null data block
     * shows the paused message and hides the overlay. Any other value matches no branch, so
     * nothing further starts here.
     */
    private fun requestChannel() {
        showLoading()
        val json = JSONObject()
        json.put("token", SaveUtil.getToken())
        json.put("app_id", 244)
        json.put("code", APKVersionCodeUtils.getFlavor())
        OkHttpUtils.getInstance().postJson(ApiConfig.requestChannel, json.toString(), object :
            OkHttpUtils.HttpCallBack {
            @Throws(JSONException::class)
            override fun onSuccess(data: JSONObject) {
                val bean = Gson().fromJson<ChannelBean>(
                    data.toString(),
                    ChannelBean::class.java
                )

                if (bean.data != null) {
                    when (bean.data[0].pay_status) {
                        "primeval" -> requestOrderList(mId, mMoney, "primeval")//原生聚合

                        "alipay" -> requestOrderList(mId, mMoney, "alipay")//原生SDK

                        "sxy" -> requestOrderList(mId, mMoney, "sxy")

                        "reapal" -> requestOrderList(mId, mMoney, "reapal")

                        "sand" -> requestOrderList(mId, mMoney, "sand")//杉德支付

                        "sandH5" -> requestOrderList(mId, mMoney, "sandH5")//杉德H5支付

                        "false" -> {
                            toast(this@VipActivity, "暂停会员充值业务！")
                            hideLoading()
                        }
                    }
                } else {
                    toast(this@VipActivity, "暂停会员充值业务！")
                    hideLoading()

                }

            }

            override fun onError(meg: String?) {
                Logger.d("test", "获取支付信息 meg:$meg")
                hideLoading()

            }
        })
    }

    /**
     * Stores the server's pay_version for this flavor. A null data block or an error leaves the
     * earlier value in place, which is 0 at start.
     */
    private fun payVersion() {
        val json = JSONObject()
        json.put("token", SaveUtil.getToken())
        json.put("channel", APKVersionCodeUtils.getFlavor())
        OkHttpUtils.getInstance().postJson(ApiConfig.payVersion, json.toString(), object :
            OkHttpUtils.HttpCallBack {
            override fun onSuccess(data: JSONObject) {

                Logger.d("test", "用户详情 data:$data")
                val bean = Gson().fromJson<payBean>(
                    data.toString(),
                    payBean::class.java
                )
                if (bean.data == null) return
                pay_version = bean.data.pay_version
            }

            override fun onError(meg: String?) {
                Log.d(TAG, "onError: ++++++++++++" + meg)

            }
        })
    }

    /**
     * 支付方法调用
     * @param id 会员等级
     * @param payType 支付方式
     */
    fun requestOrder(id: Int, code: String, payType: Int) {
        // Unlike payItem, this sends no terminal_info or ip. code is the merchant-type string
        // taken from the channel data.
        val json = JSONObject()
        json.put("token", SaveUtil.getToken())
        json.put("level_id", id)
        json.put("merchant_type", code)
        json.put("pay_type", payType)// 2支付宝 1微信
        Logger.d("test", "获取订单信息 json:$json")
        // payType is handed to VipActivityRequestOrder so the reply can be routed to the matching
        // pay SDK.
        OkHttpUtils.getInstance()
            .postJson(ApiConfig.requestOrder, json.toString(), VipActivityRequestOrder(payType, this))
    }

    /**
     * payType selects the method: 1 WeChat, 2 Alipay. The purchase buttons pass 0. That only caches
     * config, unless pay_version is already 2, in which case it shows the paused message.
     */
    fun requestConfig(payType: Int, type: String) {
        // The overlay shown here is hidden as soon as a reply arrives, before any routing. The
        // config is stored even when no routing follows.
        showLoading()
        val json = JSONObject()
        json.put("token", SaveUtil.getToken())
        json.put("type", type)
        Logger.d("test", "配置信息 json:$json")
        OkHttpUtils.getInstance()
            .postJson(ApiConfig.requestConfig, json.toString(), object : OkHttpUtils.HttpCallBack {
                override fun onSuccess(data: JSONObject) {
                    Logger.d("test", "配置信息+++++ data:$data")
                    val bean = Gson().fromJson<ConfigBean>(
                        data.toString(),
                        ConfigBean::class.java
                    )
                    hideLoading()
                    if (bean != null) {
                        config = bean
                    }
                    Log.d(TAG, "showPopListView: ++++++++++++" + pay_version)
                    // Routing happens only when pay_version is 2, and it uses the first channel of
                    // vipDataBean. Example: payType 2 with pay_ali "alipay" calls
                    // requestOrder(mId, "alipay", 2), while pay_ali "sand" calls payItem(mId,
                    // "sand", 2). For WeChat, only "primeval" goes to requestOrder.
                    if (pay_version == 2) {
                        Log.d(TAG, "showPopListView: ++++++++++++" + payType)
                        when (payType) {
                            1 -> {//原生微信
                                if (vipDataBean.channel[0].pay_wx == "primeval") {
                                    requestOrder(mId, vipDataBean.channel[0].pay_wx, payType)
                                } else {
                                    payItem(mId, vipDataBean.channel[0].pay_wx, payType)

                                }
                            }
                            2 -> {//原生支付宝
                                if (vipDataBean.channel[0].pay_ali == "primeval") {
                                    requestOrder(mId, vipDataBean.channel[0].pay_ali, payType)
                                } else if (vipDataBean.channel[0].pay_ali == "alipay") {
                                    requestOrder(mId, vipDataBean.channel[0].pay_ali, payType)
                                } else {
                                    payItem(mId, vipDataBean.channel[0].pay_ali, payType)

                                }


                            }
                            else -> {

                                showToastFailure("已暂停支付业务")

                            }
                        }


                    }
                }

                // An error only hides the overlay; config keeps any earlier value or stays unset.
                override fun onError(meg: String?) {

                    hideLoading()
                }
            })
    }

    @Throws(JSONException::class)
    private fun requestOrderList(id: Int, money: String, str: String) {
        // Only the token is sent. The flow string and plan id travel to VipActivityRequestOrderList
        // instead. money is not used here.
        val json = JSONObject()
        json.put("token", SaveUtil.getToken())
        Logger.d("test", "获取支付信息 json:$json")
        OkHttpUtils.getInstance().postJson(
            ApiConfig.requestPayType,
            json.toString(),
            VipActivityRequestOrderList(str, this, id)
        )
    }

    /**
     * 支付方法调用
     * @param id 会员等级
     * @param payType 支付方式
     */
    fun payItem(id: Int, code: String, payType: Int) {
        // The loading overlay is hidden before the order request, so it stays off while
        // VipActivityPayItem works.
        hideLoading()
        val json = JSONObject()
        json.put("token", SaveUtil.getToken())
        json.put("merchant_type", code)
        json.put("pay_type", payType)// 2支付宝 1微信

        // terminal_info joins IMEI and MAC with "_", then "/", then the serial number and pseudo
        // ID with "_", so it has the form IMEI_MAC/SERIAL_ID.
        json.put(
            "terminal_info",
            MacUtil.getIMEI(this) + "_" + MacUtil.getMac(this) + "/" + MacUtil.getSerialNumber() + "_" + MacUtil.getUniquePsuedoID()
        )
        json.put("level_id", id)
        json.put("ip", MacUtil.getlocalIp())
        Logger.d("test", "获取订单信息 json:$json")
        OkHttpUtils.getInstance()
            .postJson(ApiConfig.requestPayItem, json.toString(), VipActivityPayItem(code, this, payType))
    }


    /**
     * 显示PopupWindow
     */
    @SuppressLint("SetTextI18n")
    private fun showPopListView() {
        // bgAlpha(0.5f) dims the window while the sheet is open, and the dismiss listener restores
        // 1.0f.
        bgAlpha(0.5f)
        //设置contentView
        val contentView: View =
            LayoutInflater.from(this).inflate(R.layout.template_order_payment_method, null)
        // A fresh copy of the activity layout, used only as the anchor for showAtLocation; it is
        // never attached to the window.
        val parent: View = LayoutInflater.from(this).inflate(R.layout.activity_vip, null)
        // 当前选中的支付方式：1微信 2支付宝 3暂停，由下方各点击事件共享修改
        val pay_type = Ref.IntRef()
        pay_type.element = 3
        // Uses mTime from the current selection, so 90 shows as 90天会员.
        contentView.findViewById<TextView>(R.id.op_time).text = "$mTime" + "天会员"
        Logger.d(TAG, "showPopListView: +++++++++++++++" + vipDataBean.channel[0].discount)
        // The discount is compared as text, so only exactly "0.00" hides the reduction rows; a
        // value of "0" would show them with 立减0元.
        if (vipDataBean.channel[0].discount == "0.00") {
            contentView.findViewById<LinearLayout>(R.id.op_lin_reduction).visibility = View.GONE
            contentView.findViewById<CardView>(R.id.op_original_price_lin).visibility = View.GONE
        } else {
            contentView.findViewById<LinearLayout>(R.id.op_lin_reduction).visibility =
                View.VISIBLE
            contentView.findViewById<CardView>(R.id.op_original_price_lin).visibility =
                View.VISIBLE
        }
        contentView.findViewById<TextView>(R.id.op_pay_reduction).text =
            "立减${vipDataBean.channel[0].discount}元"
        contentView.findViewById<TextView>(R.id.op_original_price).text =
            "¥${StringUtil.ifMoney(mMoney)}"
        contentView.findViewById<TextView>(R.id.op_original_price).paint.isAntiAlias = true
        contentView.findViewById<TextView>(R.id.op_original_price).paint.flags = Paint.STRIKE_THRU_TEXT_FLAG //中间横线



        // The sheet is half the display height, so a 1920 px display gives 960.
        val height = window.windowManager.defaultDisplay.height

        // mPopWindow is passed to the close and pay button actions below along with this activity.
        val mPopWindow = CustomPopWindow.PopupWindowBuilder(this)
            .setView(contentView)
            .size(ViewGroup.LayoutParams.MATCH_PARENT, (0.5 * height).toInt())
            .setOnDissmissListener { bgAlpha(1.0f) }
            .setAnimationStyle(R.style.PopAnimation)
            .create()
            .showAtLocation(parent, Gravity.BOTTOM, 0, 0)

        // Turning WeChat on hides op_original_price, but the Alipay branch below makes it visible
        // again. So with both methods on, the struck-through price is shown.
        if (vipDataBean.channel[0].is_pay_wx != null && vipDataBean.channel[0].is_pay_wx == 1) {
            contentView.findViewById<ImageView>(R.id.op_weChat_payment)
                .visibility = View.VISIBLE
            contentView.findViewById<LinearLayout>(R.id.op_weChat_payment_item)
                .visibility = View.VISIBLE
            contentView.findViewById<View>(R.id.op_line).visibility = View.VISIBLE
            contentView.findViewById<TextView>(R.id.op_original_price).visibility = View.GONE

        } else {
            contentView.findViewById<ImageView>(R.id.op_weChat_payment).visibility = View.GONE
            contentView.findViewById<LinearLayout>(R.id.op_weChat_payment_item).visibility =
                View.GONE
            contentView.findViewById<View>(R.id.op_line).visibility = View.GONE

        }
        // Alipay is preselected whenever is_pay_ali is 1, so pay_type starts at 2 even when WeChat
        // is also available.
        if (vipDataBean.channel[0].is_pay_ali != null && vipDataBean.channel[0].is_pay_ali == 1) {
            contentView.findViewById<ImageView>(R.id.op_aliPay).visibility = View.VISIBLE
            contentView.findViewById<LinearLayout>(R.id.op_aliPay_item).visibility = View.VISIBLE

            contentView.findViewById<TextView>(R.id.op_original_price).visibility = View.VISIBLE
            if (vipDataBean.channel[0].discount == "0.00") {
                contentView.findViewById<LinearLayout>(R.id.op_lin_reduction).visibility =
                    View.GONE
                contentView.findViewById<CardView>(R.id.op_original_price_lin).visibility =
                    View.GONE
            } else {
                contentView.findViewById<LinearLayout>(R.id.op_lin_reduction).visibility =
                    View.VISIBLE
                contentView.findViewById<CardView>(R.id.op_original_price_lin).visibility =
                    View.VISIBLE
            }
            // The Alipay price is mMoney minus the discount. Example: mMoney "30" and discount
            // "5.00" give 25.0, which goes through StringUtil.ifMoney for the button and op_price.
            // A non-numeric mMoney or discount throws NumberFormatException here.
            val money = (mMoney.toDouble() - vipDataBean.channel[0].discount.toDouble())
            contentView.findViewById<Button>(R.id.op_button).text =
                "支付宝支付：" + StringUtil.ifMoney(money.toString()) + "元"
            contentView.findViewById<TextView>(R.id.op_price).text =
                StringUtil.ifMoney(money.toString())
            contentView.findViewById<ImageView>(R.id.op_aliPay).isSelected = true
            // The listeners below share this Ref. Tapping a method changes it, and VipActivityPayButtonAction
            // reads it when paying.
            pay_type.element = 2

        } else {
            // Without Alipay the divider is hidden as well, and WeChat becomes the default at the
            // undiscounted mMoney. With neither method, the button says payment is paused and
            // pay_type stays 3.
            contentView.findViewById<ImageView>(R.id.op_aliPay).visibility = View.GONE
            contentView.findViewById<LinearLayout>(R.id.op_aliPay_item).visibility = View.GONE
            contentView.findViewById<View>(R.id.op_line).visibility = View.GONE
            if (vipDataBean.channel[0].is_pay_wx != null && vipDataBean.channel[0].is_pay_wx == 1) {
                contentView.findViewById<Button>(R.id.op_button).text =
                    "微信支付：" + StringUtil.ifMoney(mMoney) + "元"
                contentView.findViewById<ImageView>(R.id.op_weChat_payment).isSelected = true
                contentView.findViewById<TextView>(R.id.op_price).text =
                    StringUtil.ifMoney(mMoney)
                pay_type.element = 1

            } else {
                contentView.findViewById<Button>(R.id.op_button).text = "暂停支付业务"
                pay_type.element = 3

            }


        }

        //关闭
        contentView.findViewById<LinearLayout>(R.id.op_pay_close)
            .click(VipActivityDismissAction(mPopWindow, this))

        //支付宝支付
        contentView.findViewById<LinearLayout>(R.id.op_aliPay_item)
            .click(VipActivityAliPayOptionAction(contentView, this, pay_type))

        //微信支付
        contentView.findViewById<LinearLayout>(R.id.op_weChat_payment_item)
            .click(VipActivityWeChatOptionAction(contentView, this, pay_type))

        //动态支付
        contentView.findViewById<Button>(R.id.op_button)
            ?.click(VipActivityPayButtonAction(mPopWindow, this, pay_type))
    }

    /**
     * 杉德信息实体类
     *
     * @param data 杉德对象
     */
    fun paymentInformation(data: PayItem.Data) {
        // Builds the cashier order JSON from the server's order fields plus values from config,
        // then passes the string to PayUtil.CashierPay. config must already be set by
        // requestConfig. Any exception inside the block is caught, and whatever JSON was built up
        // to that point is still sent.
        val orderJson = JSONObject()
        try {
            orderJson.put("version", data.version)
            orderJson.put("sign_type", "MD5")

            orderJson.put("mer_no", data.mer_no)
            orderJson.put("mer_key", data.mer_key)

            orderJson.put("mer_order_no", data.mer_order_no)

            orderJson.put("create_time", data.create_time)
            orderJson.put("expire_time", data.expire_time)
            orderJson.put("order_amt", data.order_amt)
            orderJson.put("notify_url", data.notify_url)
            orderJson.put("return_url", data.return_url)

            orderJson.put("create_ip", data.create_ip)
            orderJson.put("goods_name", data.goods_name)
            orderJson.put("store_id", data.store_id)
            orderJson.put("product_code", data.product_code)
            orderJson.put("clear_cycle", data.clear_cycle)

            val payExtraJson = JSONObject();
            // pay_extra is copied directly from the order data.
            orderJson.put("pay_extra", data.pay_extra)
            payExtraJson.put("mer_app_id", config.mer_app_id)
            payExtraJson.put("openid", config.openid)
            payExtraJson.put("buyer_id", config.buyer_id)
            payExtraJson.put("wx_app_id", config.wx_app_id)
            payExtraJson.put("gh_ori_id", config.gh_ori_id)
            payExtraJson.put("path_url", config.path_url)
            payExtraJson.put("miniProgramType", config.miniProgramType)

            // These four values come from config, not from the order data.
            orderJson.put("accsplit_flag", config.accsplit_flag)
            orderJson.put("jump_scheme", config.jump_scheme)
            orderJson.put("activity_no", config.activity_no)
            orderJson.put("benefit_amount", config.benefit_amount)


            //拼接字符串
            val signKey = config.signKey
            // JSONObject.put with a null value removes the key, so getString on such a field
            // throws JSONException, which the catch below absorbs.
            val obj = HashMap<String, String>()
            obj["version"] = orderJson.getString("version");
            obj["mer_no"] = orderJson.getString("mer_no");
            obj["mer_key"] = orderJson.getString("mer_key");
            obj["mer_order_no"] = orderJson.getString("mer_order_no");
            obj["create_time"] = orderJson.getString("create_time");
            obj["order_amt"] = orderJson.getString("order_amt");
            obj["notify_url"] = orderJson.getString("notify_url");
            obj["create_ip"] = orderJson.getString("create_ip");
            obj["store_id"] = orderJson.getString("store_id");
            obj["pay_extra"] = orderJson.getString("pay_extra");
            obj["accsplit_flag"] = orderJson.getString("accsplit_flag");
            obj["sign_type"] = orderJson.getString("sign_type");
            // optString returns an empty string for a missing key, so activity_no and
            // benefit_amount enter the map only when they have a value.
            if (!TextUtils.isEmpty(orderJson.optString("activity_no"))) {
                obj["activity_no"] = orderJson.getString("activity_no");
            }
            if (!TextUtils.isEmpty(orderJson.optString("benefit_amount"))) {
                obj["benefit_amount"] = orderJson.getString("benefit_amount");
            }
            //按照字符转升序排序
            val sortList = MD5Utils.sortMap(obj)
            val signData = StringBuilder()
            // Each sorted pair is appended as key=value&, and key=signKey closes the string,
            // giving for example a=1&b=2&key=K.
            for (entry in sortList) {
                val key = entry.key
                val value = entry.value
                signData.append(key).append("=").append(value).append("&")
            }
            Logger.d("test", signData.toString())
            signData.append("key").append("=").append(signKey)
            //sign签名
            orderJson.put("sign", data.sign)

            Logger.d("test", orderJson.toString())
        } catch (e: Exception) {
            e.stackTrace
        }

        val content = orderJson.toString()
        PayUtil.CashierPay(this, content)
    }

    /**
     * 微信支付
     *
     * @param wechatInfo 微信信息实体类
     */
    fun wxPay(wechatInfo: WeChatBean) {
        // Creates the WeChat API for the app id in the reply. A PayReq is sent only when the
        // installed WeChat reports a supported API level; otherwise nothing happens and no message
        // is shown.
        val api = WXAPIFactory.createWXAPI(this, wechatInfo.data.appId, false)
        val isPaySupported = api.wxAppSupportAPI >= Build.PAY_SUPPORTED_SDK_INT
        if (isPaySupported) {
            val req = PayReq()
            try {
                req.appId = wechatInfo.data.appId
                req.partnerId = wechatInfo.data.partnerId
                req.prepayId = wechatInfo.data.prepayId
                req.nonceStr = wechatInfo.data.nonceStr
                req.timeStamp = wechatInfo.data.timeStamp
                req.packageValue = wechatInfo.data.packageValue
                req.sign = wechatInfo.data.sign
                req.extData = "app data"
                showToastSuccess("正在为你调起支付")
                // Fields are copied one to one from wechatInfo.data, and extData is a fixed
                // string. Any exception from the copy or from sendReq appears in a failure toast.
                api.sendReq(req)
            } catch (e: Exception) {
                showToastFailure("异常：" + e.message)
            }
        }
    }

    /**
     * 支付宝支付
     *
     * @param s 支付宝字符串
     */
    fun executePay(s: String) {
        //当要实现支付操作时，会调用这个方法。
        val payRunnable = Runnable {
            // payV2 blocks until the Alipay flow ends, so it runs on a new thread and its result
            // reaches the UI only through mHandler.
            val alipay = PayTask(this)
            val result = alipay.payV2(s, true)
            val msg = Message()
            msg.what = SDK_PAY_FLAG
            msg.obj = result
            mHandler.sendMessage(msg)
        }
        val payThread = Thread(payRunnable)
        payThread.start()
    }

    /**
     * 拉起微信小程序支付
     */
    private fun startWxPay(context: Context, orderInfo: OrderInfo) {
        // Registers the mini-program's app id, then launches it with the original id from the
        // order.
        val appId = orderInfo.wxAppId
        val api = WXAPIFactory.createWXAPI(context, appId)
        api.registerApp(appId)
        val req = WXLaunchMiniProgram.Req()
        req.userName = orderInfo.ghOriId //填写微信小程序原始id
        // No separator is added between the parts. Example: pathUrl "pages/pay?" with tokenId "t1"
        // gives "pages/pay?token_id=t1".
        req.path = orderInfo.pathUrl + "token_id=" + orderInfo.tokenId //拉起小程序页面的可带参路径
        // miniProgramType must be non-null numeric text; otherwise the !! or toInt throws.
        req.miniprogramType = orderInfo.miniProgramType!!.toInt()
        api.sendReq(req)
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        Log.i("test", "requestCode:$requestCode")
        // A result delivered without a data intent returns here, before any branch, so it shows
        // nothing.
        if (data == null) return
        if (resultCode == RESULT_OK) {
            if (requestCode == PAY_CODE) {
                //获取到支付信息的操作
                val orderInfo = data.getSerializableExtra("orderInfo") as OrderInfo


                // A non-empty tokenId sends the user to the WeChat mini program through
                // startWxPay.
                if (!TextUtils.isEmpty(orderInfo.tokenId)) {//微信小程序
                    startWxPay(this, orderInfo)
                } else {

                    if (!TextUtils.isEmpty(orderInfo.tradeNo)) {
                        // 支付宝sdk,tradeNo 为字符串
                    } else if (!TextUtils.isEmpty(orderInfo.sandTn)) {
                        // 聚合支付（含未安装微信条件下返回的tn，经过杉德自行处理后返回）
                    } else if (!TextUtils.isEmpty(orderInfo.tradeUrl)) {
                        //支付模块使用webview打开tradeUrl地址，跳转到微信支付完成支付
                    }
                }
            } else if (requestCode == UNION_CODE) {//银联支付流程
                val bundle: Bundle? = data.extras
                if (bundle == null) return
                // msg stays 支付异常 when pay_result is missing or not recognized. The comparisons
                // ignore case, so "SUCCESS" counts as success.
                var msg = "支付异常"
                /*
                 * 支付结果
                 * success：成功
                 * fail:失败
                 * cancel:取消
                 */
                val result = bundle.getString("pay_result")
                Log.i("test", "result:$result")
                if (result != null) {
                    if (result.equals("success", ignoreCase = true)) {
                        msg = "支付成功"
                    } else if (result.equals("fail", ignoreCase = true)) {
                        msg = "支付失败"
                    } else if (result.equals("cancel", ignoreCase = true)) {
                        msg = "用户取消支付"
                    }
                }
                val builder = AlertDialog.Builder(this)
                builder.setMessage(msg)
                builder.setInverseBackgroundForced(true)
                builder.setNegativeButton("确定") { dialog, which -> dialog.dismiss() }
                builder.create().show()
            }
        }
    }

    /**
     * 小程序回调
     */
    public override fun onNewIntent(intent: Intent) {
        // Checks membership again for login-flow users. payCode from the returning URI is only
        // logged.
        super.onNewIntent(intent)
        val uri: Uri? = intent.data
        if (login == "login") {
            requestUserDetail()
        }
        if (uri != null) {
            //获取跳转参数
            val payCode = uri.getQueryParameter("payCode")
            Log.e("test", "payCode:$payCode")
        }
    }

    /**
     * KeyBoardUtils.isSoftInputShow runs on every touch before normal dispatch. Its result is
     * discarded, and the event is never consumed here.
     */
    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        KeyBoardUtils.isSoftInputShow(this)
        return super.dispatchTouchEvent(ev)
    }

    /**
     * Matches the toolbar back arrow: in the login flow the token is cleared and LoginActivity
     * opens; otherwise the screen just closes.
     */
    override fun onBackPressed() {
        if (login == "login") {
            SaveUtil.setToken(null)
            startActivity(Intent(this, LoginActivity::class.java))
            finish()
        } else {
            finish()
        }
    }
}
