/*
 * Shows one engineer's profile, decoded from a JSON intent extra, and lets the user book that
 * engineer through a server request followed by a customer-service chat. A tap on the booking
 * button goes one of two ways. With no stored token, it opens LoginActivity with request code 1,
 * and onActivityResult repeats the same booking steps once a token exists. With a token, it posts
 * the token, phone, QQ and content fields. On success, and only if the chat client is already
 * logged in, it installs profileProvider, sends a booking text to the service channel and opens
 * MyChatActivity.
 */
package com.fenlatro.lthfs.ui.activity.engineer

import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toolbar

import androidx.core.content.ContextCompat

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.fenlatro.lthfs.R
import com.fenlatro.lthfs.base.BaseActivity
import com.fenlatro.lthfs.bean.EngineersBean
import com.fenlatro.lthfs.bean.LoginResponse
import com.fenlatro.lthfs.chat.MyChatActivity
import com.fenlatro.lthfs.constant.ApiConfig
import com.fenlatro.lthfs.ui.activity.login.LoginActivity
import com.fenlatro.lthfs.utils.OkHttpUtils
import com.fenlatro.lthfs.utils.SaveUtil
import com.fenlatro.lthfs.utils.click
import com.google.gson.Gson
import com.hyphenate.chat.ChatClient
import com.hyphenate.chat.Message
import com.hyphenate.chat.OfficialAccount
import com.hyphenate.helpdesk.easeui.UIProvider
import com.hyphenate.helpdesk.easeui.util.IntentBuilder
import com.hyphenate.helpdesk.model.AgentInfo
import com.hyphenate.helpdesk.model.MessageHelper
import com.makeramen.roundedimageview.RoundedImageView

import org.json.JSONObject

/**
 * Screen for a single engineer. The booking flow reads the engineer's data both when filling the
 * views and when titling the chat.
 */
class EngineerInfoActivity : BaseActivity() {
    /**
     * 工程师信息
     */
    lateinit var engineer: EngineersBean.DataBean.SwitchBean.EngineerBean

    override fun layoutId(): Int = R.layout.activity_engineers_info

    override fun initData() {

    }
    companion object{
       /**
        * Held in the companion, so one value is shared by every instance of this screen.
        */
       var num:Int=0
    }

    /**
     * Order matters here: the extra is parsed first, because every view binding below reads
     * engineer.
     */
    override fun initView() {
        intent?.let {
            val info = it.getStringExtra("info")
            info?.let {
                // The caller must pass an "info" extra holding EngineerBean JSON; without it
                // engineer is never set and the first read of it throws.
                engineer = Gson().fromJson(info,EngineersBean.DataBean.SwitchBean.EngineerBean::class.java)
            }
            // The title is set before the toolbar is restyled. The restyle gives it a white
            // background, a black title and a dark back icon.
            setTop(engineer.name)
            val view = findViewById<ImageButton>(R.id.toolbar_left_image_back)
            view?.setImageDrawable(ContextCompat.getDrawable(this@EngineerInfoActivity,R.drawable.black_back2))
            findViewById<Toolbar>(R.id.toolbar)?.setBackgroundColor(
                ContextCompat.getColor(this@EngineerInfoActivity
                    , R.color.white))
            findViewById<TextView>(R.id.toolbar_title).setTextColor(ContextCompat.getColor(this@EngineerInfoActivity
                , R.color.colorBlack))
        }
        // Caches both source and transformed images on disk. The default avatar shows while the
        // image loads.
        Glide.with(this@EngineerInfoActivity).load(engineer.avatar)
            .diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(R.drawable.hd_default_avatar).into(findViewById<RoundedImageView>(R.id.engineers_info_avatar))
        findViewById<TextView>(R.id.engineers_info_name).text = engineer.name
        findViewById<TextView>(R.id.engineers_info_level).text = engineer.position
        findViewById<TextView>(R.id.engineers_info_content).text = "擅长：${engineer.major}"
        findViewById<TextView>(R.id.engineers_info_satisfaction).text = "满意度：${engineer.score}"
        findViewById<TextView>(R.id.engineers_info_content2).text = engineer.service_description
        // Both branches end in the same booking request; the logged-out branch reaches it only
        // through onActivityResult.
        findViewById<TextView>(R.id.engineers_info_btn).click {
            //添加预约

            if(SaveUtil.getToken()==null||SaveUtil.getToken()?.isEmpty()==true){//未登录
                startActivityForResult(Intent(this@EngineerInfoActivity,LoginActivity::class.java),1)
            }else{//登录
                showLoading()
                // Fields are trimmed but not validated, so an empty box is sent as an empty
                // string. For example, a phone typed as " 123 " is sent as "123".
                val json= JSONObject()
                json.put("token", SaveUtil.getToken())
                json.put("mobile", findViewById<EditText>(R.id.engineers_info_phone).text.toString().trim())
                json.put("qq", findViewById<EditText>(R.id.engineers_info_qq).text.toString().trim())
                json.put("content", findViewById<EditText>(R.id.engineers_info_content1).text.toString().trim())
                OkHttpUtils.getInstance().postJson(ApiConfig.engineerIndex, json.toString(),object :OkHttpUtils.HttpCallBack {
                    // Any success callback counts, whatever the returned data holds. If the chat
                    // client is not logged in, the loading view is hidden and nothing else
                    // happens.
                    override fun onSuccess(data: JSONObject) {
                        hideLoading()
                        if(ChatClient.getInstance().isLoggedInBefore()){
                            // The provider is installed before the chat opens, so the chat rows
                            // are drawn through profileProvider.
                            UIProvider.getInstance().setUserProfileProvider(UIProvider.UserProfileProvider { context, message, avatarView, nickView -> profileProvider(context,message,avatarView,nickView) })
                            val intent = IntentBuilder(this@EngineerInfoActivity)
                                .setTargetClass(MyChatActivity::class.java)
                                .setServiceIMNumber("kefuchannelimid_203156") //客服IM号
                                .setTitleName(engineer.position) //标题
                                .setShowUserNick(true) //是否显示自己方的名称和头像
                                .build()
                            // The text is the booking prefix plus the engineer's position. It goes
                            // to the same IM number passed to the builder, so it appears in the
                            // conversation that opens next.
                            var message = Message.createTxtSendMessage("预约"+engineer.position,"kefuchannelimid_203156")
                            ChatClient.getInstance().chatManager().sendMessage(message);
                            startActivity(intent)
                        }
                    }
                    // Failure only dismisses the loading view; the user is shown no message.
                    override fun onError(meg: String?) {
                        hideLoading()
                    }

                })
            }
        }
    }
    /**
     * profileProvider declares its own local userBean, so that code never reads or writes this
     * field.
     */
    private var userBean:LoginResponse.UserBean?=null

    /**
     * Handles the return from LoginActivity. resultCode is not checked; the stored token alone
     * decides whether login succeeded. The field values are read from the views again at this
     * point.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
       if(requestCode==1){
           // Still no token: nothing is done and the user stays on this screen.
           if(SaveUtil.getToken()==null||SaveUtil.getToken()?.isEmpty()==true){//未登录

           }else{//登录
               showLoading()
               val json= JSONObject()
               json.put("token", SaveUtil.getToken())
               json.put("mobile", findViewById<EditText>(R.id.engineers_info_phone).text.toString().trim())
               json.put("qq", findViewById<EditText>(R.id.engineers_info_qq).text.toString().trim())
               json.put("content", findViewById<EditText>(R.id.engineers_info_content1).text.toString().trim())
               OkHttpUtils.getInstance().postJson(ApiConfig.engineerIndex, json.toString(),object :OkHttpUtils.HttpCallBack {
                   override fun onSuccess(data: JSONObject) {
                       hideLoading()
                       if(ChatClient.getInstance().isLoggedInBefore()){
                           UIProvider.getInstance().setUserProfileProvider(UIProvider.UserProfileProvider { context, message, avatarView, nickView -> profileProvider(context,message,avatarView,nickView) })
                           val intent = IntentBuilder(this@EngineerInfoActivity)
                               .setTargetClass(MyChatActivity::class.java)
                               .setServiceIMNumber("kefuchannelimid_203156") //客服IM号
                               .setTitleName(engineer.position) //标题
                               .setShowUserNick(true) //是否显示自己方的名称和头像
                               .build()
                           var message = Message.createTxtSendMessage("预约"+engineer.position,"kefuchannelimid_203156")
                           ChatClient.getInstance().chatManager().sendMessage(message);
                           startActivity(intent)
                       }
                   }
                   override fun onError(meg: String?) {
                       hideLoading()
                   }

               })
           }
       }
    }
    /**
     * Chat row callback. Received messages take their name and avatar from the agent info and the
     * official account; sent messages take the avatar from the stored user JSON.
     */
    private fun profileProvider(context: Context, message: Message, userAvatarView: ImageView?, usernickView: TextView?) {
        if (message.direct() == Message.Direct.RECEIVE) {
            var agentInfo: AgentInfo? = MessageHelper.getAgentInfo(message);
            var officialAccount: OfficialAccount? = message.officialAccount
            //设置昵称
            if (usernickView != null) {
                // The sender id is the fallback nickname. A non-empty agent nickname replaces it.
                usernickView.text = message.from()
                if (agentInfo != null && !TextUtils.isEmpty(agentInfo.nickname)) {
                    usernickView.text = agentInfo.nickname
                }
            }
            //设置头像
            if (userAvatarView != null) {
                // The default avatar is set first. The official account image loads next, and the
                // agent avatar, if present, starts a later Glide request on the same view. That
                // later request replaces the earlier one.
                userAvatarView.setImageResource(R.drawable.hd_default_avatar);//设置默认头像
                if (officialAccount != null && !TextUtils.isEmpty(officialAccount.getImg())) {
                    var imgUrl: String = officialAccount.getImg()
                    if (!TextUtils.isEmpty(imgUrl)) {
                        if (!imgUrl.startsWith("http")) {
                            imgUrl = "http:" + imgUrl
                        }

                        Glide.with(context).load(imgUrl)
                            .apply(RequestOptions.placeholderOf(R.drawable.hd_default_avatar)
                                .diskCacheStrategy(DiskCacheStrategy.ALL))
                            .into(userAvatarView)}
                }
                if (agentInfo != null && !TextUtils.isEmpty(agentInfo.avatar)) {
                    var strUrl = agentInfo.avatar;
                    if (!TextUtils.isEmpty(strUrl)) {
                        if (!strUrl.startsWith("http")) {
                            strUrl = "http:" + strUrl;
                        }
                        Glide.with(context).load(strUrl)
                            .apply(RequestOptions.placeholderOf(R.drawable.hd_default_avatar)
                                .diskCacheStrategy(DiskCacheStrategy.ALL).circleCrop())  //圆形
                            .into(userAvatarView);
                    }
                }
            }
        } else {
            // No stored user JSON: the outgoing row keeps whatever its avatar view already shows.
            if(SaveUtil.getUserBean().isNullOrEmpty()){
                return
            }
                    val userBean = Gson().fromJson(SaveUtil.getUserBean()
                        , LoginResponse.UserBean::class.java)
                // For outgoing rows the avatar view is asserted non-null.
                Glide.with(context).load(userBean.avatar)
                    .diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(R.drawable.hd_default_avatar).into(userAvatarView!!)
        }
    }

}
