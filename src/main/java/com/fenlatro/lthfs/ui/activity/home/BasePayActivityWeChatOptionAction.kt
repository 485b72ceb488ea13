package com.fenlatro.lthfs.ui.activity.home

import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.fenlatro.lthfs.R
import com.fenlatro.lthfs.utils.StringUtil
import kotlin.jvm.internal.Ref

/**
 * Ticks WeChat, which shows the full mMoney with no discount and hides the original
 * price. selected = 1 marks WeChat for the order request.
 */
fun weChatOptionAction(contentView: View, activity: BasePayActivity, selected: Ref.IntRef): (LinearLayout) -> Unit = {
    contentView.findViewById<ImageView>(R.id.op_aliPay).isSelected = false
    contentView.findViewById<ImageView>(R.id.op_weChat_payment).isSelected = true
    contentView.findViewById<Button>(R.id.op_button).text = "微信支付：" + StringUtil.ifMoney(activity.mMoney) + "元"
    contentView.findViewById<TextView>(R.id.op_price).text = StringUtil.ifMoney(activity.mMoney)
    contentView.findViewById<TextView>(R.id.op_original_price).text =  "¥" + StringUtil.ifMoney(activity.mMoney)
    contentView.findViewById<TextView>(R.id.op_original_price).visibility = View.GONE
    selected.element = 1
}
