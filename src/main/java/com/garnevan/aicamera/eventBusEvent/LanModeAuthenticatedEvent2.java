/*
 * Pairs an integer flag with an authentication result; both are set in the constructor, flag first
 * and then the boolean, and either can be changed afterward through its setter.
 */
package com.garnevan.aicamera.eventBusEvent;

public class LanModeAuthenticatedEvent2 {

    private boolean authenticated = false ;

    private int flag ;

    public LanModeAuthenticatedEvent2(int flag,boolean authenticated) {
        this.authenticated = authenticated;
        this.flag = flag ;
    }

    public boolean isAuthenticated() {
        return authenticated;
    }

    public void setAuthenticated(boolean authenticated) {
        this.authenticated = authenticated;
    }

    public int getFlag() {
        return flag;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }
}
