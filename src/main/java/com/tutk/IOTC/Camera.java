/*
 * TK_connect starts a connect thread and a session check thread, and the connect thread reports
 * through setConnectResult, which wakes the threads waiting on the session lock. TK_start,
 * TK_startShow, TK_startSoundToPhone and TK_startSoundToDevice open an AVChannel on demand and
 * start its worker threads only where the matching field is null. The stop methods stop those
 * threads and null the fields, so a later start creates new ones. Snapshots use the bound
 * monitor's picture, or, with no monitor, the last I420 picture that a built-in video data
 * listener keeps per channel.
 */
package com.tutk.IOTC;

import android.graphics.Bitmap;
import android.media.AudioRecord;

import com.tutk.IOTC.camera.InterfaceCtrl;
import com.tutk.libSLC.AcousticEchoCanceler;
import com.tutk.libyuv.YuvUtils;
import com.tutk.utils.LogUtils;
import com.tutk.utils.TK_Listener;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * One device reached through the IOTC SDK: its session, its AV channels and their worker threads,
 * the listener lists those threads report to, and the audio devices the listen and talk threads
 * share. The threads call back into the getters below, several of them under more than one name.
 */
public class Camera {
    private static final String TAG = "IOTCamera";
    /** AVAPI3 would start clients with avClientStartEx; the legacy calls also report the service type. */
    public static boolean isAVAPI3 = false;
    public static final String KEY_CHECK_PASSED = "tk_check_passed";
    public static final String KEY_CHECK_TIME = "tk_check_time";
    /**
     * Set to the current time each time startInitTimeout runs.
     */
    public static long checkTime;
    private static final int MAX_AV_CHANNELS = 32;
    /**
     * After 20 s the task scheduled by startInitTimeout reports -1 unless cancelInitTimeout runs
     * first.
     */
    private static final long INIT_TIMEOUT_MS = 20000;
    /**
     * Process-wide and read and written only inside the synchronized static methods, which share
     * the class lock.
     */
    private static boolean iotcInitialized = false;
    private static Timer initTimer;

    public enum DecodeState { DEFAULT, READY, START }

    protected String uid;
    protected String account;
    protected String password;
    private final String authKey = "00000000";
    private final int[] resend = new int[1];
    /** The id a connect attempt holds while it runs; -1 otherwise. */
    private volatile int sid = -1;
    /** The session id once connected, a negative IOTC error after a failed connect, -1 before. */
    private volatile int connectResult = -1;
    private volatile int sessionResult = 0;
    private volatile int mode = -1;
    /**
     * Every lock getter below returns this same object, and setConnectResult notifies on it when a
     * session opens.
     */
    private final Object sessionLock = new Object();
    private ConnectDevThread connectThread;
    private CheckDevStatusThread checkThread;
    /**
     * Copy-on-write lists let the worker threads iterate channels and listeners while the app adds
     * or removes them, without extra locking.
     */
    private final List<AVChannel> channels = new CopyOnWriteArrayList<>();
    /**
     * These maps are keyed by channel number, so a channel has at most one monitor, feed, snapshot
     * hook and last picture.
     */
    private final Map<Integer, VideoMonitor> monitors = new ConcurrentHashMap<>();
    private final Map<Integer, InterfaceCtrl.SimpleIRegisterIOTCListener> monitorFeeds = new ConcurrentHashMap<>();
    private final Map<Integer, IHardSnapshot> snapshotHooks = new ConcurrentHashMap<>();
    private final Map<Integer, Picture> lastPictures = new ConcurrentHashMap<>();

    private final List<InterfaceCtrl.IRegisterIOTCListener> iotcListeners = new CopyOnWriteArrayList<>();
    private final List<InterfaceCtrl.SimpleIRegisterIOTCListener> simpleIotcListeners = new CopyOnWriteArrayList<>();
    private final List<InterfaceCtrl.KYSDKListener> sdkListeners = new CopyOnWriteArrayList<>();
    private final List<InterfaceCtrl.IRegisterVideoDataListener> videoDataListeners = new CopyOnWriteArrayList<>();
    private final List<InterfaceCtrl.SimpleIRegisterVideoDataListener> simpleVideoDataListeners = new CopyOnWriteArrayList<>();
    private final List<InterfaceCtrl.OnDecoderYuvListener> yuvListeners = new CopyOnWriteArrayList<>();
    private final List<InterfaceCtrl.OnDecoderRgbListener> rgbListeners = new CopyOnWriteArrayList<>();
    private final List<InterfaceCtrl.SimpleIRegisterRDTListener> rdtListeners = new CopyOnWriteArrayList<>();
    // The threads read these single listeners; of them, only the snapshot listener is set by a caller.
    private volatile InterfaceCtrl.OnDecodeListener decodeResultListener;
    private volatile InterfaceCtrl.OnDecodeListener simpleDecodeResultListener;
    private volatile InterfaceCtrl.IRegisterFrameInfoListener frameDataListener;
    private volatile InterfaceCtrl.IRegisterFrameInfoListener simpleFrameDataListener;
    private volatile InterfaceCtrl.CameraListener cameraListener;
    private volatile InterfaceCtrl.SimpleCameraListener simpleCameraListener;
    private volatile InterfaceCtrl.OnAudioListener audioListener;
    private volatile InterfaceCtrl.OnAudioListener simpleAudioListener;
    private volatile InterfaceCtrl.OnAudioListener audioOutputListener;
    private volatile InterfaceCtrl.OnAudioListener audioOutputCallback;
    /** No clock is negotiated with the device, so the decode threads pace frames by their rate alone. */
    private volatile DeviceClock deviceClock;

    private final AudioCodecs audioCodec = new AudioCodecs();
    private final AudioCodecHolder audioCodecHolder = new AudioCodecHolder();
    private volatile BufferedAudioTrack audioTrack;
    private volatile AudioRecord audioRecord;
    private volatile AcousticEchoCanceler echoCanceler;
    private volatile boolean audioTrackInitialized;
    private volatile boolean audioDecoderReady;
    private volatile boolean aecEnabled;
    private volatile boolean speaking;
    private volatile int recvAudioState;

    /**
     * The receive and decode threads set and read these through the accessors below; volatile
     * makes each write visible to the other threads.
     */
    private volatile int videoQueuedCount;
    private volatile int videoFrameCount;
    private volatile int totalFrameCount;
    private volatile int intervalCount;
    private volatile int flowInfoFrameCount;
    private volatile long startCommandTime;
    /**
     * True when the decoder was started before a texture view was bound; set in TK_startShow.
     */
    private volatile boolean noMonitorFlag;

    {
        // Keeps each channel's last decoded picture for snapshots taken with no monitor showing it.
        videoDataListeners.add(new InterfaceCtrl.SimpleIRegisterVideoDataListener() {
            @Override
            public void onReceiveVideoData(Camera camera, int channelId, byte[] frame, byte[] picture, long timestamp, boolean isIFrame) {
                // The channel is looked up on every frame; frames of a channel not in the list, or
                // whose size is not yet known, are not kept.
                AVChannel ch = channel(channelId);
                if (picture != null && ch != null && ch.mVideoWith > 0 && ch.mVideoHeight > 0) {
                    // Only the newest picture per channel is kept; each frame replaces the one
                    // before.
                    lastPictures.put(channelId, new Picture(picture, ch.mVideoWith, ch.mVideoHeight));
                }
            }
        });
    }

    // ---- SDK start-up ----

    /**
     * Initialises IOTC and AV once per process; 0 when ready, else the SDK's error.
     */
    public static synchronized int initIOTC() {
        // A repeated call returns 0 without calling the SDK again.
        if (iotcInitialized) {
            return 0;
        }
        int ret = IOTCAPIs.IOTC_Initialize2(0);
        LogUtils.I(TAG, "IOTC_Initialize2 = " + ret);
        if (ret < 0) {
            return ret;
        }
        // The AV module is sized for MAX_AV_CHANNELS * 3 = 96; if that fails, IOTC is
        // deinitialised so that a later call initialises both modules again.
        ret = AVAPIs.avInitialize(MAX_AV_CHANNELS * 3);
        if (ret < 0) {
            IOTCAPIs.IOTC_DeInitialize();
            return ret;
        }
        iotcInitialized = true;
        return 0;
    }

    /**
     * AV is released before IOTC, the reverse of the order in initIOTC.
     */
    public static synchronized void TK_unInitIOTC() {
        if (iotcInitialized) {
            AVAPIs.avDeInitialize();
            IOTCAPIs.IOTC_DeInitialize();
            iotcInitialized = false;
        }
    }

    /**
     * Reports failure -1 to the listener if the start-up check has not answered in time.
     */
    static synchronized void startInitTimeout(TK_Listener listener) {
        // Cancelling first keeps a single timer pending, so a restart pushes the deadline out by a
        // fresh 20 s.
        cancelInitTimeout();
        checkTime = System.currentTimeMillis();
        // A daemon timer thread does not keep the process alive.
        initTimer = new Timer("IOTCInitTimeout", true);
        initTimer.schedule(new NetworkTimeoutTask(listener), INIT_TIMEOUT_MS);
    }

    static synchronized void cancelInitTimeout() {
        if (initTimer != null) {
            initTimer.cancel();
            initTimer = null;
        }
    }

    // ---- session ----

    /**
     * Starts connecting to the device and watching the session. A camera already connecting or
     * connected keeps its session until TK_disconnect; after a failed attempt it tries again.
     */
    public void TK_connect(String uid, String account, String password) {
        this.uid = uid;
        this.account = account;
        this.password = password;
        // The credentials are stored even when the call returns here, so the next connect after
        // TK_disconnect uses them.
        if (getSessionId() >= 0 || (connectThread != null && connectThread.isAlive())) {
            return;
        }
        // A check thread left over from a failed attempt is stopped before a new pair starts.
        if (checkThread != null) {
            checkThread.stopChecking();
        }
        int init = initIOTC();
        if (init < 0) {
            LogUtils.E(TAG, "TK_connect " + uid + ": IOTC not initialised (" + init + ")");
            return;
        }
        // With -1, getSessionId reports no session until the new connect thread calls
        // setConnectResult.
        connectResult = -1;
        sessionResult = 0;
        connectThread = new ConnectDevThread(this);
        connectThread.start();
        checkThread = new CheckDevStatusThread(this);
        checkThread.start();
    }

    /**
     * Stops every channel, aborts a connect in progress and closes the session.
     */
    public void TK_disconnect() {
        // Channels are stopped while the session is still open, before its id is read and closed.
        for (AVChannel ch : channels) {
            stopChannel(ch);
        }
        channels.clear();
        if (checkThread != null) {
            checkThread.stopChecking();
            checkThread = null;
        }
        // The id is read before connectResult is reset, because getSessionId is derived from it.
        int session = getSessionId();
        connectResult = -1;
        if (connectThread != null) {
            connectThread.stopConnect();
            connectThread = null;
        }
        // Only a real session is closed; a negative error result leaves nothing to close.
        if (session >= 0) {
            IOTCAPIs.IOTC_Session_Close(session);
        }
        sid = -1;
        sessionResult = 0;
    }

    public int getSessionId() {
        // The volatile is read once so that the check and the return see the same value:
        // connectResult -13 gives -1, 5 gives 5.
        int result = connectResult;
        return result >= 0 ? result : -1;
    }

    public int getSID() {
        return getSessionId();
    }

    public int getMSID() {
        return getSessionId();
    }

    /**
     * The connect thread's pending id while it connects, the session id otherwise.
     */
    public int getSid() {
        // Reading sid once: sid 7 during a connect gives 7, and with sid -1 and connectResult 3 it
        // gives 3.
        int pending = sid;
        return pending >= 0 ? pending : getSessionId();
    }

    public void setSid(int sid) {
        this.sid = sid;
    }

    public int getConnectResult() {
        return connectResult;
    }

    public void setConnectResult(int result) {
        connectResult = result;
        // Only a success resets the session result and wakes the waiters, which then see
        // getSessionId() >= 0; a failure is only stored, and waiters find it when their timed wait
        // ends.
        if (result >= 0) {
            sessionResult = 0;
            synchronized (sessionLock) {
                sessionLock.notifyAll();
            }
        }
    }

    /** The last session check result: 0 while the session is alive, the IOTC error once it is lost. */
    public void setSessionResult(int result) {
        sessionResult = result;
    }

    protected int getSessionResult() {
        return sessionResult;
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    /** The threads wait on this lock for the session and the AV index. */
    public Object getSessionLock() {
        return sessionLock;
    }

    /**
     * Other names for the same lock, so a notify through any of them reaches waits through all of
     * them.
     */
    public Object getWaitObject() {
        return sessionLock;
    }

    public Object getConnectLock() {
        return sessionLock;
    }

    public Object getLock() {
        return sessionLock;
    }

    public String getmDevUID() {
        return uid;
    }

    public String getAccount() {
        return account;
    }

    public String getPassword() {
        return password;
    }

    public String getAuthPassword() {
        return password;
    }

    /** The IOTC auth key; the device keeps the SDK's default. */
    public String getAuthKey() {
        return authKey;
    }

    public int[] getResend() {
        return resend;
    }

    // ---- channels ----

    public List<AVChannel> getmAVChannels() {
        return channels;
    }

    /**
     * A linear scan that returns null for a channel that has not been opened.
     */
    protected AVChannel channel(int avChannel) {
        for (AVChannel ch : channels) {
            if (ch.getChannel() == avChannel) {
                return ch;
            }
        }
        return null;
    }

    /**
     * Synchronized so that two callers opening the same number at once do not both add a channel.
     */
    protected synchronized AVChannel openChannel(int avChannel) {
        AVChannel ch = channel(avChannel);
        if (ch == null) {
            ch = new AVChannel(avChannel);
            // Each new channel's snapshot hook is a ChannelSnapshot, which hands frames on to the
            // hook given to setHardSnapshot, when one is set.
            ch.registerHardSnapshot(new ChannelSnapshot(avChannel));
            channels.add(ch);
        }
        return ch;
    }

    /**
     * Starts the AV client on the channel and its IOCtrl send and receive threads; they wait for
     * the session themselves.
     */
    public void TK_start(int avChannel) {
        AVChannel ch = openChannel(avChannel);
        // A null field means no thread, so each thread is started once and kept until stopChannel
        // clears it.
        if (ch.threadStartDev == null) {
            ch.threadStartDev = new StartDevThread(ch, this);
            ch.threadStartDev.start();
        }
        if (ch.threadRecvIOCtrl == null) {
            ch.threadRecvIOCtrl = new IOCtrlRecvThread(ch, this);
            ch.threadRecvIOCtrl.start();
        }
        if (ch.threadSendIOCtrl == null) {
            ch.threadSendIOCtrl = new SendIOCtrlThread(ch, this);
            ch.threadSendIOCtrl.start();
        }
    }

    public void TK_stop(int avChannel) {
        AVChannel ch = channel(avChannel);
        if (ch != null) {
            stopChannel(ch);
            channels.remove(ch);
        }
    }

    private void stopChannel(AVChannel ch) {
        // Video, listening, talk and recording stop before the start and IOCtrl threads.
        stopShow(ch);
        stopListening(ch);
        stopSpeaking(ch);
        ch.mLocalRecording.stop();
        if (ch.threadStartDev != null) {
            ch.threadStartDev.stopThread();
            ch.threadStartDev = null;
        }
        if (ch.threadRecvIOCtrl != null) {
            ch.threadRecvIOCtrl.stopReceiving();
            ch.threadRecvIOCtrl = null;
        }
        if (ch.threadSendIOCtrl != null) {
            ch.threadSendIOCtrl.stopThread();
            ch.threadSendIOCtrl = null;
        }
        // Commands still queued are dropped, and the index is set to -1 so that
        // TK_isChannelConnected reports false.
        ch.getIOCtrlQueue().clear();
        ch.setAVIndex(-1);
    }

    public boolean TK_isChannelConnected(int avChannel) {
        AVChannel ch = channel(avChannel);
        return ch != null && getSessionId() >= 0 && ch.getAVIndex() >= 0;
    }

    /**
     * Queues the command for the channel's send thread, which sends it once the AV client runs.
     */
    public void TK_sendIOCtrlToChannel(int avChannel, int type, byte[] data) {
        // openChannel creates the channel if needed, so a command sent before TK_start waits in
        // the queue.
        openChannel(avChannel).getIOCtrlQueue().enqueue(avChannel, type, data);
    }

    // ---- video ----

    /**
     * Starts receiving and decoding the channel's video. The picture goes to whichever monitor is
     * bound to the channel (isShow needs nothing more); with none bound yet the decoder starts
     * without a surface. needAudioThread also starts listening.
     */
    public void TK_startShow(int avChannel, boolean outputFrameInfo, boolean needAudioThread, boolean isShow) {
        AVChannel ch = openChannel(avChannel);
        ch.setOutputFrameData(outputFrameInfo);
        if (ch.threadRecvVideo == null) {
            ch.threadRecvVideo = new VideoRecvThread(ch, true, this);
            ch.threadRecvVideo.start();
        }
        if (ch.threadDecVideo == null) {
            // Recorded only when the decoder starts; binding a monitor later does not change it.
            noMonitorFlag = ch.getmTextureView() == null;
            ch.threadDecVideo = new DecodeVideoThread(ch, this);
            ch.threadDecVideo.start();
        }
        if (needAudioThread) {
            // Listening is started with isPlayNow true, so the audio plays at once.
            TK_startSoundToPhone(avChannel, true);
        }
    }

    public void TK_stopShow(int avChannel) {
        AVChannel ch = channel(avChannel);
        if (ch != null) {
            stopShow(ch);
        }
    }

    public void TK_stopShow() {
        for (AVChannel ch : channels) {
            stopShow(ch);
        }
    }

    private void stopShow(AVChannel ch) {
        if (ch.threadRecvVideo != null) {
            ch.threadRecvVideo.stopReceiving();
            ch.threadRecvVideo = null;
        }
        if (ch.threadDecVideo != null) {
            // Kept in a local because the field is cleared before finishSnapshot needs the thread.
            DecodeVideoThread decoder = ch.threadDecVideo;
            decoder.stopDecoding();
            ch.threadDecVideo = null;
            // Without this, a snapshot still pending when decoding stops would never be written.
            if (ch.isSnapshot) {
                finishSnapshot(ch, decoder);
            }
        }
    }

    /**
     * A snapshot the stopped decoder did not get to is written from the channel's last picture,
     * once the decoder has ended, and reported as the decoder reports one.
     */
    private void finishSnapshot(AVChannel ch, DecodeVideoThread decoder) {
        // A thread cannot join itself, so a stop called from the decoder skips the join; otherwise
        // the join keeps the decoder and this write from both saving the snapshot.
        if (decoder != Thread.currentThread()) {
            try {
                decoder.join();
            } catch (InterruptedException e) {
                // The interrupt flag is restored and the snapshot stays pending.
                Thread.currentThread().interrupt();
                return;
            }
        }
        // The decoder may already have taken the snapshot before it ended.
        if (!ch.isSnapshot) {
            return;
        }
        // The flag is cleared before writing, so one request is written at most once; listeners
        // hear of it only when the write succeeds.
        ch.isSnapshot = false;
        if (writePicture(currentPicture(ch.getChannel()), ch.snapPath)) {
            if (cameraListener != null) {
                cameraListener.OnSnapshotComplete();
            }
            if (simpleCameraListener != null) {
                simpleCameraListener.OnSnapshotComplete();
            }
        }
    }

    /**
     * Shows the channel in the monitor: the decoder renders into its texture, and a feed tells the
     * monitor the decoded size and that decoding runs (which snapshots need).
     */
    public void bindVideoMonitor(final VideoMonitor monitor, final int avChannel) {
        monitors.put(avChannel, monitor);
        // FrameDataListener(monitor) does the base handling; the override limits it to this
        // channel and also passes the decoded size to the monitor.
        InterfaceCtrl.SimpleIRegisterIOTCListener feed = new FrameDataListener(monitor) {
            @Override
            public void receiveFrameData(Camera camera, int channel, int width, int height, boolean isIFrame) {
                // Every feed receives frame data for all channels, so frames of other channels are
                // ignored here.
                if (channel == avChannel) {
                    super.receiveFrameData(camera, channel, width, height, isIFrame);
                    monitor.setVideoWidth(width);
                    monitor.setVideoHeight(height);
                }
            }
        };
        // Rebinding a channel replaces its feed, and the old one is unregistered so that it stops
        // updating the previous monitor.
        InterfaceCtrl.SimpleIRegisterIOTCListener old = monitorFeeds.put(avChannel, feed);
        if (old != null) {
            TK_unregisterIOTCListener(old);
        }
        TK_registerIOTCListener(feed);
        openChannel(avChannel).setTextureView(monitor);
    }

    public void setVideoMonitor(VideoMonitor monitor, int avChannel) {
        bindVideoMonitor(monitor, avChannel);
    }

    /**
     * A negative channel unbinds every channel's monitor.
     */
    public void unbindVideoMonitor(int avChannel) {
        // Removing entries while iterating a ConcurrentHashMap key set is allowed; with -1 every
        // key passes, while unbindVideoMonitor(2) skips every key but 2.
        for (Integer c : monitors.keySet()) {
            if (avChannel >= 0 && c != avChannel) {
                continue;
            }
            monitors.remove(c);
            InterfaceCtrl.SimpleIRegisterIOTCListener feed = monitorFeeds.remove(c);
            if (feed != null) {
                TK_unregisterIOTCListener(feed);
            }
            AVChannel ch = channel(c);
            if (ch != null) {
                // With the texture cleared, the decoder no longer renders into the removed
                // monitor.
                ch.setmTextureView(null);
            }
        }
    }

    public void attachMonitor(Monitor monitor, int avChannel) {
        openChannel(avChannel).setTextureView(monitor);
    }

    public void setHardSnapshot(IHardSnapshot hook, int avChannel) {
        snapshotHooks.put(avChannel, hook);
        // Opening the channel makes sure its ChannelSnapshot exists to hand frames on to this
        // hook.
        openChannel(avChannel);
    }

    /**
     * The decode threads write the next decoded picture of the channel to path.
     */
    public void TK_setSnapshot(int avChannel, String path) {
        AVChannel ch = channel(avChannel);
        // For an unknown channel or a null path nothing is set and no snapshot is taken.
        if (ch != null && path != null) {
            ch.snapPath = path;
            ch.isSnapshot = true;
        }
    }

    /**
     * Writes the channel's current picture to path.
     */
    public boolean TK_setSnapshotByCurrentBitmap(int avChannel, String path, long timestamp) {
        // Written at once on the caller's thread; false when the channel has no picture yet.
        return writePicture(currentPicture(avChannel), path);
    }

    /**
     * The picture the channel's monitor shows, else the channel's last decoded picture; null if
     * there is none.
     */
    protected Bitmap currentPicture(int avChannel) {
        VideoMonitor monitor = monitors.get(avChannel);
        // The monitor's bitmap is used only while it is available; otherwise the stored frame is
        // converted.
        if (monitor != null && monitor.isAvailable()) {
            return monitor.getBitmap();
        }
        Picture p = lastPictures.get(avChannel);
        if (p == null) {
            return null;
        }
        // The I420 frame is converted to 4 bytes per pixel, so 640x480 needs 1,228,800 bytes.
        byte[] rgba = new byte[p.width * p.height * 4];
        YuvUtils.nativeI420ToArgb(p.yuv, p.yuv.length, p.width, p.height, rgba, 0, false);
        int[] argb = new int[p.width * p.height];
        for (int i = 0; i < argb.length; i++) {
            // Each 4-byte pixel becomes one int with byte 3 in the top eight bits and then bytes
            // 0, 1 and 2, which createBitmap reads as alpha, red, green and blue; the & 0xff masks
            // stop bytes above 127 from sign-extending.
            argb[i] = (rgba[4 * i + 3] & 0xff) << 24 | (rgba[4 * i] & 0xff) << 16
                    | (rgba[4 * i + 1] & 0xff) << 8 | (rgba[4 * i + 2] & 0xff);
        }
        return Bitmap.createBitmap(argb, p.width, p.height, Bitmap.Config.ARGB_8888);
    }

    /** PNG for a .png path, JPEG otherwise; false when there is no picture or the write fails. */
    private static boolean writePicture(Bitmap bitmap, String path) {
        if (bitmap == null || path == null) {
            return false;
        }
        // try-with-resources closes the stream on every path, including a failed compress.
        try (FileOutputStream out = new FileOutputStream(path)) {
            // The check ignores case, so "A.PNG" is also written as PNG.
            boolean png = path.toLowerCase().endsWith(".png");
            // Quality 90 affects JPEG only; PNG compression is lossless and ignores it.
            return bitmap.compress(png ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            LogUtils.E(TAG, "snapshot " + path + ": " + e.getMessage());
            return false;
        }
    }

    public void TK_setCameraListener(InterfaceCtrl.SimpleCameraListener listener) {
        simpleCameraListener = listener;
    }

    /**
     * Records the shown channel to filePath for at most maxMillis; the size is the decoded one, so
     * width is not needed. False when nothing is shown or a recording runs.
     */
    public boolean TK_startRecordingForChannel(String filePath, boolean h264, int width, long maxMillis) {
        for (AVChannel ch : channels) {
            // The first channel in list order with a running decoder is recorded, at its decoded
            // size.
            if (ch.threadDecVideo != null) {
                return ch.mLocalRecording.start(filePath, ch.mVideoWith, ch.mVideoHeight, maxMillis);
            }
        }
        return false;
    }

    public boolean TK_stopRecording(int avChannel) {
        LocalRecording recorder = getRecorder(avChannel);
        // False for an unknown channel or when no recording is running.
        if (recorder == null || !recorder.isRecording()) {
            return false;
        }
        recorder.stop();
        return true;
    }

    public LocalRecording getRecorder(int avChannel) {
        AVChannel ch = channel(avChannel);
        return ch == null ? null : ch.mLocalRecording;
    }

    /**
     * getFrameParser and getEncodedVideoTarget are other names for getRecorder.
     */
    public LocalRecording getFrameParser(int avChannel) {
        return getRecorder(avChannel);
    }

    public LocalRecording getEncodedVideoTarget(int avChannel) {
        return getRecorder(avChannel);
    }

    // ---- audio ----

    /**
     * Receives and decodes the channel's audio; isPlayNow lets the play thread sound it at once.
     */
    public void TK_startSoundToPhone(int avChannel, boolean isPlayNow) {
        AVChannel ch = openChannel(avChannel);
        // Receive and decode threads are each started once; a repeated call only updates isPlayNow
        // and the listening flag.
        if (ch.threadRecvAudio == null) {
            ch.threadRecvAudio = new AudioRecvThread2(ch, this);
            ch.threadRecvAudio.start();
        }
        if (ch.threadDecodeAudio == null) {
            ch.threadDecodeAudio = new AudioDecodeThread(ch, this);
            ch.threadDecodeAudio.start();
        }
        // Applied on every call, so calling again can turn immediate playback on or off.
        ch.threadDecodeAudio.setSendingAudio(isPlayNow);
        ch.setListening(true);
    }

    public void TK_stopSoundToPhone(int avChannel) {
        AVChannel ch = channel(avChannel);
        if (ch != null) {
            stopListening(ch);
        }
    }

    private void stopListening(AVChannel ch) {
        if (ch.threadRecvAudio != null) {
            ch.threadRecvAudio.stopReceiving();
            ch.threadRecvAudio = null;
        }
        if (ch.threadDecodeAudio != null) {
            ch.threadDecodeAudio.stopDecoding();
            ch.threadDecodeAudio = null;
        }
        if (ch.mThreadPlayAudio != null) {
            ch.mThreadPlayAudio.stopPlay();
            ch.mThreadPlayAudio = null;
        }
        // Queued audio frames are dropped so that a later start does not play stale audio.
        ch.AudioFrameQueue.clear();
        ch.setListening(false);
    }

    /**
     * Streams the phone's microphone to the channel; with the echo canceller on, the send thread
     * filters it first.
     */
    public void TK_startSoundToDevice(int avChannel) {
        AVChannel ch = openChannel(avChannel);
        if (ch.mThreadSendAudio == null) {
            ch.mThreadSendAudio = new AudioSendThread(ch, this, false, 0);
            ch.mThreadSendAudio.start();
        }
        // The flag is per camera rather than per channel; stopping any channel's talk thread
        // clears it.
        speaking = true;
    }

    public void TK_stopSoundToDevice(int avChannel) {
        AVChannel ch = channel(avChannel);
        if (ch != null) {
            stopSpeaking(ch);
        }
    }

    private void stopSpeaking(AVChannel ch) {
        if (ch.mThreadSendAudio != null) {
            ch.mThreadSendAudio.stopThread2();
            ch.mThreadSendAudio = null;
            speaking = false;
        }
    }

    public void TK_startAcousticEchoCanceler() {
        // Read by the threads through isAecEnabled, so a change takes effect at their next check.
        aecEnabled = true;
    }

    public void TK_stopAcousticEchoCanceler() {
        aecEnabled = false;
    }

    /** The codec the talk thread encodes the microphone with; -1 for an unknown channel. */
    public int TK_getAudioInputCodecId(int avChannel) {
        AVChannel ch = channel(avChannel);
        return ch == null ? -1 : ch.mAudioSpeakCodec;
    }

    public void TK_setAudioInputCodecId(int avChannel, int codecId) {
        AVChannel ch = channel(avChannel);
        if (ch != null) {
            ch.mAudioSpeakCodec = codecId;
        }
    }

    public AudioCodecs getAudioCodec() {
        return audioCodec;
    }

    public AudioCodecHolder getAudioCodecHolder() {
        return audioCodecHolder;
    }

    public BufferedAudioTrack getAudioTrack() {
        return audioTrack;
    }

    public void setAudioTrack(BufferedAudioTrack track) {
        audioTrack = track;
    }

    public boolean isAudioTrackInitialized() {
        return audioTrackInitialized;
    }

    public void setAudioTrackInitialized(boolean initialized) {
        audioTrackInitialized = initialized;
    }

    public boolean isAudioDecoderReady() {
        return audioDecoderReady;
    }

    public void setAudioDecoderReady(boolean ready) {
        audioDecoderReady = ready;
    }

    public AudioRecord getAudioRecord() {
        return audioRecord;
    }

    public AudioRecord getAudioRecorder() {
        return audioRecord;
    }

    public void setAudioRecord(AudioRecord record) {
        audioRecord = record;
    }

    /** One canceller serves both directions: the play side captures, the talk side plays. */
    public AcousticEchoCanceler getEchoCanceler() {
        return echoCanceler;
    }

    public void setEchoCanceler(AcousticEchoCanceler canceler) {
        echoCanceler = canceler;
    }

    public AcousticEchoCanceler getAcousticEchoCanceler() {
        return echoCanceler;
    }

    public void setAcousticEchoCanceler(AcousticEchoCanceler canceler) {
        echoCanceler = canceler;
    }

    public boolean isAecEnabled() {
        return aecEnabled;
    }

    public boolean isSpeaking() {
        return speaking;
    }

    public void setRecvAudioState(int state) {
        recvAudioState = state;
    }

    // ---- listeners ----

    public boolean TK_registerIOTCListener(InterfaceCtrl.SimpleIRegisterIOTCListener listener) {
        // Null and duplicates are refused; the result is true only when the listener was added.
        return listener != null && !simpleIotcListeners.contains(listener) && simpleIotcListeners.add(listener);
    }

    public boolean TK_unregisterIOTCListener(InterfaceCtrl.SimpleIRegisterIOTCListener listener) {
        return simpleIotcListeners.remove(listener);
    }

    /**
     * Each group of getters returns the same live list, so an add through one is seen through all.
     */
    public List<InterfaceCtrl.IRegisterIOTCListener> getIOTCListeners() {
        return iotcListeners;
    }

    public List<InterfaceCtrl.IRegisterIOTCListener> getIotcListeners() {
        return iotcListeners;
    }

    public List<InterfaceCtrl.IRegisterIOTCListener> getIRegisterIOTCListeners() {
        return iotcListeners;
    }

    public List<InterfaceCtrl.IRegisterIOTCListener> getRegisterIOTCListeners() {
        return iotcListeners;
    }

    public List<InterfaceCtrl.SimpleIRegisterIOTCListener> getSimpleIOTCListeners() {
        return simpleIotcListeners;
    }

    public List<InterfaceCtrl.SimpleIRegisterIOTCListener> getSimpleIotcListeners() {
        return simpleIotcListeners;
    }

    public List<InterfaceCtrl.SimpleIRegisterIOTCListener> getSimpleIRegisterIOTCListeners() {
        return simpleIotcListeners;
    }

    public List<InterfaceCtrl.SimpleIRegisterIOTCListener> getSimpleRegisterIOTCListeners() {
        return simpleIotcListeners;
    }

    public List<InterfaceCtrl.KYSDKListener> getKYSDKListeners() {
        return sdkListeners;
    }

    public List<InterfaceCtrl.KYSDKListener> getSimpleKYSDKListeners() {
        return sdkListeners;
    }

    public List<InterfaceCtrl.KYSDKListener> getSimpleSDKListeners() {
        return sdkListeners;
    }

    public List<InterfaceCtrl.IRegisterVideoDataListener> getRegisterVideoDataListeners() {
        return videoDataListeners;
    }

    public List<InterfaceCtrl.SimpleIRegisterVideoDataListener> getSimpleRegisterVideoDataListeners() {
        return simpleVideoDataListeners;
    }

    public List<InterfaceCtrl.OnDecoderYuvListener> getDecoderYuvListeners() {
        return yuvListeners;
    }

    public List<InterfaceCtrl.OnDecoderYuvListener> getOnDecoderYuvListeners() {
        return yuvListeners;
    }

    public List<InterfaceCtrl.OnDecoderRgbListener> getDecoderRgbListeners() {
        return rgbListeners;
    }

    public List<InterfaceCtrl.OnDecoderRgbListener> getOnDecoderRgbListeners() {
        return rgbListeners;
    }

    public List<InterfaceCtrl.SimpleIRegisterRDTListener> getRdtListeners() {
        return rdtListeners;
    }

    public InterfaceCtrl.OnDecodeListener getDecodeResultListener() {
        return decodeResultListener;
    }

    public InterfaceCtrl.OnDecodeListener getSimpleDecodeResultListener() {
        return simpleDecodeResultListener;
    }

    public InterfaceCtrl.OnDecodeListener getSecondaryDecodeResultListener() {
        return simpleDecodeResultListener;
    }

    public InterfaceCtrl.IRegisterFrameInfoListener getFrameDataListener() {
        return frameDataListener;
    }

    public InterfaceCtrl.IRegisterFrameInfoListener getSimpleFrameDataListener() {
        return simpleFrameDataListener;
    }

    public InterfaceCtrl.CameraListener getCameraListener() {
        return cameraListener;
    }

    public InterfaceCtrl.SimpleCameraListener getSimpleCameraListener() {
        return simpleCameraListener;
    }

    public InterfaceCtrl.OnAudioListener getAudioListener() {
        return audioListener;
    }

    public InterfaceCtrl.OnAudioListener getSimpleAudioListener() {
        return simpleAudioListener;
    }

    public InterfaceCtrl.OnAudioListener getAudioOutputListener() {
        return audioOutputListener;
    }

    public InterfaceCtrl.OnAudioListener getAudioOutputCallback() {
        return audioOutputCallback;
    }

    /**
     * Both return deviceClock, which no code in this class assigns.
     */
    public DeviceClock getSyncClock() {
        return deviceClock;
    }

    public DeviceClock getTimeSync() {
        return deviceClock;
    }

    // ---- counters the receive and decode threads keep ----

    public int getVideoQueuedCount() {
        // The threads own these counters; each setter replaces the value.
        return videoQueuedCount;
    }

    public void setVideoQueuedCount(int count) {
        videoQueuedCount = count;
    }

    public int getVideoFrameCount() {
        return videoFrameCount;
    }

    public void setVideoFrameCount(int count) {
        videoFrameCount = count;
    }

    public int getTotalFrameCount() {
        return totalFrameCount;
    }

    public void setTotalFrameCount(int count) {
        totalFrameCount = count;
    }

    public void setIntervalCount(int count) {
        intervalCount = count;
    }

    public int getFlowInfoFrameCount() {
        return flowInfoFrameCount;
    }

    public void setFlowInfoFrameCount(int count) {
        flowInfoFrameCount = count;
    }

    public long getIpCamStartTime() {
        return startCommandTime;
    }

    public void setStartCommandTime(long time) {
        startCommandTime = time;
    }

    public boolean getNoMonitorFlag() {
        return noMonitorFlag;
    }

    public void setNoMonitorFlag(boolean flag) {
        noMonitorFlag = flag;
    }

    /**
     * A channel's snapshot hook: the bound monitor writes what it shows, else the last decoded
     * picture is written. Frames are passed on to the hook the monitor set.
     */
    private class ChannelSnapshot implements IHardSnapshot {
        private final int avChannel;

        ChannelSnapshot(int avChannel) {
            this.avChannel = avChannel;
        }

        @Override
        public void callBackGetSnapshot(byte[] yuvData, int dataLength) {
            // Frames are passed on only when a hook was set through setHardSnapshot.
            IHardSnapshot hook = snapshotHooks.get(avChannel);
            if (hook != null) {
                hook.callBackGetSnapshot(yuvData, dataLength);
            }
        }

        @Override
        public boolean hardSnapshot(String path, long maxBytes, int width, int height) {
            // The monitor's own save receives the byte limit and size; writePicture takes neither.
            VideoMonitor monitor = monitors.get(avChannel);
            if (monitor != null && monitor.isAvailable()) {
                return monitor.saveImage(path, maxBytes, width, height);
            }
            return writePicture(currentPicture(avChannel), path);
        }
    }

    /** A decoded I420 picture. */
    private static class Picture {
        /**
         * The array is stored as received, not copied.
         */
        final byte[] yuv;
        final int width;
        final int height;

        Picture(byte[] yuv, int width, int height) {
            this.yuv = yuv;
            this.width = width;
            this.height = height;
        }
    }

    /**
     * Offset of the device's frame clock from the phone's, in ms.
     */
    public static class DeviceClock {
        /**
         * getDelayMs and getDeviceUseTime both return this value.
         */
        private final int delayMs;

        public DeviceClock(int delayMs) {
            this.delayMs = delayMs;
        }

        public int getDelayMs() {
            return delayMs;
        }

        public int getDeviceUseTime() {
            return delayMs;
        }
    }

    /**
     * What the talk threads reach as getAudioCodecHolder().audioCodecs: the talk encoder of
     * getAudioCodec() under the names they use. Sample rates are given as the device's rate index.
     */
    public class AudioCodecHolder {
        /**
         * A single Codecs instance serves every talk thread, so settings made through it are
         * shared.
         */
        public final Codecs audioCodecs = new Codecs();

        public class Codecs {
            public int getSampleRate(int rateIndex) {
                // Each method delegates to audioCodec.encoder, so the state lives in that encoder.
                return audioCodec.encoder.sampleRateFromIndex(rateIndex);
            }

            public int getSampleCode(int rateIndex) {
                return audioCodec.encoder.clampSampleRateIndex(rateIndex);
            }

            /**
             * The sizes set here are what getFrameSize and getEncodeBufferSize read back from the
             * same encoder.
             */
            public void setBufferSize(int bufferSize, int frameSize) {
                audioCodec.encoder.setFrameSizes(bufferSize, frameSize);
            }

            public boolean initEncoder(int codecId, int sampleRate, int sampleFmt, int channelFmt) {
                return audioCodec.encoder.init(codecId, sampleRate, sampleFmt, channelFmt);
            }

            public int getFrameSize() {
                return audioCodec.encoder.getFrameSize();
            }

            public int getEncodeBufferSize() {
                return audioCodec.encoder.getMaxBufferSize();
            }

            public int encode(byte[] pcm, int length, byte[] out) {
                return audioCodec.encoder.encode(pcm, length, out);
            }

            public void release() {
                audioCodec.encoder.release();
            }
        }
    }
}
