// Stand-in for XXPermissions (com.hjq.permissions), written over Android's permission API:
// checks the asked permissions, asks for the missing ones (runtime dialog, or the all-files-access
// settings page for MANAGE_EXTERNAL_STORAGE), reports the granted and the denied ones, and opens
// the app's permission settings.
package com.hjq.permissions;

import android.Manifest;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Process;
import android.provider.Settings;

import java.util.ArrayList;
import java.util.List;

public final class XXPermissions {
    private final Context context;
    private final List<String> permissions = new ArrayList<>();

    private XXPermissions(Context context) {
        this.context = context;
    }

    public static XXPermissions with(Context context) {
        return new XXPermissions(context);
    }

    public XXPermissions permission(String permission) {
        if (!permissions.contains(permission)) {
            permissions.add(permission);
        }
        return this;
    }

    public void request(OnPermissionCallback callback) {
        Activity activity = findActivity(context);
        // With no activity, or one that is finishing, this stub still answers through the
        // callback, with the current grant state and no dialog; XXPermissions instead checks the
        // activity first and, when it is unusable, returns without calling the callback.
        if (isAllGranted(context, permissions) || activity == null || activity.isFinishing()) {
            report(context, permissions, callback, null);
            return;
        }
        RequestFragment fragment = new RequestFragment();
        fragment.permissions = new ArrayList<>(permissions);
        fragment.callback = callback;
        activity.getFragmentManager().beginTransaction().add(fragment, RequestFragment.TAG).commitAllowingStateLoss();
    }

    /** Opens the system page where the user can grant these permissions to the app. */
    public static void startPermissionActivity(Context context, List<String> permissions) {
        Uri uri = Uri.parse("package:" + context.getPackageName());
        Intent intent;
        if (permissions.size() == 1 && isAllFilesAccess(permissions.get(0))) {
            intent = new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION, uri);
        } else {
            intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, uri);
        }
        if (findActivity(context) == null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    static boolean isAllFilesAccess(String permission) {
        return Permission.MANAGE_EXTERNAL_STORAGE.equals(permission) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.R;
    }

    /** Before Android 11 all-files access is the pair of storage runtime permissions. */
    static List<String> runtimeNames(String permission) {
        List<String> names = new ArrayList<>();
        if (Permission.MANAGE_EXTERNAL_STORAGE.equals(permission) && Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            names.add(Manifest.permission.READ_EXTERNAL_STORAGE);
            names.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        } else if (!isAllFilesAccess(permission)) {
            names.add(permission);
        }
        return names;
    }

    static boolean isGranted(Context context, String permission) {
        if (isAllFilesAccess(permission)) {
            return Environment.isExternalStorageManager(Environment.getExternalStorageDirectory());
        }
        for (String name : runtimeNames(permission)) {
            if (!isRuntimeGranted(context, name)) {
                return false;
            }
        }
        return true;
    }

    static boolean isRuntimeGranted(Context context, String name) {
        return context.checkPermission(name, Process.myPid(), Process.myUid()) == PackageManager.PERMISSION_GRANTED;
    }

    static boolean isAllGranted(Context context, List<String> permissions) {
        for (String permission : permissions) {
            if (!isGranted(context, permission)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Reports the outcome: onGranted for the granted ones (all = nothing denied), then onDenied for
     * the denied ones. A denied runtime permission is "never" when the system will no longer show
     * its dialog (no rationale is due after a denial).
     */
    static void report(Context context, List<String> permissions, OnPermissionCallback callback, Activity asked) {
        List<String> granted = new ArrayList<>();
        List<String> denied = new ArrayList<>();
        boolean never = false;
        for (String permission : permissions) {
            if (isGranted(context, permission)) {
                granted.add(permission);
                continue;
            }
            denied.add(permission);
            if (asked != null) {
                for (String name : runtimeNames(permission)) {
                    if (!asked.shouldShowRequestPermissionRationale(name)) {
                        never = true;
                    }
                }
            }
        }
        if (!granted.isEmpty()) {
            callback.onGranted(granted, denied.isEmpty());
        }
        if (!denied.isEmpty()) {
            callback.onDenied(denied, never);
        }
    }

    static Activity findActivity(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    /**
     * Headless fragment that holds one request: first the all-files-access settings page when it
     * is asked and missing, then the runtime dialog for the rest, then the report.
     */
    public static final class RequestFragment extends Fragment {
        static final String TAG = "com.hjq.permissions.request";
        private static final int SETTINGS_CODE = 1024;
        private static final int RUNTIME_CODE = 1025;
        List<String> permissions;
        OnPermissionCallback callback;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            if (permissions == null) {
                // recreated by the system after the request was lost: nothing to answer
                remove();
                return;
            }
            for (String permission : permissions) {
                if (isAllFilesAccess(permission) && !isGranted(getActivity(), permission)) {
                    startActivityForResult(new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION,
                            Uri.parse("package:" + getActivity().getPackageName())), SETTINGS_CODE);
                    return;
                }
            }
            requestRuntime();
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            if (requestCode == SETTINGS_CODE) {
                requestRuntime();
            }
        }

        private void requestRuntime() {
            List<String> missing = new ArrayList<>();
            for (String permission : permissions) {
                for (String name : runtimeNames(permission)) {
                    if (!isRuntimeGranted(getActivity(), name)) {
                        missing.add(name);
                    }
                }
            }
            if (missing.isEmpty()) {
                done();
            } else {
                requestPermissions(missing.toArray(new String[0]), RUNTIME_CODE);
            }
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] names, int[] grantResults) {
            if (requestCode == RUNTIME_CODE) {
                done();
            }
        }

        private void done() {
            Activity activity = getActivity();
            remove();
            report(activity, permissions, callback, activity);
        }

        private void remove() {
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        }
    }
}
