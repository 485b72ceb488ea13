/*
 * Covers several smaller screens. EngineerInfoActivity books an engineer on the server and then
 * opens a chat, or first sends the user to log in. SplashAdActivity asks for consent and then
 * routes to login, or home on a later launch. The guidance, invitation and help screens show their
 * titles and close on back. CustomerServiceActivity shows and copies the server's email.
 * engineer() builds the booking screen from a JSON "info" extra and fills the form fields, which
 * both booking tests submit.
 */
package com.fenlatro.lthfs

import android.app.Activity
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.fenlatro.lthfs.advertisement.SplashAdActivity
import com.fenlatro.lthfs.chat.MyChatActivity
import com.fenlatro.lthfs.ui.activity.CustomerServiceActivity
import com.fenlatro.lthfs.ui.activity.HelpShowActivity
import com.fenlatro.lthfs.ui.activity.banner.GuidanceActivity
import com.fenlatro.lthfs.ui.activity.banner.InvitationActivity
import com.fenlatro.lthfs.ui.activity.engineer.EngineerInfoActivity
import com.fenlatro.lthfs.ui.activity.home.HomeActivity
import com.fenlatro.lthfs.ui.activity.login.LoginActivity
import com.hyphenate.chat.ChatClient
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

class ScreensTest : AppTest() {

    private fun <T : View> Activity.v(id: Int): T = findViewById(id)

    private fun engineer(): EngineerInfoActivity {
        val info = """{"name":"张工","position":"高级工程师","major":"手机数据恢复","score":"4.9","service_description":"远程协助"}"""
        val intent = Intent(RuntimeEnvironment.getApplication(), EngineerInfoActivity::class.java).putExtra("info", info)
        return Robolectric.buildActivity(EngineerInfoActivity::class.java, intent).setup().get().apply {
            // The phone has spaces around it; the booking saved on the server holds the number
            // without them.
            v<EditText>(R.id.engineers_info_phone).setText(" 13900050101 ")
            v<EditText>(R.id.engineers_info_qq).setText("10001")
            v<EditText>(R.id.engineers_info_content1).setText("照片误删")
        }
    }


    @Test
    fun engineerBookingGoesToServerThenChat() {
        val token = signIn("13900050101")
        chatLogin(true)
        val eng = engineer()
        assertEquals("张工", eng.v<TextView>(R.id.toolbar_title).text.toString())
        // The title is the engineer's name, and the major is shown after the "擅长：" prefix.
        assertEquals("擅长：手机数据恢复", eng.v<TextView>(R.id.engineers_info_content).text.toString())
        eng.v<View>(R.id.engineers_info_btn).performClick()
        waitFor { shadowOf(eng).peekNextStartedActivity() != null }
        val chat = shadowOf(eng).nextStartedActivity
        assertEquals(MyChatActivity::class.java.name, chat.component!!.className)
        val booking = server.user(token).bookings.single()
        // Exactly one booking must exist, holding the form's phone, qq and content.
        assertEquals(listOf("13900050101", "10001", "照片误删"), listOf(booking["mobile"], booking["qq"], booking["content"]))
        // The chat message is "预约" followed by the engineer's position, sent to the IM id
        // "kefuchannelimid_203156".
        assertEquals("预约高级工程师", ChatClient.getInstance().chatManager().getMessages("kefuchannelimid_203156").last().content)
    }

    @Test
    fun bookingWaitsForLoginAndOpensNoChatWithoutChatSignIn() {
        chatLogin(false)
        val eng = engineer()
        eng.v<View>(R.id.engineers_info_btn).performClick()
        // With no token the button starts LoginActivity for a result with request code 1.
        val login = shadowOf(eng).nextStartedActivityForResult
        assertEquals(LoginActivity::class.java.name, login.intent.component!!.className)
        assertEquals(1, login.requestCode)
        shadowOf(eng).receiveResult(login.intent, Activity.RESULT_CANCELED, null)  // back without signing in
        // A cancelled login result submits nothing, so no progress dialog is shown.
        assertNull(ShadowDialog.getLatestDialog())

        val token = signIn("13900050102")
        // An OK result after signing in submits the booking that was waiting.
        shadowOf(eng).receiveResult(login.intent, Activity.RESULT_OK, null)
        // The wait ends when the progress dialog has closed, which is when the booking has been
        // handled.
        waitFor { !ShadowDialog.getLatestDialog().isShowing }
        assertEquals("照片误删", server.user(token).bookings.single()["content"])
        assertEquals(LoginActivity::class.java.name, shadowOf(eng).peekNextStartedActivity().component!!.className)  // no chat
    }

    @Test
    fun splashAdWithNoAdAsksConsentThenLoginAndLaterGoesHome() {
        val ad = Robolectric.buildActivity(SplashAdActivity::class.java).setup().get()
        // With no ad the first launch shows the consent dialog; confirming it opens LoginActivity
        // and finishes the splash.
        waitFor { ShadowDialog.getLatestDialog()?.isShowing == true }
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tvConfirm).performClick()
        assertEquals(LoginActivity::class.java.name, shadowOf(ad).nextStartedActivity.component!!.className)
        assertTrue(ad.isFinishing)

        val again = Robolectric.buildActivity(SplashAdActivity::class.java).setup().get()
        // A second launch in the same test shows no consent dialog and goes to HomeActivity.
        waitFor { shadowOf(again).peekNextStartedActivity() != null }
        assertEquals(HomeActivity::class.java.name, shadowOf(again).nextStartedActivity.component!!.className)
        assertTrue(again.isFinishing)
    }

    @Test
    fun guidanceInvitationAndHelpShowTheirTitlesAndBackCloses() {
        for ((cls, title) in listOf(GuidanceActivity::class.java to "新手指引", InvitationActivity::class.java to "邀请码引导")) {
            val screen = Robolectric.buildActivity(cls).setup().get()
            assertEquals(title, screen.v<TextView>(R.id.toolbar_title).text.toString())
            screen.v<View>(R.id.toolbar_left_image_back).performClick()
            assertTrue(screen.isFinishing)
        }
        val help = Robolectric.buildActivity(HelpShowActivity::class.java).setup().get()
        assertEquals("使用帮助", help.v<TextView>(R.id.toolbar_title).text.toString())
        // Unlike the two screens in the loop, the help screen also checks that its back button is
        // visible before using it.
        assertEquals(View.VISIBLE, help.v<View>(R.id.toolbar_left_image_back).visibility)
        help.v<View>(R.id.toolbar_left_image_back).performClick()
        assertTrue(help.isFinishing)
    }

    @Test
    fun customerServiceShowsTheServerEmailAndCopiesIt() {
        val cs = Robolectric.buildActivity(CustomerServiceActivity::class.java).setup().get()
        val email = cs.v<TextView>(R.id.tvContent1)
        // The email arrives from the server, so the test waits for the field to fill before
        // checking its value.
        waitFor { email.text.isNotEmpty() }
        assertEquals("kefu@stub.example", email.text.toString())
        cs.v<View>(R.id.ivCopy1).performClick()
        // The copy button must put the email on the primary clip and show the "复制成功" toast.
        val clip = (cs.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip!!
        assertEquals("kefu@stub.example", clip.getItemAt(0).text.toString())
        assertEquals("复制成功", ShadowToast.getTextOfLatestToast())
    }
}
