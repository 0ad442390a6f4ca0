/*
 * Plain holder for one row of video_1min as mapped by CameraReviewHelper.getVideoData; each setter
 * stores its value unchanged with no range checks, and the row's id column is not kept.
 */
package com.garnevan.aicamera.database.CameraReview;

public class VideoData {
    private long timestamp;
    private int event_num;
    private int save_flag;
    private float gm_zone;

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public int getEvent_num() {
        return event_num;
    }

    public void setEvent_num(int event_num) {
        this.event_num = event_num;
    }

    public int getSave_flag() {
        return save_flag;
    }

    public void setSave_flag(int save_flag) {
        this.save_flag = save_flag;
    }

    public float getGm_zone() {
        return gm_zone;
    }

    public void setGm_zone(float gm_zone) {
        this.gm_zone = gm_zone;
    }
}
