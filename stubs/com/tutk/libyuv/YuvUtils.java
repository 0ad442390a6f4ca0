/* Stand-in for the SDK's native libyuv wrapper: I420 to RGBA pixels. */
package com.tutk.libyuv;

import com.tutk.IOTC.sim.SimMedia;

public class YuvUtils {
    /** Writes width x height pixels as R,G,B,A bytes at dstOffset; swapUV reads the source as YV12. */
    public static void nativeI420ToArgb(byte[] src, int srcSize, int width, int height, byte[] dst, int dstOffset, boolean swapUV) {
        if (src != null && dst != null && srcSize >= width * height + 2 * SimMedia.chromaSize(width, height)
                && dst.length >= dstOffset + width * height * 4) {
            SimMedia.argbToRgba(SimMedia.i420ToArgb(src, width, height, swapUV), dst, dstOffset);
        }
    }
}
