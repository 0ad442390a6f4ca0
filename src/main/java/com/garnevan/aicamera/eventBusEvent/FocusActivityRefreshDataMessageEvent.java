/*
 * Tells a receiver through one public boolean whether to reload its data.
 */
package com.garnevan.aicamera.eventBusEvent;

public class FocusActivityRefreshDataMessageEvent {
    public boolean needRefresh;

    public FocusActivityRefreshDataMessageEvent(boolean needRefresh) {
        this.needRefresh = needRefresh;
    }
}
