/*
 * Stand-in for the SDK's native FFmpeg video decoder: decodes the simulated cameras' frames
 * (com.tutk.IOTC.sim.SimMedia) to plain pictures and draws them on the output Surface.
 */
package com.tutk.ffmpeg;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.Surface;

import com.tutk.IOTC.sim.SimMedia;

public class FFmpeg {
    private Surface surface;
    /** 0: surface only, 1: YUV callbacks, 2: RGB callbacks and surface, 3: RGB callbacks only. */
    private int callbackMode;
    private boolean decoding, recording;
    private byte[] lastYuv;
    private int lastWidth, lastHeight;

    public interface OnEncodeListener {
        default void onEncodeFinished(int result, String tip) {
        }

        default void onVideoEncodeCallback(byte[] frame, int input, int frameLen, boolean isIFrame, long timestamp) {
        }

        default void onVideoEncodeUnSupport() {
        }
    }

    public void initDecodeVideo(int codecId) {
        decoding = true;
    }

    public void startVideoDecode(short codecId) {
        decoding = true;
        lastYuv = null;
    }

    public void stopVideoDecode() {
        decoding = recording = false;
        lastYuv = null;
    }

    public void openDecodeCallback(int mode) {
        callbackMode = mode;
    }

    public void setSurface(Surface surface) {
        this.surface = surface;
    }

    /** The decoded picture: I420, or R,G,B,A bytes in the RGB callback modes; size gets width and height. */
    public byte[] decodeOneFrame(byte[] data, int length, int[] size) {
        byte[] yuv = SimMedia.decodeFrame(data, length, size);
        if (yuv == null) {
            return null;
        }
        lastYuv = yuv;
        lastWidth = size[0];
        lastHeight = size[1];
        return callbackMode >= 2 ? rgba(SimMedia.i420ToArgb(yuv, lastWidth, lastHeight, false)) : yuv;
    }

    /**
     * Draws the last decoded picture (useDecoded) or the given I420 planes on the surface and
     * returns it as R,G,B,A bytes; null when there is nothing to draw.
     */
    public byte[] renderFrame(byte[] y, byte[] u, byte[] v, int width, int height, boolean useDecoded) {
        byte[] yuv = lastYuv;
        if (!useDecoded) {
            if (y == null || u == null || v == null) {
                return null;
            }
            yuv = new byte[y.length + u.length + v.length];
            System.arraycopy(y, 0, yuv, 0, y.length);
            System.arraycopy(u, 0, yuv, y.length, u.length);
            System.arraycopy(v, 0, yuv, y.length + u.length, v.length);
        } else {
            width = lastWidth;
            height = lastHeight;
        }
        if (yuv == null || width <= 0 || height <= 0) {
            return null;
        }
        int[] argb = SimMedia.i420ToArgb(yuv, width, height, false);
        if (surface != null && surface.isValid()) {
            try {
                Canvas canvas = surface.lockCanvas(null);
                canvas.drawBitmap(Bitmap.createBitmap(argb, width, height, Bitmap.Config.ARGB_8888), null,
                        new Rect(0, 0, canvas.getWidth(), canvas.getHeight()), null);
                surface.unlockCanvasAndPost(canvas);
            } catch (RuntimeException e) {
                // the surface went away meanwhile
            }
        }
        return rgba(argb);
    }

    /** Starts (true: only while decoding) or stops the recorder; true when that took effect. */
    public boolean isStratRecorder(boolean start) {
        recording = start && decoding;
        return !start || recording;
    }

    private static byte[] rgba(int[] argb) {
        byte[] out = new byte[argb.length * 4];
        SimMedia.argbToRgba(argb, out, 0);
        return out;
    }
}
