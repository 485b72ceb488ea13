/*
 * Handles the Alipay row of the membership pay popup: it selects the Alipay icon, shows the
 * discounted price with the original-price line visible, and stores the choice in the shared
 * selected holder that the pay button reads.
 */
package com.fenlatro.lthfs.ui.activity

import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.fenlatro.lthfs.R
import com.fenlatro.lthfs.utils.StringUtil

import kotlin.jvm.internal.Ref

internal class VipActivityAliPayOptionAction(private val contentView: View, private val vipActivity: VipActivity, private val selected: Ref.IntRef) : (LinearLayout?) -> Unit {
  override fun invoke(p1: LinearLayout?) {
    // The two option icons are set as a pair, so only one looks selected.
    contentView.findViewById<ImageView>(R.id.op_aliPay).isSelected = true
    contentView.findViewById<ImageView>(R.id.op_weChat_payment).isSelected = false
    contentView.findViewById<TextView>(R.id.op_original_price).visibility = View.VISIBLE
    // The Alipay price is the amount minus the first channel's discount, for example 30.0 - 5.0 =
    // 25.0.
    val discountPrice = vipActivity.mMoney.toDouble() - vipActivity.vipDataBean.channel[0].discount.toDouble()
    contentView.findViewById<Button>(R.id.op_button).text = "支付宝支付：" + StringUtil.ifMoney(discountPrice.toString()) + "元"
    contentView.findViewById<TextView>(R.id.op_price).text = StringUtil.ifMoney(discountPrice.toString())
    // 2 marks Alipay for the confirm button's dispatch.
    selected.element = 2
  }

}
