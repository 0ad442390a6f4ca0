/*
 * Holds one row of message-filter data: a device's icon, name, id, sort and version type, plus a
 * warning's icon, name and type. Every String getter and setter turns null into "", so callers
 * never get null back; the two int icon fields default to 0.
 */
package com.garnevan.aicamera.bean;

/**
 * 信息筛选 bean 类
 */
public class MessageFiltrateBean {

    /**
     * Stored as an int; nothing in this class checks or resolves the value.
     */
    private int deviceIcon;
    private String deviceName;
    private String deviceId;
    private String sort;
    private String versionType;
    private int waringIcon;
    private String waringName;
    private String waringType;

    public int getDeviceIcon() {
        return deviceIcon;
    }

    public void setDeviceIcon(int deviceIcon) {
        this.deviceIcon = deviceIcon;
    }

    public String getDeviceName() {
        // Maps a null field to "", which covers an object whose setter was never called.
        return deviceName == null ? "" : deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName == null ? "" : deviceName;
    }

    public String getDeviceId() {
        return deviceId == null ? "" : deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId == null ? "" : deviceId;
    }

    public String getSort() {
        return sort == null ? "" : sort;
    }

    public void setSort(String sort) {
        this.sort = sort == null ? "" : sort;
    }

    public String getVersionType() {
        return versionType == null ? "" : versionType;
    }

    public void setVersionType(String versionType) {
        this.versionType = versionType == null ? "" : versionType;
    }

    public int getWaringIcon() {
        return waringIcon;
    }

    public void setWaringIcon(int waringIcon) {
        this.waringIcon = waringIcon;
    }

    public String getWaringName() {
        return waringName == null ? "" : waringName;
    }

    public void setWaringName(String waringName) {
        this.waringName = waringName == null ? "" : waringName;
    }

    public String getWaringType() {
        return waringType == null ? "" : waringType;
    }

    public void setWaringType(String waringType) {
        this.waringType = waringType == null ? "" : waringType;
    }
}
