/*
 * Extends the GSY standard player with a play-state icon and a mute toggle that follows the system
 * music-stream volume. init inflates the custom layout, registers a VolumeChangeObserver whose
 * callbacks arrive in onVolumeChanged, and sets the mute icon from the current volume;
 * onVideoPlayerDestroy unregisters that observer. isMuteStatus is shared state, written both by
 * mute-icon clicks through setMuteSwitch and by volume callbacks. In fullscreen, the new player
 * copy gets the remembered audio-button visibility, and its back and fullscreen buttons route exit
 * handling to this inline instance.
 */
package com.garnevan.aicamera.view;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.media.AudioManager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.shuyu.gsyvideoplayer.utils.OrientationUtils;
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer;
import com.shuyu.gsyvideoplayer.video.base.GSYBaseVideoPlayer;
import com.shuyu.gsyvideoplayer.video.base.GSYVideoView;
import com.garnevan.aicamera.R;
import com.garnevan.aicamera.listener.VolumeChangeObserver;

public class EventVideoPlayer extends StandardGSYVideoPlayer implements VolumeChangeObserver.VolumeChangeListener {

    private ImageView mVideoStatus, mAudioStatus;
    /**
     * Mirrors the mute icon: true after the music volume reads zero or after a mute click. onClick
     * reads it to decide which way to toggle.
     */
    private boolean isMuteStatus;
    private VolumeChangeObserver mVolumeChangeObserver;

    public EventVideoPlayer(Context context, Boolean fullFlag) {
        super(context, fullFlag);
    }

    public EventVideoPlayer(Context context) {
        super(context);
    }

    public EventVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public int getLayoutId() {
        // The base player inflates this layout, so it must contain the video_status and
        // audio_status views that init looks up.
        return R.layout.video_player_event;
    }

    @Override
    protected void init(Context context) {
        // super.init runs first so the layout is inflated before findViewById looks for the status
        // icons.
        super.init(context);
        //系统音量变化监听
        mVolumeChangeObserver = new VolumeChangeObserver(context);
        // The receiver stays registered until onVideoPlayerDestroy, and each system volume change
        // reaches onVolumeChanged on this view.
        mVolumeChangeObserver.setVolumeChangeListener(this);
        mVolumeChangeObserver.registerReceiver();

        mVideoStatus = (ImageView) findViewById(R.id.video_status);
        mAudioStatus = (ImageView) findViewById(R.id.audio_status);
        // Clicks land in this class's onClick, which also passes them to the base player.
        mVideoStatus.setOnClickListener(this);
        mAudioStatus.setOnClickListener(this);

        showMuteSwitchByVolume();
        setTopContainerBgColor(context);
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        int i = view.getId();
        //处理点击
        if (i == R.id.video_status) {
            // The play-state icon replays a click on the base start button, so play, pause and
            // resume follow the base player's rules.
            mStartButton.performClick();
        }else if (i == R.id.audio_status) {
            // The toggle uses the tracked state rather than the live volume; e.g. with
            // isMuteStatus false, a click mutes the stream and shows the closed-voice icon.
            if (isMuteStatus) {
                setMuteSwitch(false);
                mAudioStatus.setImageDrawable(getResources().getDrawable(R.drawable.voice_play_icon));
            } else {
                setMuteSwitch(true);
                mAudioStatus.setImageDrawable(getResources().getDrawable(R.drawable.voice_close_icon));
            }
        }
    }

    /**
     * 按当前音量显示静音开关
     */
    public void showMuteSwitchByVolume() {
        showMuteSwitchByVolume(mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    /**
     * 音量监听
     * 显示对应的静音开关状态
     *
     * @param currentVolume 当前音量值
     */
    private void showMuteSwitchByVolume(int currentVolume) {
        // Only an exact zero counts as muted; a volume of 1 already shows the playing icon.
        if (currentVolume == 0) {
            isMuteStatus = true;
            mAudioStatus.setImageDrawable(getResources().getDrawable(R.drawable.voice_close_icon));
        } else {
            isMuteStatus = false;
            mAudioStatus.setImageDrawable(getResources().getDrawable(R.drawable.voice_play_icon));
        }
    }

    /**
     * 设置静音
     *
     * @param mute TRUE为静音
     */
    private void setMuteSwitch(boolean mute) {
        // The volume is read before any change, so the max and zero checks below see the level
        // from before this call.
        int currentVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        if (mute) {
            mAudioManager.setStreamMute(AudioManager.STREAM_MUSIC, true);
            // Besides muting, a stream at maximum volume is dropped to 0 with no flags, so no
            // system volume panel appears; lower levels keep their value under the mute.
            if (currentVolume == mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC)) {
                //音量为最大时设置音量为0
                mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
            }
        } else {
            mAudioManager.setStreamMute(AudioManager.STREAM_MUSIC, false);
            // Unmuting from zero restores half the maximum by integer division, e.g. a maximum of
            // 15 gives 7, and FLAG_SHOW_UI shows the system volume panel.
            if (currentVolume == 0) {
                //音量为0时恢复到最大音量的一半
                mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC) / 2, AudioManager.FLAG_SHOW_UI);
            }
        }
        // Recorded whether or not either volume adjustment above ran.
        isMuteStatus = mute;
    }

    /**
     * 播放开始按钮
     */
    @Override
    protected void updateStartImage() {
        super.updateStartImage();
        // While playing, the start button shows a plain colour resource instead of an icon; every
        // other state, error included, shows the play drawable.
        if (mStartButton instanceof ImageView) {
            ImageView imageView = (ImageView) mStartButton;
            if (mCurrentState == GSYVideoView.CURRENT_STATE_PLAYING) {
                imageView.setImageResource(R.color.black_transparent_100);
            } else if (mCurrentState == GSYVideoView.CURRENT_STATE_ERROR) {
                imageView.setImageResource(R.drawable.video_play);
            } else {
                imageView.setImageResource(R.drawable.video_play);
            }
        }

        // The small status icon shows the playing icon only in CURRENT_STATE_PLAYING and the stop
        // icon in every other state.
        if (mCurrentState == GSYVideoView.CURRENT_STATE_PLAYING) {
            mVideoStatus.setImageResource(R.drawable.video_play_icon);
        } else if (mCurrentState == GSYVideoView.CURRENT_STATE_ERROR) {
            mVideoStatus.setImageResource(R.drawable.video_stop_icon);
        } else {
            mVideoStatus.setImageResource(R.drawable.video_stop_icon);
        }
    }

    @Override
    protected void changeUiToNormal() {
        super.changeUiToNormal();
        // After the base normal-state layout, both control bars are forced visible and the thin
        // bottom progress bar hidden, so the controls stay on screen when idle.
        setViewShowState(mBottomContainer, VISIBLE);
        setViewShowState(mTopContainer, VISIBLE);
        setViewShowState(mBottomProgressBar, INVISIBLE);
    }

    @Override
    protected void hideAllWidget() {
        // The top bar takes the bottom bar's current visibility and the bottom bar keeps its own;
        // the thin progress bar shows only when the bottom bar is not visible. Only the start
        // button is always hidden.
        setViewShowState(mTopContainer, mBottomContainer.getVisibility());
        setViewShowState(mBottomContainer, mBottomContainer.getVisibility());
        setViewShowState(mBottomProgressBar, mBottomContainer.getVisibility() == VISIBLE ? INVISIBLE : VISIBLE);
        setViewShowState(mStartButton, INVISIBLE);
    }

    /**
     * 设置最上层播放显示控件的色值
     */
    private void setTopContainerBgColor(Context context) {
        // Landscape gets one top-bar background colour and every other orientation gets another;
        // called from init and again on each configuration change.
        if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            mTopContainer.setBackgroundColor(Color.parseColor("#77212121"));
        } else {
            mTopContainer.setBackgroundColor(Color.parseColor("#00000000"));
        }
    }

    @Override
    public void onConfigurationChanged(Activity activity, Configuration newConfig, OrientationUtils orientationUtils) {
        super.onConfigurationChanged(activity, newConfig, orientationUtils);
        // The activity is passed as the Context, so the new orientation is read from its
        // resources.
        setTopContainerBgColor(activity);
    }

    @Override
    public GSYBaseVideoPlayer startWindowFullscreen(Context context, boolean actionBar, boolean statusBar) {
        // The base class creates a separate player instance for fullscreen; the cast below expects
        // it to be of this class.
        GSYBaseVideoPlayer gsyBaseVideoPlayer = super.startWindowFullscreen(context, actionBar, statusBar);
        if (gsyBaseVideoPlayer != null) {
        EventVideoPlayer eventVideoPlayer = (EventVideoPlayer) gsyBaseVideoPlayer;
            // Copies the visibility last given to setAudioBtnVisible, GONE by default, onto the
            // fullscreen copy's mute icon.
            eventVideoPlayer.mAudioStatus.setVisibility(visible);
            // Both handlers capture this inline player, so exiting runs on it: a listener in
            // mBackFromFullScreenListener takes priority, otherwise onBackFullscreen is called.
            final EventVideoPlayer view = this;
            eventVideoPlayer.getBackButton().setOnClickListener(v -> {
                if (view.mBackFromFullScreenListener == null) {
                    view.onBackFullscreen();
                }else {
                    view.mBackFromFullScreenListener.onClick(v);
                }
            });
            // The fullscreen toggle on the copy exits exactly as its back button does.
            eventVideoPlayer.getFullscreenButton().setOnClickListener(v -> {
                if (view.mBackFromFullScreenListener == null) {
                    view.onBackFullscreen();
                }else {
                    view.mBackFromFullScreenListener.onClick(v);
                }
            });
        }
        // The base result is returned unchanged, null included.
        return gsyBaseVideoPlayer;
    }

    @Override
    public void onVolumeChanged(int volume) {
        // Only updates the icon and isMuteStatus; the stream volume is not changed here.
        showMuteSwitchByVolume(volume);
    }

    /**
     * Call when the player is discarded: init registered the volume receiver, and no other method
     * of this class unregisters it.
     */
    public void onVideoPlayerDestroy() {
        if (mVolumeChangeObserver != null) {
            //注销音量监听
            mVolumeChangeObserver.unregisterReceiver();
        }
    }

    /**
     * Kept so startWindowFullscreen can apply the same visibility to the fullscreen copy's mute
     * icon.
     */
    private int visible = View.GONE;
    public void setAudioBtnVisible(int visible) {
        this.visible = visible;
        mAudioStatus.setVisibility(visible);
    }

    /**
     * The icon is set to match isMute, showing the muted image only when isMute is true.
     */
    public void setInitMuteStatus(boolean isMute) {
        // Goes through setMuteSwitch, so the same max-to-zero and zero-to-half volume adjustments
        // apply before the icon is set.
        setMuteSwitch(isMute);
        mAudioStatus.setImageDrawable(getResources().getDrawable(isMute ? R.drawable.voice_close_icon : R.drawable.voice_play_icon));
    }

}
