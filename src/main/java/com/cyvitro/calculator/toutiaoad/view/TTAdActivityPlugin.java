/*
 * Serves one Flutter method call that loads a full-screen video ad and shows it over the given
 * activity. registerWith adds the plugin to the engine, which attaches it and opens the method
 * channel; each call then builds an ad slot from its "codeId" argument, asks the ad SDK to load,
 * and answers the call from the SDK's listener.
 */
package com.cyvitro.calculator.toutiaoad.view;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.NonNull;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.PluginRegistry;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

/**
 * Full-screen ads: "loadFullScreenVideoAd" with the ad slot's "codeId" loads one and shows it; the
 * reply is true, or the ad SDK's error.
 */
public class TTAdActivityPlugin implements FlutterPlugin, MethodChannel.MethodCallHandler {
    /**
     * Dart must open a MethodChannel with this exact name.
     */
    public static final String CHANNEL = "TTAdActivityPlugin";
    /**
     * The activity shows the ad; the context creates the ad loader.
     */
    private final Activity activity;
    private final Context context;
    private MethodChannel channel;

    public static void registerWith(PluginRegistry registry, Activity activity, Context context) {
        registry.add(new TTAdActivityPlugin(activity, context));
    }

    private TTAdActivityPlugin(Activity activity, Context context) {
        this.activity = activity;
        this.context = context;
    }

    @Override
    public void onAttachedToEngine(@NonNull FlutterPluginBinding binding) {
        channel = new MethodChannel(binding.getBinaryMessenger(), CHANNEL);
        channel.setMethodCallHandler(this);
    }

    @Override
    public void onDetachedFromEngine(@NonNull FlutterPluginBinding binding) {
        // Once detached, Dart calls on the channel no longer reach this plugin.
        channel.setMethodCallHandler(null);
    }

    @Override
    public void onMethodCall(@NonNull MethodCall call, @NonNull MethodChannel.Result result) {
        if (!call.method.equals("loadFullScreenVideoAd")) {
            result.notImplemented();
            return;
        }
        AdSlot adSlot = new AdSlot.Builder().setCodeId(call.argument("codeId")).build();
        // Loading is asynchronous: onMethodCall returns at once and the reply comes later from a
        // callback.
        TTAdSdk.getAdManager().createAdNative(context).loadFullScreenVideoAd(adSlot, new TTAdNative.FullScreenVideoAdListener() {
            @Override
            public void onError(int code, String message) {
                result.error(String.valueOf(code), message, null);
            }

            @Override
            public void onFullScreenVideoAdLoad(TTFullScreenVideoAd ad) {
                ad.showFullScreenVideoAd(activity);
                // true means the show was started, not that the video finished.
                result.success(true);
            }
        });
    }
}
