/*
 * Shows the invitation-code guide screen with the same toolbar styling and back-button handling as
 * the guidance screen; the two differ only in the title text. The data and start hooks are empty.
 */
package com.fenlatro.lthfs.ui.activity.banner

import android.view.View
import android.widget.ImageButton
import android.widget.TextView
import android.widget.Toolbar

import androidx.core.content.ContextCompat

import com.fenlatro.lthfs.R
import com.fenlatro.lthfs.base.BaseActivity
import com.fenlatro.lthfs.utils.click

class InvitationActivity : BaseActivity() {
    /**
     * Reuses the guidance layout resource, so any edit to activity_guidance also changes what this
     * screen displays.
     */
    override fun layoutId(): Int {
        return R.layout.activity_guidance
    }

    override fun initData() {
    }

    override fun initView() {
        findViewById<TextView>(R.id.toolbar_title).text = "邀请码引导"
        findViewById<TextView>(R.id.toolbar_title).setTextColor(ContextCompat.getColor(this,R.color.black))
        findViewById<ImageButton>(R.id.toolbar_left_image_back)?.setImageDrawable(ContextCompat.getDrawable(this,R.drawable.black_back))
        findViewById<Toolbar>(R.id.toolbar).setBackgroundColor(ContextCompat.getColor(this, R.color.white))
        findViewById<ImageButton>(R.id.toolbar_left_image_back).visibility = View.VISIBLE
        // Tapping back finishes the activity without setting a result for the caller.
        findViewById<ImageButton>(R.id.toolbar_left_image_back).click {
            finish()
        }
    }

    override fun start() {
    }
}
