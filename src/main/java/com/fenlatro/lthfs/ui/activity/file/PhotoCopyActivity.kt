/*
 * Shows the image files kept under an app folder on external storage in a three-column grid, and
 * exports them to the system gallery. At startup, initData copies any images passed as JSON in the
 * "file" extra into that folder, then walks the folder recursively to fill the list the adapter
 * shows, so the copied files appear in the grid. Each tap stores its position in cur, and the
 * export button checks that value: members, or anyone whose last tap was among the first six
 * positions, may export. Anyone else is routed by build flavor to a support chat, the login screen
 * or the purchase screen. The "map" extra only chooses the analytics label sent with each export.
 */
package com.fenlatro.lthfs.ui.activity.file

import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Environment
import android.provider.MediaStore
import android.text.TextUtils
import android.util.Log
import android.view.View
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.fenlatro.lthfs.R
import com.fenlatro.lthfs.base.BaseActivity
import com.fenlatro.lthfs.bean.FileInfo
import com.fenlatro.lthfs.bean.LoginResponse
import com.fenlatro.lthfs.chat.MyChatActivity
import com.fenlatro.lthfs.ui.activity.VipActivity
import com.fenlatro.lthfs.ui.activity.login.LoginActivity
import com.fenlatro.lthfs.ui.adapter.ImgAdapter
import com.fenlatro.lthfs.utils.APKVersionCodeUtils
import com.fenlatro.lthfs.utils.BooleanUtil.isFileExitFile
import com.fenlatro.lthfs.utils.FileUtil.getFileInfoFromFile
import com.fenlatro.lthfs.utils.SaveUtil
import com.fenlatro.lthfs.utils.click
import com.fenlatro.lthfs.utils.isNotNull
import com.fenlatro.lthfs.utils.toast
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.hyphenate.chat.ChatClient
import com.hyphenate.chat.Message
import com.hyphenate.chat.OfficialAccount
import com.hyphenate.helpdesk.easeui.UIProvider
import com.hyphenate.helpdesk.easeui.util.IntentBuilder
import com.hyphenate.helpdesk.model.AgentInfo
import com.hyphenate.helpdesk.model.MessageHelper
import com.umeng.analytics.MobclickAgent
import kotlinx.android.synthetic.main.activity_photo.*
import java.io.File

class PhotoCopyActivity : BaseActivity() {

    /**
     * Source key from the "map" extra. Only four values are matched when exporting, and any other
     * value, or null, sends the analytics event with an empty map.
     */
    private var mapStr: String? = null
    private var fileString: String? = null
    private lateinit var intents: Intent
    /**
     * Filled only by DirAndroid, which appends without checking for duplicates, so a second scan
     * would list every file twice.
     */
    private val imageData = ArrayList<FileInfo>()
    private var imgAdapter = ImgAdapter()
    private var permissionFlag = true
    private val PERMISSION_STATUS = 0
    /**
     * Destination for copied files and the root of the scan that builds the grid. It is computed
     * once, when the activity object is constructed.
     */
    private val path = Environment.getExternalStorageDirectory().path + "/DaHui/Photo"
    /**
     * Position of the last tapped item. It starts at 0, so before any tap the export check passes
     * as though the first item were chosen.
     */
    private var cur: Int? = 0
    /**
     * Set in initData only when the "file" extra is present; otherwise it is first assigned on
     * export from the adapter's list. Reading it before either assignment throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var imageTypeData: ArrayList<FileInfo>

    override fun layoutId(): Int {
        return R.layout.activity_photo
    }

    /**
     * The order matters: setCopy runs before DirAndroid, so files copied from the extra are
     * already in the folder when it is scanned and listed.
     */
    override fun initData() {
        intent?.let {
            mapStr = it.getStringExtra("map")
            fileString = it.getStringExtra("file")
            fileString?.let { str ->
                val type = object : TypeToken<ArrayList<FileInfo>>() {}.type
                // The TypeToken keeps the generic element type, so Gson builds FileInfo objects
                // rather than generic maps.
                imageTypeData = Gson().fromJson<ArrayList<FileInfo>>(str, type)
                setCopy()
            }
            // upRemainNum runs only when both conditions hold. For example, memberNum 7 with
            // remainNum 3 calls it, but memberNum 7 with remainNum 0 does not.
            if (SaveUtil.memberNum == 7 && SaveUtil.remainNum > 0) {
                upRemainNum()
            }
        }
        DirAndroid(File(path))
        //适配器设置数据
        imgAdapter.setList(imageData)
        imgAdapter.setBoolean(true)


        //是否是VIP用户
        imgAdapter.setMember(SaveUtil.member)
    }

    /**
     * Copies each passed file into the folder under its own fileName and skips names already
     * there. Kotlin's copyTo without overwrite throws if the target exists, so the check avoids
     * that. A missing source file still throws out of initData uncaught.
     */
    private fun setCopy() {
        for (i in imageTypeData.indices) {
            //判断目标文件夹里是否有这个文件名的文件，有不存储，没有才存储
            val newFilePath = "$path${File.separator}/${imageTypeData[i].fileName}"
            if (!isFileExitFile(newFilePath)) {
                File(imageTypeData[i].filePath).copyTo(File(newFilePath))
            }
        }
    }

    override fun initView() {
        setTop("已导出")
        toolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.toolbar_color))
        //设置数据源
        imgList.layoutManager = GridLayoutManager(this, 3)
        imgList.adapter = imgAdapter

        downloadBt.visibility = View.GONE
        downloadBt.visibility = View.VISIBLE
        downloadBt.text = "导出到相册"

        // A tap only records the position; the Boolean passed back is not used here.
        imgAdapter.setOnItemClickListener(object : ImgAdapter.OnItemClickListener {
            override fun onItemClick(pos: Int, item: FileInfo, data: Boolean) {
                cur = pos
            }
        })
        imgAdapter.setLongItemClickListener(object : ImgAdapter.LongItemClickListener {
            override fun onItemLongClick(pos: Int, item: FileInfo) {
                // Preview is open to anyone for positions 0 to 5 and only to members after that.
                // For example, a non-member long-pressing position 7 gets no response.
                if (pos < 6 || SaveUtil.member) {
                    //跳转
                    intents = Intent(this@PhotoCopyActivity, PhotoShowActivity::class.java)
                    val str = Gson().toJson(item)
                    // The whole FileInfo is sent as JSON under "file", matching how this screen
                    // reads its own "file" extra.
                    intents.putExtra("file", str)
                    startActivity(intents)
                }
            }
        })

        downloadBt.click {
            // The gate uses only the last tapped position, yet the export below covers every item
            // in the adapter's list. For example, a non-member whose last tap was 4 exports
            // everything, while a last tap of 8 goes to the flavor branch.
            if (cur!! < 6 || SaveUtil.member) {
                Log.d(TAG, "initView: +++++++++++++++" + imgAdapter.getList())
                //导出到相册
                imageTypeData = imgAdapter.getList()
                if (imageTypeData.size > 0) {
                    val map = mutableMapOf<String, String>()
                    when (mapStr) {
                        "allimg" -> {
                            map["name"] = "所有照片—导出相册"
                        }
                        "img" -> {
                            map["name"] = "相册照片—导出相册"
                        }
                        "qqimg" -> {
                            map["name"] = "QQ照片—导出相册"
                        }
                        "wximg" -> {
                            map["name"] = "微信照片—导出相册"
                        }
                    }
                    // The event name is fixed at "img_click"; only the map's name entry varies
                    // with mapStr.
                    MobclickAgent.onEvent(this, "img_click", map)
                    for (i in imageTypeData.indices) {
                        try {
                            // Inserts each file into the system image store with its fileName as
                            // the title. An exception is caught per file, so one bad file does not
                            // stop the rest.
                            MediaStore.Images.Media.insertImage(
                                this.contentResolver,
                                imageTypeData[i].filePath , imageTypeData[i].fileName, null
                            )
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                        // The scan broadcast is sent for every file, even when the insert above
                        // failed, and asks the media scanner to index the original path.
                        val uri = Uri.fromFile(File(imageTypeData[i].filePath))
                        sendBroadcast(
                            Intent(
                                Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                                uri
                            )
                        )
                    }
                    // The toast is shown once per export, not once per file.
                    toast("已导出到相册")
                } else {
                    // Reached when the adapter's list is empty.
                    toast("请选择图片")
                }
            } else {
                //非vip用户，选中的不是前6张图片时：
                // 华为弹出聊天  vivo进入购买页面
                APKVersionCodeUtils.getFlavor().apply {
                    // Only two flavor strings are handled; for any other flavor the button does
                    // nothing when the gate fails.
                    when (this) {
                        "huawei" -> {
                            // A saved token leads to the support chat; without one the user is
                            // sent to log in first.
                            if (SaveUtil.token.isNotNull()) {
                                //注册客服聊天端
                                if (ChatClient.getInstance().isLoggedInBefore) {
                                    // The profile provider is registered on the shared UIProvider
                                    // each time, before the chat starts. It decides the nickname
                                    // and avatar drawn for each message.
                                    UIProvider.getInstance()
                                        .setUserProfileProvider { context, message, userAvatarView, usernickView ->
                                            var fromAvatar: String
                                            val agent: AgentInfo? =
                                                MessageHelper.getAgentInfo(message)
                                            val robot: OfficialAccount? =
                                                message.getOfficialAccount()
                                            // Incoming messages take the agent or account details;
                                            // every other direction is treated as the user's own
                                            // message.
                                            when (message.direct()) {
                                                Message.Direct.RECEIVE -> {
                                                    // 显示他人名称
                                                    usernickView?.let {
                                                        // The sender id is shown first and replaced by the
                                                        // agent's nickname only when that nickname is
                                                        // non-empty.
                                                        it.text = message.from()
                                                        if (agent != null && !TextUtils.isEmpty(
                                                                agent.nickname
                                                            )
                                                        ) {
                                                            it.text = agent.nickname
                                                        }
                                                    }
                                                    // 显示他人头像
                                                    userAvatarView?.let {
                                                        // The default avatar is set first, then the account
                                                        // image, then the agent avatar. The agent request
                                                        // comes last into the same view, so it wins when
                                                        // both exist, and it is drawn circular.
                                                        it.setImageResource(R.drawable.hd_default_avatar)
                                                        if (robot != null && !TextUtils.isEmpty(robot.img)) {
                                                            fromAvatar = robot.img
                                                            if (!TextUtils.isEmpty(fromAvatar)) {
                                                                if (!fromAvatar.startsWith("http")) {
                                                                    fromAvatar = "http:$fromAvatar"
                                                                }
                                                                Glide.with(context)
                                                                    .load(fromAvatar)
                                                                    .apply(
                                                                        RequestOptions.placeholderOf(R.drawable.hd_default_avatar).diskCacheStrategy(
                                                                            DiskCacheStrategy.ALL))
                                                                    .into(it)
                                                            }
                                                        }
                                                        if (agent != null && !TextUtils.isEmpty(agent.avatar)) {
                                                            fromAvatar = agent.avatar
                                                            if (!TextUtils.isEmpty(fromAvatar)) {
                                                                if (!fromAvatar.startsWith("http")) {
                                                                    fromAvatar = "http:$fromAvatar"
                                                                }
                                                                Glide.with(context)
                                                                    .load(fromAvatar)
                                                                    .apply(
                                                                        RequestOptions.placeholderOf(R.drawable.hd_default_avatar).diskCacheStrategy(
                                                                            DiskCacheStrategy.ALL).circleCrop())
                                                                    .into(it)
                                                            }
                                                        }
                                                    }
                                                }
                                                else -> {
                                                    // 显示自己头像
                                                    if (!SaveUtil.userBean.isNullOrEmpty()) {
                                                        // The user's avatar comes from the login JSON saved
                                                        // in SaveUtil. When that string is null or empty,
                                                        // the avatar view is left unchanged.
                                                        val userBean = Gson().fromJson(
                                                            SaveUtil.userBean,
                                                            LoginResponse.UserBean::class.java
                                                        )
                                                        Glide.with(context)
                                                            .load(userBean.avatar)
                                                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                                                            .placeholder(R.drawable.hd_default_avatar)
                                                            .into(userAvatarView)
                                                    }

                                                }
                                            }
                                        }
                                    // Builds the intent for MyChatActivity with a title and with
                                    // user nicknames shown.
                                    val intent = IntentBuilder(this@PhotoCopyActivity)
                                        .setTargetClass(MyChatActivity::class.java)
                                        .setServiceIMNumber("YOUR_SERVICE_IM_NUMBER")
                                        .setTitleName("客服")
                                        .setShowUserNick(true)
                                        .build()
                                    startActivity(intent)
                                }
                            } else {
                                // Without a token, the user goes to the login screen instead of
                                // the chat.
                                startActivity(Intent(this@PhotoCopyActivity ,LoginActivity::class.java))
                            }
                        }
                        "vivo" -> {
                            // This flavor always opens the purchase screen and does not check the
                            // token.
                            startActivity(Intent(this@PhotoCopyActivity, VipActivity::class.java))
                        }
                    }
                }
            }
        }
    }

    override fun start() {
    }


    /**
     * Recursively walks a folder and appends a FileInfo for every file with a listed image
     * extension. A missing folder, or a null listFiles result, adds nothing. Entries follow
     * listFiles order, which is not sorted.
     */
    fun DirAndroid(dirFile: File) {
        if (dirFile.exists()) {
            val files: Array<File>? = dirFile.listFiles()
            if (files != null) {
                for (file in files) {
                    if (file.isDirectory) {
                        DirAndroid(file)
                    } else {
                        val fileName: String = file.name.lowercase()
                        // The match ignores case, so names such as "A.JPG" are collected as well.
                        if (fileName.endsWith(".jpg")
                            || fileName.endsWith(".jpeg")
                            || fileName.endsWith(".bmp")
                            || fileName.endsWith(".gif")
                            || fileName.endsWith(".png")
                            || fileName.endsWith(".icon")
                            || fileName.endsWith(".emf")
                            || fileName.endsWith(".tif")
                            || fileName.endsWith(".wmf")
                        ) {
                            // Avoids a doubled separator: a folder path "a/" gives "a/x.jpg", and
                            // "a" gives "a" + separator + "x.jpg".
                            if (dirFile.path.endsWith(File.separator)) {
                                val fileInfo =
                                    getFileInfoFromFile(File(dirFile.path + file.name))
                                this.imageData.add(fileInfo)
                            } else {
                                val fileInfo =
                                    getFileInfoFromFile(File(dirFile.path + File.separator + file.name))
                                this.imageData.add(fileInfo)
                            }
                        }
                    }
                }
            }
        }
        // Runs for every folder visited, nested ones included, and logs the running total rather
        // than the count for this folder.
        Log.d(TAG, "getImages: ++++++++++++++${imageData.size}")
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Only results for request code 0 are handled here.
        if (requestCode == PERMISSION_STATUS) {
            // All five results must be granted to set the flag; if any is denied, only a log line
            // is written.
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED
                && grantResults[2] == PackageManager.PERMISSION_GRANTED && grantResults[3] == PackageManager.PERMISSION_GRANTED
                && grantResults[4] == PackageManager.PERMISSION_GRANTED
            ) {

                permissionFlag = true
            } else {
                Log.d(TAG, "onRequestPermissionsResult: +++++++++++++请打开手机相应权限")
            }
        }
    }
}
