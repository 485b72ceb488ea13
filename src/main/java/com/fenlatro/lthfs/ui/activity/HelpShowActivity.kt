/*
 * Shows a static help screen through the BaseActivity hooks, with no data loading, so initData and
 * start are empty. initView styles the toolbar with a white background, a black title and a dark
 * back icon. The back button finishes the activity.
 */
package com.fenlatro.lthfs.ui.activity

import android.view.View
import android.widget.ImageButton
import android.widget.TextView
import android.widget.Toolbar

import androidx.core.content.ContextCompat

import com.fenlatro.lthfs.R
import com.fenlatro.lthfs.base.BaseActivity
import com.fenlatro.lthfs.utils.click

class HelpShowActivity : BaseActivity() {
    override fun layoutId(): Int {
        return R.layout.activity_help_show
    }

    override fun initData() {
    }

    override fun initView() {
        // Calls with ?. skip a step when the layout lacks that id, leaving the default toolbar
        // styling in place.
        findViewById<ImageButton>(R.id.toolbar_left_image_back)?.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.black_back2))
        findViewById<Toolbar>(R.id.toolbar)?.setBackgroundColor(ContextCompat.getColor(this,
            R.color.white))
        findViewById<TextView>(R.id.toolbar_title)?.text = "使用帮助"
        findViewById<TextView>(R.id.toolbar_title)?.setTextColor(ContextCompat.getColor(this,
            R.color.black))
        findViewById<ImageButton>(R.id.toolbar_left_image_back)?.visibility = View.VISIBLE

        findViewById<ImageButton>(R.id.toolbar_left_image_back).click {
            finish()
        }

    }

    override fun start() {
    }
}
