package com.tutk.MyIOTC;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;

import com.garnevan.aicamera.eventBusEvent.BaseEventBusMsgEvent;
import com.garnevan.aicamera.eventBusEvent.ChangeConnectStateMessageEvent;
import com.garnevan.aicamera.eventBusEvent.LiveViewActivityDisplayMessageEvent;
import com.garnevan.aicamera.eventBusEvent.LiveViewActivityToggleResolutionMessageEvent;
import com.garnevan.aicamera.eventBusEvent.PostAlarmStateToLiveViewActivityMessageEvent;
import com.tutk.IOTC.AVChannel;
import com.tutk.IOTC.AVIOCTRLDEFs;
import com.tutk.IOTC.Camera;
import com.tutk.IOTC.IOTCAPIs;
import com.tutk.IOTC.camera.InterfaceCtrl;
import com.tutk.utils.LogUtils;
import com.tutk.utils.PreferenceUtils;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The app's camera: a Camera on channel 0 with the device's UID and credentials, its own command
 * queue drained by sendIOCtrlThread, MyIRegisterIOTCListener listeners, and the two listeners the
 * screens register to learn the connection state (ChangeConnectStateMessageEvent) and when the
 * picture appears or changes size.
 */
public class MyCamera extends Camera {
    private static final String TAG = "MyCamera";
    /** Audio mode to restore when the list shows the camera again: 0 none, 1 listening, 2 talking. */
    public int LastAudioMode = 0;
    private final String uuid = UUID.randomUUID().toString();
    private final IOCtrlQueue ioCtrlQueue = new IOCtrlQueue();
    private final List<MyIRegisterIOTCListener> mIOTCListeners = new CopyOnWriteArrayList<>();
    private volatile boolean pictureShown;
    private volatile int shownHeight;
    private volatile Bitmap lastPicture;
    private String recordingPath;
    private Activity recordingActivity;

    /**
     * Posts session and channel states for the device screens and passes every event on to this
     * camera's MyIRegisterIOTCListeners. Once the AV client is up, commands queued earlier go out.
     */
    public final InterfaceCtrl.SimpleIRegisterIOTCListener mSimpleIRegisterIOTCListener = new InterfaceCtrl.SimpleIRegisterIOTCListener() {
        @Override
        public void receiveSessionInfo(Camera camera, int resultType) {
            EventBus.getDefault().postSticky(new ChangeConnectStateMessageEvent(resultType));
            for (MyIRegisterIOTCListener l : mIOTCListeners) {
                l.receiveSessionInfo(MyCamera.this, resultType);
            }
        }

        @Override
        public void receiveChannelInfo(Camera camera, int channelId, int resultType) {
            EventBus.getDefault().postSticky(new ChangeConnectStateMessageEvent(resultType));
            if (resultType == 2) {
                new sendIOCtrlThread(MyCamera.this).start();
            }
            for (MyIRegisterIOTCListener l : mIOTCListeners) {
                l.receiveChannelInfo(MyCamera.this, channelId, resultType);
            }
        }

        @Override
        public void receiveIOCtrlData(Camera camera, int channelId, int type, byte[] data) {
            if (type == IOTYPE_TEXT_COMMAND_RESP && data != null) {
                postTextReply(new String(data, StandardCharsets.UTF_8).trim());
            }
            for (MyIRegisterIOTCListener l : mIOTCListeners) {
                l.receiveIOCtrlData(MyCamera.this, channelId, type, data);
            }
        }

        @Override
        public void receiveFrameInfo(Camera camera, int channelId, long bitRate, int frameRate, int onlineNum, int frameCount, int incompleteFrameCount) {
            for (MyIRegisterIOTCListener l : mIOTCListeners) {
                l.receiveFrameInfo(MyCamera.this, channelId, bitRate, frameRate, onlineNum, frameCount, incompleteFrameCount);
            }
        }
    };

    /** The reply to a text command sent over IOCtrl 800 (0x320): the camera's status JSON, or a reset result. */
    public static final int IOTYPE_TEXT_COMMAND_RESP = 0x321;

    /**
     * Hands a text-command reply to the screens: the settings screens read it as the sticky
     * BaseEventBusMsgEvent "deviceStatue" (or "resetALL"), the live view its ALARM state.
     */
    private static void postTextReply(String text) {
        try {
            JSONObject json = new JSONObject(text);
            boolean reset = "resetALL".equals(json.optString("EVENT"));
            EventBus.getDefault().postSticky(new BaseEventBusMsgEvent(reset ? "resetALL" : "deviceStatue", json));
            if (json.has("ALARM")) {
                EventBus.getDefault().post(new PostAlarmStateToLiveViewActivityMessageEvent("1".equals(json.optString("ALARM"))));
            }
        } catch (JSONException e) {
            LogUtils.E(TAG, "text reply is not JSON: " + text);
        }
    }

    /**
     * Tells the live view when the first decoded picture arrives and when its height (360, 720,
     * 1080) changes.
     */
    public final InterfaceCtrl.IRegisterVideoDataListener mIRegisterVideoDataListener = new InterfaceCtrl.SimpleIRegisterVideoDataListener() {
        @Override
        public void onReceiveVideoData(Camera camera, int channelId, byte[] frame, byte[] picture, long timestamp, boolean isIFrame) {
            if (!pictureShown) {
                pictureShown = true;
                EventBus.getDefault().post(new LiveViewActivityDisplayMessageEvent());
            }
            AVChannel ch = channel(channelId);
            int height = ch == null ? 0 : ch.mVideoHeight;
            if (height > 0 && height != shownHeight) {
                shownHeight = height;
                EventBus.getDefault().post(new LiveViewActivityToggleResolutionMessageEvent(height));
            }
        }
    };

    public MyCamera(Context context, String nickName, String uid, String account, String password) {
        this.uid = uid;
        this.account = account;
        this.password = password;
    }

    /**
     * Hands the SDK the app's licence key. The app carries none, so the SDK refuses; the refusal
     * is logged and stored as a failed check, and the caller goes on.
     */
    public static void checkLicenseKey(Context context) {
        int ret = IOTCAPIs.TUTK_SDK_Set_License_Key("");
        if (ret < 0) {
            LogUtils.E(TAG, "SDK licence refused: " + ret);
        }
        if (context != null) {
            PreferenceUtils.saveBoolean(context, KEY_CHECK_PASSED, ret >= 0);
        }
    }

    public String getUID() {
        return getmDevUID();
    }

    public String getUUID() {
        return uuid;
    }

    public String getmAcc() {
        return getAccount();
    }

    public int getmSID() {
        return getSessionId();
    }

    public void setmSID(int sid) {
        setConnectResult(sid);
    }

    /** The AV index of channel 0, the channel this camera's own commands use. */
    public int getmAVIndex() {
        AVChannel ch = channel(0);
        return ch == null ? -1 : ch.getAVIndex();
    }

    public void setmAVIndex(int avIndex) {
        openChannel(0).setAVIndex(avIndex);
    }

    public boolean isSessionConnected() {
        return getSessionId() >= 0 && getSessionResult() >= 0;
    }

    public int getSessionMode() {
        return getMode();
    }

    public void disconnect() {
        TK_disconnect();
    }

    public IOCtrlQueue getIOCtrlQueue() {
        return ioCtrlQueue;
    }

    /**
     * Queues the command and lets a sendIOCtrlThread send it over channel 0.
     */
    public void sendIOCtrl(int avChannel, int type, byte[] data) {
        ioCtrlQueue.Enqueue(getmAVIndex(), type, data);
        new sendIOCtrlThread(this).start();
    }

    /** Drops every command not sent yet, on this camera's queue and on its channels. */
    public void TK_removeAllCmd() {
        ioCtrlQueue.removeAll();
        for (AVChannel ch : getmAVChannels()) {
            ch.getIOCtrlQueue().clear();
        }
    }

    public List<MyIRegisterIOTCListener> getmIOTCListeners() {
        return mIOTCListeners;
    }

    public void registerIOTCListener(MyIRegisterIOTCListener listener) {
        if (listener != null && !mIOTCListeners.contains(listener)) {
            mIOTCListeners.add(listener);
        }
    }

    public void unregisterIOTCListener(MyIRegisterIOTCListener listener) {
        mIOTCListeners.remove(listener);
    }

    /** Registering starts a new showing: its first picture and size are reported again. */
    public void registerVideoDataListeners(InterfaceCtrl.IRegisterVideoDataListener listener) {
        pictureShown = false;
        shownHeight = 0;
        if (listener != null && !getRegisterVideoDataListeners().contains(listener)) {
            getRegisterVideoDataListeners().add(listener);
        }
    }

    public void unregisterVideoDataListeners(InterfaceCtrl.IRegisterVideoDataListener listener) {
        getRegisterVideoDataListeners().remove(listener);
    }

    /** Forgets the shown picture height, so the next showing reports its resolution again. */
    public void setHeight() {
        shownHeight = 0;
    }

    /**
     * Remembers the running recording, so that once it is stopped the file is added to the media
     * store, which makes the gallery list it with its thumbnail.
     */
    public void setThumbnailPath(String path, Activity activity) {
        recordingPath = path;
        recordingActivity = activity;
    }

    @Override
    public boolean TK_stopRecording(int avChannel) {
        boolean stopped = super.TK_stopRecording(avChannel);
        if (stopped && recordingPath != null && recordingActivity != null) {
            MediaScannerConnection.scanFile(recordingActivity, new String[]{recordingPath}, null, null);
            recordingPath = null;
            recordingActivity = null;
        }
        return stopped;
    }

    /**
     * The picture this camera shows now, or the last one it showed; null if it never showed one.
     */
    public Bitmap Snapshot(Context context, String uid) {
        if (uid != null && !uid.equals(getUID())) {
            return null;
        }
        for (AVChannel ch : getmAVChannels()) {
            Bitmap picture = currentPicture(ch.getChannel());
            if (picture != null) {
                lastPicture = picture;
                break;
            }
        }
        return lastPicture;
    }

    /**
     * Writes a decoded YUV frame (width x height, laid out as pixWidth x pixHeight) to file as PNG.
     */
    public static void Snapshot(byte[] yuv, int width, int height, int pixWidth, int pixHeight, File file) {
        if (yuv == null || pixWidth <= 0 || pixHeight <= 0 || yuv.length < pixWidth * pixHeight * 3 / 2) {
            return;
        }
        Bitmap bitmap = new YUVToBitmap().convertYUVtoRGB(yuv, width, height, pixWidth, pixHeight);
        if (bitmap == null) {
            return;
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            LogUtils.E(TAG, "snapshot " + file + ": " + e.getMessage());
        }
    }

    /**
     * Start/stop of a stream on a channel, as the playback screens send it themselves.
     */
    public static class SMsgAVIoctrlAVStream {
        public static byte[] parseContent(int channel) {
            return AVIOCTRLDEFs.SMsgAVIoctrlAVStream.parseContent(channel);
        }
    }
}
