/*
 * Draws a grey 270-degree arc whose start angle a repeating ValueAnimator turns once per second,
 * so the arc spins while the animation runs. startAnimation builds the animator, whose update
 * listener stores the angle and invalidates, and onDraw then redraws the arc at that angle.
 * stopAnimation cancels the animator, and detaching from the window calls it too, so a view that
 * is no longer shown does not keep invalidating.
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
import android.view.animation.LinearInterpolator;

/**
 * Small spinner (a turning arc) shown while the camera applies a setting.
 */
public class MumLoadingView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private float angle;
    private ValueAnimator animator;

    public MumLoadingView(Context context) {
        this(context, null);
    }

    public MumLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        // The stroke is 2 dp in pixels; onDraw insets the oval by half of it so the round-capped
        // stroke stays inside the view.
        paint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setColor(Color.GRAY);
    }

    public void startAnimation() {
        // A second call while running keeps the current animator, so two listeners never drive the
        // angle at once.
        if (animator != null && animator.isRunning()) {
            return;
        }
        animator = ValueAnimator.ofFloat(0f, 360f);
        animator.setDuration(1000);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Each update stores the angle and requests a redraw; onDraw reads the stored
                // value rather than the animator.
                angle = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    public void stopAnimation() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        stopAnimation();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The oval is the largest centred square inset by half the stroke: a 100x60 view with a 4
        // px stroke gives size 60 and an oval from (22, 2) to (78, 58).
        float half = paint.getStrokeWidth() / 2;
        float size = Math.min(getWidth(), getHeight());
        oval.set((getWidth() - size) / 2 + half, (getHeight() - size) / 2 + half,
                (getWidth() + size) / 2 - half, (getHeight() + size) / 2 - half);
        // drawArc measures angles clockwise from three o'clock, so the 90-degree gap turns with
        // the animated start angle.
        canvas.drawArc(oval, angle, 270, false, paint);
    }
}
