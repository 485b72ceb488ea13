/*
 * End-to-end booking tests against the local server. On the function page and on the engineer
 * list, tapping an engineer link first sends a signed-out user to LoginActivity. After signIn, the
 * same tap shows a pay sheet with the engineer's price and places an order that the server
 * records. Once the test marks that order paid, the screen opens the chat with a booking message.
 * The last test feeds pay results straight to BasePayActivityHandler and checks the toast for each
 * status.
 */
package com.fenlatro.lthfs

import android.content.Intent
import android.webkit.WebView
import android.widget.Button
import com.fenlatro.lthfs.chat.MyChatActivity
import com.fenlatro.lthfs.ui.activity.engineer.EngineerListActivity
import com.fenlatro.lthfs.ui.activity.home.BasePayActivity
import com.fenlatro.lthfs.ui.activity.home.BasePayActivityHandler
import com.fenlatro.lthfs.ui.activity.home.FunctionActivity
import com.fenlatro.lthfs.ui.activity.login.LoginActivity
import com.hyphenate.chat.ChatClient
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowToast

class BookingTest : AppTest() {

    /**
     * Opens a pay screen with the chat signed in. It then waits until the engineers page has
     * loaded and the pay settings have arrived, meaning pay_version is 2 and vipDataBean can be
     * read without throwing.
     */
    private fun <T : BasePayActivity> open(type: Class<T>, intent: Intent? = null): ActivityController<T> {
        chatLogin(true)
        val ctl = Robolectric.buildActivity(type, intent).setup()
        val a = ctl.get()
        waitFor { shadowOf(web(a)).lastLoadedUrl == a.getString(R.string.server_url) + "engineers" }
        waitFor { a.pay_version == 2 && runCatching { a.vipDataBean }.isSuccess }
        return ctl
    }

    private fun web(a: BasePayActivity) = a.findViewById<WebView>(R.id.webView)

    private fun tap(a: BasePayActivity, id: Int) =
        shadowOf(web(a)).webViewClient.shouldOverrideUrlLoading(web(a), a.getString(R.string.server_url) + "engineer/$id")

    private fun lastStarted(a: BasePayActivity): String? {
        var last: String? = null
        // Drains the queue of started activities and returns the newest one's class name, or null
        // when none started.
        while (true) last = (shadowOf(a).nextStartedActivity ?: return last).component?.className
    }

    private fun sheetButton(): Button {
        // The pay sheet is a popup window, so this waits for it to show before reading its button.
        waitFor { shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow?.isShowing == true }
        return shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView.findViewById(R.id.op_button)
    }

    @Test
    fun functionPageBooksAnEngineerAfterLoginAndPayment() {
        val ctl = open(FunctionActivity::class.java, Intent(RuntimeEnvironment.getApplication(), FunctionActivity::class.java).putExtra("name", "照片恢复"))
        val fa = ctl.get()
        assertFalse(shadowOf(web(fa)).webViewClient.shouldOverrideUrlLoading(web(fa), "https://elsewhere.example/"))
        assertTrue(tap(fa, 1))
        assertEquals(LoginActivity::class.java.name, lastStarted(fa))

        val token = signIn("13800000841")
        // Cycles the activity through pause and resume, as coming back from the login screen does.
        ctl.pause().resume()
        tap(fa, 1)
        val pay = sheetButton()
        assertEquals("支付宝支付：99.00元", pay.text.toString())
        pay.performClick()
        waitFor { server.orders(token).isNotEmpty() }
        // the order carries the engineer tapped
        assertEquals("1", server.orders(token)[0].engineer_id)
        assertEquals(101, server.orders(token)[0].level_id)

        // With the order marked paid on the server, resuming makes the screen find it paid, finish
        // and open the chat.
        server.orders(token)[0].paid = true
        ctl.pause().resume()
        waitFor { fa.isFinishing }
        assertEquals(MyChatActivity::class.java.name, lastStarted(fa))
        assertEquals("预约照片恢复高级工程师张工", ChatClient.getInstance().chatManager().getMessages("YOUR_KEFU_IM_NUMBER").last().content)
    }

    @Test
    fun engineerListAsksLoginThenPaysByWeChatThenChats() {
        val el = open(EngineerListActivity::class.java).get()
        // a secure page loads no plain-http parts
        assertEquals(android.webkit.WebSettings.MIXED_CONTENT_NEVER_ALLOW, web(el).settings.mixedContentMode)
        assertTrue(tap(el, 2))
        assertEquals(LoginActivity::class.java.name, lastStarted(el))

        val token = signIn("13800000842")
        tap(el, 2)
        val pay = sheetButton()
        shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView.findViewById<android.view.View>(R.id.op_weChat_payment_item).performClick()
        // Picking the op_weChat_payment_item option relabels the pay button for that method.
        assertEquals("微信支付：149.00元", pay.text.toString())
        pay.performClick()
        waitFor { server.orders(token).isNotEmpty() }
        assertEquals("2", server.orders(token)[0].engineer_id)

        server.orders(token)[0].paid = true
        // Here a second tap, not a resume, finds the paid order and opens the chat.
        tap(el, 2)
        waitFor { lastStarted(el) == MyChatActivity::class.java.name }
        assertEquals("预约资深工程师李工", ChatClient.getInstance().chatManager().getMessages("YOUR_SERVICE_IM_NUMBER").last().content)
    }

    @Test
    fun alipayResultsAreToldAsVipDoes() {
        val fa = Robolectric.buildActivity(FunctionActivity::class.java).setup().get()
        val handler = BasePayActivityHandler(fa)
        // Status codes 9000, 8000 and 6001 each give their own toast text.
        for ((status, text) in listOf("9000" to "支付成功", "8000" to "1.支付结果确认中\n2.以支付宝服务端异步通知为准", "6001" to "支付失败")) {
            // The handler is called directly with a map that holds only resultStatus, without
            // running a payment.
            handler.handleMessage(android.os.Message.obtain().apply { obj = mapOf("resultStatus" to status) })
            assertEquals(text, ShadowToast.getTextOfLatestToast())
        }
    }
}
