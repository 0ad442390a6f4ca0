/*
 * Carries one selected network SSID string, stored unchecked and possibly null.
 */
package com.garnevan.aicamera.eventBusEvent;

public class WifiActivitySelectWifiAccountMessageEvent {

    public String ssid;

    public WifiActivitySelectWifiAccountMessageEvent(String ssid) {
        this.ssid = ssid;
    }

}
