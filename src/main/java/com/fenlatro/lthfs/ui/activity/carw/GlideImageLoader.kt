package com.fenlatro.lthfs.ui.activity.carw

import android.content.Context
import com.bumptech.glide.Glide
import com.rain.crow.loader.ImageLoader

/**
 * The photo picker's image loader, over Glide.
 */
class GlideImageLoader : ImageLoader {
    override fun clearMemoryCache(context: Context) {
        Glide.get(context).clearMemory()
    }
}
