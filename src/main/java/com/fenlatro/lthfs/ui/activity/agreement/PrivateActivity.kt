/*
 * Shows the privacy policy in a WebView below a white toolbar whose back arrow acts like the
 * system back key. It follows the registration agreement screen step by step: onCreate inflates
 * activity_private, then initView styles the toolbar, applies the WebView settings and finally
 * loads the address from AgreementUtil.getPrivate.
 */
package com.fenlatro.lthfs.ui.activity.agreement

import android.os.Bundle
import android.view.View
import android.webkit.WebSettings
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import com.fenlatro.lthfs.R
import com.fenlatro.lthfs.utils.AgreementUtil
import com.fenlatro.lthfs.utils.click
import kotlinx.android.synthetic.main.activity_private.*

class PrivateActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_private)
        initView()
    }

    fun initView() {
        // Calls made with ?. are skipped if that toolbar view is absent from the layout.
        toolbar_left_image_back?.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.black_back2))
        toolbar?.setBackgroundColor(ContextCompat.getColor(this, R.color.white))
        toolbar_title?.text = "隐私政策"
        toolbar_title?.setTextColor(ContextCompat.getColor(this, R.color.black))
        toolbar_left_image_back?.visibility = View.VISIBLE
        toolbar_left_image_back.click {
            onBackPressed()
        }


        // The wide viewport with overview mode fits the page's own layout width to the screen.
        // Pinch zoom stays available without the zoom buttons.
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
        webSettings.setMediaPlaybackRequiresUserGesture(false)
        // Loading comes last, so every setting above applies to this request.
        webview.loadUrl(AgreementUtil.getPrivate(this))
    }
}
