/*
 * Lists Word, PowerPoint and PDF files found through the media store under three tabs, and passes
 * the shown list on to an export screen. Once storage access is granted, initData fills the three
 * lists through getDocumentData and picks the starting tab from the "file" extra. The tab clicks
 * in initView then change which list the shared adapter shows. The download button checks for a
 * login token, then compares the server quota held in size (refreshed by start) with the length of
 * the shown list. Non-members over quota are sent to a support chat or a VIP screen, depending on
 * the build flavor; everyone else goes through upNum, which reports the count and, on success,
 * opens DocumentCopyActivity.
 */
package com.fenlatro.lthfs.ui.activity.file

import android.annotation.SuppressLint
import android.content.Intent
import android.content.pm.PackageManager
import android.provider.MediaStore
import android.text.TextUtils
import android.util.Log
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager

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
import com.fenlatro.lthfs.ui.adapter.HomeAdapter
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
import com.hyphenate.chat.Message
import com.hyphenate.chat.OfficialAccount
import com.hyphenate.helpdesk.easeui.UIProvider
import com.hyphenate.helpdesk.easeui.util.IntentBuilder
import com.hyphenate.helpdesk.model.AgentInfo
import com.hyphenate.helpdesk.model.MessageHelper
import com.umeng.analytics.MobclickAgent

import kotlinx.android.synthetic.main.activity_document.*

import java.io.File

import org.json.JSONObject

class DocumentActivity : BaseActivity() {
    /**
     * Holds the paths matched by getDocumentData type 1 (.doc and .docx). The list is only ever
     * appended to, never cleared, so each call to getDocumentData adds its rows again.
     */
    private val wordData = ArrayList<FileInfo>()
    /**
     * Holds the paths matched by getDocumentData type 3 (.ppt and .pptx), and is appended to in
     * the same way.
     */
    private val pptData = ArrayList<FileInfo>()
    /**
     * Holds the paths matched by getDocumentData type 4 (.pdf), and is appended to in the same
     * way.
     */
    private val pdfData = ArrayList<FileInfo>()
    /**
     * One adapter serves all three tabs. Each tab assigns its own list to the adapter's list, and
     * the download button reads the size of that list.
     */
    private val mAdapter = HomeAdapter()
    /**
     * Tab index set by the tab clicks: 0 for word, 1 for ppt, 2 for pdf.
     */
    private var state = 0
    /**
     * Upload quota copied from upfile_num in the user-detail response. It stays 0 until start
     * receives a response that has data, so until then any non-empty list counts as over quota for
     * a non-member.
     */
    private var size = 0
    private var permissionFlag = true
    /**
     * Category taken from the "file" extra: "word", "ppt" or "pdf". Any other value, or null,
     * selects no starting tab and leaves the event map in upNum empty.
     */
    private var string: String? = null

    override fun layoutId(): Int = R.layout.activity_document

    override fun initData() {
        val intent: Intent? = intent
        if (null != intent) {
            string = intent.getStringExtra("file")
        }
        showLoading()

        // The document queries run only inside the granted callback. hideLoading is called right
        // after the request is issued, not from either callback.
        XXPermissions.with(this).permission(Permission.MANAGE_EXTERNAL_STORAGE).request(object : OnPermissionCallback {
            override fun onGranted(permissions: MutableList<String>, all: Boolean) {
                // all is true only when every requested permission was granted. With a partial
                // grant, no list is loaded and no tab is selected.
                if (all) {
                    getDocumentData(1)
                    getDocumentData(3)
                    getDocumentData(4)
                    // The starting tab follows the extra. allV, wxV and qqV are the markers for
                    // the word, ppt and pdf tabs, and exactly one of them is made visible.
                    when(string){
                        "word" ->{
                            Log.d(TAG, "onGranted: +++++++++++++"+wordData.size)
                            mAdapter.list = wordData
                            findViewById<View>(R.id.allV).visibility = View.VISIBLE
                            findViewById<View>(R.id.wxV).visibility = View.INVISIBLE
                            findViewById<View>(R.id.qqV).visibility = View.INVISIBLE
                        }
                        "ppt" ->{
                            Log.d(TAG, "onGranted: +++++++++++++"+pptData.size)
                            mAdapter.list = pptData
                            findViewById<View>(R.id.allV).visibility = View.INVISIBLE
                            findViewById<View>(R.id.wxV).visibility = View.VISIBLE
                            findViewById<View>(R.id.qqV).visibility = View.INVISIBLE
                        }
                        "pdf" ->{
                            Log.d(TAG, "onGranted: +++++++++++++"+pdfData.size)
                            mAdapter.list = pdfData
                            findViewById<View>(R.id.allV).visibility = View.INVISIBLE
                            findViewById<View>(R.id.wxV).visibility = View.INVISIBLE
                            findViewById<View>(R.id.qqV).visibility = View.VISIBLE
                        }
                    }
                }
            }

            override fun onDenied(permissions: MutableList<String>, never: Boolean) {
                // never means the user refused permanently, so the permission settings screen is
                // opened. Otherwise the user only gets the toast.
                if (never) {
                    toast("请打开存储权限")
                    XXPermissions.startPermissionActivity(this@DocumentActivity, permissions)
                } else {
                    toast("请打开存储权限")
                    Log.d("TAG", "onDenied: +++++++++++1")
                }
            }
        })
        hideLoading()
    }

    override fun initView() {
        setTop("文件选择")
        recycler.layoutManager = LinearLayoutManager(this)
        recycler.adapter = mAdapter
        // Hidden at start. When clicked, it opens DocumentCopyActivity without any extras.
        allTV.visibility = View.GONE

        allTV.click {
            val intents = Intent(this, DocumentCopyActivity::class.java)
            startActivity(intents)
        }
        // Each tab click points the adapter at its list, records state, and shows only its own
        // marker. The same marker pattern is used in initData.
        all.click {
            mAdapter.list = wordData
            state = 0
            findViewById<View>(R.id.allV).visibility = View.VISIBLE
            findViewById<View>(R.id.wxV).visibility = View.INVISIBLE
            findViewById<View>(R.id.qqV).visibility = View.INVISIBLE
        }
        wx.click {
            mAdapter.list = pptData
            state = 1
            findViewById<View>(R.id.allV).visibility = View.INVISIBLE
            findViewById<View>(R.id.wxV).visibility = View.VISIBLE
            findViewById<View>(R.id.qqV).visibility = View.INVISIBLE

        }
        qq.click {
            mAdapter.list = pdfData
            state = 2
            findViewById<View>(R.id.allV).visibility = View.INVISIBLE
            findViewById<View>(R.id.wxV).visibility = View.INVISIBLE
            findViewById<View>(R.id.qqV).visibility = View.VISIBLE
        }
        download.click {
            if (isNotNull(SaveUtil.token)) {
                // Quota check: if size minus the number of shown files is below zero, there are
                // too many files. For example, size 3 with 5 files shown gives -2, so a non-member
                // is blocked. A member, or size 5 with 5 files shown, falls through to upNum.
                if (size - mAdapter.list.size < 0 && !SaveUtil.member) {//没有开通会员
                     // Blocked users are routed by build flavor. "huawei" opens the
                     // customer-service chat and "vivo" opens VipActivity; any other flavor makes
                     // the click do nothing.
                     when(APKVersionCodeUtils.getFlavor()){
                         "huawei" ->{
                             if (isNotNull(SaveUtil.token)) {
                                 // The chat opens only if the chat client already has a logged-in
                                 // session. Otherwise the click has no visible effect.
                                 if (ChatClient.getInstance().isLoggedInBefore) {
                                     // Sets a profile provider that fills in the nick and avatar
                                     // for chat messages. Received messages use agent and
                                     // official-account data; sent messages use the stored user.
                                     UIProvider.getInstance()
                                         .setUserProfileProvider { context, message, userAvatarView, usernickView ->
                                             if (message.direct() == Message.Direct.RECEIVE) {
                                                 val agentInfo: AgentInfo? = MessageHelper.getAgentInfo(message)
                                                 val officialAccount: OfficialAccount? = message.officialAccount
                                                 if (usernickView != null) {
                                                     // The sender id is the fallback nick, and it is
                                                     // replaced by the agent's nickname when that is
                                                     // present.
                                                     usernickView.text = message.from()
                                                     if (agentInfo != null && !TextUtils.isEmpty(
                                                             agentInfo.getNickname()
                                                         )
                                                     ) {
                                                         usernickView.text = agentInfo.nickname
                                                     }
                                                 }
                                                 if (userAvatarView != null) {
                                                     // The default avatar is set first and stays in place
                                                     // when neither the official account nor the agent
                                                     // supplies an image.
                                                     userAvatarView.setImageResource(R.drawable.hd_default_avatar)
                                                     if (officialAccount != null && !TextUtils.isEmpty(
                                                             officialAccount.getImg()
                                                         )
                                                     ) {
                                                         var relAvatar: String = officialAccount.getImg()
                                                         if (!TextUtils.isEmpty(relAvatar)) {
                                                             // An address that does not start with "http" gets an
                                                             // "http:" prefix, so a path without a scheme becomes
                                                             // a full http address before Glide loads it.
                                                             if (!relAvatar.startsWith("http")) {
                                                                 relAvatar = "http:$relAvatar"
                                                             }
                                                             Glide.with(context).load(relAvatar).apply(
                                                                 RequestOptions.placeholderOf(R.drawable.hd_default_avatar)
                                                                     .diskCacheStrategy(DiskCacheStrategy.ALL)
                                                             ).into(userAvatarView)
                                                         }
                                                     }
                                                     // The agent avatar is requested after the
                                                     // official-account one, into the same view. When
                                                     // both exist, Glide replaces the earlier request, so
                                                     // the circle-cropped agent image is the one that
                                                     // stays.
                                                     if (agentInfo != null && !TextUtils.isEmpty(
                                                             agentInfo.getAvatar()
                                                         )
                                                     ) {
                                                         var relAvatar: String = agentInfo.avatar
                                                         if (!TextUtils.isEmpty(relAvatar)) {
                                                             if (!relAvatar.startsWith("http")) {
                                                                 relAvatar = "http:$relAvatar"
                                                             }
                                                             Glide.with(context).load(relAvatar).apply(
                                                                 RequestOptions.placeholderOf(R.drawable.hd_default_avatar)
                                                                     .diskCacheStrategy(DiskCacheStrategy.ALL)
                                                                     .circleCrop()
                                                             ).into(userAvatarView)
                                                         }
                                                     }
                                                 }
                                             } else {
                                                 // For sent messages, the stored user JSON is parsed
                                                 // to get the avatar. If no user is stored, the
                                                 // avatar view is left as it was.
                                                 if (!SaveUtil.userBean.isNullOrEmpty()) {
                                                     val userBean: LoginResponse.UserBean = Gson().fromJson(
                                                         SaveUtil.userBean,
                                                         LoginResponse.UserBean::class.java
                                                     )
                                                     Glide.with(context).load(userBean.getAvatar())
                                                         .diskCacheStrategy(DiskCacheStrategy.ALL)
                                                         .placeholder(R.drawable.hd_default_avatar).into(userAvatarView)
                                                 }
                                             }
                                         }
                                     // Builds the intent for the chat screen, targeting
                                     // MyChatActivity with the given service account and title.
                                     val intent = IntentBuilder(this)
                                         .setTargetClass(MyChatActivity::class.java) //设置访客页面
                                         .setServiceIMNumber("YOUR_KEFU_IM_NUMBER") //设置要访问的客服帐号
                                         .setTitleName("客服") //设置聊天窗口标题
                                         .setShowUserNick(true) //设置要显示用户昵称
                                         .build()
                                     // A text message is sent to the same service account before
                                     // the chat screen is started.
                                     val message = Message.createTxtSendMessage("文件导出", "YOUR_KEFU_IM_NUMBER")
                                     ChatClient.getInstance().chatManager().sendMessage(message)
                                     startActivity(intent)
                                 }
                             } else {
                                 // Reached only when the token is empty, which the outer check has
                                 // already ruled out on this path.
                                 startActivity(Intent(this, LoginActivity::class.java))
                             }
                         }
                         "vivo" ->{
                             val intent = Intent(this, VipActivity::class.java)
                             startActivity(intent)
                         }
                     }
                } else {
                    // The user is within quota or is a member: the number of files in the shown
                    // list is reported. An empty list only shows a toast.
                    if (mAdapter.list.size > 0) {
                        upNum(mAdapter.list.size)
                    } else {
                        toast("请选择文件")
                    }
                }
            } else {
                // No login token, so the login screen is opened instead of any quota check.
                startActivity(Intent(this, LoginActivity::class.java))
            }

        }
        mAdapter.setOnItemClickListener(object :
            HomeAdapter.OnItemClickListener {

            override fun onItemClick(pos: Int, item: FileInfo, data: Boolean) {
            }
        })
        // A long press on an item only shows a toast.
        mAdapter.setLongItemClickListener(object : HomeAdapter.LongItemClickListener {
            override fun onItemLongClick(pos: Int, item: FileInfo) {
                toast("暂无实现预览效果")
            }
        })
    }
    override fun onRestart() {
        super.onRestart()
        // Refreshes the quota whenever the activity comes back from being stopped, such as when
        // the user returns from the login, VIP or chat screen.
        start()
    }

    /**
     * Posts the token and the file count i to ApiConfig.upNum. Without a token, no request is sent
     * and nothing happens.
     */
    fun upNum(i: Int) {
        //如果登录
        if (isNotNull(SaveUtil.token)) {
            val json = JSONObject()
            json.put("token", SaveUtil.token)
            json.put("upfile_num", i)
            Logger.d("test", "upvideo_num upfile_num:$i")
            OkHttpUtils.getInstance()
                .postJson(ApiConfig.upNum, json.toString(), object : OkHttpUtils.HttpCallBack {
                    @SuppressLint("SetTextI18n")
                    override fun onSuccess(data: JSONObject) {
                        Logger.d("test", "upvideo_num data:$data")
                        val bean = Gson().fromJson(data.toString(), UploadVideoResponse::class.java)
                        // Only status 1 continues. Any other status, and any request error, ends
                        // with nothing more than a log line.
                        when (bean.getStatus()) {
                            1 -> {
                                val map = HashMap<String, String>()
                                // The analytics event name is chosen from the category. An unknown
                                // category still sends the "file_click" event, but with an empty
                                // map.
                                when (string){
                                    "word" ->{
                                        map["name"] = "word—立即导出"
                                    }
                                    "ppt" ->{
                                        map["name"] = "ppt—立即导出"
                                    }
                                    "pdf" ->{
                                        map["name"] = "pdf—立即导出"
                                    }
                                }
                                MobclickAgent.onEvent(this@DocumentActivity,"file_click",map)
                                val intents = Intent(this@DocumentActivity, DocumentCopyActivity::class.java)
                                // The whole shown list is serialized to JSON under "file", and the
                                // category is passed under "map".
                                intents.putExtra("file", Gson().toJson(mAdapter.list))
                                intents.putExtra("map", string)
                                startActivity(intents)
                            }
                        }
                    }

                    override fun onError(meg: String?) {
                        Logger.d("test", "用户详情 meg:$meg")
                    }
                })
        }
    }

    /**
     * Requests the user detail with the token and copies upfile_num into size. A response without
     * data leaves size unchanged, and without a token no request is made.
     */
    override fun start() {
        //如果登录
        if (isNotNull(SaveUtil.token)) {
            val json = JSONObject()
            json.put("token", SaveUtil.token)
            Logger.d("test", "用户详情 request")
            OkHttpUtils.getInstance()
                .postJson(ApiConfig.requestUserDetail, json.toString(), object : OkHttpUtils.HttpCallBack {
                    @SuppressLint("SetTextI18n")
                    override fun onSuccess(data: JSONObject) {
                        Logger.d("test", "用户详情 data:$data")
                        val bean = Gson().fromJson(data.toString(), UserDetailBean::class.java)
                        if (bean.getData() != null) {
                            size = bean.getData().getUpfile_num()
                        } else {
                            return
                        }
                    }

                    override fun onError(meg: String?) {
                        Logger.d("test", "用户详情 meg:$meg")
                    }
                })
        }
    }

    private var PERMISSION_STATUS = 0

    //从传入的目录递归扫描图片文件
    fun DirAndroid(dirFile: File) {
        // A directory that does not exist is skipped. If listFiles returns null, let skips the
        // loop.
        if (dirFile.exists()) {
            dirFile.listFiles()?.let {
                for (file in it) {
                    if (file.isDirectory) {
                        // Subdirectories are scanned by recursion, to any depth.
                        DirAndroid(file)
                    } else if (file.name.endsWith(".jpg") || file.name.endsWith(".jpeg")
                        || file.name.endsWith(".bmp") || file.name.endsWith(".gif")
                        || file.name.endsWith(".png") || file.name.endsWith(".icon")
                        || file.name.endsWith(".emf") || file.name.endsWith(".tif")
                        || file.name.endsWith(".wmf")
                    ) {
                        // A separator is added only when the directory path does not already end
                        // with one, which avoids a doubled separator in the rebuilt path.
                        if (dirFile.path.endsWith(File.separator)) {
                            FileUtil.getFileInfoFromFile(File(dirFile.path + file.name))
                        } else {
                            FileUtil.getFileInfoFromFile(File(dirFile.path + File.separator + file.name))
                        }
                    }
                }
            }
        }
    }

    /**
     * selectType 1, 3 and 4 select doc/docx, ppt/pptx and pdf, and the results are appended to the
     * matching list.
     */
    fun getDocumentData(selectType: Int) {
        val columns = arrayOf(
            MediaStore.Files.FileColumns._ID,
            MediaStore.Files.FileColumns.MIME_TYPE,
            MediaStore.Files.FileColumns.SIZE,
            MediaStore.Files.FileColumns.DATE_MODIFIED,
            MediaStore.Files.FileColumns.DATA
        )
        var selection = ""
        when (selectType) {
            1 -> {
                // Filters on the stored file path with SQL LIKE on the ending only. For example, a
                // path ending in report.docx matches type 1.
                selection =
                    "(" + MediaStore.Files.FileColumns.DATA + " LIKE '%.doc'" + " or " + MediaStore.Files.FileColumns.DATA + " LIKE '%.docx'" + ")"
            }
            3 -> {
                selection =
                    "(" + MediaStore.Files.FileColumns.DATA + " LIKE '%.ppt'" + " or " + MediaStore.Files.FileColumns.DATA + " LIKE '%.pptx'" + ")"
            }
            4 -> {
                selection = "(" + MediaStore.Files.FileColumns.DATA + " LIKE '%.pdf'" + ")"
            }
        }
        // Queries the external files collection with no sort order, so rows arrive in whatever
        // order the provider returns them.
        contentResolver.query(
            MediaStore.Files.getContentUri("external"),
            columns,
            selection,
            null,
            null
        )!!.apply {
            // Only the DATA column is read. Each path is turned into a FileInfo by FileUtil before
            // it is added to a list.
            val columnIndexOrThrow_DATA = getColumnIndexOrThrow(MediaStore.Files.FileColumns.DATA)
            while (moveToNext()) {
                val path = getString(columnIndexOrThrow_DATA)
                val document = FileUtil.getFileInfoFromFile(File(path))
                if (selectType == 1) {
                    wordData.add(document)
                } else if (selectType == 3) {
                    pptData.add(document)
                } else if (selectType == 4) {
                    pdfData.add(document)
                }
            }
            close()
        }

        Log.d(TAG, "getDocumentData: +++++++++++++++++" + wordData.size)
        Log.d(TAG, "getDocumentData: +++++++++++++++++" + pptData.size)
        Log.d(TAG, "getDocumentData: +++++++++++++++++" + pdfData.size)
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Handles the result of a request whose code matches PERMISSION_STATUS (0). Success only
        // sets permissionFlag and does not reload any list.
        if (requestCode == PERMISSION_STATUS) {
            if (grantResults.size > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED
                && grantResults[2] == PackageManager.PERMISSION_GRANTED && grantResults[3] == PackageManager.PERMISSION_GRANTED && grantResults[4] == PackageManager.PERMISSION_GRANTED
            ) {
                permissionFlag = true
            } else {
                Log.d(TAG, "onRequestPermissionsResult: +++++++++++++请打开手机相应权限")
            }
        }
    }
}
