/*
 * Plays or downloads a camera's recorded alert clips. It asks the server for the alerts in a time
 * window, lists them, and opens a peer session to the device to stream the chosen clip. startPull
 * connects on a background thread and then starts three workers that share the session handle
 * avClient and the bIsRunning flag: one shows video frames on the SurfaceView or muxes them into
 * an MP4 file, one plays G.711 audio or encodes it to AAC, and one reads device replies such as
 * the total length or a missing file. Workers reach the UI only through myHandler messages and
 * posted runnables. Choosing a clip, starting a download and leaving the screen all go through
 * closeIOTC, which waits for the workers before closing the session.
 */
package com.garnevan.aicamera.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.RequiresApi;
import androidx.constraintlayout.widget.ConstraintLayout;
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
import com.garnevan.aicamera.R;
import com.garnevan.aicamera.adapter.PlayVideoRecyclerAdapter;
import com.garnevan.aicamera.base.BaseActivity;
import com.garnevan.aicamera.base.BaseUrl;
import com.garnevan.aicamera.base.Constants;
import com.garnevan.aicamera.bean.PlayVideoWarnMsgBean;
import com.garnevan.aicamera.listener.OnItemClickListener;
import com.garnevan.aicamera.listener.TiJiaoLintener;
import com.garnevan.aicamera.listener.VolumeChangeObserver;
import com.garnevan.aicamera.net.OkHttp3Utils;
import com.garnevan.aicamera.utils.AnimationsContainer;
import com.garnevan.aicamera.utils.GsonObjectCallback;
import com.garnevan.aicamera.utils.JumpActivityManager;
import com.garnevan.aicamera.utils.LogUtils;
import com.garnevan.aicamera.utils.Mydialog;
import com.garnevan.aicamera.utils.ScreenSwitch;
import com.garnevan.aicamera.utils.TimeUtils;
import com.garnevan.aicamera.utils.ToastUtil;
import com.garnevan.aicamera.utils.Tools;
import com.garnevan.aicamera.utils.UtilSharedPreference;
import com.garnevan.aicamera.view.TitleLayout;
import com.garnevan.aicamera.view.popupwindow.PopupUtils;
import com.garnevan.aicamera.view.popupwindow.SimcamDownloadProgressPopupView;
import com.tutk.IOTC.AVAPIs;
import com.tutk.IOTC.AVIOCTRLDEFs;
import com.tutk.IOTC.Camera;
import com.tutk.IOTC.IOTCAPIs;
import com.tutk.MyIOTC.GetSPSAndPPSFromByteData;
import com.tutk.MyIOTC.MyCamera;
import com.tutk.decoder.util.BaseMuxer;
import com.tutk.decoder.util.MediaCodecVideoPlayer;
import com.tutk.encoder.util.EncAAC;
import com.tutk.encoder.util.MediaCodecEncAAC;
import com.tutk.g711.util.G711Code;
import com.yanzhenjie.recyclerview.SwipeMenuCreator;
import com.yanzhenjie.recyclerview.SwipeMenuItem;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

/**
 * A single activity serves as the list, title bar, seek bar and volume listener. Its fields are
 * read and written both by the UI thread and by the worker threads, so most of the state below is
 * shared across threads.
 */
public class RecordVideoPlayActivity extends BaseActivity implements OnItemClickListener, TitleLayout.OnLeftViewClickListener, TitleLayout.OnRightViewClickListener, SeekBar.OnSeekBarChangeListener, VolumeChangeObserver.VolumeChangeListener {

    private static final String TAG = "RecordVideoPlayActivity";
    /**
     * Message codes for myHandler. Worker threads send them so that toasts, the loading animation
     * and the title button change only on the UI thread. The values only need to differ from each
     * other.
     */
    private static final int ERROR = 1092;
    private static final int FAIL = 819;
    private static final int PLAY = 291;
    private static final int FILENOTFOUND = 1365;
    private static final int RECORDING = 1911;
    private static final int READERROR = 2184;
    private static final int RECEIVE_VIDEO = 1638;
    private static final int CHANGE_STATUE = 2454;
    private static final int RECEIVE_AUDIO = 2457;
    /**
     * Built anew on each full-screen click in onClick. fullScreen and unFullScreen then change it
     * in place, so either one must run after that click has created it.
     */
    private ConstraintLayout.LayoutParams layoutParams;
    private RelativeLayout function_layout;
    private ConstraintLayout videoPlayerLayout, mainLayout;
    private LinearLayout videoTitle;
    private TitleLayout mTl;
    /**
     * Backing list shared with mRvAdapter. getWarningDataByTime fills it once, and list positions
     * from clicks and swipe menus index straight into it.
     */
    private ArrayList<PlayVideoWarnMsgBean.ListImagesBean> mList;
    private SwipeRecyclerView mRv;
    private PlayVideoRecyclerAdapter mRvAdapter;
    private VolumeChangeObserver mVolumeChangeObserver;
    private ImageView iv_sound, iv_delete, iv_share, iv_sos, audio_status, video_status, videoStop, fullscreen, tl_back, iv_video_loading;
    private TextView current, total;
    private SeekBar progress;
    private RelativeLayout layout_bottom;
    private MediaCodecVideoPlayer mediaCodecVideoPlayer;
    private AnimationsContainer mContainer;
    private AnimationsContainer.FramesSequenceAnimation animation;
    /**
     * Gives every row one delete item in its right swipe menu. The menu click listener set in
     * initSwipeToLoadLayout acts on it; swiping to delete the row itself is turned off there.
     */
    private SwipeMenuCreator mSwipeMenuCreator = (swipeLeftMenu, swipeRightMenu, viewType) -> {

        SwipeMenuItem deleteItem = new SwipeMenuItem(this) // 各种文字和图标属性设置。
                .setBackground(getResources().getDrawable(R.drawable.sideslip_delete_color))
                .setImage(getResources().getDrawable(R.drawable.ic_video_delete)).setWidth(getResources().getDimensionPixelSize(R.dimen.dp_64))
                .setHeight(getResources().getDimensionPixelSize(R.dimen.dp_70));
        swipeRightMenu.addMenuItem(deleteItem);
    };

    /**
     * The last command built by SendIoCtrl. startPullVideoFromDevice and the play button set it on
     * the UI thread, and pullThread sends it once connected, so it must be set before startPull
     * runs.
     */
    private byte[] bytes = null;
    /**
     * Worker threads of the current pull. stopThreadSyn joins each one that is not null, and
     * startPull replaces them all on the next pull.
     */
    private Thread videoNetThread = null;
    private Thread videoRevThread = null;
    private Thread audioRevThread = null;
    private Thread pullThread = null;

    /**
     * One flag for all three worker loops. Each run() sets it true on entry and stopThreadSyn
     * clears it. volatile makes the cleared value visible to loops on other threads without
     * locking.
     */
    private volatile boolean bIsRunning = false;

    /**
     * Time parts of the selected clip from TimeUtils.getTimes. formatTimeString copies its last
     * map into the year to second fields.
     */
    private List<Map<String, Integer>> mapList = new ArrayList<Map<String, Integer>>();
    /**
     * Session handles, -1 while no session is open. startPull sets them on pullThread and
     * closeIOTC puts them back to -1.
     */
    private int avClient = -1;
    private int tmpSID = -1;
    private int sid = -1;
    private int initRet = -1;
    private int initAV = -1;
    private int ret = 0;
    /**
     * One-element out arrays that avClientStart2 writes into.
     */
    private int[] serverType = new int[1];
    private int[] nReSend = new int[1];
    /**
     * Frame rate taken from each video frame header. getVideoFrameInfo and getPTSUs both divide by
     * it, so a frame must arrive before either one is used.
     */
    private int fps;
    /**
     * Both in whole seconds: nowTime is worked out per frame, and totalTime comes from a device
     * reply. They share units with the seek bar's progress and max.
     */
    private int nowTime = 0;
    private int totalTime = 0;
    private int recvType = 0;
    private int frameNO;
    /**
     * Frame size from the latest frame header. It stays 0 until the first frame, and the decoder
     * is started only once both values are positive.
     */
    private int videoWidth = 0, videoHeight = 0;
    /**
     * Matches the play or pause icon. Seeking and surface callbacks use it to choose the prestatue
     * byte.
     */
    private boolean isVideoPlay = true;
    /**
     * Size of the portrait player layout, measured once after the first layout. unFullScreen puts
     * it back.
     */
    private int width;
    private int height;
    /**
     * Start time of the selected clip, set by formatTimeString. SendIoCtrl writes it as digits
     * into the command's time field.
     */
    private int year;
    private int month;
    private int day;
    private int hour;
    private int min;
    private int second;
    private String startTime = "";
    private String endTime = "";
    private String content = "";
    /**
     * deviceId plus a time stamp plus ".mp4". downloadVideo uses it both to check for an earlier
     * download and to name the new file.
     */
    private String fileName = "";
    private String imgAddress = "";
    private String LocalUrl = "";
    private String status = "";
    private SurfaceView surfaceView;
    private SurfaceHolder surfaceHolder;
    /**
     * Follows the surface lifecycle, so decoding stops while there is nowhere to draw and the
     * device is told to pause or resume to match.
     */
    private SurfaceHolder.Callback callback = new SurfaceHolder.Callback() {
        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            // A new surface restarts the decoder on the new holder with the last known frame size.
            // It then sends prestatue 0 at the seek bar position, so playback carries on from
            // where it stood.
            if (mediaCodecVideoPlayer != null) {
                mediaCodecVideoPlayer.initAndStart(videoWidth, videoHeight, holder);
                bytes = SendIoCtrl((byte) 0x01, (byte) 0x01, (byte) progress.getProgress(), (byte) 0x00);
                AVAPIs.avSendIOCtrl(avClient, 61441, bytes, bytes.length);
                video_status.setImageDrawable(getResources().getDrawable(R.drawable.video_play_icon));
                isVideoPlay = true;
            }
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            // The pause command goes out before the decoder stops, with the current position and
            // prestatue 1, so the device holds at that point until surfaceCreated resumes it.
            if (mediaCodecVideoPlayer != null) {
                bytes = SendIoCtrl((byte) 0x01, (byte) 0x01, (byte) progress.getProgress(), (byte) 0x01);
                AVAPIs.avSendIOCtrl(avClient, 61441, bytes, bytes.length);
                video_status.setImageDrawable(getResources().getDrawable(R.drawable.video_stop_icon));
                mediaCodecVideoPlayer.stop();
                isVideoPlay = false;
            }
        }
    };

    private Dialog mLoadingDialog = null;
    private Dialog dialog = null;
    private Boolean booSound = true;
    /**
     * Whether the overlay bars are shown. Each tap on the surface flips it.
     */
    private boolean isVisible = true;
    /**
     * True while in portrait. fullScreen sets it false, so onClick reads false as landscape.
     */
    private boolean isFullscreen = true;
    /**
     * Picks the mode for all the workers: true muxes video and audio into cacheFile, false decodes
     * to the surface and plays through AudioTrack. Each worker reads it on every frame or packet.
     */
    private boolean isDownload;
    /**
     * Set by the audio and video workers on their first data. RECEIVE_AUDIO enables the download
     * button only when both are true.
     */
    private boolean receiveAudio;
    private boolean receiveVideo;
    /**
     * Stays true until updateStopThread sees a download finish. Until then onDestroy deletes
     * cacheFile as a partial file.
     */
    private boolean idNeedDeleteCacheFile = true;
    /**
     * Set only after the video thread has added both tracks and started the muxer. The audio
     * thread writes samples only while it is true.
     */
    private boolean isBaseMuxerStart;
    /**
     * Set when the user cancels a download. The session is closed by then, so the next play tap
     * starts a fresh pull.
     */
    private boolean isQuitDownload = false;
    /**
     * isUpdateUI is false while the seek bar is being dragged, so frame updates don't move the
     * thumb. isBeginDownload makes the first getPTSUs call of a recording take its time base from
     * the clock.
     */
    private boolean isUpdateUI = true, isBeginDownload = true;
    private boolean mInitAudio = false;
    private String deviceId = "";
    /**
     * Written on the UI thread and on the video thread. volatile lets each thread see the other's
     * latest file.
     */
    private volatile File cacheFile;
    private File rootFolder;
    private SimcamDownloadProgressPopupView downloadProgressPopupView = null;

    protected AudioManager mAudioManager;
    private AudioTrack mAudioTrack = null;
    private MediaCodec.BufferInfo audioBufferInfo = null; // 缓冲区
    private MediaCodec.BufferInfo bufferInfo; // 视频输出缓冲区。
    /**
     * True until the AAC encoder has been set up. The audio thread sets it back after stopping the
     * encoder, and onDestroy calls UninitEncoder only while it is false.
     */
    private boolean bInitEncAAC = true;
    /**
     * Timestamp state for getPTSUs: the base time end, one frame counter for each track, and the
     * last value returned. releaseMuxer resets the counters and base but not prevOutputPTSUs.
     */
    private long prevOutputPTSUs = 0;
    private int audioIndex = 0;
    private int videoIndex = 0;
    private long end;
    /**
     * Created by the video thread at the first keyframe of a download. releaseMuxer finishes the
     * file and sets it back to null.
     */
    private BaseMuxer mBaseMuxer = null;


    /**
     * Created with the activity, so it is bound to the main looper. That makes every case below
     * run on the UI thread whichever worker sent it.
     */
    @SuppressLint("HandlerLeak")
    private Handler myHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case PLAY:
                    break;

                // Sent when a frame arrives before a positive frame size is known; the video
                // thread ends right after it.
                case ERROR://视频拉取失败
                    ToastUtil.showShort(RecordVideoPlayActivity.this, R.string.play_video_video_pull_failed);
                    break;

                // Sent when connecting fails, a send fails or the session drops. The loading
                // animation stops either way.
                case FAIL://连接失败 && 会话连接超时 && 会话终端断开连接 && 远程超时间断开
                    animationStop();
                    ToastUtil.showShort(RecordVideoPlayActivity.this, R.string.play_video_video_pull_failed);
                    break;

                // Sent for every received frame, so animationStop runs again and again; it only
                // hides the view and stops the animation.
                case RECEIVE_VIDEO://接收到视频数据
                    animationStop();
                    break;

                // RECORDING, READERROR and FILENOTFOUND come from device replies. During a
                // download they also close the progress popup and delete the partial file.
                case RECORDING:
                    if (downloadProgressPopupView != null) {
                        downloadProgressPopupView.dismiss();
                        deleteFile();
                    }
                    animationStop();
                    ToastUtil.customToastView(RecordVideoPlayActivity.this,
                            getResources().getString(R.string.play_video_video_pull_failed_device_recordind),
                            Toast.LENGTH_SHORT, 0);
                    break;

                case READERROR:
                    if (downloadProgressPopupView != null) {
                        downloadProgressPopupView.dismiss();
                        deleteFile();
                    }
                    animationStop();
                    ToastUtil.customToastView(RecordVideoPlayActivity.this,
                            getResources().getString(R.string.play_video_video_pull_failed_file_error),
                            Toast.LENGTH_SHORT, 0);
                    break;

                case FILENOTFOUND:
                    if (downloadProgressPopupView != null) {
                        downloadProgressPopupView.dismiss();
                        deleteFile();
                    }
                    animationStop();
                    ToastUtil.customToastView(RecordVideoPlayActivity.this,
                            getResources().getString(R.string.play_video_video_pull_failed_file_not_found),
                            Toast.LENGTH_SHORT, 0);
                    break;

                // Sent for every audio packet. Once both streams have arrived, each packet queues
                // another CHANGE_STATUE, and each of those just enables the button again.
                case RECEIVE_AUDIO:
                    if (receiveVideo && receiveAudio) {
                        myHandler.sendEmptyMessageDelayed(CHANGE_STATUE, 500);
                    }
                    break;

                // Turns the download button from 0.3 alpha and disabled to full alpha and enabled.
                case CHANGE_STATUE:
                    mTl.getRightImageView().setAlpha(1.0f);
                    mTl.getRightImageView().setEnabled(true);
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_record_video_play);
        mAudioManager = (AudioManager) context.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);

        // Volume changes from outside this screen reach onVolumeChanged until onDestroy
        // unregisters the observer.
        mVolumeChangeObserver = new VolumeChangeObserver(context);
        mVolumeChangeObserver.setVolumeChangeListener(this);
        mVolumeChangeObserver.registerReceiver();
        // initData starts the alert request but returns at once. The reply arrives later on the UI
        // thread, after initView has created mList and its adapter. startTime and endTime must be
        // present, since a null would make split throw.
        initData();
        initView();
        initTitle();
        // Reads the player size after the first layout pass and then removes itself, so width and
        // height keep the portrait size that unFullScreen restores.
        videoPlayerLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                ViewTreeObserver obs = videoPlayerLayout.getViewTreeObserver();
                obs.removeOnGlobalLayoutListener(this);
                width = videoPlayerLayout.getWidth();
                height = videoPlayerLayout.getHeight();
            }
        });
    }

    /**
     * Builds the per-user Record folder on external storage and creates it when it is missing.
     * downloadVideo calls this before checking for an earlier download, and the video thread later
     * puts cacheFile in it.
     */
    private void NewFile() {
        rootFolder = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + getString(R.string.app_name) + "/Record/" + UtilSharedPreference.getStringValue(this, "USERNAME"));
        if (!rootFolder.exists()) { // 创建个文件夹
            try {
                rootFolder.mkdirs();
            } catch (SecurityException e) {
                e.getStackTrace();
            }
        }
    }

    /**
     * Reads the clip query from the Intent extras and finishes the activity when there are none.
     */
    private void initData() {
        Intent mIntent = getIntent();
        if (null != mIntent) {
            Bundle mExtras = mIntent.getExtras();
            if (mExtras != null) {
                deviceId = mExtras.getString("deviceId");
                imgAddress = mExtras.getString("imgAddress");
                status = mExtras.getString("status");
                startTime = mExtras.getString("startTime");
                content = mExtras.getString("content");
                endTime = mExtras.getString("endTime");
                // Keeps only the part before the first dot, so a value ending in ".000" loses that
                // suffix before it is sent to the server.
                startTime = startTime.split("\\.")[0];
                endTime = endTime.split("\\.")[0];
                getWarningDataByTime();
                // Created once and reused for every sample: audioBufferInfo by the audio thread,
                // bufferInfo by the video thread.
                audioBufferInfo = new MediaCodec.BufferInfo(); // 音频。
                bufferInfo = new MediaCodec.BufferInfo(); // 视频。
            } else {
                finish();
            }
        } else {
            finish();
        }
    }

    @Override
    public void onVolumeChanged(int volume) {
        showMuteSwitchByVolume(volume);
    }

    /**
     * A volume of 0 counts as muted, so the icon and isMuteStatus follow the system volume, not
     * only the mute button.
     */
    private void showMuteSwitchByVolume(int volume) {
        Log.e("TAG", "volume :" + volume);
        if (volume == 0) {
            isMuteStatus = true;
            audio_status.setImageDrawable(getResources().getDrawable(R.drawable.voice_close_icon));
        } else {
            isMuteStatus = false;
            audio_status.setImageDrawable(getResources().getDrawable(R.drawable.voice_play_icon));
        }
    }

    /**
     * True while this screen has the music stream muted. onDestroy unmutes it and puts
     * initialVolume back.
     */
    private boolean isMuteStatus;
    /**
     * Music stream volume read in initEvent before the screen mutes itself.
     */
    private int initialVolume;
    /**
     * Finds the views and then wires the events. initEvent must come last, because it uses the
     * views found here.
     */
    private void initView() {

        mTl = findViewById(R.id.tl_record_play);
        // The download button starts dimmed and disabled. CHANGE_STATUE enables it once both audio
        // and video have arrived.
        mTl.getRightImageView().setAlpha(0.3f);
        mTl.getRightImageView().setEnabled(false);

        mainLayout = findViewById(R.id.mainLayout);

        ImageView videoFrameForCurrentPosition = new ImageView(this);
        videoFrameForCurrentPosition.setScaleType(ImageView.ScaleType.CENTER_CROP);
        Glide.with(context).load(imgAddress).into(videoFrameForCurrentPosition);

        initSwipeToLoadLayout();
        function_layout = findViewById(R.id.function_layout);
        iv_sound = findViewById(R.id.iv_sound);
        iv_delete = findViewById(R.id.iv_delete);
        iv_share = findViewById(R.id.iv_share);
        iv_sos = findViewById(R.id.iv_sos);
        surfaceView = findViewById(R.id.video_player);
        surfaceHolder = surfaceView.getHolder();
        surfaceView.getKeepScreenOn();
        videoStop = findViewById(R.id.videoStop);
        videoPlayerLayout = findViewById(R.id.video_player_layout);
        video_status = findViewById(R.id.video_status);
        audio_status = findViewById(R.id.audio_status);
        fullscreen = findViewById(R.id.fullscreenIv);
        tl_back = findViewById(R.id.tl_back);
        progress = findViewById(R.id.progressSB);
        current = findViewById(R.id.currentTimeTv);
        total = findViewById(R.id.totalTimeTv);
        videoTitle = findViewById(R.id.videoTitle);
        layout_bottom = findViewById(R.id.layout_bottom);
        iv_video_loading = findViewById(R.id.iv_video_loading);
        initEvent();
    }

    /**
     * Sets up the alert list. The adapter holds the same mList, so adding to mList and calling
     * setRefreshList is enough to update the rows.
     */
    private void initSwipeToLoadLayout() {
        mRv = findViewById(R.id.swipe_target);
        // 10 is only the starting capacity; the list grows as alerts are added.
        mList = new ArrayList<PlayVideoWarnMsgBean.ListImagesBean>(10); // 设置初始化大小、、
        mRv.setLayoutManager(new LinearLayoutManager(this));
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        dividerItemDecoration.setDrawable(getResources().getDrawable(R.color.play_video_layout_bg));
        mRv.addItemDecoration(dividerItemDecoration);
        mRvAdapter = new PlayVideoRecyclerAdapter(this, mList);

        mRv.setSwipeMenuCreator(mSwipeMenuCreator); // 设置菜单
        mRv.setItemViewSwipeEnabled(false); // 关闭侧滑删除

        // Rebuilds fileName and the time fields for the tapped row, then removes that row's local
        // download and leaves the screen.
        mRv.setOnItemMenuClickListener((menuBridge, position) -> {
            formatTimeString(mList.get(position).getCreateTime());
            rootFolder = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + getString(R.string.app_name) + "/Record/" + UtilSharedPreference.getStringValue(RecordVideoPlayActivity.this, "USERNAME"));
            LocalUrl = rootFolder.getAbsolutePath() + "/" + fileName;
            cacheFile = new File(LocalUrl);
            LogUtils.d("new cacheFile");
            // A missing file is created first, so the exists check just below passes either way
            // and the screen always closes.
            if (!cacheFile.exists()) {
                try {
                    cacheFile.createNewFile();
                    LogUtils.d("cacheFile.createNewFile()");
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (cacheFile.exists() && cacheFile.isFile()) {
                cacheFile.delete();
                onBackPressed();
            }
        });

        mRv.setAdapter(mRvAdapter);
        mRvAdapter.setOnItemClickListener(this);
    }

    private void initTitle() {
        mTl.setMiddleText(R.string.Alerts);
    }

    /**
     * Routes all taps to onClick and seek bar events to this activity.
     */
    private void initEvent() {
        mTl.setOnLeftViewClickListener(this);
        mTl.setOnRightViewClickListener(this);
        iv_sound.setOnClickListener(this);
        iv_delete.setOnClickListener(this);
        iv_share.setOnClickListener(this);
        iv_sos.setOnClickListener(this);
        video_status.setOnClickListener(this);
        audio_status.setOnClickListener(this);
        fullscreen.setOnClickListener(this);
        tl_back.setOnClickListener(this);
        progress.setOnSeekBarChangeListener(this);
        surfaceHolder.addCallback(callback);
        surfaceView.setOnClickListener(this);
        videoTitle.setOnClickListener(this);
        layout_bottom.setOnClickListener(this);
        // The volume has to be read before setMuteSwitch(true), which can set it to 0; onDestroy
        // puts this value back.
        initialVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        // The screen opens muted.
        setMuteSwitch(true);
    }

    /**
     * The workers are stopped before the client and session are closed, so no loop is still
     * calling AVAPIs on a handle that is being closed. It is called from the UI thread and,
     * through getRevMessage, from videoRevThread.
     */
    private void closeIOTC() {
        stopThreadSyn();
        AVAPIs.avClientStop(avClient);
        IOTCAPIs.IOTC_Session_Close(tmpSID);
        avClient = -1;
        tmpSID = -1;
        sid = -1;
        initRet = -1;
        initAV = -1;
    }

    /**
     * Removes cacheFile only when it is an existing plain file; a null field or a missing file is
     * skipped.
     */
    private void deleteFile() {
        if (cacheFile != null && cacheFile.exists() && cacheFile.isFile()) {
            cacheFile.delete();
            LogUtils.d("cacheFile delete:" + cacheFile.toString());
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Closes the session and finishes any open MP4 before leaving through ScreenSwitch.
     */
    @Override
    public void onBackPressed() {
        closeIOTC();
        releaseMuxer();
        ScreenSwitch.finish(RecordVideoPlayActivity.this);
    }

    /**
     * Cleanup order: stop the workers first, so the audio thread isn't writing to mAudioTrack when
     * it is released here.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        closeIOTC();
        if (mLoadingDialog != null) {
            mLoadingDialog.dismiss();
            mLoadingDialog = null;
        }
        animationStop();
        // A download that never reached its last frame leaves idNeedDeleteCacheFile true, so the
        // partial file is removed.
        if (idNeedDeleteCacheFile) { // 没有完全下载的文件应该被删除掉
            deleteFile();
        }

        if (mAudioTrack != null) {
            mAudioTrack.stop(); // 停止播放
            mAudioTrack.release(); // 释放底层资源。
            mAudioTrack = null;
        }
        // The encoder is shut down only if the audio thread set it up and hasn't already reset
        // bInitEncAAC.
        if (!bInitEncAAC) {
            EncAAC.UninitEncoder();
        }
        if (callback != null) {
            surfaceHolder.removeCallback(callback);
        }
        // Undoes this screen's muting. If the user unmuted by hand, isMuteStatus is false and the
        // volume is left as it is.
        if (isMuteStatus) {
            mAudioManager.setStreamMute(AudioManager.STREAM_MUSIC, false);
            mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, initialVolume, 0);
        }
        mVolumeChangeObserver.unregisterReceiver();
    }

    /**
     * Checks for a file under the app's internal files folder, not the external Record folder used
     * for downloads.
     */
    public boolean existsFile(String path) {
        String filePath = getFilesDir().getPath() + "//";
        File file = new File(filePath + path);
        if (file.exists()) {
            return true;
        }
        return false;
    }

    /**
     * 静音打开
     */
    private void silenceSwitchOn() {
        // Uses a local AudioManager, and also switches the ringer to silent, which setMuteSwitch
        // does not do.
        AudioManager mAudioManager = (AudioManager)
                getSystemService(Context.AUDIO_SERVICE);
        if (mAudioManager != null) {
            mAudioManager.setRingerMode(AudioManager.RINGER_MODE_SILENT);
            mAudioManager.setStreamMute(AudioManager.STREAM_MUSIC, true);
        }
    }

    /**
     * 静音关闭
     */
    private void silenceSwitchOff() {
        AudioManager mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        if (mAudioManager != null) {
            mAudioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
            mAudioManager.setStreamMute(AudioManager.STREAM_MUSIC, false);
        }
    }

    @Override
    public void onClick(View v) {
        // Every view registered in initEvent ends up here; unknown ids fall through to default.
        switch (v.getId()) {
            // 分享
            case R.id.iv_share:
                showShare(LocalUrl);
                break;
            // 删除视频
            case R.id.iv_delete:
                showDeleteDialog();
                break;
            // 往警务端发送消息。
            case R.id.iv_sos:
                showPoliceDialog();
                break;
            case R.id.tl_back: //横屏返回按钮
                unFullScreen();
                break;
            // Shows or hides the overlays. In landscape (isFullscreen false) the title bar shows
            // with the bottom bar; in portrait only the bottom bar comes back.
            case R.id.video_player: // 切换标题栏和底部控制栏的显示
                if (isVisible) {
                    isVisible = false;
                    videoTitle.setVisibility(View.GONE);
                    layout_bottom.setVisibility(View.GONE);
                } else {
                    isVisible = true;
                    if (isFullscreen) {
                        videoTitle.setVisibility(View.GONE);
                    } else {
                        videoTitle.setVisibility(View.VISIBLE);
                    }
                    layout_bottom.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.video_player_layout:
                videoStop.setVisibility(View.VISIBLE);
                videoPlayerLayout.setClickable(false);
                break;
            case R.id.videoStop:
                videoStop.setVisibility(View.GONE);
                videoPlayerLayout.setClickable(true);
                break;
            // The first tap goes to landscape because isFullscreen starts true. Fresh MATCH_PARENT
            // params are built on every tap.
            case R.id.fullscreenIv:
                layoutParams = new ConstraintLayout.LayoutParams(
                        ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.MATCH_PARENT);
                if (isFullscreen) {
                    fullScreen();
                } else {
                    unFullScreen();
                }
                break;
            // 静音。
            case R.id.audio_status:
                if (isMuteStatus) {
                    setMuteSwitch(false);
                    audio_status.setImageDrawable(getResources().getDrawable(R.drawable.voice_play_icon));
                } else {
                    setMuteSwitch(true);
                    audio_status.setImageDrawable(getResources().getDrawable(R.drawable.voice_close_icon));
                }
                break;
            // Pause sends prestatue 1 and resume sends prestatue 0, both at the seek bar position.
            // The session stays open, so only the device changes state.
            case R.id.video_status:
                if (isVideoPlay) {
                    video_status.setImageDrawable(getResources().getDrawable(R.drawable.video_stop_icon));
                    bytes = SendIoCtrl((byte) 0x01, (byte) 0x01, (byte) progress.getProgress(), (byte) 0x01);
                    AVAPIs.avSendIOCtrl(avClient, 61441, bytes, bytes.length);
                    isVideoPlay = false;
                } else {
                    video_status.setImageDrawable(getResources().getDrawable(R.drawable.video_play_icon));
                    bytes = SendIoCtrl((byte) 0x01, (byte) 0x01, (byte) progress.getProgress(), (byte) 0x00);
                    AVAPIs.avSendIOCtrl(avClient, 61441, bytes, bytes.length);
                    isVideoPlay = true;
                    // After a cancelled download or the last frame, closeIOTC has already run, so
                    // the resume command just built in bytes is sent by a new startPull once it
                    // connects.
                    if (isQuitDownload || endFrame == 1) {
                        startPull();
                        isQuitDownload = false;
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Mutes or unmutes the music stream and records the state in isMuteStatus.
     */
    private void setMuteSwitch(boolean muteSwitch) {
        int currentVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        if (muteSwitch) {
            audio_status.setImageDrawable(getResources().getDrawable(R.drawable.voice_close_icon));
            mAudioManager.setStreamMute(AudioManager.STREAM_MUSIC, true);
            // Muting sets the volume to 0 only when it was at the maximum.
            if (currentVolume == mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC)) {
                mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
            }
        } else {
            audio_status.setImageDrawable(getResources().getDrawable(R.drawable.voice_play_icon));
            mAudioManager.setStreamMute(AudioManager.STREAM_MUSIC, false);
            // Unmuting from a volume of 0 sets half the maximum and shows the system volume bar;
            // with a maximum of 15, integer division gives 7.
            if (currentVolume == 0) {
                mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC) / 2, AudioManager.FLAG_SHOW_UI);
            }
        }
        isMuteStatus = muteSwitch;
    }

    /**
     * 警务报警。
     */
    private void showPoliceDialog() {
        Mydialog.getInstance().getCallingThePoliceDialog(RecordVideoPlayActivity.this).show();
    }

    /**
     * Opens the share panel for path. The callers pass LocalUrl, which is set only by starting a
     * download or by a row's delete menu.
     */
    private void showShare(final String path) {
        OnekeyShare oks = new OnekeyShare();
        // 关闭sso授权
        oks.disableSSOWhenAuthorize();
        // These four platforms are hidden from the share panel.
        oks.addHiddenPlatform(QQ.NAME);
        oks.addHiddenPlatform(QZone.NAME);
        oks.addHiddenPlatform(WechatMoments.NAME);
        oks.addHiddenPlatform(Instagram.NAME);
        // Fills in the share data only for the platforms it checks by name. Each of those gets the
        // file path, and some also get a title, a type or a thumbnail.
        oks.setShareContentCustomizeCallback(new ShareContentCustomizeCallback() {
            @Override
            public void onShare(Platform platform, Platform.ShareParams paramsToShare) {
                if (SinaWeibo.NAME.equals(platform.getName())) {
                    paramsToShare.setFilePath(path);
                    paramsToShare.setText(getResources().getString(R.string.app_name) + getResources().getString(R.string.Share));
                    ToastUtil.showShort(RecordVideoPlayActivity.this, getString(R.string.ssdk_oks_sharing));
                }
                if (Wechat.NAME.equals(platform.getName())) {
                    paramsToShare.setShareType(Platform.SHARE_FILE);
                    paramsToShare.setTitle(getResources().getString(R.string.app_name) + getResources().getString(R.string.Share));
                    paramsToShare.setText(getResources().getString(R.string.app_name) + getResources().getString(R.string.Share));
                    // The thumbnail is read from the file itself; it is null when the frame can't
                    // be read.
                    paramsToShare.setImageData(getVideoThumbnail(path));
                    paramsToShare.setFilePath(path);
                    ToastUtil.showShort(RecordVideoPlayActivity.this, getString(R.string.ssdk_oks_sharing));
                }
                if (Instagram.NAME.equals(platform.getName())) {
                    paramsToShare.setText(getResources().getString(R.string.app_name) + getResources().getString(R.string.Share));
                    paramsToShare.setShareType(Platform.SHARE_VIDEO);
                    paramsToShare.setFilePath(path);
                    ToastUtil.showShort(RecordVideoPlayActivity.this, getString(R.string.ssdk_oks_sharing));
                }
                if (Facebook.NAME.equals(platform.getName())) {
                    paramsToShare.setFilePath(path);
                    ToastUtil.showShort(RecordVideoPlayActivity.this, getString(R.string.ssdk_oks_sharing));
                }
                if (Youtube.NAME.equals(platform.getName())) {
                    paramsToShare.setFilePath(path);
                    ToastUtil.showShort(RecordVideoPlayActivity.this, getString(R.string.ssdk_oks_sharing));
                }
            }
        });
        // Results are only shown as toasts; a failure is also logged with the platform name.
        oks.setCallback(new PlatformActionListener() {
            @Override
            public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                ToastUtil.showShort(context, getResources().getString(R.string.Share_Sucess));
            }

            @Override
            public void onError(Platform platform, int i, Throwable throwable) {
                LogUtils.e("platform=" + platform.getName() + " ....i=" + i + ".....Throwable=" + throwable);
                ToastUtil.showShort(context, getResources().getString(R.string.Share_fail));
            }

            @Override
            public void onCancel(Platform platform, int i) {
                ToastUtil.showShort(context, getResources().getString(R.string.cancel));
            }
        });
        oks.show(RecordVideoPlayActivity.this);
    }

    /**
     * Returns the frame chosen by getFrameAtTime with no time given, or null if the source can't
     * be read. The retriever is released in finally on both paths.
     */
    public Bitmap getVideoThumbnail(String path) {
        MediaMetadataRetriever media = new MediaMetadataRetriever();
        try {
            media.setDataSource(path);
            // With no time given, MediaMetadataRetriever picks a representative frame, not
            // necessarily the first.
            Bitmap bitmap = media.getFrameAtTime(); // 检索表示获取一个/多个帧数据的方法。
            return bitmap;
        } catch (RuntimeException e) {
            e.printStackTrace();
            return null;
        } finally {
            try {
                media.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Joins its fields in this order: an int 0, a byte 16, three zero bytes, another int 0, the
     * type as a short, then channel, record type, a zero byte, action, snapshot and extra.
     */
    private byte[] SendIoCtrl(int IOCtrlType, byte iCAN_Channel, byte iRecord_type, byte iAction,
                               byte snapShot, byte extra) {
        return Tools.byteMergerAll(Tools.intToByteArray(0),
                new byte[]{16},
                new byte[]{0},
                new byte[]{0},
                new byte[]{0},
                Tools.intToByteArray(0),
                //操作类型
                Tools.shortToByte((short) IOCtrlType),
                new byte[]{iCAN_Channel},
                new byte[]{iRecord_type},
                new byte[]{0},
                new byte[]{iAction},
                new byte[]{snapShot},
                new byte[]{extra});
    }

    // 36 字节的命令：snapShot(4) + 开始时间字符串(20) + pause_pos(4) + iAction(4) + prestatue(4)
    private byte[] SendIoCtrl(byte iAction, byte snapShot, byte pause_pos, byte prestatue) {

        // Each 4-byte field keeps its value in the first byte and zeros in the rest, which reads
        // as a little-endian int equal to that byte. That matches the byte order getRevMessage
        // uses for replies.
        final byte[] snapShotBytes = new byte[4];
        snapShotBytes[0] = snapShot;
        snapShotBytes[1] = snapShotBytes[2] = snapShotBytes[3] = 0;

        final byte[] startTimeBytes = new byte[20];//文件头 开始时间
        final byte[] pausePosBytes = new byte[4];//seekTime
        // Seek bar progress in seconds, cut to one byte. 200 keeps its bit pattern and reads back
        // as 200 unsigned, but 300 keeps only its low eight bits and becomes 44.
        pausePosBytes[0] = pause_pos;
        pausePosBytes[1] = pausePosBytes[2] = pausePosBytes[3] = 0;

        final byte[] actionBytes = new byte[4];
        actionBytes[0] = iAction;
        actionBytes[1] = actionBytes[2] = actionBytes[3] = 0;

        final byte[] preStateBytes = new byte[4];
        preStateBytes[0] = prestatue;
        preStateBytes[1] = preStateBytes[2] = preStateBytes[3] = 0;
        byte[] byteHead = new byte[36];

        // Builds year, month, day, hour, minute and second as digits with no separators, padding
        // values below 10 with a zero, so month 3 becomes "03".
        String date = "" + year;
        if (month > 9)
            date = date + month;
        else
            date = date + "0" + month;

        if (day > 9)
            date = date + day;
        else
            date = date + "0" + day;

        if (hour > 9)
            date = date + hour;
        else
            date = date + "0" + hour;

        if (min > 9)
            date = date + min;
        else
            date = date + "0" + min;

        if (second > 9)
            date = date + second;
        else
            date = date + "0" + second;

        // With a four-digit year the digits fill 14 of the 20 bytes; the remaining bytes stay
        // zero.
        System.arraycopy(date.getBytes(), 0, startTimeBytes, 0, date.getBytes().length);

        // Field offsets: snapshot at 0, start time at 4, pause position at 24, action at 28 and
        // previous state at 32, for 36 bytes in all.
        System.arraycopy(snapShotBytes, 0, byteHead, 0, 4);
        System.arraycopy(startTimeBytes, 0, byteHead, 4, 20);
        System.arraycopy(pausePosBytes, 0, byteHead, 24, 4);
        System.arraycopy(actionBytes, 0, byteHead, 28, 4);
        System.arraycopy(preStateBytes, 0, byteHead, 32, 4);
        return byteHead;
    }

    /**
     * 弹出删除文件的框
     */
    private void showDeleteDialog() {
        // Confirming deletes the downloaded file, if there is one, and leaves the screen. With no
        // cacheFile the dialog only closes.
        String sureInfo = getResources().getString(R.string.confirm_deletion);
        dialog = null;
        if (dialog == null) {
            dialog = Mydialog.getInstance().SfInfoDialog(2, context, sureInfo, new TiJiaoLintener() {
                @Override
                public void sure(Dialog dialog) {
                    // cacheFile is set only by a download or a swipe delete, so it can still be
                    // null here.
                    if (cacheFile == null) {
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

    // 下拉列表视频点击事件。
    @Override
    public void onItemClick(View view, int position) {
        // The new clip always starts in play mode. The button is dimmed again until both streams
        // arrive, and the old session is fully closed before the new pull begins.
        receiveAudio = false;
        receiveVideo = false;
        mTl.getRightImageView().setAlpha(0.3f);
        mTl.getRightImageView().setEnabled(false);
        isDownload = false;
        closeIOTC();
        pullVideoFromDevice(mList.get(position));
    }

    @Override
    public void onLeftViewClick(View v) {
        onBackPressed();
    }

    /**
     * Disabled at once so a second tap can't start a second download. downloadVideo enables it
     * again if the file already exists or the download is cancelled.
     */
    @Override
    public void onRightViewClick(View v) {
        mTl.getRightImageView().setEnabled(false);
        downloadVideo();
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

    }

    /**
     * Stops frame updates from moving the thumb while the user drags it.
     */
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        isUpdateUI = false;
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Seeking keeps the current play or pause state: prestatue 0 plays on, 1 stays paused. UI
        // updates resume once the thumb is released.
        if (isVideoPlay) {
            bytes = SendIoCtrl((byte) 0x01, (byte) 0x01, (byte) seekBar.getProgress(), (byte) 0x00);
        } else {
            bytes = SendIoCtrl((byte) 0x01, (byte) 0x01, (byte) seekBar.getProgress(), (byte) 0x01);
        }
        int re = AVAPIs.avSendIOCtrl(avClient, 61441, bytes, bytes.length);
        Log.e("TAG", "拖动SeekBar :" + re);
        isUpdateUI = true;
    }

    /**
     * A fresh copy of the current frame, cut to the exact length returned, made on every frame.
     */
    private byte[] frameData;

    /**
     * Waits for IO control replies on the open client. Only type 61442 is passed on, to
     * getRevMessage.
     */
    private class VideoRevThread implements Runnable {

        /**
         * The 40-byte buffer holds the seven little-endian ints, 28 bytes, that getRevMessage
         * reads.
         */
        private int ioCtrlType[] = new int[1];
        private byte[] ioCtrlBuf = new byte[40];
        private int nRet = -1;

        @Override
        public void run() {
            // Each call waits at most 300 ms, so the loop checks bIsRunning at least that often
            // while a client is open.
            bIsRunning = true;
            while (bIsRunning) {
                if (avClient >= 0) {
                    nRet = AVAPIs.avRecvIOCtrl(avClient, ioCtrlType, ioCtrlBuf, ioCtrlBuf.length, 300);
                    if (nRet >= 0) {
                        switch (ioCtrlType[0]) {
                            case 61442:
                                getRevMessage(ioCtrlBuf);
                                break;
                        }
                    }
                }
            }
        }
    }

    /**
     * Receives G.711 audio packets. In play mode it decodes them to PCM for AudioTrack; in
     * download mode it encodes the PCM to AAC for the muxer. It frees the player and encoder
     * itself when its loop ends.
     */
    private class AudioRevThread implements Runnable {// 音频线程。

        private MediaCodecEncAAC mediaCodecEncAAC;
        /**
         * Largest audio packet accepted per call; audioBuffer is this size.
         */
        private final int MAX_BUF_SIZE = 1280;
        private int nReadSize = 0;

        @Override
        public void run() {

            byte[] audioBuffer = new byte[MAX_BUF_SIZE];
            byte[] frameInfo = new byte[24];
            int outArray[] = new int[1];

            boolean init = true;
            // Sets the shared flag too, so whichever worker starts last leaves it true until
            // stopThreadSyn clears it.
            bIsRunning = true;

            // 音频初始化。
            if (mediaCodecEncAAC == null) {
                mediaCodecEncAAC = new MediaCodecEncAAC();
            }

            while (bIsRunning) {
                // Receives one encoded audio packet up to 1280 bytes; the 24-byte frameInfo array
                // is passed with its own length.
                nReadSize = AVAPIs.avRecvAudioData(avClient, audioBuffer, audioBuffer.length, frameInfo, frameInfo.length, outArray);
                // AV_ER_DATA_NOREADY means nothing has arrived yet. Other negative codes are only
                // logged, and the loop carries on without sleeping.
                if (nReadSize < 0 && nReadSize != AVAPIs.AV_ER_DATA_NOREADY) {
                    Log.i("Tools", "avRecvAudioData < 0");
                }

                // Only packets with data go on; 0 and negative results skip the rest of the loop
                // body.
                if (nReadSize > 0) {

                    myHandler.sendEmptyMessage(RECEIVE_AUDIO);
                    receiveAudio = true;

                    byte[] g711aData = new byte[nReadSize];
                    System.arraycopy(audioBuffer, 0, g711aData, 0, nReadSize);

                    // The player is set up on the first packet only. audioDev_init also returns
                    // false while mInitAudio is still true from an earlier player, and that ends
                    // this thread.
                    if (init) {
                        if (!audioDev_init(0, 1, 0, 140)) {
                            Log.i("Tools", "audio init faile!");
                            break;
                        }
                        init = false;
                    }

                    // G711 解码为 PCM
                    byte[] g711u = new byte[nReadSize * 2];
                    // G.711 turns each 8-bit sample into a 16-bit PCM sample, so the output needs
                    // twice the input length; dec_size is the number of bytes actually written.
                    int dec_size = G711Code.decode(g711aData, 0x00, nReadSize, g711u);
                    // Download mode: PCM goes to the AAC encoder and then to the muxer, and
                    // nothing is played.
                    if (isDownload) { // '下载的' 工作方式。

                        // 缓冲区。
                        audioBufferInfo.offset = 0; // 因为是在bytebuffer中，所以此处设置为 0
                        audioBufferInfo.flags = 0;

                        // The encoder is set up on the first download packet and stays up until
                        // this thread's cleanup.
                        if (bInitEncAAC) {
                            mediaCodecEncAAC.initCodec();
                            bInitEncAAC = false;
                        }

                        // 音频编码。
                        byte[] encByte = mediaCodecEncAAC.encode(g711u);
                        // A null result means no encoded output for this packet, so the packet is
                        // skipped.
                        if (encByte == null) continue;

                        audioBufferInfo.size = encByte.length;
                        ByteBuffer buffer = ByteBuffer.wrap(encByte, audioBufferInfo.offset, audioBufferInfo.size);

                        Log.d("BaseMuxer", "--> buffer :" + buffer.capacity() + "   " + audioBufferInfo.offset + "  " + audioBufferInfo.size + "   audioIndex:" + audioIndex);
                        // Audio timestamps advance 80% of a video frame step each; see getPTSUs.
                        audioBufferInfo.presentationTimeUs = getPTSUs(false);

                        // Samples that arrive before the video thread has found a keyframe and
                        // started the muxer are dropped.
                        if (isBaseMuxerStart && mBaseMuxer != null) {
                            mBaseMuxer.writeSampleData(buffer, audioBufferInfo, false);
                        }

                    } else {
                        // 直接播放。
                        try {
                            // Play mode writes the decoded PCM straight to the streaming
                            // AudioTrack; with no player the data is dropped.
                            if (mAudioTrack != null) {
                                mAudioTrack.write(g711u, 0, dec_size);
                            }
                        } catch (IndexOutOfBoundsException e) {
                            e.getStackTrace();
                        }
                    }
                }
            }

            // Clearing mInitAudio lets the next audio thread set up a new player.
            if (mAudioTrack != null) { // 释放播放对象资源。
                mInitAudio = false;
                mAudioTrack.stop(); // 停止播放
                mAudioTrack.release(); // 释放播放对象资源
                mAudioTrack = null;
            }
            // 释放编码对象资源。
            if (mediaCodecEncAAC != null) {
                // Setting bInitEncAAC back means the next download sets up a new encoder.
                mediaCodecEncAAC.stop();
                mediaCodecEncAAC = null;
                bInitEncAAC = true;
            }
        }
    }

    /**
     * Last field of the frame header. A value of 1 marks the final frame and ends playback or the
     * download.
     */
    private int endFrame;

    // 视频拉流解码线程。
    private class VideoNetThread implements Runnable {

        /**
         * Receive buffer of 1920 × 1080 × 2 = 4,147,200 bytes per frame.
         */
        int MAX_BUF_SIZE = 1920 * 1080 * 2;
        int FRAME_INFO_SIZE = 32;
        int pnActualFrameSize[] = new int[1];
        int pnExpectedFrameSize[] = new int[1];
        int pnActualFrameInfoSize[] = new int[1];
        int pnFrmNo[] = new int[1];
        byte[] frameInfo = null;
        byte[] videoBuffer = null;

        /**
         * Pulls frames in a loop. In play mode they go to MediaCodecVideoPlayer; in download mode
         * they are written as H.264 samples to BaseMuxer once a keyframe has supplied SPS and PPS.
         */
        @TargetApi(21)
        @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
        @Override
        public void run() {
            // Download mode needs rootFolder from NewFile, which downloadVideo calls first, and
            // fileName from formatTimeString.
            if (isDownload) {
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
            }
            // The decoder object is created here only in play mode; it is started later, once the
            // first frame gives its size.
            bIsRunning = true;
            if (!isDownload) {
                mediaCodecVideoPlayer = new MediaCodecVideoPlayer();
            }

            // 数据空间创建。
            videoBuffer = new byte[MAX_BUF_SIZE];
            // Frame header buffer of 32 bytes, the exact size getVideoFrameInfo reads.
            frameInfo = new byte[FRAME_INFO_SIZE];

            // Error codes either wait, skip the frame or end the thread. Any non-negative result
            // is the frame size in bytes.
            while (bIsRunning) { // 视频拉流和音视频解码。
                ret = AVAPIs.avRecvFrameData2(avClient, videoBuffer, MAX_BUF_SIZE, pnActualFrameSize, pnExpectedFrameSize, frameInfo, FRAME_INFO_SIZE, pnActualFrameInfoSize, pnFrmNo);
                // No frame yet: sleep 30 ms and try again. An interrupt from stopThreadSyn breaks
                // the loop straight away.
                if (ret == AVAPIs.AV_ER_DATA_NOREADY) {
                    try {
                        Thread.sleep(30);
                    } catch (InterruptedException e) {
                        System.out.println(e.getMessage());
                        break;
                    }
                    continue;

                } else if (ret == AVAPIs.AV_ER_LOSED_THIS_FRAME) {
                    // Lost and incomplete frames are skipped without stopping the stream.
                    System.out.printf("[%s] Lost video frame number[%d]\n", Thread.currentThread().getName(), pnFrmNo[0]);
                    continue;

                } else if (ret == AVAPIs.AV_ER_INCOMPLETE_FRAME) {
                    System.out.printf("[%s] Incomplete video frame number[%d]\n", Thread.currentThread().getName(), pnFrmNo[0]);
                    continue;

                } else if (ret == AVAPIs.AV_ER_SESSION_CLOSE_BY_REMOTE) {
                    // 断开连接
                    myHandler.sendEmptyMessage(FAIL);
                    // A closed, timed-out or invalid session posts FAIL and ends this thread. The
                    // other two workers keep running until bIsRunning is cleared.
                    System.out.printf("[%s] AV_ER_SESSION_CLOSE_BY_REMOTE\n", Thread.currentThread().getName());
                    break;

                } else if (ret == AVAPIs.AV_ER_REMOTE_TIMEOUT_DISCONNECT) {
                    // 远程超时断开
                    myHandler.sendEmptyMessage(FAIL);
                    System.out.printf("[%s] AV_ER_REMOTE_TIMEOUT_DISCONNECT\n", Thread.currentThread().getName());
                    break;

                } else if (ret == AVAPIs.AV_ER_INVALID_SID) {
                    // 会话通道无效，即结束该通道。
                    myHandler.sendEmptyMessage(FAIL);
                    System.out.printf("[%s] Session cant be used anymore\n", Thread.currentThread().getName());
                    break;

                } else if (ret >= 0) {

                    // 网络拉流成功。
                    int iFrameSize = ret;
                    // Stops the loading animation. receiveVideo counts toward enabling the
                    // download button.
                    myHandler.sendEmptyMessage(RECEIVE_VIDEO);
                    receiveVideo = true;
                    // Updates the frame size, fps, nowTime and endFrame from this frame's header
                    // before they are used below.
                    getVideoFrameInfo(frameInfo);

                    // 初始化解码对象。
                    if (!isDownload && mediaCodecVideoPlayer != null && mediaCodecVideoPlayer.videoMediaCodec == null) {
                        if (videoWidth > 0 && videoHeight > 0) {
                            mediaCodecVideoPlayer.initAndStart(videoWidth, videoHeight, surfaceView.getHolder());
                        } else {
                            myHandler.sendEmptyMessage(ERROR);
                            break;
                        }
                    }

                    // 解码组装
                    frameData = new byte[iFrameSize];
                    // Only the ret bytes received are copied; the rest of the large buffer is left
                    // out.
                    System.arraycopy(videoBuffer, 0, frameData, 0, iFrameSize);

                    // In play mode, each frame goes to the decoder in the order it arrives.
                    if (!isDownload) {
                        mediaCodecVideoPlayer.decodeByMediaCodec(frameData, false);
                    }

                    // 下载视频
                    if (isDownload) {
                        // A safety net only; initData already created bufferInfo.
                        if (bufferInfo == null) {
                            bufferInfo = new MediaCodec.BufferInfo();
                        }
                        // 等到找到 I 帧（拿到 SPS/PPS）后才开始写入
                        if (!GetSPSAndPPSFromByteData.findIframe) {
                            // Frames before the first keyframe are scanned for SPS and PPS and
                            // then dropped, because the video track can't be added without them.
                            GetSPSAndPPSFromByteData.get(frameData);
                            if (!GetSPSAndPPSFromByteData.findIframe) {
                                continue;
                            }
                        }
                        // The muxer is created once per download. Without a target file the thread
                        // leaves download mode instead.
                        if (mBaseMuxer == null) {
                            if (cacheFile == null) {
                                isDownload = false;
                                continue;
                            }
                            // Both tracks are added before startMuxer, and isBaseMuxerStart is set
                            // only after it, so audio never writes to a muxer that hasn't started.
                            mBaseMuxer = new BaseMuxer(cacheFile.getAbsolutePath());
                            initVideoTrack(videoWidth, videoHeight);
                            initAudioTrack(); // 初始化音频
                            mBaseMuxer.startMuxer();
                            isBaseMuxerStart = true;
                        }
                        //这里必须设置，不然报异常
                        bufferInfo.offset = 0;
                        // The whole frame is one sample starting at offset 0.
                        bufferInfo.size = iFrameSize;
                        // After a four-byte start code, the low five bits of byte 4 give the H.264
                        // NAL unit type. Type 7, an SPS, begins a keyframe and is marked as a sync
                        // sample; other frames get no flags.
                        if ((frameData[4] & 0x1F) == 0x07) {
                            Log.d("BaseMuxer", "addMuxerVideoData: -->I帧");
                            bufferInfo.flags = MediaCodec.BUFFER_FLAG_SYNC_FRAME;
                        } else {
                            Log.d("BaseMuxer", "addMuxerVideoData: -->B Slice or SEI");
                            bufferInfo.flags = 0;
                        }
                        ByteBuffer buffer = ByteBuffer.wrap(frameData, bufferInfo.offset, bufferInfo.size);

                        Log.d("BaseMuxer", "video index ---------------------------->" + videoIndex);
                        // Video timestamps step by one frame period each; see getPTSUs.
                        bufferInfo.presentationTimeUs = getPTSUs(true);

                        if (mBaseMuxer != null) {
                            mBaseMuxer.writeSampleData(buffer, bufferInfo, true);
                        }
                    }

                    // 最后一帧，结束播放或下载。
                    if(endFrame == 1){
                        myHandler.post(updateStopThread);
                    }
                }
            }

            // The player is released here because this thread created it.
            if (mediaCodecVideoPlayer != null) { // 视频解码器资源释放。
                mediaCodecVideoPlayer.release();
                mediaCodecVideoPlayer = null;
            }
            // Finishes the MP4 if one is still open; releaseMuxer does nothing once the muxer is
            // null.
            releaseMuxer();
        }
    }

    /**
     * Sets the clip's time fields and fileName before the command is built, so SendIoCtrl embeds
     * this clip's start time.
     */
    private void pullVideoFromDevice(PlayVideoWarnMsgBean.ListImagesBean bean) {
        formatTimeString(bean.getCreateTime());
        iv_video_loading.setVisibility(View.VISIBLE);
        // The animation is created and started only the first time. Later calls just show the view
        // again.
        if (mContainer == null) {
            mContainer = new AnimationsContainer(R.array.video_loading, 6);
            animation = mContainer.createProgressDialogAnim(iv_video_loading);
            animation.start();
        }
        startPullVideoFromDevice();
    }

    /**
     * Sets fileName and the year to second fields from one alert's create time; with deviceId
     * "CAM1" and a stamp "123", fileName is "CAM1123.mp4".
     */
    private void formatTimeString(String createTime) {
        String stamp = TimeUtils.dateToStamp(TimeUtils.getMyDate(createTime));
        fileName = deviceId + stamp + ".mp4";
        mapList = TimeUtils.getTimes(createTime);
        // If getTimes returns several maps, the last one's values win.
        for (int i = 0; i < mapList.size(); i++) {
            year = mapList.get(i).get("YEAR");
            month = mapList.get(i).get("MONTH");
            day = mapList.get(i).get("DAY");
            hour = mapList.get(i).get("HOUR");
            min = mapList.get(i).get("MIN");
            second = mapList.get(i).get("SECOND");
        }
    }

    /**
     * Both commands use position 0 and prestatue 0; download mode sends action 100 and play mode
     * sends action 1.
     */
    private void startPullVideoFromDevice() {
        if (isDownload) {
            // 下载录像文件。
            bytes = SendIoCtrl((byte) 100, (byte) 0x01, (byte) 0x00, (byte) 0x00);
        } else {
            // 设备录像文件的播放控制。
            bytes = SendIoCtrl((byte) 0x01, (byte) 0x01, (byte) 0x00, (byte) 0x00);
        }
        startPull();
    }

    /**
     * Order matters: start the SDK, session id, connect by UID, start the AV client, send the
     * command, then start the three threads. These steps run on pullThread, off the main thread,
     * since the connect blocks while the camera is slow or off line. Any failure posts FAIL and
     * returns before threads start.
     */
    private void startPull() {
        // In download mode the icon stays on the stop image that downloadVideo set.
        if (!isDownload) {
            video_status.setImageDrawable(getResources().getDrawable(R.drawable.video_play_icon));
        }
        // Connecting can block, so it runs here and not on the UI thread; stopThreadSyn joins this
        // thread before stopping the workers.
        pullThread = new Thread(() -> {
            /************************************************** 启动视频拉流。 ***************************************************/
            Camera.initIOTC();
            //获取 会话 ID
            tmpSID = IOTCAPIs.IOTC_Get_SessionID();
            // Each failure posts FAIL and returns before any worker starts, so the handles it set
            // stay in place until the next closeIOTC.
            if (tmpSID < 0) {
                myHandler.sendEmptyMessage(FAIL);
                return;
            }

            //连接到 UID
            sid = IOTCAPIs.IOTC_Connect_ByUID_Parallel(deviceId, tmpSID);
            // A negative sid means the device could not be reached by its UID.
            if (sid < 0) {
                myHandler.sendEmptyMessage(FAIL);
                return;
            }

            // 启动相关通道服务
            String userName = String.valueOf(UtilSharedPreference.getIntValue(context, "USERUID"));
            // The user name defaults to the stored USERUID number. A stored ACCOUNT replaces it
            // when it parses to a nonzero int; a non-numeric ACCOUNT would make parseInt throw.
            if (UtilSharedPreference.getStringValue(context, "ACCOUNT") != null
                    && !UtilSharedPreference.getStringValue(context, "ACCOUNT").isEmpty()) {
                int userId = Integer.parseInt(UtilSharedPreference.getStringValue(context, "ACCOUNT"));
                if (userId != 0) {
                    userName = String.valueOf(userId);
                }
            }

            // The password comes from Tools.tutukPassWord using the device id and the chosen user
            // name.
            avClient = AVAPIs.avClientStart2(sid, Constants.DEVICE_NAME,
                    Tools.tutukPassWord(deviceId, userName),
                    30, serverType, 0, nReSend);
            if (avClient < 0) {
                myHandler.sendEmptyMessage(FAIL);
                return;
            }
            /************************************* 开始拉去视频数据 ***********************************/
            //发送播放命令
            ret = AVAPIs.avSendIOCtrl(avClient, 61441, bytes, bytes.length);
            // The command in bytes was built on the UI thread before this thread started.
            if (ret < 0) {
                myHandler.sendEmptyMessage(FAIL);
                return;
            }

            // The three workers start only after the command has been sent successfully.
            videoNetThread = new Thread(new VideoNetThread());
            videoNetThread.start();

            videoRevThread = new Thread(new VideoRevThread());
            videoRevThread.start();
            audioRevThread = new Thread(new AudioRevThread());
            audioRevThread.start();
        });
        pullThread.start();
    }

    /**
     * A connect still under way on pullThread is waited for first, so the threads it starts are
     * stopped too. Clearing the flag then lets each loop end; interrupt wakes the video thread's
     * sleep and join waits for each exit. Called from the UI thread, this blocks until the connect
     * and receive calls return.
     */
    private void stopThreadSyn() {
        // A thread can't join itself, so these checks skip the calling thread. getRevMessage calls
        // closeIOTC on videoRevThread, which then only clears the flag for itself and returns to
        // its loop.
        if (pullThread != null && pullThread != Thread.currentThread()) {
            try {
                pullThread.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        // Cleared only after pullThread has finished, so workers it just started see the stop too.
        bIsRunning = false;

        if (audioRevThread != null) {
            audioRevThread.interrupt();
            try {
                audioRevThread.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        if (videoNetThread != null) {
            videoNetThread.interrupt();
            try {
                videoNetThread.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        // videoRevThread is stopped last because it can be the caller; after returning it sees
        // bIsRunning false and exits.
        if (videoRevThread != null && videoRevThread != Thread.currentThread()) {
            videoRevThread.interrupt();
            try {
                videoRevThread.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The parameters are only logged. The player is always 8000 Hz, mono, 16-bit PCM in streaming
     * mode at the minimum buffer size. It returns false when a player already exists or the
     * AudioTrack constructor rejects the settings.
     */
    private boolean audioDev_init(final int sampleRate, final int channels, final int bits,
                                  final int buffer_size) {
        if (!mInitAudio) {
            // The buffer is sized for the same rate and format the track is built with.
            int buffsize = AudioTrack.getMinBufferSize(8000, AudioFormat.CHANNEL_CONFIGURATION_MONO,
                    AudioFormat.ENCODING_PCM_16BIT);
            try {
                mAudioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, 8000,
                        AudioFormat.CHANNEL_CONFIGURATION_MONO,
                        AudioFormat.ENCODING_PCM_16BIT, buffsize, AudioTrack.MODE_STREAM);
                Log.i("Tools", "init AudioTrack with SampleRate:" + sampleRate + " " + ((bits == 1) ? String.valueOf(16) : String.valueOf(8)) + "bit " + ((channels == 1) ? "Stereo" : "Mono"));
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
                return false;
            }
            // Full volume on both sides; the stream's system volume still applies on top.
            mAudioTrack.setStereoVolume(1.0f, 1.0f); // 设置播放音频的音量。
            mAudioTrack.play();
            mInitAudio = true;
            return true;
        } else {
            return false;
        }
    }

    /**
     * Posts the alert query to the server. A good reply fills the list and plays the newest clip.
     */
    private void getWarningDataByTime() {
        Map<String, String> paramsA = new HashMap<String, String>();
        paramsA.put("uId", String.valueOf(UtilSharedPreference.getIntValue(context, "USERUID")));//用户id
        paramsA.put("startTime", startTime);//开始时间
        paramsA.put("deviceId", deviceId);//设备id
        paramsA.put("endTime", endTime);//结束时间
        paramsA.put("content", content);
        OkHttp3Utils.getInstance().doPost(BaseUrl.getUrl("/app/getWarningByTime"), paramsA, new GsonObjectCallback<PlayVideoWarnMsgBean>() {
            @Override
            public void onUi(PlayVideoWarnMsgBean bean) {
                // The reply can arrive after the screen has closed, and then it is ignored.
                if (isFinishing()) return;
                // A success flag with an error code means the login has expired: the stored user
                // id is cleared and the user is sent to the login screen.
                if (bean.getIs_success() == 1) {
                    String errorDescription = bean.getErrorCode();
                    if (errorDescription != null) {
                        ToastUtil.customToastView(context, getResources().getString(R.string.Log_in_again));
                        UtilSharedPreference.saveInt(RecordVideoPlayActivity.this, "USERUID", 0);
                        JumpActivityManager.getInstance().jumLoginActivity(context);
                        ScreenSwitch.finish(RecordVideoPlayActivity.this);
                        return;
                    } else {
                        // Alerts without a status are marked not downloaded before they are added
                        // to the list.
                        List<PlayVideoWarnMsgBean.ListImagesBean> listImages = bean.getListImages();
                        int size = listImages.size();
                        for (int i = 0; i < size; i++) {
                            if (listImages.get(i).getStatus() == null) {
                                listImages.get(i).setStatus(BaseUrl.nodown);
                            }
                        }
                        mList.addAll(listImages);
                        if (size > 0) {
                            // The list is empty before this single request, so size - 1 is the
                            // last alert received, and it starts playing right away.
                            pullVideoFromDevice(mList.get(size - 1)); // 默认播放最后一个。
                        }
                        mRvAdapter.setRefreshList(mList); // 加载完成
                        return;
                    }
                } else {
                    ToastUtil.customToastView(context, bean.getMessage());
                    return;
                }
            }

            @Override
            public void onFailed(Call call, IOException e) {
                ToastUtil.customToastView(RecordVideoPlayActivity.this,
                        getResources().getString(R.string.failed_to_request_data));
            }
        });
    }

    /**
     * 获得当前的片pts
     *
     * @param isVideo
     * @return
     */
    protected synchronized long getPTSUs(boolean isVideo) {
        // Returns a timestamp in microseconds for the next sample of either track. It is
        // synchronized because the audio and video threads both call it.
        long result = 0;
        // Milliseconds per frame by integer division, so fps must be positive: 20 gives 50 and 15
        // gives 66.
        int FRAME_RATE = Integer.valueOf(1000 / fps);
        // The first call of a recording only sets the base time end and returns prevOutputPTSUs
        // unchanged. That is 0 on the first download, or the last value from an earlier one, since
        // releaseMuxer doesn't reset it.
        if (isBeginDownload) {// 第一帧可以从系统中取，而后的根据帧率计算出来。
            end = System.nanoTime() / 1000;
            isBeginDownload = false;
        } else {
            // Video sample n gets end + n × FRAME_RATE × 1000; at fps 20 that is end + n × 50,000
            // µs.
            if (isVideo) {
                result = end + videoIndex * FRAME_RATE * 1000;
                prevOutputPTSUs = result;
                videoIndex++;
            } else {
                // Audio steps are 80% of a frame period, truncated to whole ms: at fps 20,
                // (int)(50 × 0.8) = 40, so sample n gets end + n × 40,000 µs.
                result = end + (audioIndex * (int) (FRAME_RATE * 0.8)) * 1000;
                prevOutputPTSUs = result;
                audioIndex++;
            }
        }
        // prevOutputPTSUs holds the value just computed, or the old value on the first call.
        return prevOutputPTSUs;
    }

    /**
     * 初始化视频轨道 编码之前的视频格式
     */
    private void initVideoTrack(int mWidth, int mHeight) {
        // Describes the incoming H.264 stream for the muxer; the frames are passed through
        // unchanged, not re-encoded.
        MediaFormat mVideoMediaFormat = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, mWidth, mHeight);
        // SPS and PPS go in as csd-0 and csd-1. They must have been captured from the keyframe
        // before this runs.
        mVideoMediaFormat.setByteBuffer("csd-0", ByteBuffer.wrap(GetSPSAndPPSFromByteData.SPS));
        mVideoMediaFormat.setByteBuffer("csd-1", ByteBuffer.wrap(GetSPSAndPPSFromByteData.PPS));
        mVideoMediaFormat.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar);
        // The largest expected sample is width × height bytes; for 1280 × 720 that is 921,600.
        mVideoMediaFormat.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, mWidth * mHeight);
        // A fixed frame rate of 20, whatever fps the frame headers report.
        mVideoMediaFormat.setInteger(MediaFormat.KEY_FRAME_RATE, 20);
        mBaseMuxer.addVideoTrack(mVideoMediaFormat);//追轨道到混合器
    }

    /**
     * 初始化音轨
     */
    private void initAudioTrack() {
        //设置采样率
        int samplingRate = 8000;
        // The track is 8000 Hz mono, the same rate and channel count as the AudioTrack used for
        // playback.
        int channelCount = 1;///1-->单声  2-->立体声
        //配置MediaFormat
        MediaFormat mAudioMediaFormat = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, samplingRate, channelCount);
        //设置格式类型
        mAudioMediaFormat.setInteger(MediaFormat.KEY_IS_ADTS, 1);
        // Fixed two-byte codec-specific data for this AAC track.
        mAudioMediaFormat.setByteBuffer("csd-0", ByteBuffer.wrap(new byte[]{0x15, (byte) 0x88}));
        //设置码率
        mAudioMediaFormat.setInteger(MediaFormat.KEY_BIT_RATE, 96000);
        mAudioMediaFormat.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
        // AAC frames are expected to fit in 1024 bytes.
        mAudioMediaFormat.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, 1024);
        //添加编码后的音轨
        mBaseMuxer.addAudioTrack(mAudioMediaFormat);//追轨道到混合器
    }

    /**
     * Reads a device reply as seven little-endian ints; only the first, the reply type, and the
     * last, the total length in seconds, are kept.
     */
    private void getRevMessage(byte[] ioCtrlBuff) {

        // Little-endian matches the command fields built by SendIoCtrl; clear only resets the
        // position to 0.
        ByteBuffer byteBuffer = ByteBuffer.wrap(ioCtrlBuff).order(ByteOrder.LITTLE_ENDIAN);
        byteBuffer.clear();

        // Fields in order: type, time, channel, codec, begin, end, total.
        recvType = byteBuffer.getInt();
        int time = byteBuffer.getInt();
        int channel = byteBuffer.getInt();
        int codeType = byteBuffer.getInt();
        int beginTime = byteBuffer.getInt();
        int endTime = byteBuffer.getInt();
        totalTime = byteBuffer.getInt();

        // Type 0 carries the clip length. Types 1, 5 and 3 are errors that report to the UI and
        // close the session; any other type is ignored.
        if (recvType == 0) {
            // 启动视频拉流的同时获取播放的总时长。
            myHandler.post(updateTotalThread);
        } else if (recvType == 1) { // 文件未找到
            Log.e(TAG, "2131755528");
            myHandler.sendEmptyMessage(FILENOTFOUND);
            // Runs on videoRevThread, so stopThreadSyn joins the other workers but not this one.
            closeIOTC();
        } else if (recvType == 5) { // 录像无法播放
            Log.e(TAG, "2131755526");
            myHandler.sendEmptyMessage(RECORDING);
            closeIOTC();
        } else if (recvType == 3) { // 读取文件错误
            Log.e(TAG, "2131755527");
            myHandler.sendEmptyMessage(READERROR);
            closeIOTC();
        }

    }

    /**
     * 视频帧信息
     *
     * @param frameInfo 信息数据组
     */
    private void getVideoFrameInfo(byte[] frameInfo) {

        // Header layout: codec short at 0, flags int at 2, frame number short at 6, width at 8,
        // height at 10, three timestamp ints at 12, 16 and 20, fps at 24 and the end flag at 28,
        // 32 bytes in all.
        ByteBuffer byteBuffer = ByteBuffer.wrap(frameInfo)
                .order(ByteOrder.LITTLE_ENDIAN); // 小端（地）字节序。
        byteBuffer.clear();
        // Codec, flags and the timestamps are read only to move past them.
        short codec_id = byteBuffer.getShort();
        int flags = byteBuffer.getInt();
        // Read as a signed short, so frame numbers above 32767 come out negative.
        frameNO = byteBuffer.getShort();//the cur frame no.
        videoWidth = byteBuffer.getShort();
        videoHeight = byteBuffer.getShort();
        int timestamp = byteBuffer.getInt();
        int timestamp_ms = byteBuffer.getInt();
        int first_timestmap = byteBuffer.getInt();
        // nowTime is frameNO / fps in whole seconds; frame 300 at fps 15 gives 20.
        fps = byteBuffer.getInt();
        Log.e(TAG, "FPS----------------------------->" + fps);
        //观看的的时间
        nowTime = frameNO / fps;
        //判断是否是最后一帧
        endFrame = byteBuffer.getInt();
        // Progress posts are skipped while the seek bar is being dragged.
        if (isUpdateUI) {
            myHandler.post(updateThread);
        }
    }

    /**
     * Posted from the video thread for each frame. It updates the time label and seek bar when
     * playing, or the download popup when downloading.
     */
    private Runnable updateThread = new Runnable() {
        @Override
        public void run() {
            // nowTime and totalTime are both in seconds, the same units as the seek bar and the
            // popup.
            if (!isDownload) {
                current.setText(Tools.timeParse(nowTime));
                progress.setProgress(nowTime);
            }

            if (isDownload) {
                PopupUtils.setSimcamDownloadProgress(
                        downloadProgressPopupView,
                        nowTime,
                        totalTime
                );
            }
        }

    };

    /**
     * Posted when a type 0 reply arrives. The seek bar's maximum becomes the total length in
     * seconds, so its progress lines up with nowTime.
     */
    private Runnable updateTotalThread = new Runnable() {
        @Override
        public void run() {
            total.setText(Tools.timeParse(totalTime));
            progress.setMax(totalTime);
        }
    };

    /**
     * Posted by the video thread on the final frame and run on the UI thread. It resets playback
     * to the start, closes the session, finishes the MP4 and, after a download, keeps the file and
     * adds it to the media library.
     */
    private Runnable updateStopThread = new Runnable() {
        @Override
        public void run() {
            //设置停止播放
            AVAPIs.avSendIOCtrl(avClient, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_STOP,
                    MyCamera.SMsgAVIoctrlAVStream.parseContent(0), MyCamera.SMsgAVIoctrlAVStream.parseContent(0).length);
            // The screen ends on the stop icon at position 0; the next play tap sees endFrame == 1
            // and reconnects.
            video_status.setImageDrawable(getResources().getDrawable(R.drawable.video_stop_icon));
            progress.setProgress(0);
            current.setText(Tools.timeParse(0));
            isVideoPlay = false;
            // This joins the video thread that posted the runnable, so the UI waits until that
            // thread has left its loop.
            closeIOTC();
            //释放MediaMuxer
            releaseMuxer();
            // Marking the download as successful keeps onDestroy from deleting the file.
            if (isDownload && downloadProgressPopupView != null) {
                downloadProgressPopupView.dismiss();
                idNeedDeleteCacheFile = false; // 下载成功
                ToastUtil.customToastView(RecordVideoPlayActivity.this, getResources().getString(R.string.file_download_success), Toast.LENGTH_SHORT, 0);
                // 加入媒体的数据库
                Tools.scanFile(RecordVideoPlayActivity.this, cacheFile.getAbsolutePath());
            }
            // Back in play mode, so a later pull decodes to the surface.
            isDownload = false;
        }
    };


    /**
     * Finishes the current MP4 and resets the timestamp state, so the next download starts with a
     * new base time and frame counts from 0.
     */
    private void releaseMuxer() {
        if (mBaseMuxer != null) {
            mBaseMuxer.release();
            audioIndex = 0;
            videoIndex = 0;
            isBeginDownload = true;
            isBaseMuxerStart = false;
            mBaseMuxer = null;
        }
    }

    /**
     * Switches to landscape full screen. It needs layoutParams from the full-screen click in
     * onClick.
     */
    private void fullScreen() {
        isFullscreen = false;
        fullscreen.setImageDrawable(getResources().getDrawable(R.drawable.video_window_icon));
        //设置横屏
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        //全屏
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        //重新设置布局
        layoutParams.width = ConstraintLayout.LayoutParams.MATCH_PARENT;
        layoutParams.height = ConstraintLayout.LayoutParams.MATCH_PARENT;
        // The player fills the screen while the list, the controls and the title bar are hidden.
        videoPlayerLayout.setLayoutParams(layoutParams);
        function_layout.setVisibility(View.GONE);
        videoTitle.setVisibility(View.VISIBLE);
        mTl.setVisibility(View.GONE);
        mainLayout.setBackground(getResources().getDrawable(R.color.black));
    }

    /**
     * Returns to portrait. The player goes back to the size measured after the first layout,
     * placed below the title bar.
     */
    private void unFullScreen() {
        isFullscreen = true;
        fullscreen.setImageDrawable(getResources().getDrawable(R.drawable.video_full_icon));
        //设置竖屏
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        //取消全屏设置
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        //重新设置布局
        layoutParams.width = width;
        layoutParams.height = height;
        layoutParams.topToBottom = R.id.tl_record_play;
        // Anchoring to the title bar is needed because the params were rebuilt as MATCH_PARENT
        // with no constraints.
        videoPlayerLayout.setLayoutParams(layoutParams);
        function_layout.setVisibility(View.VISIBLE);
        videoTitle.setVisibility(View.GONE);
        mTl.setVisibility(View.VISIBLE);
        mainLayout.setBackground(getResources().getDrawable(R.drawable.title_shape));
    }

    /**
     * Downloads the selected clip to the Record folder by pulling it again in download mode. The
     * progress popup lets the user cancel.
     */
    private void downloadVideo() {
        NewFile();
        // An existing file with the same fileName counts as already downloaded, and the download
        // button is enabled again.
        boolean isDownloaded = Tools.isFileExist(rootFolder, fileName);
        if (isDownloaded) {
            mTl.getRightImageView().setEnabled(true);
            // 文件已下载
            ToastUtil.customToastView(this, getResources().getString(R.string.file_downloaded), Toast.LENGTH_SHORT, 0);
        } else {
            // The playing session is closed first. The new pull then starts with isDownload
            // already set, so every worker runs in download mode.
            closeIOTC();
            video_status.setImageDrawable(getResources().getDrawable(R.drawable.video_stop_icon));
            isVideoPlay = false;
            isDownload = true;
            startPullVideoFromDevice();

            // Cancelling closes the session, drops the partial file and the muxer, and sets
            // isQuitDownload so the next play tap reconnects.
            downloadProgressPopupView = (SimcamDownloadProgressPopupView) PopupUtils.showSimcamDownloadProgressPopup(context, () -> {
                isQuitDownload = true;
                closeIOTC();
                isDownload = false;
                deleteFile();
                releaseMuxer();
                mTl.getRightImageView().setEnabled(true);
                downloadProgressPopupView.dismiss();

            });
        }
    }

    /**
     * Hides the loading frame and stops the animation if one was created.
     */
    private void animationStop() {
        iv_video_loading.setVisibility(View.GONE);
        if (animation != null) {
            animation.stop();
        }
    }
}
