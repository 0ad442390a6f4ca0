package com.garnevan.aicamera.SwipeMenuListView;

/**
 * Fills the swipe menu of each new list row.
 */
public interface SwipeMenuCreator {

    void create(SwipeMenu menu);
}
