package com.garnevan.aicamera.utils;

import android.content.Context;
import android.os.Looper;

import com.bumptech.glide.Glide;

/** Clears Glide's picture caches (e.g. the old account's avatar at login). */
public class GlideCleanCacheUtils {

    /** The disk cache must be cleared off the main thread. */
    public static void clearImageDiskCache(final Context context) {
        final Context app = context.getApplicationContext();
        if (Looper.myLooper() == Looper.getMainLooper()) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Glide.get(app).clearDiskCache();
                }
            }).start();
        } else {
            Glide.get(app).clearDiskCache();
        }
    }

    /** The memory cache must be cleared on the main thread. */
    public static void clearImageMemoryCache(Context context) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Glide.get(context.getApplicationContext()).clearMemory();
        }
    }
}
