/*
 * Checks PlayVideoActivity's preview limit. A signed-in non-member sees three seconds of video,
 * then the cover view lin and a paywall dialog. Tapping the cover starts another preview, and the
 * dialog's positive button opens VipActivity. afterThreeSeconds() clears earlier dialogs, advances
 * the looper 2.9 s and expects nothing, then advances 0.2 s more and returns whatever dialog
 * appeared, so the dialog has to fall between 2.9 s and 3.1 s. The second test shows that no
 * dialog appears without a token, for a member, or once the screen is destroyed before the time is
 * up.
 */
package com.fenlatro.lthfs

import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.view.View
import cn.jzvd.JzvdStd
import com.fenlatro.lthfs.ui.activity.PlayVideoActivity
import com.fenlatro.lthfs.ui.activity.VipActivity
import com.fenlatro.lthfs.ui.activity.home.HomeActivity
import com.fenlatro.lthfs.utils.SaveUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import java.time.Duration

class PlayVideoTest : AppTest() {

    /**
     * The path is only handed over as the "url" extra; the test compares it with the player's data
     * source, so no file has to exist.
     */
    private val url = "/storage/emulated/0/baihui/down/恢复教程.mp4"

    private fun play() = Robolectric.buildActivity(PlayVideoActivity::class.java,
        Intent(RuntimeEnvironment.getApplication(), PlayVideoActivity::class.java).putExtra("url", url)).setup()

    private fun afterThreeSeconds(): AlertDialog? {
        ShadowAlertDialog.reset()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900))
        assertNull(ShadowAlertDialog.getLatestAlertDialog())
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
        return ShadowAlertDialog.getLatestAlertDialog()
    }

    @Test
    fun nonMemberSeesThreeSecondsThenThePaywall() {
        signIn("13900000401")
        val activity = play().get()
        assertEquals(url, activity.findViewById<JzvdStd>(R.id.jz_video).jzDataSource.currentUrl)
        val lin = activity.findViewById<View>(R.id.lin)
        // The cover starts hidden and becomes visible only when the paywall shows.
        assertEquals(View.GONE, lin.visibility)

        val paywall = afterThreeSeconds()!!
        assertEquals(View.VISIBLE, lin.visibility)
        assertEquals("您暂时只能查看3秒视频\n是否前往充值会员", shadowOf(paywall).message)
        paywall.getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(paywall.isShowing)
        // The negative button closes the dialog and starts nothing.
        assertNull(shadowOf(activity).nextStartedActivity)

        // a tap on the cover gives another preview, then the paywall again; its 确定 goes to the VIP page
        lin.performClick()
        val again = afterThreeSeconds()!!
        again.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(VipActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        assertFalse(again.isShowing)

        activity.findViewById<View>(R.id.toolbar_left_image_back).performClick()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun noLimitForMembersOrWithoutLoginAndNoneAfterLeaving() {
        // no token: no limit
        play().get()
        assertNull(afterThreeSeconds())

        // leaving before the 3 seconds end: no dialog afterwards
        signIn("13900000402")
        // The screen is taken through pause, stop and destroy well inside the three seconds, so
        // any delayed check must not show a dialog afterwards.
        play().pause().stop().destroy()
        assertNull(afterThreeSeconds())

        // a member (as the server tells home on its resume): cover hidden, no limit
        server.user("13900000402").member_type = 2
        Robolectric.buildActivity(HomeActivity::class.java).setup()
        waitFor { SaveUtil.member }
        val activity = play().get()
        assertEquals(View.GONE, activity.findViewById<View>(R.id.lin).visibility)
        assertNull(afterThreeSeconds())
    }
}
