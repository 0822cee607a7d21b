// Stand-in for Pangle's TTAdManager: holds the SDK config, makes TTAdNative loaders.
package com.bytedance.sdk.openadsdk;

import android.content.Context;

public class TTAdManager {
    private volatile TTAdConfig config;

    TTAdManager() {
    }

    void setConfig(TTAdConfig config) {
        this.config = config;
    }

    public TTAdManager setCustomController(TTCustomController controller) {
        return this;
    }

    public TTAdNative createAdNative(Context context) {
        TTAdConfig current = config;
        return new TTAdNative(context, current != null && current.debug);
    }
}
