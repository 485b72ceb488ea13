// Stand-in for the Easemob helpdesk SDK (com.hyphenate): the chat client. There is no helpdesk
// server: login keeps the user signed in for as long as the app runs, logout forgets the user, and
// the chat manager keeps the messages sent.
package com.hyphenate.chat;

import android.text.TextUtils;

import com.hyphenate.helpdesk.callback.Callback;

public class ChatClient {
    private static final ChatClient INSTANCE = new ChatClient();

    private final ChatManager chatManager = new ChatManager();
    private String user;

    private ChatClient() {}

    public static ChatClient getInstance() {
        return INSTANCE;
    }

    public void login(String userName, String password, Callback callback) {
        if (TextUtils.isEmpty(userName) || TextUtils.isEmpty(password)) {
            callback.onError(1, "user name or password is empty");
            return;
        }
        synchronized (this) {
            user = userName;
        }
        callback.onSuccess();
    }

    public synchronized boolean isLoggedInBefore() {
        return user != null;
    }

    public void logout(boolean unbindToken, Callback callback) {
        synchronized (this) {
            user = null;
        }
        if (callback != null) {
            callback.onSuccess();
        }
    }

    synchronized String currentUser() {
        return user == null ? "" : user;
    }

    public ChatManager chatManager() {
        return chatManager;
    }
}
