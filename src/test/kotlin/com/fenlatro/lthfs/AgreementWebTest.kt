/*
 * Robolectric tests of the web screens. Each agreement activity must show its title, load
 * server_url plus its path, and finish on the back button. WebActivity's client must send links on
 * its own site to the chat, with the decoded page name as the title, and leave other links to the
 * WebView. The chat cases depend on the helpdesk sign-in state set through chatLogin.
 */
package com.fenlatro.lthfs

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.TextView
import com.fenlatro.lthfs.chat.MyChatActivity
import com.fenlatro.lthfs.ui.activity.agreement.ClauseActivity
import com.fenlatro.lthfs.ui.activity.agreement.PrivateActivity
import com.fenlatro.lthfs.ui.activity.agreement.VipAgreementActivity
import com.fenlatro.lthfs.ui.activity.agreement.VipExchangeCodeActivity
import com.fenlatro.lthfs.ui.activity.agreement.WebActivity
import com.hyphenate.chat.ChatClient
import com.hyphenate.helpdesk.easeui.ui.ChatActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.net.URL
import java.net.URLEncoder

class AgreementWebTest : AppTest() {

    /**
     * Collects the text of every TextView under a view, depth first, so the chat's messages can be
     * found without knowing its layout.
     */
    private fun texts(v: View): List<String> =
        if (v is ViewGroup) (0 until v.childCount).flatMap { texts(v.getChildAt(it)) } else listOfNotNull((v as? TextView)?.text?.toString())

    @Test
    fun eachAgreementShowsItsTitleLoadsItsServerPageAndCloses() {
        val screens = listOf(
            Triple(ClauseActivity::class.java, "注册协议", "clause"),
            Triple(PrivateActivity::class.java, "隐私政策", "private"),
            Triple(VipAgreementActivity::class.java, "会员协议", "vipAgreement"),
            Triple(VipExchangeCodeActivity::class.java, "兑换码协议", "vipExchangeCode"))
        for ((type, title, path) in screens) {
            val screen: Activity = Robolectric.buildActivity(type).setup().get()
            assertEquals(title, screen.findViewById<TextView>(R.id.toolbar_title).text.toString())
            val url = shadowOf(screen.findViewById<WebView>(R.id.webview)).lastLoadedUrl
            // The expected URL is built from the same string resource the app reads, so it follows
            // whatever server_url the build sets.
            assertEquals(screen.getString(R.string.server_url) + path, url)
            // the page the app names is one the server serves
            assertTrue(URL(url).readText().contains("<h1>"))
            screen.findViewById<View>(R.id.toolbar_left_image_back).performClick()
            // The class name is the failure message, so it names the screen that did not finish.
            assertTrue(type.simpleName, screen.isFinishing)
        }
    }

    @Test
    fun siteLinkSendsTheBookingThenOpensTheChatShowingIt() {
        chatLogin(true)
        val web = Robolectric.buildActivity(WebActivity::class.java).setup().get()
        val view = web.findViewById<WebView>(R.id.webView)
        assertEquals("https://file.webapp.example/ym/index.html", shadowOf(view).lastLoadedUrl)

        // The page name is URL-encoded in the link, and the title expected below is its decoded
        // form.
        val link = "https://file.webapp.example/" + URLEncoder.encode("照片恢复", "UTF-8")
        // A true result means the WebView does not load the link and the activity starts the chat
        // instead.
        assertTrue(shadowOf(view).webViewClient.shouldOverrideUrlLoading(view, link))
        val intent = shadowOf(web).nextStartedActivity
        assertEquals(MyChatActivity::class.java.name, intent.component!!.className)
        assertEquals("照片恢复", intent.getStringExtra(ChatActivity.EXTRA_TITLE))

        val chat = Robolectric.buildActivity(MyChatActivity::class.java, intent).setup().get()
        // The chat shows a booking message made of a fixed prefix and the title, so the message
        // was sent before the chat opened.
        assertTrue(texts(chat.window.decorView).contains("预约照片恢复"))
    }

    @Test
    fun otherLinksLoadAndWithoutAChatSessionTheTapDoesNothing() {
        chatLogin(false)
        val web = Robolectric.buildActivity(WebActivity::class.java).setup().get()
        val view = web.findViewById<WebView>(R.id.webView)
        val client = shadowOf(view).webViewClient
        // A link off the site is left to the WebView.
        assertFalse(client.shouldOverrideUrlLoading(view, "https://elsewhere.example/page"))
        // When signed out, a link on the site is still consumed, but no activity starts and no
        // booking message is sent.
        assertTrue(client.shouldOverrideUrlLoading(view, "https://file.webapp.example/abc"))
        assertNull(shadowOf(web).nextStartedActivity)
        assertFalse(ChatClient.getInstance().chatManager().getMessages("SERVICE_IM_NUMBER").any { it.content == "预约abc" })
    }
}
