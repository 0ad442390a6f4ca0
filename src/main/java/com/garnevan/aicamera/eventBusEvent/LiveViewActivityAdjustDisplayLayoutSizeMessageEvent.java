/*
 * Carries two independent booleans, showPartition and isOffsetDx, both public and set once by the
 * constructor.
 */
package com.garnevan.aicamera.eventBusEvent;

public class LiveViewActivityAdjustDisplayLayoutSizeMessageEvent {

    public boolean showPartition;
    public boolean isOffsetDx;

    public LiveViewActivityAdjustDisplayLayoutSizeMessageEvent(boolean showPartition, boolean isOffsetDx) {
        this.showPartition = showPartition;
        this.isOffsetDx = isOffsetDx;
    }

}
