/*
 * Turns an array resource of drawable ids into a looping frame animation on an ImageView.
 * createProgressDialogAnim reads the ids once, and the returned FramesSequenceAnimation shows one
 * frame per tick by reposting a single Runnable on a main-looper Handler until stop is called.
 */
package com.garnevan.aicamera.utils;

import android.content.res.TypedArray;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

/** Frame-by-frame animation from an array resource of drawables, played in a loop at a fixed rate. */
public class AnimationsContainer {
    private final int resId;
    private final int fps;

    public AnimationsContainer(int resId, int fps) {
        this.resId = resId;
        this.fps = fps;
    }

    public FramesSequenceAnimation createProgressDialogAnim(ImageView imageView) {
        TypedArray array = imageView.getResources().obtainTypedArray(resId);
        int[] frames = new int[array.length()];
        for (int i = 0; i < frames.length; i++) {
            frames[i] = array.getResourceId(i, 0);
        }
        array.recycle();
        return new FramesSequenceAnimation(imageView, frames, fps);
    }

    public static class FramesSequenceAnimation {
        private final Handler handler = new Handler(Looper.getMainLooper());
        private final ImageView imageView;
        private final int[] frames;
        private final long delayMillis;
        private int index;
        private boolean running;

        /**
         * Checks running again on each tick, so a tick already queued when stop runs returns
         * without reposting. An empty frame array ends the loop on the first tick.
         */
        private final Runnable next = new Runnable() {
            @Override
            public void run() {
                if (!running || frames.length == 0) {
                    return;
                }
                imageView.setImageResource(frames[index]);
                // Wraps back to the first frame: with 3 frames the index runs 0, 1, 2, 0.
                index = (index + 1) % frames.length;
                handler.postDelayed(this, delayMillis);
            }
        };

        FramesSequenceAnimation(ImageView imageView, int[] frames, int fps) {
            this.imageView = imageView;
            this.frames = frames;
            // Integer division: 12 fps gives 83 ms per frame, and an fps of 0 or below is treated
            // as 1, giving 1000 ms.
            this.delayMillis = 1000 / Math.max(1, fps);
        }

        public synchronized void start() {
            // The guard stops a second start from queuing a second copy of the runnable, which
            // would double the frame rate.
            if (!running) {
                running = true;
                handler.post(next);
            }
        }

        public synchronized void stop() {
            running = false;
            handler.removeCallbacks(next);
        }
    }
}
