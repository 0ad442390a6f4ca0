package com.tutk.decoder.util;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.util.Log;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Thin MP4 writer over MediaMuxer with one video and one audio track. Tracks must be added before
 * startMuxer; samples written before the start, or for a missing track, are dropped.
 */
public class BaseMuxer {
    private static final String TAG = "BaseMuxer";
    private MediaMuxer muxer;
    private int videoTrack = -1;
    private int audioTrack = -1;
    private boolean started = false;

    public BaseMuxer(String path) {
        try {
            muxer = new MediaMuxer(path, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
        } catch (IOException e) {
            Log.e(TAG, "cannot open " + path + ": " + e.getMessage());
        }
    }

    public synchronized void addVideoTrack(MediaFormat format) {
        if (muxer != null && !started) {
            videoTrack = muxer.addTrack(format);
        }
    }

    public synchronized void addAudioTrack(MediaFormat format) {
        if (muxer != null && !started) {
            audioTrack = muxer.addTrack(format);
        }
    }

    public synchronized void startMuxer() {
        if (muxer != null && !started && (videoTrack >= 0 || audioTrack >= 0)) {
            muxer.start();
            started = true;
        }
    }

    public synchronized void writeSampleData(ByteBuffer buffer, MediaCodec.BufferInfo info, boolean isVideo) {
        int track = isVideo ? videoTrack : audioTrack;
        if (started && track >= 0 && info.size > 0) {
            muxer.writeSampleData(track, buffer, info);
        }
    }

    /**
     * Stops and releases the muxer; a muxer that never started is only released.
     */
    public synchronized void release() {
        if (muxer == null) {
            return;
        }
        try {
            if (started) {
                muxer.stop();
            }
        } catch (IllegalStateException e) {
            Log.e(TAG, "stop: " + e.getMessage());
        }
        muxer.release();
        muxer = null;
        started = false;
    }
}
