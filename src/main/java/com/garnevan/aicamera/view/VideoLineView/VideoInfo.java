/*
 * Holds one recorded or event time span, shifted into a local zone, with an event type that
 * selects its fill color.
 */
package com.garnevan.aicamera.view.VideoLineView;

import android.graphics.Color;

public class VideoInfo {
    public static final int EVENT_TYPE_NONE = 0;
    public static final int EVENT_TYPE_STRANGER_IN = 1;
    public static final int EVENT_TYPE_MONITORING_ITEMS = 2;
    public static final int EVENT_TYPE_RECOGNIZE_FACES = 3;
    private long startTimeMillis;
    private long endTimeMillis;
    private int eventType;
    private float timeZoneNumber;

    public VideoInfo(long startTimeMillis, long endTimeMillis, float timeZoneNumber, int eventType) {
        this.timeZoneNumber = timeZoneNumber;
        this.eventType = eventType;
        // The zone is in hours and may be fractional: 8 adds 28,800,000 ms and 5.5 adds 19,800,000
        // ms, so the getters return shifted times, not the ones passed in.
        long areaTimeZone = (long) (timeZoneNumber * 60 * 60 * 1000);
        this.startTimeMillis = (long) (startTimeMillis + areaTimeZone);
        this.endTimeMillis = (long) (endTimeMillis + areaTimeZone);
    }

    /**
     * @return 时区
     */
    public float getTimeZoneNumber() {
        return timeZoneNumber;
    }

    /**
     * @return 开始时间::毫秒
     */
    public long getStartTimeMillis() {
        return startTimeMillis;
    }

    /**
     * @return 结束时间::毫秒
     */
    public long getEndTimeMillis() {
        return endTimeMillis;
    }

    /**
     * 事件类型
     */
    public int getEventType() {
        return eventType;
    }

    /**
     * 事件颜色
     */
    public int getEventColor() {
        // NONE and RECOGNIZE_FACES share one color; any other unlisted type falls through to the
        // last color.
        if (eventType == EVENT_TYPE_NONE)
            return Color.parseColor("#8C4DD0D2");
        else if (eventType == EVENT_TYPE_STRANGER_IN)
            return Color.parseColor("#8CF85555");
        else if (eventType == EVENT_TYPE_MONITORING_ITEMS)
            return Color.parseColor("#8CFAB619");
        else if (eventType == EVENT_TYPE_RECOGNIZE_FACES) {
            return Color.parseColor("#8C4DD0D2");
        } else
            return Color.parseColor("#00000000");
    }
}
