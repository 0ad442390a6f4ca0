/*
 * Draws a grey full ring, a white arc running clockwise from the top in proportion to progress,
 * and the whole-number percent in the centre. Progress changes only through the animator built by
 * setAnimator: each frame stores the animated value and invalidates the view, so onDraw repaints.
 * startAnimator does nothing until setAnimator has been called.
 */
package com.garnevan.aicamera.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Ring progress with the percentage in its middle. setAnimator(target) prepares an animation of
 * the progress from 0 to target percent, startAnimator() runs it.
 */
public class CircleProgress extends View {
    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private float progress;
    private ValueAnimator valueAnimator;

    public CircleProgress(Context context) {
        this(context, null);
    }

    public CircleProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(4 * density);
        ringPaint.setStrokeCap(Paint.Cap.ROUND);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(14 * density);
        textPaint.setColor(Color.WHITE);
    }

    public void setAnimator(float target) {
        // Cancels the previous animation so that two animators never write progress at the same
        // time.
        if (valueAnimator != null) {
            valueAnimator.cancel();
        }
        // Each run starts again from 0, not from the progress currently shown.
        valueAnimator = ValueAnimator.ofFloat(0f, target);
        valueAnimator.setDuration(1000);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                progress = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
    }

    public void startAnimator() {
        if (valueAnimator != null) {
            valueAnimator.start();
        }
    }

    public ValueAnimator getValueAnimator() {
        return valueAnimator;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The arc is inset by half the stroke width so the ring stays inside the square.
        float half = ringPaint.getStrokeWidth() / 2;
        float size = Math.min(getWidth(), getHeight());
        // A square with side min(width, height) is centred in the view.
        oval.set((getWidth() - size) / 2 + half, (getHeight() - size) / 2 + half,
                (getWidth() + size) / 2 - half, (getHeight() + size) / 2 - half);
        ringPaint.setColor(Color.GRAY);
        canvas.drawArc(oval, 0, 360, false, ringPaint);
        ringPaint.setColor(Color.WHITE);
        // -90 degrees starts the arc at twelve o'clock; progress above 100 is capped, so 45 gives
        // a 162-degree sweep.
        canvas.drawArc(oval, -90, 360 * Math.min(progress, 100f) / 100f, false, ringPaint);
        // ascent is negative, so with ascent -30 and descent 8 the baseline sits 11px below the
        // centre, which centres the text vertically.
        float baseline = getHeight() / 2f - (textPaint.descent() + textPaint.ascent()) / 2;
        // The cast drops the fraction, so 45.9 is shown as "45%".
        canvas.drawText((int) progress + "%", getWidth() / 2f, baseline, textPaint);
    }
}
