// Stand-in for GSYVideoPlayer's OrientationUtils: turns the activity between portrait and landscape, by click or by the device sensor while enabled.
package com.shuyu.gsyvideoplayer.utils;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.view.OrientationEventListener;

import com.shuyu.gsyvideoplayer.video.base.GSYBaseVideoPlayer;

public class OrientationUtils {

    private final Activity mActivity;
    private final OrientationEventListener mOrientationListener;
    private boolean mLandscape;

    /** The player is where the rotation is shown; this stand-in only turns the activity. */
    public OrientationUtils(Activity activity, GSYBaseVideoPlayer player) {
        mActivity = activity;
        mOrientationListener = new OrientationEventListener(activity.getApplicationContext()) {
            @Override
            public void onOrientationChanged(int rotation) {
                if (rotation < 0) return;
                if ((rotation >= 300 || rotation <= 30) && mLandscape) setLandscape(false);
                else if (rotation >= 60 && rotation <= 300 && (rotation <= 120 || rotation >= 240) && !mLandscape) setLandscape(true);
            }
        };
        mOrientationListener.enable();
    }

    /** Whether the sensor may turn the screen. */
    public void setEnable(boolean enable) {
        if (enable) mOrientationListener.enable();
        else mOrientationListener.disable();
    }

    public void resolveByClick() {
        setLandscape(!mLandscape);
    }

    public void backToProtVideo() {
        if (mLandscape) setLandscape(false);
    }

    public void releaseListener() {
        mOrientationListener.disable();
    }

    private void setLandscape(boolean landscape) {
        mLandscape = landscape;
        mActivity.setRequestedOrientation(landscape ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }
}
