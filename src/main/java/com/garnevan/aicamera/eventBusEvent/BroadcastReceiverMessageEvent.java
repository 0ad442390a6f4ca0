/*
 * Mutable holder pairing a notification id with a string marker; until the setters run, the id is
 * 0 and the marker is "undown".
 */
package com.garnevan.aicamera.eventBusEvent;

public class BroadcastReceiverMessageEvent {
    private int notifactionId;
    private String isDown = "undown";

    public String getIsDown() {
        return isDown;
    }

    public void setIsDown(String isDown) {
        this.isDown = isDown;
    }

    public void setNotifactionId(int notifactionId) {
        this.notifactionId = notifactionId;
    }

    public int getNotifactionId() {
        return notifactionId;
    }
}
