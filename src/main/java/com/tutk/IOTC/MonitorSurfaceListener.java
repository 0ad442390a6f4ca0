/*
 * Attaches the Monitor to its camera on its channel once the texture surface exists, provided the
 * monitor is ready to attach and has a camera. Other callbacks do nothing. Returning false from
 * the destroy callback leaves the SurfaceTexture unreleased by the TextureView.
 */
package com.tutk.IOTC;

import android.graphics.SurfaceTexture;
import android.view.TextureView;

class MonitorSurfaceListener implements TextureView.SurfaceTextureListener {
    final Monitor monitor;

    MonitorSurfaceListener(Monitor monitor) {
        this.monitor = monitor;
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        // Setting the flag before the check means only readyToAttach and camera decide here; other
        // code can attach later by reading surfaceAvailable.
        this.monitor.surfaceAvailable = true;
        if ((this.monitor.surfaceAvailable) && (this.monitor.readyToAttach) && (this.monitor.camera != null)) {
            this.monitor.camera.attachMonitor(this.monitor, this.monitor.avChannel);
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {}

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        return false;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {}
}
