package com.fenlatro.lthfs.ui.activity.home

import android.widget.Button
import com.fenlatro.lthfs.ui.view.CustomPopWindow
import kotlin.jvm.internal.Ref

/**
 * Closes the popup, restores full opacity and asks for the config of the chosen method: selected = 1
 * uses the first channel's pay_wx, selected = 2 its pay_ali. Any other value means payment is paused.
 */
fun payButtonAction(window: CustomPopWindow, activity: BasePayActivity, selected: Ref.IntRef): (Button) -> Unit = {
    window.dissmiss()
    activity.bgAlpha(1f)
    when (selected.element) {
        1 -> activity.requestConfig(1, activity.vipDataBean.channel[0].pay_wx)
        2 -> activity.requestConfig(2, activity.vipDataBean.channel[0].pay_ali)
        else -> activity.showToastFailure("已暂停支付业务")
    }
}
