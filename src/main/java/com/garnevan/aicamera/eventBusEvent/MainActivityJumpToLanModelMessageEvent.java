/*
 * Carries one int position, stored unchecked, so any value including negatives passes.
 */
package com.garnevan.aicamera.eventBusEvent;

public class MainActivityJumpToLanModelMessageEvent {

    public int position;

    public MainActivityJumpToLanModelMessageEvent(int position) {
        this.position = position;
    }
}
