/*
 * Runs the phone-number and SMS-code login screen: the code button fetches a message id and starts
 * a 60-second resend countdown, and the login button, allowed only while the agreement check mark
 * is shown, posts the phone, code, that message id and the build flavor. The login reply is parsed
 * with Gson and routed by its status and the first channel entry's status, either into a
 * chat-client login or on to the VIP or home screen, always finishing this screen when it
 * navigates. The message id is shared state, so a code request has to succeed before a login can
 * carry a valid id. Separate channel and user-detail lookups apply the same VIP-or-home rule from
 * a saved token, and failures there fall back to home.
 */
package com.fenlatro.lthfs.ui.activity.login

import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.os.CountDownTimer
import android.util.Log
import android.view.View
import android.widget.ImageButton
import com.fenlatro.lthfs.R
import com.fenlatro.lthfs.base.BaseActivity
import com.fenlatro.lthfs.bean.ChannelBean
import com.fenlatro.lthfs.bean.LoginResponse
import com.fenlatro.lthfs.bean.UserDetailBean
import com.fenlatro.lthfs.bean.ValidationResponse
import com.fenlatro.lthfs.constant.ApiConfig
import com.fenlatro.lthfs.ui.activity.VipActivity
import com.fenlatro.lthfs.ui.activity.agreement.ClauseActivity
import com.fenlatro.lthfs.ui.activity.agreement.PrivateActivity
import com.fenlatro.lthfs.ui.activity.home.HomeActivity
import com.fenlatro.lthfs.utils.APKVersionCodeUtils
import com.fenlatro.lthfs.utils.Logger
import com.fenlatro.lthfs.utils.OkHttpUtils
import com.fenlatro.lthfs.utils.SaveUtil
import com.fenlatro.lthfs.utils.StatusBarUtil2
import com.fenlatro.lthfs.utils.click
import com.fenlatro.lthfs.utils.isNotNull
import com.fenlatro.lthfs.utils.toast
import com.google.gson.Gson
import com.hyphenate.chat.ChatClient
import com.hyphenate.helpdesk.callback.Callback
import com.umeng.analytics.MobclickAgent
import kotlinx.android.synthetic.main.activity_login.*
import org.json.JSONObject

class LoginActivity : BaseActivity() {
    /**
     * Countdown that locks the code button; created once in initData, so it can be null only
     * before that runs.
     */
    private var time: TimeCount? = null
    /**
     * Filled from a successful code request and sent unchanged with the next login request.
     */
    private var msg_id: String = ""
    /**
     * Sent as the token by the one-tap login request.
     */
    private var token: String = ""

    override fun layoutId(): Int {
        return R.layout.activity_login
    }

    override fun onResume() {
        super.onResume()
        // Calling onFinish directly puts the code button back to its clickable, enabled state with
        // its original label whenever the screen resumes.
        if (time !=null) {
            time?.onFinish()
        }
    }

    override fun onPause() {
        super.onPause()
        // Same reset as onResume, applied when the screen is paused.
        if (time !=null) {
            time?.onFinish()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // The cooldown ends with the screen, so the timer stops updating its views.
        time?.cancel()
    }

    override fun initData() {
        // 60 000 ms total with a 1 000 ms step gives about sixty ticks before the button is
        // released.
        time = TimeCount(60000L, 1000L)
    }

    override fun start() {
    }

    override fun initView() {
        findViewById<ImageButton>(R.id.toolbar_left_image_back)?.setOnClickListener { onBackPressed() }
        StatusBarUtil2.with(this).init()
        // The check mark's visibility is the only record of whether the agreement is accepted;
        // checkSelect reads it back.
        selectLayout.click {
            if (ivSelect.visibility == View.VISIBLE) {
                ivSelect.visibility = View.GONE
            } else {
                ivSelect.visibility = View.VISIBLE
            }
        }

        tvUserRegister.click {
            var intent = Intent(this, ClauseActivity::class.java)
            startActivity(intent)
        }

        tvPrivate.click {
            var intent = Intent(this, PrivateActivity::class.java)
            startActivity(intent)
        }

        // Only the length is checked after trimming the ends: " 13800000000 " passes with 11
        // characters, while any other length shows the phone-number toast and sends nothing.
        tvValidation.click {
            val phone = etPhone.text.toString()
            if (phone.trim().length != 11) {
                toast(this@LoginActivity,"请输入正确的手机号")
            } else {
                requestValidation()
            }
        }

        tvValidationLogin.click {
            // The loading indicator is shown here and hidden by either callback of
            // requestValidationLogin.
            if (checkSelect()) {
                showLoading()
                requestValidationLogin()
            } else {
                toast(this@LoginActivity,"请勾选协议")
            }

        }

        // Analytics event recorded each time the views are set up.
        MobclickAgent.onEvent(this, "go_login")
    }

    private fun requestValidationLogin() {
        var json = JSONObject()
        json.put("app_id", 244)
        json.put("mobile", etPhone.text.toString().trim())
        json.put("code", etValidation.text.toString().trim())
        json.put("msg_id", msg_id)
        json.put("channel", APKVersionCodeUtils.getFlavor())
        Logger.d("test", "请求验证码登录 json:" + json)
        OkHttpUtils.getInstance().postJson(ApiConfig.requestLoginValidation, json.toString(), object : OkHttpUtils.HttpCallBack {
            override fun onSuccess(data: JSONObject) {
                Logger.d("test", "请求验证码登录++++++++++++++++ data:" + data)
                val loginResponse = Gson().fromJson(data.toString(), LoginResponse::class.java)
                Log.d(TAG, "onSuccess: +++++++++++" + loginResponse.status)
                // Each listed negative code maps to its own failure toast; any status other than
                // these and 1 produces no message and no navigation.
                when (loginResponse.status) {
                    -1 -> {
                        showToastFailure("请重新获取验证码")
                    }
                    -2 -> {
                        showToastFailure("验证码输入错误")
                    }
                    -4 -> {
                        showToastFailure("验证失败")
                    }

                    -6 -> {
                        showToastFailure("登录失败")
                    }

                    1 -> {
                        // The token is saved before routing so later requests that read
                        // SaveUtil.token can use it.
                        SaveUtil.token = loginResponse.token
                        if (loginResponse.channel != null) {
                            // Only the first channel entry decides the route; a status other than
                            // -1 or 1 leaves the screen open.
                            when (loginResponse.channel[0].status) {
                                -1 -> {
                                    // Without a user or its chat user name nothing navigates, and
                                    // the screen stays open.
                                    if (isNotNull(loginResponse.user?.hx_username)) {
                                        Log.d(TAG, "onSuccess: +++++++++++" + loginResponse.user.hx_username)
                                        MobclickAgent.onEvent(this@LoginActivity, "login")
                                        this@LoginActivity.runOnUiThread {
                                            var loginUserName = loginResponse.user.hx_username
                                            var loginPassword = loginResponse.user.hx_password
                                            login(loginUserName, loginPassword)
                                        }
                                    }
                                }
                                // Channel status 1 means the VIP check: for example login_num 2
                                // with status_num 3, no member_time and is_tourist not "1" opens
                                // the VIP screen; login_num 4 goes home.
                                1 -> {
                                    if (loginResponse.user == null) {
                                        var intent = Intent(this@LoginActivity, HomeActivity::class.java)
                                        startActivity(intent)
                                        finish()
                                    } else if ((loginResponse.user.member_time == null) && (loginResponse.user.login_num <= loginResponse.channel[0].status_num) && loginResponse.user.is_tourist.toString() != "1") {
                                        var intent = Intent(this@LoginActivity, VipActivity::class.java)
                                        // The "login" extra tells the VIP screen it was opened
                                        // from login.
                                        intent.putExtra("login", "login")
                                        startActivity(intent)
                                        finish()
                                    } else {
                                        var intent = Intent(this@LoginActivity, HomeActivity::class.java)
                                        startActivity(intent)
                                        finish()
                                    }
                                }
                            }
                        } else {
                            var intent = Intent(this@LoginActivity, HomeActivity::class.java)
                            startActivity(intent)
                            finish()
                        }
                    }
                }
                // Runs after every branch, including ones that have already started another
                // screen.
                hideLoading()
            }

            override fun onError(meg: String?) {
                // Failures only hide the indicator and log; the user gets no message.
                hideLoading()
                Logger.d("test", "请求验证码登录 meg:" + meg)
            }
        })
    }

    /**
     * Logs into the chat client with the credentials from the login reply; if a session already
     * exists the login call is skipped.
     */
    private fun login(uname: String, upwd: String) {
        if (ChatClient.getInstance().isLoggedInBefore) {
            toChatActivity()
        } else {
            ChatClient.getInstance().login(uname, upwd, object : Callback {
                override fun onSuccess() {
                    Log.d(TAG, "+++++++++++++++demo login success!")
                    toChatActivity()
                }

                // A failed chat login only logs, so this screen stays open.
                override fun onError(code: Int, error: String) {
                    Log.e(TAG, "++++++++++++++++++login fail,code:" + code + ",error:" + error)
                }

                override fun onProgress(progress: Int, status: String) {}
            })
        }
    }

    /**
     * Closes the login screen, returning to whatever screen opened it.
     */
    private fun toChatActivity() {
        finish()
    }

    /**
     * Fetches the user record with the saved token and applies the same VIP rule as the login
     * reply, using loginNum as the threshold; a missing record or a request error goes straight
     * home.
     */
    private fun requestUserDetail(loginNum: Int) {
        var json = JSONObject()
        json.put("token", SaveUtil.token)
        Logger.d("test", "用户详情 json:" + json)
        OkHttpUtils.getInstance().postJson(ApiConfig.requestUserDetail, json.toString(), object : OkHttpUtils.HttpCallBack {
            override fun onSuccess(data: JSONObject) {
                Logger.d("test", "用户详情 data:" + data)
                val userDetailBean = Gson().fromJson(data.toString(), UserDetailBean::class.java)
                if (userDetailBean.data == null) {
                    var intent = Intent(this@LoginActivity, HomeActivity::class.java)
                    startActivity(intent)
                    finish()
                } else if ((userDetailBean.data.member_time == null) && (userDetailBean.data.login_num <= loginNum) && userDetailBean.data.is_tourist.toString() != "1") {
                    var intent = Intent(this@LoginActivity, VipActivity::class.java)
                    intent.putExtra("login", "login")
                    startActivity(intent)
                    finish()
                } else {
                    var intent = Intent(this@LoginActivity, HomeActivity::class.java)
                    startActivity(intent)
                    finish()
                }
            }

            override fun onError(meg: String?) {
                var intent = Intent(this@LoginActivity, HomeActivity::class.java)
                startActivity(intent)
                finish()
            }
        })
    }


    /**
     * Looks up the channel settings for this build's channel name; status -1 goes home, status 1
     * continues to the user-detail check with the channel's statusNum, and any other status does
     * nothing.
     */
    private fun requestChannel() {
        var json = JSONObject()
        json.put("token", SaveUtil.token)
        json.put("app_id", 244)
        json.put("code", getChannelName())
        Logger.d("test", "获取支付信息+++++ json:" + json)
        OkHttpUtils.getInstance().postJson(ApiConfig.requestChannel, json.toString(), object : OkHttpUtils.HttpCallBack {
            override fun onSuccess(data: JSONObject) {
                Logger.d("test", "获取支付信息+++++ data:" + data)
                val channelBean = Gson().fromJson(data.toString(), ChannelBean::class.java)
                if (channelBean.data != null) {
                    when (channelBean.data[0].status) {
                        -1 -> {
                            var intent = Intent(this@LoginActivity, HomeActivity::class.java)
                            startActivity(intent)
                            finish()
                        }
                        1 -> {
                            requestUserDetail(channelBean.data[0].statusNum)
                        }
                    }
                } else {
                    var intent = Intent(this@LoginActivity, HomeActivity::class.java)
                    startActivity(intent)
                    finish()
                }
            }

            // A network error still leaves the screen by going home.
            override fun onError(meg: String?) {
                var intent = Intent(this@LoginActivity, HomeActivity::class.java)
                startActivity(intent)
                finish()
            }
        })
    }

    /**
     * Posts the token and channel name to the same login endpoint; only status 1 saves the
     * returned token and goes home, and other replies or errors leave the screen as it is.
     */
    private fun requestFast() {
        var json = JSONObject()
        json.put("app_id", 244)
        json.put("token", token)
        json.put("channel", getChannelName())
        Logger.d("test", "一键登录 json:" + json)
        OkHttpUtils.getInstance().postJson(ApiConfig.requestLoginValidation, json.toString(), object : OkHttpUtils.HttpCallBack {
            override fun onSuccess(data: JSONObject) {
                Logger.d("test", "一键登录 data:" + data)
                val loginResponse = Gson().fromJson(data.toString(), LoginResponse::class.java)
                if (loginResponse.status == 1) {
                    SaveUtil.token = loginResponse.token
                    var intent = Intent(this@LoginActivity, HomeActivity::class.java)
                    startActivity(intent)
                    finish()
                }
            }

            override fun onError(meg: String?) {
                Logger.d("test", "请求验证码登录 meg:" + meg)
            }
        })
    }

    /**
     * 获取验证码
     */

    private fun requestValidation() {
        // Sent as query parameters on a GET, unlike the JSON bodies posted by the login calls.
        val params = HashMap<String, String>()
        params["mobile"] = etPhone.text.toString().trim()
        params["app_id"] = "244"
        OkHttpUtils.getInstance().getJson(ApiConfig.requestValidation, params, object : OkHttpUtils.HttpCallBack {
            override fun onSuccess(data: JSONObject) {
                Logger.d("test", "请求获取验证码 data:" + data)
                val validationResponse = Gson().fromJson(data.toString(), ValidationResponse::class.java)
                // Status -1 and a returned msg_id are checked independently, so a reply with both
                // shows both toasts.
                if (validationResponse != null && validationResponse.status == -1) {
                    toast(this@LoginActivity, "请输入正确的手机号")
                }
                if (validationResponse != null && isNotNull(validationResponse.msg_id)) {
                    // Replaces any earlier id, so only the code from the most recent request can
                    // be verified.
                    msg_id = validationResponse.msg_id
                    if (time != null) {
                        time?.start()
                    }
                    toast(this@LoginActivity, "获取验证码")
                }
            }

            override fun onError(meg: String?) {
                Logger.d("test", "请求获取验证码meg:" + meg)
            }
        })
    }

    /**
     * True only while the agreement check mark is visible.
     */
    private fun checkSelect(): Boolean {
        return ivSelect.visibility == View.VISIBLE
    }

    /**
     * Disables the code button's clicks while ticking and restores it on finish; it writes
     * straight to this activity's views.
     */
    inner class TimeCount(millisInFuture: Long, countDownInterval: Long) : CountDownTimer(millisInFuture, countDownInterval) {//参数依次为总时长,和计时的时间间隔

        override fun onFinish() {//计时完毕时触发
            tvValidation.text = "获取验证码"
            tvValidation.isClickable = true
            tvValidation.isEnabled = true
        }

        /**
         * Integer division truncates: 59 400 ms left shows as 59.
         */
        override fun onTick(millisUntilFinished: Long) {//计时过程显示
            tvValidation.isClickable = false
            tvValidation.text = "重发" + "(" + millisUntilFinished / 1000 + ")"
        }
    }

    /**
     * Reads the UMENG_CHANNEL entry from the application's manifest meta-data and returns an empty
     * string when it is absent.
     */
    fun getChannelName(): String {
        var pm: PackageManager?
        var appInfo: ApplicationInfo?
        var channelName = ""
        try {
            pm = packageManager
            appInfo = pm?.getApplicationInfo(packageName, PackageManager.GET_META_DATA)
            channelName = appInfo?.metaData?.getString("UMENG_CHANNEL") ?: ""
        } catch (e: java.lang.ExceptionInInitializerError) {
            e.printStackTrace()
        }

        return channelName
    }
}
