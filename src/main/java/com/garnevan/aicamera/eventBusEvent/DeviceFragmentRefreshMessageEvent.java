package com.garnevan.aicamera.eventBusEvent;

/**
 * 刷新列表
 */
public class DeviceFragmentRefreshMessageEvent {
}
