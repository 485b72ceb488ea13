// Stand-in for the rain.crow photo picker (com.rain.crow): keeps the application context and the
// options given at start-up, and shows the picker's toasts.
package com.rain.crow;

import android.content.Context;
import android.widget.Toast;

public final class PhotoPick {
    private static Context appContext;
    private static PhotoPickOptions options;

    private PhotoPick() {}

    public static void init(Context context, PhotoPickOptions pickOptions) {
        appContext = context.getApplicationContext();
        options = pickOptions;
    }

    public static void toast(String text) {
        Toast.makeText(appContext, text, Toast.LENGTH_SHORT).show();
    }

    /** The options of the last init, or null. */
    public static PhotoPickOptions getOptions() {
        return options;
    }
}
