/*
 * Wraps a list of SetDeviceListBean under the name devices; the field stays null until set, and
 * the getter returns that same list reference.
 */
package com.garnevan.aicamera.bean;

import java.util.List;

public class SetDeviceListResBean {
    private List<SetDeviceListBean> devices;

    public List<SetDeviceListBean> getDevices() {
        return devices;
    }

    public void setDevices(List<SetDeviceListBean> devices) {
        this.devices = devices;
    }
}
