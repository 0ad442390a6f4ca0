package com.tutk.IOTC;

/**
 * A channel's audio-only receive thread (AVChannel.threadOnlyRecvAudioData). Its loop is D, which
 * stops once the channel's field points to another thread.
 */
public class AudioRecvThread extends D {
    public AudioRecvThread(AVChannel avChannel, Camera camera) {
        super(avChannel, camera);
    }
}
