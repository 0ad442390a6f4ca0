/*
 * Passes each frame FFmpeg encodes to the camera's encoded-video target for the monitor's channel,
 * but only while that target exists and is active. Being told encoding is unsupported has no
 * effect.
 */
package com.tutk.IOTC;

import com.tutk.ffmpeg.FFmpeg;

class VideoEncodeListener implements FFmpeg.OnEncodeListener {
    final VideoMonitor monitor;

    VideoEncodeListener(VideoMonitor monitor) {
        this.monitor = monitor;
    }

    @Override
    public void onVideoEncodeCallback(byte[] frame, int input, int frameLen, boolean isIFrame, long timestamp) {
        if (this.monitor.camera.getEncodedVideoTarget(monitor.avChannel) != null && this.monitor.camera.getEncodedVideoTarget(monitor.avChannel).isActive())
            this.monitor.camera.getEncodedVideoTarget(monitor.avChannel).writeFrame(frame, frame.length, isIFrame);
    }

    @Override
    public void onVideoEncodeUnSupport() {
    }
}
