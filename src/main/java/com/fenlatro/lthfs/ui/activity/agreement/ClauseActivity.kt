/*
 * Shows the registration agreement in a full-screen WebView under a white toolbar with a back
 * arrow. onCreate inflates activity_clause and then calls initView. initView styles the toolbar,
 * configures the WebView and, as its last step, loads the address returned by
 * AgreementUtil.getClause, so the settings are in place before the page is requested.
 */
package com.fenlatro.lthfs.ui.activity.agreement

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.View
import android.webkit.WebSettings
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import com.fenlatro.lthfs.R
import com.fenlatro.lthfs.utils.AgreementUtil
import com.fenlatro.lthfs.utils.click
import kotlinx.android.synthetic.main.activity_clause.*

class ClauseActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must be set before initView, because the synthetic view properties look up
        // their views in the inflated content.
        setContentView(R.layout.activity_clause)
        initView()
    }

    @SuppressLint("SetJavaScriptEnabled")
    fun initView() {
        toolbar_left_image_back?.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.black_back2))
        toolbar?.setBackgroundColor(ContextCompat.getColor(this, R.color.white))
        toolbar_title?.text = "注册协议"
        toolbar_title?.setTextColor(ContextCompat.getColor(this, R.color.black))
        toolbar_left_image_back?.visibility = View.VISIBLE
        // The back arrow calls onBackPressed, so the normal back handling runs instead of a plain
        // finish.
        toolbar_left_image_back.click {
            onBackPressed()
        }

        // The wide viewport plus overview mode lays the page out at its own width and then zooms
        // out to fit the screen. Zoom is by pinch only, because the on-screen buttons are hidden
        // below.
        val webSettings = webview.settings
        webSettings.domStorageEnabled = true

        //扩大比例的缩放
        webSettings.useWideViewPort = true
        //自适应屏幕
        webSettings.setLoadWithOverviewMode(true)
        //是否支持缩放
        webSettings.setSupportZoom(true)
        //设置是否出现缩放工具
        webSettings.setBuiltInZoomControls(true)
        //是否显示缩放按钮
        webSettings.displayZoomControls = false
        //LOAD_CACHE_ELSE_NETWORK 只要本地有，无论是否过期，或者no-cache，都使用缓存中的数据。
        webSettings.cacheMode = WebSettings.LOAD_CACHE_ELSE_NETWORK
        webSettings.loadsImagesAutomatically = true//支持自动加载图片
        webSettings.defaultTextEncodingName = "utf-8"
        webSettings.javaScriptEnabled = true// 支持js
        // Lets audio or video in the page start without a tap.
        webSettings.setMediaPlaybackRequiresUserGesture(false)
        webview.loadUrl(AgreementUtil.getClause(this))
    }
}
