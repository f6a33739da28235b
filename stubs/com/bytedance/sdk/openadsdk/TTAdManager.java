// Stand-in for the ad SDK (an ad service, which no registry here serves and which is not rebuilt):
// hands out the object that ads are requested through.
package com.bytedance.sdk.openadsdk;

import android.content.Context;

public class TTAdManager {

    public TTAdNative createAdNative(Context context) {
        return new TTAdNative();
    }
}
