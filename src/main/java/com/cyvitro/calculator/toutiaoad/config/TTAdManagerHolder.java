package com.cyvitro.calculator.toutiaoad.config;

import android.content.Context;

import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdSdk;

/**
 * Initialises the ad SDK once for the process, with the app's ad configuration.
 */
public class TTAdManagerHolder {
    private static boolean sInit;

    public static void init(Context context) {
        if (!sInit) {
            TTAdSdk.init(context, new TTAdConfig.Builder()
                    .appId("YOUR_TTAD_APPID")
                    .appName(context.getApplicationInfo().loadLabel(context.getPackageManager()).toString())
                    .build());
            sInit = true;
        }
    }
}
