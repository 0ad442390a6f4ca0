package com.tutk.MyIOTC.openGL;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.SurfaceHolder;

/**
 * Draws decoded frames onto a SurfaceHolder, scaled into the given size from the top left. It
 * draws through the holder's Canvas rather than an EGL context.
 */
public class EGLUtils {
    private SurfaceHolder holder;
    private Paint paint;

    public void initEGL(SurfaceHolder holder) {
        this.holder = holder;
    }

    public void initShader() {
        paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    }

    public void render(Bitmap bitmap, int width, int height) {
        SurfaceHolder h = holder;
        if (h == null || paint == null || bitmap == null || width <= 0 || height <= 0) {
            return;
        }
        Canvas canvas = h.lockCanvas();
        if (canvas == null) {
            return;
        }
        try {
            canvas.drawColor(Color.BLACK);
            canvas.drawBitmap(bitmap, null, new Rect(0, 0, width, height), paint);
        } finally {
            h.unlockCanvasAndPost(canvas);
        }
    }

    public void release() {
        holder = null;
        paint = null;
    }
}
