/*
 * Holds one private boolean, lost, fixed at construction with no setter.
 */
package com.garnevan.aicamera.eventBusEvent;

/**
 * mqtt连接断开的事件
 */
public class MqttLostMessageEvent {

    private boolean lost ;

    public MqttLostMessageEvent(boolean lost) {
        this.lost = lost;
    }

}
