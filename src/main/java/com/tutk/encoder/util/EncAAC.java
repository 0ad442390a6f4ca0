/*
 * Static bindings to the native "EncAAC" encoder library; a failed load is only printed, so each
 * native call then throws UnsatisfiedLinkError.
 */
package com.tutk.encoder.util;

public class EncAAC {
    static {
        try {
            System.loadLibrary("EncAAC");
        } catch (UnsatisfiedLinkError e) {
            System.out.println("loadLibrary(EncAAC)," + e.getMessage());
        }
    }

    public static native int InitEncoder(int channelCount);
    public static native int EncodeFrame(byte[] pcm, int pcmLength, Object out, int outLength);
    public static native void UninitEncoder();
}
