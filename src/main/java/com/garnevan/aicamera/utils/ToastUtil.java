/*
 * Each public entry point passes its text to the private show method, differing only in duration,
 * gravity, vertical offset and colour scheme. show moves itself onto the main looper when it is
 * called from another thread, then builds the toast on the application context. A non-zero gravity
 * replaces the system toast with a rounded TextView, while gravity 0 keeps the system's default
 * look and position.
 */
package com.garnevan.aicamera.utils;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

/**
 * The app's toasts: customToastView is the dark centred message, ToastWhiteView the light one on
 * the live view, webDisConnectToastView the no-network notice; showShort/showLong are plain toasts.
 * A call from a worker thread is moved to the main thread; a null context or text shows nothing.
 */
public class ToastUtil {
    /**
     * Bound to the main looper when the class loads, so posts from any thread run on the UI
     * thread.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static void customToastView(Context context, String msg) {
        show(context, msg, Toast.LENGTH_SHORT, Gravity.CENTER, 0, false);
    }

    public static void customToastView(Context context, String msg, int duration, int yOffset) {
        show(context, msg, duration, Gravity.CENTER, yOffset, false);
    }

    public static void ToastWhiteView(Context context, String msg) {
        show(context, msg, Toast.LENGTH_SHORT, Gravity.CENTER, 0, true);
    }

    public static void webDisConnectToastView(Context context, String msg) {
        show(context, msg, Toast.LENGTH_SHORT, Gravity.CENTER, 0, false);
    }

    public static void showShort(Context context, String msg) {
        show(context, msg, Toast.LENGTH_SHORT, 0, 0, false);
    }

    public static void showShort(Context context, int resId) {
        // The resource id is turned into text only when the context is non-null, because getString
        // needs a context.
        if (context != null) showShort(context, context.getString(resId));
    }

    public static void showLong(Context context, String msg) {
        show(context, msg, Toast.LENGTH_LONG, 0, 0, false);
    }

    public static void showLong(Context context, int resId) {
        if (context != null) showLong(context, context.getString(resId));
    }

    private static void show(final Context context, final CharSequence msg, final int duration,
                             final int gravity, final int yOffset, final boolean white) {
        if (context == null || msg == null) {
            return;
        }
        // The reposted runnable calls show again on the main thread, where this check passes and
        // the toast is built.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    show(context, msg, duration, gravity, yOffset, white);
                }
            });
            return;
        }
        // Falls back to the given context when getApplicationContext returns null.
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        Toast toast = Toast.makeText(app, msg, duration);
        // showShort and showLong pass gravity 0, so only the centred variants get the custom view
        // and offset.
        if (gravity != 0) {
            TextView view = new TextView(app);
            view.setText(msg);
            view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            view.setTextColor(white ? Color.BLACK : Color.WHITE);
            // Padding is 12dp: at density 3 that is 36px top and bottom, 72px left and right, and
            // a 36px corner radius.
            int pad = (int) (12 * app.getResources().getDisplayMetrics().density);
            view.setPadding(pad * 2, pad, pad * 2, pad);
            GradientDrawable bg = new GradientDrawable();
            bg.setCornerRadius(pad);
            // ARGB colours: nearly opaque white behind black text for the light style, or 80%
            // opaque black behind white text for the dark style.
            bg.setColor(white ? 0xF2FFFFFF : 0xCC000000);
            view.setBackground(bg);
            toast.setView(view);
            toast.setGravity(gravity, 0, yOffset);
        }
        toast.show();
    }
}
