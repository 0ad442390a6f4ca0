/*
 * Immutable wrapper passing one MyCamera reference, set at construction and exposed only through
 * getCamera.
 */
package com.garnevan.aicamera.eventBusEvent;

import com.tutk.MyIOTC.MyCamera;

public class SettingActivityCameraEventBus {
    private MyCamera camera;

    public SettingActivityCameraEventBus(MyCamera camera) {
        this.camera = camera;
    }

    public MyCamera getCamera() {
        return camera;
    }
}
