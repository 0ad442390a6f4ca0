/*
 * Handles pinch gestures for a Monitor. It sets the monitor's scaling flag, clamps the total zoom
 * to 1x to 4x, scales the shared matrix about the gesture focus point, then constrains it and
 * applies it as the view transform.
 */
package com.tutk.IOTC;

import android.view.ScaleGestureDetector;

class MonitorScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
    final Monitor monitor;

    MonitorScaleListener(Monitor monitor) {
        this.monitor = monitor;
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        this.monitor.scaling = true;
        final float mScale = this.monitor.getScale();
        float scale = detector.getScaleFactor();

        // Scaling applies only when zooming in below 4x or zooming out above 1x, and the factor is
        // trimmed to the limit: a scale of 3.5 with a factor of 1.5 becomes 4 / 3.5, about 1.143.
        // Returning true resets the detector's baseline.
        if ((mScale < 4.0F && scale > 1.0F) || (mScale > 1.0F && scale < 1.0F)) {
            if (scale * mScale < 1.0F) {
                scale = 1.0F / mScale;
            }
            if (scale * mScale > 4.0F) {
                scale = 4.0F / mScale;
            }
            this.monitor.matrix.postScale(scale, scale, detector.getFocusX(), detector.getFocusY());
            this.monitor.constrainMatrix();
            this.monitor.setTransform(this.monitor.matrix);
        }
        return true;
    }
}
