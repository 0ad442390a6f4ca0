/*
 * Holds an alarm flag read through isAlarm and fixed after construction.
 */
package com.garnevan.aicamera.eventBusEvent;

/**
 * 报警开启关闭
 */
public class PostAlarmStateToLiveViewActivityMessageEvent {

    private boolean alarm = false;

    public PostAlarmStateToLiveViewActivityMessageEvent(Boolean alarm) {
        // Unboxing means a null argument throws NullPointerException.
        this.alarm = alarm;
    }

    public boolean isAlarm() {
        return alarm;
    }
}
