package com.garnevan.aicamera.bean;

/**
 * Entry type of ChoiceDeviceActivity's stringList, which the screen declares but never fills; the
 * device choices themselves travel as GetDeviceIdBean.CameraModelsBean.
 */
public class ChoiceDeviceBean {
}
