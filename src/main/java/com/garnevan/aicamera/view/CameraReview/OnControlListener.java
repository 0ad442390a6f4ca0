package com.garnevan.aicamera.view.CameraReview;

/**
 * Callbacks from the playback controls to the code that loads and records video.
 */
public interface OnControlListener {

    /**
     * 开启/关闭 横竖屏
     *
     * @param enable
     */
    void onFullScreen(boolean enable);

    /**
     * 开始请求视频
     *
     * @param startTimeSecondsSinceEpoch
     */
    void onStartLoadVideo(long startTimeSecondsSinceEpoch,float scale);

    /**
     * 停止请求视频(不是重置)
     */
    void onPauseLoadVideo();

    /**
     * 截图
     */
    void onScreenCapture();

    /**
     * 开始录像
     */
    void onStartScreenRecord();

    /**
     * 停止录像
     */
    void onStopScreenRecord();

    /**
     * 切换播放速度
     * 传入播放速度的倍数值
     * @param speed
     */
    void onSwitchSpeed(int speed);


    void onLoadVideoInfo();

    void onCurrentTimeEventType(int type);
}
