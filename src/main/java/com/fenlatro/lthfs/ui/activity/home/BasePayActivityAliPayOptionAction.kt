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
 * Ticks Alipay. The Alipay price is mMoney minus the first channel's discount; for
 * example 30 and 5 show 25. selected = 2 marks Alipay.
 */
fun aliPayOptionAction(contentView: View, activity: BasePayActivity, selected: Ref.IntRef): (LinearLayout) -> Unit = {
    contentView.findViewById<ImageView>(R.id.op_aliPay).isSelected = true
    contentView.findViewById<ImageView>(R.id.op_weChat_payment).isSelected = false
    contentView.findViewById<TextView>(R.id.op_original_price).visibility = View.VISIBLE
    var price = activity.mMoney.toDouble()
    val  mVipDiscount = activity.vipDataBean.channel[0].discount.toDouble()
    price -= mVipDiscount


    contentView.findViewById<Button>(R.id.op_button).text = "支付宝支付：" + StringUtil.ifMoney(price.toString()) + "元"
    contentView.findViewById<TextView>(R.id.op_price).text = StringUtil.ifMoney(price.toString())
    selected.element = 2
}
