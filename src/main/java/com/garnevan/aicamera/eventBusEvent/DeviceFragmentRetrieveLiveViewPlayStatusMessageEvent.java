/*
 * Reports a play status as one public boolean, set at construction and writable afterward.
 */
package com.garnevan.aicamera.eventBusEvent;

public class DeviceFragmentRetrieveLiveViewPlayStatusMessageEvent {
    public boolean isPlay;

    public DeviceFragmentRetrieveLiveViewPlayStatusMessageEvent(boolean isPlay) {
        this.isPlay = isPlay;
    }

}
