/*
 * Draws a three by three grid of rings and lets the user trace a pattern across them with one
 * finger. onMeasure squares the view and works out the ring radius and centres. onTouchEvent
 * hit-tests each move against those centres and adds new hits to an ordered set. onDraw paints the
 * rings, and the lines between them, from that set and the live finger position. On lift the hits
 * go to the callback as one-based numbers and the set is reset; showError and clear toggle a flag
 * that puts everything in the error colour.
 */
package com.garnevan.aicamera.view;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.Nullable;

import com.garnevan.aicamera.R;

import java.util.ArrayList;
import java.util.LinkedHashSet;

public class NineLockView extends View {

    // 记录 加 密的 九个点
    private LinkedHashSet<Integer> mSetPoints;

    /**
     * One bounding square per ring, filled alongside mListCircle in onMeasure.
     */
    private ArrayList<RectF> mListRectFs;

    /**
     * Ring centres in row-major order, so index = row * mCount + column; rebuilt on every measure.
     */
    private ArrayList<Point> mListCircle;

    private Paint mPaint;

    private Paint miniPaint;

    private int miniCircleColor;

    private Paint linePaint;


    /**
     * Ring radius, which is also the spacing unit of the layout: width / (3 * mCount + 1).
     */
    private float mRadius;

    private float mMinRadius;

    private int mWidth;

    private int mHeight;

    /**
     * Set size at the last haptic pulse, so the view vibrates only when the set actually grows;
     * reset to 0 along with the set.
     */
    private int index_point = 0; //上一个点

    /**
     * Latest finger position during a drag, used for the trailing line; null when no gesture is in
     * progress.
     */
    private Point mMovePoint;

    /**
     * Rings per row and per column; the grid holds mCount * mCount rings.
     */
    private int mCount = 3;

    private float mStrokeWidth = 10;

    private int circleColor;
    private int circleSelectedColor;
    private int errorColor;

    /**
     * Sticky error state: it survives ACTION_UP and is reset only by clear().
     */
    private boolean isError = false;

    private NineLockCallback nineLockCallback;

    public interface NineLockCallback {
        /**
         * Receives the traced pattern as one-based ring numbers in touch order; the array is empty
         * when no ring was hit.
         */
        void onLockResult(int[] result);
    }

    public NineLockView(Context context) {
        this(context, null);
    }

    public NineLockView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NineLockView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttr(context, attrs);
        init();
    }

    private void initAttr(Context context, AttributeSet attrs) {
        if (!isInEditMode()) {
            // Colours are read by position in the styleable array: 0 ring, 1 selected, 2 error, 3
            // inner dot. In the layout editor this is skipped and the colours stay 0, which is
            // fully transparent.
            TypedArray ty = context.obtainStyledAttributes(attrs, R.styleable.NineLockView);
            circleColor = ty.getColor(0, Color.BLUE);
            miniCircleColor = ty.getColor(3, Color.TRANSPARENT);
            circleSelectedColor = ty.getColor(1, Color.BLACK);
            errorColor = ty.getColor(2, Color.RED);
            ty.recycle();
        }
    }

    private void init() {
        mListRectFs = new ArrayList<>();
        mListCircle = new ArrayList<>();
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setStrokeWidth(5);
        mPaint.setStyle(Paint.Style.STROKE);
        // These colours are only a starting point; the draw methods reassign them every frame from
        // the current state.
        mPaint.setColor(circleColor);

        miniPaint = new Paint();
        miniPaint.setAntiAlias(true);
        miniPaint.setStrokeWidth(5);
        miniPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        miniPaint.setColor(miniCircleColor);

        linePaint = new Paint();
        linePaint.setAntiAlias(true);
        linePaint.setColor(circleSelectedColor);

        // Inner dot radius, fixed at 5dp whatever the view size.
        mMinRadius = dp2px(5);

        mSetPoints = new LinkedHashSet<>();
    }


    private int dp2px(float dpValue) {
        final float scale = Resources.getSystem().getDisplayMetrics().density;
        // Rounds half away from zero; for example, 5dp at density 2.75 gives 13.75 + 0.5 = 14.25,
        // truncated to 14 px.
        return (int) (dpValue * scale + (dpValue >= 0 ? 0.5f : -0.5f));
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Rings are drawn first so the pattern lines are painted over them.
        drawAll_Circle(canvas);
        draw_line(canvas);
    }

    private void draw_line(Canvas canvas) {


        Point downPoint = null;
        Point upPoint = null;
        // Set every frame because drawAll_Circle leaves mPaint in the colour of the last ring it
        // drew.
        mPaint.setColor(isError ? errorColor : circleSelectedColor);
        // Walks the set in insertion order and joins each ring to the one before it; with a single
        // selected ring nothing is drawn here.
        for (int index : mSetPoints) {
            if (downPoint == null) {
                downPoint = mListCircle.get(index);
                continue;
            } else if (upPoint == null) {
                upPoint = mListCircle.get(index);
                canvas.drawLine(downPoint.x, downPoint.y, upPoint.x, upPoint.y, mPaint);

            } else {
                upPoint = mListCircle.get(index);
                canvas.drawLine(downPoint.x, downPoint.y, upPoint.x, upPoint.y, mPaint);
            }
            downPoint = upPoint;
        }

        // Rubber-band line from the last selected ring to the finger; it is skipped before the
        // first hit, while downPoint is still null.
        if (mMovePoint != null && downPoint != null) {
            if (isError) {
                linePaint.setColor(errorColor);
            }else {
                linePaint.setColor(circleSelectedColor);
            }
            canvas.drawLine(downPoint.x, downPoint.y, mMovePoint.x, mMovePoint.y, linePaint);
        }
    }

    private void drawAll_Circle(Canvas canvas) {
        for (int index = 0; index < mListCircle.size(); index++) {
            Point point = mListCircle.get(index);
            // The error colour takes priority over selection, so every ring turns the error
            // colour, selected or not.
            if (isError) {
                mPaint.setColor(errorColor);
                miniPaint.setColor(errorColor);
            }else if(mSetPoints.contains(index)) {
                mPaint.setColor(circleSelectedColor);
                miniPaint.setColor(circleSelectedColor);
            } else {
                mPaint.setColor(circleColor);
                miniPaint.setColor(miniCircleColor);
            }
            canvas.drawCircle(point.x, point.y, mRadius, mPaint);
            canvas.drawCircle(point.x, point.y, mMinRadius, miniPaint);
        }
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Fallback side for an UNSPECIFIED spec, taken from the default measurement.
        int size = Math.min(getMeasuredWidth(), getMeasuredHeight());

        mWidth = getViewSize(size, widthMeasureSpec);
        mHeight = getViewSize(size, heightMeasureSpec);

        // 先让它宽高一致
        mWidth = mHeight = Math.min(mWidth, mHeight);

        // With mCount = 3 the width splits into 10 radius units: a one-unit margin, then two units
        // of diameter and one of gap per ring. For width 1000 the radius is 100 and the centres
        // fall at 200, 500 and 800.
        mRadius = 1.0f * mWidth / (3 * mCount + 1);
        float arcWidth = mRadius;


        // Cleared first because onMeasure can run several times, and the rings would otherwise
        // pile up.
        mListRectFs.clear();
        mListCircle.clear();

        for (int y = 0; y < mCount; y++) {
            for (int x = 0; x < mCount; x++) {
                RectF rectF = new RectF(mRadius * (3 * x + 1), mRadius * (3 * y + 1), mRadius * (3 * x + 3), mRadius * (3 * y + 3));
                mListRectFs.add(rectF);

                // The radius is cast to int before multiplying, so centres land on whole multiples
                // of the truncated radius.
                Point point = new Point((int) mRadius * (3 * x + 2), (int) mRadius * (3 * y + 2));


                mListCircle.add(point);
            }
        }

        // Both dimensions are set to the smaller one, which the radius above is also taken from.
        setMeasuredDimension(mWidth, mHeight);
    }

    private int getViewSize(int defaultStandard, int measureSize) {
        int viewSize = 0;

        int mode = MeasureSpec.getMode(measureSize);
        int size = MeasureSpec.getSize(measureSize);

        switch (mode) {
            case MeasureSpec.UNSPECIFIED: {
                // Only UNSPECIFIED falls back; AT_MOST and EXACTLY both take the full offered
                // size.
                viewSize = defaultStandard;
                break;
            }
            case MeasureSpec.AT_MOST: {
                viewSize = size;
                break;
            }
            case MeasureSpec.EXACTLY: {
                viewSize = size;
                break;
            }
        }
        return viewSize;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        // Only MOVE, UP and CANCEL are handled; a touch that lifts without moving still reports through
        // UP, with an empty array if nothing was hit.
        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE: {
                // -1 when the finger is outside every ring.
                int index = touchIndex(x, y);

                // 记录滑动出现的点
                if (mMovePoint == null) {
                    mMovePoint = new Point((int) x, (int) y);
                } else {
                    mMovePoint.set((int) x, (int) y);
                }

                if (index != -1) {
                    mSetPoints.add(index);

                    // The size changes only when the add was a new ring, so revisiting a ring does
                    // not vibrate again.
                    if (index_point != mSetPoints.size()) {
                        index_point = mSetPoints.size();
                        // FLAG_IGNORE_GLOBAL_SETTING requests the vibration even when the system
                        // haptic setting is off.
                        performHapticFeedback(HapticFeedbackConstants.LONG_PRESS, HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING);
                    }

                }

                invalidate();
                break;
            }
            case MotionEvent.ACTION_UP: {
                mMovePoint = null;
                // Must run before the set is cleared, because it reads the set to build the
                // result.
                setResultCode(); // 回调结果

                mSetPoints.clear();
                index_point = 0;
                invalidate();
                break;
            }
            // Cancel drops the pattern without reporting it.
            case MotionEvent.ACTION_CANCEL: {
                mMovePoint = null;
                mSetPoints.clear();
                index_point = 0;
                invalidate();
                break;
            }
        }
        // Returning true for every action, DOWN included, keeps the rest of the gesture's events
        // coming to this view.
        return true;
    }

    private void setResultCode() {
        if (nineLockCallback != null) {
            int[] results = new int[mSetPoints.toArray().length];
            for (int i = 0; i < mSetPoints.toArray().length; i++) {
                // Ring indices are zero-based, so adding 1 reports them as 1 to 9; for example, a
                // stroke through top-left, centre and bottom-right gives [1, 5, 9].
                if (mSetPoints.toArray()[i] instanceof Integer) {
                    results[i] = (int) mSetPoints.toArray()[i] + 1;
                }
            }
            Log.e("lockview", "ResultCode length: " + results.length);
            nineLockCallback.onLockResult(results);
        }
    }

    private int touchIndex(float x, float y) {
        // The first ring in row-major order whose disc contains the point wins.
        for (int index = 0; index < mListCircle.size(); index++) {
            Point point = mListCircle.get(index);
            if (isCollision(x, y, point.x, point.y, mRadius)) {
                return index;
            }
        }

        return -1;
    }


    private boolean isCollision(float downX, float downY, float circleX, float circleY, float cirRadius) {
        double distanceSqrt = Math.sqrt(Math.pow(downX - circleX, 2) + Math.pow(downY - circleY, 2));

        // The test is inclusive, so a touch exactly on the rim counts as a hit.
        if (distanceSqrt <= cirRadius) {
            return true;
        }
        return false;
    }

    public void showError() {
        // Only sets the flag; the new colours appear at the next redraw.
        isError = true;
    }

    public void clear() {
        isError = false;
    }

    public void setNineLockCallback(NineLockCallback nineLockCallback) {
        this.nineLockCallback = nineLockCallback;
    }

}
