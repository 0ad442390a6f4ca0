/*
 * Mutable carrier for either a list of MyCamera objects or a single one; the two fields are
 * independent and each stays null until its setter is called.
 */
package com.garnevan.aicamera.eventBusEvent;

import com.tutk.MyIOTC.MyCamera;

import java.util.List;

public class CameraEventBus {
    private List<MyCamera> CameraList;
    private MyCamera camera;

    public List<MyCamera> getCameraList() {
        return CameraList;
    }

    public void setCameraList(List<MyCamera> cameraList) {
        CameraList = cameraList;
    }

    public MyCamera getCamera() {
        return camera;
    }

    public void setCamera(MyCamera camera) {
        this.camera = camera;
    }
}
