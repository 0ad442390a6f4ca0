/*
 * Plays back a camera's recorded video over IOTC/AV/RDT calls and lets the user scrub a timeline,
 * change speed, take snapshots and record to MP4. ConnectDeviceThread opens the connection and
 * sends the record-list query, and VideoFileListThread reads the list over RDT into resList. The
 * main-thread mHandler then turns that list into timeline segments on CameraReviewView. Picking a
 * time calls startLoadVideo, which sends the play command and, on the first load only, starts four
 * workers: VideoNetThread (H.264 to the surface decoder and muxer), SnapThread (key-frame decode
 * for snapshots), AudioRevThread (G.711 to speaker and AAC) and VideoRevThread (device status).
 * The workers share the volatile bIsRunning flag and reach the UI only through mHandler. closeIOTC
 * must stop and join them before the connection handles are released.
 */
package com.garnevan.aicamera.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import com.garnevan.aicamera.R;
import com.garnevan.aicamera.base.BaseActivity;
import com.garnevan.aicamera.base.Constants;
import com.garnevan.aicamera.bean.VideoReviewBean;
import com.garnevan.aicamera.eventBusEvent.CameraReviewReceiveCameraEventBus;
import com.garnevan.aicamera.eventBusEvent.PhotoLocalFragmentRetrievePicturesMessageEvent;
import com.garnevan.aicamera.eventBusEvent.VideoLocalFragmentRetrieveVideosMessageEvent;
import com.garnevan.aicamera.utils.LogUtils;
import com.garnevan.aicamera.utils.PollingUtil;
import com.garnevan.aicamera.utils.ScreenSwitch;
import com.garnevan.aicamera.utils.ToastUtils;
import com.garnevan.aicamera.utils.Tools;
import com.garnevan.aicamera.utils.UtilSharedPreference;
import com.garnevan.aicamera.view.CameraReview.CameraReviewView;
import com.garnevan.aicamera.view.CameraReview.OnControlListener;
import com.garnevan.aicamera.view.TitleLayout;
import com.garnevan.aicamera.view.VideoLineView.VideoInfo;
import com.garnevan.aicamera.view.VideoLineView.VideoLineDateUtils;
import com.tutk.IOTC.AVAPIs;
import com.tutk.IOTC.AVIOCTRLDEFs;
import com.tutk.IOTC.IOTCAPIs;
import com.tutk.IOTC.RDTAPIs;
import com.tutk.IOTC.St_RDT_Status;
import com.tutk.MyIOTC.GetSPSAndPPSFromByteData;
import com.tutk.MyIOTC.MyCamera;
import com.tutk.SendTutkOrder;
import com.tutk.decoder.util.BaseMuxer;
import com.tutk.decoder.util.MediaCodecVideoPlayer;
import com.tutk.encoder.util.MediaCodecEncAAC;
import com.tutk.g711.util.G711Code;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CameraReviewActivity extends BaseActivity {

    private final String TAG = "changwen";
    private TitleLayout titleLayout;

    private LinearLayout eventTypeFaces;
    private LinearLayout eventTypeStranger;
    private LinearLayout eventTypeMonitor;
    private ImageView iv_share;
    private ImageView iv_delete;
    private ImageView iv_sound;
    private ImageView iv_sos;

    private static final int HANDLER_MSG_FAIL = 1;
    private static final int HANDLER_MSG_ERROR = 2;
    private static final int HANDLER_MSG_FILENOTFOUND = 3;
    private static final int HANDLER_MSG_ANIMATIONSTOP = 4;
    private static final int HANDLER_MSG_RECORDING = 5;
    private static final int HANDLER_MSG_READERROR = 6;
    private static final int HANDLER_MSG_SET_TIME_RULER_UI = 7;
    private static final int HANDLER_MSG_PLAY_END = 8;

    private MyCamera mCamera = null;

    private static final int REQUEST_PERMISSION_CAMERA = 11;
    private static final int REQUEST_PERMISSION_RECORD_AUDIO = 12;

    private int mMonitorHeight = 0;
    private int mMonitorWidth = 0;
    private int mSelectedChannel;
    private SurfaceView videoPlayer;

    /**
     * Connection handles set by ConnectDeviceThread: avClient is the AV channel used by every send
     * and receive, tmpSID the session ID reserved before connecting, and sid the connect result
     * passed to speed changes. A value of -1 means not connected, and closeIOTC resets all three
     * to it.
     */
    private int avClient = -1;
    private int tmpSID = -1;
    private int sid = -1;

    private int initRet = -1;
    private int initAV = -1;
    private int ret = 0;
    private int[] serverType = new int[1];
    private int[] nReSend = new int[1];

    private int nRDT_ID;
    private byte[] bytes;
    /**
     * Loop flag for VideoFileListThread's RDT read; cleared on failure and in onDestroy so that
     * loop stops.
     */
    private boolean receiveFile = true;
    /**
     * Receives the raw record-list bytes once VideoFileListThread has read them; it is replaced
     * only after a header has been received and stays empty until then, so a transfer that fails
     * before the header yields no records.
     */
    private byte[] recvBuf = new byte[0];

    private Thread videoFileListThread = null;
    private Thread videoNetThread = null;
    private Thread videoRevThread = null;
    private Thread audioRevThread = null;
    private Thread connectDeviceThread = null;
    private Thread snapThread = null;

    /**
     * True until the first startLoadVideo starts the worker threads; later loads only send
     * commands, and onResume reloads playback only once this is false.
     */
    private boolean isFristStartPlay = true;
    /**
     * Offset in hours added to device timestamps, read as a float from the record-list header.
     */
    private float timeZone = 0;//时区

    private MediaCodecVideoPlayer mediaCodecVideoPlayer;
    private int width;
    private int height;
    private int receiveLength;
    /**
     * Latest frame copied by VideoNetThread and also read by SnapThread; every frame gets a new
     * array, so an array already handed to a decoder is not overwritten by the next frame.
     */
    private byte[] frameData;

    private CameraReviewView cameraReviewView;
    /**
     * Speed multiplier sent with play, pause and speed commands; screen recording is refused
     * unless it is 1.
     */
    private int currentSpeed = 1;
    /**
     * Compared as the string "1"; in that mode screenshots and recording are refused.
     */
    private String lanMode = "0";//1:局域网内
    /**
     * Set once the play position reaches the end of the last timeline segment; while it is set the
     * receive loops drop data and failure messages no longer change the UI.
     */
    private boolean isPlayEnd = false;

    /**
     * Runs on the main thread and is the only path by which worker threads change the view.
     * HANDLER_MSG_FAIL additionally clears both loop flags and closes the connection. Every error
     * message is ignored after playback has ended, so a normal end is not shown as a failure.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {

        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            if (msg.what == HANDLER_MSG_FAIL) {
                if (!isPlayEnd) {
                    cameraReviewView.showVideoInfo(getResources().getString(R.string.play_video_video_pull_failed));
                    ToastUtils.showDefault(context, getResources().getString(R.string.play_video_video_pull_failed));
                    receiveFile = false;
                    bIsRunning = false;
                    // closeIOTC joins the workers, which can leave their loops promptly because
                    // both flags were cleared just before.
                    closeIOTC();
                }

            } else if (msg.what == HANDLER_MSG_ERROR) {
                if (!isPlayEnd) {
                    cameraReviewView.showVideoInfo(getResources().getString(R.string.play_video_video_pull_failed));
                    ToastUtils.showDefault(context, getResources().getString(R.string.play_video_video_pull_failed));
                }
            } else if (msg.what == HANDLER_MSG_FILENOTFOUND) {
                if (!isPlayEnd) {
                    cameraReviewView.showVideoInfo(getResources().getString(R.string.play_video_video_pull_failed_file_not_found));
                    ToastUtils.showDefault(context, getResources().getString(R.string.play_video_video_pull_failed_file_not_found));
                }
            } else if (msg.what == HANDLER_MSG_ANIMATIONSTOP) {
                // nothing to do
            } else if (msg.what == HANDLER_MSG_RECORDING) {
                if (!isPlayEnd) {
                    cameraReviewView.showVideoInfo(getResources().getString(R.string.play_video_video_pull_failed_device_recordind));
                    ToastUtils.showDefault(context, getResources().getString(R.string.play_video_video_pull_failed_device_recordind));
                }
            } else if (msg.what == HANDLER_MSG_READERROR) {
                if (!isPlayEnd) {
                    cameraReviewView.showVideoInfo(getResources().getString(R.string.play_video_video_pull_failed_file_error));
                    ToastUtils.showDefault(context, getResources().getString(R.string.play_video_video_pull_failed_file_error));
                }
            } else if (msg.what == HANDLER_MSG_SET_TIME_RULER_UI) {
                // An empty list after the transfer is shown as file-not-found instead of an empty
                // timeline.
                if (resList == null || resList.size() == 0) {
                    mHandler.sendEmptyMessage(HANDLER_MSG_FILENOTFOUND);
                } else {
                    setDataForReviewView(resList, timeZone, true);
                }
            } else if (msg.what == HANDLER_MSG_PLAY_END) {
                cameraReviewView.showVideoInfo(getResources().getString(R.string.playback_end));
                // Finalizes any running recording, since no more frames will be played.
                stopTimer();
                handleStopRecordVideo();
            }

        }
    };

    /**
     * Reads the LAN mode from the intent extras (default "0"), builds the views, stops the shared
     * MyCamera connection and opens this screen's own connection on ConnectDeviceThread.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera_review);
        // Registering first lets EventBus hand over an already posted sticky
        // CameraReviewReceiveCameraEventBus during register, so mCamera is set before
        // ConnectDeviceThread reads it.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        Bundle bundle = this.getIntent().getExtras();

        if (null != bundle) {

            lanMode = bundle.getString("LAN_MODE", "0");
        }
        initTitleView();
        initCameraReviewView();

        // The MyCamera session is stopped and disconnected before this screen opens its own
        // session to the device on a background thread.
        if (mCamera != null) {
            mCamera.TK_stop(0);
            mCamera.TK_disconnect();
        }
        connectDeviceThread = new Thread(new ConnectDeviceThread());
        connectDeviceThread.start();
    }


    private void initTitleView() {
        titleLayout = findViewById(R.id.titleLayout);
        titleLayout.setOnLeftViewClickListener(view -> onBackPressed());
    }

    /**
     * Also called after each orientation change with a freshly inflated layout. It reapplies the
     * speed, listener and current date, moves the surface callback from the old SurfaceView to the
     * new one, and redraws the timeline from the already loaded resList without animation; on the
     * first call resList is still empty.
     */
    private void initCameraReviewView() {
        cameraReviewView = findViewById(R.id.cameraReviewView);
        cameraReviewView.setTitle(getResources().getString(R.string.title_camera_review));
        cameraReviewView.setCurSpeed(currentSpeed);
        cameraReviewView.showVideoLoading();

        //播放已结束
        if (isPlayEnd) {
            // A rebuilt view after playback has ended shows the end state again.
            mHandler.sendEmptyMessage(HANDLER_MSG_PLAY_END);
        }

        cameraReviewView.setOnControlListener(onControlListener);
        cameraReviewView.setAdapterCurrentDate(curPlayTimeMillis);

        if (videoPlayer != null) {
            // Detaches from the previous view's holder so surface events of the discarded view no
            // longer create or stop the decoders.
            videoPlayer.getHolder().removeCallback(callback);
        }

        videoPlayer = cameraReviewView.getVideoPlayView();
        videoPlayer.getHolder().setKeepScreenOn(true);
        videoPlayer.getHolder().addCallback(callback);
        Log.e(TAG, "surface is valid:" + videoPlayer.getHolder().getSurface().isValid());
        setDataForReviewView(resList, timeZone, false);
    }

    /**
     * Turns device records into timeline segments; record timestamps are seconds and are
     * multiplied by 1000. Every record except the last spans 60 s, and motion_flag picks motion
     * (type 1) or no motion (type 0) for each 30-second half. The last record spans only 20 s and
     * is typed 1 for flags 1 and 3, otherwise 0. Example: timestamp 1000 with flag 2 gives
     * 1,000,000–1,030,000 type 0 and 1,030,000–1,060,000 type 1. Flags outside 0–3 add nothing,
     * and isAnim is passed through to the view.
     */
    private void setDataForReviewView(List<VideoReviewBean> resList, float timeZone, boolean isAnim) {
        if (resList == null || resList.size() == 0) {//无回放
            return;
        }

        List<VideoInfo> resultList = new ArrayList<>();
        for (int i = 0; i < resList.size(); i++) {
            VideoReviewBean videoReviewBean = resList.get(i);
            if (i != resList.size() - 1) {
                if (videoReviewBean.getMotion_flag() == 0) {//00 无移动   无移动
                    long startTime = resList.get(i).getTimestamp() * 1000;
                    long endTime = startTime + 60 * 1000;
                    resultList.add(new VideoInfo(startTime, endTime, timeZone, 0));
                } else if (1 == videoReviewBean.getMotion_flag()) {// 01   0~30s 有移动  30~60s:无移动
                    long startTime = resList.get(i).getTimestamp() * 1000;
                    long midTime = startTime + 30 * 1000;
                    long endTime = midTime + 30 * 1000;
                    resultList.add(new VideoInfo(startTime, midTime, timeZone, 1));
                    resultList.add(new VideoInfo(midTime, endTime, timeZone, 0));
                } else if (2 == videoReviewBean.getMotion_flag()) {//10   0~30s 无移动  30s~60s:有移动
                    long startTime = resList.get(i).getTimestamp() * 1000;
                    long midTime = startTime + 30 * 1000;
                    long endTime = midTime + 30 * 1000;
                    resultList.add(new VideoInfo(startTime, midTime, timeZone, 0));
                    resultList.add(new VideoInfo(midTime, endTime, timeZone, 1));
                } else if (3 == videoReviewBean.getMotion_flag()) {//11  有移动
                    long startTime = resList.get(i).getTimestamp() * 1000;
                    long endTime = startTime + 60 * 1000;
                    resultList.add(new VideoInfo(startTime, endTime, timeZone, 1));
                }
            } else {//最后一个
                if (videoReviewBean.getMotion_flag() == 0) {
                    long startTime = resList.get(i).getTimestamp() * 1000;
                    long endTime = startTime + 20 * 1000;
                    resultList.add(new VideoInfo(startTime, endTime, timeZone, 0));
                } else if (1 == videoReviewBean.getMotion_flag()) {
                    long startTime = resList.get(i).getTimestamp() * 1000;
                    long endTime = startTime + 20 * 1000;
                    resultList.add(new VideoInfo(startTime, endTime, timeZone, 1));
                } else if (2 == videoReviewBean.getMotion_flag()) {
                    long startTime = resList.get(i).getTimestamp() * 1000;
                    long endTime = startTime + 20 * 1000;
                    resultList.add(new VideoInfo(startTime, endTime, timeZone, 0));
                } else if (3 == videoReviewBean.getMotion_flag()) {
                    long startTime = resList.get(i).getTimestamp() * 1000;
                    long endTime = startTime + 20 * 1000;
                    resultList.add(new VideoInfo(startTime, endTime, timeZone, 1));
                }
                break;
            }
        }
        cameraReviewView.setVideoInfoList(resultList, isAnim);
        Log.e(TAG, "resList size is " + resList.size());
        Log.e(TAG, "resultList size is " + resultList.size());
    }

    /**
     * Asks the device for its record list by sending the JSON {"channel":"0"} as IOCtrl type 512.
     * It then creates an RDT channel on avClient with arguments 3000 and 0 and writes the
     * little-endian int 6 ({6,0,0,0}) on it. The reply is read by VideoFileListThread through
     * nRDT_ID, so this must run before that thread starts. A failed RDT_Create sends
     * HANDLER_MSG_FAIL, which closes the connection.
     */
    private void sendOrderQueryVideoInfo() {
        StringBuilder fileListCommand = new StringBuilder();
        fileListCommand.append("{\"channel\":\"");
        fileListCommand.append(0);
        fileListCommand.append("\"}");
        Log.e(TAG, "RDT_ID： " + fileListCommand.toString());
        bytes = fileListCommand.toString().getBytes();

        ret = AVAPIs.avSendIOCtrl(avClient, 512, bytes, bytes.length);
        nRDT_ID = RDTAPIs.RDT_Create(avClient, 3000, 0);
        Log.e(TAG, "nRDT_ID:" + nRDT_ID);
        if (nRDT_ID < 0) {
            mHandler.sendEmptyMessage(HANDLER_MSG_FAIL);
            return;
        }
        St_RDT_Status st = new St_RDT_Status();
        // The status check result is only logged; the write goes ahead either way.
        int state = RDTAPIs.RDT_Status_Check(0, st);
        Log.e(TAG, "state:" + state);

        int index = 6;
        byte[] cmd = intToByteArray(index);
        int writeResult = RDTAPIs.RDT_Write(nRDT_ID, cmd, cmd.length);
        Log.e(TAG, "writeResult:" + writeResult);
    }

    /**
     * Opens and starts a streaming AudioTrack at 8000 Hz, mono, 16-bit, sized at the platform's
     * minimum buffer; the parameters only feed the log line. Returns true only when it actually
     * created the track. It returns false when mInitAudio is already set or the constructor
     * rejects the arguments, and AudioRevThread ends on false.
     */
    private boolean audioDev_init(int sampleRate, int channels, int bits, int userId) {

        if (!mInitAudio) {
            int nMinBufSize = AudioTrack.getMinBufferSize(8000,
                    AudioFormat.CHANNEL_CONFIGURATION_MONO,
                    AudioFormat.ENCODING_PCM_16BIT);
            try {
                mAudioTrack = new AudioTrack(
                        AudioManager.STREAM_MUSIC,
                        8000,
                        AudioFormat.CHANNEL_CONFIGURATION_MONO,
                        AudioFormat.ENCODING_PCM_16BIT, nMinBufSize,
                        AudioTrack.MODE_STREAM);

                Log.i("Tools", "init AudioTrack with SampleRate:" + sampleRate
                        + " " + (bits == 1 ? 16 : 8) + "bit "
                        + (channels == 1 ? "Stereo" : "Mono"));
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
                return false;
            }
            mAudioTrack.setStereoVolume(1.0f, 1.0f);
            mAudioTrack.play();


            mInitAudio = true;
            return true;
        }
        return false;
    }

    /**
     * Tears down in dependency order. stopThreadSyn first waits for the workers so none calls into
     * a released handle, then the AV client, the IOTC session and RDT are released. Handles and
     * init results return to -1 so later code sees a closed connection.
     */
    private void closeIOTC() {
        stopThreadSyn();
        AVAPIs.avClientStop(avClient);
        IOTCAPIs.IOTC_Connect_Stop_BySID(tmpSID);
        IOTCAPIs.IOTC_Session_Close(tmpSID);
        RDTAPIs.RDT_Destroy(nRDT_ID);
        RDTAPIs.RDT_DeInitialize();

        avClient = -1;
        tmpSID = -1;
        sid = -1;

        initRet = -1;
        initAV = -1;
    }

    /**
     * Shared run flag for VideoNetThread, SnapThread, AudioRevThread and VideoRevThread. Each sets
     * it true when it starts and leaves its loop when it turns false. It is volatile so a write
     * from the main thread is seen by every loop.
     */
    private volatile boolean bIsRunning = false;

    /**
     * Clears the flag, then interrupts and joins each thread in turn, so on return none of these
     * workers is still running. Interrupt only cuts short sleeps such as the 30 ms wait in
     * VideoNetThread; the other loops end on the flag. VideoFileListThread is not joined here and
     * stops through receiveFile.
     */
    private void stopThreadSyn() {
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
        if (snapThread != null) {
            snapThread.interrupt();
            try {
                snapThread.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        if (videoRevThread != null) {
            videoRevThread.interrupt();
            try {
                videoRevThread.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        if (connectDeviceThread != null) {
            connectDeviceThread.interrupt();
            try {
                connectDeviceThread.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Receives H.264 frames with their 32-byte info block and feeds them to the surface decoder
     * and, while recording, to the MP4 muxer. Frame info is parsed before each frame is used,
     * because it supplies the size the decoder needs and updates fps, play position and the
     * end-of-stream marker.
     */
    private class VideoNetThread implements Runnable {

        int MAX_BUF_SIZE = 4147200;
        int FRAME_INFO_SIZE = 32;
        int[] pnActualFrameSize = new int[1];
        int[] pnExpectedFrameSize = new int[1];
        int[] pnActualFrameInfoSize = new int[1];
        int[] frameNumber = new int[1];
        byte[] FrameInfo = null;
        byte[] videoBuffer = null;

        @Override
        public void run() {
            bIsRunning = true;
            videoBuffer = new byte[MAX_BUF_SIZE];
            FrameInfo = new byte[FRAME_INFO_SIZE];

            while (bIsRunning) {
                ret = AVAPIs.avRecvFrameData2(avClient, videoBuffer, MAX_BUF_SIZE, pnActualFrameSize,
                        pnExpectedFrameSize, FrameInfo, FRAME_INFO_SIZE, pnActualFrameInfoSize, frameNumber);

                LogUtils.d("IOTCamera", "avRecvFrameData2...nReadSize=" + ret);
                // No data yet: waits 30 ms and polls again; an interrupt during the wait ends the
                // loop.
                if (ret == AVAPIs.AV_ER_DATA_NOREADY) {
                    try {
                        Thread.sleep(30);
                    } catch (InterruptedException e) {
                        System.out.println(e.getMessage());
                        break;
                    }
                    continue;
                } else if (ret == AVAPIs.AV_ER_LOSED_THIS_FRAME) {
                    // Lost and incomplete frames are skipped but still reported. Unless playback
                    // has ended, the main thread's FAIL handling clears bIsRunning and closes the
                    // connection, which ends this loop at its next check.
                    mHandler.sendEmptyMessage(HANDLER_MSG_FAIL);
                    System.out.printf("[%s] Lost video frame number[%d]\n", Thread.currentThread().getName(), frameNumber[0]);
                    continue;
                } else if (ret == AVAPIs.AV_ER_INCOMPLETE_FRAME) {
                    mHandler.sendEmptyMessage(HANDLER_MSG_FAIL);
                    System.out.printf("[%s] Incomplete video frame number[%d]\n", Thread.currentThread().getName(), frameNumber[0]);
                    continue;
                } else if (ret == AVAPIs.AV_ER_SESSION_CLOSE_BY_REMOTE) {
                    mHandler.sendEmptyMessage(HANDLER_MSG_FAIL);
                    System.out.printf("[%s] AV_ER_SESSION_CLOSE_BY_REMOTE\n", Thread.currentThread().getName());
                    break;
                } else if (ret == AVAPIs.AV_ER_REMOTE_TIMEOUT_DISCONNECT) {
                    mHandler.sendEmptyMessage(HANDLER_MSG_FAIL);
                    System.out.printf("[%s] AV_ER_REMOTE_TIMEOUT_DISCONNECT\n", Thread.currentThread().getName());
                    break;
                } else if (ret == AVAPIs.AV_ER_INVALID_SID) {
                    mHandler.sendEmptyMessage(HANDLER_MSG_FAIL);
                    System.out.printf("[%s] Session cant be used anymore\n", Thread.currentThread().getName());
                    break;
                } else if (ret >= 0) {
                    // After the end of playback frames are still read but not decoded.
                    if (isPlayEnd) {
                        continue;
                    }

                    receiveLength = ret;
                    mHandler.sendEmptyMessage(HANDLER_MSG_ANIMATIONSTOP);

                    // Must run before the decoder check below, since it sets videoWidth and
                    // videoHeight from this frame's info.
                    getVideoFrameInfo(FrameInfo);
                    frameData = new byte[receiveLength];

                    // The player exists only after surfaceCreated, and its codec is started with
                    // the first frame's size. A frame without a positive size ends the loop with
                    // an error message; before the surface exists frames are not decoded at all.
                    if (mediaCodecVideoPlayer != null && mediaCodecVideoPlayer.videoMediaCodec == null) {
                        if (videoWidth <= 0 || videoHeight <= 0) {
                            mHandler.sendEmptyMessage(HANDLER_MSG_ERROR);
                            break;
                        }
                        mediaCodecVideoPlayer.initAndStart(videoWidth, videoHeight, videoPlayer.getHolder());
                    }

                    System.arraycopy(videoBuffer, 0, frameData, 0, receiveLength);

                    if (mediaCodecVideoPlayer != null) {
                        mediaCodecVideoPlayer.decodeByMediaCodec(frameData, false);
                    }

                    // Recording path: nothing is muxed until a frame carrying SPS and PPS has been
                    // found, because the video track's csd-0 and csd-1 are built from them.
                    if (isRecording) {
                        if (bufferInfo == null) {
                            bufferInfo = new MediaCodec.BufferInfo();
                        }

                        //获取SPS/PPS
                        if (!GetSPSAndPPSFromByteData.findIframe) {
                            GetSPSAndPPSFromByteData.get(frameData);
                            if (!GetSPSAndPPSFromByteData.findIframe) {
                                continue;
                            }
                        }

                        // The muxer is created on the first usable frame after recording starts,
                        // and both tracks are added before startMuxer. Without a target file,
                        // recording is switched off instead.
                        synchronized (muxerLock) {
                        if (mBaseMuxer == null) {
                            if (cacheFile == null || !isRecording) {
                                isRecording = false;
                                continue;
                            }
                            mBaseMuxer = new BaseMuxer(cacheFile.getAbsolutePath());
                            initVideoTrack(videoWidth, videoHeight);
                            initAudioTrack();
                            mBaseMuxer.startMuxer();
                        }

                        // offset
                        bufferInfo.offset = 0;
                        // 数据长度
                        bufferInfo.size = receiveLength;
                        // flag
                        if ((frameData[4] & 0x1f) == 7) {//I帧
                            // Chosen when the byte after a four-byte start code has H.264 NAL type
                            // 7 (SPS), the same test SnapThread uses. Such frames are flagged as
                            // key frames for the muxer; all others get flag 0.
                            Log.d(TAG, "onDecodeVideoFrame: -->I帧");
                            bufferInfo.flags = MediaCodec.BUFFER_FLAG_KEY_FRAME;
                        } else {
                            Log.d(TAG, "addMuxerVideoData: -->B Slice or SEI");
                            bufferInfo.flags = 0;
                        }
                        ByteBuffer buffer = ByteBuffer.wrap(frameData, bufferInfo.offset, bufferInfo.size);

                        // PTS
                        bufferInfo.presentationTimeUs = getPTSUs(true);
                        // The PTS comes from getPTSUs, which counts video frames at the stream's
                        // fps rather than using arrival time.
                        if (mBaseMuxer != null) {
                            mBaseMuxer.writeSampleData(buffer, bufferInfo, true);
                        }
                        }
                    }

                    // The device marks the final frame with endFrame 1; stopping is posted to the
                    // main thread, where the stream is stopped and the recording finalized.
                    if (endFrame == 1) {
                        mHandler.post(updateStopThread);
                    }
                }
            }

            // This thread releases the decoder and muxer after its loop, and the frame counters
            // restart at 0 for the next recording.
            if (mediaCodecVideoPlayer != null) {
                mediaCodecVideoPlayer.release();
                mediaCodecVideoPlayer = null;
            }

            synchronized (muxerLock) {
            if (mBaseMuxer != null) {
                mBaseMuxer.release();
                audioIndex = 0;
                videoIndex = 0;
                mBaseMuxer = null;
            }
            }
        }
    }

    /**
     * A second decoder without a surface, created and stopped together with the display decoder;
     * SnapThread fills rgb from it for screenshots.
     */
    private MediaCodecVideoPlayer mediaCodecSnap;

    /**
     * Starts mediaCodecSnap once a frame has supplied the video size. It then keeps decoding the
     * newest frameData whenever that frame begins with an SPS NAL unit, storing the decoded output
     * in rgb. It runs until bIsRunning is cleared and then releases the decoder. Each new
     * mediaCodecSnap made by surfaceCreated is started the same way once it has no codec yet.
     */
    private class SnapThread implements Runnable {

        @Override
        public void run() {
            bIsRunning = true;

            while (bIsRunning) {
                //init
                if (mediaCodecSnap != null && mediaCodecSnap.videoMediaCodec == null && videoWidth > 0 && videoHeight > 0) {
                    mediaCodecSnap.initAndStart(videoWidth, videoHeight);
                }

                //decode
                if (frameData != null) {
                    if ((frameData[4] & 0x1f) == 7) {//I帧
                        rgb = mediaCodecSnap.decodeByMediaCodec(frameData, true);
                    }
                }
            }

            if (mediaCodecSnap != null) {
                mediaCodecSnap.release();
                mediaCodecSnap = null;
            }
        }
    }

    /**
     * The decoders follow the surface life cycle: new players are created when the surface is
     * created and stopped when it is destroyed. VideoNetThread checks for a null player and starts
     * the codec itself.
     */
    private SurfaceHolder.Callback callback = new SurfaceHolder.Callback() {
        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            Log.e(TAG, "surfaceCreated");
            mediaCodecVideoPlayer = new MediaCodecVideoPlayer();
            mediaCodecSnap = new MediaCodecVideoPlayer();
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            Log.e(TAG, "surfaceChanged");
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            Log.e(TAG, "surfaceDestroyed");
            if (mediaCodecVideoPlayer != null) {
                mediaCodecVideoPlayer.stop();
            }
            if (mediaCodecSnap != null) {
                mediaCodecSnap.stop();
            }
        }
    };

    /**
     * Reads the record list over RDT. A 16-byte little-endian header (int, file length, int, float
     * time zone) is followed by fileLength bytes of 16-byte records. Each record holds the start
     * in seconds as its first int, the duration at byte 4 and motion_flag at byte 5. Parsed beans
     * go to resList, RDT is shut down, and HANDLER_MSG_SET_TIME_RULER_UI hands the list to the
     * main thread. A first read shorter than 16 bytes or a non-positive length sends
     * HANDLER_MSG_FAIL and returns.
     */
    private class VideoFileListThread implements Runnable {
        boolean isFirstRecvHeader = true;
        byte[] header = new byte[16];
        byte[] recvBufForWhile = new byte[1024];
        int dataLength = 0;
        int fileLength = 0;

        @RequiresApi(api = Build.VERSION_CODES.N)
        @Override
        public void run() {
            ByteArrayOutputStream received = new ByteArrayOutputStream();
            while (receiveFile) {
                int readSize = RDTAPIs.RDT_Read(nRDT_ID, recvBufForWhile,
                        recvBufForWhile.length, 0);
                Log.e(TAG, "readSize:" + readSize);
                // A result of -10007 is retried like an empty read; any other negative result ends
                // the transfer, and whatever arrived is still parsed.
                if (readSize == -10007) {
                    continue;
                } else if (readSize < 0) {
                    break;
                } else if (readSize <= 0) {
                    continue;
                }
                Log.e(TAG, "receiveFile: " + Arrays.toString(recvBufForWhile));
                if (isFirstRecvHeader) {
                    if (readSize < 16) {
                        mHandler.sendEmptyMessage(HANDLER_MSG_FAIL);
                        return;
                    }
                    System.arraycopy(recvBufForWhile, 0, header, 0, 16);
                    ByteBuffer ibb = ByteBuffer.wrap(header).order(ByteOrder.LITTLE_ENDIAN);//小端
                    ibb.getInt();
                    fileLength = ibb.getInt();
                    ibb.getInt();
                    timeZone = ibb.getFloat();
                    Log.e(TAG, "fileLength:" + fileLength);
                    Log.e(TAG, "timeZone:" + timeZone);

                    if (fileLength <= 0) {
                        mHandler.sendEmptyMessage(HANDLER_MSG_FAIL);
                        return;
                    }

                    // Bytes after the header in the same read are already payload, and copying at
                    // most fileLength keeps trailing bytes out. Example: readSize 100 with
                    // fileLength 48 copies 48 bytes starting at offset 16.
                    readSize -= 16;
                    int count = Math.min(readSize, fileLength);
                    received.write(recvBufForWhile, 16, count);
                    dataLength = count;
                    isFirstRecvHeader = false;
                } else {
                    // Later reads copy only what is still missing, so dataLength never exceeds
                    // fileLength.
                    int count = Math.min(readSize, fileLength - dataLength);
                    received.write(recvBufForWhile, 0, count);
                    dataLength = dataLength + count;
                }
                if (fileLength <= dataLength) {
                    Log.e(TAG, "dataLength:" + dataLength);
                    break;
                }

            }
            if (!isFirstRecvHeader) {
                recvBuf = received.toByteArray();
            }
            //parse recvBuf  16个字节为一段
            for (int index = 0; index + 16 <= recvBuf.length; index = index + 16) {
                // Only whole 16-byte records are read and a trailing partial record is ignored.
                // Example: 40 bytes yield records at offsets 0 and 16 only.
                byte[] dst = new byte[16];
                System.arraycopy(recvBuf, index, dst, 0, 16);
                ByteBuffer ibb = ByteBuffer.wrap(dst).order(ByteOrder.LITTLE_ENDIAN);//小端
                // Read as a signed int and widened to long; setDataForReviewView multiplies it by
                // 1000 to get milliseconds.
                long start_time = ibb.getInt();
                Log.e(TAG, "timestamp: " + start_time + " >>>> " + VideoLineDateUtils.long2StringTime(start_time * 1000 + (long) (timeZone * 60 * 60 * 1000), "yyyy-MM-dd HH:mm:ss"));
                // Taken as single signed bytes, so values above 127 read as negative.
                long duration = dst[4];
                byte motion_flag = dst[5];

                Log.e(TAG, "duration: " + duration + "  motion_flag: " + motion_flag);
                ibb.clear();
                VideoReviewBean videoReviewBean = new VideoReviewBean();
                videoReviewBean.setTimestamp(start_time);
                videoReviewBean.setDuration(duration);
                videoReviewBean.setMotion_flag(motion_flag);
                VideoLineDateUtils.string2LongTime("2000-01-01 00:00:00", "yyyy-MM-dd HH:mm:ss");

                float zone = timeZone;

                resList.add(videoReviewBean);
            }

            // RDT is shut down once the list has been read; playback itself uses the AV channel.
            RDTAPIs.RDT_Destroy(nRDT_ID);
            RDTAPIs.RDT_DeInitialize();
            mHandler.sendEmptyMessage(HANDLER_MSG_SET_TIME_RULER_UI);
        }
    }

    /**
     * Record list filled by VideoFileListThread and read on the main thread only after
     * HANDLER_MSG_SET_TIME_RULER_UI arrives. It has no locking, so that hand-off order is what
     * keeps readers and the writer apart.
     */
    private List<VideoReviewBean> resList = new ArrayList<>();

    /**
     * Receives G.711 audio packets of up to 1280 bytes and decodes each to 16-bit PCM. The PCM is
     * played on mAudioTrack and, while recording, encoded to AAC for the muxer's audio track. The
     * AudioTrack is opened on the first packet that has data. On exit the track and encoder are
     * released and mInitAudio and bInitEncAAC are reset, so the next run initializes both again.
     */
    private class AudioRevThread implements Runnable {
        private final int MAX_BUF_SIZE = 1280;
        private int nReadSize = 0;
        private MediaCodecEncAAC mediaCodecEncAAC;

        @Override
        public void run() {
            byte[] audioBuf;
            byte[] audioInfoBuf;
            boolean bFirst = true;
            audioBuf = new byte[MAX_BUF_SIZE];
            audioInfoBuf = new byte[32];
            int[] frameNumber = new int[1];

            bIsRunning = true;
            if (mediaCodecEncAAC == null) {
                mediaCodecEncAAC = new MediaCodecEncAAC();
            }

            while (bIsRunning) {
                nReadSize = AVAPIs.avRecvAudioData(avClient, audioBuf, audioBuf.length, audioInfoBuf, audioInfoBuf.length, frameNumber);

                LogUtils.d("IOTCamera", "avRecvAudioData...nReadSize=" + nReadSize);
                // Negative results, including no-data, fall through; only a positive size is
                // processed below.
                if (nReadSize < 0) {
                    if (nReadSize != AVAPIs.AV_ER_DATA_NOREADY) {
                        Log.i("Tools", "avRecvAudioData < 0");
                    }
                }
                if (isPlayEnd) {
                    continue;
                }
                if (nReadSize > 0) {
                    LogUtils.d("IOTCamera", "avRecvAudioData...nReadSize( > 0)=" + nReadSize);
                    byte[] sendBuf = new byte[nReadSize];
                    System.arraycopy(audioBuf, 0, sendBuf, 0, nReadSize);

                    if (bFirst) {
                        bFirst = false;
                        // A false result, including when audio is already initialized, ends this
                        // thread.
                        if (!audioDev_init(0, 1, 0, 140)) {
                            Log.i("Tools", "audio init faile!");
                            break;
                        }
                    }
                    byte[] out = new byte[nReadSize];
                    System.arraycopy(sendBuf, 0, out, 0, nReadSize);

                    // G.711 carries one sample per byte and PCM here uses two bytes per sample, so
                    // 160 bytes in give 320 bytes out.
                    byte[] pcmFrame = new byte[nReadSize * 2];
                    int pcmFrameLen = G711Code.decode(out, 0, nReadSize, pcmFrame);
                    // The encoder is initialized on the first recorded packet. A null result from
                    // encode is skipped, and each AAC frame is timed by getPTSUs in 36 ms steps.
                    if (isRecording) {
                        audioBufferInfo.offset = 0;
                        audioBufferInfo.flags = 0;
                        if (bInitEncAAC) {
                            mediaCodecEncAAC.initCodec();
                            bInitEncAAC = false;
                        }

                        byte[] aacFrame = mediaCodecEncAAC.encode(pcmFrame);

                        if (aacFrame != null) {
                            audioBufferInfo.size = aacFrame.length;
                            ByteBuffer buffer = ByteBuffer.wrap(aacFrame, audioBufferInfo.offset, audioBufferInfo.size);
                            Log.d("BaseMuxer", "--> buffer :" + buffer.capacity() + "   " + audioBufferInfo.offset + "  " + audioBufferInfo.size);
                            synchronized (muxerLock) {
                            audioBufferInfo.presentationTimeUs = getPTSUs(false);

                            if (mBaseMuxer != null) {
                                mBaseMuxer.writeSampleData(buffer, audioBufferInfo, false);
                            }
                            }
                        }
                    }

                    try {
                        // Playback to the speaker continues whether or not recording is on.
                        if (mAudioTrack != null) {
                            mAudioTrack.write(pcmFrame, 0, pcmFrameLen);
                        }

                    } catch (IndexOutOfBoundsException e) {
                        e.getStackTrace();
                    }
                }
            }

            if (mAudioTrack != null) {
                mInitAudio = false;

                mAudioTrack.stop();
                mAudioTrack.release();
                mAudioTrack = null;
            }
            if (mediaCodecEncAAC != null) {
                mediaCodecEncAAC.stop();
                mediaCodecEncAAC = null;
                bInitEncAAC = true;
            }
        }
    }

    /**
     * Returns the presentation time in microseconds for muxed samples, always counted from
     * samples; the very first call in the activity's life also reads the clock, but that value is
     * replaced. Video uses index × (1000 / fps) ms and audio uses index × 36 ms. Example: fps 20
     * gives 50 ms per frame, so video index 3 gets 150,000 µs and audio index 2 gets 72,000 µs.
     * fps 0 returns 0, which avoids dividing by zero, and handleStopRecordVideo resets both
     * indexes.
     */
    protected long getPTSUs(boolean isVideo) {
        if (fps == 0) {
            return 0;
        }
        int realFps = Integer.valueOf(1000 / fps);
        long result;
        if (isBeginDownload) {
            long startTime = System.nanoTime();
            startTime /= 1000;
            if (startTime < prevOutputPTSUs) {
                result = (prevOutputPTSUs - startTime) + startTime;
            } else result = startTime;
            prevOutputPTSUs = result;
            isBeginDownload = false;
        }
        if (isVideo) {
            result = videoIndex * realFps * 1000;
            prevOutputPTSUs = result;
            videoIndex++;
        } else {
            result = audioIndex * 36 * 1000;
            prevOutputPTSUs = result;
            audioIndex++;
        }
        return result;
    }

    private boolean mInitAudio = false;
    private AudioTrack mAudioTrack = null;

    private BaseMuxer mBaseMuxer = null;
    private final Object muxerLock = new Object();
    /**
     * Set by handleStartRecordVideo and by every timer tick, cleared by handleStopRecordVideo; the
     * receive threads check it to decide whether to mux.
     */
    private boolean isRecording = false;
    private boolean isSnapshot = false;
    /**
     * Target MP4 of the current recording. It is volatile because the main thread assigns it while
     * VideoNetThread creates the muxer from it.
     */
    private volatile File cacheFile;

    /**
     * 加载dialog
     */
    private Dialog mLoadingDialog = null;

    /**
     * Describes the AVC track with the SPS and PPS captured from the stream, the given size, a max
     * input size of width × height and frame rate 20, then adds it to the muxer. It must run
     * before startMuxer.
     */
    private void initVideoTrack(int width, int height) {
        // 图像格式
        MediaFormat videoFormat = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, width, height);

        videoFormat.setByteBuffer("csd-0", ByteBuffer.wrap(GetSPSAndPPSFromByteData.SPS));
        videoFormat.setByteBuffer("csd-1", ByteBuffer.wrap(GetSPSAndPPSFromByteData.PPS));

        videoFormat.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar);
        videoFormat.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, width * height);

        //帧率
        videoFormat.setInteger(MediaFormat.KEY_FRAME_RATE, 20);

        mBaseMuxer.addVideoTrack(videoFormat);
    }

    /**
     * Describes an AAC-LC track at 8000 Hz mono with ADTS set and fixed codec-specific data, then
     * adds it to the muxer. The rate and channels match the 8000 Hz mono PCM the audio thread
     * plays and encodes.
     */
    private void initAudioTrack() {
        MediaFormat audioFormat = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, 8000, 1);
        audioFormat.setInteger(MediaFormat.KEY_IS_ADTS, 1);
        audioFormat.setByteBuffer("csd-0", ByteBuffer.wrap(new byte[]{(byte) 0x15, (byte) 0x88}));

        audioFormat.setInteger(MediaFormat.KEY_BIT_RATE, 96000);
        audioFormat.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
        audioFormat.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, 1024);
        mBaseMuxer.addAudioTrack(audioFormat);
    }

    private long prevOutputPTSUs;
    private int audioIndex;
    private int videoIndex;
    private int videoWidth = 0;
    private int videoHeight = 0;
    /**
     * Whole seconds into the current load, derived from frame number and fps in getVideoFrameInfo.
     */
    private int nowTime = 0;
    private int totalTime = 0;
    private int recvType = 0;
    private int frameNO;

    private MediaCodec.BufferInfo bufferInfo;

    /**
     * Parses a status IOCtrl from the device: seven little-endian ints, the first being the status
     * type and the seventh the total time. Types 1, 3 and 5 show their message and close the
     * connection; every other type is ignored. It runs on VideoRevThread.
     */
    private void getRevMessage(byte[] buf) {
        ByteBuffer ibb = ByteBuffer.wrap(buf).order(ByteOrder.LITTLE_ENDIAN);//小端
        ibb.clear();
        recvType = ibb.getInt();
        ibb.getInt();
        ibb.getInt();
        ibb.getInt();
        ibb.getInt();
        ibb.getInt();
        totalTime = ibb.getInt();

        switch (recvType) {
            case 1://文件不存在
                Log.e(TAG, "2131755528");
                mHandler.sendEmptyMessage(HANDLER_MSG_FILENOTFOUND);
                closeIOTC();
                break;
            case 3://读取磁盘错误
                Log.e(TAG, "2131755527");
                mHandler.sendEmptyMessage(HANDLER_MSG_READERROR);
                closeIOTC();
                break;
            case 5://设备正在录像不能播放录像
                Log.e(TAG, "2131755526");
                mHandler.sendEmptyMessage(HANDLER_MSG_RECORDING);
                closeIOTC();
                break;
        }
    }

    /**
     * Both are refreshed from each frame's info block: fps drives the play position and the PTS,
     * and endFrame 1 marks the final frame.
     */
    private int fps;
    private int endFrame;

    /**
     * Decodes the 32-byte little-endian frame info. It holds a short at 0, an int timestamp at 2,
     * a short frame number at 6, width at 8 and height at 10, then ints at 12, 16 and 20, fps at
     * 24 and endFrame at 28. Bytes 18 and 19, inside the int at 16, extend the short frame number.
     * Frame number divided by fps gives whole seconds since the load started, so curPlayTimeMillis
     * moves in one-second steps.
     */
    private void getVideoFrameInfo(byte[] info) {
        ByteBuffer ibb = ByteBuffer.wrap(info).order(ByteOrder.LITTLE_ENDIAN);//小端
        ibb.clear();
        ibb.getShort(); // pre
        ibb.getInt();  // timeStamp
        int frmNO = ibb.getShort();

        videoWidth = ibb.getShort();  //视频帧宽度

        videoHeight = ibb.getShort(); //视频帧高度

        ibb.getInt(); // size
        ibb.getInt(); // vRate
        ibb.getInt(); // aRate
        fps = ibb.getInt();
        endFrame = ibb.getInt();
        byte[] clearBuffer = new byte[2];
        System.arraycopy(info, 18, clearBuffer, 0, 2);
        // reverse2 字段参与计算帧号
        frameNO = clearBuffer[1] * 32767 * 255 + clearBuffer[0] * 32767 + frmNO;

        // Example: bytes {1, 0} and frmNO 100 give 32767 + 100 = 32867; at fps 20 that is 1643 s,
        // added to startPlayTimeMillis as 1,643,000 ms.
        nowTime = frameNO / fps;
        curPlayTimeMillis = startPlayTimeMillis + nowTime * 1000L;
        Log.e(TAG, "getVideoFrameInfo >>>  ========= reverse2 = " + Arrays.toString(clearBuffer) + " nowTime = " + nowTime + " frmNO = " + frmNO + " 计算后frameNO = " + frameNO + " fps = " + fps);
        Log.e(TAG, "getVideoFrameInfo >>> startPlayTimeMillis: " + VideoLineDateUtils.long2StringTime(startPlayTimeMillis, "yyyy-MM-dd HH:mm:ss"));
        Log.e(TAG, "getVideoFrameInfo >>> curPlayTimeMillis: " + VideoLineDateUtils.long2StringTime(curPlayTimeMillis, "yyyy-MM-dd HH:mm:ss"));
        // A timeline update is posted to the main thread for every frame.
        if (isUpdateUI) {
            mHandler.post(updateThread);
        }
    }

    /**
     * Timeline times in milliseconds with the time zone already added: where the current load
     * started and where playback is now. onResume converts curPlayTimeMillis back to device time
     * to resume there.
     */
    private long startPlayTimeMillis = 0L;
    private long curPlayTimeMillis = 0L;
    private boolean isUpdateUI = true;
    /**
     * True only until the first getPTSUs call, which is the only one that reads the clock.
     */
    private boolean isBeginDownload = true;

    /**
     * Runs on the main thread after each frame. Once the position reaches the end of the last
     * timeline segment, it sets isPlayEnd, stops the stream and recording, and shows the end
     * message; otherwise it scrolls the timeline to the position. The !isPlayEnd test keeps later
     * frames from repeating the end handling.
     */
    private Runnable updateThread = new Runnable() {
        public void run() {
            List<VideoInfo> info = cameraReviewView.getVideoInfoList();
            if (info != null && info.size() > 0) {
                long endTimeMillis = info.get(info.size() - 1).getEndTimeMillis();
                if (curPlayTimeMillis - endTimeMillis >= 0 && !isPlayEnd) {
                    isPlayEnd = true;
                    mHandler.post(updateStopThread);
                    mHandler.sendEmptyMessage(HANDLER_MSG_PLAY_END);
                    ToastUtils.showDefault(context, getResources().getString(R.string.playback_end));
                } else {
                    cameraReviewView.moveToPosition(curPlayTimeMillis, true);
                }

            } else {
                cameraReviewView.moveToPosition(curPlayTimeMillis, true);
            }
        }
    };

    private Runnable updateTotalThread = new Runnable() {
        public void run() {
        }
    };

    /**
     * Sends IOCtrl type 767 with the SMsgAVIoctrlAVStream content for 0, then finalizes any
     * recording. It is used for the device's last frame.
     */
    private Runnable updateStopThread = new Runnable() {
        public void run() {
            AVAPIs.avSendIOCtrl(avClient, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_STOP, MyCamera.SMsgAVIoctrlAVStream.parseContent(0), MyCamera.SMsgAVIoctrlAVStream.parseContent(0).length);
            stopTimer();
            handleStopRecordVideo();
        }
    };

    private byte[] rgb;

    /**
     * Little-endian encoding with the lowest byte first: 6 gives {6,0,0,0} and 0x01020304 gives
     * {4,3,2,1}.
     */
    private static byte[] intToByteArray(int i) {
        byte[] result = new byte[4];
        result[3] = (byte) ((i >> 24) & 0xFF);
        result[2] = (byte) ((i >> 16) & 0xFF);
        result[1] = (byte) ((i >> 8) & 0xFF);
        result[0] = (byte) (i & 0xFF);
        return result;
    }

    /**
     * Starts playback at timeInsideZone, a device time in ms, and shifts it by zone hours for the
     * timeline; zone 8 adds 28,800,000 ms. The play command, IOCtrl 61441, carries the time in
     * seconds as text, the current speed and a last byte of 0. pauseLoadVideo sends the same
     * command with no time and a last byte of 1. Clearing isPlayEnd lets the receive loops process
     * data again.
     */
    private void startLoadVideo(long timeInsideZone, float zone) {
        if (isPlayEnd) {
            isPlayEnd = false;
        }
        startPlayTimeMillis = timeInsideZone + (long) (zone * 60 * 60 * 1000);
        curPlayTimeMillis = startPlayTimeMillis;

        cameraReviewView.showVideoLoading();
        cameraReviewView.moveToPosition(startPlayTimeMillis, false);

        Log.e(TAG, "开始加载视频 startPlayTimeMillis:" + startPlayTimeMillis / 1000 + "  >>>>  " + VideoLineDateUtils.long2StringTime(startPlayTimeMillis, "yyyy-MM-dd HH:mm:ss"));
        byte[] data = SendTutkOrder.sendIoCtrl((byte) 2, String.valueOf(timeInsideZone / 1000), (byte) 0, (byte) currentSpeed, (byte) 0);
        AVAPIs.avSendIOCtrl(avClient, 61441, data, data.length);
        // Workers are started only by the first load; later loads reuse the running threads.
        startThread();
    }

    /**
     * Sends {"sessionid":<id>,"speed":<n>} as IOCtrl 61443; it is called with sid from the connect
     * step.
     */
    private void switchSpeedPlay(int sessionID, int speed) {
        String cmd = "{\"sessionid\":" + sessionID + ",\"speed\":" + speed + "}";
        byte[] order = cmd.getBytes();
        AVAPIs.avSendIOCtrl(avClient, 61443, order, order.length);
    }

    /**
     * Earlier workers are stopped and joined first, so none is still looping when the new ones set
     * bIsRunning back to true.
     */
    private void startThread() {
        if (isFristStartPlay) {
            isFristStartPlay = false;
            stopThreadSyn();//start 之前先stop
            videoNetThread = new Thread(new VideoNetThread());
            videoNetThread.start();
            snapThread = new Thread(new SnapThread());
            snapThread.start();

            videoRevThread = new Thread(new VideoRevThread());
            videoRevThread.start();
            audioRevThread = new Thread(new AudioRevThread());
            audioRevThread.start();
        }
    }


    private void pauseLoadVideo() {
        byte[] data = SendTutkOrder.sendIoCtrl((byte) 2, "", (byte) 0, (byte) currentSpeed, (byte) 1);
        AVAPIs.avSendIOCtrl(avClient, 61441, data, data.length);
    }

    /**
     * Does nothing before the first load, since workers and timeline are not ready yet. After that
     * it either shows the end state again or reloads from curPlayTimeMillis converted back to
     * device time, the reverse of startLoadVideo's shift.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (!isFristStartPlay) {
            if (isPlayEnd) {
                mHandler.sendEmptyMessage(HANDLER_MSG_PLAY_END);
            } else {
                startLoadVideo(curPlayTimeMillis - (long) (timeZone * 60 * 60 * 1000), timeZone);
            }
        }
    }

    /**
     * Pauses the device stream only; the connection and threads stay up for onResume.
     */
    @Override
    protected void onPause() {
        super.onPause();
        pauseLoadVideo();
    }

    /**
     * In full screen, back only leaves full screen; otherwise it closes the screen.
     */
    @Override
    public void onBackPressed() {
        if (cameraReviewView != null && cameraReviewView.isFullScreen()) {
            exitFullScreen();
        } else {
            super.onBackPressed();
            ScreenSwitch.finish(this);
        }
    }

    /**
     * Stops the record timer and any recording so the MP4 is finalized and scanned, then clears
     * both loop flags and closes the connection, which joins the workers.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        if (cameraReviewView != null) {
            cameraReviewView.onDestroy();
        }
        stopTimer();
        handleStopRecordVideo();
        receiveFile = false;
        bIsRunning = false;
        closeIOTC();
    }

    /**
     * Forces landscape and hides the status bar; exitFullScreen reverses both.
     */
    private void enterFullScreen() {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    private void exitFullScreen() {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /**
     * Inflates the portrait or fullscreen layout and binds the views again; only the portrait
     * layout sets up the title bar. initCameraReviewView moves the surface callback to the new
     * view, so decoders follow the new surface.
     */
    @Override

    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {//竖屏
            setContentView(R.layout.activity_camera_review);
            initTitleView();
            initCameraReviewView();
        } else {//横屏
            setContentView(R.layout.activity_camera_review_fullscreen);
            initCameraReviewView();
        }

    }

    /**
     * User actions from CameraReviewView. In LAN mode "1" screenshots and recording are refused,
     * and recording starts or stops only at speed 1.
     */
    private OnControlListener onControlListener = new OnControlListener() {
        @Override
        public void onScreenCapture() {
            if ("1".equals(lanMode)) {
                ToastUtils.showDefault(context, context.getString(R.string.lan_mode_cannot_capture));
                return;
            }
            handleScreenshot();
        }

        @Override
        public void onStartScreenRecord() {
            if ("1".equals(lanMode)) {
                ToastUtils.showDefault(context, context.getString(R.string.lan_mode_cannot_record));
                return;
            }
            if (currentSpeed != 1) {
                ToastUtils.showDefault(context, context.getString(R.string.multiple_cannot_record));
                return;
            }
            // The timer starts before the file is prepared, and its ticks also keep isRecording
            // set.
            startTimer();
            handleStartRecordVideo();
        }

        @Override
        public void onStopScreenRecord() {
            if ("1".equals(lanMode)) {
                ToastUtils.showDefault(context, context.getString(R.string.lan_mode_cannot_record));
                return;
            }
            if (currentSpeed != 1) {
                ToastUtils.showDefault(context, context.getString(R.string.multiple_cannot_record));
                return;
            }
            stopTimer();
            handleStopRecordVideo();
        }

        @Override
        public void onStartLoadVideo(long timeInsideZone, float timezone) {
            startLoadVideo(timeInsideZone, timezone);
        }

        @Override
        public void onPauseLoadVideo() {
            pauseLoadVideo();
        }

        @Override
        public void onSwitchSpeed(int speend) {
            currentSpeed = speend;
            ToastUtils.showDefault(context, context.getResources().getString(R.string.switch_speed_play_result_tips, speend));
            switchSpeedPlay(sid, speend);
        }


        @Override
        public void onFullScreen(boolean isFull) {
            if (isFull) {
                enterFullScreen();
            } else {
                exitFullScreen();
            }
        }

        @Override
        public void onLoadVideoInfo() {
            // Runs the list query on a new thread rather than on the main thread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    sendOrderQueryVideoInfo();
                }
            }).start();
        }

        @Override
        public void onCurrentTimeEventType(int eventType) {
        }
    };

    /**
     * Seconds recorded so far, advanced once per tick by timerRunnable.
     */
    private long recordTimeValue = 0;

    /**
     * Runs every second: it formats the count as zero-padded HH:MM:SS (3725 gives 01:02:05), shows
     * it on the view and keeps isRecording true.
     */
    Runnable timerRunnable = new Runnable() {

        @Override
        public void run() {
            recordTimeValue++;
            long hour = recordTimeValue / 3600;
            long minute = recordTimeValue % 3600 / 60;
            long second = recordTimeValue % 3600 % 60;

            StringBuffer sos = new StringBuffer();
            if (String.valueOf(hour).length() == 1) {
                sos.append("0");
                sos.append(hour);
            } else {
                sos.append(hour);
            }
            sos.append(":");
            if (String.valueOf(minute).length() == 1) {
                sos.append("0");
                sos.append(minute);
            } else {
                sos.append(minute);
            }
            sos.append(":");
            if (String.valueOf(second).length() == 1) {
                sos.append("0");
                sos.append(second);
            } else {
                sos.append(second);
            }
            Log.e(TAG, "timerRunnable:" + sos.toString());
            if (cameraReviewView != null) {
                cameraReviewView.showStartScreenRecord(sos.toString());
            }
            isRecording = true;
        }
    };

    /**
     * A single PollingUtil on a main-thread Handler is reused; the counter resets and the label
     * shows 00:00:00 until the first tick.
     */
    private void startTimer() {
        //timer
        if (timerPollingUtil == null) {
            timerPollingUtil = new PollingUtil(new Handler());
        }
        timerPollingUtil.startPolling(timerRunnable, 1000);
        recordTimeValue = 0;
        if (cameraReviewView != null) {
            cameraReviewView.showStartScreenRecord("00:00:00");
        }
    }

    /**
     * Stops the ticks and restores the record button; the file itself is finalized by
     * handleStopRecordVideo.
     */
    private void stopTimer() {
        if (timerPollingUtil != null) {
            timerPollingUtil.endPolling(timerRunnable);
        }
        if (cameraReviewView != null) {
            cameraReviewView.showStopScreenRecord();
        }
    }

    private PollingUtil timerPollingUtil;

    private File rootFolder;
    private String fileName = "";
    private String localUrl = "";

    /**
     * Makes sure <external storage>/<app name>/Record/<USERNAME> exists; a SecurityException is
     * only logged, and the folder may then be missing.
     */
    private void newRecordFile() {
        rootFolder = new File(Environment.getExternalStorageDirectory()
                .getAbsolutePath() + File.separator + getString(R.string.app_name)
                + File.separator + "Record"
                + File.separator + UtilSharedPreference.getStringValue(context, "USERNAME"));
        if (!rootFolder.exists()) {
            try {
                rootFolder.mkdirs();
            } catch (SecurityException e) {
                e.getStackTrace();
            }
        }
    }

    /**
     * Deletes the recording file only when it exists as a regular file.
     */
    private void deleteCacheFile() {
        if (cacheFile != null && cacheFile.exists() && cacheFile.isFile()) {
            cacheFile.delete();
            LogUtils.d("cacheFile delete:" + cacheFile.toString());
        }
    }

    private boolean bInitEncAAC = true;
    private MediaCodec.BufferInfo audioBufferInfo;

    /**
     * Prepares a new MP4 in the Record folder named after the current play time in ms, for example
     * 1600000000000.mp4. If that file already exists it stops the timer, shows a toast and leaves
     * isRecording unchanged. The muxer is not created here; VideoNetThread builds it from cacheFile once SPS
     * and PPS have arrived.
     */
    private void handleStartRecordVideo() {
        if (audioBufferInfo == null) {
            audioBufferInfo = new MediaCodec.BufferInfo();
        }
        if (bufferInfo == null) {
            bufferInfo = new MediaCodec.BufferInfo();
        }

        newRecordFile();
        fileName = curPlayTimeMillis + ".mp4";

        if (Tools.isFileExist(rootFolder, fileName)) {
            stopTimer();
            ToastUtils.showDefault(context, getResources().getString(R.string.file_downloaded));
            return;
        }

        localUrl = rootFolder.getAbsolutePath() + File.separator + fileName;
        cacheFile = new File(localUrl);
        LogUtils.d("new cacheFile");

        if (!cacheFile.exists()) {
            try {
                cacheFile.createNewFile();
                LogUtils.d("cacheFile.createNewFile()");
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        isRecording = true;
    }

    /**
     * Releasing the muxer writes out the MP4 and resets the PTS counters. If a recording was
     * active, the file is scanned into the media store and a sticky event tells the local video
     * list to refresh. The record button is reset in every case.
     */
    private void handleStopRecordVideo() {
        synchronized (muxerLock) {
        if (mBaseMuxer != null) {
            mBaseMuxer.release();
            audioIndex = 0;
            videoIndex = 0;
            mBaseMuxer = null;
        }

        if (isRecording) {
            ToastUtils.showDefault(context, getResources().getString(R.string.txtRecorded));
            Tools.scanFile(context, cacheFile.getAbsolutePath());

            //更新媒体库---通知刷新视频列表
            EventBus.getDefault().postSticky(new VideoLocalFragmentRetrieveVideosMessageEvent(true));

            isRecording = false;
        }
        }

        cameraReviewView.showStopScreenRecord();
    }

    /**
     * Saves the last SPS-led frame decoded by SnapThread to <app name>/Snapshot/<USERNAME>/<play
     * time ms>.png on external storage. The folders are created first, and a SecurityException
     * there is swallowed.
     */
    private void handleScreenshot() {
        if (Tools.isSDCardValid()) {
            /* 创建新目录 */
            File folder = new File(Environment
                    .getExternalStorageDirectory().getAbsolutePath()
                    + File.separator
                    + getString(R.string.app_name)
                    + File.separator
                    + "Snapshot");
            if (!folder.exists()) {
                try {
                    folder.mkdirs();
                } catch (SecurityException e) {
                }
            }
            File folder1 = new File(folder.getAbsolutePath() + File.separator + UtilSharedPreference.getStringValue(this, "USERNAME"));
            if (!folder1.exists()) {
                try {
                    folder1.mkdir();
                } catch (SecurityException e) {
                }
            }
            /* 开始抓图 */
            String tempName = curPlayTimeMillis + ".png";
            final String savePath = folder1.getAbsoluteFile() + File.separator + tempName;
            isSnapshot = true;

            // Nothing is written while rgb is still null, for example before any SPS-led frame was
            // decoded, or once SnapThread has ended and released the snapshot decoder. The stream
            // size and the snapshot decoder's output size are both handed to MyCamera.Snapshot.
            MediaCodecVideoPlayer snap = mediaCodecSnap;
            if (rgb != null && snap != null) {
                MyCamera.Snapshot(rgb, videoWidth, videoHeight, snap.getVideoWidth(),
                        snap.getVideoHeight(), new File(savePath));
                ToastUtils.showDefault(context, context.getResources().getString(R.string.tips_snapshot_ok));
                //更新媒体库---通知刷新相册列表
                EventBus.getDefault().postSticky(new PhotoLocalFragmentRetrievePicturesMessageEvent(true));
            }
        } else {//sd卡无效
            ToastUtils.showDefault(context, context.getResources().getString(R.string.tips_no_sdcard));
        }
    }

    /**
     * Runs on the main thread, keeps only the first camera delivered, and removes the sticky event
     * so a later subscriber does not receive this camera again.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onReceiveCamera(CameraReviewReceiveCameraEventBus event) {
        if (mCamera == null) {
            mCamera = event.getCamera();
        }

        //使用后移除粘性事件
        EventBus.getDefault().removeStickyEvent(event);
    }

    /**
     * Opens this screen's own connection off the main thread in a fixed order. It initializes RDT,
     * gets a fresh session ID, connects by the camera's UID with that session, then starts an AV
     * client with the device name and camera password. Each step needs the previous result, and
     * any negative value sends HANDLER_MSG_FAIL and stops. Without mCamera it returns at once.
     */
    private class ConnectDeviceThread implements Runnable {

        @Override
        public void run() {
            connectDevice();
        }

        private void connectDevice() {
            if (mCamera == null) {
                Log.e(TAG, "mCamera == null");
                return;
            }
            //初始化rdt
            int rdt = RDTAPIs.RDT_Initialize();

            Log.e(TAG, "rdt: " + rdt);

            if (rdt < 0) {
                mHandler.sendEmptyMessage(HANDLER_MSG_FAIL);
                return;
            } else {
                tmpSID = IOTCAPIs.IOTC_Get_SessionID();
                Log.e(TAG, "----getSessiongID :" + tmpSID);
            }

            if (tmpSID < 0) {
                mHandler.sendEmptyMessage(HANDLER_MSG_FAIL);
                return;
            }

            sid = IOTCAPIs.IOTC_Connect_ByUID_Parallel(mCamera.getUID(), tmpSID);
            Log.e(TAG, "----Connect_ByUID :" + sid);
            if (sid < 0) {
                mHandler.sendEmptyMessage(HANDLER_MSG_FAIL);
                return;
            }

            avClient = AVAPIs.avClientStart2(sid, Constants.DEVICE_NAME, mCamera.getPassword(),
                    30, serverType, 0, nReSend);
            Log.e(TAG, "----avClient :" + avClient);
            if (avClient < 0) {
                mHandler.sendEmptyMessage(HANDLER_MSG_FAIL);
                return;
            }

            // 获取资源
            sendOrderQueryVideoInfo();

            // sendOrderQueryVideoInfo, called just before, sets nRDT_ID, which this reader thread
            // uses.
            videoFileListThread = new Thread(new VideoFileListThread());
            videoFileListThread.start();
        }
    }

    /**
     * Polls device IOCtrl messages with a 300 ms wait and passes type 61442 to getRevMessage;
     * other types are dropped. Nothing is read while avClient is unset or after playback has
     * ended.
     */
    private class VideoRevThread implements Runnable {
        private int[] ioType = new int[1];
        private byte[] bData = new byte[40];
        private int ret = -1;

        @Override
        public void run() {
            bIsRunning = true;
            while (bIsRunning) {
                if (avClient >= 0) {
                    if (isPlayEnd) {
                        continue;
                    }

                    ret = AVAPIs.avRecvIOCtrl(avClient, ioType, bData, bData.length, 300);
                    Log.e("TAG", "RecvIOCtrl-->" + ret);
                    if (ret >= 0) {
                        switch (ioType[0]) {
                            case 61442:
                                getRevMessage(bData);
                                break;
                            default:
                                break;
                        }
                    }
                }

            }
        }
    }
}
