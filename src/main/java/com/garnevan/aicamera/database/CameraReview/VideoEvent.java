/*
 * Holder for one row of video_event as mapped by CameraReviewHelper.getVideoEvent. The two text
 * fields turn null into an empty string both when set and when read, so their getters never return
 * null, while timestamp and gm_zone are stored unchanged.
 */
package com.garnevan.aicamera.database.CameraReview;

public class VideoEvent {
    private long timestamp;
    private String event_type;
    private String detail;
    private float gm_zone;

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public String getEvent_type() {
        return event_type == null ? "" : event_type;
    }

    public void setEvent_type(String event_type) {
        this.event_type = event_type == null ? "" : event_type;
    }

    public String getDetail() {
        return detail == null ? "" : detail;
    }

    public void setDetail(String detail) {
        this.detail = detail == null ? "" : detail;
    }

    public float getGm_zone() {
        return gm_zone;
    }

    public void setGm_zone(float gm_zone) {
        this.gm_zone = gm_zone;
    }
}
