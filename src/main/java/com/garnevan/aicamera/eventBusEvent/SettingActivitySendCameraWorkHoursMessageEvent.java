/*
 * Carries a start and an end time as raw strings; neither their format nor their order is checked.
 */
package com.garnevan.aicamera.eventBusEvent;

public class SettingActivitySendCameraWorkHoursMessageEvent {

    public String startTime;
    public String endTime;

    public SettingActivitySendCameraWorkHoursMessageEvent(String startTime, String endTime) {
        this.startTime = startTime;
        this.endTime = endTime;
    }

}
