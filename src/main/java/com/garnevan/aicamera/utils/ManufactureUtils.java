/*
 * Reports whether Build.MANUFACTURER equals one of the listed maker names, ignoring case, so
 * "Xiaomi" and "XIAOMI" both make isXiaomi true.
 */
package com.garnevan.aicamera.utils;

import android.os.Build;

public class ManufactureUtils {

    /**
     * The mixed case of these values does not affect the checks, which all use equalsIgnoreCase.
     */
    public static final String MANUFACTURER_HUAWEI = "HUAWEI";
    public static final String MANUFACTURER_MEIZU = "meizu";
    public static final String MANUFACTURER_XIAOMI = "XIAOMI";
    public static final String MANUFACTURER_SAMSUNG = "samsung";
    public static final String MANUFACTURER_OPPO = "OPPO";
    public static final String MANUFACTURER_VIVO = "vivo";

    public static boolean isHuawei() {
        return Build.MANUFACTURER.equalsIgnoreCase(MANUFACTURER_HUAWEI);
    }

    public static boolean isXiaomi() {
        return Build.MANUFACTURER.equalsIgnoreCase(MANUFACTURER_XIAOMI);
    }

    public static boolean isOPPO() {
        return Build.MANUFACTURER.equalsIgnoreCase(MANUFACTURER_OPPO);
    }

    public static boolean isVivo() {
        return Build.MANUFACTURER.equalsIgnoreCase(MANUFACTURER_VIVO);
    }

    public static boolean isSamsung() {
        return Build.MANUFACTURER.equalsIgnoreCase(MANUFACTURER_SAMSUNG);
    }
}
