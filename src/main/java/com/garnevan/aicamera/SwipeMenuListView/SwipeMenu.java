package com.garnevan.aicamera.SwipeMenuListView;

import java.util.ArrayList;
import java.util.List;

/**
 * The buttons one list row reveals when it is swiped to the left, in order from left to right.
 */
public class SwipeMenu {
    private final List<SwipeMenuItem> items = new ArrayList<>();

    public void addMenuItem(SwipeMenuItem item) {
        items.add(item);
    }

    List<SwipeMenuItem> getMenuItems() {
        return items;
    }
}
