/*
 * Shows the drawable through an image matrix made of two parts: baseMatrix fits the drawable into
 * the padded view, and suppMatrix holds the user's zoom, pan and rotation on top of it. Every
 * touch event goes to a ScaleGestureDetector, a GestureDetector and a switch over the action. Each
 * change is posted onto suppMatrix and then passed through applyMatrix, which combines both
 * matrices, keeps the picture on screen and sets the result. resetMatrix discards the user's
 * changes whenever zooming is switched on, the drawable changes or the size changes. Until
 * enable() is called, the view behaves as a plain ImageView.
 */
package com.garnevan.aicamera.PhotoView;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * ImageView for the photo viewer. After enable() the picture is fitted into the view and can be
 * zoomed by pinching (1x to 4x) or double tapping (1x / 2.5x) and dragged while zoomed; after
 * enableRotate() a two-finger twist turns it, snapping to quarter turns when the fingers lift.
 * Taps and long presses still reach the click and long-click listeners.
 */
public class PhotoView extends ImageView {
    /**
     * Upper limit for the zoom in suppMatrix. A pinch has no lower limit, but lifting the last
     * finger brings any scale below 1 back to 1.
     */
    private static final float MAX_SCALE = 4f;
    private static final float DOUBLE_TAP_SCALE = 2.5f;

    private boolean zoomEnabled;
    private boolean rotateEnabled;
    /**
     * The drawable's fit into the padded view, written only by resetMatrix.
     */
    private final Matrix baseMatrix = new Matrix();
    /**
     * The user's zoom, pan and rotation, applied after baseMatrix. It also absorbs the edge
     * corrections made by applyMatrix.
     */
    private final Matrix suppMatrix = new Matrix();
    /**
     * Scratch product of baseMatrix followed by suppMatrix, handed to setImageMatrix.
     */
    private final Matrix drawMatrix = new Matrix();
    /**
     * Buffer for Matrix.getValues, shared by getScale and snapRotation.
     */
    private final float[] values = new float[9];
    private ScaleGestureDetector scaleDetector;
    private GestureDetector gestureDetector;
    /**
     * Last pointer position, used for drag deltas, and last two-finger angle in degrees, used for
     * rotation deltas.
     */
    private float lastX, lastY, lastAngle;
    /**
     * True only for a gesture that reached exactly two fingers while rotation was enabled.
     */
    private boolean rotating;

    public PhotoView(Context context) {
        this(context, null);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float factor = detector.getScaleFactor();
                float scale = getScale();
                // Shrinks the factor so the product lands on MAX_SCALE. At scale 3 with a factor
                // of 1.5, the factor becomes 4/3.
                if (scale * factor > MAX_SCALE) {
                    factor = MAX_SCALE / scale;
                }
                suppMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                applyMatrix();
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                return performClick();
            }

            @Override
            public void onLongPress(MotionEvent e) {
                performLongClick();
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                float scale = getScale();
                // Toggles the zoom. Any scale below about 2.5 goes to 2.5, and anything else goes
                // back to 1. The 0.01 margin lets a scale that is 2.5 give or take float error
                // count as already zoomed.
                float target = scale < DOUBLE_TAP_SCALE - 0.01f ? DOUBLE_TAP_SCALE : 1f;
                // Multiplying by target/scale makes the total exactly target. For example, going
                // from 1.6 to 2.5 uses a factor of 1.5625.
                suppMatrix.postScale(target / scale, target / scale, e.getX(), e.getY());
                applyMatrix();
                return true;
            }
        });
    }

    public void enable() {
        zoomEnabled = true;
        // Calls super directly because zoomEnabled is already true, and the override below would
        // ignore the call.
        super.setScaleType(ScaleType.MATRIX);
        resetMatrix();
    }

    public void enableRotate() {
        rotateEnabled = true;
    }

    /**
     * Once zooming is enabled the picture is always fitted to the view centre (FIT_CENTER).
     */
    @Override
    public void setScaleType(ScaleType scaleType) {
        // Keeps the MATRIX scale type set by enable(), since with any other type ImageView does
        // not use the image matrix.
        if (!zoomEnabled) {
            super.setScaleType(scaleType);
        }
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        if (zoomEnabled) {
            // A new drawable invalidates the fit, so both matrices are rebuilt and the user's zoom
            // is dropped.
            resetMatrix();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (zoomEnabled) {
            // A new size also drops the zoom. Before the first layout the width is 0, and
            // resetMatrix leaves the identity matrix.
            resetMatrix();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Without a drawable, or before enable(), the normal ImageView touch handling runs,
        // including its click listeners.
        if (!zoomEnabled || getDrawable() == null) {
            return super.onTouchEvent(event);
        }
        // Both detectors see every event before the switch below handles dragging and rotation for
        // the same event.
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        float x = event.getX(), y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = x;
                lastY = y;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                lastAngle = angle(event);
                // A third finger sets this to false without snapping. It stays false until a later
                // pointer-down that leaves exactly two fingers.
                rotating = rotateEnabled && event.getPointerCount() == 2;
                break;
            case MotionEvent.ACTION_MOVE:
                // Rotates about the midpoint of the first two pointers by the change in their
                // angle since the previous move.
                if (rotating && event.getPointerCount() == 2) {
                    float a = angle(event);
                    suppMatrix.postRotate(a - lastAngle, (event.getX(0) + event.getX(1)) / 2, (event.getY(0) + event.getY(1)) / 2);
                    lastAngle = a;
                    applyMatrix();
                } else if (event.getPointerCount() == 1 && !scaleDetector.isInProgress() && getScale() > 1.01f) {
                    suppMatrix.postTranslate(x - lastX, y - lastY);
                    applyMatrix();
                }
                // Updated even when nothing moved, so a drag that starts later does not jump by
                // the distance already covered.
                lastX = x;
                lastY = y;
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // The remaining finger continues the drag from where it is.
                int keep = event.getActionIndex() == 0 ? 1 : 0;
                lastX = event.getX(keep);
                lastY = event.getY(keep);
                // Lifting either of the two fingers ends the twist and rounds the angle to the
                // nearest quarter turn.
                if (rotating) {
                    rotating = false;
                    snapRotation();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                float endScale = getScale();
                // Undoes a pinch below 1x, scaling about the view centre. Ending at 0.8 scales by
                // 1.25.
                if (endScale < 1f) {
                    suppMatrix.postScale(1f / endScale, 1f / endScale, getWidth() / 2f, getHeight() / 2f);
                    applyMatrix();
                }
                break;
        }
        // While zoomed the view keeps the drag; at 1x a pager around it may page.
        if (getParent() != null) {
            // Also claims the touch while two or more pointers are down, so a parent cannot take a
            // pinch that starts at 1x.
            getParent().requestDisallowInterceptTouchEvent(getScale() > 1.01f || event.getPointerCount() > 1);
        }
        // Every event is consumed once zoom is enabled. Clicks reach the listeners only through
        // the gesture detector's callbacks.
        return true;
    }

    /**
     * Angle in degrees, between -180 and 180, of the line from pointer 0 to pointer 1. The caller
     * must have at least two pointers.
     */
    private float angle(MotionEvent event) {
        return (float) Math.toDegrees(Math.atan2(event.getY(1) - event.getY(0), event.getX(1) - event.getX(0)));
    }

    private float getScale() {
        suppMatrix.getValues(values);
        // The length of the first column gives the scale even when the matrix is rotated. At 2x
        // and 90 degrees, MSCALE_X is 0 and MSKEW_Y is 2, giving 2.
        return (float) Math.hypot(values[Matrix.MSCALE_X], values[Matrix.MSKEW_Y]);
    }

    private void snapRotation() {
        suppMatrix.getValues(values);
        // Reads the current rotation from the first column. For example, 100 degrees rounds to 90,
        // and the matrix is turned back by 10 degrees about the view centre.
        float current = (float) Math.toDegrees(Math.atan2(values[Matrix.MSKEW_Y], values[Matrix.MSCALE_X]));
        float target = Math.round(current / 90f) * 90f;
        suppMatrix.postRotate(target - current, getWidth() / 2f, getHeight() / 2f);
        applyMatrix();
    }

    private void resetMatrix() {
        Drawable d = getDrawable();
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        suppMatrix.reset();
        baseMatrix.reset();
        // A missing drawable, a drawable without an intrinsic size, or a view not yet laid out
        // gets the identity matrix.
        if (d == null || width <= 0 || height <= 0 || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0) {
            setImageMatrix(baseMatrix);
            return;
        }
        // CENTER scales uniformly so the whole drawable fits, then centres it. A 4000x3000
        // drawable in a 1080x1920 area gets scale 0.27, leaving 555 pixels above and below.
        baseMatrix.setRectToRect(new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight()),
                new RectF(0, 0, width, height), Matrix.ScaleToFit.CENTER);
        applyMatrix();
    }

    /**
     * Keeps the picture on screen: a side smaller than the view is centred, a larger one may not
     * leave a gap at its edges.
     */
    private void applyMatrix() {
        Drawable d = getDrawable();
        drawMatrix.set(baseMatrix);
        // suppMatrix comes after the fit, so its pivots and offsets are in view coordinates.
        drawMatrix.postConcat(suppMatrix);
        if (d != null) {
            RectF rect = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
            drawMatrix.mapRect(rect);
            int width = getWidth() - getPaddingLeft() - getPaddingRight();
            int height = getHeight() - getPaddingTop() - getPaddingBottom();
            float dx = fit(rect.left, rect.right, width);
            float dy = fit(rect.top, rect.bottom, height);
            // The correction is also added to suppMatrix, so the next gesture starts from the
            // corrected position.
            suppMatrix.postTranslate(dx, dy);
            drawMatrix.postTranslate(dx, dy);
        }
        setImageMatrix(drawMatrix);
    }

    private static float fit(float start, float end, int size) {
        // A side that fits is centred. A 500-wide image with its left edge at 100 in a 1080-wide
        // view moves by 290 - 100 = 190.
        if (end - start <= size) {
            return (size - (end - start)) / 2 - start;
        }
        // A larger side is moved so that neither edge sits inside the view. A left edge at 30
        // moves by -30; otherwise a right edge short of the end is pulled out to it.
        if (start > 0) {
            return -start;
        }
        if (end < size) {
            return size - end;
        }
        return 0;
    }
}
