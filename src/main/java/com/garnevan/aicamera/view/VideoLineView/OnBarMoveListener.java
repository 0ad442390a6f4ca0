/*
 * Callbacks a time ruler uses to report the selected time and the recorded span holding it (or
 * null), plus scale limits.
 */
package com.garnevan.aicamera.view.VideoLineView;

public interface OnBarMoveListener {

    // 拖动
    void onDragBar(long timeMillis, VideoInfo info);

    // 拖动后停止了，或滑动完成
    void onDragBarFinish(long timeMillis, VideoInfo info);

    // 双指缩放中或缩放结束
    void onBarMoving(long timeMillis, VideoInfo info);

    // 缩放到最小尺度
    void onMinScale();

    // 放大到最大尺度
    void onMaxScale();


}
