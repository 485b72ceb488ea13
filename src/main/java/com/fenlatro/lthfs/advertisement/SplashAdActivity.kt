/*
 * Shows a splash advertisement from the bytedance openadsdk before sending the user on to the
 * login or home screen. initData asks the server for an open time and turns it into the ad load
 * timeout. Only then does it request a splash ad sized to the screen, whose view goes into the
 * synthetic splash container while splashLin is hidden. Load errors, load timeouts, the ad running
 * out, a skip and a failed open-time request all end in checkServicePrivate. getAdSlot needs
 * mTTAdNative from initView, because it dereferences it with !!.
 */
package com.fenlatro.lthfs.advertisement

import android.content.Intent
import android.os.Handler
import android.util.DisplayMetrics
import android.util.Log
import android.view.View

import androidx.annotation.MainThread

import com.bytedance.sdk.openadsdk.AdSlot
import com.bytedance.sdk.openadsdk.TTAdConstant
import com.bytedance.sdk.openadsdk.TTAdNative
import com.bytedance.sdk.openadsdk.TTAppDownloadListener
import com.bytedance.sdk.openadsdk.TTSplashAd
import com.fenlatro.lthfs.R
import com.fenlatro.lthfs.base.BaseActivity
import com.fenlatro.lthfs.bean.VipSetBean
import com.fenlatro.lthfs.constant.ApiConfig
import com.fenlatro.lthfs.ui.activity.home.HomeActivity
import com.fenlatro.lthfs.ui.activity.login.LoginActivity
import com.fenlatro.lthfs.ui.view.ServiceDialog
import com.fenlatro.lthfs.utils.OkHttpUtils
import com.fenlatro.lthfs.utils.SaveUtil
import com.google.gson.Gson

import kotlinx.android.synthetic.main.activity_splashad.*

import org.json.JSONObject

class SplashAdActivity : BaseActivity() {

    private var mIsExpress = false
    /**
     * Selects a four-fifths-height slot in getAdSlot; nothing here sets it, so the slot keeps the
     * full screen height.
     */
    private var mIsHalfSize = false
    private var mIsSplashClickEye = false
    /**
     * Ad placement id passed to AdSlot.Builder.setCodeId.
     */
    private val mCodeId = "YOUR_SPLASH_CODE_ID"
    /**
     * Created in initView; getAdSlot uses it with !!, so a load that ran before initView would
     * throw NullPointerException.
     */
    private var mTTAdNative: TTAdNative? = null
    // Splash ad load timeout in milliseconds; replaced by the server's open time when available
    private var AD_TIME_OUT = 3000

    override fun layoutId(): Int = R.layout.activity_splashad

    override fun start() {

    }

    /**
     * Starts the chain, so the server's open time fixes the timeout before any ad is requested.
     */
    override fun initData() {
        getTime()
    }

    override fun initView() {

        mTTAdNative = TTAdManagerHolder.get().createAdNative(this)
    }


    /**
     * Sizes the slot from the screen and loads the splash ad with the current AD_TIME_OUT, which
     * is why getTime calls it only after setting that value.
     */
    private fun getAdSlot() {
        val dm = DisplayMetrics()

        windowManager.defaultDisplay.getRealMetrics(dm)


        val splashWidthDp = UIUtils.getScreenWidthDp(this)
        val splashWidthPx = UIUtils.getScreenWidthInPx(this)
        val screenHeight = UIUtils.getScreenHeight(this)
        val splashHeightDp: Float
        val splashHeightPx: Int
        // The express size is given in dp while the image size stays in pixels, so the screen
        // height is converted here.
        val splashHeightDp2 = UIUtils.px2dip(this, screenHeight)
        if (mIsHalfSize) {
            // Half-size splash takes four fifths of the screen height
            splashHeightDp = splashHeightDp2.toFloat() * 4 / 5.0f
            // Example: a 2000 px screen gives a 1600 px image height, and the dp height is scaled
            // by the same 4/5.
            splashHeightPx = (screenHeight * 4 / 5.0f).toInt()
        } else {
            splashHeightDp = splashHeightDp2.toFloat()
            splashHeightPx = screenHeight
        }
        val adSlot = AdSlot.Builder()
            .setCodeId(mCodeId)
            .setExpressViewAcceptedSize(splashWidthDp, splashHeightDp)
            .setImageAcceptedSize(splashWidthPx, splashHeightPx)
            .build()
        // A failed load exits through onError or onTimeout; after a successful load, leaving the
        // screen is up to the ad's interaction listener.
        mTTAdNative!!.loadSplashAd(adSlot, object : TTAdNative.SplashAdListener {
            @MainThread
            override fun onError(code: Int, message: String) {
                Log.d(TAG, message)
                showToast(message)
                checkServicePrivate()
            }

            @MainThread
            override fun onTimeout() {
                showToast("开屏广告加载超时")
                checkServicePrivate()
            }

            override fun onSplashAdLoad(ad: TTSplashAd?) {
                Log.d(TAG, "开屏广告请求成功")
                if (ad == null) {
                    return
                }

                val view = ad.splashView
                // isFinishing keeps the view out of an activity that is already closing; with no
                // view or no container the user is routed on at once.
                if (view != null && !isFinishing) {
                    if (mSplashContainer != null){
                        mSplashContainer!!.removeAllViews()

                        mSplashContainer!!.addView(view)
                    }else{
                        checkServicePrivate()
                    }
                } else {
                    checkServicePrivate()
                }

                // Only time-over and skip route the user on; show and click just log.
                ad.setSplashInteractionListener(object : TTSplashAd.AdInteractionListener{
                    override fun onAdTimeOver() {
                        Log.d(TAG, "onAdTimeOver")

                        checkServicePrivate()
                    }

                    override fun onAdSkip() {
                        Log.d(TAG, "onAdSkip")
                        showToast("开屏广告跳过")
                        checkServicePrivate()
                    }

                    override fun onAdShow(view: View, type: Int) {
                        Log.d(TAG, "onAdShow")
                    }

                    override fun onAdClicked(view: View, type: Int) {
                        Log.d(TAG, "onAdClicked")
                        showToast("开屏广告点击")
                    }

                })


                // The download listener is attached only to ads whose interaction type is an app
                // download.
                if (ad.interactionType == TTAdConstant.INTERACTION_TYPE_DOWNLOAD) {
                    ad.setDownloadListener(object : TTAppDownloadListener {
                        // onDownloadActive repeats as progress changes, so this flag limits the
                        // downloading message to the first call.
                        var hasShow = false
                        override fun onIdle() {

                        }

                        override fun onDownloadActive(
                            totalBytes: Long,
                            currBytes: Long,
                            fileName: String,
                            appName: String
                        ) {
                            if (!hasShow) {
                                showToast("下载中...")
                                hasShow = true
                            }
                        }

                        override fun onDownloadPaused(
                            totalBytes: Long,
                            currBytes: Long,
                            fileName: String,
                            appName: String
                        ) {
                            showToast("下载暂停...")
                        }

                        override fun onDownloadFailed(
                            totalBytes: Long,
                            currBytes: Long,
                            fileName: String,
                            appName: String
                        ) {
                            showToast("下载失败...")
                        }

                        override fun onDownloadFinished(
                            totalBytes: Long,
                            fileName: String,
                            appName: String
                        ) {
                            showToast("下载完成...")
                        }

                        override fun onInstalled(fileName: String, appName: String) {
                            showToast("安装完成...")
                        }

                    })
                }


                // Shows the ad container and hides splashLin, so the ad is what remains on screen.
                mSplashContainer!!.setVisibility(View.VISIBLE)
                splashLin.setVisibility(View.GONE)

            }
        }, AD_TIME_OUT)
    }

    /**
     * Only writes the message to the log under TAG; no toast is displayed.
     */
    internal fun showToast(msg: String) {


        Log.d(TAG, "showToast: ++++++++++++++++$msg")
    }

    private fun getTime() {

        val json = JSONObject()
        // The request body carries a fixed app_id of 244.
        json.put("app_id", 244)

        OkHttpUtils.getInstance()
            .postJson(
                ApiConfig.requestOpenTime,
                json.toString(),
                object : OkHttpUtils.HttpCallBack {
                    override fun onSuccess(data: JSONObject) {
                        val dataBeanX =
                            Gson().fromJson(data.toString(), VipSetBean.DataBeanX::class.java)

                        if (dataBeanX.data != null) {
                            // Converts seconds to milliseconds, for example open_time 5 gives
                            // 5000; a null data keeps the 3000 ms default.
                            AD_TIME_OUT = dataBeanX.data.open_time * 1000

                        }
                        Log.d(TAG, "getTime: +++++++++++++$AD_TIME_OUT")
                        // The ad is requested only after the timeout is settled, whichever value
                        // it ended with.
                        getAdSlot()
                    }

                    override fun onError(meg: String?) {
                        Log.d("test", "获取支付信息 meg:" + meg)
                        // Without the server value no ad is loaded, and the user is moved on after
                        // a fixed delay.
                        intentTime()
                    }
                })

    }

    private fun intentTime() {
        // A Handler built without arguments uses the calling thread's Looper, and
        // checkServicePrivate runs there 3000 ms later.
        val handler = Handler()
        handler.postDelayed({
            checkServicePrivate()
        }, 3000)
    }

    /**
     * Every ad outcome ends here. If SaveUtil.getPrivate() is true (a first start), a dialog opens.
     * Accepting clears it (setPrivate stores false whatever it is given) and opens LoginActivity,
     * and cancelling only finishes. Otherwise HomeActivity opens directly.
     */
    internal fun checkServicePrivate() {
        if (SaveUtil.getPrivate()) {
            ServiceDialog(this).builder().setOnClickItemListener(object : ServiceDialog.OnClickItemListener {
                override fun onItemClick() {
                    SaveUtil.setPrivate(true)
                    startActivity(Intent(this@SplashAdActivity, LoginActivity::class.java))
                    // Finishing removes the splash from the back stack, so pressing Back on the
                    // next screen does not return here.
                    finish()
                }
            }).setOnCancelListener(object : ServiceDialog.OnCancelClickListener {
                override fun onCancelClick() {
                    finish()
                }
            }).show()
        } else {
            // The same finish-after-start pattern applies, so Back from HomeActivity leaves the
            // app instead of replaying the splash.
            val intent = Intent(this, HomeActivity::class.java)
            startActivity(intent)
            finish()
        }
    }
    /**
     * Takes the same route as the non-dialog branch of checkServicePrivate: it opens HomeActivity
     * and finishes, without checking SaveUtil.getPrivate.
     */
    private fun gotoHome() {
        val intent = Intent(this, HomeActivity::class.java)
        startActivity(intent)
        finish()
    }

}
