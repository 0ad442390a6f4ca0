/*
 * Carries one int width, set by the constructor and left unchecked, so zero or negative values
 * pass through.
 */
package com.garnevan.aicamera.eventBusEvent;

/**
 * 切换分辨率的事件
 */
public class LiveViewActivityToggleResolutionMessageEvent {

    public int videoWidth;

    public LiveViewActivityToggleResolutionMessageEvent(int videoWidth) {
        this.videoWidth = videoWidth;
    }

}
