// Stand-in for the Pangle ad SDK (com.bytedance.sdk.openadsdk): makes ad loaders.
package com.bytedance.sdk.openadsdk;

import android.content.Context;

public interface TTAdManager {
    TTAdNative createAdNative(Context context);
}
