package com.garnevan.aicamera.utils;

import android.app.Activity;
import android.os.Build;
import android.view.WindowInsets;

public class MoreTitleUtils {

    /** True when the screen has a notch (display cutout), known from Android 9 on. */
    public static boolean hasNotchScreen(Activity activity) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            return false;
        }
        WindowInsets insets = activity.getWindow().getDecorView().getRootWindowInsets();
        return insets != null && insets.getDisplayCutout() != null;
    }
}
