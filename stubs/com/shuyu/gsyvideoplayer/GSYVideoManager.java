// Stand-in for GSYVideoPlayer's GSYVideoManager: the one shared android.media.MediaPlayer and the full-screen bookkeeping.
package com.shuyu.gsyvideoplayer;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.media.MediaPlayer;
import android.os.Build;
import android.view.Surface;
import android.view.View;

import com.shuyu.gsyvideoplayer.video.base.GSYBaseVideoPlayer;
import com.shuyu.gsyvideoplayer.video.base.GSYVideoView;

public class GSYVideoManager implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

    /** View id of the full-screen player added to the activity's content view. */
    public static final int FULLSCREEN_ID = View.generateViewId();

    private static GSYVideoManager sInstance;
    private MediaPlayer mPlayer;
    private Surface mSurface;
    private float mSpeed = 1f;
    private GSYVideoView mListener;
    private GSYBaseVideoPlayer mLastListener;

    public static synchronized GSYVideoManager instance() {
        if (sInstance == null) sInstance = new GSYVideoManager();
        return sInstance;
    }

    /** Closes the full-screen player if one is open; true when it did. */
    public static boolean backFromWindowFull(Context context) {
        Activity activity = scanForActivity(context);
        GSYBaseVideoPlayer owner = instance().mLastListener;
        if (activity == null || activity.findViewById(FULLSCREEN_ID) == null || owner == null) return false;
        owner.onBackFullscreen();
        return true;
    }

    public static Activity scanForActivity(Context context) {
        while (context instanceof ContextWrapper && !(context instanceof Activity)) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        return context instanceof Activity ? (Activity) context : null;
    }

    /** The view that gets the player's events. */
    public GSYVideoView listener() {
        return mListener;
    }

    public void setListener(GSYVideoView listener) {
        mListener = listener;
    }

    /** The inline player while its full-screen copy is open. */
    public GSYBaseVideoPlayer lastListener() {
        return mLastListener;
    }

    public void setLastListener(GSYBaseVideoPlayer lastListener) {
        mLastListener = lastListener;
    }

    public MediaPlayer getPlayer() {
        return mPlayer;
    }

    public void prepare(String url, float speed) {
        releaseMediaPlayer();
        mSpeed = speed;
        // Plays through the platform MediaPlayer, whereas GSYVideoPlayer by default plays through
        // its IJK player core, which its player factory chooses.
        mPlayer = new MediaPlayer();
        mPlayer.setOnPreparedListener(this);
        mPlayer.setOnCompletionListener(this);
        mPlayer.setOnErrorListener(this);
        try {
            mPlayer.setDataSource(url);
            if (mSurface != null) mPlayer.setSurface(mSurface);
            mPlayer.prepareAsync();
        } catch (Exception e) {
            onError(mPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        }
    }

    public void setDisplay(Surface surface) {
        mSurface = surface;
        if (mPlayer != null) mPlayer.setSurface(surface);
    }

    public void setSpeed(float speed) {
        mSpeed = speed;
        if (mPlayer != null && mPlayer.isPlaying() && Build.VERSION.SDK_INT >= 23) {
            mPlayer.setPlaybackParams(mPlayer.getPlaybackParams().setSpeed(speed));
        }
    }

    public void releaseMediaPlayer() {
        if (mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        mp.start();
        if (mSpeed != 1f) setSpeed(mSpeed);
        if (mListener != null) mListener.onPrepared();
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        if (mListener != null) mListener.onAutoCompletion();
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        releaseMediaPlayer();
        if (mListener != null) mListener.onError(what, extra);
        return true;
    }
}
