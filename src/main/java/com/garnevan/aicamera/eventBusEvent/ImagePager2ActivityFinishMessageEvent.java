package com.garnevan.aicamera.eventBusEvent;

/**
 * 照片查看器退出事件
 */
public class ImagePager2ActivityFinishMessageEvent {
}
