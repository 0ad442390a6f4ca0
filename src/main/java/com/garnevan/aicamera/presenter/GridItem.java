package com.garnevan.aicamera.presenter;

/**
 * Grid entry's day (e.g. "2020-01-31") and the number of the header section that day belongs to.
 */
public class GridItem {
    private String time;
    private int section;

    public GridItem(String time) {
        this.time = time;
    }

    public String getTime() {
        return time;
    }

    public int getSection() {
        return section;
    }

    public void setSection(int section) {
        this.section = section;
    }
}
