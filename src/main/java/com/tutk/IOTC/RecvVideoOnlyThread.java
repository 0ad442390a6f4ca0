package com.tutk.IOTC;

/**
 * A channel's receive-only video thread (AVChannel.threadOnlyRecvVideoFrame): VideoRecvThread's
 * loop with no decode thread behind the queue, for listeners that take the raw frames.
 */
public class RecvVideoOnlyThread extends VideoRecvThread {
    public RecvVideoOnlyThread(AVChannel avChannel, Camera camera) {
        super(avChannel, false, camera);
    }
}
