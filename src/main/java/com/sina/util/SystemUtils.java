/*
 * Reads the device and host-app values that the SDK sends with its requests. The tests show
 * ANDROID_ID going out as imei and the TS_KEY manifest meta-data going out as appkey.
 */
package com.sina.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.provider.Settings;

/**
 * 设备与宿主应用信息
 */
public class SystemUtils {

    /**
     * The device id sent as imei: ANDROID_ID, since IMEI needs a privileged permission.
     */
    public static String getDeviceId2(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * The host app's key, from its manifest meta-data TS_KEY; null when absent.
     */
    public static String getTsKey(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            // metaData is null when the manifest declares no meta-data at all, so it is checked
            // before get.
            Object key = metaData == null ? null : metaData.get("TS_KEY");
            // toString also lets a non-string meta-data value come back as text.
            return key == null ? null : key.toString();
        } catch (PackageManager.NameNotFoundException e) {
            // The app's own package not being found is treated the same as a missing key.
            return null;
        }
    }
}
