package com.tutk.IOTC;

import android.content.Context;
import android.util.AttributeSet;
import android.view.TextureView;

/**
 * View for hardware-decoded video. MediaCodecVideoRecvThread queues the received frames in the
 * shared VideoFrameQueue for it.
 */
public class MediaCodecMonitor extends TextureView {
    public static final FrameQueue VideoFrameQueue = new FrameQueue();

    public MediaCodecMonitor(Context context) {
        super(context);
    }

    public MediaCodecMonitor(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
