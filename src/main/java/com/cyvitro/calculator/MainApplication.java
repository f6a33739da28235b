/*
 * Flutter application class that, after super.onCreate, pre-initializes Umeng with the app key and
 * the UMENG_CHANNEL value, ahead of FlutterNativePlugin's full init.
 */
package com.cyvitro.calculator;

import com.umeng.commonsdk.UMConfigure;

import io.flutter.app.FlutterApplication;

public class MainApplication extends FlutterApplication {
  @Override
  public void onCreate(){
    super.onCreate();
    UMConfigure.preInit(this, "YOUR_UMENG_APPKEY", PackageUtil.getChannelName(this, "UMENG_CHANNEL"));
  }

}
