/*
 * Customizes a ClassicsHeader so that its background and primary color use colorPrimaryDark and
 * its accent color uses white.
 */
package com.fenlatro.lthfs.ui.view

import android.content.Context
import android.util.AttributeSet

import androidx.core.content.ContextCompat

import com.fenlatro.lthfs.R
import com.scwang.smart.refresh.header.ClassicsHeader

class MyRefreshHeader(context: Context, attrs: AttributeSet? = null) : ClassicsHeader(context, attrs) {


    init {
        // ContextCompat.getColor resolves each color resource against the current theme and
        // configuration.
        setBackgroundColor(ContextCompat.getColor(context, R.color.colorPrimaryDark))
        setPrimaryColor(ContextCompat.getColor(context, R.color.colorPrimaryDark))
        setAccentColor(ContextCompat.getColor(context, R.color.white))

    }


}
