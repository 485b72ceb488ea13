/*
 * Shows the account tab: a header with avatar, nickname and membership line, a menu list, a logout
 * button and a version label. On each resume, start() posts the token to the user-detail endpoint
 * to fill the header, and getChannel() rebuilds the menu from the server's audit flag. Until that
 * answer arrives, initList() builds the menu from the stored flags. Menu taps are routed by each
 * row's label text, so the labels written by both list builders must match the branches in the
 * click handler. userId and imgStr come from the user-detail answer and are later used by account
 * deletion and the chat avatar provider.
 */
package com.fenlatro.lthfs.ui.activity.home

import android.annotation.SuppressLint
import android.content.Intent
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.fenlatro.lthfs.R
import com.fenlatro.lthfs.base.BaseApplication
import com.fenlatro.lthfs.base.BaseFragment
import com.fenlatro.lthfs.bean.ChannelBean
import com.fenlatro.lthfs.bean.PublicBean
import com.fenlatro.lthfs.bean.UserDetailBean
import com.fenlatro.lthfs.bean.UserEdit
import com.fenlatro.lthfs.chat.MyChatActivity
import com.fenlatro.lthfs.constant.ApiConfig
import com.fenlatro.lthfs.ui.activity.FeedbackActivity
import com.fenlatro.lthfs.ui.activity.VipActivity
import com.fenlatro.lthfs.ui.activity.agreement.ClauseActivity
import com.fenlatro.lthfs.ui.activity.agreement.PrivateActivity
import com.fenlatro.lthfs.ui.activity.login.LoginActivity
import com.fenlatro.lthfs.ui.adapter.MineAdapter
import com.fenlatro.lthfs.ui.view.BaseDialog
import com.fenlatro.lthfs.utils.APKVersionCodeUtils
import com.fenlatro.lthfs.utils.DateUtil
import com.fenlatro.lthfs.utils.Logger
import com.fenlatro.lthfs.utils.OkHttpUtils
import com.fenlatro.lthfs.utils.SaveUtil
import com.fenlatro.lthfs.utils.isNotNull
import com.fenlatro.lthfs.utils.click
import com.google.gson.Gson
import com.hyphenate.chat.ChatClient
import com.hyphenate.chat.Message
import com.hyphenate.helpdesk.easeui.UIProvider
import com.hyphenate.helpdesk.easeui.util.IntentBuilder
import com.hyphenate.helpdesk.model.MessageHelper
import com.mumu.dialog.MMAlertDialog
import com.umeng.analytics.MobclickAgent
import org.json.JSONObject

class Home4Fragment : BaseFragment() {
    /**
     * Backs both the adapter and the click handler. Taps are resolved by reading
     * mList[position].content, so mList must hold the rows in the order last passed to setList.
     * initList and getChannel each clear it, refill it, then call setList with it.
     */
    private val mList: MutableList<PublicBean> = mutableListOf()
    private var mAdapter = MineAdapter()
    /**
     * Account id from the user-detail response. It stays 0 until start() has succeeded once, and
     * requestLogout sends it as the id.
     */
    private var userId = 0
    override fun layoutId(): Int {
        return R.layout.layout_home_4
    }

    override fun initData() {
        // Builds the menu from stored state so rows show before any network answer; getChannel's
        // answer later replaces this list.
        initList()
    }

    /**
     * Avatar URL of the signed-in user, filled by start(). The chat profile provider loads it for
     * messages this user sent, so until user detail arrives it is empty.
     */
    private var imgStr = ""
    @SuppressLint("SetTextI18n")
    override fun initView() {

        // The header area and the membership strip both log an analytics user_click event with a
        // name label and open their screen when the token check passes. Otherwise they go to login
        // without logging.
        requireView().findViewById<LinearLayout>(R.id.lvInformation).click {
            if (SaveUtil.token.isNotNull()) {
                val map: MutableMap<String, String> = HashMap()
                map["name"] = "设置"
                MobclickAgent.onEvent(activity, "user_click", map)
                startActivity(Intent(activity, InformationActivity::class.java))
            } else {
                startActivity(Intent(activity, LoginActivity::class.java))
            }
        }
        requireView().findViewById<LinearLayout>(R.id.go_vip).click {
            if (SaveUtil.token.isNotNull()) {
                val map: MutableMap<String, String> = HashMap()
                map["name"] = "会员"
                MobclickAgent.onEvent(activity, "user_click", map)
                startActivity(Intent(activity, VipActivity::class.java))
            } else {
                startActivity(Intent(activity, LoginActivity::class.java))
            }
        }
        initClick()
        // The adapter is attached here. Rows come later from initList and getChannel, both of
        // which call setList on this same adapter instance.
        requireView().findViewById<RecyclerView>(R.id.rvMine).layoutManager = LinearLayoutManager(context)
        requireView().findViewById<RecyclerView>(R.id.rvMine).adapter = mAdapter
        // Routing is by visible label text, not by position, because initList and getChannel order
        // the rows differently. A label that matches no branch falls to the empty else. Every tap
        // is logged to analytics first, including taps that then redirect to login.
        mAdapter.setOnItemClickListener { _, _, position ->
            Log.d("test", "click position$position")
            val map: MutableMap<String, String> = HashMap()
            map["name"] = mList[position].content
            MobclickAgent.onEvent(activity, "user_click", map)
            when (mList[position].content) {
                "会员专属权益" -> {
                    if (SaveUtil.token.isNotNull()) {
                        startActivity(Intent(activity, VipActivity::class.java))
                    } else {
                        startActivity(Intent(activity, LoginActivity::class.java))
                    }
                }
                "隐私协议" -> {
                    startActivity(Intent(activity, PrivateActivity::class.java))
                }
                "用户协议" -> {
                    startActivity(Intent(activity, ClauseActivity::class.java))
                }
                "申诉退款","意见反馈" -> {
                    if (SaveUtil.token.isNotNull()) {
                        startActivity(Intent(activity, FeedbackActivity::class.java))
                    } else {
                        startActivity(Intent(activity, LoginActivity::class.java))
                    }
                }
                "联系客服" -> {
                    if (SaveUtil.token.isNotNull()) {
                        // When the chat client reports an earlier login, this sets up message
                        // avatars and then opens the chat screen.
                        if (ChatClient.getInstance().isLoggedInBefore) {
                            // The provider is set on the UIProvider singleton before every chat
                            // launch, so it replaces any earlier one. It reads imgStr through this
                            // fragment each time a message row is drawn, so it sees the value from
                            // the latest start() success.
                            UIProvider.getInstance().setUserProfileProvider { context, message, userAvatarView, usernickView ->
                                // 收到的消息显示坐席信息，发出的消息显示自己的头像
                                if (message.direct() == Message.Direct.RECEIVE) {
                                    val agentInfo = MessageHelper.getAgentInfo(message)
                                    val officialAccount = message.officialAccount
                                    // 设置昵称, 默认显示 username
                                    if (usernickView != null) {
                                        usernickView.text = message.from()
                                        if (agentInfo != null && !TextUtils.isEmpty(agentInfo.nickname)) {
                                            usernickView.text = agentInfo.nickname
                                        }
                                    }
                                    if (userAvatarView != null) {
                                        userAvatarView.setImageResource(R.drawable.hd_default_avatar)
                                        if (officialAccount != null && !TextUtils.isEmpty(officialAccount.img)) {
                                            val strUrl = officialAccount.img
                                            if (!TextUtils.isEmpty(strUrl)) {
                                                val strRealUrl = if (strUrl.startsWith("http")) strUrl else "http:$strUrl"
                                                Glide.with(context).load(strRealUrl).apply(
                                                    RequestOptions.placeholderOf(R.drawable.hd_default_avatar)
                                                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                                                ).into(userAvatarView)
                                            }
                                        }
                                        // Loaded after the official-account image into the same
                                        // view. Glide cancels the earlier request on that target,
                                        // so when both URLs are set, the agent's avatar, cropped
                                        // to a circle, is what shows.
                                        if (agentInfo != null && !TextUtils.isEmpty(agentInfo.avatar)) {
                                            val strUrl = agentInfo.avatar
                                            if (!TextUtils.isEmpty(
                                                    strUrl
                                                )
                                            ) {
                                                val strRealUrl = if (strUrl.startsWith("http")) strUrl else "http:$strUrl"
                                                Glide.with(context).load(strRealUrl)
                                                    .apply(
                                                        RequestOptions.placeholderOf(R.drawable.hd_default_avatar)
                                                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                                                            .circleCrop()
                                                    )
                                                    .into(userAvatarView)
                                            }
                                        }
                                    }
                                } else {
                                    // Sent messages show the user's own avatar from imgStr, with
                                    // the default avatar as placeholder.
                                    Glide.with(context).load(imgStr)
                                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                                        .placeholder(R.drawable.hd_default_avatar)
                                        .into(userAvatarView)
                                }
                            }
                            // Builds the chat intent aimed at MyChatActivity, titled 客服, with user
                            // nicknames shown.
                            val intent = IntentBuilder(activity)
                                .setTargetClass(MyChatActivity::class.java)
                                .setServiceIMNumber("YOUR_SERVICE_IM_NUMBER").setTitleName("客服")
                                .setShowUserNick(true)
                                .build()
                            startActivity(intent)

                        }
                    } else {
                        startActivity(Intent(activity, LoginActivity::class.java))
                    }
                }
                "注销账户" -> {
                   // Account deletion asks for confirmation first. Confirming starts requestLogout
                   // and closes the dialog at once, without waiting for the server.
                   MMAlertDialog.showDialog(activity, "提示", "是否要注销当前账号？", "取消", "确定", false,
                       { dialog, _ -> dialog.dismiss() },
                       { dialog, _ ->
                           requestLogout()
                           dialog.dismiss()
                       }
                   )
                }
                "退出账户" -> {
                    // Signing out here is local: the chat client is logged out and the token
                    // cleared, and start() is then called with no token. That resets the header
                    // and rebuilds the menu without the two account rows. CLEAR_TOP makes an
                    // existing login activity in the task come forward, closing the activities
                    // above it.
                    MMAlertDialog.showDialog(activity, "提示", "是否要退出当前账号？", "取消", "退出", false,
                        { dialog, _ -> dialog.dismiss() },
                        { dialog, _ ->
                            ChatClient.getInstance().logout(false,null)
                            SaveUtil.token = null
                            start()
                            startActivity(Intent(activity, LoginActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP))
                            dialog.dismiss()
                        }
                    )
                }
                else -> {

                }
            }
        }
    }

    /**
     * Runs on every resume, so returning from the login, VIP or settings screens refreshes the
     * header and the menu. The analytics onResume/onPause pair brackets the time this page is
     * visible.
     */
    override fun onResume() {
        super.onResume()
        start()
        getChannel()
        MobclickAgent.onResume(activity)
    }

    override fun onPause() {
        super.onPause()
        MobclickAgent.onPause(activity)
    }


    private fun getChannel(){
        // The request is gated by the isNotNull check on the token and sends the token, a fixed
        // app_id and the build flavor. When the check fails, the menu stays as initList built it.
        arrayOf(SaveUtil.token).isNotNull {
            val json = JSONObject()
            json.put("token", SaveUtil.token)
            json.put("app_id", 244)
            json.put("code", APKVersionCodeUtils.getFlavor())
            Logger.d("test", "判断会员+++++ json:$json")
            OkHttpUtils.instance.postJson(
                ApiConfig.requestChannel,
                json.toString(),
                object : OkHttpUtils.HttpCallBack {
                    override fun onSuccess(data: JSONObject) {
                        Logger.d("test", "判断会员+++++ data:$data")
                        val bean = Gson().fromJson(data.toString(), ChannelBean::class.java)
                        // A response without data leaves both the current menu and the stored
                        // audit flag unchanged.
                        if (bean.data == null) {
                            return
                        }
                        // Persisted so that initList, which runs before this answer arrives, picks
                        // the matching first row next time. isAudit 1 gives 意见反馈; any other value
                        // gives 申诉退款.
                        SaveUtil.examine = bean.data[0].isAudit==1
                        mList.clear()
                        if (bean.data[0].isAudit==1) {
                            mList.add(
                                PublicBean(
                                    R.drawable.img_mine_vip,
                                    "意见反馈"
                                )
                            )
                        } else {
                            mList.add(
                                PublicBean(
                                    R.drawable.img_mine_vip,
                                    "申诉退款"
                                )
                            )
                        }
                        // Unlike initList, this list always includes the delete and sign-out rows
                        // and puts contact after the two agreements.
                        mList.add(PublicBean(R.drawable.img_mine_private, "隐私协议"))
                        mList.add(PublicBean(R.drawable.img_mine_register, "用户协议"))
                        mList.add(PublicBean(R.drawable.img_mine_phone, "联系客服"))
                        mList.add(PublicBean(R.drawable.img_mine_selete, "注销账户"))
                        mList.add(PublicBean(R.drawable.img_mine_exit, "退出账户"))

                        mAdapter.setList(mList)
                    }

                    // Failures are ignored, so the menu keeps what initList built.
                    override fun onError(meg: String?) {

                    }
                }
            )
        }
    }

    /**
     * Uses requireView(), so it may run only once the fragment has a view. The delete and sign-out
     * rows are added only when the token check passes. For example, with no token and examine
     * false the list is 申诉退款, 联系客服, 隐私协议, 用户协议.
     */
    fun initList() {
        mList.clear()
        if (SaveUtil.examine) {
            mList.add(
                PublicBean(
                    R.drawable.img_mine_vip,
                    "意见反馈"
                )
            )
        } else {
            mList.add(
                PublicBean(
                    R.drawable.img_mine_vip,
                    "申诉退款"
                )
            )
        }
        mList.add(PublicBean(R.drawable.img_mine_phone, "联系客服"))
        mList.add(PublicBean(R.drawable.img_mine_private, "隐私协议"))
        mList.add(PublicBean(R.drawable.img_mine_register, "用户协议"))
        if (SaveUtil.token.isNotNull()) {
            mList.add(PublicBean(R.drawable.img_mine_selete, "注销账户"))
            mList.add(PublicBean(R.drawable.img_mine_exit, "退出账户"))
        }


        mAdapter.setList(mList)
        // For the huawei flavor the membership strip and the membership line are hidden. start()
        // still writes text into tvTime, which then stays invisible.
        if (APKVersionCodeUtils.getFlavor()=="huawei"){
            requireView().findViewById<LinearLayout>(R.id.go_vip).visibility=View.GONE
            requireView().findViewById<TextView>(R.id.tvTime).visibility=View.GONE
        }

    }

    /**
     * Wires the separate logout button and writes the version label under the list.
     */
    private fun initClick() {
        requireView().findViewById<Button>(R.id.logout).click {
            if (SaveUtil.token!= null) {
                // Confirming logs out the chat client, clears the token and writes the logged-out
                // header directly rather than through start(), then opens login with CLEAR_TOP.
                BaseDialog.create(activity, "是否退出当前帐户", "", "确定", {
                    ChatClient.getInstance().logout(false,null)
                    SaveUtil.token = null
                    Glide.with(BaseApplication.mContext)
                        .load(R.drawable.img_headview_default)
                        .into(requireView().findViewById<ImageView>(R.id.head_view))
                    requireView().findViewById<TextView>(R.id.tvName)?.text = "昵称：暂未登录"
                    requireView().findViewById<TextView>(R.id.tvTime)?.text = "会员有效期：暂无开通会员"
                    startActivity(Intent(activity, LoginActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP))
                }, "取消", null, true, true, false).show()
            }
        }
        requireView().findViewById<TextView>(R.id.edition).text = "版本号:V${APKVersionCodeUtils.getVerName(activity)}"
    }

    //注销账户
    private fun requestLogout() {
        // Sends the token with userId, which is still 0 if start() has not yet succeeded.
        arrayOf(SaveUtil.token).isNotNull {
            val json = JSONObject()
            json.put("token", SaveUtil.token)
            json.put("id", userId)
            Logger.d("test", "注销账户 json:$json")
            OkHttpUtils.instance.postJson(
                ApiConfig.requestLogout,
                json.toString(),
                object : OkHttpUtils.HttpCallBack {
                    override fun onSuccess(data: JSONObject) {
                        Logger.d("test", "注销账户 data:$data")
                        val bean = Gson().fromJson(data.toString(), UserEdit::class.java)
                        // Any status other than 1 returns without clearing the token or leaving
                        // the screen.
                        if (bean.status != 1) {
                            return
                        }
                        // The token is cleared before start() runs, so start() resets the header
                        // and menu. The login screen then opens, and the chat client is logged out
                        // last.
                        SaveUtil.token = null
                        start()
                        startActivity(Intent(activity, LoginActivity::class.java))
                        ChatClient.getInstance().logout(false,null)
                    }

                    // Errors are only logged; the local session stays as it was.
                    override fun onError(meg: String?) {
                        Logger.d("test", "注销账户 meg:$meg")
                    }
                }
            )
        }
    }

    private fun editName(content: String) {
        arrayOf(SaveUtil.token).isNotNull {
            val json = JSONObject()
            json.put("token", SaveUtil.token)
            json.put("name", content)
            // org.json's put with a null value removes the key, so the request carries no avatar
            // field at all.
            json.put("avatar", null)
            Logger.d("test", "用户详情 json:$json")
            OkHttpUtils.instance.postJson(
                ApiConfig.requestUserEdit,
                json.toString(),
                object : OkHttpUtils.HttpCallBack {
                    @SuppressLint("SetTextI18n")
                    override fun onSuccess(data: JSONObject) {
                        Logger.d("test", "用户详情 data:$data")
                        val bean = Gson().fromJson(data.toString(), UserEdit::class.java)
                        if (bean.status != 1) {
                            return
                        }
                        // The nickname label changes only if a token is still present. view?.
                        // skips the update when the fragment's view is already gone.
                        if (SaveUtil.token.isNotNull()) {
                            view?.findViewById<TextView>(R.id.tvName)?.text = "昵称：$content"
                        }
                    }

                    override fun onError(meg: String?) {
                        Logger.d("test", "用户详情 meg:$meg")
                    }
                }
            )
        }
    }

    /**
     * When the token check passes, fills the header from the user-detail endpoint. The other block
     * puts the header into its logged-out state and rebuilds the menu; this is how the sign-out
     * menu row and account deletion refresh the screen.
     */
    override fun start() {
        arrayOf(SaveUtil.token).isNotNull {
            //用户详细
            val json = JSONObject()
            json.put("token", SaveUtil.token)
            Logger.d("test", "用户详情 json:$json")
            OkHttpUtils.instance.postJson(
                ApiConfig.requestUserDetail,
                json.toString(),
                object : OkHttpUtils.HttpCallBack {
                    @SuppressLint("SetTextI18n")
                    override fun onSuccess(data: JSONObject) {
                        Logger.d("test", "用户详情 data:$data")
                        val firNrOsListBean = Gson().fromJson(data.toString(), UserDetailBean::class.java)
                        // A missing data field keeps the previous header contents, and a view
                        // destroyed before the answer came gets nothing.
                        if (firNrOsListBean.data == null || view == null) {
                            return
                        }
                        Glide.with(BaseApplication.mContext)
                            .load(firNrOsListBean.data.avatar)
                            .into(requireView().findViewById<ImageView>(R.id.head_view))

                        requireView().findViewById<TextView>(R.id.tvName)?.text = "昵称：${firNrOsListBean.data.name}"
                        // Kept for later: userId for requestLogout, imgStr for the chat avatar
                        // provider.
                        userId = firNrOsListBean.data.id
                        imgStr = firNrOsListBean.data.avatar
                        //会员类型为 7 时显示剩余使用次数
                        if (firNrOsListBean.data.member_type == 7) {
                            requireView().findViewById<TextView>(R.id.tvTime)?.text = "还剩${firNrOsListBean.data.remain_num}次使用次数"
                        } else {
                            // member_time is treated as seconds: toInt() times 1000L gives
                            // milliseconds as a Long, so the product cannot overflow Int. For
                            // example, 90 becomes "90000" before DateUtil formats it.
                            if (firNrOsListBean.data.member_time != null) {
                                requireView().findViewById<TextView>(R.id.tvTime)?.text =
                                    DateUtil.TimeYMDHM((firNrOsListBean.data.member_time.toInt() * 1000L).toString())

                            } else {

                                // Without a membership time, the line shows the upgrade prompt,
                                // the same text the logged-out branch uses.
                                requireView().findViewById<TextView>(R.id.tvTime)?.text =
                                    "升级VIP，享受更多专属特权"


                            }
                        }

                    }

                    // Errors only log, so the header keeps whatever it showed before.
                    override fun onError(meg: String?) {
                        Logger.d("test", "用户详情 meg:$meg")
                    }
                }
            )
        }.other {
            // Logged-out header: default avatar, 请先登录 and the upgrade prompt. initList, checking
            // the same token, then leaves out the delete and sign-out rows.
            Glide.with(BaseApplication.mContext)
                .load(R.drawable.img_headview_default)
                .into(requireView().findViewById<ImageView>(R.id.head_view))
            requireView().findViewById<TextView>(R.id.tvName)?.text = "请先登录"
            requireView().findViewById<TextView>(R.id.tvTime)?.text =
                "升级VIP，享受更多专属特权"

            initList()
        }
    }

    companion object {
        /**
         * Plain factory; the fragment takes no arguments or bundle.
         */
        fun newInstance(): Home4Fragment {
            return Home4Fragment()
        }
    }
}
