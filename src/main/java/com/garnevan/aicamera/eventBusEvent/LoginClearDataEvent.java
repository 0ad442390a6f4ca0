/*
 * Payload-free signal; the explicit constructor takes no arguments and does nothing.
 */
package com.garnevan.aicamera.eventBusEvent;

/**
 * 清除图片，视频等数据
 */
public class LoginClearDataEvent {

    public LoginClearDataEvent() {
    }

}
