// Stand-in for ZLoading's ZLoadingDialog (com.zyao89.view.zloading): a loading dialog over the
// platform's Dialog and ProgressBar (tinted with the loading colour), with a hint text; views
// built in code.
package com.zyao89.view.zloading;

import android.app.Dialog;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public class ZLoadingDialog {
    private final Context context;
    private Dialog dialog;
    private int loadingColor = Color.BLACK;
    private String hintText;
    private boolean cancelable = true;
    private boolean canceledOnTouchOutside = true;

    public ZLoadingDialog(Context context) {
        this.context = context;
    }

    /** The one animation, STAR_LOADING, is drawn as the platform's spinner. */
    public ZLoadingDialog setLoadingBuilder(Z_TYPE type) {
        return this;
    }

    public ZLoadingDialog setLoadingColor(int color) {
        this.loadingColor = color;
        return this;
    }

    public ZLoadingDialog setHintText(String text) {
        this.hintText = text;
        return this;
    }

    public ZLoadingDialog setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
        return this;
    }

    public ZLoadingDialog setCanceledOnTouchOutside(boolean canceledOnTouchOutside) {
        this.canceledOnTouchOutside = canceledOnTouchOutside;
        return this;
    }

    /** Shows the dialog with the current settings; an earlier one from this object is replaced. */
    public void show() {
        dismiss();
        float density = context.getResources().getDisplayMetrics().density;
        int pad = (int) (20 * density);
        LinearLayout box = new LinearLayout(context);
        box.setOrientation(LinearLayout.VERTICAL);
        box.setGravity(Gravity.CENTER);
        box.setPadding(pad, pad, pad, pad);
        box.setBackgroundColor(Color.WHITE);
        ProgressBar spinner = new ProgressBar(context);
        spinner.setIndeterminateTintList(ColorStateList.valueOf(loadingColor));
        box.addView(spinner);
        if (hintText != null && !hintText.isEmpty()) {
            TextView hint = new TextView(context);
            hint.setText(hintText);
            hint.setTextColor(loadingColor);
            hint.setPadding(0, pad / 2, 0, 0);
            box.addView(hint);
        }
        dialog = new Dialog(context);
        dialog.setContentView(box);
        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
        dialog.show();
    }

    public void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
