// Stand-in for the ad SDK (an ad service, which no registry here serves and which is not rebuilt):
// a loaded rewarded video, which this stand-in never hands out.
package com.bytedance.sdk.openadsdk;

import android.app.Activity;

public interface TTRewardVideoAd {
    void showRewardVideoAd(Activity activity);
}
