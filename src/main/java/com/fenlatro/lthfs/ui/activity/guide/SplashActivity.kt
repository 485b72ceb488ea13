package com.fenlatro.lthfs.ui.activity.guide

import android.content.Intent
import android.os.Bundle
import android.os.Handler

import androidx.appcompat.app.AppCompatActivity

import com.fenlatro.lthfs.R
import com.fenlatro.lthfs.ui.activity.home.HomeActivity
import com.fenlatro.lthfs.ui.view.ServiceDialog
import com.fenlatro.lthfs.utils.SaveUtil

class SplashActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)
        getTime()
    }

    private fun getTime() {
        checkServicePrivate()
    }

    private fun intentTime() {
        // Runs the same check as getTime, but 1000 ms later on the calling thread's looper.
        Handler().postDelayed({
            checkServicePrivate()
        }, 1000)
    }

    private fun gotoHome() {
        val home = Intent(this, HomeActivity::class.java)
        startActivity(home)
        finish()
    }

    //检查服务及隐私
    private fun checkServicePrivate() {
        // The dialog appears only while the flag is true, as it is on a first start. Accepting
        // clears it (setPrivate stores false whatever it is given) and opens home, and cancelling
        // closes the splash without opening home.
        if (SaveUtil.private) {
            ServiceDialog(this).builder().setOnClickItemListener(object : ServiceDialog.OnClickItemListener {
                override fun onItemClick() {
                    SaveUtil.private = true
                    startActivity(Intent(this@SplashActivity, HomeActivity::class.java))
                    finish()
                }
            }).setOnCancelListener(object : ServiceDialog.OnCancelClickListener {
                override fun onCancelClick() {
                    finish()
                }
            })
                .show()
        } else {
            // finish() drops the splash, so Back from home does not return to it.
            startActivity(Intent(this, HomeActivity::class.java))
            finish()
        }


    }
}
