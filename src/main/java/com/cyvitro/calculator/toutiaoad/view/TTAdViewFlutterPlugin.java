/*
 * Serves the Flutter call that loads an express banner ad and renders it. registerWith adds the
 * plugin, the engine attaches it and opens the channel, and each "loadBannerAd" call builds an ad
 * slot from "codeId", asks the ad SDK for the banner and replies from the SDK's listener.
 */
package com.cyvitro.calculator.toutiaoad.view;

import android.app.Activity;

import androidx.annotation.NonNull;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.PluginRegistry;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

/**
 * Banner ads: "loadBannerAd" with the ad slot's "codeId" loads a banner and renders it; the reply
 * is true, or the ad SDK's error.
 */
public class TTAdViewFlutterPlugin implements FlutterPlugin, MethodChannel.MethodCallHandler {
    public static final String CHANNEL = "TTAdViewFlutterPlugin";
    /**
     * Also serves as the context for the ad loader; no separate context is kept.
     */
    private final Activity activity;
    private MethodChannel channel;

    /**
     * Unlike the other two ad plugins, only an activity is passed in.
     */
    public static void registerWith(PluginRegistry registry, Activity activity) {
        registry.add(new TTAdViewFlutterPlugin(activity));
    }

    private TTAdViewFlutterPlugin(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onAttachedToEngine(@NonNull FlutterPluginBinding binding) {
        channel = new MethodChannel(binding.getBinaryMessenger(), CHANNEL);
        channel.setMethodCallHandler(this);
    }

    @Override
    public void onDetachedFromEngine(@NonNull FlutterPluginBinding binding) {
        channel.setMethodCallHandler(null);
    }

    @Override
    public void onMethodCall(@NonNull MethodCall call, @NonNull MethodChannel.Result result) {
        if (!call.method.equals("loadBannerAd")) {
            result.notImplemented();
            return;
        }
        AdSlot adSlot = new AdSlot.Builder().setCodeId(call.argument("codeId")).build();
        // Asynchronous: the reply is sent from one of the listener methods below.
        TTAdSdk.getAdManager().createAdNative(activity).loadBannerExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {
            @Override
            public void onError(int code, String message) {
                result.error(String.valueOf(code), message, null);
            }

            @Override
            public void onNativeExpressAdLoad(TTNativeExpressAd ad) {
                // The reply true follows the render request at once; it does not wait for
                // rendering to finish.
                ad.render();
                result.success(true);
            }
        });
    }
}
