package com.garnevan.aicamera.bean;

/**
 * One device entry of the JSON body that binds devices to (or removes them from) a sub account.
 */
public class SetDeviceListBean {
    private String deviceId;
    private String userId;
    private String deviceName;
    private String sort;

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public void setSort(String sort) {
        this.sort = sort;
    }
}
