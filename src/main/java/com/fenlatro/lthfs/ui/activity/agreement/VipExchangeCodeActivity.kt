/*
 * Shows the redemption code agreement in a WebView through BaseActivity, on the same
 * activity_clause layout used by the registration and membership screens. initView titles the
 * toolbar, makes it white and wires the back arrow to finish. It also applies the same WebView
 * settings as the membership screen. start then loads the address from
 * AgreementUtil.getVipExchangeCode.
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

class VipExchangeCodeActivity :BaseActivity(){
    override fun layoutId(): Int =R.layout.activity_clause

    override fun initData() {

    }

    override fun initView() {

        toolbar_title.text="兑换码协议"
        // The title colour is not set here, so it keeps whatever the layout defines, unlike the
        // membership screen, which forces black.
        toolbar_left_image_back?.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.black_back2))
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
            cacheMode = WebSettings.LOAD_CACHE_ELSE_NETWORK //优先使用缓存
            // File access and script-opened windows are enabled here, but not on the registration
            // or privacy screens.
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
            // Allows audio or video in the page to start without a tap.
            mediaPlaybackRequiresUserGesture=false
        }

    }

    override fun start() {
        webview.loadUrl(AgreementUtil.getVipExchangeCode(this))
    }
}
