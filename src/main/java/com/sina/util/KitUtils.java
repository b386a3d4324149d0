/*
 * Opens the SDK's own private SharedPreferences file, sina_feed, separate from the host app's
 * default preferences.
 */
package com.sina.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SDK工具类
 */
public class KitUtils {
    private static final String PREFS_NAME = "sina_feed";

    //SDK私有的配置文件
    public static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }
}
