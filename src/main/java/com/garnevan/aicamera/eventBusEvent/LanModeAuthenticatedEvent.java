/*
 * Pairs a device id with a flag saying whether authentication succeeded.
 */
package com.garnevan.aicamera.eventBusEvent;

public class LanModeAuthenticatedEvent {

    private String deviceId = "";
    private boolean authenticated = false ;

    public LanModeAuthenticatedEvent(String deviceId, boolean authenticated) {
        // Unlike setDeviceId, the constructor keeps a null id as given; getDeviceId still reports
        // it as an empty string.
        this.deviceId = deviceId;
        this.authenticated = authenticated;
    }

    public String getDeviceId() {
        return deviceId == null ? "" : deviceId;
    }

    public void setDeviceId(String deviceId) {
        // Null is stored as "" here.
        this.deviceId = deviceId == null ? "" : deviceId;
    }

    public boolean isAuthenticated() {
        return authenticated;
    }

    public void setAuthenticated(boolean authenticated) {
        this.authenticated = authenticated;
    }
}
