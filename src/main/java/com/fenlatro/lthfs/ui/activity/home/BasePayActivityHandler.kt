package com.fenlatro.lthfs.ui.activity.home

import android.annotation.SuppressLint
import android.os.Handler
import android.os.Message

 /**
  * handleMessage is empty, so every message sent to this handler is dropped.
  */
 class BasePayActivityHandler :Handler(){
    @SuppressLint("HandlerLeak")
    override fun handleMessage(msg: Message) {
    }
}
