/*
 * Carries one int position, set by the constructor and publicly writable afterward.
 */
package com.garnevan.aicamera.eventBusEvent;

public class MainActivityJumpToSettingMessageEvent {

    public int position;

    public MainActivityJumpToSettingMessageEvent(int position) {
        this.position = position;
    }

}
