// Stand-in for GSYVideoPlayer's GSYVideoView: a plain player view (android.media.MediaPlayer on a TextureView) with the library's widgets and states.
package com.shuyu.gsyvideoplayer.video.base;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.shuyu.gsyvideoplayer.GSYVideoManager;
import com.shuyu.gsyvideoplayer.listener.GSYSampleCallBack;

import java.util.Locale;

public abstract class GSYVideoView extends FrameLayout implements View.OnClickListener {

    public static final int CURRENT_STATE_NORMAL = 0;
    public static final int CURRENT_STATE_PREPAREING = 1;
    public static final int CURRENT_STATE_PLAYING = 2;
    public static final int CURRENT_STATE_PAUSE = 5;
    public static final int CURRENT_STATE_AUTO_COMPLETE = 6;
    public static final int CURRENT_STATE_ERROR = 7;

    protected int mCurrentState = -1;
    protected boolean mIfCurrentIsFullscreen;
    protected AudioManager mAudioManager;
    protected String mUrl, mTitle;
    protected boolean mCache;
    protected float mSpeed = 1f;
    protected int mEnlargeImageRes, mShrinkImageRes;
    protected GSYSampleCallBack mVideoAllCallBack;

    protected View mStartButton;
    protected ViewGroup mTopContainer, mBottomContainer, mTextureViewContainer, mThumbImageViewLayout;
    protected ImageView mBackButton, mFullscreenButton;
    protected TextView mTitleTextView, mCurrentTimeTextView, mTotalTimeTextView;
    protected ProgressBar mBottomProgressBar, mLoadingProgressBar;
    protected SeekBar mProgressBar;

    private final Runnable mProgressTask = new Runnable() {
        @Override
        public void run() {
            MediaPlayer p = GSYVideoManager.instance().getPlayer();
            if (mCurrentState != CURRENT_STATE_PLAYING || p == null) return;
            showProgress(p.getCurrentPosition(), p.getDuration());
            postDelayed(this, 500);
        }
    };

    private final Runnable mHideTask = () -> {
        if (mCurrentState == CURRENT_STATE_PLAYING) hideAllWidget();
    };

    public GSYVideoView(Context context) {
        super(context);
        init(context);
    }

    public GSYVideoView(Context context, Boolean fullFlag) {
        super(context);
        mIfCurrentIsFullscreen = fullFlag;
        init(context);
    }

    public GSYVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /** Layout with the library's view ids (surface_container, thumb, layout_top, back, title, layout_bottom, current, progress, total, fullscreen, bottom_progressbar, loading, start); 0 or missing ids get plain widgets. */
    public abstract int getLayoutId();

    protected void init(Context context) {
        mAudioManager = (AudioManager) context.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
        // A layout id of 0 skips inflation here and leaves every widget to the plain fallbacks,
        // unlike the library, whose init inflates getLayoutId() unconditionally.
        if (getLayoutId() != 0) View.inflate(context, getLayoutId(), this);
        int match = ViewGroup.LayoutParams.MATCH_PARENT, wrap = ViewGroup.LayoutParams.WRAP_CONTENT;
        mTextureViewContainer = find("surface_container", new FrameLayout(context), this, new LayoutParams(match, match));
        mThumbImageViewLayout = find("thumb", new FrameLayout(context), this, new LayoutParams(match, match));
        mTopContainer = find("layout_top", new LinearLayout(context), this, new LayoutParams(match, wrap, Gravity.TOP));
        mBackButton = find("back", new ImageView(context), mTopContainer, new LinearLayout.LayoutParams(wrap, wrap));
        mTitleTextView = find("title", new TextView(context), mTopContainer, new LinearLayout.LayoutParams(wrap, wrap));
        mBottomContainer = find("layout_bottom", new LinearLayout(context), this, new LayoutParams(match, wrap, Gravity.BOTTOM));
        mCurrentTimeTextView = find("current", new TextView(context), mBottomContainer, new LinearLayout.LayoutParams(wrap, wrap));
        mProgressBar = find("progress", new SeekBar(context), mBottomContainer, new LinearLayout.LayoutParams(0, wrap, 1));
        mTotalTimeTextView = find("total", new TextView(context), mBottomContainer, new LinearLayout.LayoutParams(wrap, wrap));
        mFullscreenButton = find("fullscreen", new ImageView(context), mBottomContainer, new LinearLayout.LayoutParams(wrap, wrap));
        mBottomProgressBar = find("bottom_progressbar", new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal),
                this, new LayoutParams(match, wrap, Gravity.BOTTOM));
        mLoadingProgressBar = find("loading", new ProgressBar(context), this, new LayoutParams(wrap, wrap, Gravity.CENTER));
        mStartButton = find("start", new ImageView(context), this, new LayoutParams(wrap, wrap, Gravity.CENTER));
        mBackButton.setImageResource(android.R.drawable.ic_menu_revert);
        mFullscreenButton.setImageResource(android.R.drawable.ic_menu_crop);
        mBottomProgressBar.setMax(100);
        mProgressBar.setMax(100);
        for (View v : new View[]{mStartButton, mBackButton, mFullscreenButton, mTextureViewContainer}) v.setOnClickListener(this);
        mProgressBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                MediaPlayer p = GSYVideoManager.instance().getPlayer();
                if (p != null && isCurrentListener() && (mCurrentState == CURRENT_STATE_PLAYING || mCurrentState == CURRENT_STATE_PAUSE)) {
                    p.seekTo(seekBar.getProgress() * p.getDuration() / 100);
                }
            }
        });
    }

    @SuppressWarnings("unchecked")
    private <T extends View> T find(String idName, T fallback, ViewGroup parent, ViewGroup.LayoutParams lp) {
        int id = getResources().getIdentifier(idName, "id", getContext().getPackageName());
        View v = id == 0 ? null : findViewById(id);
        if (v != null) return (T) v;
        parent.addView(fallback, lp);
        return fallback;
    }

    public void setThumbImageView(View view) {
        mThumbImageViewLayout.removeAllViews();
        mThumbImageViewLayout.addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setVideoAllCallBack(GSYSampleCallBack callBack) {
        mVideoAllCallBack = callBack;
    }

    public boolean setUp(String url, boolean cacheWithPlay, String title) {
        mUrl = url;
        mCache = cacheWithPlay;
        mTitle = title;
        mTitleTextView.setText(title);
        setStateAndUi(CURRENT_STATE_NORMAL);
        return true;
    }

    protected boolean isCurrentListener() {
        return GSYVideoManager.instance().listener() == this;
    }

    @Override
    public void onClick(View v) {
        if (v == mStartButton) {
            clickStartIcon();
        } else if (v == mTextureViewContainer && mCurrentState == CURRENT_STATE_PLAYING) {
            if (mBottomContainer.getVisibility() == VISIBLE) hideAllWidget();
            else setStateAndUi(CURRENT_STATE_PLAYING);
        }
    }

    private void clickStartIcon() {
        MediaPlayer p = GSYVideoManager.instance().getPlayer();
        if (mCurrentState == CURRENT_STATE_PLAYING && p != null) {
            p.pause();
            setStateAndUi(CURRENT_STATE_PAUSE);
        } else if (mCurrentState == CURRENT_STATE_PAUSE && p != null) {
            p.start();
            setStateAndUi(CURRENT_STATE_PLAYING);
        } else if (mCurrentState != CURRENT_STATE_PREPAREING && mUrl != null) {
            GSYVideoManager.instance().setListener(this);
            addTextureView();
            setStateAndUi(CURRENT_STATE_PREPAREING);
            GSYVideoManager.instance().prepare(mUrl, mSpeed);
        }
    }

    /** A fresh TextureView whose surface becomes the player's output. */
    protected void addTextureView() {
        mTextureViewContainer.removeAllViews();
        TextureView view = new TextureView(getContext());
        view.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
                GSYVideoManager.instance().setDisplay(new Surface(surface));
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                return true;
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture surface) {
            }
        });
        mTextureViewContainer.addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
    }

    public void onPrepared() {
        setStateAndUi(CURRENT_STATE_PLAYING);
        if (mVideoAllCallBack != null) mVideoAllCallBack.onPrepared(mUrl, mTitle, this);
    }

    public void onAutoCompletion() {
        MediaPlayer p = GSYVideoManager.instance().getPlayer();
        if (p != null) showProgress(p.getDuration(), p.getDuration());
        setStateAndUi(CURRENT_STATE_AUTO_COMPLETE);
    }

    public void onError(int what, int extra) {
        setStateAndUi(CURRENT_STATE_ERROR);
    }

    public void onVideoPause() {
        MediaPlayer p = GSYVideoManager.instance().getPlayer();
        if (mCurrentState == CURRENT_STATE_PLAYING && p != null && isCurrentListener()) {
            p.pause();
            setStateAndUi(CURRENT_STATE_PAUSE);
        }
    }

    /**
     * The seek argument is ignored here, so resume only restarts the paused shared player, unlike
     * the library, where seek true first seeks back to the position saved at pause.
     */
    public void onVideoResume(boolean seek) {
        MediaPlayer p = GSYVideoManager.instance().getPlayer();
        if (mCurrentState == CURRENT_STATE_PAUSE && p != null && isCurrentListener()) {
            p.start();
            setStateAndUi(CURRENT_STATE_PLAYING);
        }
    }

    /** Frees the shared player if this view (or its full-screen copy) is using it. */
    public void release() {
        GSYVideoManager m = GSYVideoManager.instance();
        if (m.listener() == this || m.lastListener() == this) {
            m.releaseMediaPlayer();
            m.setListener(null);
        }
        removeCallbacks(mProgressTask);
        removeCallbacks(mHideTask);
        mCurrentState = CURRENT_STATE_NORMAL;
    }

    protected void setStateAndUi(int state) {
        mCurrentState = state;
        removeCallbacks(mProgressTask);
        removeCallbacks(mHideTask);
        if (state == CURRENT_STATE_NORMAL) {
            showProgress(0, 0);
            changeUiToNormal();
            return;
        }
        setViewShowState(mTopContainer, VISIBLE);
        setViewShowState(mBottomContainer, VISIBLE);
        setViewShowState(mBottomProgressBar, INVISIBLE);
        setViewShowState(mLoadingProgressBar, state == CURRENT_STATE_PREPAREING ? VISIBLE : INVISIBLE);
        setViewShowState(mStartButton, state == CURRENT_STATE_PREPAREING ? INVISIBLE : VISIBLE);
        setViewShowState(mThumbImageViewLayout, state == CURRENT_STATE_AUTO_COMPLETE || state == CURRENT_STATE_ERROR ? VISIBLE : INVISIBLE);
        updateStartImage();
        if (state == CURRENT_STATE_PLAYING) {
            post(mProgressTask);
            postDelayed(mHideTask, 2500);
        }
    }

    protected void changeUiToNormal() {
        setViewShowState(mTopContainer, VISIBLE);
        setViewShowState(mBottomContainer, INVISIBLE);
        setViewShowState(mStartButton, VISIBLE);
        setViewShowState(mLoadingProgressBar, INVISIBLE);
        setViewShowState(mThumbImageViewLayout, VISIBLE);
        setViewShowState(mBottomProgressBar, INVISIBLE);
        updateStartImage();
    }

    /** Hides the controls while playing, leaving the thin bottom progress bar. */
    protected void hideAllWidget() {
        setViewShowState(mBottomContainer, INVISIBLE);
        setViewShowState(mTopContainer, INVISIBLE);
        setViewShowState(mBottomProgressBar, VISIBLE);
        setViewShowState(mStartButton, INVISIBLE);
    }

    protected void updateStartImage() {
        if (mStartButton instanceof ImageView) {
            ((ImageView) mStartButton).setImageResource(mCurrentState == CURRENT_STATE_PLAYING
                    ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play);
        }
    }

    protected void setViewShowState(View view, int visibility) {
        if (view != null) view.setVisibility(visibility);
    }

    private void showProgress(int position, int duration) {
        int percent = duration > 0 ? (int) (position * 100L / duration) : 0;
        mProgressBar.setProgress(percent);
        mBottomProgressBar.setProgress(percent);
        mCurrentTimeTextView.setText(time(position));
        mTotalTimeTextView.setText(time(duration));
    }

    private static String time(int ms) {
        int s = Math.max(0, ms) / 1000;
        return String.format(Locale.US, "%02d:%02d", s / 60, s % 60);
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(mProgressTask);
        removeCallbacks(mHideTask);
        super.onDetachedFromWindow();
    }
}
