package com.garnevan.aicamera.utils;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

/** A stable id of this phone: its ANDROID_ID, or a hash of the build fields when there is none. */
public class DeviceIdUtil {

    public static String getDeviceId(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (!TextUtils.isEmpty(androidId)) {
            return androidId;
        }
        return MD5Utils.MD5(Build.BRAND + Build.MODEL + Build.DEVICE + Build.BOARD + Build.FINGERPRINT);
    }
}
