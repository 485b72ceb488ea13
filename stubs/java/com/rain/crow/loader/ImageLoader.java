// Stand-in for the rain.crow photo picker (com.rain.crow): the image loader the app hands to the
// picker. The system picker draws its own thumbnails, so this stand-in only has the loader free
// its memory cache once a pick is over.
package com.rain.crow.loader;

import android.content.Context;

public interface ImageLoader {
    void clearMemoryCache(Context context);
}
