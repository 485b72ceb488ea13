/*
 * Base class for every screen: onCreate does the shared setup (first-start screen size, the photo
 * picker, the star loading dialog, a transparent status bar), sets the layout from layoutId() and
 * then calls initData, initView and start in that order. The toolbar, loading and toast helpers
 * look views up by id with ?., so a screen without those views just skips them. Channel and
 * requestMember post the stored token as JSON and get their answers later, in callbacks.
 * requestMember is what updates isMember and the stored member type.
 */
package com.fenlatro.lthfs.base

import android.content.Context
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toolbar
import androidx.annotation.RequiresApi
import androidx.appcompat.app.AppCompatActivity
import com.fenlatro.lthfs.R
import com.fenlatro.lthfs.bean.UserDetailBean
import com.fenlatro.lthfs.constant.ApiConfig
import com.fenlatro.lthfs.utils.APKVersionCodeUtils
import com.fenlatro.lthfs.utils.DensityUtil
import com.fenlatro.lthfs.utils.Logger
import com.fenlatro.lthfs.utils.MySharedPreferences
import com.fenlatro.lthfs.utils.ObjectOperateLock
import com.fenlatro.lthfs.utils.OkHttpUtils
import com.fenlatro.lthfs.utils.SaveUtil
import com.fenlatro.lthfs.utils.StatusBarUtils
import com.fenlatro.lthfs.utils.isNotNull
import com.fenlatro.lthfs.ui.activity.home.BasePayActivityChannelCallback
import com.google.gson.Gson
import com.mumu.dialog.MMLoading
import com.mumu.dialog.MMToast
import com.rain.crow.PhotoPick
import com.rain.crow.PhotoPickOptions
import com.zyao89.view.zloading.ZLoadingDialog
import com.zyao89.view.zloading.Z_TYPE
import org.json.JSONObject

/**
 * The general part of every screen: the hook order, the toolbar, the loading and toast helpers,
 * and the member and channel look-ups. BasePayActivity adds the payment part.
 */
abstract class BaseActivity : AppCompatActivity() {
    /**
     * Holds the last toast so that a new toast can cancel it before showing.
     */
    private var mmToast: MMToast? = null
    /**
     * Holds at most one MMLoading; showLoading dismisses the old one before building the next.
     */
    private var mmLoading: MMLoading? = null
    /**
     * Assigned in onCreate before the hooks run. Calling showLoadings or hideLoadings before
     * onCreate throws UninitializedPropertyAccessException.
     */
    private lateinit var dialog: ZLoadingDialog
    val TAG=javaClass.simpleName

    /**
     * Stays false until a requestMember reply arrives with data. Any member_type other than 1
     * makes it true (for example, 7 gives true).
     */
    var isMember =false

    /**
     * Created on first use, not with the activity.
     */
    val operateLock by lazy { ObjectOperateLock() }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Defaults to true when the key is missing; this class reads the flag but never writes it.
        val isFirst = MySharedPreferences.SharedPreferencesUtil.getInstance(this).getData("is_first_start", true) as Boolean
        if (isFirst){
            // Stores the screen height in pixels, only while the first-start flag is true.
            SaveUtil.setMaxSize(resources.displayMetrics.heightPixels)
        }
        /**
         * 初始化rain
         */
        PhotoPick.init(this, getPhotoPickOptions(this))
        // Built before setContentView and the hooks, so initData, initView and start can already
        // call showLoadings.
        dialog = ZLoadingDialog(this)
        StatusBarUtils.setWindowStatusBarTitleColor(this)
        StatusBarUtils.setWindowStatusTransparent(this)
        // 子类不再需要setContentView，只需要实现layoutId()方法即可
        setContentView(layoutId())
        initData()
        initView()
        start()
        if (SaveUtil.getPrivateNum()==1){
            SaveUtil.setPrivateNum()
        }
    }

    /**
     * Both paths point at the public "Tools" folder with a trailing slash, e.g. ".../Tools/". The
     * authority has to match a FileProvider declared in the manifest.
     */
    open  fun getPhotoPickOptions(context: Context?): PhotoPickOptions? {
        val photoPickOptions = PhotoPickOptions()
        val dirPath = Environment.getExternalStoragePublicDirectory(
            "Tools"
        ).absolutePath + "/"
        photoPickOptions.filePath = dirPath
        photoPickOptions.imagePath = dirPath
        photoPickOptions.photoPickAuthority = "com.fenlatro.lthfs.fileprovider"
        photoPickOptions.backIcon = R.drawable.write_back
        photoPickOptions.photoPickThemeColor = R.color.img_color
        return photoPickOptions
    }

    // 布局ID
    abstract fun layoutId(): Int
    abstract fun initData()
    // 初始化视图
    abstract fun initView()
    // 业务操作; a screen with nothing to do here keeps this empty default
    open fun start() {}

    /**
     * 判断渠道
     */
    fun Channel() {
        // Without a stored token nothing is sent and no callback runs.
        if (isNotNull(SaveUtil.getToken())) {
            val ob = JSONObject()
            ob.put("token", SaveUtil.getToken())
            ob.put("app_id", 244)
            ob.put("code", APKVersionCodeUtils.getFlavor())
            Logger.d("test", "判断会员+++++ json:$ob")

            // Returns at once; BasePayActivityChannelCallback handles the reply.
            OkHttpUtils.getInstance().postJson(ApiConfig.requestChannel, ob.toString(), BasePayActivityChannelCallback())
        }
    }

    /**
     * 查询用户信息
     */
    fun requestMember() {
        if (isNotNull(SaveUtil.getToken())) {
            val ob = JSONObject()
            ob.put("token", SaveUtil.getToken())

            // Asynchronous: code that reads isMember right after this call still sees the old
            // value.
            OkHttpUtils.getInstance().postJson(ApiConfig.requestUser, ob.toString(), object :
                    OkHttpUtils.HttpCallBack {
                override fun onSuccess(data: JSONObject) {
                    Logger.d("test", "用户信息 data:$data")
                    val bean :UserDetailBean = Gson().fromJson(data.toString(), UserDetailBean::class.java)
                    // A reply without data leaves isMember and the stored member type unchanged.
                    if (bean.data ==null)return
                    isMember =bean.data.member_type!=1
                    SaveUtil.setMember(bean.data.member_type)
                    Logger.d("test", "用户信息 data:$isMember")
                }

                override fun onError(meg: String?) {
                    Logger.d("test", "用户信息 meg:$meg")
                }

            })
        }
    }

    /**
     * Counts one use of a count-limited membership (member type 7) against the stored remaining
     * uses.
     */
    fun upRemainNum() {
        // No lower bound here; DocumentCopyActivity calls it only when remainNum > 0, so 3 becomes
        // 2.
        SaveUtil.setRemainNum(SaveUtil.getRemainNum() - 1)
    }

    @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
    open fun setTop(
        title: String,
        subTitle: Any? = null,
        isBack: (() -> Unit)? = { findViewById<View>(R.id.toolbar_back).apply {
            setOnClickListener {
                finish()
            }
        } },
    ){
        findViewById<TextView?>(R.id.toolbar_title)?.apply {
            text = title
        }
        // The selected state is what lets a marquee-ellipsized TextView scroll.
        findViewById<TextView?>(R.id.toolbar_title)?.apply {
            isSelected = true
        }
        // Outside small-window mode the toolbar is made taller by the status bar height, because
        // onCreate made the status bar transparent over it. A 72 px status bar at density 3 gives
        // 72 + 132 = 204 px.
        if (!DensityUtil.isSmallWindow(this)){
            // 修改toolbar的高度
            val toolbar = findViewById<Toolbar?>(R.id.toolbar)

            val params = toolbar?.layoutParams

            params?.height = StatusBarUtils.getStatusBarHeight(this) + DensityUtil.dip2px(this, 44)

            toolbar?.layoutParams = params

        }

        // With the default lambda, tapping toolbar_back finishes the screen; passing null leaves
        // the back view untouched.
        isBack?.invoke()
        // 设置副标题
        when (subTitle) {
            is String -> {
                findViewById<ImageView?>(R.id.toolbar_subtitle_image)?.apply {
                    visibility = View.GONE
                }
                findViewById<TextView?>(R.id.toolbar_subtitle)?.apply {
                    visibility = View.VISIBLE
                }?.apply {
                    text = subTitle

                }
            }
            is Int -> {
                findViewById<TextView?>(R.id.toolbar_subtitle)?.apply {
                    visibility = View.GONE
                }
                findViewById<ImageView?>(R.id.toolbar_subtitle_image)?.apply {
                    visibility = View.VISIBLE
                }?.apply {
                    setImageResource(subTitle)
                }
            }
            else -> {
                findViewById<TextView?>(R.id.toolbar_subtitle)?.apply {
                    visibility = View.GONE
                }
                findViewById<ImageView?>(R.id.toolbar_subtitle_image)?.apply {
                    visibility = View.GONE
                }
            }
        }

    }

    /**
     * 设置添加屏幕的背景透明度
     *
     * @param bgAlpha 屏幕透明度0.0-1.0 1表示完全不透明
     */
    open fun bgAlpha(bgAlpha: Float) {
        val lp: WindowManager.LayoutParams = window.attributes;
        lp.alpha =bgAlpha //0.0-1.0
        // Reassigning the attributes is what makes the window apply the new alpha; editing lp
        // alone changes nothing on screen.
        window.attributes = lp
    }

    open fun showLoadings() {
        // Reuses the one dialog from onCreate and reconfigures it on each call.
        dialog.setLoadingBuilder(Z_TYPE.STAR_LOADING)
            .setLoadingColor(Color.BLACK)
            .setHintText("正在转换中")
            .setCancelable(false)
            .setCanceledOnTouchOutside(false)
            .show()
    }

    open fun showLoading() {
        // Both branches build the same dialog; the else branch first dismisses the old one, so two
        // never stack.
        if (mmLoading == null){
            mmLoading = MMLoading.Builder(this)
                .setMessage("加载中...")
                .setCancelable(false)
                .setCancelOutside(false)
                .create()
        }else{
            mmLoading?.dismiss()
            mmLoading = MMLoading.Builder(this)
                .setMessage("加载中...")
                .setCancelable(false)
                .setCancelOutside(false)
                .create()
        }
        mmLoading?.show()
    }
    open fun showLoadings(msg:String?) {
        dialog.setLoadingBuilder(Z_TYPE.STAR_LOADING)
            .setLoadingColor(Color.BLACK)
            .setHintText(msg)
            .setCancelable(false)
            .setCanceledOnTouchOutside(false)
            .show()
    }
    open fun showLoading(msg:String?) {
        if (mmLoading == null){
            mmLoading = MMLoading.Builder(this)
                .setMessage(msg)
                .setCancelable(false)
                .setCancelOutside(false)
                .create()
        }else{
            mmLoading?.dismiss()
            mmLoading = MMLoading.Builder(this)
                .setMessage(msg)
                .setCancelable(false)
                .setCancelOutside(false)
                .create()
        }
        mmLoading?.show()
    }

    open fun hideLoadings() {
        dialog.dismiss()
    }

    /**
     * Dismisses only when showing; the instance is kept until the next showLoading replaces it.
     */
    open fun hideLoading() {
        mmLoading?.apply {
            if (isShowing){
                dismiss()
            }
        }
    }

    /**
     * A toast already showing is cancelled before the new one is built.
     */
    open fun showToastSuccess(msg:String?) {
        if (mmToast == null) {
            mmToast = MMToast.Builder(this)
                .setMessage(msg)
                .setSuccess(true) //设置是否成功图标
                .create()
        } else {
            mmToast?.cancel()
            mmToast = MMToast.Builder(this)
                .setMessage(msg)
                .setSuccess(true) //设置是否成功图标
                .create()
        }
        mmToast?.show()
    }
    open fun showToastFailure(msg:String?) {
        if (mmToast == null) {
            mmToast = MMToast.Builder(this)
                .setMessage(msg)
                .setSuccess(false) //设置是否成功图标
                .create()
        } else {
            mmToast?.cancel()
            mmToast = MMToast.Builder(this)
                .setMessage(msg)
                .setSuccess(false) //设置是否成功图标
                .create()
        }
        mmToast?.show()
    }

    /**
     * Swaps the title for the loading image; hideToolbarLoading swaps them back.
     */
    open fun showToolbarLoading() {
        findViewById<TextView?>(R.id.toolbar_title)?.apply {
            visibility = View.GONE
        }
        findViewById<ImageView?>(R.id.toolbar_loading)?.apply {
            visibility = View.VISIBLE
        }
    }

    open fun hideToolbarLoading() {
        findViewById<TextView?>(R.id.toolbar_title)?.apply {
            visibility = View.VISIBLE
        }
        findViewById<ImageView?>(R.id.toolbar_loading)?.apply {
            visibility = View.GONE
        }
        // Stops any animation the caller started on the loading image.
        findViewById<ImageView?>(R.id.toolbar_loading)?.clearAnimation()
    }

    open fun isLoading(): Boolean {
        // Returns false when the layout has no toolbar_loading view, since null never equals
        // VISIBLE.
        return findViewById<ImageView?>(R.id.toolbar_loading)?.visibility == View.VISIBLE
    }

    /**
     * 显示搜索的模糊搜索加载
     */
    open fun showSearchLoading() {
        // Hides the subtitle image while the fuzzy-search load runs; hideSearchLoading shows it
        // again.
        findViewById<ImageView?>(R.id.toolbar_subtitle_image)?.apply {
            visibility = View.GONE
        }
    }
    /**
     * 隐藏搜索的模糊搜索加载
     */
    open fun hideSearchLoading() {
        findViewById<ImageView?>(R.id.toolbar_subtitle_image)?.apply {
            visibility = View.VISIBLE
        }
    }

}
