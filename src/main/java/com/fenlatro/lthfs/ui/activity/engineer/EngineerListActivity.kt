/*
 * Shows an engineer list web page and turns taps on engineer links into either a help desk chat or
 * a payment flow. initData asks the server for the page address and an engineer-link prefix, then
 * loads the page. The WebViewClient set up in initView catches any address containing that prefix
 * and cuts out the engineer id. It passes the id to egdetial when a token is stored, or opens
 * login otherwise. egdetial's reply decides between goUser, which opens the chat with a booking
 * message, and the pay flow inherited from BasePayActivity. urls, ifUrls and imgStr are shared
 * between network callbacks, the WebView and the chat UI, so what they hold depends on which
 * requests have already finished.
 */
package com.fenlatro.lthfs.ui.activity.engineer

import android.annotation.SuppressLint
import android.content.Intent
import android.net.http.SslError
import android.text.TextUtils
import android.util.Log
import android.view.KeyEvent
import android.view.View
import android.webkit.SslErrorHandler
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient

import androidx.core.content.ContextCompat

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.fenlatro.lthfs.R
import com.fenlatro.lthfs.bean.ConfigBean
import com.fenlatro.lthfs.bean.PayDataBean
import com.fenlatro.lthfs.bean.UserDetailBean
import com.fenlatro.lthfs.bean.VipListResponse
import com.fenlatro.lthfs.chat.MyChatActivity
import com.fenlatro.lthfs.constant.ApiConfig
import com.fenlatro.lthfs.ui.activity.home.BasePayActivity
import com.fenlatro.lthfs.ui.activity.home.EgdetialBean
import com.fenlatro.lthfs.ui.activity.home.EngineerUrl
import com.fenlatro.lthfs.ui.activity.login.LoginActivity
import com.fenlatro.lthfs.utils.Logger
import com.fenlatro.lthfs.utils.OkHttpUtils
import com.fenlatro.lthfs.utils.SaveUtil
import com.fenlatro.lthfs.utils.click
import com.fenlatro.lthfs.utils.isNotNull
import com.google.gson.Gson
import com.hyphenate.chat.ChatClient
import com.hyphenate.chat.Message
import com.hyphenate.helpdesk.easeui.UIProvider
import com.hyphenate.helpdesk.easeui.util.IntentBuilder
import com.hyphenate.helpdesk.model.MessageHelper

import kotlinx.android.synthetic.main.activity_web.*

import org.json.JSONObject

/**
 * urls and ifUrls start with defaults and are replaced only by a successful reply in initData. The
 * WebViewClient reads ifUrls on every navigation, so a link tapped before that reply arrives is
 * matched against the default prefix.
 */
class EngineerListActivity : BasePayActivity() {

    var exitTime: Long = 0

    /**
     * Address of the list page; the default is also what gets loaded when the initData request
     * fails.
     */
    var urls = "http://webapp.example/other/dwajl/#/"

    /**
     * Prefix that marks an engineer link; whatever remains after removing it is treated as the
     * engineer id.
     */
    var ifUrls = "http://webapp.example/"
    /**
     * Avatar address of the signed-in user, filled by requestUserDetail and read by the chat
     * profile provider in goUser.
     */
    var imgStr = ""
    override fun layoutId(): Int {
        return R.layout.activity_web
    }

    override fun initData() {
        /*
           *app_id:244
 		   *name	:string	接口名称 engineer
            */
        val codeJsonObject = JSONObject()
        // The request body is {"app_id":244,"name":"engineer"}; the reply's data gives url (the
        // page to show) and url1 (the engineer-link prefix).
        codeJsonObject.put("app_id", 244)
        codeJsonObject.put("name", "engineer")
        OkHttpUtils.getInstance().postJson(
            ApiConfig.engurl,
            codeJsonObject.toString(),
            object : OkHttpUtils.HttpCallBack {
                override fun onSuccess(data: JSONObject) {
                    Logger.d("test", "用户信息+++++++ data:" + data)
                    val bean: EngineerUrl =
                        Gson().fromJson(data.toString(), EngineerUrl::class.java)
                    if (bean.status == 1) {
                        urls = bean.data!!.url!!
                        ifUrls = bean.data!!.url1!!
                        Log.d(
                            TAG,
                            "onSuccess: +++++++++++++" + ifUrls
                        )
                        Log.d(
                            TAG,
                            "onSuccess: +++++++++++++" + urls
                        )
                        // This callback is the only place in this class that loads a page, so the
                        // page stays empty after any other status. An error loads the defaults.
                        webView.loadUrl(urls)

                    }
                }

                override fun onError(meg: String?) {
                    Logger.d("test", "用户信息 meg:" + meg)
                    webView.loadUrl(urls)
                }
            })
    }

    @SuppressLint("SetJavaScriptEnabled")
    override fun initView() {
        toolbar_left_image_back?.setImageDrawable(
            ContextCompat.getDrawable(
                this,
                R.drawable.black_back2
            )
        )
        toolbar?.setBackgroundColor(ContextCompat.getColor(this, R.color.white))
        toolbar_title?.text = ""
        toolbar_title?.setTextColor(ContextCompat.getColor(this, R.color.black))
        toolbar_left_image_back?.visibility = View.VISIBLE
        // The back arrow walks back through page history first and closes the activity only when
        // no history remains, matching the hardware back key in onKeyDown.
        toolbar_left_image_back.click {
            if (webView.canGoBack()) webView.goBack() else finish()
        }

        webView.settings.apply {
            domStorageEnabled = true
            // 设置加载的网页自适应手机的屏幕
            useWideViewPort = true
            loadWithOverviewMode = true
            setSupportZoom(false)
            builtInZoomControls = false
            displayZoomControls = false
            // LOAD_CACHE_ELSE_NETWORK uses cached copies whenever they exist, even expired ones,
            // so changes on the server may not appear until the cache is gone.
            cacheMode = WebSettings.LOAD_CACHE_ELSE_NETWORK
            allowFileAccess = false
            // 设置是否允许JS打开新的窗口
            javaScriptCanOpenWindowsAutomatically = true
            loadsImagesAutomatically = true
            defaultTextEncodingName = "utf-8"
            // 支持使用js打开新的窗口
            javaScriptCanOpenWindowsAutomatically = true
            // 设置与JS交互的权限
            javaScriptEnabled = true
            mediaPlaybackRequiresUserGesture = false
        }

        // http resources are not loaded inside https pages.
        webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        webView.webChromeClient = object : WebChromeClient() {
        }
        webView.webViewClient = object : WebViewClient() {
            override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                Logger.d(TAG,"shouldOverrideUrlLoading: +++++++++++"+url)
                Logger.d(TAG,"shouldOverrideUrlLoading: +++++++++++"+ifUrls)
                // 工程师详情链接：截取去掉前缀后的工程师 id 发起预约
                if (url!!.contains(ifUrls)) {
                    Logger.d(TAG,"shouldOverrideUrlLoading: +++++++++++"+url)
                    var engineerId =url.replace(ifUrls,"")
                    Logger.d(TAG,"shouldOverrideUrlLoading: +++++++++++"+engineerId)
                    // Without a token the id is not kept anywhere and login opens. Coming back
                    // triggers onResume, but the user has to tap the engineer again.
                    if (isNotNull(SaveUtil.getToken())){
                        egdetial(engineerId)
                    }else{
                        startActivity(Intent(this@EngineerListActivity,LoginActivity::class.java))
                    }

                    // Returning true stops the WebView from navigating to the engineer link
                    // itself. All other addresses go to the default handling, which loads them in
                    // this WebView.
                    return true;
                }
                return super.shouldOverrideUrlLoading(view, url);
              }
            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)

            }

            override fun onReceivedSslError(
                view: WebView?,
                handler: SslErrorHandler?,
                error: SslError?
            ) {
                // Cancelling stops loading any page whose certificate check fails, and the user is
                // given no message about it.
                handler?.cancel()
            }
        }
    }
    /**
     * Does nothing unless the chat client has logged in before. Otherwise it installs a profile
     * provider that the chat UI calls per message to fill the nickname and avatar. It then builds
     * the chat intent, sends the text 预约 followed by str to the service account and opens
     * MyChatActivity. The provider is replaced on every call, so the most recent one is used.
     */
    fun goUser(str: String) {
        //跳转会话页
        if (ChatClient.getInstance().isLoggedInBefore) {
            UIProvider.getInstance().setUserProfileProvider { context, message, userAvatarView, usernickView ->
                if (message.direct() == Message.Direct.RECEIVE) {
                    val agentInfo =
                        MessageHelper.getAgentInfo(message)
                    val officialAccount =
                        message.officialAccount
                    if (usernickView != null) {
                        //设置用户昵称，当不存在自定义信息时默认显示IMid
                        usernickView.text = message.from()
                        if (agentInfo != null && !TextUtils.isEmpty(agentInfo.nickname)) {
                            //存在自定义信息，显示自定义昵称
                            usernickView.text = agentInfo.nickname
                        }
                    }
                    if (userAvatarView != null) {
                        //设置默认头像
                        userAvatarView.setImageResource(R.drawable.hd_default_avatar)
                        // The official account image is loaded first and the agent avatar after it
                        // into the same view. Glide replaces an earlier request on a view, so an
                        // agent avatar, when present, is the one that ends up shown.
                        if (officialAccount != null) {
                            if (!TextUtils.isEmpty(officialAccount.getImg())) {
                                var url = officialAccount.getImg()
                                if (!TextUtils.isEmpty(url)) {
                                    if (!url!!.startsWith("http")) {
                                        url = "http:$url"
                                    }
                                    Glide.with(context)
                                        .load(url)
                                        .apply(
                                            RequestOptions
                                                .placeholderOf(R.drawable.hd_default_avatar)
                                                .diskCacheStrategy(DiskCacheStrategy.ALL)
                                        )
                                        .into(userAvatarView)
                                }
                            }
                        }
                        if (agentInfo != null) {
                            //优先显示自定义头像
                            if (!TextUtils.isEmpty(agentInfo.avatar)) {
                                var url = agentInfo.avatar
                                if (!TextUtils.isEmpty(url)) {
                                    if (!url!!.startsWith("http")) {
                                        url = "http:$url"
                                    }
                                    Glide.with(context)
                                        .load(url)
                                        .apply(
                                            RequestOptions
                                                .placeholderOf(R.drawable.hd_default_avatar)
                                                .diskCacheStrategy(DiskCacheStrategy.ALL)
                                                .circleCrop()
                                        )
                                        .into(userAvatarView)
                                }
                            }
                        }
                    }
                } else {

                    // Outgoing messages use imgStr, which stays empty until requestUserDetail has
                    // loaded the avatar.
                    Glide.with(context)
                        .load(imgStr)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .placeholder(R.drawable.hd_default_avatar)
                        .into(userAvatarView)
                }
            }
            val intent = IntentBuilder(this@EngineerListActivity)
                .setTargetClass(MyChatActivity::class.java)
                .setServiceIMNumber("YOUR_SERVICE_IM_NUMBER")
                .setTitleName("客服")
                .setShowUserNick(true)
                .build()
        // The booking text is handed to the chat manager before the chat screen is started.
        val message = Message.createTxtSendMessage("预约$str", "YOUR_SERVICE_IM_NUMBER")
        ChatClient.getInstance().chatManager().sendMessage(message)
            startActivity(intent)
        }
    }
    /**
     * Asks the server about engineer str for the stored token. When the reply's data status is 1,
     * the chat opens with the engineer's position followed by the name as the booking text. Any
     * other value prepares a purchase by filling mId, eg_id, mMoney and mTime, then starts paying.
     * Errors are only logged, so a failed request leaves the tap with no visible result.
     */
    fun egdetial(str: String) {
        val codeJsonObject = JSONObject()
        codeJsonObject.put("app_id", 244)
        codeJsonObject.put("token", SaveUtil.getToken())
        codeJsonObject.put("engineer_id",str)

        OkHttpUtils.getInstance().postJson(
            ApiConfig.egdetial, codeJsonObject.toString(),
            object : OkHttpUtils.HttpCallBack {
                override fun onSuccess(data: JSONObject) {
                    Logger.d("test", "工程师预约+++++++ data:$data")
                   val bean = Gson().fromJson(data.toString(),EgdetialBean::class.java)

                    // Only a reply whose status equals "1" goes any further; every other reply is
                    // dropped without a message.
                    if (bean?.status.equals("1")){
                        if (bean.data.status==1){
                            goUser(bean.data.engineer.position+bean.data.engineer.name)
                        }else{
                            mId=bean.data.level
                            eg_id = str
                            mMoney = bean.data.money
                            mTime = "永久"
                            // pay_version 2 shows the popup list. Any other value requests the
                            // channel list and the config with 0 and "sand" instead.
                            if (pay_version == 2) {
                                showPopListView()
                            } else {
                                requestChannel()
                                requestConfig(0, "sand")
                            }
                        }

                    }
                }

                override fun onError(meg: String?) {
                    Logger.d("test", "用户信息 meg:$meg")
                }
            })
    }

    /**
     * The three requests run one after another without waiting for each other, so their callbacks
     * may finish in any order.
     */
    override fun start() {

        requestUserDetail()
        payVersion()
        requestData()
    }

    override fun onResume() {
        super.onResume()
        // start runs on every resume, so returning from LoginActivity refreshes the avatar and the
        // pay version with the new token.
        start()
    }

    private fun requestUserDetail(){
        // Skipped when no token is stored, which leaves imgStr empty for outgoing chat messages.
        if (isNotNull(SaveUtil.getToken())){
            val codeJsonObject = JSONObject()
            codeJsonObject.put("token",SaveUtil.getToken())
            OkHttpUtils.getInstance().postJson(ApiConfig.requestUserDetail, codeJsonObject.toString(),
                object : OkHttpUtils.HttpCallBack {
                    @SuppressLint("SetTextI18n")
                    override fun onSuccess(data: JSONObject) {
                        Logger.d("test","用户详情 data:$data")
                        val bean = Gson().fromJson(data.toString(),UserDetailBean::class.java)
                        // A reply without data returns here, leaving imgStr at its previous value;
                        // otherwise only the avatar is kept.
                        bean?.data?:return
                       imgStr= bean.data!!.avatar
                    }

                    override fun onError(meg: String?) {
                        Logger.d("test","用户详情 meg:$meg")
                    }
                })
        }
    }

    private var SDK_PAY_FLAG=0
    private val UNION_CODE = 10
    private val PAY_CODE = 100

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Back goes one page back in the WebView, or closes the activity when there is no history.
        // Returning false without calling super keeps the base class from handling the back key,
        // while every other key still goes to super.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                if (webView.canGoBack()) {
                    webView.goBack()
                } else {
                    finish()
                } }
            return false
        }
        return super.onKeyDown(keyCode, event)
    }

    private var memberList= mutableListOf<VipListResponse.DataBean>()
    // 在页面加载结束时注入js，用于访问js中的javascript方法
    // 向js中访问图片的地址
    private fun addImageClickListner() {
        // The injected script sets a click handler on every li element that calls
        // window.imagelistner.openImage with the element's src. It affects only li elements
        // already in the page when it runs.
        webView.loadUrl("javascript:(function(){var objs = document.getElementsByTagName(\"li\"); for(var i=0;i<objs.length;i++)  {    objs[i].onclick=function()      {          window.imagelistner.openImage(this.src);      }  }})()")
    }

    // 获取上一个页面的url
    private fun getWebviewLastUrl(webView: android.webkit.WebView): String {
        // Reads the entry just before the current one: with three entries and currentIndex 2, it
        // returns the url of entry 1. An empty history or a missing entry gives an empty string.
        var lastUrl = ""
        //      这里的String类型变量记录上一个页面的url
        val webBackForwardList = webView.copyBackForwardList()
        //     这里的webBackForwardList是系统维护的一个浏览记录的回退列表。
        if (webBackForwardList.size != 0) {
            val currentIndex = webBackForwardList.currentIndex
            // 前一个的index减一即为前一个页面
            val historyItem = webBackForwardList.getItemAtIndex(currentIndex - 1)
            //   根据index获取对应的浏览记录对应的页面的信息
            if (historyItem != null) {
                lastUrl = historyItem.url
            }
        }
        return lastUrl
    }
    // 这是一个用于去除网页底部“已经到底了”这个logo的js方法
    private fun hideBottom() {
        try { // 这里使用的是JS方法。
            /*document.getElementsByClassName(‘common-privacy’)[0]
            JavaScript操作如下：
                 1 document : 获取JavaScript中的dom对象
                 2 getElementsByClassName : 获取dom对象中的相关class的部分
                 3 common-privacy : 操作被包装处理的div对象
                 4 style.display='none' : 将已经到底了样式隐藏
             */
            val js =
                "javascript:function hideBottom() { document.getElementsByClassName('common-privacy')[0].style.display='none'}"
            // The first load only defines hideBottom in the page and the second one runs it, so
            // the order matters. If no element has class common-privacy, the script fails inside
            // the page rather than reaching this catch.
            webView.loadUrl(js)
            webView.loadUrl("javascript:hideBottom();")
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

}
