/*
 * Shows a fixed web page in a WebView and turns taps on links under that page's own host into a
 * customer-service chat. initView sets up the WebView and loads urls. shouldOverrideUrlLoading
 * takes the link path, decodes it and passes it to goUser, which sends a text message and opens
 * MyChatActivity. Before that, start() fetches the user's avatar into imgStr, which goUser's
 * avatar provider reads for sent messages. The back key walks WebView history first, then needs
 * two presses within two seconds to quit.
 */
package com.fenlatro.lthfs.ui.activity.agreement

import android.annotation.SuppressLint
import android.text.TextUtils
import android.util.Log
import android.view.KeyEvent
import android.view.View
import android.webkit.ConsoleMessage
import android.webkit.JsResult
import android.webkit.WebBackForwardList
import android.webkit.WebChromeClient
import android.webkit.WebHistoryItem
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageButton
import android.widget.TextView
import android.widget.Toolbar
import androidx.core.content.ContextCompat
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.fenlatro.lthfs.R
import com.fenlatro.lthfs.base.BaseActivity
import com.fenlatro.lthfs.bean.UserDetailBean
import com.fenlatro.lthfs.chat.MyChatActivity
import com.fenlatro.lthfs.constant.ApiConfig
import com.fenlatro.lthfs.utils.Logger
import com.fenlatro.lthfs.utils.OkHttpUtils
import com.fenlatro.lthfs.utils.SaveUtil
import com.fenlatro.lthfs.utils.click
import com.fenlatro.lthfs.utils.isNotNull
import com.fenlatro.lthfs.utils.URLEncodeing
import com.google.gson.Gson
import com.hyphenate.chat.ChatClient
import com.hyphenate.chat.Message
import com.hyphenate.helpdesk.easeui.UIProvider
import com.hyphenate.helpdesk.easeui.util.IntentBuilder
import com.hyphenate.helpdesk.model.MessageHelper
import org.json.JSONObject

class WebActivity : BaseActivity() {

    /**
     * Time in milliseconds of the last back press that did not quit; starting at 0 means the first
     * press only records a time.
     */
    var exitTime = 0L

    /**
     * Page loaded at startup. Its host prefix is also the one shouldOverrideUrlLoading intercepts.
     */
    var urls:String = "https://file.webapp.example/ym/index.html"

    /**
     * Avatar URL for the user's own messages; stays empty until requestUserDetail gets a non-null
     * data object.
     */
    var imgStr:String = ""

    /**
     * Styles the toolbar, configures the WebView, installs its clients and loads urls; the WebView
     * is looked up by id each time rather than kept in a field.
     */
    @SuppressLint("SetJavaScriptEnabled")
    override fun initView() {
        findViewById<ImageButton>(R.id.toolbar_left_image_back)?.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.black_back2))
        findViewById<Toolbar>(R.id.toolbar)?.setBackgroundColor(ContextCompat.getColor(this,R.color.white))
        findViewById<TextView>(R.id.toolbar_title)?.setText("")
        findViewById<TextView>(R.id.toolbar_title)?.setTextColor(ContextCompat.getColor(this,R.color.black))
        findViewById<ImageButton>(R.id.toolbar_left_image_back)?.setVisibility(View.VISIBLE)
        // The toolbar back button finishes at once, skipping both WebView history and the
        // two-press check in onKeyDown.
        findViewById<ImageButton>(R.id.toolbar_left_image_back).click { finish() }


        val webSet = findViewById<WebView>(R.id.webView).getSettings()
        webSet.domStorageEnabled = true
        webSet.useWideViewPort = true //是否需要将图片调整到适合webview的大小
        webSet.loadWithOverviewMode = true
        webSet.setSupportZoom(false)//是否支持缩放
        webSet.builtInZoomControls = false
        webSet.displayZoomControls = false
        // Cached copies are used even when stale, so page changes may not show until the cache is
        // dropped.
        webSet.cacheMode = WebSettings.LOAD_CACHE_ELSE_NETWORK
        webSet.allowFileAccess = false
        webSet.javaScriptCanOpenWindowsAutomatically = true
        webSet.loadsImagesAutomatically = true //保证webview能够加载图片资源
        webSet.defaultTextEncodingName = "utf-8" //设置默认字符编码
        webSet.javaScriptCanOpenWindowsAutomatically = true //支持通过js打开新窗口
        //支持js
        webSet.javaScriptEnabled = true
        // Lets page media start without a tap.
        webSet.mediaPlaybackRequiresUserGesture = false

        // Only the last chrome client set on a WebView is used, so the one set below replaces this
        // empty one.
        findViewById<WebView>(R.id.webView).setWebChromeClient(object : WebChromeClient(){



        })
        findViewById<WebView>(R.id.webView).setWebViewClient(object : WebViewClient(){
            // For a matching URL, every copy of the host prefix is removed and the rest is
            // decoded, e.g. prefix + "A%20B" gives "A B" as the chat name. contains() also matches
            // the prefix in the middle of a URL. Returning true keeps the WebView from loading the
            // link; other URLs fall to the default, which lets the WebView load them.
            override fun shouldOverrideUrlLoading(view: WebView?, url: String): Boolean {
                // 本站链接不加载，其路径解码后作为名称进入客服会话
                if(url.contains("https://file.webapp.example/")){
                    Logger.d(TAG, "shouldOverrideUrlLoading: +++++++++++${url}")
                    var nick = url.replace("https://file.webapp.example/","")
                    Logger.d(TAG, "shouldOverrideUrlLoading: +++++++++++${nick}")
                    nick = URLEncodeing.toURLDecoder(nick)
                    Logger.d(TAG, "shouldOverrideUrlLoading: +++++++++++${nick}")
                    goUser(nick)
                    return true
                }
                return super.shouldOverrideUrlLoading(view, url)
            }

            // Only calls super; no page-finished work is done.
            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
            }
        })
        // Logs alert arguments and then uses the default alert handling. Returning true from
        // onConsoleMessage marks console output as handled.
        findViewById<WebView>(R.id.webView).setWebChromeClient(object :  WebChromeClient() {
            override fun onJsAlert(view: WebView?, url: String?, message: String?, result: JsResult?): Boolean {
                Log.d(TAG, "onJsAlert: +++++++++++++${view}")
                Log.d(TAG, "onJsAlert: +++++++++++++${url}")
                Log.d(TAG, "onJsAlert: +++++++++++++${message}")
                Log.d(TAG, "onJsAlert: +++++++++++++${result}")
                return super.onJsAlert(view, url, message, result)
            }

            override fun onConsoleMessage(consoleMessage: ConsoleMessage?): Boolean {
                Log.d(TAG, "onConsoleMessage: ++++++++++++++${consoleMessage}")
                return true
            }
        })
        findViewById<WebView>(R.id.webView).loadUrl(urls)
    }

    /**
     * Injects a script that gives every li element a click handler calling
     * window.imagelistner.openImage with the element's src.
     */
    private fun addImageClickListner() {
        findViewById<WebView>(R.id.webView).loadUrl(
            "javascript:(function()" +
                    "{" +
                    "var objs = document.getElementsByTagName(\"li\"); " +
                    "for(var i=0;i<objs.length;i++) " +
                    " {" +
                    "    objs[i].onclick=function() " +
                    "     {" +
                    "          window.imagelistner.openImage(this.src);" +
                    "      }" +
                    "  }" +
                    "})()"
        );
    }

    /**
     * Returns the URL of the history entry just before the current one, or "" when history is
     * empty or that entry is null.
     */
    private fun getWebviewLastUrl(webView: WebView): String {
        var lastUrl = ""
        val copyBackForwardList: WebBackForwardList = webView.copyBackForwardList()
        if (copyBackForwardList.size != 0) {
            val currentIndex: Int = copyBackForwardList.currentIndex
            val item: WebHistoryItem? = copyBackForwardList.getItemAtIndex(currentIndex - 1)
            if (item != null) {
                lastUrl = item.url
            }
        }
        return lastUrl
    }

    /**
     * The first load defines the JS function and the second runs it, so the order matters. The
     * function hides the first element with class common-privacy; any exception is only printed.
     */
    private fun hideBottom() {
        try {
            val jsHide: String =
                "javascript:function hideBottom() { document.getElementsByClassName('common-privacy')[0].style.display='none'}"
            findViewById<WebView>(R.id.webView).loadUrl(jsHide)
            findViewById<WebView>(R.id.webView).loadUrl("javascript:hideBottom();")
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Does nothing unless the chat client reports an earlier login. The profile provider is set on
     * the UIProvider singleton, so each call replaces the previous one. It reads imgStr when a row
     * is shown, so an avatar that arrives later is still used.
     */
    fun goUser(str:String){
        if (ChatClient.getInstance().isLoggedInBefore) {
            UIProvider.getInstance()
                .setUserProfileProvider { context, message, userAvatarView, usernickView ->
                    if (message.direct() === Message.Direct.RECEIVE) {
                        val info = MessageHelper.getAgentInfo(message)
                        val officialAccount = message.officialAccount
                        if (usernickView != null) {                   //设置昵称
                            usernickView.setText(message.from())
                            if (info != null && !TextUtils.isEmpty(info.getNickname())) {
                                usernickView.setText(info.getNickname())
                            }
                        }
                        if (userAvatarView != null) {
                            userAvatarView.setImageResource(R.drawable.hd_default_avatar)
                            if (officialAccount != null && !TextUtils.isEmpty(officialAccount.getImg())) { //设置头像 (如果是公众号获取公众号头像)
                                var url = officialAccount.getImg()
                                if (!TextUtils.isEmpty(url)) {
                                    // A value without a scheme, such as one starting with "//",
                                    // gets "http:" put in front.
                                    if (!url.startsWith("http")) {
                                        url = "http:" + url
                                    }
                                    Glide.with(context).load(url).apply(
                                        RequestOptions.placeholderOf(R.drawable.hd_default_avatar)
                                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                                    )
                                        .into(userAvatarView)
                                }
                            }
                            if (info != null && !TextUtils.isEmpty(info.getAvatar())) { //设置头像 (客服头像)
                                var url = info.getAvatar()
                                if (!TextUtils.isEmpty(url)) {
                                    if (!url.startsWith("http")) {
                                        url = "http:" + url
                                    }
                                    Glide.with(context).load(url).apply(
                                        RequestOptions.placeholderOf(R.drawable.hd_default_avatar)
                                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                                            .circleCrop()
                                    ).into(userAvatarView)
                                }
                            }
                        }
                    } else {
                        // Sent messages use imgStr, which requestUserDetail sets only after a
                        // successful request.
                        Glide.with(context).load(imgStr).diskCacheStrategy(
                            DiskCacheStrategy.ALL
                        ).placeholder(R.drawable.hd_default_avatar).into(userAvatarView)
                    }
                }
            // Builds the chat screen intent with str as its title and the fixed service IM number
            // that the message below is also sent to.
            val intent = IntentBuilder(this)
                .setTargetClass(MyChatActivity::class.java)
//设置客服则必填项
                .setServiceIMNumber("SERVICE_IM_NUMBER")
                .setTitleName(str)
                .setShowUserNick(true)
                .build()
            // The message text is "预约" followed by the name. It is sent before the chat screen
            // starts.
            val message = Message.createTxtSendMessage("预约$str","SERVICE_IM_NUMBER")
            ChatClient.getInstance().chatManager().sendMessage(message)
            startActivity(intent)
        }
    }

    /**
     * Runs the user-detail request so imgStr may be filled before any chat opens.
     */
    override fun start() {
        requestUserDetail()
    }

    override fun initData() {

    }

    /**
     * 获取用户详情
     */
    fun requestUserDetail(){
        // Sends a request only when isNotNull accepts the saved token; otherwise imgStr keeps its
        // current value.
        if(isNotNull(SaveUtil.getToken())){
            val jsonObject = JSONObject()
            jsonObject.put("token", SaveUtil.getToken())
            Logger.d("test", "用户详情 json")
            OkHttpUtils.getInstance()
                .postJson(ApiConfig.requestUserDetail, jsonObject.toString(), object :
                    OkHttpUtils.HttpCallBack {
                    @SuppressLint("SetTextI18n")
                    override fun onSuccess(data: JSONObject) {
                        Logger.d("test", "用户详情 data:$data")
                        // Gson parses the whole response; a null data field returns early and
                        // leaves imgStr unchanged.
                        val result = Gson().fromJson(data.toString(), UserDetailBean::class.java)
                        if(result.data==null){
                            return
                        }else{
                            imgStr = result.data.avatar
                        }
                    }
                    // Failures are only logged; imgStr keeps its current value.
                    override fun onError(meg: String?) {
                        Logger.d("test", "用户详情 meg:$meg")
                    }
                })
        }
    }


    /**
     * The empty body stops the default back handling from finishing the activity.
     */
    override fun onBackPressed() {
        // 返回键在 onKeyDown 中处理
    }

    /**
     * Back goes to the previous page while the WebView has history, else to exit(). It returns
     * false even then, and the empty onBackPressed keeps the key from also closing the screen.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The repeated keyCode test is always true inside this branch.
            if (keyCode == KeyEvent.KEYCODE_BACK && findViewById<WebView>(R.id.webView).canGoBack()) {
                findViewById<WebView>(R.id.webView).goBack()
            } else {
                exit()
            }
            return false
        }
        return super.onKeyDown(keyCode, event)
    }

    // 两次返回间隔不超过2秒则退出应用
    fun exit() {
        // Example: exitTime 0, press at 10000 ms gives 10000 > 2000, so it records 10000; a press
        // at 11500 gives 1500, so it finishes and System.exit(0) ends the whole process; a press
        // at 13000 instead would give 3000 and start the window again.
        if (System.currentTimeMillis() - exitTime > 2000) {
            exitTime = System.currentTimeMillis();
        } else {
            finish()
            System.exit(0)
        }
    }

    /**
     * Layout inflated by BaseActivity; it must contain the toolbar views and the webView id used
     * above.
     */
    override fun layoutId(): Int {
        return R.layout.activity_web
    }
}
