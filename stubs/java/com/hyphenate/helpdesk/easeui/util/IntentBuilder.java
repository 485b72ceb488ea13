// Stand-in for the Easemob helpdesk UI kit (com.hyphenate): builds the Intent that opens the chat
// screen (a ChatActivity subclass) with its IM number, title and nickname setting.
package com.hyphenate.helpdesk.easeui.util;

import android.content.Context;
import android.content.Intent;

import com.hyphenate.helpdesk.easeui.ui.ChatActivity;

public class IntentBuilder {
    private final Context context;
    private Class<?> targetClass = ChatActivity.class;
    private String serviceIMNumber;
    private String titleName;
    private boolean showUserNick;

    public IntentBuilder(Context context) {
        this.context = context;
    }

    public IntentBuilder setTargetClass(Class<?> targetClass) {
        this.targetClass = targetClass;
        return this;
    }

    public IntentBuilder setServiceIMNumber(String serviceIMNumber) {
        this.serviceIMNumber = serviceIMNumber;
        return this;
    }

    public IntentBuilder setTitleName(String titleName) {
        this.titleName = titleName;
        return this;
    }

    public IntentBuilder setShowUserNick(boolean showUserNick) {
        this.showUserNick = showUserNick;
        return this;
    }

    public Intent build() {
        return new Intent(context, targetClass)
                .putExtra(ChatActivity.EXTRA_IM_NUMBER, serviceIMNumber)
                .putExtra(ChatActivity.EXTRA_TITLE, titleName)
                .putExtra(ChatActivity.EXTRA_SHOW_USER_NICK, showUserNick);
    }
}
