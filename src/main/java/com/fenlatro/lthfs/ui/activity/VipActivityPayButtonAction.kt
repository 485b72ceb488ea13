/*
 * Handles a pay-button click by closing the popup, restoring background alpha, and requesting
 * payment config for the option in a shared int reference.
 */
package com.fenlatro.lthfs.ui.activity

import android.util.Log
import android.widget.Button

import com.fenlatro.lthfs.ui.view.CustomPopWindow

import kotlin.jvm.internal.Ref

internal class VipActivityPayButtonAction(private val popWindow: CustomPopWindow,
                                          private val vipActivity: VipActivity,
                                          private val selected: Ref.IntRef) : (Button) -> Unit {
  override fun invoke(p1: Button) {
    popWindow.dissmiss()
    vipActivity.bgAlpha(1f)
    Log.d(vipActivity.TAG, "showPopListView: ++++++++++++" + selected.element)
    // The reference is read at click time: 1 passes the first channel's pay_wx, 2 its pay_ali, and
    // any other value shows a failure toast.
    when (selected.element) {
      1 -> vipActivity.requestConfig(1, vipActivity.vipDataBean.channel[0].pay_wx)
      2 -> vipActivity.requestConfig(2, vipActivity.vipDataBean.channel[0].pay_ali)
      else -> vipActivity.showToastFailure("已暂停支付业务")
    }
  }

}
