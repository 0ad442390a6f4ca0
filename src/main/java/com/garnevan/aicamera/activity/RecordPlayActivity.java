/*
 * Plays back a device-recorded alert video. It reads the alert extras, initializes the IOTC and AV
 * libraries, posts a query for the alerts in the time window and fills a swipe list with them.
 * Each alert's createTime gives a cache file name (deviceId + timestamp + ".mp4") and the date
 * fields for a playback request. When that file is missing, a VideoNetThread worker connects to
 * the device, sends the request, writes the received frames into the file and posts PLAY to the
 * main-thread handler, which plays the file in the GSY player. The steps share fields (fileName,
 * the time fields, LocalUrl, cacheFile, deleteIndex), so formatTimeString must run before any path
 * or request is built.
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
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;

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
import com.shuyu.gsyvideoplayer.listener.LockClickListener;
import com.shuyu.gsyvideoplayer.utils.OrientationUtils;
import com.shuyu.gsyvideoplayer.video.base.GSYVideoPlayer;
import com.garnevan.aicamera.R;
import com.garnevan.aicamera.adapter.PlayVideoRecyclerAdapter;
import com.garnevan.aicamera.base.BaseActivity;
import com.garnevan.aicamera.base.BaseUrl;
import com.garnevan.aicamera.base.Constants;
import com.garnevan.aicamera.bean.PlayVideoWarnMsgBean;
import com.garnevan.aicamera.listener.OnItemClickListener;
import com.garnevan.aicamera.listener.TiJiaoLintener;
import com.garnevan.aicamera.net.OkHttp3Utils;
import com.garnevan.aicamera.utils.GsonObjectCallback;
import com.garnevan.aicamera.utils.JumpActivityManager;
import com.garnevan.aicamera.utils.LogUtils;
import com.garnevan.aicamera.utils.Mydialog;
import com.garnevan.aicamera.utils.ScreenSwitch;
import com.garnevan.aicamera.utils.TimeUtils;
import com.garnevan.aicamera.utils.ToastUtil;
import com.garnevan.aicamera.utils.Tools;
import com.garnevan.aicamera.utils.UtilSharedPreference;
import com.garnevan.aicamera.view.EventVideoPlayer;
import com.garnevan.aicamera.view.TitleLayout;
import com.tutk.IOTC.AVAPIs;
import com.tutk.IOTC.IOTCAPIs;
import com.yanzhenjie.recyclerview.SwipeMenu;
import com.yanzhenjie.recyclerview.SwipeMenuCreator;
import com.yanzhenjie.recyclerview.SwipeMenuItem;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

/***********************
 * 历史视频回看
 **********************/
public class RecordPlayActivity extends BaseActivity implements OnItemClickListener, TitleLayout.OnLeftViewClickListener, TitleLayout.OnRightViewClickListener {
    /**
     * Path of the cache file now selected. The pull and playback paths set it, and the PLAY
     * handler and the share actions read it; until one of them runs it stays "", and that is what
     * share receives.
     */
    private String LocalUrl = "";
    private static final int PLAYER_DATA_READY = 1;
    private ImageView iv_sound, iv_delete, iv_share, iv_sos;
    private EventVideoPlayer detailPlayer;
    //外部辅助的旋转，帮助全屏
    private OrientationUtils orientationUtils;
    /**
     * isPlay turns true only in onPrepared, and it gates both configuration forwarding and the
     * release in onDestroy. onPause and onResume set and clear isPause.
     */
    private boolean isPlay, isPause;
    private File rootFolder;
    private GSYVideoOptionBuilder gsyVideoOptionBuilder;
    /**
     * Passed to setCacheWithPlay on the option builder, so the player is configured without
     * play-time caching.
     */
    private boolean cache = false;
    private TitleLayout mTl;
    /**
     * Worker running VideoNetThread. stopThreadSyn interrupts and joins it; the reference is kept
     * afterwards, and join on a finished thread returns at once.
     */
    private Thread videoNetThread = null; //pull video thread
    private Dialog mLoadingDialog = null;//视频加载弹窗
    /**
     * Volatile because both the worker thread and the main thread reassign it.
     */
    private volatile File cacheFile;
    /**
     * Decides what deleteFile does: 1 deletes cacheFile and 0 keeps it. The worker sets 0 once it
     * gets its final frame, and playback of an existing file also sets 0.
     */
    private volatile int deleteIndex = 1;
    /**
     * Message codes for MyHandler: PLAY plays LocalUrl, SHOW enables the action icons and FAIL
     * dismisses the loader with a failure toast.
     */
    private static final int PLAY = 0x123;
    private static final int SHOW = 0x222;
    private static final int FAIL = 0x333;
    /**
     * Filled by formatTimeString from the last map that TimeUtils.getTimes returns, then packed
     * into the request bytes by startPullVideoFromDevice.
     */
    private int year;
    private int month;
    private int day;
    private int hour;
    private int min;
    private int second;
    private SwipeRecyclerView mRv;
    private PlayVideoRecyclerAdapter mRvAdapter;
    private ArrayList<PlayVideoWarnMsgBean.ListImagesBean> mList;
    /**
     * deviceId, startTime, content, status, imgAddress and endTime come from the launching
     * intent's extras; deviceId is also the prefix of every cache file name.
     */
    private String deviceId = "";
    private String startTime = "";
    private String content = "";
    private String fileName = "";
    private String status = "";
    private String imgAddress = "";
    private String endTime = "";
    /**
     * Set inside the worker before the AV client starts, and fed to Tools.tutukPassWord together
     * with deviceId.
     */
    private String uid;
    /**
     * Library handles, -1 until the worker or initData sets them. closeIOTC passes avClient and
     * tmpSID to the stop and close calls even when they are still -1.
     */
    private int avClient = -1;
    private int tmpSID = -1;
    private int sid = -1;
    private int initRet = -1;
    private int initAV = -1;
    /**
     * Loop flag for the worker. It is volatile so that stopThreadSyn on the main thread and the
     * worker's own stop after the final frame are both seen.
     */
    private volatile boolean bIsRunning = false;
    private Dialog dialog = null;
    /**
     * Tracks the sound icon. false means the user paused playback from the icon, and onResume then
     * leaves the video paused.
     */
    private Boolean booSound = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_record_play2);
        // initData can call finish() and return early, but the following setup still runs.
        // setNoClick(0) keeps the four action icons disabled until SHOW arrives.
        initData();
        NewFile();
        initView();
        initTitle();
        setNoClick(0);
    }

    private void NewFile() {
        // Cache folder is <external storage>/<app_name>/Record/VideoCache/, and every cache file
        // path is built under it.
        rootFolder = new File(Environment.getExternalStorageDirectory()
                .getAbsolutePath() + "/" + getString(R.string.app_name) + "/Record/VideoCache/");
        // A false result from mkdirs is ignored; only a SecurityException is caught.
        if (!rootFolder.exists()) {
            try {
                rootFolder.mkdirs();  // if not exist, create
            } catch (SecurityException e) {
                e.getStackTrace();
            }
        }
    }

    /**
     * Output streams that the worker opens for each pull and closes when its loop ends.
     */
    private FileOutputStream outputStream = null;
    private BufferedOutputStream bufferedOutputStream = null;
    /**
     * Request payload built by startPullVideoFromDevice and sent by the worker, so it must be set
     * before the thread starts.
     */
    private byte[] bytes = null;

    /**
     * Replaced on every formatTimeString call with the date parts of one createTime.
     */
    private List<Map<String, Integer>> mapList = new ArrayList<>();

    private void initData() {
        Intent i = getIntent();
        if (i == null) {
            finish();
            return;
        }
        Bundle bun = i.getExtras();
        if (bun == null) {
            finish();
            return;
        }
        deviceId = bun.getString("deviceId");
        imgAddress = bun.getString("imgAddress");
        status = bun.getString("status");
        startTime = bun.getString("startTime");
        content = bun.getString("content");
        endTime = bun.getString("endTime");
        // Drops everything from the first '.', so a value ending in ".0" loses that fraction. Both
        // extras must be present here.
        startTime = startTime.split("\\.")[0];
        endTime = endTime.split("\\.")[0];
        // Both libraries must initialize before any session. On failure FAIL is posted, which
        // shows the pull-failed toast, and the alert query is skipped.
        initRet = IOTCAPIs.IOTC_Initialize2(0);
        if (initRet < 0) {
            MyHandler.sendEmptyMessage(FAIL);
            return;
        }
        // The meaning of the argument 4 is not explained here.
        initAV = AVAPIs.avInitialize(4);
        if (initAV < 0) {
            MyHandler.sendEmptyMessage(FAIL);
            return;
        }

        // The query runs only after both initializations succeed; its response is what starts the
        // first pull.
        getWarningDataByTime();
    }

    private void showDialog() {
        // Created once and then reused for every later pull.
        if (mLoadingDialog == null) {
            mLoadingDialog = Mydialog.getInstance().JuhuaDialog(context,
                    getResources().getString(R.string.dialog_loading),
                    getResources().getColor(R.color.text_black_lightblack));
        }
        mLoadingDialog.show();
    }

    private void dismissDialog(boolean isVideoPullFailed) {
        if (null != mLoadingDialog) {
            mLoadingDialog.dismiss();
        }

        // true also shows the pull-failed toast, and the FAIL message uses it this way.
        if (isVideoPullFailed) {
            ToastUtil.showShort(this, R.string.play_video_video_pull_failed);
        }
    }

    @Override
    protected void onResume() {
        // getCurPlay targets the fullscreen player when one exists, so pause and resume reach
        // whichever view is showing. A video paused with the sound icon stays paused.
        if (booSound) {
            getCurPlay().onVideoResume(false);
        }
        super.onResume();
        // isPause is read by onConfigurationChanged, so clearing it here lets rotation reach the
        // player again.
        isPause = false;
    }

    private void initView() {
        mTl = (TitleLayout) findViewById(R.id.tl_record_play);
        detailPlayer = (EventVideoPlayer) findViewById(R.id.detail_player);

        //增加封面
        ImageView imageView = new ImageView(this);
        // Cover image shown before playback, loaded from imgAddress and handed to the builder as
        // the thumbnail.
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        Glide.with(context).load(imgAddress).into(imageView);

        resolveNormalVideoUI();

        //设置旋转
        detailPlayer.setSpeed(1);
        // Rotation stays disabled until onPrepared, so fullscreen rotation cannot happen before a
        // file is playing.
        orientationUtils = new OrientationUtils(this, detailPlayer);
        //禁止滑动切屏
        orientationUtils.setEnable(false);

        gsyVideoOptionBuilder = new GSYVideoOptionBuilder();
        gsyVideoOptionBuilder.setThumbImageView(imageView)
                .setIsTouchWiget(true)
                .setRotateViewAuto(false)
                .setLockLand(false)
                .setShowFullAnimation(false)
                .setSeekRatio(1)
                .setCacheWithPlay(cache)
                .setVideoTitle("")
                .setIsTouchWigetFull(false)
                .setIsTouchWiget(false)
                .setVideoAllCallBack(new GSYSampleCallBack() {
                    @Override
                    public void onPrepared(String url, Object... objects) {
                        super.onPrepared(url, objects);
                        //开始播放了才能旋转和全屏
                        orientationUtils.setEnable(true);
                        // Marks that a file is prepared; onDestroy releases the player only when
                        // this is set.
                        isPlay = true;
                    }

                    @Override
                    public void onQuitFullscreen(String url, Object... objects) {
                        super.onQuitFullscreen(url, objects);
                        if (orientationUtils != null) {
                            // Returns the screen to portrait when fullscreen ends.
                            orientationUtils.backToProtVideo();
                        }
                    }
                });
        gsyVideoOptionBuilder.build(detailPlayer);
        detailPlayer.getFullscreenButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Rotates first and then opens the fullscreen window. While that window exists,
                // getCurPlay returns its player.
                orientationUtils.resolveByClick();
                detailPlayer.startWindowFullscreen(RecordPlayActivity.this, true, true);
            }
        });
        detailPlayer.setLockClickListener(new LockClickListener() {
            @Override
            public void onClick(View view, boolean lock) {
                if (orientationUtils != null) {
                    // A locked player also disables rotation, and unlocking enables it again.
                    orientationUtils.setEnable(!lock);
                }
            }
        });

        //底部进度条
        detailPlayer.setBottomProgressBarDrawable(getResources().getDrawable(R.drawable.video_progressbar_shap));
        detailPlayer.setBottomShowProgressBarDrawable(
                getResources().getDrawable(R.drawable.video_progressbar_shap), getResources().getDrawable(R.drawable.video_progressbar_thumb));
        //音量调整
        detailPlayer.setDialogVolumeProgressBar(getResources().getDrawable(R.drawable.volume_progressbar_shap));
        detailPlayer.setDialogProgressBar(getResources().getDrawable(R.drawable.video_progressbar_shap));
        //快进进度
        detailPlayer.setDialogProgressColor(getResources().getColor(R.color.play_video_warn_content_tv_color),
                getResources().getColor(R.color.play_video_layout_bg));

        initSwipeToLoadLayout();
        iv_sound = (ImageView) findViewById(R.id.iv_sound);
        iv_delete = (ImageView) findViewById(R.id.iv_delete);
        iv_share = (ImageView) findViewById(R.id.iv_share);
        iv_sos = (ImageView) findViewById(R.id.iv_sos);
        initEvent();
    }

    private void initSwipeToLoadLayout() {
        mRv = (SwipeRecyclerView) findViewById(R.id.swipe_target);
        // mList is the same list the adapter holds; the query response appends to it and refreshes
        // the adapter.
        mList = new ArrayList<>(10);
        //设为线性布局，也可设置网格布局：setLayoutManager(new GridLayoutManager(this, 2));
        mRv.setLayoutManager(new LinearLayoutManager(this));
        //添加分割线
        DividerItemDecoration itemDecoration = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        itemDecoration.setDrawable(getResources().getDrawable(R.color.play_video_layout_bg));
        mRv.addItemDecoration(itemDecoration);
        //添加适配器
        mRvAdapter = new PlayVideoRecyclerAdapter(this, mList);
        //添加侧滑菜单
        mRv.setSwipeMenuCreator(mSwipeMenuCreator);
        //关闭条目滑动
        mRv.setItemViewSwipeEnabled(false);
        mRv.setOnItemMenuClickListener((menuBridge, adapterPosition) -> {
            // The swipe delete removes the cache file of the swiped item.
            File itemFile = new File(rootFolder.getAbsolutePath() + "/" + deviceId
                    + TimeUtils.dateToStamp(TimeUtils.getMyDate(mList.get(adapterPosition).getCreateTime())) + ".mp4");
            // The file name is built the same way as in formatTimeString, so it matches the file a
            // pull wrote. The screen is left only when that file existed; otherwise the swipe does
            // nothing, and onBackPressed may also delete the current cacheFile when deleteIndex is
            // 1.
            if (itemFile.exists() && itemFile.isFile()) {
                itemFile.delete();
                onBackPressed();
            }
        });
        mRv.setAdapter(mRvAdapter);
        mRvAdapter.setOnItemClickListener(this);//条目点击
    }

    @Override
    protected void onPause() {
        // Pauses whichever player is showing. isPause then blocks configuration forwarding until
        // onResume.
        getCurPlay().onVideoPause();
        super.onPause();
        isPause = true;
    }

    private void initTitle() {
        mTl.setMiddleText(R.string.Alerts);
    }

    private void initEvent() {
        mTl.setOnLeftViewClickListener(this);
        mTl.setOnRightViewClickListener(this);
        iv_sound.setOnClickListener(this);
        iv_delete.setOnClickListener(this);
        iv_share.setOnClickListener(this);
        iv_sos.setOnClickListener(this);

    }

    private void closeIOTC() {
        // The worker must be stopped and joined first so that it has left its receive loop before
        // its client and session are closed.
        stopThreadSyn();
        AVAPIs.avClientStop(avClient);
        IOTCAPIs.IOTC_Session_Close(tmpSID);
    }

    private void deleteFile() {
        LogUtils.d("deleteIndex=" + deleteIndex);
        // Only 1 deletes the file. For example, a pull cut off by a remote close leaves 1, so the
        // partial file goes; a pull that reached its final frame set 0, so the file stays.
        if (deleteIndex == 1) {
            LogUtils.d("cacheFile=" + cacheFile);
            if (null != cacheFile) {
                LogUtils.d("null != cacheFile");
                if (cacheFile.exists() && cacheFile.isFile()) {
                    LogUtils.d("cacheFile.exists() && cacheFile.isFile()");
                    cacheFile.delete();
                    LogUtils.d("cacheFile delete");
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        if (orientationUtils != null) {
            orientationUtils.backToProtVideo();
        }

        // In fullscreen this call returns true and only fullscreen is left; otherwise the cache
        // file is handled and the screen finishes.
        if (GSYVideoManager.backFromWindowFull(this)) {
            return;
        }

        deleteFile();
        ScreenSwitch.finish(this);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Forwarded only while a file is prepared and the activity is not paused.
        if (isPlay && !isPause) {
            detailPlayer.onConfigurationChanged(this, newConfig, orientationUtils, true, true);
        }
    }

    private void playVideo(String playUrl) {
        // Runs on the main thread, either from the PLAY message or directly from the playback
        // paths.
        detailPlayer.setUp(playUrl, true, "");
    }

    /**
     * 普通视频UI界面变化
     */
    private void resolveNormalVideoUI() {
        //隐藏gsy自己的标题栏
        detailPlayer.getTitleTextView().setVisibility(View.GONE);
        detailPlayer.getBackButton().setVisibility(View.GONE);
        //设置全屏按键图标
        detailPlayer.setEnlargeImageRes(R.drawable.video_full_icon);
        detailPlayer.setShrinkImageRes(R.drawable.video_window_icon);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // closeIOTC joins the worker, so the main thread waits here until the worker's loop sees
        // the cleared flag or the interrupt.
        closeIOTC();
        if (isPlay) {
            getCurPlay().release();
        }

        //dismiss dialog
        if (null != mLoadingDialog) {
            mLoadingDialog.dismiss();
            mLoadingDialog = null;
        }
        if (orientationUtils != null) {
            orientationUtils.releaseListener();
        }
        // When avInitialize failed, library deinitialization is skipped, and so is the player
        // destroy call that follows it.
        if (initAV < 0) return;
        AVAPIs.avDeInitialize();
        IOTCAPIs.IOTC_DeInitialize();
        detailPlayer.onVideoPlayerDestroy();
    }

    /**
     * While a fullscreen window exists, its player receives the pause and resume calls instead of
     * the embedded one.
     */
    private GSYVideoPlayer getCurPlay() {
        if (detailPlayer.getFullWindowPlayer() != null) {
            return detailPlayer.getFullWindowPlayer();
        }
        return detailPlayer;
    }

    public boolean existsFile(String FileName) {
        // Looks in the app's internal files directory, not in the video cache folder.
        String filePath = getFilesDir().getPath() + "//";
        File file = new File(filePath + FileName);
        if (file.exists()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Silences the ringer and mutes the music stream. From Android N on, switching the ringer to
     * silent requires notification policy access, which getDoNotDisturb asks the user for.
     */
    private void silenceSwitchOn() {
        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        if (audioManager != null) {
            audioManager.setRingerMode(AudioManager.RINGER_MODE_SILENT);
            audioManager.setStreamMute(AudioManager.STREAM_MUSIC, true);
        }
    }

    /**
     * Restores the normal ringer mode and unmutes the music stream.
     */
    private void silenceSwitchOff() {
        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        if (audioManager != null) {
            audioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
            audioManager.setStreamMute(AudioManager.STREAM_MUSIC, false);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_sound:
                // The sound icon pauses and resumes playback itself; it does not change the
                // volume. booSound remembers the choice for onResume.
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
                // Shares LocalUrl, the file most recently selected by a pull or playback path.
                showShare(LocalUrl);
                break;
            case R.id.iv_sos:
                showPoliceDialog();
                break;
        }
    }


    private void getDoNotDisturb() {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // On N and later it opens the settings screen when access is not granted; below N it does
        // nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            if (!notificationManager.isNotificationPolicyAccessGranted()) {
                Intent intent = new Intent(
                        android.provider.Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS);
                startActivity(intent);
            }
        }
    }

    private void showPoliceDialog() {
        Mydialog.getInstance().getCallingThePoliceDialog(this).show();
    }

    /**
     * 分享
     */
    private void showShare(final String path) {
        OnekeyShare oks = new OnekeyShare();
        //关闭sso授权
        oks.disableSSOWhenAuthorize();
        // Each listed platform receives the file path and a toast, with a title, text or thumbnail
        // added where the code sets them. Other platforms keep the default parameters; QQ, QZone
        // and WechatMoments are hidden below.
        oks.setShareContentCustomizeCallback(new ShareContentCustomizeCallback() {
            @Override
            public void onShare(Platform platform, Platform.ShareParams paramsToShare) {
                if (SinaWeibo.NAME.equals(platform.getName())) {
                    paramsToShare.setFilePath(path);
                    paramsToShare.setText(getResources().getString(R.string.app_name) + getResources().getString(R.string.Share));
                    ToastUtil.showShort(RecordPlayActivity.this,
                            getString(R.string.ssdk_oks_sharing));
                }
                if (Wechat.NAME.equals(platform.getName())) {
                    // The share type values 8 and 6 are passed through as they are.
                    paramsToShare.setShareType(8);
                    paramsToShare.setTitle(getResources().getString(R.string.app_name) + getResources().getString(R.string.Share));
                    paramsToShare.setText(getResources().getString(R.string.app_name) + getResources().getString(R.string.Share));
                    // The thumbnail is read from the file synchronously, while the share
                    // parameters are being prepared.
                    paramsToShare.setImageData(getVideoThumbnail(path));
                    paramsToShare.setFilePath(path);
                    ToastUtil.showShort(RecordPlayActivity.this,
                            getString(R.string.ssdk_oks_sharing));
                }
                if (Instagram.NAME.equals(platform.getName())) {
                    paramsToShare.setText(getResources().getString(R.string.app_name) + getResources().getString(R.string.Share));
                    paramsToShare.setShareType(6);
                    paramsToShare.setFilePath(path);
                    ToastUtil.showShort(RecordPlayActivity.this,
                            getString(R.string.ssdk_oks_sharing));
                }
                if (Facebook.NAME.equals(platform.getName())) {
                    paramsToShare.setFilePath(path);
                    ToastUtil.showShort(RecordPlayActivity.this,
                            getString(R.string.ssdk_oks_sharing));
                }
                if (Youtube.NAME.equals(platform.getName())) {
                    paramsToShare.setFilePath(path);
                    ToastUtil.showShort(RecordPlayActivity.this,
                            getString(R.string.ssdk_oks_sharing));
                }
            }
        });
        // 去除QQ
        oks.addHiddenPlatform(QQ.NAME);
        oks.addHiddenPlatform(QZone.NAME);
        oks.addHiddenPlatform(WechatMoments.NAME);

        // Reports the share outcome with a toast; errors are also logged with the platform name
        // and code.
        oks.setCallback(new PlatformActionListener() {
            @Override
            public void onComplete(Platform platform, int action,
                                   HashMap<String, Object> result) {
                ToastUtil.showShort(context,
                        getResources().getString(R.string.Share_Sucess));
            }

            @Override
            public void onError(Platform platform, int i, Throwable throwable) {
                LogUtils
                        .e("platform=" + platform.getName() + " ....i=" + i + ".....Throwable=" + throwable);
                ToastUtil.showShort(context,
                        getResources().getString(R.string.Share_fail));
            }

            @Override
            public void onCancel(Platform platform, int i) {
                ToastUtil.showShort(context, getResources().getString(R.string.cancel));
            }
        });
        // 启动分享GUI
        oks.show(RecordPlayActivity.this);
    }

    //获取视频的缩略图
    public Bitmap getVideoThumbnail(String videoPath) {
        MediaMetadataRetriever media = new MediaMetadataRetriever();
        try {
            // If setDataSource throws, the exception propagates, and the finally block still
            // releases the retriever.
            media.setDataSource(videoPath);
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
     * Builds a 20-byte payload: int 0, byte 16, three zero bytes, int 0, a 2-byte year, month,
     * day, a zero byte, hour, min and second. For a time of 14:05:09 the last three bytes are 14,
     * 5 and 9. The parameters shadow the fields of the same name.
     */
    private byte[] SendIoCtrl(int year, byte month, byte day, byte hour, byte min, byte second) {
        return Tools.byteMergerAll(Tools.intToByteArray(0), new byte[]{16},
                new byte[]{0}, new byte[]{0}, new byte[]{0}, Tools.intToByteArray(0)
                , Tools.shortToByte((short) year), new byte[]{month}, new byte[]{day}
                , new byte[]{0}, new byte[]{hour}, new byte[]{min}, new byte[]{second});
    }

    private void showDeleteDialog() {
        String text = getResources().getString(R.string.confirm_deletion);
        // dialog is cleared just before the check, so a new dialog is built on every call.
        dialog = null;
        if (null == dialog) {
            dialog = Mydialog.getInstance().SfInfoDialog(2, context, text, new TiJiaoLintener() {
                @Override
                public void sure(Dialog dialog) {
                    // With no cache file selected, confirming only closes the dialog. Otherwise
                    // the file is deleted and the screen is left, so deleteFile in onBackPressed
                    // then finds no file.
                    if (null == cacheFile) {
                        dialog.dismiss();
                        return;
                    }
                    if (cacheFile.exists() && cacheFile.isFile()) {
                        cacheFile.delete();
                    }
                    dialog.dismiss();
                    onBackPressed();
                }

                @Override
                public void cancel(Dialog dialog) {
                    dialog.dismiss();
                }
            });
        }
        dialog.show();
    }

    @Override
    public void onItemClick(View view, int position) {
        // Any running pull is stopped first, since the new pull rewrites the shared fields and
        // handles that the worker uses.
        closeIOTC();
        pullVideoFromDevice(mList.get(position), position);
    }

    @Override
    public void onLeftViewClick(View v) {
        onBackPressed();
    }

    @Override
    public void onRightViewClick(View v) {
        showShare(LocalUrl);
    }

    /**
     * A Handler built with no arguments binds to the looper of the thread that constructs the
     * activity. The worker posts here, so the UI work runs on that thread. PLAY reads LocalUrl
     * when it is handled, not when it is posted.
     */
    private Handler MyHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == PLAY) {
                playVideo(LocalUrl);
            } else if (msg.what == SHOW) {
                setNoClick(1);
            } else if (msg.what == FAIL) {
                dismissDialog(true);
            }
        }
    };

    /**
     * 0 disables the four action icons, and any other value enables them.
     */
    private void setNoClick(int i) {
        if (i == 0) {
            iv_sound.setEnabled(false);
            iv_delete.setEnabled(false);
            iv_share.setEnabled(false);
            iv_sos.setEnabled(false);
        } else {
            iv_sound.setEnabled(true);
            iv_delete.setEnabled(true);
            iv_share.setEnabled(true);
            iv_sos.setEnabled(true);
        }
    }

    private void getWarningDataByTime() {
        // uId is the stored int "USERUID" converted to text.
        Map<String, String> map = new HashMap();
        map.put("uId", String.valueOf(UtilSharedPreference.getIntValue(context, "USERUID")));
        map.put("startTime", startTime);
        map.put("deviceId", deviceId);
        map.put("endTime", endTime);
        map.put("content", content);
        OkHttp3Utils.getInstance().doPost(BaseUrl.getUrl("/app/getWarningByTime"), map, new GsonObjectCallback<PlayVideoWarnMsgBean>() {
            @Override
            public void onUi(PlayVideoWarnMsgBean data) {
                // Responses that arrive after the screen started finishing are dropped.
                if (RecordPlayActivity.this.isFinishing()) {
                    return;
                }
                if (data.getIs_success() == 1) {
                    // A successful response that carries an error code is treated as an expired
                    // login: USERUID is reset to 0, the login screen opens and this screen
                    // finishes.
                    if (data.getErrorCode() != null) {
                        ToastUtil.customToastView(RecordPlayActivity.this.context, RecordPlayActivity.this.getResources().getString(R.string.Log_in_again));
                        UtilSharedPreference.saveInt(RecordPlayActivity.this, "USERUID", 0);
                        JumpActivityManager.getInstance().jumLoginActivity(RecordPlayActivity.this.context);
                        ScreenSwitch.finish(RecordPlayActivity.this);
                        return;
                    } else {
                        List<PlayVideoWarnMsgBean.ListImagesBean> allWarnList = data.getListImages();
                        int size = allWarnList.size();
                        for (int i = 0; i < size; i++) {
                            // Items with no status default to BaseUrl.nodown.
                            if (allWarnList.get(i).getStatus() == null) {
                                allWarnList.get(i).setStatus(BaseUrl.nodown);
                            }
                        }
                        LogUtils.i("size=" + size);
                        mList.addAll(allWarnList);

                        //pull video from device
                        if (size > 0) {
                            // This runs once from initData, so mList was empty before addAll and
                            // index size-1 is the last item returned. Position -1 means the
                            // all-files-exist branch plays nothing.
                            pullVideoFromDevice(mList.get(size-1), -1);
                        }
                        // Refreshes the list even when it is empty; with size 0 no pull starts and
                        // no loading dialog appears.
                        mRvAdapter.setRefreshList(mList);
                    }
                } else {
                    ToastUtil.customToastView(RecordPlayActivity.this.context, data.getMessage());
                }
            }

            @Override
            public void onFailed(Call call, IOException e) {
                ToastUtil.customToastView(RecordPlayActivity.this, getResources().getString(R.string.failed_to_request_data));
            }
        });
    }

    /**
     * Runs one pull on the worker thread: connect, send the request, reconnect, then write the
     * received frames to cacheFile until the final frame or an error.
     */
    private class VideoNetThread implements Runnable {
        int[] serverType = new int[1];
        int[] nReSend = new int[1];
        int ret = 0;
        byte[] videoBuffer = null;
        /**
         * Each receive can hold up to 1048576 bytes.
         */
        int MAX_BUF_SIZE = 1048576 * 1; //define the buffer size
        /**
         * A frame shorter than this (819200 bytes) is taken as the last one of the recording.
         */
        int BUFF = 819200;
        int FRAME_INFO_SIZE = 16; //define the frame info buffer size
        int[] pnActualFrameSize = new int[1];
        int[] pnExpectedFrameSize = new int[1];
        int[] pnActualFrameInfoSize = new int[1];
        int[] frameNumber = new int[1];
        byte[] frameInfo = null;
        byte[] buf = new byte[BUFF];

        @Override
        public void run() {
            // A session ID is reserved first and then used in the parallel connect to deviceId;
            // either failure posts FAIL.
            tmpSID = IOTCAPIs.IOTC_Get_SessionID();
            if (tmpSID < 0) {
                MyHandler.sendEmptyMessage(FAIL);
                return;
            }
            sid = IOTCAPIs.IOTC_Connect_ByUID_Parallel(deviceId, tmpSID);
            if (sid < 0) {
                MyHandler.sendEmptyMessage(FAIL);
                return;
            }
            // USERUID is the default. A non-empty ACCOUNT value that parses to a non-zero int
            // replaces it.
            uid = String.valueOf(UtilSharedPreference.getIntValue(context, "USERUID"));
            if (UtilSharedPreference.getStringValue(context, "ACCOUNT") == null || UtilSharedPreference.getStringValue(context, "ACCOUNT").isEmpty()) {
            } else {
                int id = Integer.parseInt(UtilSharedPreference.getStringValue(context, "ACCOUNT"));

                if (id != 0) {
                    uid = String.valueOf(id);
                }
            }
            // The meanings of the timeout and the argument values 0 and 5 are not explained here.
            avClient = AVAPIs.avClientStart2(sid, Constants.DEVICE_NAME,
                    Tools.tutukPassWord(deviceId, uid), 30, serverType, 0, nReSend);
            if (avClient < 0) {
                MyHandler.sendEmptyMessage(FAIL);
                return;
            }
            // 请求设备回放录像
            ret = AVAPIs.avSendIOCtrl(avClient, 794, bytes, bytes.length);
            if (ret < 0) {
                MyHandler.sendEmptyMessage(FAIL);
                return;
            }
            AVAPIs.avClientStop(avClient);

            avClient = AVAPIs.avClientStart2(sid, Constants.DEVICE_NAME,
                    Tools.tutukPassWord(deviceId, uid), 30, serverType, 5, nReSend);
            if (avClient < 0) {
                MyHandler.sendEmptyMessage(FAIL);
                return;
            }

            // The target file comes from fileName as it is at this moment. An existing file is
            // reused, and the stream opened below truncates it.
            LocalUrl = rootFolder.getAbsolutePath() + "/" + fileName;
            cacheFile = new File(LocalUrl);
            LogUtils.d("new cacheFile");
            if (!cacheFile.exists()) {
                try {
                    cacheFile.createNewFile();
                    LogUtils.d("cacheFile.createNewFile()");
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            // SHOW enables the icons as soon as the file exists, before any frame has arrived.
            MyHandler.sendEmptyMessage(SHOW);
            try {
                // The file is opened in overwrite mode, so bytes from an earlier pull with the
                // same name are replaced.
                outputStream = new FileOutputStream(cacheFile, false);
                bufferedOutputStream = new BufferedOutputStream(outputStream);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                MyHandler.sendEmptyMessage(FAIL);
                return;
            }
            // Counts the frames that were written; it is used only for logging.
            int count = 0;
            // Ends when bIsRunning is cleared, either here after the final frame or by
            // stopThreadSyn, or through a break.
            while (bIsRunning) {
                // A fresh receive buffer and frame-info buffer are allocated on every pass.
                videoBuffer = new byte[MAX_BUF_SIZE];
                frameInfo = new byte[FRAME_INFO_SIZE];
                ret = AVAPIs.avRecvFrameData2(avClient, videoBuffer, MAX_BUF_SIZE,
                        pnActualFrameSize, pnExpectedFrameSize, frameInfo, FRAME_INFO_SIZE,
                        pnActualFrameInfoSize, frameNumber);
                // No data yet: the worker sleeps 30 ms and tries again. An interrupt from
                // stopThreadSyn during the sleep leaves the loop.
                if (ret == AVAPIs.AV_ER_DATA_NOREADY) {
                    try {
                        Thread.sleep(30);
                        continue;
                    } catch (InterruptedException e) {
                        System.out.println(e.getMessage());
                    }
                    break;
                } else if (ret == AVAPIs.AV_ER_LOSED_THIS_FRAME) {
                    // Lost and incomplete frames are skipped, and nothing is written for them.
                    System.out.printf("[%s] Lost video frame number[%d]\n", Thread.currentThread().getName(), frameNumber[0]);
                    continue;
                } else if (ret == AVAPIs.AV_ER_INCOMPLETE_FRAME) {
                    System.out.printf("[%s] Incomplete video frame number[%d]\n", Thread.currentThread().getName(), frameNumber[0]);
                    continue;
                } else if (ret == AVAPIs.AV_ER_SESSION_CLOSE_BY_REMOTE) {
                    // Remote close, remote timeout and an invalid session all post FAIL and leave
                    // the loop. deleteIndex stays 1, so the partial file is removed at the end.
                    MyHandler.sendEmptyMessage(FAIL);
                    System.out.printf("[%s] AV_ER_SESSION_CLOSE_BY_REMOTE\n", Thread.currentThread().getName());
                    break;
                } else if (ret == AVAPIs.AV_ER_REMOTE_TIMEOUT_DISCONNECT) {
                    MyHandler.sendEmptyMessage(FAIL);
                    System.out.printf("[%s] AV_ER_REMOTE_TIMEOUT_DISCONNECT\n", Thread.currentThread().getName());
                    break;
                } else if (ret == AVAPIs.AV_ER_INVALID_SID) {
                    MyHandler.sendEmptyMessage(FAIL);
                    System.out.printf("[%s] Session cant be used anymore\n", Thread.currentThread().getName());
                    break;
                } else {
                    // Negative codes not listed above are ignored and the loop tries again.
                    deleteIndex = 1;
                    if (ret >= 0) {
                        count++;
                        Log.e("TAG", "count:" + count);
                        // Exactly the ret bytes reported for each successful frame are written.
                        // buf is 819200 bytes and videoBuffer is 1048576 bytes, so the copy
                        // always stays in range.
                        System.arraycopy(videoBuffer, 0, buf, 0, buf.length);
                        try {
                            bufferedOutputStream.write(videoBuffer, 0, ret);
                            bufferedOutputStream.flush();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                        // For example, ret = 900000 keeps reading, while ret = 500000 marks the
                        // file to keep, posts PLAY and stops the loop.
                        if (ret < BUFF) {
                            deleteIndex = 0;
                            if (null != mLoadingDialog) {
                                mLoadingDialog.dismiss();
                            }
                            MyHandler.sendEmptyMessage(PLAY);
                            bIsRunning = false;
                        }
                    }
                }
            }
            // Closing the buffered stream also closes outputStream.
            try {
                if (null != bufferedOutputStream) {
                    bufferedOutputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Removes the file unless the final frame set deleteIndex to 0.
            deleteFile();
        }
    }

    private void pullVideoFromDevice(PlayVideoWarnMsgBean.ListImagesBean bean, int position) {
        // Sets fileName and the time fields for this alert before any path is built.
        formatTimeString(bean.getCreateTime());
        showDialog();

        // A single alert already marked down plays its cached file. A missing or zero-length file
        // is pulled again instead.
        if (mList.size() == 1 && status.equals(BaseUrl.down)) {
            LocalUrl = rootFolder.getAbsolutePath() + "/" + fileName;
            cacheFile = new File(LocalUrl);
            if (!cacheFile.exists() || cacheFile.length()==0) {
                deleteIndex = 1;
                startPullVideoFromDevice();
            } else {
                deleteIndex = 0;
                MyHandler.sendEmptyMessage(SHOW);
                dismissDialog(false);
                playVideo(LocalUrl);
            }
        } else {
            // Any missing file in the list triggers a device pull of the bean passed in here; its
            // time fields and fileName are set again, since listAllExitsts moved them.
            if (listAllExitsts(mList)) {
                // With position -1 (the first automatic call) nothing plays here; the loader is
                // only dismissed.
                if (position >= 0) {
                    playItemVideo(mList.get(position));
                }
                dismissDialog(false);
            } else {
                formatTimeString(bean.getCreateTime());
                startPullVideoFromDevice();
            }
        }
    }

    private boolean listAllExitsts(ArrayList<PlayVideoWarnMsgBean.ListImagesBean> mList) {
        // An empty list returns true. Only existence is checked here, not length.
        boolean isAllExitst = true;
        for (int i = 0; i < mList.size(); i++) {
            // Side effect: fileName, the time fields, LocalUrl and cacheFile are left pointing at
            // the first missing item, or at the last item when all exist.
            formatTimeString(mList.get(i).getCreateTime());
            LocalUrl = rootFolder.getAbsolutePath() + "/" + fileName;
            cacheFile = new File(LocalUrl);

            if (!cacheFile.exists()) {
                isAllExitst = false;
                break;
            } else {
                isAllExitst = true;
            }
        }

        return isAllExitst;
    }

    private void playItemVideo(PlayVideoWarnMsgBean.ListImagesBean bean) {
        formatTimeString(bean.getCreateTime());
        LocalUrl = rootFolder.getAbsolutePath() + "/" + fileName;
        cacheFile = new File(LocalUrl);
        // 0 keeps the played file when the screen is left.
        deleteIndex = 0;
        playVideo(LocalUrl);
    }

    private void formatTimeString(String createTime) {
        // For example, deviceId "ABC" with timestamp "123" gives "ABC123.mp4", which is the name
        // both the pull and the swipe delete use.
        String timeStamps = TimeUtils.dateToStamp(TimeUtils.getMyDate(createTime));
        fileName = deviceId + timeStamps + ".mp4";

        // Only the last map's values remain. If getTimes returns an empty list, the fields keep
        // their previous values.
        mapList = TimeUtils.getTimes(createTime);
        for (int i=0; i<mapList.size(); i++){
            year = mapList.get(i).get("YEAR");
            month = mapList.get(i).get("MONTH");
            day = mapList.get(i).get("DAY");
            hour = mapList.get(i).get("HOUR");
            min = mapList.get(i).get("MIN");
            second = mapList.get(i).get("SECOND");
        }
    }

    private void startPullVideoFromDevice() {
        // Uses the current time fields, so formatTimeString for the target alert must have run
        // first.
        bytes = SendIoCtrl(year, (byte) month, (byte) day, (byte) hour, (byte) min, (byte) second);
        // The flag is set before the thread starts, so the loop's first check sees true.
        bIsRunning = true;
        videoNetThread = new Thread(new VideoNetThread());
        videoNetThread.start();
    }

    private void stopThreadSyn() {
        // Clearing the flag ends the loop at its next check; the interrupt wakes a worker sleeping
        // on AV_ER_DATA_NOREADY.
        bIsRunning = false;
        if (null != videoNetThread) {
            videoNetThread.interrupt();

            try {
                // Blocks the caller, usually the main thread, until the worker has closed its
                // stream and run deleteFile.
                videoNetThread.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Adds one delete item to the right side of each row. The click is handled by the menu
     * listener set in initSwipeToLoadLayout.
     */
    private SwipeMenuCreator mSwipeMenuCreator = new SwipeMenuCreator() {

        @Override
        public void onCreateMenu(SwipeMenu leftMenu, SwipeMenu rightMenu, int viewType) {

            //1.添加右侧侧滑菜单
            SwipeMenuItem deleteMenu = new SwipeMenuItem(RecordPlayActivity.this)
                    .setBackground(getResources().getDrawable(R.drawable.sideslip_delete_color))
                    .setImage(getResources().getDrawable(R.drawable.ic_video_delete))
                    .setWidth(getResources().getDimensionPixelSize(R.dimen.dp_64))
                    .setHeight(getResources().getDimensionPixelSize(R.dimen.dp_70));
            rightMenu.addMenuItem(deleteMenu);
        }
    };
}
