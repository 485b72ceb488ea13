/*
 * Shows a web page of engineers in a WebView and turns taps on engineer links into a booking flow.
 * initData asks the server for the page URL and the link prefix, then loads the page. The
 * WebViewClient catches any URL that contains ifUrls and keeps the rest of it as the engineer id
 * in num. It then calls egdetial when a token is saved, or opens LoginActivity when none is.
 * egdetial either opens a help-desk chat through goUser or hands the price data to the payment
 * methods of BasePayActivity, while type acts as a one-shot flag linking a tap to the recheck in
 * onResume.
 */
package com.fenlatro.lthfs.ui.activity.home

import android.annotation.SuppressLint
import android.content.Context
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
import android.widget.ImageView
import android.widget.TextView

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
import com.fenlatro.lthfs.ui.activity.login.LoginActivity
import com.fenlatro.lthfs.utils.Logger
import com.fenlatro.lthfs.utils.OkHttpUtils
import com.fenlatro.lthfs.utils.SaveUtil
import com.fenlatro.lthfs.utils.click
import com.fenlatro.lthfs.utils.isNotNull
import com.google.gson.Gson
import com.hyphenate.chat.ChatClient
import com.hyphenate.chat.Message
import com.hyphenate.chat.OfficialAccount
import com.hyphenate.helpdesk.easeui.UIProvider
import com.hyphenate.helpdesk.easeui.UIProvider.UserProfileProvider
import com.hyphenate.helpdesk.easeui.util.IntentBuilder
import com.hyphenate.helpdesk.model.AgentInfo
import com.hyphenate.helpdesk.model.MessageHelper

import kotlinx.android.synthetic.main.activity_web.*

import java.util.ArrayList

import org.json.JSONObject

/**
 * 功能
 */

class FunctionActivity : BasePayActivity(){
    /**
     * start runs on every resume, the first one included. type is cleared before egdetial runs, so
     * this repeat call can only open the chat: egdetial's payment branch needs type to be true.
     * For example, after a tap leads to payment and the user comes back, a server reply with inner
     * status 1 now goes to goUser, and any other status does nothing.
     */
    override fun onResume() {
        super.onResume()
        start()
        if (type == true){
            type = false
            egdetial(num)
        }
    }
    override fun layoutId(): Int {
        return R.layout.activity_web
    }

    var exitTime:Long = 0

    /**
     * Avatar URL written by requestUserDetail and read when goUser draws this user's own messages.
     */
    var imgStr = ""
    /**
     * Set to true only when a tapped engineer link is handled with a saved token; it gates the
     * payment branch in egdetial and triggers one recheck in onResume.
     */
    var type = false
    private val UNION_CODE = 10
    private val PAY_CODE = 100
    private var memberList: MutableList<VipListResponse.DataBean> = ArrayList()
    /**
     * Engineer id cut from the tapped URL, kept so onResume can repeat the lookup for the same
     * engineer.
     */
    var num = ""
    /**
     * Put in front of the engineer text in the chat message that goUser sends.
     */
    var name = ""

    /**
     * Posts app_id 244 and name "function" to ApiConfig.engurl. Every callback path ends in one
     * loadUrl of urls, so the page loads once per call whatever the server answers.
     */
    override fun initData() {
        //工程师方案URL
        val json = JSONObject()
        json.put("app_id",244)
        json.put("name","function")
        OkHttpUtils.getInstance().postJson(ApiConfig.engurl,json.toString(),object : OkHttpUtils.HttpCallBack {
            override fun onSuccess(data: JSONObject) {
                Logger.d("test","用户信息+++++++ data:$data")
                val gson = Gson()
                val bean: EngineerUrl = gson.fromJson(data.toString(), EngineerUrl::class.java)

                when(bean.status){
                    1->{
                        // The defaults below stay in effect until a status-1 reply replaces them.
                        // Any other status, or a failed request, loads the defaults.
                        urls = bean.data.url
                        ifUrls = bean.data.url1
                        Log.d(TAG, "onSuccess: +++++++++++++$ifUrls")
                        Log.d(TAG, "onSuccess: +++++++++++++$urls")
                        webView!!.loadUrl(urls)
                    }
                    else->{
                        webView!!.loadUrl(urls)
                    }
                }
            }

            override fun onError(meg: String?) {
                Logger.d("test", "用户信息 meg:$meg")
                webView!!.loadUrl(urls)
            }

        })

    }
    /**
     * Default page URL; initData replaces it with data.url on a status-1 reply.
     */
    var urls = "https://www.vendor.example/eg/egall/eg.html"
    /**
     * Marks engineer links. It is matched with contains, so it counts anywhere in a URL, and
     * everything but the prefix becomes the engineer id.
     */
    var ifUrls = "https://www.vendor.example/eg/egall/eg/"

    @SuppressLint("SetJavaScriptEnabled")
    override fun initView() {


        // The string template turns a missing extra into the text "null" rather than leaving name
        // empty.
        if (intent!=null) name = "${intent.getStringExtra("name")}"

        //标题栏
        toolbar_left_image_back?.setImageDrawable(ContextCompat.getDrawable(this@FunctionActivity, R.drawable.black_back2))
        toolbar?.setBackgroundColor(ContextCompat.getColor(this@FunctionActivity, R.color.white))
        toolbar_title?.text = ""
        toolbar_title?.setTextColor(ContextCompat.getColor(this@FunctionActivity, R.color.black))
        toolbar_left_image_back?.visibility = View.VISIBLE
        // Same rule as the hardware back key in onKeyDown: step back through WebView history first
        // and close the screen only when there is none.
        toolbar_left_image_back.click {

            if (webView.canGoBack()) {
                webView.goBack()

            }else finish()
        }





        // DOM storage and JavaScript are on for the page's scripts. The cache mode set below
        // serves a cached copy even when it is stale and goes to the network only when nothing is
        // cached.
        val webSettings = webView.settings


        // 开启 DOM storage API 功能
        webSettings.domStorageEnabled = true

        //缩放
        webSettings.useWideViewPort = true
        webSettings.loadWithOverviewMode = true
        //隐藏控件
        webSettings.setSupportZoom(false)
        webSettings.builtInZoomControls = false
        webSettings.displayZoomControls = false
        //设置 缓存模式
        webSettings.cacheMode = WebSettings.LOAD_CACHE_ELSE_NETWORK


        webSettings.allowFileAccess = false
        webSettings.javaScriptCanOpenWindowsAutomatically = true
        webSettings.loadsImagesAutomatically = true
        webSettings.defaultTextEncodingName = "utf-8" //设置编码格式

        webSettings.javaScriptCanOpenWindowsAutomatically = true
        // 启用javascript
        webSettings.javaScriptEnabled = true

        // Lets page media start without a user tap.
        webSettings.mediaPlaybackRequiresUserGesture = false


        // Pages never load http sub-resources into an https page.
        webView.settings.mixedContentMode = WebSettings.MIXED_CONTENT_NEVER_ALLOW


        webView.webChromeClient = object : WebChromeClient() {

        }


        webView.webViewClient = object : WebViewClient() {
            // Returning true stops the WebView from navigating to an engineer link, so the page
            // stays where it is while the booking runs. Every other URL goes to the default
            // handler, which lets the WebView load it itself.
            override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {

                Logger.d(TAG, "shouldOverrideUrlLoading: +++++++++++$url")
                Logger.d(TAG, "shouldOverrideUrlLoading: +++++++++++$ifUrls")
                if (url!!.contains(ifUrls)) {
                    Logger.d(TAG, "shouldOverrideUrlLoading: +++++++++++$url")
                    num = url.replace(ifUrls,"")
                    Logger.d(TAG, "shouldOverrideUrlLoading: +++++++++++$num")

                    // Without a token the user is sent to log in. type is not set, so coming back
                    // does not resume the booking and the link has to be tapped again.
                    if (isNotNull(SaveUtil.token)) {
                        type = true
                        egdetial(num)
                    } else {
                        startActivity(
                            Intent(
                                this@FunctionActivity,
                                LoginActivity::class.java
                            )
                        )
                    }
                    return true
                }
                return super.shouldOverrideUrlLoading(view, url)
            }

            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)

            }

            override fun onReceivedSslError(
                view: WebView?,
                handler: SslErrorHandler?,
                error: SslError?
            ) {
                // 证书错误时不继续加载
                handler?.cancel()
            }
        }
    }

    /**
     * Acts only when the help-desk ChatClient reports an earlier login; otherwise the call does
     * nothing and this screen stays open. It installs a profile provider for chat rows, sends the
     * booking text to the service account, opens MyChatActivity and closes this screen.
     */
    fun goUser(str:String) {
        if (ChatClient.getInstance().isLoggedInBefore) { // 判断用户是否已经登录
            UIProvider.getInstance().setUserProfileProvider(object : UserProfileProvider {
                override fun getUserProfile(context: Context?, message: Message?, userAvatarView: ImageView?, usernickView: TextView?) {
                    //设置聊天页面头像和昵称
                    if (message!!.direct() == Message.Direct.RECEIVE) {
                        //技能组头像.
                        val agentinfo : AgentInfo? = MessageHelper.getAgentInfo(message)
                        //机器人或者机器人头像.
                        val officialAccount : OfficialAccount? = message.officialAccount
                        // The nickname starts as the sender id and is replaced by the agent's
                        // nickname only when that is non-empty.
                        if (usernickView != null){
                            usernickView.text = message.from()
                            if (agentinfo != null) {
                                if (!TextUtils.isEmpty(agentinfo.nickname)) usernickView.text = agentinfo.nickname
                            }
                        }
                        // The avatar starts as the default drawable, then the official account
                        // image, then the agent avatar. A later Glide load into the same view
                        // takes over from an earlier one, so the agent avatar wins when both
                        // exist.
                        if (userAvatarView != null){
                            userAvatarView.setImageResource(R.drawable.hd_default_avatar)
                            if (officialAccount != null) {
                                //机器人头像
                                var url0 = officialAccount.img
                                if (!TextUtils.isEmpty(url0)) {
                                    //机器人头像
                                    if (!url0.startsWith("http")) url0 = "http:$url0"

                                    Glide.with(context!!).load(url0).apply(RequestOptions.placeholderOf(R.drawable.hd_default_avatar).diskCacheStrategy(DiskCacheStrategy.ALL)).into(userAvatarView)
                                }
                            }
                            if (agentinfo != null){
                                var url1 = agentinfo.avatar
                                if (!TextUtils.isEmpty(url1)) {
                                    if (!url1.startsWith("http")) url1 = "http:$url1"

                                    Glide.with(context!!).load(url1).apply(RequestOptions.placeholderOf(R.drawable.hd_default_avatar).diskCacheStrategy(DiskCacheStrategy.ALL).circleCrop()).into(userAvatarView)
                                }
                            }

                        }
                    } else {
                        // Outgoing messages show this user's avatar. Until requestUserDetail has filled
                        // imgStr, it is empty and only the placeholder shows.
                        Glide.with(context!!).load(imgStr).diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(R.drawable.hd_default_avatar).into(userAvatarView!!)

                    }

                }
            })
            // The chat intent targets MyChatActivity, with a nickname display and a fixed title.
            val intent: Intent = IntentBuilder(this)
                .setServiceIMNumber("YOUR_KEFU_IM_NUMBER") //设置客服IM号
                .setTitleName("客服") //设置聊天页面展示的标题
                .setShowUserNick(true) //在聊天界面是否显示昵称
                .setTargetClass(MyChatActivity::class.java) //设置聊天界面的Activity
                .build()
            var message : Message
            // The text is "预约" followed by name and str. egdetial passes the engineer's position
            // and name joined together as str.
            message = Message.createTxtSendMessage("预约$name$str", "YOUR_KEFU_IM_NUMBER")



            ChatClient.getInstance().chatManager().sendMessage(message)
            startActivity(intent)
            // The booking continues in the chat, so this screen closes once the chat is started.
            finish()
        }

    }

    /**
     * 预约
     * @param str 工程师ID
     */
    fun egdetial(str: String){
        //工程师预约URL
        val json = JSONObject()
        // Posts the app id, saved token and engineer id to ApiConfig.egdetial. A failed request is
        // only logged, so a tap then gives no visible result.
        json.put("app_id",244)
        json.put("token", SaveUtil.token)
        json.put("engineer_id",str)
        Logger.d("test","工程师预约+++++++ engineer_id:$str")
        OkHttpUtils.getInstance().postJson(ApiConfig.egdetial,json.toString(),object : OkHttpUtils.HttpCallBack {
            override fun onSuccess(data: JSONObject) {
                Logger.d("test","工程师预约+++++++ data:$data")
                val gson = Gson()
                val bean: EgdetialBean = gson.fromJson(data.toString(), EgdetialBean::class.java)

                // The outer status is compared as the string "1" and the inner one as the number
                // 1; any other outer status does nothing.
                when(bean.status){
                    "1"->{
                        when(bean.data.status){
                            // Inner status 1 goes straight to the chat. Any other value leads to
                            // payment, but only while type is true.
                            1->{
                                goUser(bean.data.engineer.position+bean.data.engineer.name)
                            }
                            else->{
                                if (type){
                                    // Level, engineer id, money and the fixed term "永久" go into
                                    // inherited fields before either payment path starts.
                                    mId = bean.data.level
                                    eg_id = str
                                    mMoney = bean.data.money
                                    mTime = "永久"

                                    // pay_version 2 shows the pop-up list; any other value
                                    // requests channels, then config with 0 and "sand", in that
                                    // order.
                                    if (pay_version == 2){
                                        showPopListView()
                                    }else{
                                        requestChannel()
                                        requestConfig(0,"sand")
                                    }
                                }
                            }
                        }
                    }
                    else->{}
                }
            }

            override fun onError(meg: String?) {
                Logger.d("test", "用户信息 meg:$meg")

            }

        })
    }

    /**
     * Runs on every resume, so user detail, pay version and data refresh each time the screen
     * returns.
     */
    override fun start() {
        requestUserDetail()
        payVersion()
        requestData()



    }

    /**
     * 获取用户详情，保存头像地址
     */
    private fun requestUserDetail() {
        // With no saved token nothing is requested and imgStr keeps its previous value.
        if (isNotNull(SaveUtil.token)) {
            val json = JSONObject()
            json.put("token", SaveUtil.token)
            Logger.d("test", "用户详情 request")
            OkHttpUtils.getInstance().postJson(ApiConfig.requestUserDetail, json.toString(), object : OkHttpUtils.HttpCallBack {
                @SuppressLint("SetTextI18n")
                override fun onSuccess(data: JSONObject) {
                    Logger.d("test", "用户详情 data:$data")
                    val bean: UserDetailBean = Gson().fromJson(data.toString(), UserDetailBean::class.java)
                    // A reply without data leaves imgStr unchanged instead of clearing it.
                    if (bean.data == null) return
                    imgStr = bean.data.avatar
                }

                override fun onError(meg: String?) {
                    Logger.d("test", "用户详情 meg:$meg")
                }
            })
        }
    }


    private var SDK_PAY_FLAG = 0


    /**
     * Back steps through WebView history or closes the screen and is handled here completely;
     * other keys go to the default handling.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            //返回键
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                if (webView.canGoBack()) {
                    webView.goBack() //goBack()表示返回WebView的上一页面
                } else {
                    finish() //关闭当前页面
                }
            }
            return false
        }
        return super.onKeyDown(keyCode, event)
    }


    private fun addImageClickListner() {
        webView.loadUrl(
            "javascript:(function(){" +
                    "var objs = document.getElementsByTagName(\"li\"); " +
                    "for(var i=0;i<objs.length;i++)  " +
                    "{" +
                    "    objs[i].onclick=function() " +
                    "     { " +
                    "         window.imagelistner.openImage(this.src); " +
                    "     }  " +
                    "}" +
                    "})()")

    }


    /**
     * Reads the history entry one step behind the current one. An empty history or a missing entry
     * gives an empty string.
     */
    private fun getWebviewLastUrl(webview: WebView): String {
        var webViewLastUrl = ""
        val mWebBackForwardList = webview.copyBackForwardList()
        if (mWebBackForwardList.size != 0) {
            val currentIndex = mWebBackForwardList.currentIndex
            val webHistoryItem = mWebBackForwardList.getItemAtIndex(currentIndex - 1)
            if (webHistoryItem != null) {
                webViewLastUrl = webHistoryItem.url
            }
        }
        return webViewLastUrl
    }

    /**
     * The first loadUrl defines a script function that hides the first element with class
     * common-privacy, and the second calls it. The order matters because the call needs the
     * function to exist already; errors are caught and only printed.
     */
    private fun hideBottom() {
        try {
            val js =
                "javascript:function hideBottom() { document.getElementsByClassName('common-privacy')[0].style.display='none'}"
            webView.loadUrl(js)
            webView.loadUrl("javascript:hideBottom();")
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
