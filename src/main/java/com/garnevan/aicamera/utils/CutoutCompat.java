package com.garnevan.aicamera.utils;

import android.app.Activity;
import android.os.Build;
import android.view.Window;
import android.view.WindowManager;

public class CutoutCompat {

    /**
     * Lets the window draw into the notch: MIUI's Window.addExtraFlags(flags) where it exists, and
     * the standard short-edges cutout mode from Android 9 on.
     */
    public static void setDisplayNotchOnXiaomi(Activity activity, int flags) {
        Window window = activity.getWindow();
        try {
            Window.class.getMethod("addExtraFlags", int.class).invoke(window, flags);
        } catch (Exception ignored) {
            // Not a MIUI system.
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            window.setAttributes(lp);
        }
    }
}
