/*
 * Plays the video named by the "url" intent extra in a Jzvd player and holds back non-member users
 * who have a saved token. For those users it queues a handler message three seconds ahead, and
 * that message stops all playback, shows the lin view and opens a dialog. The dialog's confirm
 * action depends on the build flavor: "huawei" opens a customer-service chat or the login screen,
 * and "vivo" opens VipActivity. The url field is filled in initData and read in initView, so
 * initData must run first.
 */
package com.fenlatro.lthfs.ui.activity

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Handler
import android.os.Message
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.ImageButton
import cn.jzvd.Jzvd
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.fenlatro.lthfs.R
import com.fenlatro.lthfs.base.BaseActivity
import com.fenlatro.lthfs.bean.LoginResponse
import com.fenlatro.lthfs.chat.MyChatActivity
import com.fenlatro.lthfs.ui.activity.login.LoginActivity
import com.fenlatro.lthfs.utils.APKVersionCodeUtils
import com.fenlatro.lthfs.utils.SaveUtil
import com.fenlatro.lthfs.utils.isNotNull
import com.fenlatro.lthfs.utils.click
import com.google.gson.Gson
import com.hyphenate.chat.ChatClient
import com.hyphenate.helpdesk.easeui.UIProvider
import com.hyphenate.helpdesk.easeui.util.IntentBuilder
import com.hyphenate.helpdesk.model.MessageHelper
import com.mumu.dialog.MMAlertDialog
import kotlinx.android.synthetic.main.activity_play_video.*

class PlayVideoActivity :BaseActivity() {
    // Holds the "url" extra, or an empty string when the extra is absent; initView hands it
    // straight to the player.
    var url=""
    // Only messages with what == 1 do anything, and other values fall through. Both onResume and a
    // tap on lin can queue the message, so each queued copy stops the video and opens its own
    // dialog.
    private  val handler = object : Handler(){
        @SuppressLint("HandlerLeak")
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
           when(msg.what){
               1->{
                   // Stops every Jzvd player before the dialog appears, which ends the preview at
                   // roughly three seconds.
                   Jzvd.releaseAllVideos()
                   lin.visibility=View.VISIBLE
                   val activity = this@PlayVideoActivity
                   // The first listener only dismisses the dialog. The second routes by flavor,
                   // then dismisses; any flavor other than "huawei" or "vivo" only dismisses.
                   MMAlertDialog.showDialog(activity,
                       "提示",
                       "您暂时只能查看3秒视频\n是否前往充值会员",
                       "取消",
                       "确定",
                       false,
                       { dialog, which ->
                           //确定取消
                           dialog.dismiss()
                       },
                       { dialog, which ->
                           when(APKVersionCodeUtils.getFlavor()){
                               "huawei"->{
                                   //配置IM
                                   if(SaveUtil.token.isNotNull()){
                                   // With a token but no earlier chat login, the confirm tap does
                                   // nothing beyond dismissing the dialog.
                                   if (ChatClient.getInstance().isLoggedInBefore()) {
                                       // The provider is set on the instance returned by
                                       // getInstance each time confirm is tapped, and it decides
                                       // the nickname and avatar drawn for every chat message.
                                       val uiProvider = UIProvider.getInstance()
                                       uiProvider.setUserProfileProvider { context, message, userAvatarView, usernickView ->
                                           if (message.direct() == com.hyphenate.chat.Message.Direct.RECEIVE) {
                                               val agent = MessageHelper.getAgentInfo(message)
                                               val visitor = message.officialAccount
                                               // The nickname starts as the sender id and is
                                               // replaced by the agent nickname only when that
                                               // nickname is non-empty.
                                               if (usernickView != null) {
                                                   usernickView.setText(message.from())
                                                   if (agent != null) {
                                                       if (!TextUtils.isEmpty(agent.nickname)) {
                                                           usernickView.setText(agent.nickname)
                                                       }
                                                   }
                                               }
                                               if (userAvatarView != null) {
                                                   // The default avatar is set first. The visitor image
                                                   // and then the agent avatar may both load into this
                                                   // same view, and Glide's later request on one target
                                                   // replaces the earlier one, so the agent avatar wins
                                                   // when both exist.
                                                   userAvatarView.setImageResource(R.drawable.hd_default_avatar)
                                                   if (visitor != null) {
                                                       if (!TextUtils.isEmpty(visitor.img)) {
                                                           var imgUrl = visitor.img
                                                           if (!TextUtils.isEmpty(imgUrl)) {
                                                               if (!imgUrl.startsWith("http")) {
                                                                   imgUrl = "http:$imgUrl"
                                                               }
                                                               Glide.with(context).load(imgUrl).apply(
                                                                   RequestOptions.placeholderOf(R.drawable.hd_default_avatar).diskCacheStrategy(
                                                                       DiskCacheStrategy.ALL
                                                                   )
                                                               ).into(userAvatarView)
                                                           }
                                                       }
                                                   }
                                                   if (agent != null) {
                                                       if (!TextUtils.isEmpty(agent.avatar)) {
                                                           var avatar = agent.avatar
                                                           if (!TextUtils.isEmpty(avatar)) {
                                                               if (!avatar.startsWith("http")) {
                                                                   avatar = "http:$avatar"
                                                               }
                                                               Glide.with(context).load(avatar).apply(
                                                                   RequestOptions.placeholderOf(R.drawable.hd_default_avatar)
                                                                       .diskCacheStrategy(DiskCacheStrategy.ALL)
                                                                       .circleCrop()
                                                               ).into(userAvatarView)
                                                           }
                                                       }
                                                   }
                                               }
                                           } else {
                                               //配置本账号的信息
                                               // Skip outgoing messages when no user JSON is saved,
                                               // so Gson never parses a null or empty string.
                                               if (SaveUtil.userBean.isNullOrEmpty()) return@setUserProfileProvider

                                               // The saved user JSON is parsed again for every
                                               // outgoing message drawn, rather than cached.
                                               val userBean =
                                                   Gson().fromJson(
                                                       SaveUtil.userBean,
                                                       LoginResponse.UserBean::class.java
                                                   )
                                               // Outgoing messages show the saved user's avatar,
                                               // with the default avatar as the placeholder.
                                               Glide.with(context).load(userBean.avatar)
                                                   .diskCacheStrategy(DiskCacheStrategy.ALL)
                                                   .placeholder(R.drawable.hd_default_avatar)
                                                   .into(userAvatarView)
                                           }
                                       }
                                       //进入会话页面
                                       val intent = IntentBuilder(activity)
                                           .setTargetClass(MyChatActivity::class.java)
                                           .setServiceIMNumber("SERVICE_IM_NUMBER")
                                           .setTitleName("客服")
                                           .setShowUserNick(true)
                                           .build()
                                       // Opens MyChatActivity with the settings given to the
                                       // IntentBuilder, with the title and user nicknames shown.
                                       startActivity(intent)
                                   }
                               }else{
                                   // Without a saved token, the user is sent to log in instead of
                                   // to chat.
                                   startActivity(Intent(activity, LoginActivity::class.java))
                               }
                               }
                               "vivo"->{
                                   // On the "vivo" flavor, confirm goes straight to the membership
                                   // screen.
                                   val intent =  Intent(activity, VipActivity::class.java)
                                   startActivity(intent)
                               }
                           }
                           //确定点击
                           dialog.dismiss()
                       }
                   )

               }
           }

        }

    }
    override fun layoutId(): Int {
       return R.layout.activity_play_video
    }

    override fun initData() {
        // A missing extra becomes "", so url is never null when it reaches setUp.
        url=intent.getStringExtra("url")?:""

    }

    override fun initView() {

        // Shows the toolbar back button, which closes the activity.
        findViewById<ImageButton>(R.id.toolbar_left_image_back).visibility=View.VISIBLE
        findViewById<ImageButton>(R.id.toolbar_left_image_back).click{
            finish()
        }
        // The title is passed as empty, and playback begins as soon as the view is set up.
        jz_video.setUp(url, "")
        jz_video.startVideo()
        // A tap on the overlay by a logged-in non-member queues another paywall message three
        // seconds out; members and users with no token get nothing.
        lin.click{
            Log.d(TAG, "initView: +++++++++++++++1")
            if(isNotNull(SaveUtil.token)){
                if(!SaveUtil.member){
                    val msgs = Message()
                    msgs.what = 1
                    // The 3000 ms delay is the preview length the dialog text refers to.
                    handler.sendMessageDelayed(msgs,3000)
                }
            }


        }

    }

    override fun start() {
    }

    // Runs on every resume, so each return to this screen restarts the three-second countdown for
    // non-members. A member, for example one returning from VipActivity after paying, has the
    // overlay hidden instead.
    override fun onResume() {
        super.onResume()
        // With no saved token, no message is queued and the overlay is left as it is.
        if(isNotNull(SaveUtil.token)){
            Log.d(TAG, "initView: +++++++++++++++${SaveUtil.member}")
            if(!SaveUtil.member){
                Log.d(TAG, "initView: +++++++++++++++${SaveUtil.member}")
                val msgs = Message()
                msgs.what = 1
                handler.sendMessageDelayed(msgs,3000)
            }else{
                lin.visibility=View.GONE
            }
        }
    }

    override fun onBackPressed() {
        // When Jzvd.backPress returns true, the player has handled the press, so the activity
        // stays open.
        if (Jzvd.backPress()) {
            return
        }
        super.onBackPressed()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Drops every message still queued on this handler, so no dialog is shown for a destroyed
        // activity.
        handler.removeCallbacksAndMessages(null)
    }

    override fun onPause() {
        super.onPause()
        // Releases all players whenever the screen is left; onResume does not start the video
        // again.
        Jzvd.releaseAllVideos()
    }
}
