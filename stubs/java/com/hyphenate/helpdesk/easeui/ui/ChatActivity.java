// Stand-in for the Easemob helpdesk UI kit (com.hyphenate): the chat screen. It shows the
// conversation with the IM number it was opened for, each row's nickname and avatar set by the
// app's UIProvider.UserProfileProvider, and sends what the user types. There is no helpdesk
// server, so no agent replies. Views are built in code.
package com.hyphenate.helpdesk.easeui.ui;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.hyphenate.chat.ChatClient;
import com.hyphenate.chat.Message;
import com.hyphenate.helpdesk.easeui.UIProvider;

public class ChatActivity extends AppCompatActivity {
    public static final String EXTRA_IM_NUMBER = "com.hyphenate.helpdesk.IM_NUMBER";
    public static final String EXTRA_TITLE = "com.hyphenate.helpdesk.TITLE";
    public static final String EXTRA_SHOW_USER_NICK = "com.hyphenate.helpdesk.SHOW_USER_NICK";

    private String imNumber;
    private boolean showUserNick;
    private LinearLayout messageList;
    private ScrollView scroll;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        imNumber = getIntent().getStringExtra(EXTRA_IM_NUMBER);
        showUserNick = getIntent().getBooleanExtra(EXTRA_SHOW_USER_NICK, false);

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setFitsSystemWindows(true);
        root.setBackgroundColor(Color.parseColor("#EEEEEE"));

        LinearLayout bar = new LinearLayout(this);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        bar.setBackgroundColor(Color.parseColor("#3F51B5"));
        bar.setPadding(dp(8), dp(8), dp(8), dp(8));
        Button back = new Button(this);
        back.setText("返回");
        back.setOnClickListener(v -> finish());
        bar.addView(back);
        TextView title = new TextView(this);
        title.setText(getIntent().getStringExtra(EXTRA_TITLE));
        title.setTextColor(Color.WHITE);
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        title.setPadding(dp(12), 0, 0, 0);
        bar.addView(title);
        root.addView(bar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        scroll = new ScrollView(this);
        messageList = new LinearLayout(this);
        messageList.setOrientation(LinearLayout.VERTICAL);
        messageList.setPadding(dp(8), dp(8), dp(8), dp(8));
        scroll.addView(messageList);
        root.addView(scroll, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));

        LinearLayout inputBar = new LinearLayout(this);
        inputBar.setGravity(Gravity.CENTER_VERTICAL);
        inputBar.setBackgroundColor(Color.WHITE);
        inputBar.setPadding(dp(8), dp(4), dp(8), dp(4));
        EditText input = new EditText(this);
        input.setHint("请输入消息");
        inputBar.addView(input, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        Button send = new Button(this);
        send.setText("发送");
        send.setOnClickListener(v -> {
            String text = input.getText().toString();
            if (TextUtils.isEmpty(text.trim())) {
                return;
            }
            ChatClient.getInstance().chatManager().sendMessage(Message.createTxtSendMessage(text, imNumber));
            input.setText("");
            showMessages();
        });
        inputBar.addView(send);
        root.addView(inputBar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        setContentView(root);
        showMessages();
    }

    /** Lists the conversation, oldest first, and scrolls to the newest message. */
    private void showMessages() {
        // The list is rebuilt only when the screen is created and after each send. Unlike the
        // helpdesk UI kit's chat screen, which adds incoming messages as they arrive, nothing else
        // refreshes this stub's list.
        messageList.removeAllViews();
        UIProvider.UserProfileProvider provider = UIProvider.getInstance().getUserProfileProvider();
        for (Message message : ChatClient.getInstance().chatManager().getMessages(imNumber)) {
            boolean mine = message.direct() == Message.Direct.SEND;
            LinearLayout row = new LinearLayout(this);
            row.setGravity(mine ? Gravity.END : Gravity.START);
            row.setPadding(0, dp(4), 0, dp(4));

            ImageView avatar = new ImageView(this);
            LinearLayout.LayoutParams avatarParams = new LinearLayout.LayoutParams(dp(40), dp(40));
            avatarParams.setMargins(dp(4), 0, dp(4), 0);
            avatar.setLayoutParams(avatarParams);
            avatar.setScaleType(ImageView.ScaleType.CENTER_CROP);

            LinearLayout column = new LinearLayout(this);
            column.setOrientation(LinearLayout.VERTICAL);
            column.setGravity(mine ? Gravity.END : Gravity.START);
            TextView nick = new TextView(this);
            nick.setText(message.from());
            nick.setTextColor(Color.DKGRAY);
            column.addView(nick);
            TextView content = new TextView(this);
            content.setText(message.getContent());
            content.setTextColor(Color.BLACK);
            content.setPadding(dp(10), dp(6), dp(10), dp(6));
            GradientDrawable bubble = new GradientDrawable();
            bubble.setColor(mine ? Color.parseColor("#A5D6A7") : Color.WHITE);
            bubble.setCornerRadius(dp(6));
            content.setBackground(bubble);
            column.addView(content);

            if (provider != null) {
                provider.getUserProfile(this, message, avatar, nick);
            }
            if (mine && !showUserNick) {
                nick.setVisibility(View.GONE);
                avatar.setVisibility(View.GONE);
            }
            if (mine) {
                row.addView(column);
                row.addView(avatar);
            } else {
                row.addView(avatar);
                row.addView(column);
            }
            messageList.addView(row, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        scroll.post(() -> scroll.fullScroll(View.FOCUS_DOWN));
    }

    private int dp(int value) {
        return Math.round(value * getResources().getDisplayMetrics().density);
    }
}
