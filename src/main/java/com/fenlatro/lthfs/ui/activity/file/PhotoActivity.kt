/*
 * Scans device storage for image files chosen by the "file" extra, shows them in a three-column
 * grid, and lets a logged-in user export the adapter's list into the system gallery. initView asks
 * for the manage-storage permission. Once it is granted, getData walks directories on the IO
 * dispatcher and appends to imageData, then posts message 2 to the handler. Message 2 fills the
 * adapter through setData and starts a staged progress popup, which messages 4 and 3 carry on.
 * start, run from initData and onRestart, fetches the user's export quota into size. The download
 * button compares that quota with the adapter's list size: if allowed it calls upNum, which
 * reports the count and then inserts each file into MediaStore; otherwise non-members go to a chat
 * or membership screen.
 */
package com.fenlatro.lthfs.ui.activity.file

import android.annotation.SuppressLint
import android.content.Intent
import android.content.pm.PackageManager
import android.database.Cursor
import android.net.Uri
import android.os.Environment
import android.os.Handler
import android.os.Message
import android.provider.MediaStore
import android.text.TextUtils
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView
import android.widget.Toolbar

import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.fenlatro.lthfs.R
import com.fenlatro.lthfs.base.BaseActivity
import com.fenlatro.lthfs.bean.FileInfo
import com.fenlatro.lthfs.bean.LoginResponse
import com.fenlatro.lthfs.bean.UploadVideoResponse
import com.fenlatro.lthfs.bean.UserDetailBean
import com.fenlatro.lthfs.chat.MyChatActivity
import com.fenlatro.lthfs.constant.ApiConfig
import com.fenlatro.lthfs.ui.activity.VipActivity
import com.fenlatro.lthfs.ui.activity.login.LoginActivity
import com.fenlatro.lthfs.ui.adapter.ImgAdapter
import com.fenlatro.lthfs.utils.APKVersionCodeUtils
import com.fenlatro.lthfs.utils.FileUtil
import com.fenlatro.lthfs.utils.Logger
import com.fenlatro.lthfs.utils.OkHttpUtils
import com.fenlatro.lthfs.utils.SaveUtil
import com.fenlatro.lthfs.utils.click
import com.fenlatro.lthfs.utils.isNotNull
import com.fenlatro.lthfs.utils.toast
import com.google.gson.Gson
import com.hjq.permissions.OnPermissionCallback
import com.hjq.permissions.Permission
import com.hjq.permissions.XXPermissions
import com.hyphenate.chat.ChatClient
import com.hyphenate.helpdesk.easeui.UIProvider
import com.hyphenate.helpdesk.easeui.util.IntentBuilder
import com.hyphenate.helpdesk.model.MessageHelper
import com.mumu.dialog.MMAlertDialog
import com.umeng.analytics.MobclickAgent
import com.white.progressview.HorizontalProgressView

import java.io.File

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.json.JSONObject

class PhotoActivity : BaseActivity() {
    /**
     * Built in setPopWindow, which initView calls. onDestroy dismisses it directly, so it relies
     * on initView having already run.
     */
    private lateinit var mPopupWindow: PopupWindow
    private lateinit var popview: View
    private var state: Int = 0
    /**
     * Remaining progress steps for the scan popup. Message 2 sets it from maxSize, and each
     * message-4 tick lowers it by one until the shown percentage reaches 100.
     */
    private var nums: Int = 0
    /**
     * Reused for each navigation from the grid; it holds only the most recently built intent.
     */
    private lateinit var intents: Intent
    /**
     * Value of the "file" extra. It picks the directories in getData, the adapter fill in setData
     * and the analytics label in upNum; a null or unmatched value scans nothing and leaves the
     * adapter as it is.
     */
    private var string: String? = null
    /**
     * Image count used by the progress arithmetic in the handler. DirAndroid and setData both set
     * it to imageData.size.
     */
    private var maxSize: Int = 0
    /**
     * Every matching file from every scanned directory is appended here, and the same list object
     * is handed to the adapter in setData.
     */
    private val imageData = ArrayList<FileInfo>()
    /**
     * Holds whatever imgAdapter.getList() returned at the last download tap or export.
     */
    private var imageTypeData = ArrayList<FileInfo>()
    private val FileList = ArrayList<FileInfo>()
    var wxOldPath =
        Environment.getExternalStorageDirectory().path + "/tencent/micromsg/download/"
    var wxPath =
        Environment.getExternalStorageDirectory().path + "/Android/data/com.tencent.mm/MicroMsg/Download"
    var qqOldPath =
        Environment.getExternalStorageDirectory().path + "/tencent/QQfile_recv"
    var qqPath =
        Environment.getExternalStorageDirectory().path + "/Android/data/com.tencent.mobileqq/Tencent/QQfile_recv"

    val sdpath = Environment.getExternalStorageDirectory().absolutePath

    /**
     * Request code matched in onRequestPermissionsResult; it stays 0 in the shown code.
     */
    private var PERMISSION_STATUS : Int = 0

    override fun layoutId(): Int {
        return R.layout.activity_photo
    }


    override fun onStart() {
        super.onStart()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Drops the pending delayed messages 3 and 4, so no progress step touches the popup or
        // views after the activity is gone.
        handler.removeCallbacksAndMessages(null)
        mPopupWindow.dismiss()
    }

    override fun initData() {
        val intent = intent
        if (intent != null) {
            // Read before start() so that getData and setData later see the requested image set.
            this.string = intent.getStringExtra("file")
        }
        // Fetches the export quota into size; until that request succeeds, size stays -1.
        start()
    }

    override fun initView() {
        setTop("图片选择")
        findViewById<TextView>(R.id.allTV).click {
            if (isNotNull(SaveUtil.token)) {
                //传递点击的数据  所有图片
                //友盟统计
                val map = HashMap<String, String>()
                map["name"] = "全部文件"
                MobclickAgent.onEvent(
                    this@PhotoActivity,
                    "img_click",
                    map
                )
                intents = Intent(
                    this@PhotoActivity,
                    PhotoCopyActivity::class.java
                )
                startActivity(intents)
            } else {
                startActivity(
                    Intent(
                        this@PhotoActivity,
                        LoginActivity::class.java
                    )
                )
            }

        }
        // The all-images shortcut keeps its click handler but is hidden, so it cannot be tapped
        // unless it is made visible again.
        findViewById<TextView>(R.id.allTV).visibility = View.GONE
        findViewById<Toolbar>(R.id.toolbar).setBackgroundColor(
            ContextCompat.getColor(
                this@PhotoActivity,
                R.color.white
            )
        )
        findViewById<RecyclerView>(R.id.imgList).layoutManager =
            GridLayoutManager(this@PhotoActivity, 3)
        findViewById<RecyclerView>(R.id.imgList).adapter = imgAdapter
        // The adapter receives the saved membership flag once, at view setup.
        imgAdapter.setMember(SaveUtil.member)
        imgAdapter.setOnItemClickListener(object : ImgAdapter.OnItemClickListener {
            // With a token, the tapped item is sent as Gson JSON under "file" to the preview
            // screen, and only position 0 also carries type=false. Without a token the login
            // screen opens instead.
            override fun onItemClick(pos: Int, item: FileInfo, data: Boolean) {

                if (isNotNull(SaveUtil.token)) {
                    //传递点击的数据
                    Log.d(TAG, "onItemLongClick: +++++++++++$pos")
                    intents = Intent(
                        this@PhotoActivity,
                        PhotoShowActivity::class.java
                    )
                    if (pos == 0) {
                        intents.putExtra("type", false)
                    }
                    //传递点击的数据
                    intents.putExtra(
                        "file",
                        Gson().toJson(item)
                    )
                    startActivity(intents)
                } else {
                    startActivity(
                        Intent(
                            this@PhotoActivity,
                            LoginActivity::class.java
                        )
                    )
                }

            }
        })
        imgAdapter.setLongItemClickListener(object : ImgAdapter.LongItemClickListener {
            override fun onItemLongClick(pos: Int, item: FileInfo) {

            }
        })
        findViewById<Button>(R.id.downloadBt).click {
            // Snapshot of the adapter list taken before the login check, so it is updated even
            // when the user is sent to log in.
            imageTypeData = imgAdapter.getList()
            if (isNotNull(SaveUtil.token)) {
                // Quota left after this export, where size is the server quota from start(). For
                // example, a quota of 5 with 8 files gives -3. If the quota request never
                // succeeded, size is -1, so any count gives a negative result and only members go
                // on.
                var size =
                    this@PhotoActivity.size - imgAdapter.getList().size//剩余可导出数量  如果小于0  那么判断是否是会员
                //判断渠道   华为就调转到人工客服  vivo跳转到会员中心
                if (size < 0 && !SaveUtil.member) {
                    //判断渠道
                    val flavor = APKVersionCodeUtils.getFlavor()
                    // The build flavor chooses where a non-member over quota is sent: one case
                    // opens the support chat, and the other named case and the default both open
                    // VipActivity.
                    when (flavor) {
                        "huawei" -> {
                            // The chat path runs only if the chat client has logged in before;
                            // otherwise the tap does nothing.
                            if (ChatClient.getInstance().isLoggedInBefore) {
                                // Sets how the chat screen draws names and avatars. Received
                                // messages start with the sender id and the default avatar, which
                                // the agent nickname, the official-account image and then the
                                // agent avatar each overwrite when present. Sent messages use the
                                // avatar from the saved user JSON.
                                UIProvider.getInstance()
                                    .setUserProfileProvider { context, message, userAvatarView, usernickView ->
                                        if (message.direct() === com.hyphenate.chat.Message.Direct.RECEIVE) {
                                            val agentInfo =
                                                MessageHelper.getAgentInfo(message)
                                            val officialAccount =
                                                message.officialAccount
                                            if (usernickView != null) {
                                                usernickView.text = message.from()
                                                if (agentInfo != null
                                                    && !TextUtils.isEmpty(agentInfo.nickname)
                                                ) {
                                                    usernickView.text = agentInfo.nickname
                                                }
                                            }
                                            if (userAvatarView != null) {
                                                userAvatarView.setImageResource(R.drawable.hd_default_avatar)
                                                if (officialAccount != null
                                                    && !TextUtils.isEmpty(officialAccount.img)
                                                ) {
                                                    var imgUrl = officialAccount.img
                                                    if (!TextUtils.isEmpty(imgUrl)) {
                                                        if (!imgUrl.startsWith("http")) {
                                                            imgUrl =
                                                                "http:" + imgUrl
                                                        }
                                                        Glide.with(context).load(imgUrl).apply(
                                                            RequestOptions.placeholderOf(
                                                                R.drawable.hd_default_avatar
                                                            )
                                                                .diskCacheStrategy(
                                                                    DiskCacheStrategy.ALL
                                                                )
                                                        )
                                                            .into(userAvatarView)
                                                    }
                                                }
                                                // Checked after the official-account image, so when
                                                // both exist the agent avatar, cropped to a circle,
                                                // is the one that finally loads.
                                                if (agentInfo != null
                                                    && !TextUtils.isEmpty(agentInfo.avatar)
                                                ) {
                                                    var strUrl = agentInfo.avatar
                                                    if (!TextUtils.isEmpty(strUrl)) {
                                                        if (!strUrl.startsWith("http")) {
                                                            strUrl = "http:" + strUrl
                                                        }
                                                        Glide.with(context).load(strUrl).apply(
                                                            RequestOptions.placeholderOf(
                                                                R.drawable.hd_default_avatar
                                                            )
                                                                .diskCacheStrategy(
                                                                    DiskCacheStrategy.ALL
                                                                ).circleCrop()
                                                        )
                                                            .into(userAvatarView)
                                                    }
                                                }
                                            }
                                        } else {
                                            // The saved user JSON is parsed on each draw; an empty
                                            // or null value leaves the view as the chat library
                                            // set it.
                                            if (!SaveUtil.userBean.isNullOrEmpty()) {
                                                val bean = Gson().fromJson(
                                                    SaveUtil.userBean,
                                                    LoginResponse.UserBean::class.java
                                                )
                                                Glide.with(context).load(bean.avatar)
                                                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                                                    .placeholder(R.drawable.hd_default_avatar)
                                                    .into(userAvatarView)
                                            }
                                        }
                                    }
                                //跳转到人工客服
                                //设置参数
                                val intent = IntentBuilder(this@PhotoActivity)
                                    .setTargetClass(MyChatActivity::class.java) //必填项
                                    .setServiceIMNumber("YOUR_KEFU_IM_NUMBER") //必填项，设置要进的技能组
                                    .setTitleName("客服") //当前页面title 的名称
                                    .setShowUserNick(true) //设置是否显示昵称
                                    .build()
                                //这里往会话中发送了一条文本消息，该消息会在聊天界面中显示出来
                                val message = com.hyphenate.chat.Message.createTxtSendMessage(
                                    "照片导出",
                                    "YOUR_KEFU_IM_NUMBER"
                                )
                                ChatClient.getInstance().chatManager().sendMessage(message)
                                this@PhotoActivity.startActivity(intent)
                            }
                        }
                        "vivo" -> {
                            val intent = Intent(this@PhotoActivity, VipActivity::class.java)
                            this@PhotoActivity.startActivity(intent)
                        }
                        else -> {
                            val intent = Intent(this@PhotoActivity, VipActivity::class.java)
                            this@PhotoActivity.startActivity(intent)
                        }
                    }
                } else {
                    // Reached by members and by users still within quota. Zero selected files only
                    // shows a toast, and no request is sent.
                    if (imgAdapter.getList().size > 0) {
                        //调用接口  上报导出数量
                        upNum(imgAdapter.getList().size)
                    } else toast(this@PhotoActivity, "请选择图片")
                }
            } else {
                startActivity(
                    Intent(
                        this@PhotoActivity,
                        LoginActivity::class.java
                    )
                )
            }
        }
        //初始化popWindow
        setPopWindow()
        // Scanning starts only when every requested permission is granted; a partial grant does
        // nothing further.
        XXPermissions.with(this)
            .permission(Permission.MANAGE_EXTERNAL_STORAGE)
            .request(object : OnPermissionCallback {
                override fun onGranted(permissions: MutableList<String>, all: Boolean) {
                    if (all) {
                        //获取数据
                        showLoading("正在加载中")
                        // lifecycleScope resumes on the main thread after withContext, so message
                        // 2 is posted only once getData has finished writing imageData and
                        // maxSize.
                        lifecycleScope.launch {

                            withContext(Dispatchers.IO){
                                getData()
                            }

                            val msgs = Message()
                            msgs.what = 2
                            handler.sendMessage(msgs)
                        }
                    }
                }

                override fun onDenied(permissions: MutableList<String>, never: Boolean) {
                    // never is true when the denial is permanent; then the system settings page
                    // for the permission is opened, since asking again would show no prompt.
                    if (never) {
                        toast(this@PhotoActivity, "请打开存储权限")
                        // 如果是被永久拒绝就跳转到应用权限系统设置页面
                        XXPermissions.startPermissionActivity(
                            this@PhotoActivity,
                            permissions
                        )
                    } else {
                        toast(this@PhotoActivity, "请打开存储权限")
                        Log.d("TAG", "onDenied: +++++++++++1")
                    }
                }
            })

    }

    /**
     * 获取Android/WeChat/Photo
     */
    suspend fun getData(){
        // Each DirAndroid call appends to the same imageData, so the result is the union of all
        // listed directories. Missing directories return early through DirAndroid's exists check.
        // "allimg" walks the whole storage root with DirAndroid, which does not skip any folder.
        when (string) {
            "allimg" -> {
                val sdpath = Environment.getExternalStorageDirectory().absolutePath
                val dirFile = File(sdpath)
                DirAndroid(dirFile)
            }
            "img" -> {
                val Path = Environment.getExternalStorageDirectory().path + "/DCIM/Camera"
                val Paths = Environment.getExternalStorageDirectory().path + "/Pictures"
                val Path2 = Environment.getExternalStorageDirectory().path + "/Photo"
                val Path3 = Environment.getExternalStorageDirectory().path + "/image"
                val Path4 = Environment.getExternalStorageDirectory().path + "/Android/data/com.afa.recovery"
                DirAndroid(File(Path))
                DirAndroid(File(Paths))
                DirAndroid(File(Path2))
                DirAndroid(File(Path3))

                DirAndroid(File(Path4))
            }
            "wximg" -> {
                val Path =
                    Environment.getExternalStorageDirectory().path + "/Android/data/com.tencent.mm/MicroMsg"
                val Paths =
                    Environment.getExternalStorageDirectory().path + "/Pictures/WeiXin"
                val Path2 = Environment.getExternalStorageDirectory().path + "/tencent/MicroMsg"

                DirAndroid(File(Path))
                DirAndroid(File(Paths))
                DirAndroid(File(Path2))
            }
            "qqimg" -> {
                val Path =
                    Environment.getExternalStorageDirectory().path + "/Android/data/com.tencent.mobileqq/Tencent"
                val Paths =
                    Environment.getExternalStorageDirectory().path + "/Pictures/QQ"
                val Path2 = Environment.getExternalStorageDirectory().path + "/tencent/MobileQQ"
                val Path3 = Environment.getExternalStorageDirectory().path + "/tencent/QQ_Images"
                DirAndroid(File(Path))
                DirAndroid(File(Paths))
                DirAndroid(File(Path2))
                DirAndroid(File(Path3))
            }

        }
    }

    //设置数据
    fun setData() {
        // All four cases do the same thing: hand imageData to the adapter, call setBoolean(true)
        // and clear the loading view. Any other value skips all three.
        when (string) {
            "allimg" -> {
                imgAdapter.setList(imageData)
                imgAdapter.setBoolean(true)
                hideLoadings()
            }
            "img" -> {
                imgAdapter.setList(imageData)
                imgAdapter.setBoolean(true)
                hideLoadings()
            }
            "wximg" -> {
                imgAdapter.setList(imageData)
                imgAdapter.setBoolean(true)
                hideLoadings()
            }
            "qqimg" -> {
                imgAdapter.setList(imageData)
                imgAdapter.setBoolean(true)
                hideLoadings()
            }
        }
        // maxSize follows imageData after every setData, even when the "file" value matches no
        // case and the adapter is left untouched.
        maxSize = imageData.size

    }

    /**
     * 初始化popWindow
     */
    @SuppressLint("WrongConstant")
    private fun setPopWindow() {
        // Inflated with no parent, because the PopupWindow owns the view.
        popview =
            LayoutInflater.from(this@PhotoActivity).inflate(R.layout.layout_photo_dialog, null)

        mPopupWindow = PopupWindow(popview, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT)
        mPopupWindow.isFocusable = true
        // The popup is 80 percent of the display width, so a 1080-pixel display gives 864.
        mPopupWindow.width = windowManager.defaultDisplay.width * 8 / 10
        mPopupWindow.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_STATE_UNCHANGED
        // This replaces the value set on the line above, so the popup keeps ADJUST_RESIZE.
        mPopupWindow.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
        // Touches are not delivered to the popup and outside taps do not close it. Only the
        // handler closes it, through message 3 or the zero-result branch of message 4, and the
        // dismiss listener then restores full background alpha.
        mPopupWindow.isTouchable = false
        mPopupWindow.isOutsideTouchable = false
        mPopupWindow.animationStyle = R.style.PopAnimation
        mPopupWindow.setOnDismissListener { bgAlpha(1f) }
        if (mPopupWindow.isShowing) {
            mPopupWindow.dismiss()
        }
    }

    /**
     * Export quota from the user-detail request; -1 means it has not been loaded.
     */
    private var size: Int = -1

    override fun start() {

        // Without a token no request is made and size keeps its previous value. A response whose
        // data is null also leaves imgStr and size unchanged, and an error is only logged.
        if (isNotNull(SaveUtil.token)) {
            val json = JSONObject()
            json.put(
                "token",
                SaveUtil.token
            )
            Logger.d("test", "用户详情 json")
            OkHttpUtils.getInstance()
                .postJson(ApiConfig.requestUserDetail,
                    json.toString(),
                    object : OkHttpUtils.HttpCallBack {
                        @SuppressLint("SetTextI18n")
                        override fun onSuccess(data: JSONObject) {
                            Logger.d("test", "用户详情 data:$data")
                            val bean = Gson().fromJson(
                                data.toString(),
                                UserDetailBean::class.java
                            )
                            if (bean.data == null) return
                            imgStr = bean.data!!.avatar
                            size = bean.data!!.upimg_num
                        }

                        override fun onError(meg: String?) {
                            Logger.d("test", "用户详情 meg:$meg")
                        }
                    })
        }


    }

    override fun onRestart() {
        super.onRestart()

        // The quota is read again each time the activity comes back to the foreground, so a change
        // made on another screen is seen before the next export.
        start()



    }

    private var num: Int = -1


    //计时器 handler
    @SuppressLint("SetTextI18n")
    var handler: Handler = object : Handler() {
        @SuppressLint("HandlerLeak")
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            when (msg.what) {
                //1图片
                1 -> {
                    setData()

                }
                2 -> {
                    //展示popWindow  并且执行方法
                    hideLoading()
                    setData()
                    bgAlpha(0.5f)
                    mPopupWindow.showAtLocation(popview, Gravity.CENTER, 0, 0)

                    // The progress runs in 10-point steps, one per 500 found images, ten at most. With
                    // maxSize = 1200, nums = 1200 / 500 + 1 = 3, so the first shown percentage is
                    // 100 - 30 = 70 and the count is (1200 / 100) * 70 = 840.
                    nums = (maxSize / 500 + 1).coerceAtMost(10)
                    Log.d(TAG, "handleMessage: +++++++++$nums")
                    var num = 100 - nums * 10
                    // Integer division rounds the shown count down to whole hundreds of images, so
                    // with maxSize 80 it reads 0 until the last step.
                    var size = (maxSize / 100) * num
                    // One step is used up here. The bar animates to 100 over the remaining steps
                    // times one second; for example, nums 3 becomes 2 and the animation takes 2000
                    // ms.
                    nums -= 1
                    popview.findViewById<TextView>(R.id.numTV).text = "$num%"
                    popview.findViewById<HorizontalProgressView>(R.id.progress_circular)
                        .setProgressInTime(100, nums * 1000)

                    popview.findViewById<TextView>(R.id.content).text = "已扫描到${size}张图片"

                    val msg = Message()
                    msg.what = 4
                    sendMessageDelayed(msg, 1500)
                }
                // The dialog reports imageData.size, which at this point equals the maxSize shown
                // on the final progress step.
                3 -> {
                    bgAlpha(1f)
                    mPopupWindow.dismiss()
                    MMAlertDialog.showDialog(
                        this@PhotoActivity,
                        "提示",
                        "已为你扫描到${imageData.size}张图片",
                        null,
                        "确定",
                        false,
                        null
                    ) { dialog, which ->
                        dialog.dismiss()
                    }
                }
                4 -> {
                    // Continuing the 1200-image trace: the ticks show 80% (960), then 90% (1080),
                    // then 100%, when the true total appears and message 3 follows 2000 ms later.
                    var num = 100 - nums * 10
                    var size = (maxSize / 100) * num
                    popview.findViewById<TextView>(R.id.numTV).text = "$num%"
                    if (num == 100) {
                        // With no images found, for example maxSize 0, nums starts at 1, the first
                        // tick reaches 100, and the popup closes. The empty-state view then
                        // replaces the bottom bar instead of showing a dialog.
                        if (maxSize != 0) {
                            popview.findViewById<TextView>(R.id.content).text = "已扫描到${maxSize}张图片"
                            val msg = Message()
                            msg.what = 3
                            sendMessageDelayed(msg, 2000)
                        } else {
                            bgAlpha(1f)
                            mPopupWindow.dismiss()
                            findViewById<LinearLayout>(R.id.bottomLin).visibility = View.GONE
                            findViewById<LinearLayout>(R.id.no_more).visibility = View.VISIBLE
                            isNotNull(SaveUtil.token)
                        }
                    } else {
                        nums -= 1
                        popview.findViewById<TextView>(R.id.content).text = "已扫描到${size}张图片"
                        val msg = Message()
                        msg.what = 4
                        sendMessageDelayed(msg, 1500)
                    }
                }
            }
        }
    }


    /**
     * 上报导出图片数量并保存到相册
     */
    fun upNum(i: Int) {

        // Without a token nothing is sent and nothing is exported.
        if (isNotNull(SaveUtil.token)) {
            val json = JSONObject()
            json.put(
                "token",
                SaveUtil.token
            )
            json.put("upimg_num", i)
            Logger.d("test", "upvideo_num json: upimg_num=$i")
            OkHttpUtils.getInstance()
                .postJson(ApiConfig.upNum,
                    json.toString(),
                    object : OkHttpUtils.HttpCallBack {
                        @SuppressLint("SetTextI18n")
                        override fun onSuccess(data: JSONObject) {
                            Logger.d("test", "upvideo_num data:$data")
                            val bean = Gson().fromJson(
                                data.toString(),
                                UploadVideoResponse::class.java
                            )
                            // Files are exported only when the server answers status 1; any other
                            // status, or an error, leaves the gallery unchanged.
                            if (bean.status != 1) return
                            //友盟统计
                            val map = HashMap<String, String>()
                            // A null or unknown "file" value sends the analytics event with an
                            // empty map.
                            when (string) {
                                "allimg" -> map["name"] = "所有照片—立即导出"
                                "img" -> map["name"] = "相册照片—立即导出"
                                "wximg" -> map["name"] = "微信照片—立即导出"
                                "qqimg" -> map["name"] = "QQ照片—立即导出"
                            }
                            MobclickAgent.onEvent(
                                this@PhotoActivity,
                                "img_click",
                                map
                            )

                            //遍历保存到相册
                            imageTypeData = imgAdapter.getList()
                            // The range is empty when the adapter list has no items, because 0..-1
                            // has no elements.
                            for (i in 0..imgAdapter.getList().size - 1) {
                                // Each insert is wrapped on its own, so one failing file is logged
                                // and the loop goes on to the next. The scan broadcast and the
                                // final toast still follow.
                                try {
                                    MediaStore.Images.Media.insertImage(
                                        contentResolver,
                                        imgAdapter.getList().get(i).filePath,
                                        imgAdapter.getList().get(i).fileName,
                                        null
                                    )
                                } catch (e: Exception) {
                                    e.printStackTrace()
                                }
                                // Asks the media scanner to index the source path, whether or not
                                // the insert above worked.
                                this@PhotoActivity.sendBroadcast(
                                    Intent(
                                        Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                                        Uri.fromFile(File(imgAdapter.getList()[i].filePath))
                                    )
                                )

                            }
                            toast(this@PhotoActivity, "已导出到相册")


                        }

                        override fun onError(meg: String?) {
                            Logger.d("test", "用户详情 meg:$meg")
                        }
                    })
        }
    }

    private var imgAdapter = ImgAdapter()
    private var qqNum = -1
    private var wxNum = -1
    private var imgNum = -1
    private var permissionFlag = true
    private var imgStr = ""

    private var cur: Int? = 0
    private var list = mutableListOf(
        "1.工程师1对1远程协助服务",
        "2.数据越早恢复，效率越好",
        "3.若未能成功恢复且通过其他渠道成 功恢复，可凭相关凭证双倍赔付。"
    )

    var dirAllStrArr = ArrayList<String>()

    /**
     * 获取媒体库中的所有图片
     */
    fun getImages() {
        val projection = arrayOf(
            MediaStore.Images.Media.MIME_TYPE,
            MediaStore.Images.Media.SIZE,
            MediaStore.Images.Media.DATE_MODIFIED,
            MediaStore.Images.Media._ID,
            MediaStore.Images.Media.DATA,
            MediaStore.Images.Media.DISPLAY_NAME,
        )
        val mContentResolver = contentResolver
        val cursor: Cursor = contentResolver.query(
            MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
            projection,
            null,
            null,
            MediaStore.Images.Media.DATE_MODIFIED + "  desc"

        )!!
        val cursors: Cursor = mContentResolver.query(
            MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
            projection,
            null,
            null,
            MediaStore.Images.Media.DATE_MODIFIED + "  desc"

        )!!
        while (cursor.moveToNext()) {
            val filePath: String =
                cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA))
            val fileInfo = FileUtil.getFileInfoFromFile(File(filePath))
            if (fileInfo.fileSize > 1024) imageData.add(fileInfo)
        }
        cursor.close()
        while (cursors.moveToNext()) {
            val filePaths: String =
                cursors.getString(cursors.getColumnIndex(MediaStore.Images.Media.DATA))
            val fileInfo = FileUtil.getFileInfoFromFile(File(filePaths))
            if (fileInfo.fileSize > 1024) imageData.add(fileInfo)
        }
        cursors.close()
    }

    /**
     * 遍历Android手机sd卡中的所有文件
     */

    fun DirAll(dirFile: File) {
        if (!dirFile.exists()) return
        val files = dirFile.listFiles() ?: return
        for (file in files) {
            if (file.isDirectory) {
                val fileName = file.name
                if (fileName.endsWith("Android")) continue
                DirAll(file)
            } else {
                // Only these nine suffixes count as images, so "a.tiff" and "a.ico" are not
                // collected.
                val fileName = file.name.lowercase()
                // Extension matching ignores case, so "A.JPG" is collected as well.
                if (fileName.endsWith(".jpg") || fileName.endsWith(".jpeg") || fileName.endsWith(".bmp") || fileName.endsWith(".gif") || fileName.endsWith(
                        ".png"
                    ) || fileName.endsWith(".icon") || fileName.endsWith(".emf") || fileName.endsWith(".tif") || fileName.endsWith(
                        ".wmf"
                    )
                ) {
                    // A path that already ends in the separator, such as a root "/", gets no
                    // second one; otherwise one is inserted between the directory and the file
                    // name.
                    if (dirFile.path.endsWith(File.separator)) {
                        val fileInfo =
                            FileUtil.getFileInfoFromFile(File(dirFile.path + file.name))
                        // Files of 1024 bytes or less are left out. The same size rule applies in
                        // each scanner in this class.
                        if (fileInfo.fileSize > 1024) imageData.add(fileInfo)
                    } else {
                        val fileInfo = FileUtil.getFileInfoFromFile(
                            File(dirFile.path + File.separator + file.name)
                        )
                        if (fileInfo.fileSize > 1024) imageData.add(fileInfo)
                    }
                }
            }
        }
    }

    /**
     * Same walk as DirAll but with no directory skipped. Every return, nested ones included,
     * writes maxSize, so after the outermost call it equals the total in imageData.
     */
    fun DirAndroid(dirFile: File) {
        if (!dirFile.exists()) return
        val files = dirFile.listFiles() ?: return
        for (file in files) {
            if (file.isDirectory) {
                DirAndroid(file)
            } else {
                val fileName = file.name.lowercase()
                if (fileName.endsWith(".jpg") || fileName.endsWith(".jpeg") || fileName.endsWith(".bmp") || fileName.endsWith(".gif") || fileName.endsWith(
                        ".png"
                    ) || fileName.endsWith(".icon") || fileName.endsWith(".emf") || fileName.endsWith(".tif") || fileName.endsWith(
                        ".wmf"
                    )
                ) {
                    if (dirFile.path.endsWith(File.separator)) {
                        val fileInfo =
                            FileUtil.getFileInfoFromFile(File(dirFile.path + file.name))
                        if (fileInfo.fileSize > 1024) imageData.add(fileInfo)
                    } else {
                        val fileInfo = FileUtil.getFileInfoFromFile(
                            File(dirFile.path + File.separator + file.name)
                        )
                        if (fileInfo.fileSize > 1024) imageData.add(fileInfo)
                    }
                }
            }
        }
        maxSize = imageData.size

    }

    /**
     * Files in the top directory go through the same suffix and size checks, while every
     * subdirectory is handed to DirAndroid, which also updates maxSize.
     */
    fun dirOther(dirFile: File) {
        if (!dirFile.exists()) return
        val files = dirFile.listFiles() ?: return
        for (file in files) {
            if (file.isDirectory) {
                val fileName = file.name
                if (fileName.endsWith("/DCIM/Camera") &&
                    fileName.endsWith("/Pictures") &&
                    fileName.endsWith("Photo") &&
                    fileName.endsWith("/image")
                ) {
                    continue
                }
                DirAndroid(file)
            } else {
                val fileName = file.name.lowercase()
                if (fileName.endsWith(".jpg") || fileName.endsWith(".jpeg") || fileName.endsWith(".bmp") || fileName.endsWith(".gif") || fileName.endsWith(
                        ".png"
                    ) || fileName.endsWith(".icon") || fileName.endsWith(".emf") || fileName.endsWith(".tif") || fileName.endsWith(
                        ".wmf"
                    )
                ) {
                    if (dirFile.path.endsWith(File.separator)) {
                        val fileInfo =
                            FileUtil.getFileInfoFromFile(File(dirFile.path + file.name))
                        if (fileInfo.fileSize > 1024) imageData.add(fileInfo)
                    } else {
                        val fileInfo = FileUtil.getFileInfoFromFile(
                            File(dirFile.path + File.separator + file.name)
                        )
                        if (fileInfo.fileSize > 1024) imageData.add(fileInfo)
                    }
                }
            }
        }
    }

    //授权结果
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        // Only the code PERMISSION_STATUS is handled here. Granted results set permissionFlag;
        // anything else is just logged.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        when (requestCode) {
            PERMISSION_STATUS -> {
                if (grantResults.size > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED
                    && grantResults[1] == PackageManager.PERMISSION_GRANTED
                    && grantResults[2] == PackageManager.PERMISSION_GRANTED
                    && grantResults[3] == PackageManager.PERMISSION_GRANTED
                    && grantResults[4] == PackageManager.PERMISSION_GRANTED
                ) {
                    permissionFlag = true
                } else {
                    Log.d(
                        TAG,
                        "onRequestPermissionsResult: +++++++++++++请打开手机相应权限"
                    )
                }

            }
        }
    }
}
