package com.garnevan.aicamera.presenter;

/**
 * A local video's play length as shown in the grid (e.g. "00:01:05").
 */
public class GridItemVideo {
    private String time;

    public GridItemVideo(String time) {
        this.time = time;
    }
}
