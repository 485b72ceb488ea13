// Stand-in for the Easemob helpdesk UI kit (com.hyphenate): holds the app's profile provider,
// which the chat screen applies to every message row.
package com.hyphenate.helpdesk.easeui;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import com.hyphenate.chat.Message;

public class UIProvider {
    private static final UIProvider INSTANCE = new UIProvider();
    private UserProfileProvider userProfileProvider;

    public interface UserProfileProvider {
        /** Sets the nickname and the avatar shown with message. */
        void getUserProfile(Context context, Message message, ImageView userAvatarView, TextView usernickView);
    }

    private UIProvider() {}

    public static UIProvider getInstance() {
        return INSTANCE;
    }

    public void setUserProfileProvider(UserProfileProvider provider) {
        userProfileProvider = provider;
    }

    public UserProfileProvider getUserProfileProvider() {
        return userProfileProvider;
    }
}
