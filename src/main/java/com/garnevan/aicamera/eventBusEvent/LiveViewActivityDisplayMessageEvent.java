package com.garnevan.aicamera.eventBusEvent;

/**
 * 点击直播界面的时候 开启界面的按钮状态接口
 */
public class LiveViewActivityDisplayMessageEvent {
}
