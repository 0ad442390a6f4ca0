package com.tutk.IOTC;

/**
 * A channel's video receive thread for hardware decoding (AVChannel.threadMediaCodecRecvVideo).
 * Its loop is C, which hands frames to MediaCodecMonitor.VideoFrameQueue and the listeners.
 */
public class MediaCodecVideoRecvThread extends C {
    public MediaCodecVideoRecvThread(AVChannel avChannel, boolean cleanBufOnStart, Camera camera) {
        super(avChannel, cleanBufOnStart, camera);
    }
}
