/*
 * Returns the display's real height from the application's WindowManager; getRealMetrics includes
 * the system bar areas that getMetrics leaves out. It relies on BaseApplication.getInstance()
 * returning the running application.
 */
package com.garnevan.aicamera.utils;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.garnevan.aicamera.base.BaseApplication;

public class WindowDispaly {

    /** Full height of the display in pixels, system bars included. */
    public static int getRealHeight() {
        WindowManager wm = (WindowManager) BaseApplication.getInstance().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getRealMetrics(metrics);
        return metrics.heightPixels;
    }
}
