/*
 * Handles the WeChat row of the membership pay popup: it selects the WeChat icon, shows the
 * undiscounted price on the button and the price line, and stores choice 1 in the shared selected
 * holder that the pay button reads.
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

internal class VipActivityWeChatOptionAction(private val contentView: View, private val vipActivity: VipActivity, private val selected: Ref.IntRef) : (LinearLayout?) -> Unit {
  override fun invoke(p1: LinearLayout?) {
    contentView.findViewById<ImageView>(R.id.op_aliPay).isSelected = false
    contentView.findViewById<ImageView>(R.id.op_weChat_payment).isSelected = true
    // WeChat pays the full mMoney with no discount, so the original-price line is hidden.
    contentView.findViewById<Button>(R.id.op_button).text = "微信支付：" + StringUtil.ifMoney(vipActivity.mMoney) + "元"
    contentView.findViewById<TextView>(R.id.op_price).text = StringUtil.ifMoney(vipActivity.mMoney)
    // This text is set even though it is hidden, because the Alipay handler only makes it visible
    // and relies on this value being there.
    contentView.findViewById<TextView>(R.id.op_original_price).text = "¥" + StringUtil.ifMoney(vipActivity.mMoney)
    contentView.findViewById<TextView>(R.id.op_original_price).visibility = View.GONE
    // 1 marks WeChat for the confirm button's dispatch.
    selected.element = 1
  }

}
