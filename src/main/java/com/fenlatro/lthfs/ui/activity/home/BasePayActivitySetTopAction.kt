/*
 * Builds an action that sets the toolbar back button's image to black_back and makes a click on it
 * call onBackPressed. Both steps are skipped if the button is not found.
 */
package com.fenlatro.lthfs.ui.activity.home

import android.widget.ImageButton
import androidx.core.content.ContextCompat
import com.fenlatro.lthfs.R

fun setTopAction(activity: BasePayActivity): () -> Unit = {
    val backImageView = activity.findViewById<ImageButton>(R.id.toolbar_left_image_back)
    backImageView?.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.black_back))
    val backImageView2 =   activity.findViewById<ImageButton>(R.id.toolbar_left_image_back)
    backImageView2?.setOnClickListener {
        activity.onBackPressed()
    }
}
