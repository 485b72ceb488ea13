// Stand-in for MMDialog's MMAlertDialog (com.mumu.dialog): a two-button alert over the platform's
// AlertDialog.
package com.mumu.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public final class MMAlertDialog {
    private MMAlertDialog() {}

    /** Shows the dialog; a null cancel text leaves the cancel button out. */
    public static AlertDialog showDialog(Context context, String title, String content, String cancelText,
                                         String sureText, boolean touchOutside,
                                         DialogInterface.OnClickListener cancelListener,
                                         DialogInterface.OnClickListener sureListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(content)
                .setPositiveButton(sureText, sureListener);
        if (cancelText != null) {
            builder.setNegativeButton(cancelText, cancelListener);
        }
        AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(touchOutside);
        dialog.show();
        return dialog;
    }
}
