package com.fenlatro.lthfs.chat

import com.hyphenate.helpdesk.easeui.ui.ChatActivity

/**
 * The customer-service chat screen that IntentBuilder.setTargetClass opens.
 */
class MyChatActivity : ChatActivity()
