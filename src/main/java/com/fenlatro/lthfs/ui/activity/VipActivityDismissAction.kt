/*
 * Closes the popup and restores the activity's background alpha to fully opaque; the LinearLayout
 * argument is ignored.
 */
package com.fenlatro.lthfs.ui.activity

import android.widget.LinearLayout

import com.fenlatro.lthfs.ui.view.CustomPopWindow

internal class VipActivityDismissAction(private val popWindow: CustomPopWindow, private val vipActivity: VipActivity) : (LinearLayout?) -> Unit {
  override fun invoke(p1: LinearLayout?) {
    popWindow.dissmiss()
    vipActivity.bgAlpha(1f)
  }

}
