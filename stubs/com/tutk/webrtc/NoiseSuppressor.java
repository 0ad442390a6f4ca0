/*
 * Stand-in for the SDK's native WebRTC noise suppressor: a plain noise gate. It follows the noise
 * floor of the 16-bit frames and damps (in place) frames that do not rise above it.
 */
package com.tutk.webrtc;

public class NoiseSuppressor {
    private boolean ready;
    private int floor = -1;

    /** WebRTC NS rates only. */
    public boolean init(int sampleRate) {
        ready = sampleRate == 8000 || sampleRate == 16000 || sampleRate == 32000 || sampleRate == 48000;
        floor = -1;
        return ready;
    }

    public boolean process(byte[] pcm) {
        if (!ready || pcm == null) {
            return false;
        }
        long sum = 0;
        for (int i = 0; i + 1 < pcm.length; i += 2) {
            sum += Math.abs((short) ((pcm[i] & 0xff) | (pcm[i + 1] << 8)));
        }
        int level = pcm.length < 2 ? 0 : (int) (sum / (pcm.length / 2));
        // the floor drops at once and rises slowly
        floor = floor < 0 || level < floor ? level : floor + (level - floor) / 32;
        if (level <= 2 * floor) {
            for (int i = 0; i + 1 < pcm.length; i += 2) {
                int s = (short) ((pcm[i] & 0xff) | (pcm[i + 1] << 8)) / 4;
                pcm[i] = (byte) s;
                pcm[i + 1] = (byte) (s >> 8);
            }
        }
        return true;
    }

    public void release() {
        ready = false;
    }
}
