// Stand-in for the ad SDK (an ad service, which no registry here serves and which is not rebuilt):
// a loaded banner, which this stand-in never hands out.
package com.bytedance.sdk.openadsdk;

public interface TTNativeExpressAd {
    void render();
}
