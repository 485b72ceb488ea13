/*
 * Scans shared storage for video files, shows them in a three-column grid and exports them into a
 * storage folder and the media library. initView asks for full storage access. Once it is granted,
 * getData walks the folders picked by the "file" extra on the IO dispatcher and fills imageData.
 * Message 2 on the handler then binds the list and plays a timed progress popup through messages 4
 * and 3, paced by maxSize and nums. The export button needs a login token and compares the adapter
 * list with the server allowance that start stores in size, then opens a paywall or chat screen or
 * calls upNum.
 */
package com.fenlatro.lthfs.ui.activity.file

import android.annotation.SuppressLint
import android.content.ContentResolver
import android.content.Intent
import android.content.pm.PackageManager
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
import com.fenlatro.lthfs.ui.activity.PlayVideoActivity
import com.fenlatro.lthfs.ui.activity.VipActivity
import com.fenlatro.lthfs.ui.activity.login.LoginActivity
import com.fenlatro.lthfs.ui.adapter.ImgAdapter
import com.fenlatro.lthfs.utils.APKVersionCodeUtils
import com.fenlatro.lthfs.utils.BooleanUtil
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

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.json.JSONObject

import java.io.File

/**
 * getData fills imageData off the main thread, and the handler reads it only after the coroutine
 * posts message 2, so reading the list waits for the scan to finish.
 */
class VideoActivity : BaseActivity() {
    /**
     * Number of videos found by the scan, set by setData and, as a running count, by DirAndroid.
     * The progress popup reads it to compute the counts it shows.
     */
    private var maxSize = 0

    private lateinit var intents: Intent
    private lateinit var popview: View //控件
    private lateinit var mPopupWindow: PopupWindow //弹窗

    /**
     * Scan results: getData, DirAndroid, dirOther, DirAll and getImages append to it, and setData
     * hands it to the adapter.
     */
    private val imageData by lazy { arrayListOf<FileInfo>() }
    private val imageTypeData by lazy { arrayListOf<FileInfo>() }
    private val FileList by lazy { arrayListOf<FileInfo>() }

    var wxOldPath = Environment.getExternalStorageDirectory().path + "/tencent/micromsg/download/"
    var wxPath =
        Environment.getExternalStorageDirectory().path + "/Android/data/com.tencent.mm/MicroMsg/Download"
    var qqOldPath = Environment.getExternalStorageDirectory().path + "/tencent/QQfile_recv"
    var qqPath =
        Environment.getExternalStorageDirectory().path + "/Android/data/com.tencent.mobileqq/Tencent/QQfile_recv"
    val sdpath = Environment.getExternalStorageDirectory().absolutePath

    //适配器
    private var imgAdapter = ImgAdapter()
    /**
     * Request code matched in onRequestPermissionsResult; zero by default.
     */
    private var PERMISSION_STATUS = 0
    private var permissionFlag = true
    /**
     * Export folder under the storage root; upNum copies each video here before adding it to the
     * media library.
     */
    private var path = Environment.getExternalStorageDirectory().path + "/dianzi/Video"
    /**
     * Export allowance from the server, set from upvideo_num in start. It stays 0 until that reply
     * arrives, so until then any non-empty list counts as over the allowance for non-members.
     */
    private var size = 0
    /**
     * Source key from the "file" extra; getData, setData and upNum branch on it. An unmatched key
     * scans nothing and leaves the adapter list unset.
     */
    private var string: String? = null

    /**
     * Ten-percent steps still to show in the progress popup; set by message 2 and counted down by
     * each message 4.
     */
    private var nums = 0
    private var cur: Int? = 0

    /**
     * Created while the activity is constructed, so its messages run on the main thread. Messages
     * 2, 4 and 3 run in that order to animate the scan result, and each 4 reposts itself every 1.5
     * s until 100%.
     */
    var handler: Handler = @SuppressLint("HandlerLeak")
    object : Handler() {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            when (msg.what) {
                // Rebinds the adapter to imageData without touching the popup.
                1 -> {
                    setData()
                }

                // Sent once the IO scan has finished, so setData sees the complete imageData
                // before the popup opens.
                2 -> {
                    // Closes the loading view shown when the permission was granted.
                    hideLoading()
                    setData()
                    //设置背景颜色
                    bgAlpha(0.5f)
                    //弹窗位置设置
                    mPopupWindow.showAtLocation(popview, Gravity.CENTER, 0, 0)
                    // nums is how many 10% steps remain, ten at most. For maxSize = 1200, nums = 3, so num = 70
                    // and size = 1200 / 100 * 70 = 840. The ticks then show 80% and 960, then 90%
                    // and 1080, then 100%.
                    nums = (maxSize / 500 + 1).coerceAtMost(10)
                    val num = 100 - nums * 10
                    val size = maxSize / 100 * num
                    // Counted down now, so the first message 4, 1.5 s later, shows the next step
                    // up.
                    nums--
                    popview.findViewById<TextView>(R.id.numTV).text = "$num%"
                    popview.findViewById<HorizontalProgressView>(R.id.progress_circular)
                        .setProgress(num)
                    popview.findViewById<TextView>(R.id.content).text = "已扫描到${size}个视频"
                    // Starts the 1.5 s tick chain handled by case 4.
                    val msg = Message()
                    msg.what = 4
                    sendMessageDelayed(msg, 1500)
                }

                // Sent 2 s after the popup reached 100% with at least one video; it closes the
                // popup and reports imageData.size in a dialog.
                3 -> {
                    bgAlpha(1f)
                    //弹窗消失
                    mPopupWindow.dismiss()
                    MMAlertDialog.showDialog(
                        this@VideoActivity,
                        "提示",
                        "已为你扫描到${imageData.size}个视频", null, "确定", false, null
                    ) { dialog, which -> dialog.dismiss() }
                }

                4 -> {

                    Log.d(TAG, "handleMessage: ++++++++++++++${nums}")
                    // Same formula as case 2 with the current nums. For maxSize = 50 the integer
                    // step 50 / 100 is 0, so the tick before 100% shows 0 videos and only the
                    // final text shows 50.
                    val num = 100 - nums * 10
                    val size = maxSize / 100 * num
                    popview.findViewById<TextView>(R.id.numTV).text = "$num%"
                    popview.findViewById<HorizontalProgressView>(R.id.progress_circular)
                        .setProgress(num)
                    // nums reaches 0 on the last tick, giving num = 100, and no further 4 is
                    // posted from here.
                    if (num == 100) {
                        // With no videos the popup closes at once and no dialog follows. For
                        // maxSize = 0, nums starts at 1 and case 2 shows 90%; this tick then shows
                        // 100% and swaps the bottom bar for the empty view.
                        if (maxSize != 0) {
                            popview.findViewById<TextView>(R.id.content).text = "已扫描到${maxSize}个视频"
                            val msg = Message()
                            msg.what = 3
                            sendMessageDelayed(msg, 2000)
                        } else {
                            bgAlpha(1f)
                            //弹窗消失
                            mPopupWindow.dismiss()
                            findViewById<LinearLayout>(R.id.bottomLin).visibility = View.GONE
                            findViewById<LinearLayout>(R.id.no_more).visibility = View.VISIBLE
                        }

                    } else {
                        // Moves one step closer to 100% for the next tick.
                        nums--
                        popview.findViewById<TextView>(R.id.content).text = "已扫描到${size}个视频"
                        val msg = Message()
                        msg.what = 4
                        sendMessageDelayed(msg, 1500)
                    }

                }
            }

        }
    }
    var dirAllStrArr = ArrayList<String>()
    override fun onDestroy() {
        super.onDestroy()
        // Drops pending 2, 3 or 4 messages, so none of them runs against the dismissed popup after
        // the activity is gone.
        handler.removeCallbacksAndMessages(null)
        // mPopupWindow is lateinit and set in initView, so this relies on initView having run
        // before destruction.
        mPopupWindow.dismiss()
    }

    override fun layoutId(): Int = R.layout.activity_photo

    override fun initData() {
        intent?.apply {
            // The "file" extra is "video", "qqVideo", "ddVideo" or "wxVideo". It picks the scan
            // roots in getData and the analytics label in upNum.
            string = getStringExtra("file")
        }
    }

    override fun initView() {
        setTop("视频选择")
        // The view is hidden a few lines below, so this handler only runs if something shows it
        // again.
        findViewById<TextView>(R.id.allTV).click {
            if (isNotNull(SaveUtil.token)) {
                val map: HashMap<String, String> = HashMap()
                map["name"] = "全部文件"
                MobclickAgent.onEvent(this, "img_click", map)
                intents = Intent(this, VideoCopyActivity::class.java)
                startActivity(intents)
            } else {
                startActivity(Intent(this, LoginActivity::class.java))
            }
        }
        findViewById<TextView>(R.id.allTV).visibility = View.GONE
        findViewById<Toolbar>(R.id.toolbar).setBackgroundColor(
            ContextCompat.getColor(
                this, R.color.white
            )
        )
        // Three-column grid; the adapter receives its list later, from setData.
        findViewById<RecyclerView>(R.id.imgList).layoutManager = GridLayoutManager(this, 3)
        findViewById<RecyclerView>(R.id.imgList).adapter = imgAdapter
        // SaveUtil.member is read once here, when the view is built.
        imgAdapter.member = SaveUtil.member
        // Builds popview and mPopupWindow before the permission request, because message 2 uses
        // both.
        setPopWindow()
        //关于适配器的监听
        imgAdapter.setOnItemClickListener(object : ImgAdapter.OnItemClickListener {
            //点击事件
            override fun onItemClick(
                pos: Int,
                item: FileInfo,
                data: Boolean
            ) {
                // Playing needs a login token; without one the user goes to the login screen.
                if (isNotNull(SaveUtil.token)) {
                    intents = Intent(this@VideoActivity, PlayVideoActivity::class.java)
                    // Only the first grid position sends type = false; other items start the
                    // player without that extra.
                    if (pos == 0) {
                        intents.putExtra("type", false)
                    }
                    intents.putExtra("url", item.filePath)
                    startActivity(intents)
                } else {
                    startActivity(Intent(this@VideoActivity, LoginActivity::class.java))
                }

            }
        })
        imgAdapter.setLongItemClickListener(object : ImgAdapter.LongItemClickListener {
            //长按事件
            override fun onItemLongClick(
                pos: Int,
                item: FileInfo
            ) {
                // A long press only logs the position.
                Log.d(TAG, "onItemLongClick: +++++++++++" + pos)
            }
        })

        findViewById<Button>(R.id.downloadBt).click {
            if (isNotNull(SaveUtil.token)) {
                // Non-members may export only up to the allowance in size. For size = 5 and 7
                // entries, 5 - 7 = -2, so the build flavor decides where the user is sent: support
                // chat for "huawei", the VIP screen otherwise. Members always take the export
                // branch.
                if (size - imgAdapter.list.size < 0 && !SaveUtil.member) {
                    //没购买
                    when (APKVersionCodeUtils.getFlavor()) {
                        "huawei" -> {
                            // Without an earlier chat login, the click does nothing for this
                            // flavor.
                            if (ChatClient.getInstance().isLoggedInBefore) {
                                // Sets how chat bubbles show names and avatars. Received messages
                                // use the agent's nickname and avatar or the account image; sent
                                // ones use the avatar from the stored user JSON.
                                UIProvider.getInstance().setUserProfileProvider { context, message, userAvatarView, usernickView ->
                                    if (message.direct() === com.hyphenate.chat.Message.Direct.RECEIVE) {
                                        val agentInfo = MessageHelper.getAgentInfo(message)
                                        val officialAccount = message.officialAccount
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
                                                        imgUrl = "http:$imgUrl"
                                                    }
                                                    Glide.with(context).load(imgUrl).apply(
                                                        RequestOptions.placeholderOf(R.drawable.hd_default_avatar)
                                                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                                                    )
                                                        .into(userAvatarView)
                                                }
                                            }
                                            // Loaded after the account image into the same view,
                                            // so a non-empty agent avatar takes its place, drawn
                                            // as a circle.
                                            if (agentInfo != null
                                                && !TextUtils.isEmpty(agentInfo.avatar)
                                            ) {
                                                var strUrl = agentInfo.avatar
                                                if (!TextUtils.isEmpty(strUrl)) {
                                                    if (!strUrl.startsWith("http")) {
                                                        strUrl = "http:$strUrl"
                                                    }
                                                    Glide.with(context).load(strUrl).apply(
                                                        RequestOptions.placeholderOf(R.drawable.hd_default_avatar)
                                                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                                                            .circleCrop()
                                                    )
                                                        .into(userAvatarView)
                                                }
                                            }
                                        }
                                    } else {
                                        // With no saved user JSON, the sent-message avatar view is
                                        // left as it is.
                                        if (!SaveUtil.userBean.isNullOrEmpty()) {
                                            val user = Gson().fromJson(
                                                SaveUtil.userBean,
                                                LoginResponse.UserBean::class.java
                                            )
                                            Glide.with(context).load(user.avatar)
                                                .diskCacheStrategy(DiskCacheStrategy.ALL)
                                                .placeholder(R.drawable.hd_default_avatar)
                                                .into(userAvatarView)
                                        }
                                    }
                                }
                                // Builds the chat screen intent; a text message goes to the same
                                // service number before the screen opens.
                                val intent = IntentBuilder(this)
                                    .setTargetClass(MyChatActivity::class.java)
                                    .setServiceIMNumber("YOUR_KEFU_IM_NUMBER")
                                    .setTitleName("客服")
                                    .setShowUserNick(true)
                                    .build()
                                //构建文本消息
                                val textMessage =
                                    com.hyphenate.chat.Message.createTxtSendMessage(
                                        "视频导出",
                                        "YOUR_KEFU_IM_NUMBER"
                                    )
                                //发送消息
                                ChatClient.getInstance().chatManager().sendMessage(textMessage)
                                startActivity(intent)
                            }


                        }

                        "vivo" -> {

                            startActivity(Intent(this, VipActivity::class.java))
                        }

                        else -> {

                            startActivity(Intent(this, VipActivity::class.java))
                        }
                    }
                } else {
                    // Within the allowance, or for a member, the list is exported, or the user is
                    // asked to pick when it is empty.
                    if (imgAdapter.list.size > 0) {
                        upNum(imgAdapter.list.size)
                    } else {
                        toast(this, "请选择视频")
                    }

                }
            } else {
                startActivity(Intent(this, LoginActivity::class.java))
            }
        }

        //动态申请访问外部存储器权限
        XXPermissions.with(this)
            .permission(Permission.MANAGE_EXTERNAL_STORAGE)
            .request(object : OnPermissionCallback {
                // all is true only when every requested permission was granted; a partial grant
                // starts no scan.
                override fun onGranted(permissions: MutableList<String>, all: Boolean) {
                    if (all) {
                        showLoading("正在加载中")
                        // lifecycleScope runs on the main thread, so the scan moves to IO and
                        // message 2 is posted only after getData returns. The scope is cancelled
                        // with the lifecycle.
                        lifecycleScope.launch {
                            withContext(Dispatchers.IO) {
                                getData()
                            }
                            val msgs = Message()
                            msgs.what = 2
                            handler.sendMessage(msgs)
                        }

                    }
                }

                override fun onDenied(permissions: MutableList<String>, never: Boolean) {
                    // never means the user blocked the prompt for good, so only the settings
                    // screen can grant it now.
                    if (never) {
                        toast(this@VideoActivity, "请打开存储权限")
                        // 如果是被永久拒绝就跳转到应用权限系统设置页面
                        XXPermissions.startPermissionActivity(this@VideoActivity, permissions)
                    } else {
                        toast(this@VideoActivity, "请打开存储权限")
                        Log.d("TAG", "onDenied: +++++++++++1")
                    }
                }
            })


    }

    /**
     * Chooses scan roots by the "file" key and appends every video found there to imageData. It
     * has no suspension points of its own; the caller runs it on the IO dispatcher.
     */
    suspend fun getData() {
        when (string) {
            "video" -> {
                // Whole storage root: dirOther checks the files at its top level and sends each
                // subfolder on to DirAndroid.
                val sdpath = Environment.getExternalStorageDirectory().absolutePath
                val dirFile = File(sdpath)
                dirOther(dirFile)

            }

            "qqVideo" -> {
                // Four fixed folders are searched in turn; DirAndroid returns without change for
                // any that is missing.
                val Path =
                    Environment.getExternalStorageDirectory().path + "/Android/data/com.tencent.mobileqq/Tencent"
                val Paths = Environment.getExternalStorageDirectory().path + "/Pictures/QQ"
                val Path2 = Environment.getExternalStorageDirectory().path + "/tencent/MobileQQ"
                val Path3 = Environment.getExternalStorageDirectory().path + "/tencent/QQ_Images"
                DirAndroid(File(Path))
                DirAndroid(File(Paths))
                DirAndroid(File(Path2))
                DirAndroid(File(Path3))
            }

            "ddVideo" -> {
                val Path =
                    Environment.getExternalStorageDirectory().path + "/DingTalk"
                DirAndroid(File(Path))
            }

            "wxVideo" -> {
                val Path =
                    Environment.getExternalStorageDirectory().path + "/Android/data/com.tencent.mm/MicroMsg"
                val Paths = Environment.getExternalStorageDirectory().path + "/Pictures/WeiXin"
                val Path2 = Environment.getExternalStorageDirectory().path + "/tencent/MicroMsg"
                val Path3 = Environment.getExternalStorageDirectory().path + "/Tencent/MicroMsg"
                DirAndroid(File(Path))
                DirAndroid(File(Paths))
                DirAndroid(File(Path2))
                DirAndroid(File(Path3))
            }
        }
    }

    /**
     * Hands imageData to the adapter for any of the four known keys and records its size in
     * maxSize. Message 2 needs that size before computing the first step.
     */
    fun setData() {
        when (string) {
            "video" -> {
                imgAdapter.list = imageData
                imgAdapter.boolean = true
            }


            "qqVideo" -> {
                imgAdapter.list = imageData
                imgAdapter.boolean = true
            }

            "ddVideo" -> {
                imgAdapter.list = imageData
                imgAdapter.boolean = true
            }

            "wxVideo" -> {
                imgAdapter.list = imageData
                imgAdapter.boolean = true
            }
        }
        // Set after binding, so cases 2 and 4 use the final scan count.
        maxSize = imageData.size
        Log.d(TAG, "onGranted: +++++++++++++++${imageData.size}")
    }

    /**
     * Refetches the export allowance each time the user comes back to this screen, for example
     * from the VIP screen.
     */
    override fun onRestart() {
        super.onRestart()
        start()
    }

    /**
     * Reports the export count to the server with the token. Only on status 1 does it copy each
     * adapter entry into path, register it in the media library and ask the media scanner to index
     * it. Errors are only logged.
     */
    fun upNum(i: Int) {
        if (isNotNull(SaveUtil.token)) {
            val json = JSONObject()
            json.put("token", SaveUtil.token)
            json.put("upvideo_num", i)
            Logger.d("test", "upvideo_num num:${i}")
            OkHttpUtils.getInstance()
                .postJson(ApiConfig.upNum,
                    json.toString(),
                    object : OkHttpUtils.HttpCallBack {
                        @SuppressLint("SetTextI18n")
                        override fun onSuccess(data: JSONObject) {
                            Logger.d("test", "upvideo_num data:${data}")
                            val beans: UploadVideoResponse =
                                Gson().fromJson(data.toString(), UploadVideoResponse::class.java)
                            when (beans.status) {
                                1 -> {
                                    val map: HashMap<String, String> = HashMap()
                                    // Analytics label by source key; an unknown key sends the
                                    // event with an empty map.
                                    when (string) {
                                        "video" -> {
                                            map["name"] = "所有视频—立即导出"
                                        }


                                        "qqVideo" -> {
                                            map["name"] = "QQ视频—立即导出"
                                        }

                                        "ddVideo" -> {
                                            map["name"] = "钉钉视频—立即导出"
                                        }

                                        "wxVideo" -> {
                                            map["name"] = "微信视频—立即导出"
                                        }
                                    }
                                    MobclickAgent.onEvent(this@VideoActivity, "video_click", map)
                                    // Exports each entry of the adapter's list, the same list
                                    // whose size was passed in as i.
                                    for (i in 0..imgAdapter.list.size - 1) {
                                        // The target depends only on the file name. Two sources
                                        // named a.mp4 share one target, and only the first is
                                        // copied.
                                        val filePath = path + File.separator + "/" + imgAdapter.list[i]!!.fileName
                                        //这是调用了安卓sdk的工具类将下载好的视频插入到了media版
                                        val file = File(filePath)
                                        // Copying is skipped when the target already exists,
                                        // because copyTo without overwrite fails on an existing
                                        // file.
                                        if(!BooleanUtil.isFileExitFile(filePath)){
                                            val source=File(imgAdapter.list[i]!!.filePath)
                                            source.copyTo(file)
                                        }
                                        // A failed media-library insert is logged, and the loop
                                        // goes on to the scan broadcast.
                                        try {
                                            FileUtil.insertVideo(this@VideoActivity.contentResolver, file)
                                        } catch (e: Exception) {
                                            e.printStackTrace();
                                        }
                                        this@VideoActivity.sendBroadcast(
                                            Intent(
                                                Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                                                Uri.fromFile(file)
                                            )
                                        );
                                    }
                                    // Shown once per export.
                                    toast(this@VideoActivity, "已导出到相册")


                                }

                                else -> {
                                    // Any status other than 1 ends the callback with nothing
                                    // exported and no message.
                                    return
                                }
                            }
                        }

                        override fun onError(meg: String?) {
                            Logger.d("test", "用户详情 meg:${meg}")
                        }
                    })
        }
    }

    /**
     * Fetches the user's details and stores upvideo_num in size, the allowance the export button
     * checks. It does nothing without a token, and a reply without data leaves size unchanged.
     */
    override fun start() {
        if (isNotNull(SaveUtil.token)) {
            val json = JSONObject()
            json.put("token", SaveUtil.token)
            Logger.d("test", "用户详情 request")
            OkHttpUtils.getInstance()
                .postJson(ApiConfig.requestUserDetail,
                    json.toString(),
                    object : OkHttpUtils.HttpCallBack {
                        @SuppressLint("SetTextI18n")
                        override fun onSuccess(data: JSONObject) {
                            Logger.d("test", "用户详情 data:${data}")
                            val beans: UserDetailBean =
                                Gson().fromJson(data.toString(), UserDetailBean::class.java)
                            if (beans.data == null) return
                            size = beans.data.upvideo_num

                        }

                        override fun onError(meg: String?) {
                            Logger.d("test", "用户详情 meg:${meg}")
                        }
                    })
        }
    }

    /**
     * Queries the media library for image rows, newest modification first, and appends a FileInfo
     * built from each row's DATA path to imageData.
     */
    fun getImages() {
        val projection = arrayOf(
            MediaStore.Images.Media.MIME_TYPE,
            MediaStore.Images.Media.SIZE,
            MediaStore.Images.Media.DATE_MODIFIED,
            MediaStore.Images.Media._ID,  // image's id
            MediaStore.Images.Media.DATA, // image's absolute path
            MediaStore.Images.Media.DISPLAY_NAME
        )
        val mContentResolver: ContentResolver = contentResolver
        val mVideoCursor = contentResolver.query(
            MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
            projection,
            null,
            null,
            MediaStore.Images.Media.DATE_MODIFIED + "  desc"
        )

        val mSDCardVideoCursor = mContentResolver.query(
            MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
            projection,
            null,
            null,
            MediaStore.Images.Media.DATE_MODIFIED + "  desc"
        )
        // use closes the cursor when the block ends.
        mVideoCursor!!.use { cursor ->
            while (cursor.moveToNext()) {
                val filePath = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA))
                val fileInfo: FileInfo = FileUtil.getFileInfoFromFile(File(filePath))
                imageData.add(fileInfo)
            }
            mVideoCursor.close()
        }
        mSDCardVideoCursor!!.use { cursor ->
            while (cursor.moveToNext()) {
                val filePath =
                    cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA))
                val fileInfo: FileInfo = FileUtil.getFileInfoFromFile(File(filePath))
                imageData.add(fileInfo)
            }
            mSDCardVideoCursor.close()
        }
    }

    /**
     * Recursive walk that adds video files to imageData and skips any folder whose name ends with
     * "Android". Matching is by extension and is case-sensitive, so a.MP4 is not picked up.
     */
    fun DirAll(dirFile: File) { // 如果dir不是一个目录/路径不存在，那么返回
        if (dirFile.exists()) {
            val files: Array<File>? = dirFile.listFiles()
            if (files != null) {
                for (file in files) {
                    //不为目录就过滤
                    if (file.isDirectory()) {
                        var fileName = file.name
                        if (!fileName!!.endsWith("Android")) {
                            DirAll(file) // 递归遍历文件夹
                        }
                    } else {
                        var fileName = file.name
                        if (fileName!!.endsWith(".mp4") ||
                            fileName!!.endsWith(".wmv") || fileName!!.endsWith(".avi") ||
                            fileName!!.endsWith(".mov") || fileName!!.endsWith(".flv") ||
                            fileName!!.endsWith(".mkv")||
                            fileName!!.endsWith(".m4v")

                        ) {
                            // Rebuilds the full path from the parent path, adding the separator
                            // only when the parent lacks a trailing one, e.g. /sdcard/Movies + / +
                            // a.mp4.
                            if (dirFile.getPath().endsWith(File.separator)) {
                                var fileInfo: FileInfo =
                                    FileUtil.getFileInfoFromFile(File(dirFile.getPath() + file.getName()))
                                imageData.add(fileInfo)
                            } else {
                                var fileInfo: FileInfo =
                                    FileUtil.getFileInfoFromFile(File(dirFile.getPath() + File.separator + file.getName()))
                                imageData.add(fileInfo)
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Recursive walk over every subfolder, adding files with the seven video extensions to
     * imageData. Missing or unreadable folders add nothing.
     */
    fun DirAndroid(dirFile: File) { // 如果dir不是一个目录/路径不存在，那么返回
        if (dirFile.exists()) {
            val files: Array<File>? = dirFile.listFiles()
            if (files != null) {
                for (file in files) {
                    if (file.isDirectory()) {
                        DirAndroid(file)
                    } else {
                        var fileName = file.name
                        if (fileName!!.endsWith(".mp4") ||
                            fileName!!.endsWith(".wmv") || fileName!!.endsWith(".avi") ||
                            fileName!!.endsWith(".mov") || fileName!!.endsWith(".flv") ||
                            fileName!!.endsWith(".mkv")||
                            fileName!!.endsWith(".m4v")
                        ) {
                            if (dirFile.getPath().endsWith(File.separator)) {
                                var fileInfo: FileInfo =
                                    FileUtil.getFileInfoFromFile(File(dirFile.getPath() + file.getName()))
                                imageData.add(fileInfo)
                            } else {
                                var fileInfo: FileInfo =
                                    FileUtil.getFileInfoFromFile(File(dirFile.getPath() + File.separator + file.getName()))
                                imageData.add(fileInfo)
                            }
                        }
                    }
                }
                // Updated after each folder's listing, so nested calls overwrite it and the
                // outermost call leaves the total so far.
                maxSize = imageData.size
            }
        }
    }

    /**
     * Scans one level of the storage root itself. Top-level video files are added here, and
     * subfolders are searched with DirAndroid, which does not skip Android folders.
     */
    fun dirOther(dirFile: File) { // 如果dir不是一个目录/路径不存在，那么返回
        if (dirFile.exists()) {
            val files: Array<File>? = dirFile.listFiles()
            if (files != null) {
                for (file in files) {
                    if (file.isDirectory()) {
                        var fileName = file.name
                        if (fileName!!.endsWith("/DingTalk") &&
                            fileName!!.endsWith("/Pictures/QQ") && fileName!!.endsWith("/Pictures/WeiXin")
                        ) {

                        } else {
                            DirAndroid(file)
                        }

                    } else {
                        var fileName = file.name
                        if (fileName!!.endsWith(".mp4") ||
                            fileName!!.endsWith(".wmv") || fileName!!.endsWith(".avi") ||
                            fileName!!.endsWith(".mov") || fileName!!.endsWith(".flv") ||
                            fileName!!.endsWith(".mkv")||
                            fileName!!.endsWith(".m4v")

                        ) {
                            if (dirFile.getPath().endsWith(File.separator)) {
                                var fileInfo: FileInfo =
                                    FileUtil.getFileInfoFromFile(File(dirFile.getPath() + file.getName()))
                                imageData.add(fileInfo)
                            } else {
                                var fileInfo: FileInfo =
                                    FileUtil.getFileInfoFromFile(File(dirFile.getPath() + File.separator + file.getName()))
                                imageData.add(fileInfo)
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * 设置弹窗
     */
    @SuppressLint("WrongConstant")
    private fun setPopWindow() {
        // Built once in initView; popview holds numTV, progress_circular and content, which the
        // handler updates.
        popview = LayoutInflater.from(this).inflate(R.layout.layout_photo_dialog, null)
        // The width is replaced on the next line.
        mPopupWindow = PopupWindow(popview, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT)
        mPopupWindow.isFocusable = true
        // Sixty percent of the display width, e.g. 648 px on a 1080 px screen.
        mPopupWindow.width = windowManager.defaultDisplay.width * 6 / 10
        mPopupWindow.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_STATE_UNCHANGED
        mPopupWindow.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
        // Not touchable and closed to outside touches, so the user cannot dismiss it. The handler
        // closes it in case 3 or on an empty scan.
        mPopupWindow.isTouchable = false
        mPopupWindow.isOutsideTouchable = false
        mPopupWindow.animationStyle = R.style.PopAnimation
        // Any dismissal, including the one in onDestroy, restores the full window brightness set
        // by bgAlpha.
        mPopupWindow.setOnDismissListener {
            bgAlpha(1f)
        }
        if (mPopupWindow.isShowing) {
            mPopupWindow.dismiss()
        }
    }


    /**
     * Handles only the request code PERMISSION_STATUS; permissionFlag is set on success and left
     * as it is otherwise.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == PERMISSION_STATUS) {
            if (grantResults.size > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED &&
                grantResults[1] == PackageManager.PERMISSION_GRANTED && grantResults[2] == PackageManager.PERMISSION_GRANTED &&
                grantResults[3] == PackageManager.PERMISSION_GRANTED && grantResults[4] == PackageManager.PERMISSION_GRANTED
            ) {
                permissionFlag = true
            } else {
                Log.d(TAG, "onRequestPermissionsResult: +++++++++++++请打开手机相应权限")
            }
        }
    }
}
