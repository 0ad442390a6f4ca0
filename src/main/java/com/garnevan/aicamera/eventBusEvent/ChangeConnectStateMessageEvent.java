/*
 * Carries an integer connection state, readable through the public field or through isState, which
 * returns that int unchanged.
 */
package com.garnevan.aicamera.eventBusEvent;

public class ChangeConnectStateMessageEvent {
    public int state;

    public ChangeConnectStateMessageEvent(int state) {
        this.state =state;
    }

    public void setState(int state) {
        this.state = state;
    }
    
    public int isState(){
        return this.state ;
    }

}
