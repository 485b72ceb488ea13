/*
 * Shows a server-chosen web page in a WebView and turns taps on links under one file-host prefix
 * into native screens. Each onResume asks the server for the page address, which is loaded only on
 * success, and, when logged in, for a pay status kept in ifUrls; it also refreshes the user's
 * avatar address into imgStr. A tapped link under the prefix becomes a decoded name. Without a
 * token the login screen opens; with ifUrls equal to 2 goUser opens a customer-service chat about
 * the name, otherwise FunctionActivity receives it. The chat shows the user's own avatar from
 * imgStr, so that picture appears only after getUser has answered.
 */
package com.fenlatro.lthfs.ui.activity.home

import android.annotation.SuppressLint
import android.content.Intent
import android.text.TextUtils
import android.util.Log
import android.webkit.ConsoleMessage
import android.webkit.JsResult
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.fenlatro.lthfs.R
import com.fenlatro.lthfs.base.BaseFragment
import com.fenlatro.lthfs.bean.UserDetailBean
import com.fenlatro.lthfs.chat.MyChatActivity
import com.fenlatro.lthfs.constant.ApiConfig
import com.fenlatro.lthfs.ui.activity.login.LoginActivity
import com.fenlatro.lthfs.utils.Logger
import com.fenlatro.lthfs.utils.OkHttpUtils
import com.fenlatro.lthfs.utils.SaveUtil
import com.fenlatro.lthfs.utils.URLEncodeing
import com.fenlatro.lthfs.utils.isNotNull
import com.google.gson.Gson
import com.hyphenate.chat.ChatClient
import com.hyphenate.chat.Message
import com.hyphenate.chat.OfficialAccount
import com.hyphenate.helpdesk.easeui.UIProvider
import com.hyphenate.helpdesk.easeui.util.IntentBuilder
import com.hyphenate.helpdesk.model.AgentInfo
import com.hyphenate.helpdesk.model.MessageHelper
import kotlinx.android.synthetic.main.layout_home_3.*
import org.json.JSONObject

/**
 * urls, ifUrls and imgStr are written from network callbacks and read later by the WebView client
 * and goUser, so their values depend on which request has answered.
 */
class Home3Fragment : BaseFragment() {

    
    override fun layoutId(): Int {
        return R.layout.layout_home_3
    }

    companion object {

        fun newInstance(): Home3Fragment {
            return Home3Fragment()
        }
    }

    override fun initData() {

    }

    /**
     * Both requests run again on every resume, so a token saved while the fragment was away is
     * sent on return.
     */
    override fun onResume() {
        super.onResume()
        getUrl()
        getUser()
    }

    override fun initView() {
        val webSettings = webView.settings
        //开启DOM storage API功能
        webSettings.domStorageEnabled = true
        webSettings.useWideViewPort = true //将图片调整到适合webView的大小
        webSettings.loadWithOverviewMode = true// 缩放至屏幕的大小
        webSettings.setSupportZoom(false) //不支持缩放
        webSettings.builtInZoomControls = false //设置内置的缩放控件。若为false，则该WebView不可缩放
        webSettings.displayZoomControls = false //隐藏原生的缩放控件

        // This mode uses a cached copy even when it has expired, so a changed page may keep
        // showing its old version.
        webSettings.cacheMode = WebSettings.LOAD_CACHE_ELSE_NETWORK //优先使用缓存

        webSettings.allowFileAccess = false //禁止访问文件
        webSettings.javaScriptCanOpenWindowsAutomatically = true //支持通过JS打开新窗口
        webSettings.loadsImagesAutomatically = true //支持自动加载图片


        webSettings.defaultTextEncodingName = "utf-8" //设置编码格式
        webSettings.javaScriptCanOpenWindowsAutomatically = true

        // 支持JavaScript  要加这个 支持JavaScript脚本，不然像我们这种写的js都不执行的
        webSettings.javaScriptEnabled=true




        webSettings.mediaPlaybackRequiresUserGesture = false  //支持播放音乐等

        webView.webChromeClient = object : WebChromeClient() {
        }
        webView.webViewClient = object :WebViewClient() {
            // Only navigations started by the page reach this method, not loadUrl calls. Returning
            // true keeps the WebView from loading the link.
            override fun shouldOverrideUrlLoading(
                view: WebView?,
                url: String
            ): Boolean {
                Logger.d(TAG, "shouldOverrideUrlLoading: +++++++++++$url")
                // contains matches the prefix anywhere in the URL, and replace strips every
                // occurrence of it. For example, the prefix followed by "x" gives the name "x"
                // before decoding.
                if (url.contains("https://files.portal-host.example/")){
                    if(SaveUtil.token.isNotNull()){
                        Logger.d(TAG, "shouldOverrideUrlLoading: +++++++++++$url")
                        var  name  = url.replace("https://files.portal-host.example/", "")
                        Logger.d(TAG, "shouldOverrideUrlLoading: +++++++++++$name")
                        name = URLEncodeing.toURLDecoder(name)
                        Logger.d(TAG, "shouldOverrideUrlLoading: +++++++++++$name")
                        Logger.d(TAG, "shouldOverrideUrlLoading: +++++++++++$ifUrls")
                        // ifUrls starts at 2, so a logged-in tap opens the chat until getUrl
                        // reports another pay_status. Any other value sends the name to
                        // FunctionActivity as the "name" extra.
                        if (ifUrls==2){
                            goUser(name)
                        }else{
                            val i = Intent(activity, FunctionActivity::class.java)
                            i.putExtra("name",name)
                            startActivity(i)

                        }

                    }else{
                        // Without a token the tapped name is dropped; the user has to tap again
                        // after logging in.
                        startActivity(Intent(activity, LoginActivity::class.java))
                    }

                    return true
                }
                // Other URLs get the default handling, which returns false, so they load inside
                // this WebView.
                return super.shouldOverrideUrlLoading(view, url)
            }
            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
            }
        }

        // Alerts are only logged and then handled by default. Returning true for console messages
        // marks them as handled after logging.
        webView.webChromeClient = object : WebChromeClient() {
            /**
             * 处理Javascript Alert事件
             */
            override fun onJsAlert(
                view: WebView?,
                url: String?,
                message: String?,
                result: JsResult?
            ): Boolean {
                Log.d(TAG, "onJsAlert: +++++++++++++$view")
                Log.d(TAG, "onJsAlert: +++++++++++++$url")
                Log.d(TAG, "onJsAlert: +++++++++++++$message")
                Log.d(TAG, "onJsAlert: +++++++++++++$result")
                return super.onJsAlert(view, url, message, result)
            }

            //console的信息
            override fun onConsoleMessage(consoleMessage: ConsoleMessage?): Boolean {
                Log.d(TAG, "onConsoleMessage: ++++++++++++++" + consoleMessage.toString())
                return true
            }
        }
    }

    /**
     * This address is only the starting value. Nothing calls loadUrl except getUrl's success path,
     * so the WebView stays empty until the server answers with status 1.
     */
    var urls="https://files.portal-host.example/ym/index.html"
    var ifUrls=2
    fun getUrl() {
        val json = JSONObject()
        json.put("app_id", 244)
        json.put("token", SaveUtil.token)
        OkHttpUtils.getInstance()
            .postJson(ApiConfig.setRecoverurl, json.toString(), object : OkHttpUtils.HttpCallBack {
                override fun onSuccess(data: JSONObject) {
                    Logger.d("test", "getUrl data:$data")

                    val bean = Gson().fromJson(data.toString(), Recoverurl::class.java)
                    // When status is not 1, nothing is loaded and ifUrls keeps its previous value. A
                    // view gone before the answer came loads nothing.
                    if (bean.status==1){
                        urls=bean.url
                        webView?.loadUrl(urls)
                        // pay_status is kept only with a token; a guest never reaches the ifUrls
                        // check because the login screen opens first.
                        if (SaveUtil.token.isNotNull()){
                            ifUrls=bean.pay_status
                        }
                    }
                }

                override fun onError(meg: String?) {
                    Logger.d("test", "getUrl meg:$meg")
                }
            })
    }
    /**
     * Works only when the chat client is already logged in. Otherwise nothing is opened or sent,
     * and the tap has no visible effect.
     */
    fun goUser(str: String) {

        if (ChatClient.getInstance().isLoggedInBefore()){
            //应用可以自己设置客服显示的头像，昵称，这样可以设置和使用成帐号里的不一样。
            //如果需要根据消息设置显示不一样的头像，昵称，区分不同用户和客服，可以设置此项
            UIProvider.getInstance().setUserProfileProvider { context, message, userAvatarView, usernickView ->
                if (message.direct() == Message.Direct.RECEIVE) {
                    // For received messages, the nickname starts as the sender id and is replaced
                    // by the agent's nickname when that is present.
                    var agentInfo : AgentInfo? = MessageHelper.getAgentInfo(message)
                    var officialAccount : OfficialAccount?  = message.getOfficialAccount()
                    if (usernickView != null) {
                        usernickView.text = message.from()
                        if (agentInfo != null && !TextUtils.isEmpty(agentInfo.nickname)) {
                            usernickView.text = agentInfo.nickname
                        }
                    }
                    if (userAvatarView != null) {
                        // The avatar starts as the default picture. The official account image is
                        // loaded into it, and then the agent avatar, circle-cropped. When both
                        // exist, the later Glide load into the same view is the one that shows.
                        userAvatarView.setImageResource(R.drawable.hd_default_avatar)
                        if (officialAccount != null && !TextUtils.isEmpty(officialAccount.img)) {
                            var imgUrl = officialAccount.img
                            if (!TextUtils.isEmpty(imgUrl)) {
                                if (!imgUrl.startsWith("http")){
                                    imgUrl = "http:$imgUrl"
                                }
                                Glide.with(context)
                                    .load(imgUrl)
                                    .apply(RequestOptions.placeholderOf(R.drawable.hd_default_avatar)
                                        .diskCacheStrategy(DiskCacheStrategy.ALL))
                                    .into(userAvatarView)
                            }
                        }
                        if (agentInfo != null && !TextUtils.isEmpty(agentInfo.avatar)) {
                            var strUrl = agentInfo.avatar
                            if (!TextUtils.isEmpty(strUrl)) {
                                if (!strUrl.startsWith("http")){
                                    strUrl = "http:$strUrl"
                                }
                                Glide.with(context)
                                    .load(strUrl)
                                    .apply(RequestOptions.placeholderOf(R.drawable.hd_default_avatar).diskCacheStrategy(
                                        DiskCacheStrategy.ALL).circleCrop())
                                    .into(userAvatarView)
                            }
                        }
                    }
                } else {
                    //自己发送的消息
                    Glide.with(context)
                        .load(imgStr)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .placeholder(R.drawable.hd_default_avatar)
                        .into(userAvatarView)
                }
            }

            // The chat screen is titled with the tapped name and opens MyChatActivity.
            val intent = IntentBuilder(activity)
                .setTargetClass(MyChatActivity::class.java)
                .setServiceIMNumber("YOUR_KEFU_IM_NUMBER")
                .setTitleName(str)
                .setShowUserNick(true)
                .build()

            // The text is sent before the chat opens, so the conversation already holds it. For
            // example, name "X" sends "预约X".
            var msg = Message.createTxtSendMessage("预约$str", "YOUR_KEFU_IM_NUMBER")
            ChatClient.getInstance().chatManager().sendMessage(msg)
            startActivity(intent)
        }

    }


    /**
     * Only the avatar is refreshed here, not the page address.
     */
    override fun start() {
        getUser()
    }

    var imgStr=""
    /**
     * 获取用户头像
     */
    fun getUser() {
        // With no token no request is made, and imgStr keeps whatever it held before.
        if (SaveUtil.token.isNotNull()) {
            val json = JSONObject()
            json.put("token", SaveUtil.token)
            Logger.d("test", "用户详情 json:token=***")
            OkHttpUtils.getInstance()
                .postJson(ApiConfig.requestUserDetail, json.toString(), object : OkHttpUtils.HttpCallBack {
                    @SuppressLint("SetTextI18n")
                    override fun onSuccess(data: JSONObject) {
                        Logger.d("test", "用户详情 data:$data")
                        val bean = Gson().fromJson(data.toString(), UserDetailBean::class.java)
                        // A response without data leaves imgStr unchanged.
                        if (bean.data == null) return
                        imgStr=bean.data.avatar
                    }

                    override fun onError(meg: String?) {
                        Logger.d("test", "用户详情 meg:$meg")
                    }
                })
        }
    }
}
