// Stand-in for MMDialog's MMToast (com.mumu.dialog): a toast over the platform's Toast, with a
// green (success) or red (failure) mark before the message, its views built in code.
package com.mumu.dialog;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

public class MMToast {
    private final Toast toast;

    private MMToast(Toast toast) {
        this.toast = toast;
    }

    public void show() {
        toast.show();
    }

    public void cancel() {
        toast.cancel();
    }

    public static class Builder {
        private final Context context;
        private String message;
        private boolean success = true;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setSuccess(boolean success) {
            this.success = success;
            return this;
        }

        @SuppressWarnings("deprecation")
        public MMToast create() {
            Toast toast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
            float density = context.getResources().getDisplayMetrics().density;
            int pad = (int) (14 * density);
            LinearLayout box = new LinearLayout(context);
            box.setOrientation(LinearLayout.HORIZONTAL);
            box.setGravity(Gravity.CENTER_VERTICAL);
            box.setPadding(pad, pad / 2, pad, pad / 2);
            GradientDrawable bg = new GradientDrawable();
            bg.setColor(Color.parseColor("#CC000000"));
            bg.setCornerRadius(8 * density);
            box.setBackground(bg);
            TextView mark = new TextView(context);
            mark.setText(success ? "\u2713" : "\u2715");
            mark.setTextColor(success ? Color.parseColor("#4CAF50") : Color.parseColor("#F44336"));
            mark.setPadding(0, 0, pad / 2, 0);
            box.addView(mark);
            TextView text = new TextView(context);
            text.setText(message);
            text.setTextColor(Color.WHITE);
            box.addView(text);
            toast.setView(box);
            toast.setGravity(Gravity.CENTER, 0, 0);
            return new MMToast(toast);
        }
    }
}
