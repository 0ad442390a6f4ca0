/*
 * Plays one locally stored video, picked by index from the list held in VideoLocalFragment, and
 * surrounds it with pause, delete, share and SOS actions. onCreate reads the index and path first,
 * then initView sets up the GSY player, its cover image, the orientation helper and the progress
 * drawables, so videoPath must be set before initView runs. The flags isPlay and isPause are set
 * by the player callback and by the lifecycle methods. They decide whether configuration changes
 * reach the player and whether onDestroy releases it. Player actions always go through getCurPlay,
 * which prefers the fullscreen player while one is showing.
 */
package com.garnevan.aicamera.activity;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import cn.sharesdk.facebook.Facebook;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.instagram.Instagram;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.ShareContentCustomizeCallback;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;
import cn.sharesdk.youtube.Youtube;

import com.bumptech.glide.Glide;
import com.shuyu.gsyvideoplayer.GSYVideoManager;
import com.shuyu.gsyvideoplayer.builder.GSYVideoOptionBuilder;
import com.shuyu.gsyvideoplayer.listener.GSYSampleCallBack;
import com.shuyu.gsyvideoplayer.utils.OrientationUtils;
import com.shuyu.gsyvideoplayer.video.base.GSYVideoPlayer;
import com.garnevan.aicamera.R;
import com.garnevan.aicamera.base.BaseActivity;
import com.garnevan.aicamera.eventBusEvent.VideoLocalFragmentRetrieveVideosMessageEvent;
import com.garnevan.aicamera.fragment.VideoLocalFragment;
import com.garnevan.aicamera.listener.TiJiaoLintener;
import com.garnevan.aicamera.utils.LogUtils;
import com.garnevan.aicamera.utils.Mydialog;
import com.garnevan.aicamera.utils.ScreenSwitch;
import com.garnevan.aicamera.utils.ToastUtil;
import com.garnevan.aicamera.view.EventVideoPlayer;
import com.garnevan.aicamera.view.TitleLayout;

import java.io.File;
import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;

/**
 * Receives the title bar's left and right clicks; clicks on the four icons arrive in onClick,
 * because initView registers this activity as their listener.
 */
public class PlayVideo2Activity extends BaseActivity implements TitleLayout.OnLeftViewClickListener, TitleLayout.OnRightViewClickListener {
    private TitleLayout mTl;
    private EventVideoPlayer detailPlayer;
    /**
     * Starts empty and is replaced by the list entry in initData.
     */
    private String videoPath = "";


    private ImageView iv_sound;//播放视频静音
    private ImageView iv_delete;//删除视频
    private ImageView iv_share;//分享视频
    private ImageView iv_sos;//打电话给警方
    private Dialog dialog;//删除dialog
    /**
     * File for videoPath; the delete confirmation removes this file.
     */
    private File cacheFile;//删除的视频文件
    /**
     * Passed to setCacheWithPlay in the builder, so the builder's play-while-caching option is
     * off.
     */
    private boolean cache = false;
    private OrientationUtils orientationUtils;
    private GSYVideoOptionBuilder gsyVideoOptionBuilder;
    /**
     * Index into VideoLocalFragment.dataList, read from the "position" extra.
     */
    private int position;//视频的位置
    /**
     * Becomes true only in onPrepared, so rotation forwarding and the release in onDestroy happen
     * only after playback has been prepared.
     */
    private boolean isPlay;
    /**
     * True between onPause and onResume; it stops configuration changes from reaching the player
     * while the screen is in the background.
     */
    private boolean isPause;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_record_play2);
        // Order matters: initView uses videoPath for the cover image and for setUp.
        initData();
        initView();

    }

    private void initData() {
        Intent intent = getIntent();
        // Without an intent there is no index to read, so the screen closes.
        if (intent == null) {
            finish();
            return;
        }
        // A missing extra gives index 0, so the first entry of the list is played.
        position = intent.getIntExtra("position", 0);
        videoPath = VideoLocalFragment.dataList.get(position);
        cacheFile = new File(videoPath);
    }

    private void initView() {
        mTl = findViewById(R.id.tl_record_play);
        iv_sound = findViewById(R.id.iv_sound);
        iv_delete = findViewById(R.id.iv_delete);
        iv_share = findViewById(R.id.iv_share);
        iv_sos = findViewById(R.id.iv_sos);
        mTl.setOnLeftViewClickListener(this);
        mTl.setOnRightViewClickListener(this);
        iv_sound.setOnClickListener(this);
        iv_delete.setOnClickListener(this);
        iv_share.setOnClickListener(this);
        iv_sos.setOnClickListener(this);
        detailPlayer = (EventVideoPlayer) findViewById(R.id.detail_player);
        //增加封面
        ImageView imageView = new ImageView(this);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        Glide.with(context)
                .load(Uri.fromFile(new File(videoPath)))
                .into(imageView);

        // Hides the player's own title and back button and sets the enlarge and shrink icons
        // before the builder is applied.
        resolveNormalVideoUI();
        //设置播放速度
        detailPlayer.setSpeed(1.0f);
        // Playback starts muted.
        detailPlayer.setInitMuteStatus(true);
        //外部辅助的旋转，帮助全屏
        orientationUtils = new OrientationUtils(this, detailPlayer);
        //初始化不打开外部的旋转
        orientationUtils.setEnable(false);

        gsyVideoOptionBuilder = new GSYVideoOptionBuilder();
        // The options are collected here and only applied to detailPlayer by build below.
        gsyVideoOptionBuilder.setThumbImageView(imageView)
                .setNeedShowWifiTip(false)
                .setIsTouchWiget(true)
                .setRotateViewAuto(false)
                .setLockLand(false)//一全屏就锁屏横‘屏全屏’锁屏
                .setShowFullAnimation(false)//不显示全屏动画
                .setSeekRatio(1)//调节进度滑动的比例
                .setCacheWithPlay(cache)//播放边缓存
                .setVideoTitle("")
                .setIsTouchWigetFull(false)
                .setIsTouchWiget(false)
                .setVideoAllCallBack(new GSYSampleCallBack() {
                    @Override
                    public void onPrepared(String url, Object... objects) {
                        super.onPrepared(url, objects);
                        //开始播放了才能旋转和全屏
                        orientationUtils.setEnable(true);
                        isPlay = true;
                    }

                    @Override
                    public void onQuitFullscreen(String url, Object... objects) {
                        super.onQuitFullscreen(url, objects);
                        if (orientationUtils != null) {
                            orientationUtils.backToProtVideo();
                            detailPlayer.showMuteSwitchByVolume();
                        }
                    }
                });
        gsyVideoOptionBuilder.build(detailPlayer);

        final PlayVideo2Activity activity = this;
        // The fullscreen button first rotates to landscape through the helper, then opens the
        // library's fullscreen window; both true flags are passed straight through to the library.
        detailPlayer.getFullscreenButton().setOnClickListener(v -> {
            //直接横屏
            orientationUtils.resolveByClick();
            detailPlayer.startWindowFullscreen(activity, true, true);
        });
        //是否可以滑动调整
        detailPlayer.setLockClickListener((view, lock) -> {
            if (orientationUtils != null)
                orientationUtils.setEnable(!lock);//配合下方的onConfigurationChanged
        });

        // Binds the local path as the playback source, with an empty title.
        detailPlayer.setUp(videoPath, true, "");
        // The remaining calls only restyle the progress bars, the volume and progress dialogs, and
        // the audio button.
        detailPlayer.setBottomProgressBarDrawable(getResources().getDrawable(R.drawable.video_progressbar_shap));
        detailPlayer.setBottomShowProgressBarDrawable(getResources().getDrawable(R.drawable.video_progressbar_shap), getResources().getDrawable(R.drawable.video_progressbar_thumb));
        detailPlayer.setDialogVolumeProgressBar(getResources().getDrawable(R.drawable.volume_progressbar_shap));
        detailPlayer.setDialogProgressBar(getResources().getDrawable(R.drawable.video_progressbar_shap));
        detailPlayer.setDialogProgressColor(getResources().getColor(R.color.play_video_warn_content_tv_color), getResources().getColor(R.color.play_video_layout_bg));
        detailPlayer.setAudioBtnVisible(View.VISIBLE);

    }

    private void resolveNormalVideoUI() {
        //隐藏标题和返回按钮
        detailPlayer.getTitleTextView().setVisibility(View.GONE);
        detailPlayer.getBackButton().setVisibility(View.GONE);
        detailPlayer.setEnlargeImageRes(R.drawable.video_full_icon);
        detailPlayer.setShrinkImageRes(R.drawable.video_window_icon);

    }

    /**
     * Restores portrait first; if backFromWindowFull returns true, a fullscreen player was closed
     * and the activity stays open, otherwise back proceeds normally.
     */
    @Override
    public void onBackPressed() {
        if (orientationUtils != null) {
            orientationUtils.backToProtVideo();
        }
        if (GSYVideoManager.backFromWindowFull(this)) {
            return;
        }
        super.onBackPressed();
    }

    /**
     * Forwards the change only while playing and in the foreground, so the player is not resized
     * before it is prepared or while paused.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (isPlay && !isPause) {
            detailPlayer.onConfigurationChanged(this, newConfig, orientationUtils, true, true);
        }
    }

    /**
     * Pauses whichever player is current, inline or fullscreen, before the activity itself pauses.
     */
    @Override
    protected void onPause() {
        getCurPlay().onVideoPause();
        super.onPause();
        isPause = true;
    }


    /**
     * Resumes the current player unless the sound icon paused it, then clears isPause so rotation
     * forwarding works again.
     */
    @Override
    protected void onResume() {
        if (booSound) {
            getCurPlay().onVideoResume(false);
        }
        super.onResume();
        isPause = false;
    }


    /**
     * Release happens only if playback was prepared; the orientation listener and the inline
     * player are torn down in every case.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (isPlay) {
            getCurPlay().release();
        }
        if (orientationUtils != null)
            orientationUtils.releaseListener();

        detailPlayer.onVideoPlayerDestroy();
    }

    /**
     * The library returns a fullscreen player only while fullscreen is open; otherwise the inline
     * player is the one to control.
     */
    private GSYVideoPlayer getCurPlay() {
        if (detailPlayer.getFullWindowPlayer() != null) {
            return detailPlayer.getFullWindowPlayer();
        }
        return detailPlayer;
    }

    /**
     * On Android 7.0 and above, if notification policy access is not granted, the system settings
     * page for granting it is opened; on older versions nothing happens.
     */
    private void getDoNotDisturb() {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            if (!notificationManager.isNotificationPolicyAccessGranted()) { // 判断请求权限是否已经允许
                Intent intent = new Intent(android.provider.Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS);
                startActivity(intent);
            }
        }
    }

    /**
     * 打开静默模式：
     */
    private void silenceSwitchOn() {
        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        if (audioManager != null) {
            audioManager.setRingerMode(AudioManager.RINGER_MODE_SILENT);
            audioManager.setStreamMute(AudioManager.STREAM_MUSIC, true);
        }
    }

    /**
     * 关闭静默模式：
     */
    private void silenceSwitchOff() {
        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        if (audioManager != null) {
            audioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
            audioManager.setStreamMute(AudioManager.STREAM_MUSIC, false);
        }
    }

    /**
     * Despite the icon, this tracks paused versus playing. It is true while the video runs, and
     * each tap on iv_sound flips it.
     */
    private Boolean booSound = true;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_sound:
                // Example: first tap, booSound is true, so the icon becomes hsound, the current
                // player pauses and booSound becomes false; a second tap resumes and restores
                // bsound.
                if (booSound) {
                    iv_sound.setImageResource(R.drawable.hsound);
                    getCurPlay().onVideoPause();
                    booSound = false;
                } else {
                    iv_sound.setImageResource(R.drawable.bsound);
                    getCurPlay().onVideoResume(false);
                    booSound = true;
                }
                break;
            case R.id.iv_delete:
                showDeleteDialog();
                break;
            case R.id.iv_share:
                showShare(videoPath);
                break;
            case R.id.iv_sos:
                showPoliceDialog();
                break;
        }
    }

    //显示删除视频Dialog
    private void showDeleteDialog() {
        String title = getResources().getString(R.string.confirm_deletion);
        dialog = null;
        if (dialog == null) {
            dialog = Mydialog.getInstance().SfInfoDialog(0, context, title, new TiJiaoLintener() {
                @Override
                public void sure(Dialog dia) {
                    // The file is deleted only if it exists and is a regular file. The sticky
                    // event then lets the list fragment pick up the reload request even if it
                    // registers later, and the screen closes. If the file is already gone, only
                    // the dialog is dismissed.
                    if (cacheFile == null) return;
                    if (cacheFile.exists() && cacheFile.isFile()) {
                        cacheFile.delete();
                        cacheFile.deleteOnExit();
                        EventBus.getDefault().postSticky(new VideoLocalFragmentRetrieveVideosMessageEvent(true));
                        ScreenSwitch.finish(context);
                    }
                    dia.dismiss();
                }

                @Override
                public void cancel(Dialog dia) {
                    dia.dismiss();
                }
            });
        }
        dialog.show();
    }

    /**
     * Opens the share sheet for the given path with QQ, QZone, WeChat Moments and Instagram
     * hidden; the customize callback fills the share parameters for each platform when the user
     * picks one.
     */
    private void showShare(final String path) {
        LogUtils.i("videoPath=" + path);
        OnekeyShare oks = new OnekeyShare();
        //关闭sso授权
        oks.disableSSOWhenAuthorize();
        oks.addHiddenPlatform(QQ.NAME);
        oks.addHiddenPlatform(QZone.NAME);
        oks.addHiddenPlatform(WechatMoments.NAME);
        oks.addHiddenPlatform(Instagram.NAME);
        // 虚拟一键分享页面编辑界面的回调
        oks.setShareContentCustomizeCallback(new ShareContentCustomizeCallback() {
            @Override
            public void onShare(Platform platform, Platform.ShareParams shareParams) {
                //微博
                if (SinaWeibo.NAME.equals(platform.getName())) {
                    shareParams.setText(getResources().getString(R.string.app_name) + getResources().getString(R.string.Share));
                    shareParams.setFilePath(path);
                    ToastUtil.showShort(PlayVideo2Activity.this, getString(R.string.ssdk_oks_sharing));
                }
                //微信
                if (Wechat.NAME.equals(platform.getName())) {
                    shareParams.setShareType(Platform.SHARE_FILE);
                    shareParams.setTitle(getResources().getString(R.string.app_name) + getResources().getString(R.string.Share));
                    shareParams.setText(getResources().getString(R.string.app_name) + getResources().getString(R.string.Share));
                    shareParams.setImageData(getVideoThumbnail(path));
                    shareParams.setFilePath(path);
                    ToastUtil.showShort(PlayVideo2Activity.this, getString(R.string.ssdk_oks_sharing));
                }
                if (Instagram.NAME.equals(platform.getName())) {
                    shareParams.setText(getResources().getString(R.string.app_name) + getResources().getString(R.string.Share));
                    shareParams.setShareType(Platform.SHARE_VIDEO);
                    shareParams.setFilePath(path);
                    ToastUtil.showShort(PlayVideo2Activity.this, getString(R.string.ssdk_oks_sharing));
                }
                // Facebook and YouTube receive only the file path.
                if (Facebook.NAME.equals(platform.getName())) {
                    shareParams.setFilePath(path);
                    ToastUtil.showShort(PlayVideo2Activity.this, getString(R.string.ssdk_oks_sharing));
                }
                if (Youtube.NAME.equals(platform.getName())) {
                    shareParams.setFilePath(path);
                    ToastUtil.showShort(PlayVideo2Activity.this, getString(R.string.ssdk_oks_sharing));
                }
            }
        });
        // Each outcome of the share, whether failure, success or cancel, is reported with a short
        // toast; failures are also logged with the platform and action.
        oks.setCallback(new PlatformActionListener() {
            @Override
            public void onError(Platform platform, int action, Throwable throwable) {
                LogUtils.e("platform=" + platform.getName() + " ....i=" + action + ".....Throwable=" + throwable);
                ToastUtil.showShort(context, getResources().getString(R.string.Share_fail));
            }

            @Override
            public void onComplete(Platform platform, int action, HashMap<String, Object> result) {
                ToastUtil.showShort(context, getResources().getString(R.string.Share_Sucess));
            }

            @Override
            public void onCancel(Platform platform, int action) {
                ToastUtil.showShort(context, getResources().getString(R.string.cancel));
            }
        });
        // 启动分享GUI
        oks.show(PlayVideo2Activity.this);
    }

    private void showPoliceDialog() {
        Dialog dialog = Mydialog.getInstance().getCallingThePoliceDialog(this);
        dialog.show();
    }

    /**
     * Extracts a frame from the file for the WeChat preview; setDataSource throws if the path
     * cannot be opened.
     */
    public Bitmap getVideoThumbnail(final String filePath) {
        MediaMetadataRetriever media = new MediaMetadataRetriever();
        try {
            media.setDataSource(filePath);
            return media.getFrameAtTime();
        } finally {
            try {
                media.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The title's left button closes the screen, and the right button opens the same share sheet
     * as the share icon.
     */
    @Override
    public void onLeftViewClick(View v) {
        ScreenSwitch.finish(context);
    }

    @Override
    public void onRightViewClick(View v) {
        showShare(videoPath);
    }

    /**
     * Unless fullscreen is showing, the back key closes the screen through ScreenSwitch.finish, and
     * the event is still passed on to the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && detailPlayer.getFullWindowPlayer() == null) {
            ScreenSwitch.finish(context);
        }
        return super.onKeyDown(keyCode, event);
    }
}
