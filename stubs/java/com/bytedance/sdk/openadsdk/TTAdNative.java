// Stand-in for the Pangle ad SDK (com.bytedance.sdk.openadsdk): loads ads; the listener hears the
// outcome on the main thread.
package com.bytedance.sdk.openadsdk;

public interface TTAdNative {
    void loadSplashAd(AdSlot adSlot, SplashAdListener listener, int timeout);

    interface SplashAdListener {
        void onError(int code, String message);

        void onTimeout();

        void onSplashAdLoad(TTSplashAd ad);
    }
}
