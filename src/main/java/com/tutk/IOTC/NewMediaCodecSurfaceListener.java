/*
 * Tracks the TextureView surface for a NewMediaCodecMonitor by writing directly into its fields.
 * When the texture becomes available, a Surface is built from the monitor's own texture, the
 * created and destroyed flags are set, and the size is recorded. Size changes update the stored
 * dimensions and rotation unless the monitor is in SCALE mode and the display rotation is
 * unchanged. On destruction, unInit runs before surfaceDestroyed is set, and false is returned so
 * the TextureView does not release the texture.
 */
package com.tutk.IOTC;

import android.app.Activity;
import android.graphics.SurfaceTexture;
import android.view.Surface;
import android.view.TextureView;

import com.tutk.utils.LogUtils;

class NewMediaCodecSurfaceListener implements TextureView.SurfaceTextureListener {

    final NewMediaCodecMonitor monitor;

    NewMediaCodecSurfaceListener(NewMediaCodecMonitor monitor) {
        this.monitor = monitor;
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        LogUtils.I(monitor.logTag, "surfaceCreated");
        // Wraps the view's current texture taken from the monitor, not the callback argument, and
        // replaces any earlier Surface reference.
        monitor.surface = new Surface(monitor.getSurfaceTexture());
        monitor.surfaceCreated = true;
        monitor.surfaceDestroyed = false;
        monitor.surfaceWidth = width;
        monitor.surfaceHeight = height;
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        // Needs the referenced object to be a live Activity: a null reference or a different type
        // throws here.
        int rotation = ((Activity) monitor.activityRef.get()).getWindowManager().getDefaultDisplay().getRotation();
        // In SCALE mode a resize without a rotation change is ignored, so the earlier dimensions
        // are kept.
        if (monitor.scaleMode == NewMediaCodecMonitor.ScaleMode.SCALE && monitor.displayRotation == rotation) {
            return;
        }

        monitor.displayRotation = rotation;
        monitor.surfaceWidth = width;
        monitor.surfaceHeight = height;
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        LogUtils.I(monitor.logTag, "surfaceDestroyed");
        // unInit runs first, while surfaceDestroyed still reads false.
        monitor.unInit();
        monitor.surfaceDestroyed = true;
        return false;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {

    }
}
