/*
 * Copies videos passed in as a JSON list of FileInfo into a fixed folder under external storage,
 * then lists the videos found in that folder in a three-column grid and can insert them into the
 * system gallery. initData runs the copy, may call upRemainNum, scans the folder recursively into
 * imageData and hands that list to ImgAdapter. A tap records its position in cur. A long press
 * plays the video if it is among the first six or the user is a member. The export button uses cur
 * to choose between exporting everything and sending a non-member to a help-desk chat, login or
 * VIP screen, depending on the build flavor.
 */
package com.fenlatro.lthfs.ui.activity.file

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Environment
import android.provider.MediaStore
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.TextView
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
import com.fenlatro.lthfs.ui.activity.PlayVideoActivity
import com.fenlatro.lthfs.ui.activity.VipActivity
import com.fenlatro.lthfs.ui.activity.login.LoginActivity
import com.fenlatro.lthfs.ui.adapter.ImgAdapter
import com.fenlatro.lthfs.utils.APKVersionCodeUtils
import com.fenlatro.lthfs.utils.BooleanUtil
import com.fenlatro.lthfs.utils.FileUtil
import com.fenlatro.lthfs.utils.SaveUtil
import com.fenlatro.lthfs.utils.click
import com.fenlatro.lthfs.utils.isNotNull
import com.fenlatro.lthfs.utils.toast
import com.google.gson.Gson
import com.hyphenate.chat.ChatClient
import com.hyphenate.chat.Message
import com.hyphenate.helpdesk.easeui.UIProvider
import com.hyphenate.helpdesk.easeui.util.IntentBuilder
import com.hyphenate.helpdesk.model.MessageHelper
import kotlinx.android.synthetic.main.activity_photo.*
import java.io.File

class VideoCopyActivity : BaseActivity() {

    private var intents: Intent? = null
    private var string:String ?=null
    /**
     * DirAndroid fills this list and initData gives it to the adapter. The shown code only ever
     * appends to it.
     */
    private  val imageData:ArrayList<FileInfo> = ArrayList<FileInfo>()
    /**
     * This is assigned from the intent in initData or from the adapter's list on export, and
     * reading it before either assignment throws.
     */
    private lateinit var imageTypeData:ArrayList<FileInfo>
    private var imgAdapter = ImgAdapter()
    /**
     * onRequestPermissionsResult compares incoming request codes against this value, which is 0.
     */
    private var PERMISSION_STATUS = 0
    private var permissionFlag = true
    /**
     * This folder is the destination of setCopy and the root that DirAndroid scans.
     */
    private var path = Environment.getExternalStorageDirectory().path + "/DaHui/Video"
    /**
     * It starts at 0, so exporting before any tap passes the membership check (0 < 6).
     */
    private var cur:Int ? = 0
    override fun start() {
    }

    override fun layoutId(): Int {
        return R.layout.activity_photo
    }

    override fun initView() {

        setTop("已导出")
        toolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.toolbar_color))
        imgList.layoutManager = GridLayoutManager(this, 3)
        imgList.adapter = imgAdapter
        // The next line makes the button visible, so it ends up shown.
        downloadBt.visibility = View.GONE
        downloadBt.visibility = View.VISIBLE
        downloadBt.text="导出到相册"
        imgAdapter.setOnItemClickListener(object : ImgAdapter.OnItemClickListener {
            override fun onItemClick(pos: Int, item: FileInfo, data: Boolean) {
                cur=pos
            }
        })
        imgAdapter.setLongItemClickListener(object : ImgAdapter.LongItemClickListener {
            override fun onItemLongClick(pos: Int, item: FileInfo) {
                // Positions 0 to 5 play for everyone. For example, pos 6 without membership does
                // nothing.
                if (pos<6||SaveUtil.member){
                    val intents = Intent(this@VideoCopyActivity, PlayVideoActivity::class.java)
                    intents.putExtra("url", item.filePath)
                    startActivity(intents)
                }
            }
        })
        downloadBt.click {
            // Only the last tapped position is checked. With cur 7 and no membership the user is
            // redirected, while with cur 3 every item in the adapter is exported.
            if (cur!! >= 6&&!SaveUtil.member) {

                // Any other flavor matches no branch, so the click does nothing.
                when (APKVersionCodeUtils.getFlavor()) {
                    "huawei" -> {
                        if (SaveUtil.token.isNotNull()) {
                            // If the chat client has never logged in, the click has no effect.
                            if (ChatClient.getInstance().isLoggedInBefore) {
                                // The provider is registered before the chat opens so that
                                // showUserProfile supplies avatars and nicknames for its messages.
                                UIProvider.getInstance().setUserProfileProvider { context, message, userAvatarView, usernickView ->
                                    showUserProfile(context, message, userAvatarView, usernickView)
                                }
                                var intent = IntentBuilder(this)
                                    .setTargetClass(MyChatActivity::class.java) //设置目标class，MyChatActivity是设置目标class
                                    .setServiceIMNumber("YOUR_KEFU_IM_NUMBER") //设置客服账号
                                    .setTitleName("客服")
                                    .setShowUserNick(true)
                                    .build()
                                startActivity(intent)

                            }
                        } else {
                            startActivity(Intent(this, LoginActivity::class.java))
                        }
                    }
                    "vivo" -> {
                        startActivity(Intent(this, VipActivity::class.java))
                    }
                }

            } else {


               // The export always covers the whole adapter list, not a selection.
               imageTypeData =imgAdapter.getList()
                if (imgAdapter.getList().size>0){
                    for (i in 0..(imgAdapter.getList().size-1)) {
                        // A failed insert is printed and the loop continues, and the scan
                        // broadcast below is still sent for that file.
                        try {
  // 将视频插入相册
                            FileUtil.insertVideo(contentResolver, File(imgAdapter.getList().get(i).filePath))
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                        //发送广播，通知刷新图片
                        val uri = Uri.fromFile(File(imgAdapter.getList().get(i).filePath))
                        // The media scanner broadcast asks the system to index the file so
                        // galleries pick it up.
                        this.sendBroadcast(
                            Intent(
                                Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri
                            )
                        )
                    }
                    // The toast is issued once per export, not once per exported item.
                    toast(this, "已导出到相册")

                }else{

                   toast(this, "请选择视频")

                }




            }


        }

    }

    override fun initData() {
         val intent=this.intent
            if (intent!=null){
                string=intent.getStringExtra("file")
                if (string!=null){
                    // Gson needs the TypeToken subclass to know the element type FileInfo at
                    // runtime. A plain ArrayList class would give untyped maps.
                    imageTypeData=Gson().fromJson(string,FileInfoListTypeToken().type)
                    // The copy runs before DirAndroid below, so the new copies are included in the
                    // scan.
                    setCopy()
                }
                // upRemainNum runs only when memberNum is 7 and at least one use remains.
                if (SaveUtil.memberNum == 7 && SaveUtil.remainNum >0 ){
                    upRemainNum()
                }
            }
        // The scan runs even without a "file" extra, so videos copied earlier are still listed.
        DirAndroid(File(path))

        imgAdapter.setList(imageData)
        // The adapter receives the collected list, a boolean flag set to true and the current
        // membership state.
        imgAdapter.setBoolean(true)
        imgAdapter.setMember(SaveUtil.member)


    }
    /**显示用户设置*/

    private fun showUserProfile(context: Context, message: Message, userAvatarView: ImageView?, usernickView: TextView?) {
        // Received messages show the agent's nickname and avatar, while sent messages show the
        // local user's saved avatar.
        if (message.direct() == Message.Direct.RECEIVE) {
            var agentInfo = MessageHelper.getAgentInfo(message);
            var account = message.officialAccount
            if (usernickView != null) {
                usernickView.text = message.from()
                // The sender id shown above stays only when the agent's nickname is empty.
                if (agentInfo != null && !TextUtils.isEmpty(agentInfo.nickname)) {
                    usernickView.text = agentInfo.nickname ?: ""
                }
            }
            if (userAvatarView != null) {
                userAvatarView.setImageResource(R.drawable.hd_default_avatar)
                if (account != null && !TextUtils.isEmpty(account.img)) {
                    var url = account.img
                    if (!TextUtils.isEmpty(url)){
                        if (!url.startsWith("http")){
                            url = "http:" + url
                        }
                        Glide.with(context)
                            .load(url)
                            .apply(RequestOptions.placeholderOf(R.drawable.hd_default_avatar)
                                .diskCacheStrategy(DiskCacheStrategy.ALL))
                            .into(userAvatarView)
                    }
                }
                // When both images exist, this circle-cropped load targets the same view last, so
                // Glide shows the agent avatar in place of the account image.
                if (agentInfo != null && !TextUtils.isEmpty(agentInfo.avatar)){
                    var url = agentInfo.avatar
                    if (!TextUtils.isEmpty(url)){
                        if (!url.startsWith("http")){
                            url = "http:" + url
                        }
                        Glide.with(context)
                            .load(url)
                            .apply(RequestOptions.placeholderOf(R.drawable.hd_default_avatar)
                                .diskCacheStrategy(DiskCacheStrategy.ALL)
                                .circleCrop())
                            .into(userAvatarView)
                    }
                }

            }
        } else {
            // The local user's profile is stored as JSON and decoded here only for its avatar.
            val info = SaveUtil.getUserBean()
            if (info != null && info.isNotEmpty()) {
                val user = Gson().fromJson(SaveUtil.getUserBean(), LoginResponse.UserBean::class.java)
                Glide.with(context)
                    .load(user!!.avatar)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .placeholder(R.drawable.hd_default_avatar)
                    .into(userAvatarView!!)
            }
        }
    }
    private fun setCopy(){
        for (i in 0..(imageTypeData.size-1)) {
            // For fileName a.mp4 this builds path + "/" + "/" + "a.mp4". java.io.File resolves the
            // doubled separator as one.
            var dest =path+File.separator+ '/'+imageTypeData[i].fileName
            // Existing targets are skipped because copyTo without overwrite throws when the
            // destination exists. copyTo also creates missing parent folders.
            if (!BooleanUtil.isFileExitFile(dest)) {
                var source = File(imageTypeData[i].filePath)
                var desc = File(dest)
                source.copyTo(desc)
            }
    }}



    /**
     * Results are read at indices 0 to 4, so the matching request is expected to carry five
     * permissions. permissionFlag is set only when all five are granted.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == PERMISSION_STATUS) {
            if (grantResults.size > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED && grantResults[2] == PackageManager.PERMISSION_GRANTED && grantResults[3] == PackageManager.PERMISSION_GRANTED && grantResults[4] == PackageManager.PERMISSION_GRANTED) {
                permissionFlag = true
            } else {
                Log.d(TAG, "onRequestPermissionsResult: +++++++++++++请打开手机相应权限")
            }
        }
    }
    /**
     * Walks the folder depth-first and appends a FileInfo to imageData for every file whose name
     * ends in one of the listed video extensions. The match is case-sensitive, so clip.MP4 is
     * skipped.
     */
    fun DirAndroid(dirFile: File) {

        // 判断目录中的文件,否则递归
        if (dirFile.exists()) {

            val files = dirFile.listFiles()

            // listFiles returns null when the path is not a directory or cannot be read, and the
            // walk then skips that folder.
            if (files != null) {
                // 迭代所有文件
                for (file in files) {
                    // 递归
                    if (file.isDirectory) {

                        DirAndroid(file)

                    } else {
                        var fileName = file.name
                        // 只收集视频文件
                        if (fileName.endsWith(".mp4") || fileName.endsWith(".wmv")||fileName.endsWith(".avi")  ||fileName.endsWith(".mov")||fileName.endsWith(".flv") ||fileName.endsWith(".mkv")||fileName.endsWith(".m4v")){
                            // This avoids a doubled separator: "/a/" gives "/a/x.mp4" directly,
                            // while "/a" needs File.separator added.
                            if (dirFile.path.endsWith(File.separator)){
                                val fileInfo = FileUtil.getFileInfoFromFile(File(dirFile.path+file.name))
                                imageData.add(fileInfo)
                            }else{
                                val fileInfo = FileUtil.getFileInfoFromFile(File(dirFile.path+File.separator+file.name))
                                imageData.add(fileInfo)

                            }

                        }


                    }
                }
            }
        }

        // Because imageData is shared, each recursive call logs the running total so far, not the
        // count for that folder.
        Log.d(TAG, "getImages: ++++++++++++++${imageData.size}")
    }


}
