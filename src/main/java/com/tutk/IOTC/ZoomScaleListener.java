/*
 * Handles pinch-zoom by scaling the zoom view's matrix about the gesture focus point. The total
 * scale is kept between 1 and 5, then the matrix is constrained to bounds and applied to the view.
 */
package com.tutk.IOTC;

import android.view.ScaleGestureDetector;

import com.tutk.utils.LogUtils;

class ZoomScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
    final TouchZoomListener zoomView;

    ZoomScaleListener(TouchZoomListener touchZoomListener) {
        zoomView = touchZoomListener;
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        zoomView.dragged = true;
        float currentScale = zoomView.getScale();
        float scaleFactor = detector.getScaleFactor();
        // It acts only when zooming in below 5 or out above 1, and it clamps the factor so the
        // product stays in that range. For example, at scale 4 a factor of 1.5 would give 6, so
        // the factor becomes 1.25 and the scale ends at 5.
        if (currentScale < 5 && scaleFactor > 1 || currentScale > 1 && scaleFactor < 1) {
            if (currentScale * scaleFactor < 1) {
                scaleFactor = 1 / currentScale;
            }
            if (currentScale * scaleFactor > 5) {
                scaleFactor = 5 / currentScale;
            }
            LogUtils.I("ViewMontorListener", "scaleFactor = " + scaleFactor + ", X = " + detector.getFocusX() + ", Y = " + detector.getFocusY());
            zoomView.matrix.postScale(scaleFactor, scaleFactor, detector.getFocusX(), detector.getFocusY());
            zoomView.constrainToBounds();
            zoomView.view.setTransform(zoomView.matrix);
        }
        // Returning true tells the detector the event was handled, so the next scale factor is
        // measured from this event.
        return true;
    }
}
