/*
 * Reads the app's label, its version name and the UMENG_CHANNEL meta-data value from the package
 * manager. getFlavor uses the application-wide context and the other two use the caller's.
 */
package com.fenlatro.lthfs.utils

import android.content.Context
import android.content.pm.PackageManager
import com.fenlatro.lthfs.base.BaseApplication

/**
 * The app's name, version and channel (flavour). The channel is the manifest's UMENG_CHANNEL
 * meta-data.
 */
object APKVersionCodeUtils {

    fun getFlavor(): String {
        val context = BaseApplication.mContext
        val appInfo = context.packageManager.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
        // The result is empty when the manifest has no meta-data or no such key.
        return appInfo.metaData?.getString("UMENG_CHANNEL") ?: ""
    }

    fun getAppName(context: Context): String {
        return context.applicationInfo.loadLabel(context.packageManager).toString()
    }

    fun getVerName(context: Context?): String {
        context ?: return ""
        return context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: ""
    }
}
