/*
 * Forwards to ToastUtil.showShort, a plain short toast.
 */
package com.garnevan.aicamera.utils;

import android.content.Context;

public class ToastUtils {

    public static void showDefault(Context context, String msg) {
        ToastUtil.showShort(context, msg);
    }
}
