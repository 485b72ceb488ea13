package com.fenlatro.lthfs.advertisement

import com.bytedance.sdk.openadsdk.TTAdManager
import com.bytedance.sdk.openadsdk.TTAdSdk

/**
 * Gives the ad SDK's manager.
 */
object TTAdManagerHolder {
    fun get(): TTAdManager = TTAdSdk.getAdManager()
}
