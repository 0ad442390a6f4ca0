package com.garnevan.aicamera.utils;

import android.content.Context;

/** Crash reporting: no report service is linked, so the user tag of later reports goes to the log. */
public class BuglyManager {

    public static void setUserId(Context context, String server, String userId) {
        LogUtils.i("BuglyManager", "crash report user " + userId + "@" + server);
    }
}
