package com.tutk.MyIOTC.openGL;

import android.graphics.Bitmap;
import android.view.SurfaceHolder;

import com.tutk.MyIOTC.YUVToBitmap;

/**
 * Draws raw YUV frames from the hardware decoder: each frame is turned into a Bitmap with
 * YUVToBitmap and drawn like EGLUtils does.
 */
public class OpenGLforMediaCodec {
    private final EGLUtils painter = new EGLUtils();
    private final YUVToBitmap converter = new YUVToBitmap();

    public void initEGL(SurfaceHolder holder) {
        painter.initEGL(holder);
    }

    public void initShader() {
        painter.initShader();
    }

    /**
     * The format flag and the timestamp are not needed to draw the picture.
     */
    public void render(byte[] yuv, int viewWidth, int viewHeight, int width, int height, int format, int timestamp) {
        if (yuv == null || width <= 0 || height <= 0 || yuv.length < width * height * 3 / 2) {
            return;
        }
        Bitmap bitmap = converter.convertYUVtoRGB(yuv, width, height, width, height);
        painter.render(bitmap, viewWidth, viewHeight);
    }

    public void release() {
        painter.release();
    }
}
