/*
 * Carries one public boolean switching manual account entry on or off, set at construction.
 */
package com.garnevan.aicamera.eventBusEvent;

public class WifiActivityManualInputWifiAccountMessageEvent {

    public boolean enableManualInput;

    public WifiActivityManualInputWifiAccountMessageEvent(boolean enableManualInput) {
        this.enableManualInput = enableManualInput;
    }

}
