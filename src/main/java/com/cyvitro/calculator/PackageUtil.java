/*
 * Reads one string from the app's manifest meta-data, giving null whenever the lookup finds
 * nothing.
 */
package com.cyvitro.calculator;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

public class PackageUtil {

    /**
     * The application's meta-data value under key (the manifest's UMENG_CHANNEL), null when there
     * is none.
     */
    public static String getChannelName(Context context, String key) {
        try {
            // GET_META_DATA is what fills info.metaData; Bundle.getString also gives null when the
            // value under key is not a string.
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            return metaData == null ? null : metaData.getString(key);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
