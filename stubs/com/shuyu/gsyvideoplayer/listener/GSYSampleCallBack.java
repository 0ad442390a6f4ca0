// Stand-in for GSYVideoPlayer's GSYSampleCallBack: playback callbacks with empty defaults.
package com.shuyu.gsyvideoplayer.listener;

public class GSYSampleCallBack {

    /** Playback is prepared and has started; objects are the title and the player. */
    public void onPrepared(String url, Object... objects) {
    }

    /** The full-screen player was closed; objects are the title and the player. */
    public void onQuitFullscreen(String url, Object... objects) {
    }
}
