/*
 * Converts dp and sp sizes to whole pixels from the system display metrics.
 */
package com.garnevan.aicamera.view.VideoLineView;

import android.content.res.Resources;

public class CUtils {
    public static int dp2px(float dpValue) {
        float scale = Resources.getSystem().getDisplayMetrics().density;
        // Adding half a pixel toward the value's sign before truncating rounds to nearest: 1.6
        // becomes 2, -1.6 becomes -2.
        return (int) (dpValue * scale + (dpValue >= 0 ? 1 : -1) * 0.5f);
    }

    public static int sp2px(float spValue) {
        float scaledDensity = Resources.getSystem().getDisplayMetrics().scaledDensity;
        return (int) (spValue * scaledDensity + (spValue >= 0 ? 1 : -1) * 0.5f);
    }
}
