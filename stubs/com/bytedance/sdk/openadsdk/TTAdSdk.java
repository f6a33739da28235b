// Stand-in for the ad SDK (an ad service, which no registry here serves and which is not rebuilt):
// init records the configuration; ads are asked for through the manager it then hands out.
package com.bytedance.sdk.openadsdk;

import android.content.Context;

public final class TTAdSdk {
    private static TTAdConfig config;

    public static void init(Context context, TTAdConfig adConfig) {
        config = adConfig;
    }

    public static TTAdManager getAdManager() {
        if (config == null) {
            throw new IllegalStateException("TTAdSdk.init has not run");
        }
        return new TTAdManager();
    }
}
