/*
 * Drives LoginActivity's code-then-login flow against the stub server. It covers the phone check
 * and the one-minute resend countdown, the agreement tick and the code check before login, and
 * which screen opens after a good login. tap() records the toast count before clicking and waits
 * for a newer toast, so each check reads the toast its own click produced. loginAs repeats the
 * whole flow for one number and returns the class of the next screen. The last test calls
 * OkHttpUtils.postJson directly to see an answer that is not JSON reach onError.
 */
package com.fenlatro.lthfs

import android.os.Looper
import android.view.View
import com.fenlatro.lthfs.ui.activity.VipActivity
import com.fenlatro.lthfs.ui.activity.home.HomeActivity
import com.fenlatro.lthfs.constant.ApiConfig
import com.fenlatro.lthfs.ui.activity.login.LoginActivity
import com.fenlatro.lthfs.utils.OkHttpUtils
import com.fenlatro.lthfs.utils.SaveUtil
import java.time.Duration
import kotlinx.android.synthetic.main.activity_login.*
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

class LoginTest : AppTest() {

    private fun open() = Robolectric.buildActivity(LoginActivity::class.java).setup().get()

    /** Taps [v] and returns the next toast shown. */
    private fun tap(v: View): String {
        // The wait compares counts rather than text because the same text can repeat. In the
        // countdown test "请输入正确的手机号" appears twice in a row, and waiting on the text would pass at
        // once for the second tap.
        val shown = ShadowToast.shownToastCount()
        v.performClick()
        waitFor { ShadowToast.shownToastCount() > shown }
        return ShadowToast.getTextOfLatestToast()
    }

    /** Logs [mobile] in on the screen with the code the server sent; returns the screen opened next. */
    private fun loginAs(mobile: String): String {
        val login = open()
        login.etPhone.setText(mobile)
        assertEquals("获取验证码", tap(login.tvValidation))
        // The code is read from the stub server for this mobile, so login succeeds only if the
        // screen sent the request the server recorded.
        login.etValidation.setText(server.lastCode(mobile))
        // selectLayout toggles the agreement tick; a second click unticks it again.
        login.selectLayout.performClick()
        login.tvValidationLogin.performClick()
        waitFor { shadowOf(login).peekNextStartedActivity() != null }
        assertTrue(login.isFinishing)
        return shadowOf(login).nextStartedActivity.component!!.className
    }

    @Test
    fun loginWithTheServersCodeOpensTheVipPage() {
        val login = open()
        login.etPhone.setText("13703000001")
        assertEquals("获取验证码", tap(login.tvValidation))
        assertTrue(login.tvValidation.text.startsWith("重发("))
        login.etValidation.setText(server.lastCode("13703000001"))
        login.selectLayout.performClick()
        login.tvValidationLogin.performClick()
        waitFor { shadowOf(login).peekNextStartedActivity() != null }
        val next = shadowOf(login).nextStartedActivity
        assertEquals(VipActivity::class.java.name, next.component!!.className)
        // The VIP page is opened with the extra "login" set to "login".
        assertEquals("login", next.getStringExtra("login"))
        assertEquals("13703000001", server.user(SaveUtil.getToken()).mobile)
        assertTrue(login.isFinishing)
    }

    @Test
    fun codeRequestChecksThePhoneAndCountsDownOneMinute() {
        val login = open()
        login.etPhone.setText("1370300001")
        assertEquals("请输入正确的手机号", tap(login.tvValidation))
        assertNull(server.lastCode("1370300001"))
        login.etPhone.setText("137-0300-01")            // 11 characters: the server refuses it
        assertEquals("请输入正确的手机号", tap(login.tvValidation))
        assertEquals("获取验证码", login.tvValidation.text.toString())

        login.etPhone.setText("13703000011")
        assertEquals("获取验证码", tap(login.tvValidation))
        assertNotNull(server.lastCode("13703000011"))
        assertFalse(login.tvValidation.isClickable)
        // idleFor advances the main looper's clock, so after 30 s the label reads "重发(30)" and
        // after 61 s in all the button is back to its default text and clickable, which matches a
        // 60-second countdown.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30))
        assertEquals("重发(30)", login.tvValidation.text.toString())
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31))
        assertEquals("获取验证码", login.tvValidation.text.toString())
        assertTrue(login.tvValidation.isClickable)
    }

    @Test
    fun loginNeedsTheTickAndTheRightCode() {
        val login = open()
        login.etPhone.setText("13703000021")
        login.etValidation.setText("123456")
        assertEquals("请勾选协议", tap(login.tvValidationLogin))
        login.selectLayout.performClick()
        assertEquals("请重新获取验证码", tap(login.tvValidationLogin))   // no code asked for yet
        // A refused login leaves no progress dialog showing.
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
        assertEquals("获取验证码", tap(login.tvValidation))
        val code = server.lastCode("13703000021")
        // The wrong code is chosen so it can never equal the real one: if the server sent
        // "000000", "111111" is typed instead.
        login.etValidation.setText(if (code == "000000") "111111" else "000000")
        assertEquals("验证码输入错误", tap(login.tvValidationLogin))
        // This click unticks the agreement, so even with the right code the tick check fails
        // first, and no screen is started and no token is saved.
        login.selectLayout.performClick()
        login.etValidation.setText(code)
        assertEquals("请勾选协议", tap(login.tvValidationLogin))
        assertNull(shadowOf(login).nextStartedActivity)
        assertTrue(SaveUtil.getToken().isNullOrEmpty())
    }

    @Test
    fun membersTouristsAndUsersPastTheChannelsLoginCountGoHome() {
        signIn("13703000031")
        // A member_time in the future (1900000000 seconds) sends a returning user home.
        server.user("13703000031").member_time = "1900000000"
        assertEquals(HomeActivity::class.java.name, loginAs("13703000031"))
        signIn("13703000032")
        server.user("13703000032").is_tourist = 1
        assertEquals(HomeActivity::class.java.name, loginAs("13703000032"))
        // Two signIn calls count two logins, so the loginAs calls below are the third and fourth
        // logins.
        repeat(2) { signIn("13703000033") }
        // the seed channel's status_num is 3: the third login still meets the paywall, the fourth goes home
        assertEquals(VipActivity::class.java.name, loginAs("13703000033"))
        assertEquals(HomeActivity::class.java.name, loginAs("13703000033"))
    }

    @Test
    fun anAnswerThatIsNotJsonReachesTheCallersOnError() {
        var error: String? = null
        OkHttpUtils.instance.postJson(ApiConfig.HOST + "engineers", "{}", object : OkHttpUtils.HttpCallBack {
            override fun onSuccess(data: JSONObject) {}
            // orEmpty() means a null message still sets error to a non-null value, which ends the
            // wait.
            override fun onError(meg: String?) { error = meg.orEmpty() }
        })
        waitFor { error != null }
    }
}
