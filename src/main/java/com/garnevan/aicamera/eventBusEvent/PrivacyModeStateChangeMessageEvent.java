/*
 * Holds a privacy-mode flag readable through isPrivaceMode and changeable through setPrivaceMode.
 */
package com.garnevan.aicamera.eventBusEvent;

public class PrivacyModeStateChangeMessageEvent {

    private boolean isPrivaceMode = false;

    public PrivacyModeStateChangeMessageEvent(Boolean isPrivaceMode) {
        // The Boolean is unboxed here, so a null argument throws NullPointerException.
        this.isPrivaceMode = isPrivaceMode;
    }

    public boolean isPrivaceMode() {
        return isPrivaceMode;
    }

    public void setPrivaceMode(boolean privaceMode) {
        isPrivaceMode = privaceMode;
    }
}
