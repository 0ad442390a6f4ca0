/*
 * Wraps one public boolean, set at construction and writable afterward by any holder of the event.
 */
package com.garnevan.aicamera.eventBusEvent;

/**
 * 通知fragment是否要获取视频文件
 */

public class VideoLocalFragmentRetrieveVideosMessageEvent {
    public boolean needRetrieved;

    public VideoLocalFragmentRetrieveVideosMessageEvent(boolean needRetrieved) {
        this.needRetrieved = needRetrieved;
    }

}
