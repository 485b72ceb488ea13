/*
 * Drives HomeActivity under Robolectric against the stub server and checks its tab bar and
 * toolbar, the portal WebView page (Home3Fragment) and the mine page (Home4Fragment). Each test
 * builds the screen through home(), finds a page by type with page(), and changes server records
 * between pause().resume() cycles so the screen picks up the new state on resume. List rows are
 * read by forcing a layout of the RecyclerView. Dialogs are answered by clicking a button on the
 * latest AlertDialog and idling the main looper. Tests that change shared state, such as the
 * portal's pay_status or the chat login, put it back in finally blocks.
 */
package com.fenlatro.lthfs

import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.webkit.WebView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.fenlatro.lthfs.chat.MyChatActivity
import com.fenlatro.lthfs.ui.activity.FeedbackActivity
import com.fenlatro.lthfs.ui.activity.VipActivity
import com.fenlatro.lthfs.ui.activity.agreement.ClauseActivity
import com.fenlatro.lthfs.ui.activity.agreement.PrivateActivity
import com.fenlatro.lthfs.ui.activity.agreement.WebActivity
import com.fenlatro.lthfs.ui.activity.home.FunctionActivity
import com.fenlatro.lthfs.ui.activity.home.Home3Fragment
import com.fenlatro.lthfs.ui.activity.home.Home4Fragment
import com.fenlatro.lthfs.ui.activity.home.HomeActivity
import com.fenlatro.lthfs.ui.activity.home.InformationActivity
import com.fenlatro.lthfs.ui.activity.login.LoginActivity
import com.fenlatro.lthfs.utils.SaveUtil
import com.hyphenate.chat.ChatClient
import com.hyphenate.helpdesk.easeui.ui.ChatActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowAlertDialog
import stubserver.StubServer
import java.net.URLEncoder
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class HomeTest : AppTest() {
    /**
     * The item name is percent-encoded as UTF-8 into the link. The tests expect the decoded name
     * back in the started intent's "name" or EXTRA_TITLE extra, so this value and the expected
     * "照片恢复" must stay in step.
     */
    private val portalLink = "https://files.portal-host.example/" + URLEncoder.encode("照片恢复", "UTF-8")

    /**
     * setup() runs create, start and resume. The wait for three fragments, one per tab, means
     * page() can find any page even before its tab is selected.
     */
    private fun home(): ActivityController<HomeActivity> =
        Robolectric.buildActivity(HomeActivity::class.java).setup().also { waitFor { it.get().supportFragmentManager.fragments.size == 3 } }

    /**
     * first() throws NoSuchElementException when no attached fragment has type F, so a missing
     * page fails the test at once.
     */
    private inline fun <reified F : Fragment> page(a: HomeActivity) = a.supportFragmentManager.fragments.filterIsInstance<F>().first()

    /**
     * nextStartedActivity removes the intent it returns from the shadow's queue, so each call
     * yields the next start, or null once the queue is empty.
     */
    private fun started(a: Activity): Intent? = shadowOf(a).nextStartedActivity

    /**
     * Null when nothing was started, which makes an assertEquals against a class name fail with a
     * readable message.
     */
    private fun startedClass(a: Activity) = started(a)?.component?.className

    private fun text(f: Fragment, id: Int) = f.requireView().findViewById<TextView>(id).text.toString()

    private fun rowViews(f: Fragment): List<View> {
        val rv = f.requireView().findViewById<RecyclerView>(R.id.rvMine)
        // Without a measure and layout pass the RecyclerView binds no holders and
        // findViewHolderForAdapterPosition returns null. The fixed 480 by 2000 size has to be tall
        // enough to lay out every row the tests expect; an unbound row makes the !! below throw.
        rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY))
        rv.layout(0, 0, 480, 2000)
        return (0 until rv.adapter!!.itemCount).map { rv.findViewHolderForAdapterPosition(it)!!.itemView }
    }

    private fun rows(f: Fragment) = rowViews(f).map { it.findViewById<TextView>(R.id.content).text.toString() }

    private fun tap(f: Fragment, label: String) {
        // first() throws when no row shows this label, so a renamed or missing row fails here
        // rather than silently clicking nothing.
        rowViews(f).first { it.findViewById<TextView>(R.id.content).text == label }.performClick()
        // Idling runs the work the click posted, such as starting an activity or showing a dialog,
        // before the caller asserts on it.
        shadowOf(android.os.Looper.getMainLooper()).idle()
    }

    /**
     * which is one of the DialogInterface.BUTTON_* constants. The dialog is returned after the
     * click so callers can still read its shadow's message or title once it has closed.
     */
    private fun answer(which: Int): AlertDialog {
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        dialog.getButton(which).performClick()
        shadowOf(android.os.Looper.getMainLooper()).idle()
        return dialog
    }

    /** The portal record the stub server answers setRecoverurl with. */
    private fun portal() = seed("portal")[0]

    /**
     * The cast expects the toolbar background to be a plain ColorDrawable and throws
     * ClassCastException otherwise.
     */
    private fun toolbarColor(a: Activity) = (a.findViewById<View>(R.id.toolbar).background as ColorDrawable).color

    @Test
    fun tabsSwitchPagesWithTitleAndToolbarColourAndMoreOpensWeb() {
        val a = home().get()
        val pager = a.findViewById<ViewPager>(R.id.vp2_fragment)
        val title = a.findViewById<TextView>(R.id.toolbar_title)
        val appBar = ContextCompat.getColor(a, R.color.app_bar)
        // Tab indices as checked here: download is 0, service is 1 and mine is 2. Only mine sets a
        // title, and only service turns the toolbar white.
        assertEquals(0, pager.currentItem)
        assertEquals("", title.text.toString())
        assertEquals(appBar, toolbarColor(a))

        a.findViewById<View>(R.id.tab_mine).performClick()
        assertEquals(2, pager.currentItem)
        assertEquals("我的", title.text.toString())
        assertEquals(appBar, toolbarColor(a))
        a.findViewById<View>(R.id.tab_service).performClick()
        assertEquals(1, pager.currentItem)
        assertEquals("", title.text.toString())
        assertEquals(ContextCompat.getColor(a, R.color.white), toolbarColor(a))
        a.findViewById<View>(R.id.tab_download).performClick()
        assertEquals(0, pager.currentItem)
        assertEquals(appBar, toolbarColor(a))

        a.findViewById<View>(R.id.home_more).performClick()
        assertEquals(WebActivity::class.java.name, startedClass(a))
    }

    @Test
    fun memberAndChannelStateRefreshOnResume() {
        // signIn gives back the token that server.user uses to look up the record the next line
        // edits.
        val token = signIn("13800000010")
        server.user(token).member_type = 7
        val home = home()
        // With member_type 7 the screen is expected to store 7 as the member number and -1 as the
        // examine number, and to leave examine false.
        waitFor { SaveUtil.getMemberNum() == 7 && SaveUtil.getExamineNum() == -1 }
        assertFalse(SaveUtil.examine)

        server.user(token).member_type = 2
        // The record is changed first and the screen is then cycled through pause and resume, so
        // the new member_type 2 is read on resume and member becomes true.
        home.pause().resume()
        waitFor { SaveUtil.getMemberNum() == 2 }
        assertTrue(SaveUtil.member)
    }

    @Test
    fun portalLoadsServerPageAndItemAsksForLoginWithoutToken() {
        val a = home().get()
        val web = page<Home3Fragment>(a).requireView().findViewById<WebView>(R.id.webView)
        // The portal page is the stub server's /portal path on loopback at its default port.
        waitFor { shadowOf(web).lastLoadedUrl == "http://127.0.0.1:${StubServer.DEFAULT_PORT}/portal" }

        // With no token the portal item's link is consumed (true is returned) and LoginActivity is
        // started. Any other URL returns false and starts nothing.
        assertTrue(web.webViewClient.shouldOverrideUrlLoading(web, portalLink))
        assertEquals(LoginActivity::class.java.name, startedClass(a))
        assertFalse(web.webViewClient.shouldOverrideUrlLoading(web, "http://127.0.0.1:${StubServer.DEFAULT_PORT}/other"))
        assertNull(started(a))
    }

    @Test
    fun portalItemOpensBookingOrChatByServerPayStatus() {
        signIn("13800000011")
        val home = home()
        val a = home.get()
        val f = page<Home3Fragment>(a)
        val web = f.requireView().findViewById<WebView>(R.id.webView)
        // The tap waits for f.ifUrls to reach 1 here, and 2 after the resume below, so each tap is
        // handled with the portal record the server held at that point.
        waitFor { f.ifUrls == 1 }
        web.webViewClient.shouldOverrideUrlLoading(web, portalLink)
        // While pay_status is "1" the item opens FunctionActivity with the decoded item name as
        // its "name" extra.
        val booking = started(a)!!
        assertEquals(FunctionActivity::class.java.name, booking.component!!.className)
        assertEquals("照片恢复", booking.getStringExtra("name"))

        try {
            // The seeded portal record is shared by every test, so the finally block sets it back
            // to "1" and logs the chat client out.
            portal()["pay_status"] = "2"
            home.pause().resume()
            waitFor { f.ifUrls == 2 }
            chatLogin(false)
            web.webViewClient.shouldOverrideUrlLoading(web, portalLink)
            // With pay_status "2" but no chat login, the link starts nothing.
            assertNull(started(a))

            chatLogin(true)
            web.webViewClient.shouldOverrideUrlLoading(web, portalLink)
            val chat = started(a)!!
            assertEquals(MyChatActivity::class.java.name, chat.component!!.className)
            assertEquals("照片恢复", chat.getStringExtra(ChatActivity.EXTRA_TITLE))
            assertEquals("YOUR_KEFU_IM_NUMBER", chat.getStringExtra(ChatActivity.EXTRA_IM_NUMBER))
            // The chat path also sends a message whose content is "预约" followed by the item name
            // to the same IM number the intent carries.
            assertEquals("预约照片恢复", ChatClient.getInstance().chatManager().getMessages("YOUR_KEFU_IM_NUMBER").last().content)
        } finally {
            portal()["pay_status"] = "1"
            chatLogin(false)
        }
    }

    @Test
    fun minePageLoggedOutShowsPleaseLoginRowsAndVersion() {
        val a = home().get()
        a.findViewById<View>(R.id.tab_mine).performClick()
        val f = page<Home4Fragment>(a)
        // Signed out, the header shows the please-login text and the upgrade hint, and the list
        // has four rows.
        assertEquals("请先登录", text(f, R.id.tvName))
        assertEquals("升级VIP，享受更多专属特权", text(f, R.id.tvTime))
        assertEquals("版本号:V1.0.0", text(f, R.id.edition))
        assertEquals(listOf("意见反馈", "联系客服", "隐私协议", "用户协议"), rows(f))

        // The privacy row opens its screen without a login. Feedback, customer service, the VIP
        // button and the profile header all send the user to LoginActivity instead.
        tap(f, "隐私协议")
        assertEquals(PrivateActivity::class.java.name, startedClass(a))
        for (label in listOf("意见反馈", "联系客服")) {
            tap(f, label)
            assertEquals(LoginActivity::class.java.name, startedClass(a))
        }
        for (id in listOf(R.id.go_vip, R.id.lvInformation)) {
            f.requireView().findViewById<View>(id).performClick()
            assertEquals(LoginActivity::class.java.name, startedClass(a))
        }
    }

    @Test
    fun mineHeaderMemberTextAndRowsFollowSignedInUser() {
        val token = signIn("13800000012")
        server.user(token).apply { name = "小王"; member_type = 7; remain_num = 5 }
        val home = home()
        val a = home.get()
        val f = page<Home4Fragment>(a)
        // Both the name and the row count are waited on because the header and the list fill in
        // only after the user record arrives.
        waitFor { text(f, R.id.tvName) == "昵称：小王" && rows(f).size == 6 }
        // member_type 7 shows the remaining count from remain_num: 5 becomes "还剩5次使用次数".
        assertEquals("还剩5次使用次数", text(f, R.id.tvTime))
        assertEquals(listOf("申诉退款", "隐私协议", "用户协议", "联系客服", "注销账户", "退出账户"), rows(f))

        server.user(token).apply { member_type = 2; member_time = "1700000000" }
        home.pause().resume()
        // member_time is seconds as a string. The screen is expected to show it as milliseconds
        // (1700000000 becomes 1700000000000) formatted "yyyy-MM-dd HH:mm" in the default locale,
        // so the expected text is built the same way instead of being hard-coded.
        val date = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(Date(1700000000000L))
        waitFor { text(f, R.id.tvTime) == date }
        server.user(token).apply { member_type = 1; member_time = null }
        home.pause().resume()
        // member_type 1 with no member_time falls back to the upgrade hint.
        waitFor { text(f, R.id.tvTime) == "升级VIP，享受更多专属特权" }

        // Starts queued by the earlier steps are cleared so each startedClass below reads the
        // start caused by its own tap.
        shadowOf(a).clearNextStartedActivities()
        tap(f, "申诉退款")
        assertEquals(FeedbackActivity::class.java.name, startedClass(a))
        tap(f, "用户协议")
        assertEquals(ClauseActivity::class.java.name, startedClass(a))
        f.requireView().findViewById<View>(R.id.go_vip).performClick()
        assertEquals(VipActivity::class.java.name, startedClass(a))
        f.requireView().findViewById<View>(R.id.lvInformation).performClick()
        assertEquals(InformationActivity::class.java.name, startedClass(a))
        try {
            chatLogin(true)
            tap(f, "联系客服")
            val chat = started(a)!!
            assertEquals(MyChatActivity::class.java.name, chat.component!!.className)
            assertEquals("客服", chat.getStringExtra(ChatActivity.EXTRA_TITLE))
            // The customer-service row uses the title "客服" and a different IM number from the
            // portal item's chat.
            assertEquals("YOUR_SERVICE_IM_NUMBER", chat.getStringExtra(ChatActivity.EXTRA_IM_NUMBER))
        } finally {
            chatLogin(false)
        }
        // the user's details coming after the screen is gone are dropped
        home.pause().resume().pause().stop().destroy()
        settle()
    }

    @Test
    fun signOutAndDeregisterAskFirst() {
        signIn("13800000013")
        chatLogin(true)
        val home = home()
        val a = home.get()
        val f = page<Home4Fragment>(a)
        waitFor { rows(f).size == 6 && text(f, R.id.tvName).startsWith("昵称") }
        shadowOf(a).clearNextStartedActivities()

        tap(f, "退出账户")
        // Cancelling the sign-out dialog keeps the token.
        assertEquals("是否要退出当前账号？", shadowOf(answer(DialogInterface.BUTTON_NEGATIVE)).message)
        assertTrue(SaveUtil.token!!.isNotEmpty())
        tap(f, "退出账户")
        answer(DialogInterface.BUTTON_POSITIVE)
        // Confirming clears the token to an empty string and logs the chat client out. The list
        // then shows the signed-out rows, but with "申诉退款" first where a freshly opened signed-out
        // screen shows "意见反馈".
        assertEquals("", SaveUtil.token)
        assertFalse(ChatClient.getInstance().isLoggedInBefore)
        assertEquals("请先登录", text(f, R.id.tvName))
        assertEquals(listOf("申诉退款", "联系客服", "隐私协议", "用户协议"), rows(f))
        val login = started(a)!!
        assertEquals(LoginActivity::class.java.name, login.component!!.className)
        // The login intent must carry FLAG_ACTIVITY_CLEAR_TOP.
        assertTrue(login.flags and Intent.FLAG_ACTIVITY_CLEAR_TOP != 0)

        signIn("13800000013")
        // The separate logout button asks through a dialog title instead of a message, and leaves
        // the header at "昵称：暂未登录" rather than the please-login text.
        f.requireView().findViewById<View>(R.id.logout).performClick()
        assertEquals("是否退出当前帐户", shadowOf(answer(DialogInterface.BUTTON_POSITIVE)).title)
        assertEquals("", SaveUtil.token)
        assertEquals("昵称：暂未登录", text(f, R.id.tvName))
        assertEquals(LoginActivity::class.java.name, startedClass(a))

        signIn("13800000013")
        home.pause().resume()
        waitFor { rows(f).size == 6 }
        tap(f, "注销账户")
        assertEquals("是否要注销当前账号？", shadowOf(answer(DialogInterface.BUTTON_POSITIVE)).message)
        // Deregistering needs a server round trip, so the token is waited on. Afterwards the stub
        // no longer has a user for that mobile.
        waitFor { SaveUtil.token == "" }
        assertNull(server.user("13800000013"))
        assertEquals("请先登录", text(f, R.id.tvName))
        assertEquals(LoginActivity::class.java.name, startedClass(a))
    }
}
