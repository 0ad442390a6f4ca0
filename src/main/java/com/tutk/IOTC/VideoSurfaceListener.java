/*
 * Links the TextureView surface lifecycle to a VideoMonitor. When the texture becomes available,
 * it wraps it in a new Surface, marks the monitor stopped and attaches the monitor to the camera
 * again on its channel. When the texture is destroyed, it stops decoding and parks the channel
 * number so the next available texture can restore it.
 */
package com.tutk.IOTC;

import android.graphics.SurfaceTexture;
import android.view.Surface;
import android.view.TextureView;

import com.tutk.utils.LogUtils;

class VideoSurfaceListener implements TextureView.SurfaceTextureListener {
    final VideoMonitor monitor;
    /**
     * Holds the channel saved at the last destroy; it stays -1 until a destroy has happened.
     */
    private int lastChannel = -1;

    VideoSurfaceListener(VideoMonitor videoMonitor) {
        this.monitor = videoMonitor;
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height) {
        LogUtils.I("VideoMonitor", "surfaceCreated  isAttachCamera:" + monitor.cameraAttached + "  isViewAvailable:" + monitor.viewAvailable + "  mAVChannel:" + monitor.avChannel);
        monitor.viewAvailable = true;
        monitor.surface = new Surface(monitor.getSurfaceTexture());
        // Setting stopped makes FrameDataListener rebuild the decoder on the next frame, so
        // decoding uses the new surface.
        monitor.stopped = true;
        monitor.surfaceDestroyed = false;
        LogUtils.I("VideoMonitor", "1 - isViewAvailable = " + monitor.viewAvailable + ", isAttachCamera = " + monitor.cameraAttached + ", mCamera = " + monitor.camera);
        if (monitor.viewAvailable) {
            if (monitor.cameraAttached && monitor.camera != null) {
                // A channel of -1 here means the surface was destroyed earlier, so the channel
                // saved at that time is restored.
                if (monitor.avChannel == -1) {
                    monitor.avChannel = lastChannel;
                }
                monitor.camera.setVideoMonitor(monitor, monitor.avChannel);
                LogUtils.I("VideoMonitor", "1 - 设置TextureView");
            }
        }
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
        LogUtils.I("VideoMonitor", "surfaceDestroyed  mAVChannel:" + monitor.avChannel);
        monitor.stopDecoding();
        monitor.surfaceDestroyed = true;
        lastChannel = monitor.avChannel;
        monitor.avChannel = -1;
        // Returning false means, under the TextureView contract, that this listener does not
        // release the SurfaceTexture itself.
        return false;
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height) {
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture texture) {

    }
}
