// Stand-in for the Pangle ad SDK (com.bytedance.sdk.openadsdk): the ad service is not rebuilt. Its
// manager makes ad loaders that never serve an ad: every splash request ends in onError, as when
// the ad service has no ad to give.
package com.bytedance.sdk.openadsdk;

import android.os.Handler;
import android.os.Looper;

public final class TTAdSdk {
    /** Error code of a request that got no ad. */
    static final int NO_AD = -1;
    private static final TTAdManager MANAGER = context -> new NoAdNative();

    private TTAdSdk() {}

    public static TTAdManager getAdManager() {
        return MANAGER;
    }

    private static final class NoAdNative implements TTAdNative {
        @Override
        public void loadSplashAd(AdSlot adSlot, SplashAdListener listener, int timeout) {
            new Handler(Looper.getMainLooper()).post(() -> listener.onError(NO_AD, "no ad: the ad service is a stand-in"));
        }
    }
}
