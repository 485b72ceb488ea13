/*
 * Shows a static guidance screen whose content comes entirely from its layout. The code only
 * styles the shared toolbar with a black title and icon on a white background, and shows a back
 * button that closes the activity. The data and start hooks are empty, so nothing is loaded or
 * fetched.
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

/**
 * 新手指引
 */
class GuidanceActivity : BaseActivity() {
    override fun layoutId(): Int {
        return R.layout.activity_guidance
    }

    override fun initData() {
    }

    override fun initView() {
        findViewById<TextView>(R.id.toolbar_title).text = "新手指引"
        findViewById<TextView>(R.id.toolbar_title).setTextColor(ContextCompat.getColor(this,R.color.black))
        // The back icon is swapped for a black drawable so it contrasts with the white toolbar
        // background set on the next line.
        findViewById<ImageButton>(R.id.toolbar_left_image_back)?.setImageDrawable(ContextCompat.getDrawable(this,R.drawable.black_back))
        findViewById<Toolbar>(R.id.toolbar).setBackgroundColor(ContextCompat.getColor(this, R.color.white))
        findViewById<ImageButton>(R.id.toolbar_left_image_back).visibility = View.VISIBLE
        // Tapping back finishes this activity, returning to whichever screen launched it.
        findViewById<ImageButton>(R.id.toolbar_left_image_back).click {
            finish()
        }
    }

    override fun start() {
    }
}
