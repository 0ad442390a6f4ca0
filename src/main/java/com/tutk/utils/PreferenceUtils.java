package com.tutk.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the SDK's own small settings (the start-up check state) in one private preference file.
 */
public class PreferenceUtils {
    private static final String FILE = "tutk_sdk";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(FILE, Context.MODE_PRIVATE);
    }

    public static void saveBoolean(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).apply();
    }

    public static void saveLong(Context context, String key, long value) {
        prefs(context).edit().putLong(key, value).apply();
    }
}
