package com.fenlatro.lthfs.ui.activity.carw

import android.app.Activity
import com.rain.crow.controller.PhotoPickConfig
import com.rain.crow.impl.PhotoSelectCallback
import com.rain.crow.loader.ImageLoader

/**
 * The app's settings for one photo pick. The Builder's build() starts the picker, and the picked
 * images reach the callback.
 */
class myPhotoPickConfig private constructor() {

    /**
     * spanCount, setMimeType, showCamera, clipCircle and showOriginal set up the picker's own grid
     * screen (3 columns, images only, no camera tile, no round crop, no "original" switch); the
     * system picker, which shows the images here, needs none of them.
     */
    @Suppress("UNUSED_PARAMETER")
    class Builder(private val activity: Activity) {
        private var imageLoader: ImageLoader? = null
        private var pickMode = PhotoPickConfig.MODE_PICK_MORE
        private var maxPickSize = 1
        private var startCompression = false
        private var callback: PhotoSelectCallback? = null

        fun imageLoader(loader: ImageLoader) = apply { imageLoader = loader }
        fun spanCount(count: Int) = this
        fun pickMode(mode: Int) = apply { pickMode = mode }
        fun maxPickSize(size: Int) = apply { maxPickSize = size }
        fun setMimeType(type: Int) = this
        fun showCamera(show: Boolean) = this
        fun clipCircle(clip: Boolean) = this
        fun showOriginal(show: Boolean) = this
        fun startCompression(compress: Boolean) = apply { startCompression = compress }
        fun setCallback(callback: PhotoSelectCallback) = apply { this.callback = callback }

        /** Opens the picker for up to maxPickSize images (one unless the mode picks more). */
        fun build() {
            val max = if (pickMode == PhotoPickConfig.MODE_PICK_MORE) maxPickSize else 1
            PhotoPickConfig.pick(activity, max, startCompression, imageLoader, callback)
        }
    }
}
