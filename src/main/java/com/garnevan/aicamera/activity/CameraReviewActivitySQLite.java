/*
 * Plays back recordings stored on a camera device over the TUTK IOTC, AV and RDT APIs, and can
 * save the stream as MP4 or a frame as PNG. A sticky EventBus event supplies the MyCamera.
 * ConnectDeviceThread then opens a session and avClient and starts VideoFileListThread, which
 * reads list data over RDT and then has the handler redraw the timeline from CameraReviewHelper.
 * Picking a time calls startLoadVideo, which sends the playback command and, the first time only,
 * starts four workers tied to the shared volatile bIsRunning flag: video receive and decode,
 * snapshot decode, IO-control replies, and audio. Video frames go to mediaCodecVideoPlayer for
 * display, to SnapThread for screenshots and, while isRecording is set, to a BaseMuxer; audio is
 * G.711-decoded for AudioTrack and AAC-encoded into the same muxer. closeIOTC stops every worker
 * before it closes the session.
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
import com.garnevan.aicamera.database.CameraReview.CameraReviewHelper;
import com.garnevan.aicamera.database.CameraReview.VideoData;
import com.garnevan.aicamera.database.CameraReview.VideoEvent;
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

public class CameraReviewActivitySQLite extends BaseActivity {
  private final String TAG="CamReview";//logcat
  private TitleLayout titleLayout; //标题栏
  private CameraReviewView cameraReviewView; //回放视频控制View
  private MyCamera mCamera = null;
  private int mMonitorHeight = 0;
  private int mMonitorWidth = 0;
  /**
   * Connection handles; -1 means not connected. ConnectDeviceThread fills them in order (tmpSID,
   * then sid, then avClient), and closeIOTC resets them to -1.
   */
  private int avClient = -1;
  private int tmpSID=-1;
  private int sid = -1;
  private int initRet = -1;
  private int initAV = -1;
  /**
   * Shared result slot: ConnectDeviceThread stores the IO-control send result here, and
   * VideoNetThread later stores each frame size or error code here.
   */
  private int ret = 0;
  /**
   * One-element arrays used as out-parameters for avClientStart2.
   */
  private int[] serverType = new int[1];
  private int[] nReSend = new int[1];
  private SurfaceView videoPlayer;//视频播放器
  /**
   * Loop condition of VideoFileListThread; onDestroy clears it.
   */
  private boolean receiveFile=true;
  private int nRDT_ID;
  private int mSelectedChannel;

  private LinearLayout eventTypeMonitor;
  private LinearLayout eventTypeFaces;
  private LinearLayout eventTypeStranger;
  private ImageView iv_sound;
  private ImageView iv_sos;
  private ImageView iv_share;
  private ImageView iv_delete;

  /**
   * Replaced with a fresh array for every packet VideoFileListThread reads, so the 1024-byte start
   * size is only used before the first read.
   */
  private byte[] recvBuf = new byte[1024];
  private Thread videoFileListThread = null;
  private Thread videoNetThread = null;
  private Thread videoRevThread = null;
  private Thread audioRevThread = null;
  private Thread connectDeviceThread = null;//接通音视频服务通道
  private byte[] bytes;
  /**
   * Gates startThread so the worker threads are created only once; onResume also uses it to resume
   * only after playback has started.
   */
  private boolean isFristStartPlay=true;//第一次打开播放
  /**
   * Offset in hours. Every conversion casts it to long, so a fractional zone such as 5.5 counts as
   * 5.
   */
  private float timeZone = 0f;
  private int currentSpeed = 1;//倍速默认为1
  private MediaCodecVideoPlayer mediaCodecVideoPlayer;
  private MediaCodecVideoPlayer mediaCodecSnap;
  private Thread snapThread = null;
  /**
   * Written by VideoNetThread and read by SnapThread. Each frame is a new array, so the reader
   * never sees a frame that is being overwritten.
   */
  private byte[] frameData;
  /**
   * Latest key frame decoded by SnapThread, used by handleScreenshot; it is null until the first
   * key frame has been decoded.
   */
  private byte[] rgb;
  private int endFrame;
  private int fps;
  private int width;
  private int height;
  private int videoWidth = 0;
  private int videoHeight = 0;
  private Dialog mLoadingDialog = null;
  private String lanMode="0"; //0表示广域网模式，1表示局域网模式。 局域网模式下不允许录屏、截屏

  private int frameNO;
  private int receiveLength;
  private File rootFolder;

  private List<VideoData> videoDataList = new ArrayList<>();
  private List<VideoEvent> videoEventList = new ArrayList<>();

  /**
   * Message codes that worker threads send to mHandler so that UI work runs on the main thread.
   */
  private static final int HANDLER_MSG_FAIL = 1;
  private static final int HANDLER_MSG_ERROR = 2;
  private static final int HANDLER_MSG_FILENOTFOUND = 3;
  private static final int HANDLER_MSG_ANIMATIONSTOP = 4;
  private static final int HANDLER_MSG_RECORDING = 5;
  private static final int HANDLER_MSG_READERROR = 6;
  private static final int HANDLER_MSG_SET_TIME_RULER_UI = 7;


  private static final int REQUEST_PERMISSION_CAMERA = 11;
  private static final int REQUEST_PERMISSION_RECORD_AUDIO = 12;

  @SuppressLint("HandlerLeak")
  private Handler mHandler = new Handler() {
    @Override
    public void handleMessage(Message msg) {
      super.handleMessage(msg);
      if (msg.what == HANDLER_MSG_FAIL) {
        cameraReviewView.showVideoInfo(getResources().getString(R.string.play_video_video_pull_failed));
        ToastUtils.showDefault(context, getResources().getString(R.string.play_video_video_pull_failed));
      } else if (msg.what == HANDLER_MSG_ERROR) {
        cameraReviewView.showVideoInfo(getResources().getString(R.string.play_video_video_pull_failed));
        ToastUtils.showDefault(context, getResources().getString(R.string.play_video_video_pull_failed));
      } else if (msg.what == HANDLER_MSG_FILENOTFOUND) {
        cameraReviewView.showVideoInfo(getResources().getString(R.string.play_video_video_pull_failed_file_not_found));
        ToastUtils.showDefault(context, getResources().getString(R.string.play_video_video_pull_failed_file_not_found));
      } else if (msg.what == HANDLER_MSG_ANIMATIONSTOP) {
        //视频流回来
      } else if (msg.what == HANDLER_MSG_RECORDING) {
        cameraReviewView.showVideoInfo(getResources().getString(R.string.play_video_video_pull_failed_device_recordind));
        ToastUtils.showDefault(context, getResources().getString(R.string.play_video_video_pull_failed_device_recordind));
      } else if (msg.what == HANDLER_MSG_READERROR) {
        cameraReviewView.showVideoInfo(getResources().getString(R.string.play_video_video_pull_failed_file_error));
        ToastUtils.showDefault(context, getResources().getString(R.string.play_video_video_pull_failed_file_error));
      } else if (msg.what == HANDLER_MSG_SET_TIME_RULER_UI) {  //更新列表数据
        // The timeline is rebuilt from the lists stored by CameraReviewHelper, not from the bytes
        // kept by VideoFileListThread.
        List<VideoData> videoData = CameraReviewHelper.getVideoData(context);
        List<VideoEvent> videoEvent = CameraReviewHelper.getVideoEvent(context);
        setDataForReviewView(videoData, videoEvent);
      }
    }
  };


  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_camera_review);
    // Registration must come before mCamera is used below: with a sticky event and MAIN mode on
    // the main thread, onReceiveCamera runs during register and sets mCamera.
    if (!EventBus.getDefault().isRegistered(this)) {
      EventBus.getDefault().register(this);
    }
    Bundle bundle = getIntent().getExtras();
    if (null != bundle) {
      lanMode = bundle.getString("LAN_MODE", "0");
    }
    initTitleView();
    initCameraReviewView();
    // Stops and disconnects the camera object before ConnectDeviceThread opens its own session
    // with the same UID and password.
    mCamera.TK_stop(0);
    mCamera.TK_disconnect();
    // The connect chain blocks on the network, so it runs off the main thread.
    connectDeviceThread = new Thread(new ConnectDeviceThread());
    connectDeviceThread.start();
  }

  /**
   * 初始化顶部标题栏
   */
  private void initTitleView() {
    titleLayout = findViewById(R.id.titleLayout);
    titleLayout.setOnLeftViewClickListener(view -> onBackPressed());
  }

  /**
   * Runs from onCreate and again on every orientation change. It binds the control listener and
   * the surface callback to the newly inflated view and redraws the timeline.
   */
  private void initCameraReviewView() {
    cameraReviewView = findViewById(R.id.cameraReviewView);
    cameraReviewView.setTitle(getResources().getString(R.string.title_camera_review));
    cameraReviewView.setCurSpeed(currentSpeed);
    cameraReviewView.showVideoLoading();
    cameraReviewView.setOnControlListener(onControlListener);

    if (videoPlayer != null) {//防止surface重复创建
      videoPlayer.getHolder().removeCallback(callback);
    }
    // The play surface belongs to the current layout, so it is looked up again after each
    // setContentView.
    videoPlayer = cameraReviewView.getVideoPlayView();
    videoPlayer.getHolder().setKeepScreenOn(true);
    videoPlayer.getHolder().addCallback(callback);
    Log.e(TAG, "surface is valid:" + videoPlayer.getHolder().getSurface().isValid());
    // Redraws from the activity's own lists; setDataForReviewView returns early while they are
    // empty.
    setDataForReviewView(videoDataList, videoEventList);
  }

  /**
   * Converts stored recordings and events into timeline spans. Timestamps are seconds and are
   * turned into milliseconds; each span is given a fixed length of 61 s. Example: a timestamp of
   * 1000 s gives the span 1,000,000 to 1,061,000 ms.
   */
  private void setDataForReviewView(List<VideoData> data, List<VideoEvent> videoEvent) {
    // With no recordings nothing is drawn, even if events exist.
    if (data == null || data.size() == 0) {
      return;
    }
    List<VideoInfo> videoInfoList = new ArrayList<>();
    for (int i = 0; i < data.size(); i++) {
      VideoData videoData = data.get(i);
      long startTime = videoData.getTimestamp() * 1000L;
      long endTime = startTime + 1 * 60 * 1000 + 1 * 1000;//TODO 假设每个视频片段都是一分钟

      // The last argument marks the span kind: 0 for recordings here, 1 for events below.
      videoInfoList.add(new VideoInfo(startTime, endTime, videoData.getGm_zone(), 0));
    }

    List<VideoInfo> videoEventList = new ArrayList<>();
    if (videoEvent != null && videoEvent.size() > 0) {
      for (int i = 0; i < videoEvent.size(); i++) {
        VideoEvent event = videoEvent.get(i);
        long startTime = event.getTimestamp() * 1000L;
        long endTime = startTime + 1 * 60 * 1000 + 1 * 1000;//TODO 假设每个视频片段都是一分钟

        videoEventList.add(new VideoInfo(startTime, endTime, event.getGm_zone(), 1));
      }
    }
    cameraReviewView.setVideoInfoList(videoInfoList, videoEventList);
  }

  /**
   * 连接视频服务取文件列表
   */
  private class ConnectDeviceThread implements Runnable {
    @Override
    public void run() {
      connectDevice();
    }
    /**
     * Each step needs the handle from the one before it: RDT init, then session ID, then connect
     * by UID, then AV client, then RDT channel. Any negative result posts HANDLER_MSG_FAIL and
     * ends the thread without trying again.
     */
    private void connectDevice() {
      if (mCamera == null) {
        Log.e(TAG, "mCamera == null");
        return;
      }
      int rdt = RDTAPIs.RDT_Initialize();
      Log.e(TAG, "rdt: " + rdt);
      if (rdt >= 0) {
        tmpSID = IOTCAPIs.IOTC_Get_SessionID();
        Log.e(TAG, "----getSessiongID :" + tmpSID);
        if (tmpSID >= 0) {
          sid = IOTCAPIs.IOTC_Connect_ByUID_Parallel(mCamera.getUID(), tmpSID);
          Log.e(TAG, "----Connect_ByUID :" + sid);
          if (sid >= 0) {
            avClient = AVAPIs.avClientStart2(sid, Constants.DEVICE_NAME, mCamera.getPassword(), 30, serverType, 0, nReSend);
            Log.e(TAG, "----avClient :" + avClient);

            if (avClient >= 0) {
              // Builds the payload {"channel":"0"}.
              StringBuilder channel = new StringBuilder();

              channel.append("{\"channel\":\"");
              channel.append(0);
              channel.append("\"}");

              Log.e(TAG, "RDT_ID： " + channel.toString());
              bytes = channel.toString().getBytes();

              // This control message is sent on the AV client before the RDT channel is created on
              // it.
              ret = AVAPIs.avSendIOCtrl(avClient, 512, bytes, bytes.length);

              // The channel ID returned here is what VideoFileListThread reads from.
              nRDT_ID = RDTAPIs.RDT_Create(avClient, 3000, 0);
              Log.e(TAG, "nRDT_ID:" + nRDT_ID);
              if (nRDT_ID >= 0) {
                St_RDT_Status pstRDTStatus = new St_RDT_Status();
                int state = RDTAPIs.RDT_Status_Check(0, pstRDTStatus);
                Log.e(TAG,"state:"+state);
                // Writes the 4-byte little-endian request {6,0,0,0}. The reader thread starts only
                // after this write, so it reads the reply to this request.
                int writeResult = RDTAPIs.RDT_Write(nRDT_ID, intToByteArray(6), 4);
                Log.e(TAG,"writeResult:"+writeResult);
                videoFileListThread = new Thread(new VideoFileListThread());
                videoFileListThread.start();
              } else {
                mHandler.sendEmptyMessage(HANDLER_MSG_FAIL);
              }
            } else {
              mHandler.sendEmptyMessage(HANDLER_MSG_FAIL);
            }
          } else {
            mHandler.sendEmptyMessage(HANDLER_MSG_FAIL);
          }
        } else {
          mHandler.sendEmptyMessage(HANDLER_MSG_FAIL);
        }
      } else {
        mHandler.sendEmptyMessage(HANDLER_MSG_FAIL);
      }
    }
  }

  /**
   * 回放的视频文件列表
   */
  private class VideoFileListThread implements Runnable {
    /**
     * Per-transfer state: the header is only in the first data packet, and dataLength counts
     * payload bytes after it.
     */
    boolean isFirstRecvHeader = true;//是否就收的是视频头
    byte[] header = new byte[12]; //发送视频头长度固定为12
    int dataLength = 0; //已接受到的数据长度
    int fileLength = 0; //总数据长度
    byte[] recvBufForWhile = new byte[1024]; //接受到的最大视频文件片段-裸数据
    List<byte[]> resultByteList=new ArrayList<>();

    @RequiresApi(api = Build.VERSION_CODES.N)
    @Override
    public void run() {
      while (receiveFile) {
        // The final argument is the read timeout passed to RDT_Read.
        int readSize = RDTAPIs.RDT_Read(nRDT_ID, recvBufForWhile, recvBufForWhile.length, 0);
        Log.e(TAG,"readSize:"+readSize);
        if (readSize == -10007) {
          continue; //准备好数据再取，暂时取不到，继续循环
        } else if (readSize < 0) {
          break;
        } else if (readSize > 0) { //有数据才去读取数据
          Log.e(TAG,"receiveFile: " + Arrays.toString(recvBufForWhile));
          // 首包前12字节为头部，其后为数据
          if (isFirstRecvHeader) {
            // A first packet shorter than the 12-byte header ends the read.
            if (readSize < header.length) {
              break;
            }
            System.arraycopy(recvBufForWhile, 0, header, 0, 12);
            StringBuilder text = new StringBuilder();
            for (int j = header.length - 1; j > 0; j--) {
              text.append(header[j]);
            }
            // Example: a first read of 300 bytes gives 12 header bytes and 288 data bytes.
            dataLength = readSize - 12;
            recvBuf = new byte[dataLength];
            System.arraycopy(recvBufForWhile, 12, recvBuf, 0, dataLength);
            isFirstRecvHeader = false;
            Log.e(TAG,"receiveFile: data1 " + Arrays.toString(recvBuf));
          } else {
            // Each chunk is copied into its own array because the next read overwrites
            // recvBufForWhile, and all list entries would otherwise share it.
            recvBuf = new byte[readSize];
            System.arraycopy(recvBufForWhile, 0, recvBuf, 0, readSize);
            dataLength += readSize;
            Log.e(TAG,"receiveFile: data2 " + Arrays.toString(recvBuf));
          }
          if(recvBuf!=null && recvBuf.length>0){
            resultByteList.add(recvBuf);//保存一个完整的数据
          }

          // Reading ends once dataLength reaches fileLength. The channel is torn down only when
          // the header has been seen and data was kept, and the timeline refresh is posted to the
          // main thread 200 ms later.
          if (fileLength <= dataLength) {
            Log.e(TAG,"dataLength:"+dataLength);
            if (!isFirstRecvHeader && resultByteList != null && resultByteList.size() > 0) {//read完成
              RDTAPIs.RDT_Destroy(nRDT_ID);
              RDTAPIs.RDT_DeInitialize();
              mHandler.sendEmptyMessageDelayed(HANDLER_MSG_SET_TIME_RULER_UI, 200);
            }
            break;
          }
        }
      }
    }
  }


  /**
   * 实时拉流音频线程
   */
  private class AudioRevThread implements Runnable {
    private final int MAX_BUF_SIZE = 1280;
    private int nReadSize = 0;
    private MediaCodecEncAAC mediaCodecEncAAC;

    public void run() {
      // Holds one audio packet of at most 1280 bytes.
      byte[] buf = new byte[MAX_BUF_SIZE];
      int[] pFrmNo = new int[1];
      byte[] frameInfo = new byte[24];
      boolean isFirstPacket = true;//首包时初始化AudioTrack

      // All workers share this flag, so stopThreadSyn clearing it ends this loop as well as the
      // others.
      bIsRunning = true;
      if (mediaCodecEncAAC == null) {
        mediaCodecEncAAC = new MediaCodecEncAAC();
      }
      while (bIsRunning) {
        // A negative result is an error code. AV_ER_DATA_NOREADY is not logged, and the loop calls
        // again straight away.
        nReadSize = AVAPIs.avRecvAudioData(avClient, buf, buf.length, frameInfo, frameInfo.length, pFrmNo);
        LogUtils.d("IOTCamera", "avRecvAudioData...nReadSize=" + nReadSize);
        if (nReadSize < 0) {
          if (nReadSize != AVAPIs.AV_ER_DATA_NOREADY) {
            Log.i("Tools", "avRecvAudioData < 0");
          }
        }
        if (nReadSize > 0) {
          LogUtils.d("IOTCamera", "avRecvAudioData...nReadSize( > 0)=" + nReadSize);
          byte[] tmp = new byte[nReadSize];
          System.arraycopy(buf, 0, tmp, 0, nReadSize);
          if (isFirstPacket) {
            // audioDev_init only logs these arguments. It returns false if a track is already set
            // up, which ends this thread on its first packet.
            if (!audioDev_init(0, 1, 0, 140)) {
              Log.i("Tools", "audio init faile!");
              break;
            }
            isFirstPacket = false;
          }

          byte[] g711Tmp = new byte[nReadSize];
          System.arraycopy(buf, 0, g711Tmp, 0, nReadSize);
          // G.711 uses one byte per sample and PCM 16-bit uses two, so the output is twice the
          // input size; for example, 160 bytes in gives 320 bytes out.
          byte[] pcm = new byte[nReadSize * 2];
          int pcmLen = G711Code.decode(g711Tmp, 0, nReadSize, pcm);

          // audioBufferInfo is created in handleStartRecordVideo before isRecording is first set
          // there.
          if (isRecording) {
            audioBufferInfo.offset = 0;
            audioBufferInfo.flags = 0;

            // The AAC encoder is set up on the first recorded packet. The cleanup below sets the
            // flag back so a later thread sets it up again.
            if (bInitEncAAC) {
              mediaCodecEncAAC.initCodec();
              bInitEncAAC = false;
            }

            byte[] aacData = mediaCodecEncAAC.encode(pcm);
            if (aacData != null) {
              ByteBuffer byteBuffer = null;
              audioBufferInfo.size = aacData.length;
              byteBuffer = ByteBuffer.wrap(aacData, audioBufferInfo.offset, audioBufferInfo.size);
              Log.d("BaseMuxer", "--> buffer :" + byteBuffer.capacity() + "   " + audioBufferInfo.offset + "  " + audioBufferInfo.size);
              // Audio timestamps step 36 ms per packet (see getPTSUs).
              synchronized (muxerLock) {
              audioBufferInfo.presentationTimeUs = getPTSUs(false);
              if (mBaseMuxer != null) {
                mBaseMuxer.writeSampleData(byteBuffer, audioBufferInfo, false);
              }
              }
            }
          }
          try {
            if (mAudioTrack != null) {
              mAudioTrack.write(pcm, 0, pcmLen);
            }
          } catch (IndexOutOfBoundsException e) {
            // A failed write is dropped so that playback keeps going.
            e.getStackTrace();
          }
        }
      }
      // Clearing mInitAudio here lets audioDev_init build a new AudioTrack the next time this
      // thread runs.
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

  private AudioTrack mAudioTrack = null;
  private boolean mInitAudio = false;

  /**
   * Always builds an 8000 Hz mono 16-bit streaming track; the arguments only appear in the log
   * line. Returns true only when it creates a new track.
   */
  private boolean audioDev_init(int sampleRate, int channel, int bits, int packetSize) {
    if (mInitAudio == false) {
      int AUDIO_FREQUENCY = 8000;
      // Smallest buffer AudioTrack accepts for this rate and format, used as the stream buffer
      // size.
      int bufSize = AudioTrack.getMinBufferSize(AUDIO_FREQUENCY, AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT);

      try {
        mAudioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, AUDIO_FREQUENCY, AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT, bufSize, AudioTrack.MODE_STREAM);
        Log.i("Tools", "init AudioTrack with SampleRate:" + sampleRate + " " + (bits == 1 ? 16 : 8) + "bit " + ((channel == 1) ? "Stereo" : "Mono"));
      } catch (IllegalArgumentException e) {
        e.printStackTrace();
        return false;
      }

      mAudioTrack.setStereoVolume(1.0f, 1.0f);
      // The track starts playing now, so later write calls in AudioRevThread are heard as they
      // arrive.
      mAudioTrack.play();
      mInitAudio = true;
      return true;
    } else
      return false;
  }

  private void closeIOTC() {
    // Workers are stopped first so that none is still calling AV functions with the handles being
    // closed below.
    stopThreadSyn();
    AVAPIs.avClientStop(avClient);
    IOTCAPIs.IOTC_Connect_Stop_BySID(tmpSID);
    IOTCAPIs.IOTC_Session_Close(tmpSID);
    RDTAPIs.RDT_Destroy(nRDT_ID);
    RDTAPIs.RDT_DeInitialize();
    // Resetting to -1 makes VideoRevThread skip its receive call if it is ever run again.
    avClient = -1;
    tmpSID = -1;
    sid = -1;
    initRet = -1;
    initAV = -1;
  }

  /**
   * 关闭所有正在运行的线程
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
   * Volatile because the main thread sets it and VideoNetThread reads it when it creates the
   * muxer.
   */
  private volatile File cacheFile;
  private volatile boolean bIsRunning = false;

  private void startThread() {
    // Runs only once; later calls to startLoadVideo just send the command to the threads already
    // running.
    if (isFristStartPlay) {
      isFristStartPlay = false;
      stopThreadSyn();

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

  private class VideoNetThread implements Runnable {
    /**
     * Buffer for one frame: 1920 × 1080 × 2 = 4,147,200 bytes.
     */
    int MAX_BUF_SIZE = 1920 * 1080 * 2;
    int FRAME_INFO_SIZE = 32;
    int[] pnActualFrameSize = new int[1];
    int[] pnExpectedFrameSize = new int[1];
    int[] pnActualFrameInfoSize = new int[1];
    int[] frameNumber = new int[1];
    byte[] frameInfo = null;
    byte[] videoBuffer = null;
    public void run() {
      bIsRunning = true;
      videoBuffer = new byte[MAX_BUF_SIZE];
      frameInfo = new byte[FRAME_INFO_SIZE];
      while (bIsRunning) {
        // The int arrays are out-parameters. ret is the frame size, or a negative AV error code.
        ret = AVAPIs.avRecvFrameData2(avClient, videoBuffer, MAX_BUF_SIZE, pnActualFrameSize, pnExpectedFrameSize, frameInfo, FRAME_INFO_SIZE, pnActualFrameInfoSize, frameNumber);
        LogUtils.d("IOTCamera", "avRecvFrameData2...nReadSize=" + ret);
        if (ret == AVAPIs.AV_ER_DATA_NOREADY) {
          try {
            // Waits 30 ms before asking again; an interrupt from stopThreadSyn ends the loop here.
            Thread.sleep(30);
          } catch (InterruptedException e) {
            System.out.println(e.getMessage());
            break;
          }
        } else if (ret == AVAPIs.AV_ER_LOSED_THIS_FRAME) {
          // A lost or incomplete frame is reported and the loop continues; the session errors
          // below end the loop.
          mHandler.sendEmptyMessage(HANDLER_MSG_FAIL);
          System.out.printf("[%s] Lost video frame number[%d]\n", Thread.currentThread().getName(), frameNumber[0]);
        } else if (ret == AVAPIs.AV_ER_INCOMPLETE_FRAME) {
          mHandler.sendEmptyMessage(HANDLER_MSG_FAIL);
          System.out.printf("[%s] Incomplete video frame number[%d]\n", Thread.currentThread().getName(), frameNumber[0]);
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
          receiveLength = ret;
          mHandler.sendEmptyMessage(HANDLER_MSG_ANIMATIONSTOP);
          // Must run before the decoder is set up, because it updates videoWidth, videoHeight, fps
          // and endFrame.
          getVideoFrameInfo(frameInfo);
          frameData = new byte[receiveLength];
          // surfaceCreated builds a fresh player with no codec. The codec is started here on the
          // first frame once the header has given the size; without a size, playback is abandoned.
          if (mediaCodecVideoPlayer != null && mediaCodecVideoPlayer.videoMediaCodec == null) {
            if (videoWidth > 0 && videoHeight > 0) {
              mediaCodecVideoPlayer.initAndStart(videoWidth, videoHeight, videoPlayer.getHolder());
            } else {
              mHandler.sendEmptyMessage(HANDLER_MSG_ERROR);
              break;
            }
          }
          System.arraycopy(videoBuffer, 0, frameData, 0, receiveLength);
          if (mediaCodecVideoPlayer != null) {
            mediaCodecVideoPlayer.decodeByMediaCodec(frameData, false);
          }
          if (isRecording) {
            if (bufferInfo == null) {
              bufferInfo = new MediaCodec.BufferInfo();
            }
            // The muxer needs SPS and PPS as codec config, so recorded frames are skipped until
            // GetSPSAndPPSFromByteData has found them.
            if (!GetSPSAndPPSFromByteData.findIframe) {
              GetSPSAndPPSFromByteData.get(frameData);
              if (!GetSPSAndPPSFromByteData.findIframe) {
                continue;
              }
            }
            synchronized (muxerLock) {
            if (mBaseMuxer == null) {
              // Without a target file, recording is switched off instead of writing.
              if (cacheFile == null || !isRecording) {
                isRecording = false;
                continue;
              } else {
                // The video track is added before the audio track, and both before startMuxer.
                mBaseMuxer = new BaseMuxer(cacheFile.getAbsolutePath());
                initVideoTrack(videoWidth, videoHeight);
                initAudioTrack();
                mBaseMuxer.startMuxer();
              }
            }
            bufferInfo.offset = 0;
            bufferInfo.size = receiveLength;
            // Reads the H.264 NAL unit type from the byte after a 4-byte start code; type 7
            // (sequence parameter set) is flagged as a key frame.
            if (frameData.length > 4 && (frameData[4] & 31) == 7) {
              //I帧
              Log.d(TAG, "onDecodeVideoFrame: -->I帧");
              bufferInfo.flags = MediaCodec.BUFFER_FLAG_KEY_FRAME;
            } else {
              Log.d(TAG, "addMuxerVideoData: -->B Slice or SEI");
              bufferInfo.flags = 0;
            }
            ByteBuffer byteBuffer = ByteBuffer.wrap(frameData, bufferInfo.offset, bufferInfo.size);

            bufferInfo.presentationTimeUs = getPTSUs(true);
            if (mBaseMuxer != null) {
              mBaseMuxer.writeSampleData(byteBuffer, bufferInfo, true);
            }
            }
          }
          // endFrame 1 marks the last frame of the recording; the stop is posted to the main
          // thread.
          if (endFrame == 1) {
            mHandler.post(updateStopThread);
          }
        }
      }

      // After the loop the decoder is released and the muxer closed; the next surfaceCreated makes
      // a new player.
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

  private class SnapThread implements Runnable {
    /**
     * Loops without sleeping. It reads frameData once into a local, so the checks and the decode
     * both use the same array.
     */
    public void run() {
      bIsRunning = true;
      while (bIsRunning) {
        // The snapshot decoder can only start after VideoNetThread has read a frame size.
        if (mediaCodecSnap != null && mediaCodecSnap.videoMediaCodec == null && videoWidth > 0 && videoHeight > 0) {
          mediaCodecSnap.initAndStart(videoWidth, videoHeight);
        }
        byte[] currentFrame = frameData;
        // Only frames whose NAL type is 7 are decoded; the true flag makes the call return the
        // pixel data that handleScreenshot saves.
        if (currentFrame != null && currentFrame.length > 4 && (currentFrame[4] & 31) == 7) {
          rgb = mediaCodecSnap.decodeByMediaCodec(currentFrame, true);
        }
      }
      if (mediaCodecSnap != null) {
        mediaCodecSnap.release();
        mediaCodecSnap = null;
      }
    }
  }

  private class VideoRevThread implements Runnable {
    private int[] ioCtrlType = new int[1];
    private byte[] ioCtrlBuf = new byte[40];
    private int nRet = -1;

    /**
     * Polls control replies with a 300 ms timeout. The 40-byte buffer holds the 28 bytes that
     * getRevMessage reads.
     */
    public void run() {
      bIsRunning = true;
      while (bIsRunning) {
        if (avClient >= 0) {
          nRet = AVAPIs.avRecvIOCtrl(avClient, ioCtrlType, ioCtrlBuf, ioCtrlBuf.length, 300);
          Log.e("TAG", "RecvIOCtrl-->" + nRet);
          if (nRet >= 0) {
            switch (ioCtrlType[0]) {
              // Only this reply type is parsed; other types are ignored.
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
   * Written by the main thread and the timer, and read by both receive threads.
   */
  private boolean isRecording = false;
  private boolean isSnapshot = false;
  private BaseMuxer mBaseMuxer = null;
  private final Object muxerLock = new Object();

  /**
   * Uses the captured SPS and PPS as csd-0 and csd-1. The frame rate is fixed at 20 whatever fps
   * the stream reports. The input size limit is width × height, for example 921,600 for 1280×720.
   */
  private void initVideoTrack(int width, int height) {
    MediaFormat mediaFormat = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, width, height);
    mediaFormat.setByteBuffer("csd-0", ByteBuffer.wrap(GetSPSAndPPSFromByteData.SPS));
    mediaFormat.setByteBuffer("csd-1", ByteBuffer.wrap(GetSPSAndPPSFromByteData.PPS));
    mediaFormat.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar);
    mediaFormat.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, width * height);
    mediaFormat.setInteger(MediaFormat.KEY_FRAME_RATE, 20);
    mBaseMuxer.addVideoTrack(mediaFormat);
  }


  private void initAudioTrack() {
    // The AAC track uses 8000 Hz mono, the same rate as the playback AudioTrack; the csd-0 bytes
    // are used as given.
    MediaFormat mediaFormat = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, 8000, 1);

    mediaFormat.setInteger(MediaFormat.KEY_IS_ADTS, 1);
    mediaFormat.setByteBuffer("csd-0", ByteBuffer.wrap(new byte[]{0x15, (byte) 0x88}));
    mediaFormat.setInteger(MediaFormat.KEY_BIT_RATE, 96000);
    mediaFormat.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
    mediaFormat.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, 1024);
    mBaseMuxer.addAudioTrack(mediaFormat);
  }


  private boolean bInitEncAAC = true;
  private Runnable updateThread = new Runnable() {
    @Override
    public void run() {
      // Posted from getVideoFrameInfo for each frame, so the timeline follows playback.
      cameraReviewView.moveToPosition(curPlayTimeMillis,true);
    }
  };

  private Runnable updateTotalThread = new Runnable() {
    @Override
    public void run() {
    }
  };

  private Runnable updateStopThread = new Runnable() {
    @Override
    public void run() {
      // Runs on the main thread after the last frame: it sends control type 767 with
      // parseContent(0), then finishes any recording in progress.
      AVAPIs.avSendIOCtrl(avClient, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_STOP, MyCamera.SMsgAVIoctrlAVStream.parseContent(0), MyCamera.SMsgAVIoctrlAVStream.parseContent(0).length);
      stopTimer();
      handleStopRecordVideo();
    }
  };

  /**
   * Returns a presentation time in microseconds, and 0 while fps is unknown. Only the first call
   * takes the clock branch, since nothing shown sets isBeginDownload back to true, and its value
   * is then replaced, as times always come from counters: with fps 20, timeStep is 50 ms, so video
   * frame 3 gives 150,000 µs,
   * and audio packet 3 gives 3 × 36 ms = 108,000 µs.
   */
  protected long getPTSUs(boolean isAudioOrVideo) {
    if (fps == 0) return 0;
    int timeStep = Integer.valueOf(1000 / fps);

    if (isBeginDownload) {
      long result = System.nanoTime() / 1000;
      if (result < prevOutputPTSUs)
        result = (prevOutputPTSUs - result) + result;
      prevOutputPTSUs = result;
      isBeginDownload = false;
    }
    if (isAudioOrVideo) {
      prevOutputPTSUs = videoIndex * timeStep * 1000;
      videoIndex++;
    } else {
      prevOutputPTSUs = audioIndex * 36 * 1000;
      audioIndex++;
    }

    return prevOutputPTSUs;
  }

  /**
   * The counters are reset to 0 whenever the muxer is released, so each new recording starts at
   * time 0.
   */
  private long prevOutputPTSUs = 0;
  private int audioIndex = 0;
  private int videoIndex = 0;

  //解析设备回放响应
  private void getRevMessage(byte[] buf) {
    int year, month, day, hour, min;
    ByteBuffer buffer = ByteBuffer.wrap(buf).order(ByteOrder.LITTLE_ENDIAN);
    // clear() only resets the position to 0, so reading starts at the first byte of the reply.
    buffer.clear();
    recvType = buffer.getInt();//定制类型
    year = buffer.getInt();//年
    month = buffer.getInt();//月
    day = buffer.getInt();//日
    hour = buffer.getInt();//时
    min = buffer.getInt();//分
    totalTime = buffer.getInt();
    switch (recvType) {
      case 1:
        //打开文件失败
        Log.e(TAG, "2131755528");
        mHandler.sendEmptyMessage(HANDLER_MSG_FILENOTFOUND);
        closeIOTC();
        break;
      case 3:
        //读异常
        Log.e(TAG, "2131755527");
        mHandler.sendEmptyMessage(HANDLER_MSG_READERROR);
        closeIOTC();
        break;
      case 5:
        //录像中
        Log.e(TAG, "2131755526");
        mHandler.sendEmptyMessage(HANDLER_MSG_RECORDING);
        closeIOTC();
        break;
    }
  }

  /**
   * Little-endian: the low byte comes first, so 6 becomes {6,0,0,0}.
   */
  private static byte[] intToByteArray(int a) {
    byte[] ret = new byte[4];
    ret[3] = (byte) ((a >> 24) & 0xFF);
    ret[2] = (byte) ((a >> 16) & 0xFF);
    ret[1] = (byte) ((a >> 8) & 0xFF);
    ret[0] = (byte) (a & 0xFF);
    return ret;
  }

  /**
   * startPlayTimeMillis already includes the time-zone offset, and curPlayTimeMillis is worked out
   * from it for each frame.
   */
  private long startPlayTimeMillis = 0;//单位为毫秒
  private long curPlayTimeMillis = 0;//单位为毫秒
  private boolean isUpdateUI = true;
  private boolean isBeginDownload = true;

  //解析视频帧信息
  private void getVideoFrameInfo(byte[] nHead) {
    short const_flag;//常数
    int unused; //未使用
    short frmNO;
    int time_sec;
    int en_code_fmt;
    ByteBuffer buffer = ByteBuffer.wrap(nHead).order(ByteOrder.LITTLE_ENDIAN);
    buffer.clear();
    const_flag = buffer.getShort();
    time_sec = buffer.getInt();
    frmNO = buffer.getShort();
    videoWidth = buffer.getShort();
    videoHeight = buffer.getShort();
    en_code_fmt = buffer.getInt();
    unused = buffer.getInt();
    time_sec = buffer.getInt();
    fps = buffer.getInt();
    endFrame = buffer.getInt();

    //得到录像中的frmNO数据，用于计算播放的进度
    byte[] temp = new byte[2];
    // Bytes 18 and 19 are the upper half of the int read into unused; they extend the 16-bit frame
    // counter.
    System.arraycopy(nHead, 18, temp, 0, 2);
    // Example: temp = {1,0} and frmNO = 100 give 32,867; at fps 20, nowTime is 1,643 s. Java bytes
    // and shorts are signed, so values of 128 and up count as negative.
    frameNO = temp[1] * 32767 * 255 + temp[0] * 32767 + frmNO;
    if (fps > 0) {
      // Integer division, so progress moves in whole seconds.
      nowTime = frameNO / fps;
    }
    curPlayTimeMillis = startPlayTimeMillis + nowTime * 1000L;

    Log.e(TAG, "getVideoFrameInfo >>> ========= reverse2 = " + Arrays.toString(temp) + " nowTime = " + nowTime + " frmNO = " + frmNO + " 计算后frameNO = " + frameNO + " fps = " + fps);
    Log.e(TAG, "getVideoFrameInfo >>> startPlayTimeMillis: " + VideoLineDateUtils.long2StringTime(startPlayTimeMillis, "yyyy-MM-dd HH:mm:ss"));
    Log.e(TAG, "getVideoFrameInfo >>> curPlayTimeMillis: " + VideoLineDateUtils.long2StringTime(curPlayTimeMillis, "yyyy-MM-dd HH:mm:ss"));
    if (isUpdateUI) {
      mHandler.post(updateThread);
    }
  }


  private int nowTime = 0;
  private int totalTime = 0;
  private int recvType = 0;

  // 开始回放
  private void startLoadVideo(long startTimeMillis, float timeZone) {
    //startTimeMillis 加载视频的起始时间，单位为毫秒
    this.timeZone = timeZone;
    startPlayTimeMillis = ((long) timeZone) * 60 * 60 * 1000 + startTimeMillis;//设置起始播放时间
    cameraReviewView.showVideoLoading();
    cameraReviewView.moveToPosition(startPlayTimeMillis,false);
    int speed = currentSpeed;//回放的速度
    Log.e(TAG, "开始加载视频 startPlayTimeMillis:" + startPlayTimeMillis / 1000 + "  >>>>  " + VideoLineDateUtils.long2StringTime(startPlayTimeMillis, "yyyy-MM-dd HH:mm:ss"));
    // The command carries the start as seconds without the offset, plus the speed; the last byte
    // is 0 here, while pauseLoadVideo sends 1.
    byte[] time = SendTutkOrder.sendIoCtrl((byte) 0x02, String.valueOf(startTimeMillis / 1000), (byte) 0x00, (byte) (speed), (byte) 0x00);
    AVAPIs.avSendIOCtrl(avClient, 61441, time, time.length);
    startThread();
  }

  //切换倍速播放
  private void switchSpeedPlay(int seconds, int speed) {
    // Example: seconds 3 and speed 2 give {"sessionid":3,"speed":2}.
    String reverse = "{\"sessionid\":" + seconds + ",\"speed\":" + speed + "}";
    byte[] bytes = reverse.getBytes();
    //0xF003 加速、减速
    AVAPIs.avSendIOCtrl(avClient, 61443, bytes, bytes.length);
  }

  // 暂停
  private void pauseLoadVideo() {
    // Same control type as startLoadVideo, with an empty time and a last byte of 1.
    byte[] bytes = SendTutkOrder.sendIoCtrl((byte) 0x02, "", (byte) 0x00, (byte) currentSpeed, (byte) 0x01);
    AVAPIs.avSendIOCtrl(avClient, 61441, bytes, bytes.length);
  }

  /**
   * In LAN mode ("1") capture and recording are refused, and recording is allowed only at speed 1.
   */
  private OnControlListener onControlListener = new OnControlListener() {

    @Override
    public void onScreenCapture() {
      if (!"1".equals(lanMode)) {
        handleScreenshot();
      } else {
        ToastUtils.showDefault(context, context.getString(R.string.lan_mode_cannot_capture));
      }
    }

    @Override
    public void onStartScreenRecord() {
      if (!"1".equals(lanMode)) {
        if (currentSpeed == 1) {
          // The timer starts before the file is made, and each tick also sets isRecording.
          startTimer();
          handleStartRecordVideo();
        } else {
          ToastUtils.showDefault(context, context.getString(R.string.multiple_cannot_record));
        }
      } else {
        ToastUtils.showDefault(context, context.getString(R.string.lan_mode_cannot_record));
      }

    }

    @Override
    public void onStopScreenRecord() {
      if (!"1".equals(lanMode)) {
        if (currentSpeed == 1) {
          stopTimer();
          handleStopRecordVideo();
        } else {
          ToastUtils.showDefault(context, context.getString(R.string.multiple_cannot_record));
        }
      } else {
        ToastUtils.showDefault(context, context.getString(R.string.lan_mode_cannot_record));
      }

    }

    @Override
    public void onStartLoadVideo(long startTimeMillis, float timeZone) {
      startLoadVideo(startTimeMillis, timeZone);
    }

    @Override
    public void onPauseLoadVideo() {
      pauseLoadVideo();
    }

    @Override
    public void onLoadVideoInfo() {

    }

    @Override
    public void onCurrentTimeEventType(int type) {
    }

    @Override
    public void onSwitchSpeed(int speed) {
      currentSpeed = speed;
      ToastUtils.showDefault(context, context.getResources().getString(R.string.switch_speed_play_result_tips, speed));
      // Passes the session ID as the sessionid field.
      CameraReviewActivitySQLite.this.switchSpeedPlay(sid, speed);
    }

    @Override
    public void onFullScreen(boolean isFullScreen) {
      if (isFullScreen) {
        enterFullScreen();
      } else {
        exitFullScreen();
      }
    }

  };

  @Override
  protected void onResume() {
    super.onResume();
    // Removes the same offset startLoadVideo adds back, so play resumes where it stopped. Example:
    // with timeZone 0, curPlayTimeMillis is passed through unchanged.
    if (!isFristStartPlay) {
      startLoadVideo(curPlayTimeMillis - ((long) timeZone) * 60 * 60 * 1000, timeZone);
    }
  }


  @Override
  protected void onPause() {
    super.onPause();
    pauseLoadVideo();
  }

  @Override
  public void onBackPressed() {
    // Back first leaves full screen, and closes the activity only from portrait.
    if (cameraReviewView != null && cameraReviewView.isFullScreen()) {
      exitFullScreen();
    } else {
      super.onBackPressed();
      ScreenSwitch.finish(this);
    }
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    if (EventBus.getDefault().isRegistered(this)) {
      EventBus.getDefault().unregister(this);
    }
    if (cameraReviewView != null) {
      cameraReviewView.onDestroy();
    }
    // The recording is finished before closeIOTC stops the threads that feed it.
    handleStopRecordVideo();
    receiveFile = false;
    bIsRunning = false;
    closeIOTC();
  }

  //横屏显示
  private void enterFullScreen() {
    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
  }

  //竖屏显示
  private void exitFullScreen() {
    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
  }

  @Override
  public void onConfigurationChanged(@NonNull Configuration newConfig) {
    super.onConfigurationChanged(newConfig);
    // Only the portrait layout has the title bar, so initTitleView runs only for that layout.
    if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
      setContentView(R.layout.activity_camera_review);
      initTitleView();
      initCameraReviewView();
    } else {
      setContentView(R.layout.activity_camera_review_fullscreen);
      initCameraReviewView();
    }
  }

  private SurfaceHolder.Callback callback = new SurfaceHolder.Callback() {
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
      Log.e(TAG, "surfaceCreated");
      // Each new surface gets new players with no codec, and VideoNetThread starts the codec on
      // the next frame.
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
      // The players are only stopped here; VideoNetThread and SnapThread release them when they
      // end.
      if (mediaCodecVideoPlayer != null) {
        mediaCodecVideoPlayer.stop();
      }
      if (mediaCodecSnap != null) {
        mediaCodecSnap.stop();
      }
    }
  };

  private PollingUtil timerPollingUtil;

  private void startTimer() {
    if (timerPollingUtil == null) {
      // Ticks every 1000 ms, and the count starts again from 0 for each recording.
      timerPollingUtil = new PollingUtil(new Handler());
    }
    timerPollingUtil.startPolling(timerRunnable, 1000L);
    recordTimeValue = 0;
    if (cameraReviewView != null) {
      cameraReviewView.showStartScreenRecord("00:00:00");
    }
  }

  private void stopTimer() {
    if (timerPollingUtil != null) {
      timerPollingUtil.endPolling(timerRunnable);
    }
    if (cameraReviewView != null) {
      cameraReviewView.showStopScreenRecord();
    }
  }

  private void newRecordFile() {//创建录制文件和文件夹
    // The target folder is external storage, then the app name, then Record, then the stored
    // USERNAME. A failure to create it is ignored.
    rootFolder = new File(Environment.getExternalStorageDirectory().getAbsolutePath() +
        File.separator + getString(R.string.app_name) + File.separator + "Record" +
        File.separator + UtilSharedPreference.getStringValue(context, "USERNAME"));

    if (!rootFolder.exists()) {
      try {
        rootFolder.mkdirs();
      } catch (SecurityException e) {
        e.getStackTrace();
      }
    }
  }

  private void deleteCacheFile() {
    // Deletes cacheFile only if it exists and is a regular file.
    if (cacheFile != null && cacheFile.exists()) {
      if (cacheFile.isFile()) {
        cacheFile.delete();
        LogUtils.d("cacheFile delete:" + cacheFile.toString());
      }
    }
  }


  private long recordTimeValue = 0;
  Runnable timerRunnable = new Runnable() {
    @Override
    public void run() {
      // Counts seconds and formats them as HH:MM:SS; for example, 3725 becomes 01:02:05.
      recordTimeValue = recordTimeValue + 1;
      String hourStr = String.valueOf(recordTimeValue / 3600);
      String minuteStr = String.valueOf((recordTimeValue % 3600) / 60);
      String secondsStr = String.valueOf((recordTimeValue % 3600) % 60);

      StringBuffer time = new StringBuffer();
      if (hourStr.length() == 1) {
        time.append("0");
        time.append(hourStr);
      } else {
        time.append(hourStr);
      }
      time.append(":");
      if (minuteStr.length() == 1) {
        time.append("0");
        time.append(minuteStr);
      } else {
        time.append(minuteStr);
      }
      time.append(":");
      if (secondsStr.length() == 1) {
        time.append("0");
        time.append(secondsStr);
      } else {
        time.append(secondsStr);
      }

      Log.e(TAG, "timerRunnable:" + time.toString());
      if (cameraReviewView != null) {
        cameraReviewView.showStartScreenRecord(time.toString());
      }
      isRecording = true;
    }
  };

  private MediaCodec.BufferInfo audioBufferInfo = null;
  private MediaCodec.BufferInfo bufferInfo;
  private String fileName = "";
  private String localUrl = "";

  //开始录像
  private void handleStartRecordVideo() {
    if (audioBufferInfo == null) {
      audioBufferInfo = new MediaCodec.BufferInfo();
    }
    if (bufferInfo == null) {
      bufferInfo = new MediaCodec.BufferInfo();
    }
    newRecordFile();
    // The name comes from the current play position, so recording again at the same position finds
    // the existing file and shows a toast instead of recording.
    fileName = curPlayTimeMillis + ".mp4";//生成的需要使用的文件名称
    boolean isDownloaded = Tools.isFileExist(rootFolder, fileName);
    if (isDownloaded) {
      stopTimer();
      ToastUtils.showDefault(context, getResources().getString(R.string.file_downloaded));
    } else {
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
  }

  //停止录像
  private void handleStopRecordVideo() {
    synchronized (muxerLock) {
    // Releasing the muxer finishes the file, and the counters are reset so the next recording's
    // timestamps start at 0.
    if (mBaseMuxer != null) {
      mBaseMuxer.release();
      audioIndex = 0;
      videoIndex = 0;
      mBaseMuxer = null;
    }
    // The media scan and the sticky event happen only if a recording was active, so calling this
    // from onDestroy when idle does nothing visible.
    if (isRecording) {
      ToastUtils.showDefault(context, getResources().getString(R.string.txtRecorded));
      Tools.scanFile(context, cacheFile.getAbsolutePath());
      EventBus.getDefault().postSticky(new VideoLocalFragmentRetrieveVideosMessageEvent(true));
      isRecording = false;
    }
    }
  }

  //截图
  private void handleScreenshot() {
    // Saves a PNG named after the play position under external storage, then the app name, then
    // Snapshot, then the stored USERNAME. Nothing is written or shown until SnapThread has decoded
    // a key frame into rgb.
    if (Tools.isSDCardValid()) {
      File baseFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath()
          + File.separator + getString(R.string.app_name) + File.separator + "Snapshot");

      if (!baseFile.exists()) {
        try {
          baseFile.mkdirs();
        } catch (SecurityException e) {
        }
      }
      File snapshotFolder = new File(baseFile.getAbsolutePath()
          + File.separator + UtilSharedPreference.getStringValue(this, "USERNAME"));
      if (!snapshotFolder.exists()) {
        try {
          snapshotFolder.mkdir();
        } catch (SecurityException e) {
        }
      }
      String snapTempFileName = curPlayTimeMillis + ".png";//生成的需要使用的文件名称
      String filePath = snapshotFolder.getAbsoluteFile() + File.separator + snapTempFileName;

      isSnapshot = true;
      if (rgb != null) {
        MyCamera.Snapshot(rgb, videoWidth, videoHeight, mediaCodecSnap.getVideoWidth(), mediaCodecSnap.getVideoHeight(), new File(filePath));
        ToastUtils.showDefault(context, context.getResources().getString(R.string.tips_snapshot_ok));
        EventBus.getDefault().postSticky(new PhotoLocalFragmentRetrievePicturesMessageEvent(true));
      }
    } else {
      ToastUtils.showDefault(context, context.getResources().getString(R.string.tips_no_sdcard));
    }
  }

  @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
  public void onReceiveCamera(CameraReviewReceiveCameraEventBus event) {
    // Only the first camera delivered is kept, and the sticky event is removed so it is not
    // delivered again.
    if (mCamera == null) {
      mCamera = event.getCamera();
    }
    EventBus.getDefault().removeStickyEvent(event);
  }

}
