/*
 * Immutable wrapper handing one MyCamera to a receiver; the reference is fixed at construction and
 * may be null.
 */
package com.garnevan.aicamera.eventBusEvent;

import com.tutk.MyIOTC.MyCamera;

public class CameraReviewReceiveCameraEventBus {
    private MyCamera camera;

    public CameraReviewReceiveCameraEventBus(MyCamera camera) {
        this.camera = camera;
    }

    public MyCamera getCamera() {
        return camera;
    }
}
