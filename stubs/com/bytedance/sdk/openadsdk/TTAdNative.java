// Stand-in for the ad SDK (an ad service, which no registry here serves and which is not rebuilt):
// every ad request answers that no ad is available.
package com.bytedance.sdk.openadsdk;

public class TTAdNative {
    /** The code the requests fail with: no ad is available for the slot. */
    public static final int NO_AD = 20001;

    public void loadBannerExpressAd(AdSlot adSlot, NativeExpressAdListener listener) {
        listener.onError(NO_AD, noAd(adSlot));
    }

    public void loadRewardVideoAd(AdSlot adSlot, RewardVideoAdListener listener) {
        listener.onError(NO_AD, noAd(adSlot));
    }

    public void loadFullScreenVideoAd(AdSlot adSlot, FullScreenVideoAdListener listener) {
        listener.onError(NO_AD, noAd(adSlot));
    }

    private static String noAd(AdSlot adSlot) {
        return "no ad available for " + adSlot.getCodeId();
    }

    public interface NativeExpressAdListener {
        void onError(int code, String message);

        void onNativeExpressAdLoad(TTNativeExpressAd ad);
    }

    public interface RewardVideoAdListener {
        void onError(int code, String message);

        void onRewardVideoAdLoad(TTRewardVideoAd ad);
    }

    public interface FullScreenVideoAdListener {
        void onError(int code, String message);

        void onFullScreenVideoAdLoad(TTFullScreenVideoAd ad);
    }
}
