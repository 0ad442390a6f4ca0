/*
 * Carries one public boolean telling the receiver whether its data needs refreshing.
 */
package com.garnevan.aicamera.eventBusEvent;

public class SubAccountActivityRefreshDataMessageEvent {
    public boolean needRefresh;

    public SubAccountActivityRefreshDataMessageEvent(boolean needRefresh) {
        this.needRefresh = needRefresh;
    }
}
