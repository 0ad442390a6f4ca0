/*
 * Wraps a single public boolean, set at construction and writable by any holder afterward.
 */
package com.garnevan.aicamera.eventBusEvent;

/**
 * 接受是否需要加载图片事件
 */
public class PhotoLocalFragmentRetrievePicturesMessageEvent {
    public boolean needRetrieved;

    public PhotoLocalFragmentRetrievePicturesMessageEvent(boolean needRetrieved) {
        this.needRetrieved = needRetrieved;
    }

}
