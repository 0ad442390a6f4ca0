package com.garnevan.aicamera.bean;

/**
 * One minute of the camera's recording index: start time in seconds, length and the motion flag
 * of its two halves (0 none, 1 first half, 2 second half, 3 both).
 */
public class VideoReviewBean {
    private long timestamp;
    private long duration;
    private int motion_flag;

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public int getMotion_flag() {
        return motion_flag;
    }

    public void setMotion_flag(int motion_flag) {
        this.motion_flag = motion_flag;
    }
}
