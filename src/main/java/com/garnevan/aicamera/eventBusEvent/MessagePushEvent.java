/*
 * Pairs a device id with a device name, both public strings taken unchecked.
 */
package com.garnevan.aicamera.eventBusEvent;

public class MessagePushEvent {
    public String deviceId;
    public String deviceName;

    public MessagePushEvent (String deviceId, String deviceName){
        this.deviceId = deviceId;
        this.deviceName = deviceName;
    }
}
