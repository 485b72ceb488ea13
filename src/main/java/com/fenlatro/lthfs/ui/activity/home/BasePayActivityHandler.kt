package com.fenlatro.lthfs.ui.activity.home

import android.annotation.SuppressLint
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.text.TextUtils
import android.widget.Toast

 /**
  * Receives the Alipay result that executePay posts from its worker thread and shows it on the
  * main thread: "9000" is paid, "8000" is still being confirmed, anything else failed.
  */
 class BasePayActivityHandler(private val activity: BasePayActivity) :Handler(Looper.getMainLooper()){
    @SuppressLint("HandlerLeak")
    override fun handleMessage(msg: Message) {
        if (msg.obj != null) {
            @Suppress("UNCHECKED_CAST")
            val payResult = msg.obj as Map<String, String>
            val resultStatus = payResult["resultStatus"]
            if (TextUtils.equals(resultStatus, "9000")) {
                Toast.makeText(activity, "支付成功", Toast.LENGTH_SHORT).show()
            } else if (TextUtils.equals(resultStatus, "8000")) {
                Toast.makeText(activity, "1.支付结果确认中\n2.以支付宝服务端异步通知为准", Toast.LENGTH_SHORT).show()
            } else {
                Toast.makeText(activity, "支付失败", Toast.LENGTH_SHORT).show()
            }
        }
    }
}
