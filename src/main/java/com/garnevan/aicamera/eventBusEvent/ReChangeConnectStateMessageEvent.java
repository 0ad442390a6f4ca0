/*
 * Same shape as ChangeConnectStateMessageEvent: one public int state, also returned unchanged by
 * isState.
 */
package com.garnevan.aicamera.eventBusEvent;

public class ReChangeConnectStateMessageEvent {
    public int state;

    public ReChangeConnectStateMessageEvent(int state) {
        this.state =state;
    }

    public void setState(int state) {
        this.state = state;
    }
    
    public int isState(){
        return this.state ;
    }

}
