/*
 * Carries a list position and a play flag, both public.
 */
package com.garnevan.aicamera.eventBusEvent;

public class DeviceFragmentPlayVideoMessageEvent {

    public int position;
    public boolean isPlay;

    /**
     * The one-argument form leaves isPlay at its default of false.
     */
    public DeviceFragmentPlayVideoMessageEvent(int position) {
        this.position = position;
    }

    public DeviceFragmentPlayVideoMessageEvent(boolean isPlay, int position) {
        this.isPlay = isPlay;
        this.position = position;
    }

}
