package com.garnevan.aicamera.utils;

import android.app.Activity;
import android.util.DisplayMetrics;

public class BarUtils {

    /** True when a navigation bar takes part of the screen (real height above the usable height). */
    public static boolean isShowNavBar(Activity activity) {
        DisplayMetrics real = new DisplayMetrics();
        DisplayMetrics usable = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getRealMetrics(real);
        activity.getWindowManager().getDefaultDisplay().getMetrics(usable);
        return real.heightPixels > usable.heightPixels || real.widthPixels > usable.widthPixels;
    }
}
