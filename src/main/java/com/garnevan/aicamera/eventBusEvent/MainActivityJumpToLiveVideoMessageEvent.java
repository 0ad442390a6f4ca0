/*
 * Carries a position and a play flag, both required by the single constructor, position first.
 */
package com.garnevan.aicamera.eventBusEvent;

public class MainActivityJumpToLiveVideoMessageEvent {

    public int position;
    public boolean isPlay ;


    public MainActivityJumpToLiveVideoMessageEvent(int position,boolean isPlay) {
        this.position = position;
        this.isPlay = isPlay ;
    }

}
