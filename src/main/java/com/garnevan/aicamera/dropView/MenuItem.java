/*
 * Holds the data for one drop-down menu entry (id, title, optional icon resource and sort key),
 * exposed both as public fields and through matching getters.
 */
package com.garnevan.aicamera.dropView;

public class MenuItem {

    public int iconResId;
    public String itemId;
    public String itemTitle;
    public String sort;

    /**
     * With this constructor iconResId stays 0 and sort stays null.
     */
    public MenuItem(String itemId, String itemTitle) {
        this.itemId = itemId;
        this.itemTitle = itemTitle;
    }

    public MenuItem(int iconResId, String itemId,
                    String itemTitle) {
        this.iconResId = iconResId;
        this.itemId = itemId;
        this.itemTitle = itemTitle;
    }

    /**
     * Only this constructor sets sort, which getSort() returns unchanged.
     */
    public MenuItem(int iconResId, String itemId,
                    String itemTitle, String sort) {
        this.iconResId = iconResId;
        this.itemId = itemId;
        this.itemTitle = itemTitle;
        this.sort = sort;
    }

    public String getSort() {
        return sort;
    }

    public int getIconResId() {
        return iconResId;
    }

    public String getItemId() {
        return itemId;
    }

    public String getItemTitle() {
        return itemTitle;
    }
}
