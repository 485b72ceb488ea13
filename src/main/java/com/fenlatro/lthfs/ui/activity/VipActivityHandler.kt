/*
 * A Handler bound to the creating thread's looper that ignores every message.
 */
package com.fenlatro.lthfs.ui.activity

import android.annotation.SuppressLint
import android.os.Handler
import android.os.Message

@SuppressLint("HandlerLeak")
class VipActivityHandler : Handler() {
  override fun handleMessage(msg: Message) {
  }

}
