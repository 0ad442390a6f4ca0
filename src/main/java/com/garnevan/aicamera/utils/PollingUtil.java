/*
 * Repeats a task on the given Handler's thread, first after one interval and then at that spacing,
 * until endPolling is called. Only one loop is kept at a time, because startPolling stops the
 * previous loop before it creates a new one.
 */
package com.garnevan.aicamera.utils;

import android.os.Handler;

/** Runs a task again and again on a Handler, first after one interval, until endPolling. */
public class PollingUtil {
    private final Handler handler;
    private Runnable loop;

    public PollingUtil(Handler handler) {
        this.handler = handler;
    }

    public void startPolling(final Runnable runnable, final long interval) {
        endPolling(runnable);
        loop = new Runnable() {
            @Override
            public void run() {
                runnable.run();
                // Reposts itself after each run; if the task throws, no repost happens and polling
                // stops.
                handler.postDelayed(this, interval);
            }
        };
        handler.postDelayed(loop, interval);
    }

    public void endPolling(Runnable runnable) {
        if (loop != null) {
            handler.removeCallbacks(loop);
            loop = null;
        }
        // Also removes a direct post of the task itself, which this class never makes.
        handler.removeCallbacks(runnable);
    }
}
