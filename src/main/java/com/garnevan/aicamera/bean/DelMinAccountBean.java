package com.garnevan.aicamera.bean;

/**
 * Reply to deleting a sub account; only the common head is read.
 */
public class DelMinAccountBean extends BaseBean {
}
