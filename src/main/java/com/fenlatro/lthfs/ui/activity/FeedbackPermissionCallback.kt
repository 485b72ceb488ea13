/*
 * Handles the result of the storage and camera permission request made when a picture item in
 * FeedbackActivity is tapped. Only when every permission is granted and the tapped position is the
 * add slot does it open a multi-pick photo picker. The picker compresses images, and each
 * compressed path is appended through the activity's adapter. A denial shows a toast; a permanent
 * denial also opens the permission settings page through XXPermissions.
 */
package com.fenlatro.lthfs.ui.activity

import android.util.Log

import com.fenlatro.lthfs.ui.activity.carw.GlideImageLoader
import com.fenlatro.lthfs.ui.activity.carw.myPhotoPickConfig
import com.fenlatro.lthfs.utils.toast
import com.hjq.permissions.OnPermissionCallback
import com.hjq.permissions.XXPermissions
import com.rain.crow.controller.PhotoPickConfig

class FeedbackPermissionCallback(val activity: FeedbackActivity, val position: Int) : OnPermissionCallback {

    override fun onGranted(permissions: MutableList<String>, all: Boolean) {
        if (all) {
            // For example, with 2 pictures, tapping position 2 opens the picker with room for 2
            // more. Tapping position 0 or 1 does nothing here.
            if(activity.picture.size==position){

                val photoPickConfig =
                    myPhotoPickConfig.Builder(activity).imageLoader(GlideImageLoader())
                        .spanCount(PhotoPickConfig.GRID_SPAN_COUNT)
                        .pickMode(PhotoPickConfig.MODE_PICK_MORE).maxPickSize(4-activity.picture.size)
                        .setMimeType(1)
                        .showCamera(false).clipCircle(false).showOriginal(false) .startCompression(true)
                        .setCallback {
                            // Every picked item is added in order. The picker's maxPickSize keeps
                            // the total at four or fewer.
                            for (i in it.indices) {
                                activity.feedbackAdapter!!.addData( it[i].compressionPath)
                            }
                        }
                photoPickConfig.build()
            }
        }

    }

    override fun onDenied(permissions: MutableList<String>, never: Boolean) {

            // never is true when the user has refused for good, so the settings page is the only
            // way left to grant the permissions.
            if (never) {
                toast(activity, "请打开存储和相机权限")
                XXPermissions.startPermissionActivity(activity, permissions)
            } else {
                toast(activity, "请打开存储和相机权限")
                Log.d("TAG", "onDenied: +++++++++++1")
            }



    }



}
