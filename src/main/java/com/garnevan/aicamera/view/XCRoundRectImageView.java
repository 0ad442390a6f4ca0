/*
 * Before ImageView draws its picture, the canvas is clipped to a rounded rectangle the size of the
 * view with a 10 dp corner radius, and the clip is removed afterwards. The path and rectangle are
 * reused on every draw.
 */
package com.garnevan.aicamera.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView whose picture is drawn clipped to a rectangle with rounded corners (10 dp).
 */
public class XCRoundRectImageView extends ImageView {
    private final Path clip = new Path();
    private final RectF rect = new RectF();

    public XCRoundRectImageView(Context context) {
        super(context);
    }

    public XCRoundRectImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public XCRoundRectImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The radius is recomputed on each draw from the current display density.
        float radius = 10 * getResources().getDisplayMetrics().density;
        rect.set(0, 0, getWidth(), getHeight());
        clip.reset();
        clip.addRoundRect(rect, radius, radius, Path.Direction.CW);
        // Saving before clipPath and restoring after super.onDraw keeps the clip from affecting
        // anything drawn later on this canvas.
        canvas.save();
        canvas.clipPath(clip);
        super.onDraw(canvas);
        canvas.restore();
    }
}
