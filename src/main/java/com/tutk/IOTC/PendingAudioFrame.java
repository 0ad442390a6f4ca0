package com.tutk.IOTC;

/**
 * A block of echo-cancelled PCM waiting in AecAudioSendThread's queue; only the first length
 * bytes of data are audio.
 */
public class PendingAudioFrame {
    public final byte[] data;
    public final int length;

    public PendingAudioFrame(byte[] data, int length) {
        this.data = data;
        this.length = length;
    }
}
