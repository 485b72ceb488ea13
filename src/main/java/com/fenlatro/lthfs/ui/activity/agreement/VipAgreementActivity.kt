/*
 * Shows the membership agreement in a WebView through BaseActivity, reusing the activity_clause
 * layout of the registration screen. layoutId supplies that layout, and initView styles the
 * toolbar and configures the WebView. initData has nothing to load, and start requests the page
 * from AgreementUtil.getVipAgreement. Unlike the two standalone agreement screens, its back arrow
 * calls finish, and its WebView also allows file access and lets scripts open windows.
 */
package com.fenlatro.lthfs.ui.activity.agreement

import android.view.View
import android.webkit.WebSettings
import androidx.core.content.ContextCompat
import com.fenlatro.lthfs.R
import com.fenlatro.lthfs.base.BaseActivity
import com.fenlatro.lthfs.utils.AgreementUtil
import com.fenlatro.lthfs.utils.click
import kotlinx.android.synthetic.main.activity_clause.*

class VipAgreementActivity :BaseActivity(){

    // This is the same layout as the registration agreement, so the synthetic activity_clause
    // imports resolve to its toolbar and webview.
    override fun layoutId(): Int =R.layout.activity_clause

    override fun initData() {

    }

    override fun initView() {
        toolbar_title.text="会员协议"
        toolbar_left_image_back?.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.black_back2))
        toolbar_title.setTextColor(ContextCompat.getColor(this, R.color.black))
        toolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.white))
        toolbar_left_image_back.visibility = View.VISIBLE
        toolbar_left_image_back.click {
            finish()
        }
        webview.settings.apply {

            domStorageEnabled = true
            useWideViewPort = true //扩大比例的缩放
            setLoadWithOverviewMode(true) //自适应屏幕
            setSupportZoom(true)
            setBuiltInZoomControls(true) //设置是否出现缩放工具
            displayZoomControls= false //是否显示缩放按钮
            // With this mode, cached pages are used even when expired, and the network is used
            // only when nothing is cached.
            cacheMode = WebSettings.LOAD_CACHE_ELSE_NETWORK //优先使用缓存
            allowFileAccess = true //设置可以访问文件
            setJavaScriptCanOpenWindowsAutomatically(true) //支持通过JS打开新窗口
            loadsImagesAutomatically = true //支持自动加载图片
            defaultTextEncodingName = "utf-8" //设置编码格式
            setJavaScriptCanOpenWindowsAutomatically(true)
            javaScriptEnabled = true // 支持js
            setSupportZoom(true)
            setBuiltInZoomControls(true)
            useWideViewPort = true
            setLoadWithOverviewMode(true)
            domStorageEnabled = true
            loadsImagesAutomatically = true //支持自动加载图片
            // Lets media in the page play without a user gesture.
            mediaPlaybackRequiresUserGesture=false
        }

    }

    override fun start() {
        // The page comes from AgreementUtil with this activity as the context.
        webview.loadUrl(AgreementUtil.getVipAgreement(this))
    }
}
