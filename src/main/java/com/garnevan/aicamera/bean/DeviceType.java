package com.garnevan.aicamera.bean;

/**
 * 描述：获取产品类型
 */
public class DeviceType {
}
