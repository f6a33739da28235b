package com.cyvitro.calculator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;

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
import com.cyvitro.calculator.toutiaoad.view.TTAdActivityPlugin;
import com.cyvitro.calculator.toutiaoad.view.TTAdVideoPlugin;
import com.cyvitro.calculator.toutiaoad.view.TTAdViewFlutterPlugin;
import com.umeng.commonsdk.UMConfigure;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FlutterNativePluginTest {
    private static final String CHANNEL = "AndroidBridgeChannel";

    private final MainActivity activity = Robolectric.setupActivity(MainActivity.class);

    @Test
    public void getAndroidChannelRepliesWithManifestChannel() {
        assertEquals("official", Reply.send(activity, CHANNEL, "getAndroidChannel").value);
    }

    @Test
    public void initUmengRunsTheSdkInit() {
        Reply.send(activity, CHANNEL, "initUmeng");
        assertTrue(UMConfigure.getInitStatus());
    }

    @Test
    public void registerTTAdSdkOpensTheAdChannels() {
        Reply.send(activity, CHANNEL, "registerTTAdSdk");
        String[][] calls = {
                {TTAdViewFlutterPlugin.CHANNEL, "loadBannerAd"},
                {TTAdVideoPlugin.CHANNEL, "loadRewardVideoAd"},
                {TTAdActivityPlugin.CHANNEL, "loadFullScreenVideoAd"}};
        for (String[] call : calls) {
            Reply reply = Reply.send(activity, call[0], call[1], "codeId", "945");
            assertEquals("error", reply.kind);
            assertEquals("20001: no ad available for 945", reply.value);
        }
    }

    @Test
    public void clearApplicationUserDataWipesData() {
        Reply.send(activity, CHANNEL, "clearApplicationUserData");
        ActivityManager activityManager = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
        assertTrue(shadowOf(activityManager).isApplicationUserDataCleared());
    }

    @Test
    public void eachCallStartsItsScreen() {
        Object[][] screens = {
                {"kexue", BasicCalculatorActivity.class},
                {"jiefangcheng", SolveEquationActivity.class},
                {"xitongfangcheng", SystemEquationActivity.class},
                {"sanjiaohanshuzhankai", TrigActivity.class},
                {"sanjiaodaozhishu", TrigActivity.class},
                {"jianhuabiaoda", SimplifyEquationActivity.class},
                {"juzhen", MatrixCalculatorActivity.class},
                {"feibolaqishu", NumberActivity.class},
                {"2Djihe", GeometryDescartesActivity.class},
                {"tuxing", GraphActivity.class},
                {"erxiangshi", ExpandAllExpressionActivity.class},
                {"luoji", PrimitiveActivity.class}};
        for (Object[] screen : screens) {
            assertNull(Reply.send(activity, CHANNEL, (String) screen[0]).kind);
            Intent started = shadowOf(activity).getNextStartedActivity();
            assertEquals(((Class<?>) screen[1]).getName(), started.getComponent().getClassName());
            if (screen[0].equals("sanjiaohanshuzhankai")) {
                assertEquals(1, started.getIntExtra("TrigActivity", 0));
            } else if (screen[0].equals("sanjiaodaozhishu")) {
                assertEquals(3, started.getIntExtra("TrigActivity", 0));
            } else if (screen[0].equals("feibolaqishu")) {
                assertEquals(6, started.getIntExtra("DATA", 0));
            }
        }
    }
}
