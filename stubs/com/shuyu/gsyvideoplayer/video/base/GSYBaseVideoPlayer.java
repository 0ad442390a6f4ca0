// Stand-in for GSYVideoPlayer's GSYBaseVideoPlayer: full screen as a copy of the player laid over the activity's content.
package com.shuyu.gsyvideoplayer.video.base;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.shuyu.gsyvideoplayer.GSYVideoManager;
import com.shuyu.gsyvideoplayer.utils.OrientationUtils;

public abstract class GSYBaseVideoPlayer extends GSYVideoView {

    /** When set, the full-screen copy's back action calls it instead of onBackFullscreen. */
    protected View.OnClickListener mBackFromFullScreenListener;

    public GSYBaseVideoPlayer(Context context) {
        super(context);
    }

    public GSYBaseVideoPlayer(Context context, Boolean fullFlag) {
        super(context, fullFlag);
    }

    public GSYBaseVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        GSYBaseVideoPlayer owner = GSYVideoManager.instance().lastListener();
        // mBackFromFullScreenListener is never read here, so a click on the full-screen copy's
        // back button always reaches the owner's onBackFullscreen, unlike the library, where a set
        // listener takes that click instead.
        if (mIfCurrentIsFullscreen && owner != null && (v == mBackButton || v == mFullscreenButton)) {
            owner.onBackFullscreen();
        } else if (!mIfCurrentIsFullscreen && v == mFullscreenButton) {
            startWindowFullscreen(getContext(), true, true);
        }
    }

    /** Adds a copy of this player (same class, built with fullFlag true) over the activity and moves playback to it. */
    public GSYBaseVideoPlayer startWindowFullscreen(Context context, boolean actionBar, boolean statusBar) {
        Activity activity = GSYVideoManager.scanForActivity(context);
        if (activity == null) return null;
        ViewGroup content = activity.findViewById(android.R.id.content);
        View old = content.findViewById(GSYVideoManager.FULLSCREEN_ID);
        if (old != null) content.removeView(old);
        GSYBaseVideoPlayer full;
        try {
            full = getClass().getConstructor(Context.class, Boolean.class).newInstance(activity, true);
        } catch (ReflectiveOperationException e) {
            return null;
        }
        full.setId(GSYVideoManager.FULLSCREEN_ID);
        full.setBackgroundColor(Color.BLACK);
        full.mUrl = mUrl;
        full.mTitle = mTitle;
        full.mCache = mCache;
        full.mSpeed = mSpeed;
        full.mVideoAllCallBack = mVideoAllCallBack;
        full.mEnlargeImageRes = mEnlargeImageRes;
        full.mShrinkImageRes = mShrinkImageRes;
        full.mTitleTextView.setText(mTitle);
        if (mShrinkImageRes != 0) full.mFullscreenButton.setImageResource(mShrinkImageRes);
        content.addView(full, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        if (statusBar) activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        if (actionBar && activity.getActionBar() != null) activity.getActionBar().hide();
        GSYVideoManager m = GSYVideoManager.instance();
        m.setLastListener(this);
        if (isCurrentListener()) {
            m.setListener(full);
            full.addTextureView();
        }
        full.setStateAndUi(mCurrentState < 0 ? CURRENT_STATE_NORMAL : mCurrentState);
        return full;
    }

    /** The open full-screen copy, or null. */
    public GSYVideoPlayer getFullWindowPlayer() {
        Activity activity = GSYVideoManager.scanForActivity(getContext());
        View full = activity == null ? null : activity.findViewById(GSYVideoManager.FULLSCREEN_ID);
        return full instanceof GSYVideoPlayer ? (GSYVideoPlayer) full : null;
    }

    /** Removes the full-screen copy and moves playback back to this player. */
    public void onBackFullscreen() {
        Activity activity = GSYVideoManager.scanForActivity(getContext());
        GSYVideoPlayer full = getFullWindowPlayer();
        if (activity == null || full == null) return;
        ((ViewGroup) full.getParent()).removeView(full);
        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        if (activity.getActionBar() != null) activity.getActionBar().show();
        GSYVideoManager m = GSYVideoManager.instance();
        m.setLastListener(null);
        if (m.listener() == full) {
            m.setListener(this);
            addTextureView();
        }
        setStateAndUi(full.mCurrentState);
        if (mVideoAllCallBack != null) mVideoAllCallBack.onQuitFullscreen(mUrl, mTitle, this);
    }

    public void onConfigurationChanged(Activity activity, Configuration newConfig, OrientationUtils orientationUtils) {
        onConfigurationChanged(activity, newConfig, orientationUtils, true, true);
    }

    /** Landscape opens the full-screen copy, portrait closes it. */
    public void onConfigurationChanged(Activity activity, Configuration newConfig, OrientationUtils orientationUtils,
                                       boolean hideActionBar, boolean hideStatusBar) {
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (!mIfCurrentIsFullscreen && getFullWindowPlayer() == null) startWindowFullscreen(activity, hideActionBar, hideStatusBar);
        } else if (getFullWindowPlayer() != null) {
            onBackFullscreen();
            if (orientationUtils != null) orientationUtils.setEnable(true);
        }
    }
}
