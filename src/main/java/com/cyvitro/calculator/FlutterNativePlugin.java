/*
 * Serves a second Flutter method channel that reads the distribution channel value, starts
 * analytics and ad SDKs, clears app data and opens native calculator screens. onMethodCall
 * compares the method name against fixed strings, and most branches start an Activity with an
 * explicit intent, some adding an extra that picks a mode. Only getAndroidChannel sends a value
 * back through result. registerWith must run before the screen and SDK calls, because it supplies
 * the activity, the context and the static _registrar that registerTTAdSdk passes on to the ad
 * plugins.
 */
package com.cyvitro.calculator;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.annotation.NonNull;

import com.brivirel.calculator.source.version_old.activities.BasicCalculatorActivity;
import com.brivirel.calculator.source.version_old.activities.ExpandAllExpressionActivity;
import com.brivirel.calculator.source.version_old.activities.MatrixCalculatorActivity;
import com.brivirel.calculator.source.version_old.activities.PrimitiveActivity;
import com.brivirel.calculator.source.version_old.activities.SimplifyEquationActivity;
import com.brivirel.calculator.source.version_old.activities.SolveEquationActivity;
import com.brivirel.calculator.source.version_old.geom2d.GeometryDescartesActivity;
import com.brivirel.calculator.source.version_old.graph.GraphActivity;
import com.brivirel.calculator.source.version_old.number_theory.NumberActivity;
import com.brivirel.calculator.source.version_old.system_equation.SystemEquationActivity;
import com.brivirel.calculator.source.version_old.trigonometry.TrigActivity;
import com.cyvitro.calculator.toutiaoad.config.TTAdManagerHolder;
import com.cyvitro.calculator.toutiaoad.view.TTAdActivityPlugin;
import com.cyvitro.calculator.toutiaoad.view.TTAdVideoPlugin;
import com.cyvitro.calculator.toutiaoad.view.TTAdViewFlutterPlugin;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

import io.flutter.embedding.android.FlutterActivity;
import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.PluginRegistry;
import io.flutter.embedding.engine.plugins.activity.ActivityAware;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

public class FlutterNativePlugin implements FlutterPlugin, MethodChannel.MethodCallHandler, ActivityAware {
    /**
     * Channel name the Dart side must use for these calls.
     */
    public static String CHANNEL = "AndroidBridgeChannel";
    static FlutterNativePlugin _instance;
    private Context _context;
    static MethodChannel channel;
    private FlutterActivity activity;
    /**
     * Registry saved by registerWith and reused by registerTTAdSdk to add the ad plugins later.
     */
    static PluginRegistry _registrar;

    @Override
    public void onAttachedToEngine(@NonNull FlutterPlugin.FlutterPluginBinding flutterPluginBinding) {
        channel = new MethodChannel(flutterPluginBinding.getBinaryMessenger(), CHANNEL);

        channel.setMethodCallHandler(this);
    }

    public static void registerWith(PluginRegistry registry, Activity activity, Context context) {
        _registrar = registry;
        FlutterNativePlugin plugin = new FlutterNativePlugin(activity, context);
        registry.add(plugin);
    }

    private FlutterNativePlugin(Activity activity, Context context) {
        // The cast throws ClassCastException unless the Activity passed to registerWith is a
        // FlutterActivity.
        this.activity = (FlutterActivity) activity;
        _context = context;
    }


    @Override
    public void onMethodCall(@NonNull MethodCall methodCall, @NonNull MethodChannel.Result result) {
        if (methodCall.method.equals("getAndroidChannel")) {

            // Looks up the value for the key UMENG_CHANNEL via PackageUtil and returns it to Dart.
            String channelName = PackageUtil.getChannelName(_context, "UMENG_CHANNEL");
            result.success(channelName);

        } else if (methodCall.method.equals("getDeviceInfo")) {

        } else if (methodCall.method.equals("initUmeng")) {

            initUmeng();

        } else if (methodCall.method.equals("registerTTAdSdk")) {

            registerTTAdSdk();

        }else if(methodCall.method.equals("clearApplicationUserData")){
            // Wipes this app's data through ActivityManager; the system then ends the app's
            // process.
            ActivityManager activityManager= (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
            activityManager.clearApplicationUserData();
        }
        else if(methodCall.method.equals("jiefangcheng")){
            // Each branch from here opens one native screen from the FlutterActivity with an
            // explicit intent.
            Intent intent = new Intent(activity, SolveEquationActivity.class);
            activity.startActivity(intent);
        }else if(methodCall.method.equals("xitongfangcheng")){
            Intent intent = new Intent(activity, SystemEquationActivity.class);
            activity.startActivity(intent);
        }else if(methodCall.method.equals("sanjiaohanshuzhankai")){
            Intent intent = new Intent(activity, TrigActivity.class);
            // The TrigActivity extra selects a mode: 1 here and 3 in the next branch, on the same
            // screen class.
            intent.putExtra("TrigActivity", 1);
            activity.startActivity(intent);
        }else if(methodCall.method.equals("sanjiaodaozhishu")){
            Intent intent = new Intent(activity, TrigActivity.class);
            intent.putExtra("TrigActivity", 3);
            activity.startActivity(intent);
        }else if(methodCall.method.equals("jianhuabiaoda")){
            Intent intent = new Intent(activity, SimplifyEquationActivity.class);
            activity.startActivity(intent);
        }else if(methodCall.method.equals("juzhen")){
            Intent intent = new Intent(activity, MatrixCalculatorActivity.class);
            activity.startActivity(intent);
        }else if(methodCall.method.equals("feibolaqishu")){
            Intent intent = new Intent(activity, NumberActivity.class);
            // Passes DATA as 6 plus NumberActivity.TAG stored under its own key to the screen.
            intent.putExtra("DATA", 6);
            intent.putExtra(NumberActivity.TAG, NumberActivity.TAG);
            activity.startActivity(intent);
        }else if(methodCall.method.equals("feibolaqishu")){
            Intent intent = new Intent(activity, NumberActivity.class);
            intent.putExtra("DATA", 6);
            intent.putExtra(NumberActivity.TAG, NumberActivity.TAG);
            activity.startActivity(intent);
        }else if(methodCall.method.equals("2Djihe")){
            Intent intent = new Intent(activity, GeometryDescartesActivity.class);
            activity.startActivity(intent);
        }else if(methodCall.method.equals("tuxing")){
            Intent intent = new Intent(activity, GraphActivity.class);
            activity.startActivity(intent);
        }else if(methodCall.method.equals("erxiangshi")){
            Intent intent = new Intent(activity, ExpandAllExpressionActivity.class);
            activity.startActivity(intent);
        }else if(methodCall.method.equals("kexue")){
            Intent intent = new Intent(activity, BasicCalculatorActivity.class);
            activity.startActivity(intent);
        }else if(methodCall.method.equals("luoji")){
            Intent intent = new Intent(activity, PrimitiveActivity.class);
            activity.startActivity(intent);
        }
    }

    @Override
    public void onDetachedFromEngine(@NonNull FlutterPluginBinding flutterPluginBinding) {
        // Detaches the handler so the engine stops routing calls here, then drops the static
        // reference.
        channel.setMethodCallHandler(null);
        channel = null;
    }

    @Override
    public void onAttachedToActivity(@NonNull ActivityPluginBinding binding) {
        // Only logs; the binding given here is not stored, so the activity field still comes from
        // registerWith.
        Log.e("onAttachedToActivity", "onAttachedToActivity");
    }

    @Override
    public void onDetachedFromActivityForConfigChanges() {

    }

    @Override
    public void onReattachedToActivityForConfigChanges(@NonNull ActivityPluginBinding binding) {

    }

    @Override
    public void onDetachedFromActivity() {

    }

    /**
     * Initializes Umeng with the app key string, the UMENG_CHANNEL value, phone device type and
     * null as the last argument, then turns on SDK logging and sets page tracking to automatic.
     */
    private void initUmeng() {
        UMConfigure.init(_context, "YOUR_UMENG_APPKEY", PackageUtil.getChannelName(_context, "UMENG_CHANNEL"), UMConfigure.DEVICE_TYPE_PHONE, null);
        UMConfigure.setLogEnabled(true);
        Log.i("UMLog", "UMConfigure.init@MainApplication");

        MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.AUTO);
        Log.i("UMLog", "onCreate@MainActivity");
    }

    /**
     * Relies on registerWith having run, since it uses the activity and the _registrar that call
     * stored.
     */
    private void registerTTAdSdk() {
        // 穿山甲广告注册
        TTAdManagerHolder.init(activity);

        // 穿山甲广告注册
        TTAdViewFlutterPlugin.registerWith(_registrar, activity);
        TTAdVideoPlugin.registerWith(_registrar, activity,activity);
        TTAdActivityPlugin.registerWith(_registrar, activity,activity);
    }

}
