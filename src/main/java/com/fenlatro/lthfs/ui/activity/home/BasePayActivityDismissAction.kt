/*
 * Builds a click action that closes the popup window and calls bgAlpha(1f) on the activity.
 */
package com.fenlatro.lthfs.ui.activity.home

import android.widget.LinearLayout
import com.fenlatro.lthfs.ui.view.CustomPopWindow

fun dismissAction(window: CustomPopWindow, activity: BasePayActivity): (LinearLayout) -> Unit = {
    window.dissmiss()
    activity.bgAlpha(1f)

}
