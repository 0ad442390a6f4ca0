package com.garnevan.aicamera.SwipeMenuListView;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * One button of a row's swipe menu: its background, icon and width in pixels.
 */
public class SwipeMenuItem {
    private Drawable background;
    private int icon;
    private int width;

    /**
     * The context is that of the list's activity; the item itself only holds its look.
     */
    public SwipeMenuItem(Context context) {
    }

    public void setBackground(Drawable background) {
        this.background = background;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    Drawable getBackground() {
        return background;
    }

    int getIcon() {
        return icon;
    }

    int getWidth() {
        return width;
    }
}
