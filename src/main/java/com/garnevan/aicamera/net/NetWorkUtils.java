/*
 * Looks up the screen height in pixels from the context's current display metrics.
 */
package com.garnevan.aicamera.net;

import android.content.Context;

public class NetWorkUtils {

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }
}
