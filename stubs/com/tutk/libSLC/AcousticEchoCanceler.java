/*
 * Stand-in for the SDK's native echo canceller: a plain echo suppressor. Capture() takes what the
 * loudspeaker plays; Play() then damps the microphone frame (in place) while the far end is louder.
 */
package com.tutk.libSLC;

public class AcousticEchoCanceler {
    private boolean open;
    private int bits = 16;
    private int farLevel;

    public void Open(int sampleRate, int bits) {
        this.bits = bits;
        farLevel = 0;
        open = true;
    }

    public void Capture(byte[] far, int length) {
        if (open && bits == 16) {
            farLevel = level(far, length);
        }
    }

    public void Play(byte[] mic, int length) {
        if (!open || bits != 16 || farLevel == 0 || level(mic, length) > 2 * farLevel) {
            return;
        }
        for (int i = 0; i + 1 < length; i += 2) {
            int s = (short) ((mic[i] & 0xff) | (mic[i + 1] << 8)) / 8;
            mic[i] = (byte) s;
            mic[i + 1] = (byte) (s >> 8);
        }
    }

    public void close() {
        open = false;
    }

    /** Mean absolute amplitude of 16-bit little-endian samples. */
    static int level(byte[] pcm, int length) {
        long sum = 0;
        for (int i = 0; i + 1 < length; i += 2) {
            sum += Math.abs((short) ((pcm[i] & 0xff) | (pcm[i + 1] << 8)));
        }
        return length < 2 ? 0 : (int) (sum / (length / 2));
    }
}
