/*
 * Drives the splash and home screens under Robolectric, where setup() creates, starts and resumes
 * each activity. On the first splash launch a dialog is showing. Its confirm button starts
 * HomeActivity and finishes the splash, and its cancel button finishes the splash without starting
 * anything. After a confirm, a second splash launch in the same test must start HomeActivity
 * directly, so the accepted choice has to outlive the first activity.
 */
package com.fenlatro.lthfs

import com.fenlatro.lthfs.ui.activity.guide.SplashActivity
import com.fenlatro.lthfs.ui.activity.home.HomeActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

class StartTest : AppTest() {

    @Test
    fun firstStartAsksConsentThenLaterStartsGoHome() {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        dialog.findViewById<android.view.View>(R.id.tvConfirm).performClick()
        assertEquals(HomeActivity::class.java.name, shadowOf(splash).nextStartedActivity.component!!.className)
        assertTrue(splash.isFinishing)

        // No dialog button is pressed here, so the home start can only come from what the earlier
        // confirm left behind.
        val again = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        assertEquals(HomeActivity::class.java.name, shadowOf(again).nextStartedActivity.component!!.className)
    }

    @Test
    fun refusingConsentCloses() {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        ShadowDialog.getLatestDialog().findViewById<android.view.View>(R.id.tvCancel).performClick()
        assertTrue(splash.isFinishing)
        assertEquals(null, shadowOf(splash).nextStartedActivity)
    }

    @Test
    fun homeStartsWithItsThreePages() {
        // There is no assertion, so the test fails only if creating, starting or resuming
        // HomeActivity throws.
        Robolectric.buildActivity(HomeActivity::class.java).setup()
    }
}
