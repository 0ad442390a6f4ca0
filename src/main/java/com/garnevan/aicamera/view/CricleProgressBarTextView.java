/*
 * Draws a square ring progress indicator made of a background arc, a progress arc over it and a
 * centered percentage label. The constructors read the styled attributes once and then build both
 * paints from them. onMeasure sizes the view and fixes the arc rectangle and center. onDraw uses
 * the sweep and label that setMaxNum and setProgressNum work out in advance, and both setters keep
 * progress at or below the maximum before asking for a redraw.
 */
package com.garnevan.aicamera.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import com.garnevan.aicamera.R;
import com.garnevan.aicamera.utils.Tools;

/**
 * 圆形文字进度条
 */
public class CricleProgressBarTextView extends View {

    //文字大小
    private float progressTextSize;
    //文字颜色
    private int progressTextColor;
    //圆环颜色
    private int progressColor;
    //背景圆环颜色
    private int bgColor;
    //圆环宽度
    private float barWidth;
    private float startAngle;
    private float sweepAngle;
    //画笔
    private Paint mCriclePaint, mTextPaint;
    /**
     * The label drawn in the center is rebuilt by both setters, so it reads 0% until one of them
     * is called.
     */
    private String mProgressText = "0%";
    //当前进度，最大进度
    private float progressNum, maxNum;
    //中心坐标
    private float centerX, centerY;

    /**
     * Set in onMeasure and inset by half the bar width, so the thick stroke stays inside the
     * view's bounds.
     */
    private RectF mRectF;
    /**
     * Fallback edge length of 100dp in pixels, used when the parent does not fix the size.
     */
    private int defaultSize;
    /**
     * Degrees covered by the progress arc, equal to progressNum / maxNum times sweepAngle.
     */
    private float progressSweepAngle;



    public CricleProgressBarTextView(Context context) {
        this(context, null);
    }

    public CricleProgressBarTextView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CricleProgressBarTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // initAttrs must run first, because init copies barWidth, the text color and the text size
        // into the paints.
        initAttrs(context, attrs);
        init(context);
    }

    @SuppressLint("NewApi")
    public CricleProgressBarTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initAttrs(context, attrs);
        init(context);
    }

    private void initAttrs(Context context, AttributeSet attrs) {
        try {
            // Attributes are read by their position in the styleable array. Missing ones fall back
            // to white colors, 13dp text, a 0 degree start, a full 360 degree sweep and a 10dp
            // bar. If anything throws, the trace is printed and any fields not yet read keep their
            // zero defaults.
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CricleProgressBarTextView);
            progressTextColor = typedArray.getColor(3, Color.WHITE);
            progressColor = typedArray.getColor(2, Color.WHITE);
            progressTextSize = typedArray.getDimension(4, Tools.dp2px(context, 13.0F));
            startAngle = typedArray.getFloat(5, 0);
            sweepAngle = typedArray.getFloat(6, 360);
            barWidth = typedArray.getDimension(0, Tools.dp2px(context, 10.0F));

            typedArray.recycle();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void init(Context context) {
        progressNum = 0;
        // maxNum starts positive and setMaxNum accepts only positive values, so the divisions in
        // both setters always have a positive divisor.
        maxNum = 100;
        defaultSize = Tools.dp2px(context, 100.0F);

        mRectF = new RectF();

        mCriclePaint = new Paint();
        mCriclePaint.setStyle(Paint.Style.STROKE);
        mCriclePaint.setAntiAlias(true);
        mCriclePaint.setStrokeCap(Paint.Cap.ROUND);
        mCriclePaint.setStrokeWidth(barWidth);

        mTextPaint = new Paint();
        mTextPaint.setAntiAlias(true);
        mTextPaint.setStrokeCap(Paint.Cap.ROUND);
        mTextPaint.setColor(progressTextColor);
        mTextPaint.setTextSize(progressTextSize);
        mTextPaint.setTextAlign(Paint.Align.CENTER);

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // The view is forced square on its smaller measured side; for example, 300 by 200 becomes
        // 200 by 200.
        int measuredHeight = measureSize(defaultSize, heightMeasureSpec);
        int measuredWidth = measureSize(defaultSize, widthMeasureSpec);
        int size = Math.min(measuredWidth, measuredHeight);
        setMeasuredDimension(size, size);
        // For a view narrower than two bar widths, the rectangle keeps its previous bounds, which
        // start out empty. For example, size 200 and bar 20 give bounds from 10 to 190 on both
        // axes.
        if (size >= barWidth * 2) {
            mRectF.set(barWidth / 2, barWidth / 2, size - barWidth / 2, size - barWidth / 2);
        }

        // This is integer division, so a 201-pixel view gets a center of 100.
        centerX = centerY = size / 2;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        mCriclePaint.setColor(bgColor);
        canvas.drawArc(mRectF, startAngle, sweepAngle, false, mCriclePaint);
        mCriclePaint.setColor(progressColor);
        // The progress arc starts at the same angle as the background ring and its sweep is
        // relative to sweepAngle.
        canvas.drawArc(mRectF, startAngle, progressSweepAngle, false, mCriclePaint);

        Rect rect = new Rect();
        mTextPaint.getTextBounds(mProgressText, 0, mProgressText.length(), rect);
        // Text bounds are measured from the baseline and have a negative top. Half of top plus
        // bottom is the vertical midpoint of the glyphs, so subtracting it centers them. For
        // example, top -30 and bottom 2 give -14, which puts the baseline at centerY + 14.
        float heightView = (rect.top + rect.bottom) / 2;
        canvas.drawText(mProgressText, centerX, centerY - heightView, mTextPaint);
    }

    private int measureSize(int defaultSize, int measureSpec) {
        int mode = MeasureSpec.getMode(measureSpec);
        int size = MeasureSpec.getSize(measureSpec);
        // EXACTLY takes the parent's size, AT_MOST caps the default at that size, and UNSPECIFIED
        // keeps the default.
        if (mode == MeasureSpec.EXACTLY) {
            defaultSize = size;
        } else if (mode == MeasureSpec.AT_MOST) {
            defaultSize = Math.min(defaultSize, size);
        }
        return defaultSize;
    }

    public void setMaxNum(float Num) {
        // A zero or negative maximum is ignored, but progress is still clamped and the label and
        // sweep are still recomputed.
        if (Num > 0) {
            maxNum = Num;
        }
        if (progressNum >= maxNum) {
            progressNum = maxNum;
        }
        // Percent text is truncated, not rounded; 2 of 3 gives 66 percent, while the sweep gets
        // two thirds of sweepAngle.
        int i = (int) (progressNum / maxNum * 100);
        mProgressText = i + "%";
        progressSweepAngle = progressNum / maxNum * sweepAngle;
        postInvalidate();
    }

    public void setProgressNum(float Num) {

        // Only the upper bound is clamped. For example, maxNum 200 and Num 50 give 25% and a 90
        // degree sweep when sweepAngle is 360.
        if (Num >= maxNum) {
            Num = maxNum;
        }
        progressNum = Num;
        int i = (int) (progressNum / maxNum * 100);
        mProgressText = i + "%";
        progressSweepAngle = progressNum / maxNum * sweepAngle;
        // postInvalidate queues the redraw, so both setters may be called from a thread other than
        // the UI thread.
        postInvalidate();
    }
}
