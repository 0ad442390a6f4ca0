package com.tutk.IOTC;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.TextureView;

/**
 * A TextureView that shows one channel of a camera: once both the texture and the camera are
 * there, the camera decodes the channel into it. Pinch zoom runs from 1x to 4x through matrix.
 */
public class Monitor extends TextureView {
    Camera camera;
    int avChannel = -1;
    final Matrix matrix = new Matrix();
    boolean readyToAttach;
    boolean surfaceAvailable;
    boolean scaling;
    private final ScaleGestureDetector scaleDetector;

    public Monitor(Context context) {
        this(context, null);
    }

    public Monitor(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSurfaceTextureListener(new MonitorSurfaceListener(this));
        scaleDetector = new ScaleGestureDetector(context, new MonitorScaleListener(this));
    }

    public void attachCamera(Camera camera, int avChannel) {
        this.camera = camera;
        this.avChannel = avChannel;
        readyToAttach = true;
        if (surfaceAvailable) {
            camera.attachMonitor(this, avChannel);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            scaling = false;
        }
        return true;
    }

    float getScale() {
        float[] values = new float[9];
        matrix.getValues(values);
        return values[Matrix.MSCALE_X];
    }

    /**
     * Moves the zoomed picture back so that it still covers the whole view, with no gap at any
     * edge.
     */
    void constrainMatrix() {
        float[] values = new float[9];
        matrix.getValues(values);
        float scale = values[Matrix.MSCALE_X];
        float x = Math.min(0, Math.max(getWidth() * (1 - scale), values[Matrix.MTRANS_X]));
        float y = Math.min(0, Math.max(getHeight() * (1 - scale), values[Matrix.MTRANS_Y]));
        matrix.postTranslate(x - values[Matrix.MTRANS_X], y - values[Matrix.MTRANS_Y]);
    }
}
