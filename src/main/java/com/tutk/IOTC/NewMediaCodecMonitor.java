package com.tutk.IOTC;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.TextureView;

import java.lang.ref.WeakReference;

/**
 * A TextureView that keeps the output Surface for a hardware decoder and the size it should
 * fill; NewMediaCodecSurfaceListener keeps these fields up to date.
 */
public class NewMediaCodecMonitor extends TextureView {
    /**
     * SCALE keeps the stored size through plain resizes and only follows a rotation.
     */
    public enum ScaleMode { SCALE }

    final String logTag = "NewMediaCodecMonitor";
    final WeakReference<Activity> activityRef;
    ScaleMode scaleMode = ScaleMode.SCALE;
    int displayRotation;
    Surface surface;
    boolean surfaceCreated;
    boolean surfaceDestroyed;
    int surfaceWidth;
    int surfaceHeight;

    public NewMediaCodecMonitor(Context context) {
        this(context, null);
    }

    public NewMediaCodecMonitor(Context context, AttributeSet attrs) {
        super(context, attrs);
        activityRef = new WeakReference<>(context instanceof Activity ? (Activity) context : null);
        setSurfaceTextureListener(new NewMediaCodecSurfaceListener(this));
    }

    void unInit() {
        if (surface != null) {
            surface.release();
            surface = null;
        }
        surfaceCreated = false;
    }
}
