/*
 * Touch handler for a VideoMonitor that applies pinch zoom and pan to one shared Matrix and pushes
 * it to the view through setTransform. onTouch first feeds every event to a ScaleGestureDetector
 * and to a GestureDetector whose callbacks do nothing. The scale listener zooms around the pinch
 * focus, clamped between 1 and 5, then re-bounds or re-centres the content. Then, only when the
 * view's PTZ flag is set, onTouch pans by the movement of the centroid of all pointers. It also
 * reports a tap to the view's monitor listener when the finger lifts. The current zoom is read
 * back from matrix element 0.
 */
package com.tutk.IOTC;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

public class TouchZoomListener implements View.OnTouchListener {
    final private String tag = "ViewMontorListener";
    private ScaleGestureDetector scaleDetector = null;

    private final float minScale = 1f;
    final Matrix matrix = new Matrix();
    private GestureDetector gestureDetector = null;

    int camChannel = -1;
    private boolean canPanY = true;
    private boolean canPanX = true;
    boolean dragged = false;

    private Context context;
    private PointF downPoint = new PointF();

    private boolean clickPending = false;

    VideoMonitor view;

    Camera camera;

    /**
     * Scratch array reused by getScale, so reading the zoom does not allocate.
     */
    private float matrixMatrix[] = new float[9];  //3X3矩阵
    private final float maxScale = 5f;
    /**
     * Centroid of all pointers at the previous event. It is re-anchored whenever the pointer count
     * changes, so adding or lifting a finger does not cause a jump.
     */
    private float lastCenterX;
    private float lastCenterY;
    private int lastPointerCount;

    private final int modeIdle = 0;
    private final int modeSingle = 1;
    private final int modeMulti = 2;
    private final int maxTouchPoints = 8;
    private final int doubleTapDelay = 1500;
    private final int clickSlop = 100;

    private final int minPointers = 0;

    Handler handler = null;

    public TouchZoomListener(Context context, VideoMonitor view) {
        this.view = view;
        this.context = context;

        initGestureDetectors();
    }

    private ScaleGestureDetector.SimpleOnScaleGestureListener scaleListener
            = new ScaleGestureDetector.SimpleOnScaleGestureListener() {
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            // Stops the parent from intercepting the touch stream for the duration of the pinch.
            view.getParent().requestDisallowInterceptTouchEvent(true);
            float scale = getScale();
            float scaleFactor = detector.getScaleFactor();

            /** 缩放最小值*/
            if(scale*scaleFactor < minScale) {
                // Clamps to the lower bound. For example, at scale 1 with a factor of 0.8, the
                // factor becomes 1, so the content never shrinks below the view.
                scaleFactor = minScale/scale;
            }
            /** 缩放最大值*/
            if(scale*scaleFactor > maxScale) {
                // Clamps to the upper bound. For example, at scale 4 with a factor of 1.5, 4 × 1.5
                // = 6 exceeds 5, so the factor becomes 1.25 and the result is exactly 5.
                scaleFactor = maxScale/scale;
            }
            /** 执行缩放操作*/
            matrix.postScale(scaleFactor, scaleFactor, detector.getFocusX(), detector.getFocusY());
            // Runs after scaling, so zooming out near an edge cannot leave a gap, and content
            // smaller than the view is centred.
            constrainToBounds();
            view.setTransform(matrix);

            return true;
        }

        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            return true;
        }
    };

    /**
     * Every callback is a no-op returning false, so this detector receives events but drives no
     * behaviour.
     */
    private GestureDetector.OnGestureListener gestureListener = new GestureDetector.OnGestureListener() {
        @Override
        public boolean onDown(MotionEvent motionEvent) {

            return false;
        }

        @Override
        public void onShowPress(MotionEvent motionEvent) {

        }

        @Override
        public boolean onSingleTapUp(MotionEvent motionEvent) {

            return false;
        }

        @Override
        public boolean onScroll(MotionEvent motionEvent, MotionEvent motionEvent1, float x, float y) {

            return false;
        }

        @Override
        public void onLongPress(MotionEvent motionEvent) {

        }

        @Override
        public boolean onFling(MotionEvent motionEvent, MotionEvent motionEvent1, float x, float y) {
            return false;
        }
    };

    @Override
    public boolean onTouch(View v, MotionEvent event) {

        // Both detectors see every event before the PTZ check, so pinch zoom still applies even
        // when the view's PTZ flag is off.
        if (gestureDetector != null) {
            gestureDetector.onTouchEvent(event);
        }
        if (scaleDetector != null) {
            scaleDetector.onTouchEvent(event);
        }

        /** Zooming support: PTZ support*/
        if(view.getPTZ() == false) {
            return false;
        }

        // Averages all pointer positions. For example, fingers at (100,200) and (300,400) give a
        // centroid of (200,300).
        int fingers = event.getPointerCount();
        float newCenterX = 0f;
        float newCenterY = 0f;
        for (int i = 0; i < fingers; i++) {
            newCenterX += event.getX(i);
            newCenterY += event.getY(i);
        }
        newCenterX /= fingers;
        newCenterY /= fingers;

        if (fingers != this.lastPointerCount) {
            this.lastCenterX = newCenterX;
            this.lastCenterY = newCenterY;
        }

        this.lastPointerCount = fingers;

        // The mapped view bounds are taken before this event's translation and drive the pan locks
        // below.
        RectF rect = getDisplayRect();

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                dragged = false;
                clickPending = true;
                // The gesture is claimed from the parent only when zoomed content overflows the
                // view. Otherwise the parent may still scroll.
                if (rect.width() > view.getWidth() || rect.height() > view.getHeight()) {
                    view.getParent().requestDisallowInterceptTouchEvent(true);
                }
                downPoint.set(event.getX(), event.getY());
                break;

            case MotionEvent.ACTION_POINTER_DOWN:
                clickPending = false;
                break;

            case MotionEvent.ACTION_MOVE:
                if (rect.width() > view.getWidth() || rect.height() > view.getHeight()) {
                    view.getParent().requestDisallowInterceptTouchEvent(true);
                }

                float transX = newCenterX - this.lastCenterX;
                float transY = newCenterY - this.lastCenterY;

                this.canPanY = true;
                this.canPanX = true;

                // An axis on which the content is narrower than the view gets no pan. Clearing
                // canPanX also makes keepInsideBounds skip that axis.
                if (rect.width() < view.getWidth()) {
                    this.canPanX = false;
                    transX = 0f;
                }

                if (rect.height() < view.getHeight()) {
                    this.canPanY = false;
                    transY = 0f;
                }

                float scale = getScale();

                if (view.getSimpleMonitorListener() != null) {
                    view.getSimpleMonitorListener().returnScaleLevel(scale);
                }

                // The finger delta is multiplied by the current zoom, so at scale 2 a 10 px move
                // shifts the content 20 px.
                matrix.postTranslate(transX * scale, transY * scale);
                this.keepInsideBounds();
                view.setTransform (matrix);

                this.lastCenterX = newCenterX;
                this.lastCenterY = newCenterY;

                PointF upPoint = new PointF();
                upPoint.set(event.getX(), event.getY());
                // Only horizontal drift of more than 10 px from the ACTION_DOWN point cancels the
                // pending click; vertical movement does not.
                int deltaX = (int)upPoint.x - ((int)downPoint.x);

                if (Math.abs (deltaX) > 10) {
                    clickPending = false;
                }
            break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Clearing the count makes the next ACTION_DOWN re-anchor the centroid.
                // ACTION_CANCEL also clears clickPending, so a cancelled gesture never clicks.
                this.lastPointerCount = 0;
                if (event.getActionMasked() == MotionEvent.ACTION_CANCEL) {
                    clickPending = false;
                }
                // 继续执行点击判断

            case MotionEvent.ACTION_POINTER_UP:
                // A tap fires only if no second finger went down and the horizontal drift stayed
                // within 10 px. ACTION_POINTER_UP reaches here too, but by then
                // ACTION_POINTER_DOWN has already cleared the flag.
                if (clickPending) {
                    clickPending = false;
                    if (view.getSimpleMonitorListener() != null){
                        view.getSimpleMonitorListener().OnClick();
                    }
                }
                break;
        }

        return true;
    }

    /**
     * For each axis, content at least as large as the view is shifted to close any gap at its
     * edges, and smaller content is centred. For example, with a view width of 1000 and content
     * from 100 to 600, deltaX = 500 - 600 + 250 = 150, which moves the content to 250..750.
     */
    final void constrainToBounds() {
        RectF rect = getDisplayRect();

        final int width = view.getWidth();
        final int height = view.getHeight();

        float deltaX = 0, deltaY = 0;

        if (rect.width() >= width) {
            if (rect.left > 0) {
                deltaX = -rect.left;
            }

            if (rect.right < width) {
                deltaX = width - rect.right;
            }
        }

        if (rect.height() >= height) {
            if (rect.top > 0) {
                deltaY = -rect.top;
            }

            if (rect.bottom < height) {
                deltaY = height - rect.bottom;
            }
        }

        // Center the content when it is smaller than the view
        if (rect.width() < width) {
            deltaX = width * 0.5f - rect.right + 0.5f * rect.width();
        }

        if (rect.height() < height) {
            deltaY = height * 0.5f - rect.bottom + 0.5f * rect.height();
        }

        matrix.postTranslate(deltaX, deltaY);
    }

    /**
     * Like constrainToBounds but with no centring. It only pulls pannable axes back so that no gap
     * shows at an edge after a pan.
     */
    private void keepInsideBounds() {
        RectF rect = getDisplayRect();
        float deltaX = 0;
        float deltaY = 0;
        final float viewWidth = view.getWidth();
        final float viewHeight = view.getHeight();
        // Keep the content inside the view bounds on the axes that can be panned
        if (rect.top > 0 && this.canPanY) {
            deltaY = -rect.top;
        }

        if (rect.bottom < viewHeight && this.canPanY) {
            deltaY = viewHeight - rect.bottom;
        }

        if (rect.left > 0 && this.canPanX) {
            deltaX = -rect.left;
        }

        if (rect.right < viewWidth && this.canPanX) {
            deltaX = viewWidth - rect.right;
        }

        matrix.postTranslate(deltaX, deltaY);
    }

    /**
     * Maps a rectangle the size of the view through the matrix. At identity this equals the view
     * bounds; at scale 2 about the origin it spans 0 to twice the width and height.
     */
    private RectF getDisplayRect() {
        // Get the current matrix
        Matrix m = matrix;

        // Create a new rectangle the same size as our image view
        RectF r = new RectF();
        r.set(0, 0, view.getWidth(), view.getHeight());

        m.mapRect(r);
        return r;
    }

    private void initGestureDetectors() {
        scaleDetector = new ScaleGestureDetector(context, scaleListener);
        gestureDetector = new GestureDetector (context, gestureListener);
        // The no-argument Handler binds to the constructing thread's Looper, so this listener must
        // be built on a thread that has one, such as the main thread.
        handler = new Handler();
    }

    /**
     * Resetting to identity returns the view to scale 1 with no offset.
     */
    public final void resetTransform () {
        if (matrix != null && view != null) {
            matrix.reset();
            view.setTransform (matrix);
        }
    }

    public void setCamera(Camera camera, int camChannel) {
        this.camera = camera;
        this.camChannel = camChannel;
    }

    /**
     * Element 0 is the x scale. Every scale here is uniform and nothing rotates, so it equals the
     * zoom level.
     */
    public final float getScale() {
        matrix.getValues(matrixMatrix);
        return matrixMatrix[0];
    }
}
