// Stand-in for GSYVideoPlayer's GSYVideoOptionBuilder: collects the options and applies them to a player in build().
package com.shuyu.gsyvideoplayer.builder;

import android.view.View;

import com.shuyu.gsyvideoplayer.listener.GSYSampleCallBack;
import com.shuyu.gsyvideoplayer.video.base.GSYVideoView;

public class GSYVideoOptionBuilder {

    private View mThumbImageView;
    private GSYSampleCallBack mCallBack;

    public GSYVideoOptionBuilder setThumbImageView(View view) {
        mThumbImageView = view;
        return this;
    }

    public GSYVideoOptionBuilder setVideoAllCallBack(GSYSampleCallBack callBack) {
        mCallBack = callBack;
        return this;
    }

    // The plain player has no Wi-Fi prompt, touch gestures, sensor rotation of its own or
    // full-screen animation, so these options are accepted and have no effect.
    public GSYVideoOptionBuilder setNeedShowWifiTip(boolean needShowWifiTip) { return this; }
    public GSYVideoOptionBuilder setIsTouchWiget(boolean isTouchWiget) { return this; }
    public GSYVideoOptionBuilder setIsTouchWigetFull(boolean isTouchWigetFull) { return this; }
    public GSYVideoOptionBuilder setRotateViewAuto(boolean rotateViewAuto) { return this; }
    public GSYVideoOptionBuilder setLockLand(boolean lockLand) { return this; }
    public GSYVideoOptionBuilder setShowFullAnimation(boolean showFullAnimation) { return this; }
    public GSYVideoOptionBuilder setSeekRatio(float seekRatio) { return this; }

    // Title and cache flag only take effect with a URL given to the builder, as in the library;
    // this app passes them to setUp instead.
    public GSYVideoOptionBuilder setVideoTitle(String videoTitle) { return this; }
    public GSYVideoOptionBuilder setCacheWithPlay(boolean cacheWithPlay) { return this; }

    public void build(GSYVideoView player) {
        if (mThumbImageView != null) player.setThumbImageView(mThumbImageView);
        player.setVideoAllCallBack(mCallBack);
    }
}
