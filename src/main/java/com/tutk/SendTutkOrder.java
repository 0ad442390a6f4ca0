/*
 * Packs a playback command into a 36-byte array. Byte 0 holds c0, bytes 4 to 23 hold the file name
 * zero-padded, and bytes 24, 28 and 32 hold c4, c8 and c12. Each single-byte value sits at the
 * start of a four-byte slot whose other three bytes stay zero.
 */
package com.tutk;

import android.util.Log;

import com.tutk.MyIOTC.MyCamera;

import java.util.Arrays;

public class SendTutkOrder {
    private static final String TAG = SendTutkOrder.class.getSimpleName();

    public static void sendPlayBack(MyCamera camera, byte[] b) {
    }

    public static byte[] sendIoCtrl(byte c0, String fileName, byte c4, byte c8, byte c12) {
        byte[] h = new byte[]{c0, (byte) 0, (byte) 0, (byte) 0};
        byte[] fileIs = new byte[20];
        byte[] h1 = new byte[]{c4, (byte) 0, (byte) 0, (byte) 0};
        byte[] h2 = new byte[]{c8, (byte) 0, (byte) 0, (byte) 0};
        byte[] h3 = new byte[]{c12, (byte) 0, (byte) 0, (byte) 0};
        byte[] b = new byte[36];
        // Uses the platform default charset. For example, "a.mp4" fills bytes 4 to 8 and leaves 9
        // to 23 zero. A name over 20 bytes is not copied at all, so the whole field stays zero.
        if (fileName.getBytes().length <= fileIs.length) {
            System.arraycopy(fileName.getBytes(), 0, fileIs, 0, fileName.getBytes().length);
        }
        System.arraycopy(h, 0, b, 0, h.length);
        System.arraycopy(fileIs, 0, b, 4, fileIs.length);
        System.arraycopy(h1, 0, b, 24, h1.length);
        System.arraycopy(h2, 0, b, 28, h2.length);
        System.arraycopy(h3, 0, b, 32, h3.length);

        Log.e(TAG, "指令格式(回看视频) " + "file:" + fileName);
        Log.e(TAG, "指令格式(回看视频):" + Arrays.toString(b));
        return b;
    }

    public static void sendSwitchVideoRes(MyCamera camera, String fileName) {
    }
}
