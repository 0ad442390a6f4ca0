/*
 * Single-field event whose public type string is set by the constructor without validation, so
 * null passes through.
 */
package com.garnevan.aicamera.eventBusEvent;

/**
 * 这个类用来发送连接事件，参数用来区分连接方式
 */

public class ConnectEvent {
    public String type;

    public ConnectEvent(String type) {
        this.type = type;
    }
}
