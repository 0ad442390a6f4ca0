/*
 * Runs a full-screen live view of one networked camera: it binds the camera's video to a zoomable
 * monitor view, plays and sends audio, records video, takes snapshots and sends text commands for
 * alarm, resolution, pan rotation and detection areas. Startup runs in a fixed order: getBundle
 * reads the extras, init binds the views, and setupViewInLandscapeLayout connects the camera
 * through connectAndLoadVideo. Background work reports back through the main-thread handler and
 * through EventBus subscribers, which are registered only between onStart and onStop. Every text
 * command is wrapped by MqttHelper.publishTutk and sent through TK_sendIOCtrlToChannel with the
 * same command type, 800. finish() does the camera teardown, so each exit path goes through it.
 */
package com.garnevan.aicamera.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.Service;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.RectF;
import android.media.AudioManager;
import android.media.MediaScannerConnection;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CheckedTextView;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.StringRes;
import androidx.appcompat.widget.ListPopupWindow;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.garnevan.aicamera.R;
import com.garnevan.aicamera.adapter.LiveViewToggleResolutionListAdapter;
import com.garnevan.aicamera.base.BaseActivity;
import com.garnevan.aicamera.base.Constants;
import com.garnevan.aicamera.database.DeviceInfoDBUtils;
import com.garnevan.aicamera.database.entity.DeviceInfoEntity;
import com.garnevan.aicamera.eventBusEvent.ConnectEvent;
import com.garnevan.aicamera.eventBusEvent.DeviceFragmentRefreshMessageEvent;
import com.garnevan.aicamera.eventBusEvent.DeviceFragmentRetrieveLiveViewPlayStatusMessageEvent;
import com.garnevan.aicamera.eventBusEvent.DeviceFragmentRetrieveVideosMessageEvent;
import com.garnevan.aicamera.eventBusEvent.LiveViewActivityDisplayMessageEvent;
import com.garnevan.aicamera.eventBusEvent.LiveViewActivityToggleResolutionMessageEvent;
import com.garnevan.aicamera.eventBusEvent.PhotoLocalFragmentRetrievePicturesMessageEvent;
import com.garnevan.aicamera.eventBusEvent.PostAlarmStateToLiveViewActivityMessageEvent;
import com.garnevan.aicamera.eventBusEvent.PrivacyModeStateChangeMessageEvent;
import com.garnevan.aicamera.eventBusEvent.ReChangeConnectStateMessageEvent;
import com.garnevan.aicamera.eventBusEvent.VideoLocalFragmentRetrieveVideosMessageEvent;
import com.garnevan.aicamera.fragment.DeviceFragment;
import com.garnevan.aicamera.listener.VolumeChangeObserver;
import com.garnevan.aicamera.mqtt.MqttHelper;
import com.garnevan.aicamera.utils.AnimationsContainer;
import com.garnevan.aicamera.utils.CutoutCompat;
import com.garnevan.aicamera.utils.JumpActivityManager;
import com.garnevan.aicamera.utils.LogUtils;
import com.garnevan.aicamera.utils.ManufactureUtils;
import com.garnevan.aicamera.utils.NetWorkSpeedUtils;
import com.garnevan.aicamera.utils.ScreenSwitch;
import com.garnevan.aicamera.utils.StatusBarCompat;
import com.garnevan.aicamera.utils.ThreadPoolProxy;
import com.garnevan.aicamera.utils.TimeUtils;
import com.garnevan.aicamera.utils.ToastUtil;
import com.garnevan.aicamera.utils.Tools;
import com.garnevan.aicamera.utils.UtilSharedPreference;
import com.garnevan.aicamera.view.ButtonM;
import com.garnevan.aicamera.view.DrawView;
import com.tutk.IOTC.AVIOCTRLDEFs;
import com.tutk.IOTC.VideoMonitor;
import com.tutk.IOTC.camera.InterfaceCtrl;
import com.tutk.MyIOTC.MyCamera;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import pl.droidsonroids.gif.GifImageView;

/**
 * Touch on the monitor drives pinch zoom, pivot drag, tap-to-hide-menus and swipe-to-rotate.
 * Volume callbacks keep the mute button in step with the system music stream.
 */
public class LiveViewActivity extends BaseActivity implements View.OnTouchListener, VolumeChangeObserver.VolumeChangeListener {

    private ImageView snapShotIv;
    private VideoMonitor monitor = null;
    private MyCamera mCamera = null;
    private RelativeLayout rlayout_reconding; //正在录像
    private TextView tv_timer, tv_speed, tv_jump;
    private CheckBox cbSpeak;
    private ImageView iv_video_loading;
    private TextView tv_loading_tips;
    private ImageView imgSnapshot; //点击截图
    private ImageView imgGallery;//点击录制
    protected AudioManager mAudioManager;

    private ImageView btn_voice, btn_back;

    private boolean isAndroidM;
    private ExecutorService mExecutorService; //全局线程池
    private NetWorkSpeedUtils mNetWorkSpeedUtils;

    private static final int HD_WIDTH = 1280;
    private static final int HD_HEIGHT = 720;
    private static final int FHD_WIDTH = 1920;
    private static final int FHD_HEIGHT = 1080;
    private static final int SD_WIDTH = 640;
    private static final int SD_HEIGHT = 360;

    /**
     * Channel index on the camera, used by every stream, sound, recording and command call below.
     */
    private int mSelectedChannel;
    private String mDevUID;
    private String mDevRES;
    private String mDevUUID;
    private String mNickName;
    /**
     * Left as passed in the extras or as copied from the database row in the push path; it is not
     * read again in this class.
     */
    private String mConnStatus = "";
    /**
     * Rotation mapping flag: "0" keeps swipe directions as they are, and any other value swaps L
     * and R in sendCameraRotateCmd. It defaults to "0" when the extra is missing.
     */
    private String mDevFH = "";
    private Dialog pDialog;
    /**
     * True while the full-screen area overlay is showing. The spreadScreenCb listener flips it,
     * and submitting a full-screen area unchecks the box while this is true.
     */
    private boolean isSpreadScreen = false;
    /**
     * True while the music stream is muted. The voice button and showMuteSwitchByVolume both keep
     * this meaning, and finish() turns it into LastAudioMode 1.
     */
    private boolean mIsListening = true;
    private boolean mIsSpeaking = false;
    /**
     * Set as soon as the recording task is submitted, before the camera has confirmed the start.
     * It blocks resolution changes, and finish() stops recording when it is set.
     */
    private boolean isRecording = false;

    private static final int RECORD = 1;

    private static final int STS_SNAPSHOT_SCANED = 98;

    private int mMonitorHeight = 0;
    private int mMonitorWidth = 0;

    private static final int TIME_TASK = 16;

    private String file;
    private AnimationsContainer mContainer;
    private AnimationsContainer.FramesSequenceAnimation animation;
    /**
     * True when the device list was already playing this camera, so connectAndLoadVideo only
     * attaches the monitor instead of reconnecting, and no loading animation is shown.
     */
    private boolean mIsListPlay;


    private boolean mIsNotchScreen;
    private int mSafeInsetTop;

    /**
     * Seconds of recording counted by TIME_TASK messages. Stopping a recording resets it to 0.
     */
    private int getTimeTask = 0;

    private ThreadPoolProxy mThreadPoolProxy;

    /**
     * Chooses the screen mode: 1 opens straight into polygon (person area) drawing, 2 into
     * rectangle (object area) drawing, and any other value gives normal live view.
     */
    private int deviceType = 0;

    private RelativeLayout rl_tuxiang, topMenuLayout, spreadScreenRl, centerRl;
    private LinearLayout bottoMenuLayout;
    private ImageView iv_tijiao, iv_quxiao, iv_warning;
    private TextView spreadTv1, spreadTv2, spreadTv3, spreadTv4;
    private CheckBox spreadScreenCb;
    private ImageView iv_choose, iv_paint;
    private DrawView mDrawView;
    /**
     * Static, so its value outlives this activity and is shared by every instance. It is set true
     * while a shape is being drawn and false when drawing ends or the full-screen overlay is
     * shown.
     */
    public static boolean drawFlag;

    private boolean isShow = true;

    private RelativeLayout mRl;
    private View mSpace;


    ButtonM mQualityChangeBt;

    private ListPopupWindow listPopupWindow;

    // 0=>360P标清, 1=>720P高清, 2=>1080P超清
    private int[] mResolutionTexts = new int[]{R.string.live_view_stream_quality_standard, R.string.live_view_stream_quality_high, R.string.live_view_stream_quality_super};
    private LiveViewToggleResolutionListAdapter resolutionListAdapter;

    /**
     * Index into mResolutionTexts (0 = 360, 1 = 720, 2 = 1080). It is set optimistically when the
     * user picks an entry and corrected by the resolution event.
     */
    private int mCurrentResolutionIndex = 0;
    /**
     * Pinch zoom never pushes the scale to this value or past it. A computed scale of 4.0 or more
     * leaves the current scale as it is.
     */
    public static final float SCALE_MAX = 4.0f;
    private static final float SCALE_MIN = 1.0f;

    private float mLastX, mCurX;
    /**
     * Pixel threshold between a tap and a swipe on release. Horizontal movement under 50 toggles
     * the menus, and movement over 50 rotates the camera.
     */
    private final int MOVE_DISTANCE_MIN = 50;

    private static final int ROTATE_DIRECTION_LEFT = 1;
    private static final int ROTATE_DIRECTION_RIGHT = 2;

    /**
     * True while the phone is sending sound to the device. The alarm button refuses to act while
     * it is set.
     */
    private boolean isSpecking = false;

    TimerTask task = null;
    Timer timer = null;

    private File rootFolder;
    String snapFilePath, thumbnailFilePath;
    private float scale;
    private String currentVersion = "0";

    /**
     * Last alarm state received by event. It decides whether the alarm button asks for
     * confirmation first or switches directly.
     */
    private boolean isAlarm = false;

    //默认录像时长
    private long recordingTime = 1800000;
    /**
     * Tracks whether the menus are shown. A tap on an unzoomed monitor flips it.
     */
    private boolean isViewVisible = true;
    Timer viewTimer = null;

    /**
     * While true, the network-speed message no longer hides the loading animation, so it stays up
     * after the streams stop.
     */
    private boolean isPrivacyMode = false;

    private boolean isFromMsgPush = false;

    /**
     * Holds whichever popup is open now: a drawing guide or the alarm confirmation. The back key,
     * the draw buttons and dispatchTouchEvent all check it.
     */
    private PopupWindow mDrawShapeInstructionPopup;
    private Animation snapShotAnim;

    /**
     * getBundle must run before init, because init and the view setup read mDevUID, deviceType,
     * mIsListPlay and the other extras. When the activity was opened from a push message,
     * getBundle has already built and connected mCamera.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_liveview);
        getBundle();
        init();
        if (!NetWorkSpeedUtils.isConnected()) {
            ToastUtil.ToastWhiteView(context, context.getResources().getString(R.string.no_net));
        }
        mAudioManager = (AudioManager) context.getApplicationContext().getSystemService(Service.AUDIO_SERVICE);
        mVolumeChangeObserver = new VolumeChangeObserver(context);
        mVolumeChangeObserver.setVolumeChangeListener(this);
        mVolumeChangeObserver.registerReceiver();
        // Pool for the blocking recording start and stop calls, keeping them off the main thread:
        // 2 core threads, up to 3, and 10000 ms keep-alive.
        mThreadPoolProxy = new ThreadPoolProxy(2, 3, 10000L);
        // The activity starts muted, which matches mIsListening starting as true.
        setMuteSwitch(true);
        snapShotAnim = AnimationUtils.loadAnimation(this, R.anim.snapshot_anim);
    }


    /**
     * Copies the launch extras into fields, and calls finish() when there is no intent or no
     * extras. On the push path the extras are replaced by the stored device row, and a fresh
     * camera is built and connected here, because connectAndLoadVideo skips the shared camera list
     * in that case.
     */
    private void getBundle() {
        Intent intent = getIntent();
        if (intent == null) {
            finish();
            return;
        }
        Bundle bundle = intent.getExtras();
        if (bundle == null) {
            finish();
            return;
        }
        // Each value has a default except uid, uuid, status, nickname and resolution, which stay
        // null when missing. A null mDevRES later selects the 720 entry in setResLevel.
        this.isFromMsgPush = bundle.getBoolean("isFromMsgPush", false);
        this.deviceType = bundle.getInt("dev_type", 0);
        this.mDevUID = bundle.getString("dev_uid");
        this.mDevUUID = bundle.getString("dev_uuid");
        this.mConnStatus = bundle.getString("conn_status");
        this.mSelectedChannel = bundle.getInt("camera_channel");
        this.mNickName = bundle.getString("dev_nickname");
        this.mDevRES = bundle.getString("dev_res");
        this.mDevFH = bundle.getString("des_fh", "0");
        this.mIsListPlay = bundle.getBoolean("isPlay", false);
        sort = bundle.getString("sort");
        currentVersion = bundle.getString("currentVersion", "0");
        // A push only carries the device id, so the database row supplies everything else. An
        // empty firmware version becomes "0" so that Integer.parseInt in the alarm handler does
        // not fail on it.
        if (isFromMsgPush) {
            DeviceInfoEntity deviceInfo = DeviceInfoDBUtils.getDeviceInfoByDeviceId(context, mDevUID);
            deviceType = deviceInfo.deviceType;
            mDevUID = deviceInfo.deviceId;
            mDevUUID = deviceInfo.deviceUuid;
            mConnStatus = deviceInfo.conn_status;
            mSelectedChannel = deviceInfo.channelIndex;
            mNickName = deviceInfo.deviceName;
            mIsListPlay = false;
            sort = deviceInfo.sort;
            currentVersion = TextUtils.isEmpty(deviceInfo.wareVersion) ? "0" : deviceInfo.wareVersion;
            MyCamera.checkLicenseKey(context);
            initBeforeCamera();
        }

    }


    /**
     * Prepares the thumbnail folder and enters the screen mode for deviceType. Modes 1 and 2 hide
     * both menus and open the drawing view right away.
     */
    private void init() {
        Constants.CHOOSE = 5;
        handleCutout();
        setupViewInLandscapeLayout();
        showDialog();
        // Thumbnail path is <external storage>/<app name>/Thumbnail/<login name>/<device
        // uid>/Thumbnail.png. finish() writes the last frame there, and it is only set when
        // storage is valid.
        if (Tools.isSDCardValid()) {
            rootFolder = new File(Environment.getExternalStorageDirectory().getAbsolutePath()
                    + "/" + getString(R.string.app_name)
                    + "/Thumbnail/" + UtilSharedPreference.getStringValue(context, "LOGINNAMEKEY") + "/" + mDevUID);
            if (!rootFolder.exists()) {
                try {
                    rootFolder.mkdirs();
                } catch (SecurityException ex) {
                }
            }
            thumbnailFilePath = rootFolder.getAbsolutePath() + "/Thumbnail.png";

        }

        // Person-area mode: the polygon flag (1) with the full-screen checkbox offered, and the
        // zoom reset so that drawn points match the unscaled video.
        if (deviceType == 1) {
            bottoMenuLayout.setVisibility(View.GONE);
            topMenuLayout.setVisibility(View.GONE);
            spreadScreenCb.setVisibility(View.VISIBLE);
            iv_tijiao.setVisibility(View.VISIBLE);
            iv_quxiao.setVisibility(View.VISIBLE);

            setInitScale();

            mDrawView.setVisibility(View.VISIBLE);
            mDrawView.setFlag(1);
            drawFlag = true;
            mDrawView.cleanRect();
            // Posting waits until mRl has been laid out and attached, because the guide popup is
            // shown at mDrawView's window, and showing a popup before the window exists fails.
            mRl.post(new Runnable() {
                @Override
                public void run() {
                    showDrawShapeInstruction("live_view_draw_person_detecting_area_instruction", WindowManager.LayoutParams.MATCH_PARENT
                            , WindowManager.LayoutParams.MATCH_PARENT
                            , R.drawable.live_view_dialog_draw_person_detecting_area, R.string.live_view_dialog_draw_shape_instruction_person_detecting_new, true, R.string.important_area_secure);
                }
            });
        } else if (deviceType == 2) {
            bottoMenuLayout.setVisibility(View.GONE);
            topMenuLayout.setVisibility(View.GONE);
            spreadScreenCb.setVisibility(View.GONE);
            iv_tijiao.setVisibility(View.VISIBLE);
            iv_quxiao.setVisibility(View.VISIBLE);
            setInitScale();
            mDrawView.cleanPol();
            mDrawView.setVisibility(View.VISIBLE);
            mDrawView.setFlag(2);
            drawFlag = true;
            mRl.post(new Runnable() {
                @Override
                public void run() {
                    showDrawShapeInstruction("live_view_draw_object_monitoring_area_instruction", WindowManager.LayoutParams.MATCH_PARENT
                            , WindowManager.LayoutParams.MATCH_PARENT
                            , R.drawable.live_view_dialog_draw_object_monitoring_area, R.string.live_view_dialog_draw_shape_instruction_object_monitoring_new, true, R.string.important_item_monitor);
                }
            });
        } else {
            mRl.post(new Runnable() {
                @Override
                public void run() {
                    showDrawShapeInstruction("live_view_draw_gesture_area_instruction", WindowManager.LayoutParams.MATCH_PARENT
                            , WindowManager.LayoutParams.MATCH_PARENT
                            , R.drawable.live_view_dialog_draw_hand_gesture, R.string.init_gesture_tips, false, 0);
                }
            });
        }
    }


    /**
     * Always marks the screen as notched and takes the status bar height as the top inset. It also
     * makes a vendor-specific cutout call only on API 26 devices from one manufacturer.
     */
    private void handleCutout() {
        mIsNotchScreen = true;
        mSafeInsetTop = StatusBarCompat.getStatusBarHeight(this);
        //针对8.0系统的小米机型设置显示刘海
        if (android.os.Build.VERSION.SDK_INT == 26 && ManufactureUtils.isXiaomi()) {
            CutoutCompat.setDisplayNotchOnXiaomi(this, 1280);
        }
    }

    /**
     * Used only on the push path. The device password is derived from the stored numeric user id
     * and the device uid. Pending commands are cleared and the old session disconnected before
     * connecting, so the connection starts from a clean state.
     */
    private void initBeforeCamera() {
        String password = String.valueOf(UtilSharedPreference.getIntValue(context, "USERUID"));
        password = Tools.tutukPassWord(mDevUID, password);
        mCamera = new MyCamera(MainActivity.getInstance(), mNickName, mDevUID, Constants.DEVICE_NAME, password);
        mCamera.TK_registerIOTCListener(mCamera.mSimpleIRegisterIOTCListener);
        mCamera.registerVideoDataListeners(mCamera.mIRegisterVideoDataListener);
        mCamera.TK_removeAllCmd();
        mCamera.TK_disconnect();
        mCamera.TK_connect(mCamera.getUID(), mCamera.getmAcc(), mCamera.getPassword());
    }


    /**
     * Detaches the monitor from any earlier camera, starts the channel, video display and phone
     * audio, then attaches the monitor so that it draws frames from that channel. A null camera
     * only logs.
     */
    private void initCamera(MyCamera camera) {
        if (camera != null) {
            if (monitor != null) {
                monitor.TK_deattachCamera();
            }
            Log.e("IOTCamera", "mSelectedChannel:" + mSelectedChannel);
            mCamera.TK_start(mSelectedChannel);
            mCamera.TK_startShow(mSelectedChannel, false, false, false);
            mCamera.TK_startSoundToPhone(mSelectedChannel, true);
            monitor.TK_attachCamera(mCamera, mSelectedChannel);
        } else {
            Log.i("LiveViewActivity", ">>> get Camera is null");
        }
    }


    /**
     * oldDist is the finger spread at the second pointer-down and is not refreshed during moves,
     * so each pinch move event adds the whole spread change since then to the current scale.
     */
    private double oldDist = 0, moveDist = 0;

    /**
     * Returns false so the event also reaches the monitor's own handling, which is why the monitor
     * is made clickable.
     */
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        if (view.getId() == R.id.monitor) {
            scale = monitor.getScaleX();
            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:
                    //第一个手指的坐标位置 view坐标系
                    mLastX = event.getX();
                    point_num = 1;
                    downX = event.getX();
                    downY = event.getY();
                    break;
                case MotionEvent.ACTION_UP:
                    downX = 0;
                    downY = 0;
                    // Swipe and tap handling only runs when the view is unzoomed and a single
                    // finger was used; at any other scale a release does nothing.
                    if (scale == 1 && point_num == 1) {
                        mCurX = event.getX();
                        // sendTimes defaults to 3 for long swipes, and each third of the video
                        // width is one step. For example, with a video width of 1920, a 300 px
                        // swipe sends 1, a 900 px swipe sends 2 and a 1500 px swipe keeps 3. A
                        // width of 0 gives a step of 0, so any swipe over 50 px sends 3.
                        int sendTimes = 3;
                        int width = monitor.getVideoWidth();
                        int sendTimes1 = width / sendTimes;
                        // A horizontal move under 50 px counts as a tap and toggles both menus. No
                        // rotation follows, because neither direction test below passes.
                        if (Math.abs(mLastX - mCurX) < MOVE_DISTANCE_MIN) {
                            sendTimes = 0;
                            if (isViewVisible) { //控件view显示
                                isViewVisible = false; //控件view隐藏
                                bottoMenuLayout.setVisibility(View.INVISIBLE);
                                topMenuLayout.setVisibility(View.INVISIBLE);
                            } else {
                                isViewVisible = true;
                                topMenuLayout.setVisibility(View.VISIBLE);
                                bottoMenuLayout.setVisibility(View.VISIBLE);
                            }
                        } else if (Math.abs(mLastX - mCurX) > MOVE_DISTANCE_MIN && Math.abs(mLastX - mCurX) <= sendTimes1) {
                            sendTimes = 1;
                        } else if (Math.abs(mLastX - mCurX) > sendTimes1 && Math.abs(mLastX - mCurX) <= sendTimes1 * 2) {
                            sendTimes = 2;
                        }
                        // A finger moving left (start x greater than end x by more than 50) sends
                        // the left command, and a finger moving right sends the right one. A move
                        // of exactly 50 px sends nothing.
                        if (mLastX - mCurX > MOVE_DISTANCE_MIN) {
                            sendCameraRotateCmd(ROTATE_DIRECTION_LEFT, sendTimes);
                        } else if (mCurX - mLastX > MOVE_DISTANCE_MIN) {
                            sendCameraRotateCmd(ROTATE_DIRECTION_RIGHT, sendTimes);
                        }
                    }
                    break;
                // point_num is only reset to 1 on ACTION_DOWN, so it counts every finger added
                // since the first touch.
                case MotionEvent.ACTION_POINTER_DOWN:
                    oldDist = spacing(event);
                    point_num += 1;
                    break;
                case MotionEvent.ACTION_MOVE:
                    // A one-finger drag moves the zoom pivot by the offset since the last event.
                    // With no zoom the pivot shift has no visible effect.
                    if (point_num == 1) {
                        moveX = event.getX();
                        moveY = event.getY();
                        moveRawX = event.getRawX();
                        moveRawY = event.getRawY();
                        setSelfPivot((float) (downX - event.getX()), (float) (downY - event.getY()));
                        downX = event.getX();
                        downY = event.getY();
                    } else if (point_num == 2) {
                        moveDist = spacing(event);

                        scale = (float) (monitor.getScaleX() + (moveDist - oldDist) / monitor.getWidth());
                        if (scale > SCALE_MIN && scale < SCALE_MAX) {
                            setScale(scale);
                        } else if (scale < SCALE_MIN) {
                            setScale(SCALE_MIN);
                        }

                    }
                    break;
                default:
                    break;
            }

        }
        return false;
    }

    private boolean isCanTouch = false;

    /**
     * 设置锚点
     */
    private void setSelfPivot(float currentX, float currentY) {
        // Moves the zoom pivot by the drag offset and keeps it on the view. Both coordinates
        // negative clamp to the top-left corner. Otherwise a coordinate below 0 becomes 0 and one
        // past the width or height is capped at that edge, in the branch that matches the sign
        // combination.
        float pivotX = monitor.getPivotX() + currentX;
        float pivotY = monitor.getPivotY() + currentY;
        if (pivotX < 0 && pivotY < 0) {
            pivotX = 0;
            pivotY = 0;
        } else if (pivotX > 0 && pivotY < 0) {
            if (pivotX > monitor.getWidth()) {
                pivotX = monitor.getWidth();
            }
            pivotY = 0;
        } else if (pivotX < 0 && pivotY > 0) {
            if (pivotY > monitor.getHeight()) {
                pivotY = monitor.getHeight();
            }
            pivotX = 0;
        } else {
            if (pivotX > monitor.getWidth()) {
                pivotX = monitor.getWidth();
            }
            if (pivotY > monitor.getHeight()) {
                pivotY = monitor.getHeight();
            }
        }
        setPivot(pivotX, pivotY);
    }


    private double downX = 0, downY = 0;
    /**
     * Number of fingers seen since the first touch: 1 selects pivot dragging and 2 selects pinch
     * zoom.
     */
    private int point_num = 0;
    private double moveX = 0, moveY = 0;
    private double moveRawX = 0, moveRawY = 0;
    private boolean bisSetScreen = false;
    private int i = 1;

    /**
     * Distance between the two pointers. It returns 0 whenever the pointer count is not exactly
     * two.
     */
    private double spacing(MotionEvent event) {
        float x = 0;
        if (event.getPointerCount() == 2) {
            x = event.getX(0) - event.getX(1);
            float y = event.getY(0) - event.getY(1);
            return Math.sqrt(x * x + y * y);
        } else {
            return x;
        }
    }

    /**
     * 设置缩放原点
     *
     * @param pivotX
     * @param pivotY
     */
    public void setPivot(float pivotX, float pivotY) {
        // Pivot is in the monitor's own coordinates. Scaling expands around this point, so a drag
        // moves which part of the zoomed image is visible.
        monitor.setPivotX(pivotX);
        monitor.setPivotY(pivotY);
    }

    /**
     * 设置画面缩放比例
     *
     * @param scale
     */
    public void setScale(float scale) {
        // The same factor is used on both axes, so zoom keeps the aspect ratio.
        monitor.setScaleX(scale);
        monitor.setScaleY(scale);
    }


    /**
     * 恢复默认缩放比例，并将缩放原点设为画面中心
     */
    public void setInitScale() {
        // Called before any drawing, so that touch coordinates on the draw view line up with the
        // unscaled video the coordinates are divided by.
        monitor.setScaleX(SCALE_MIN);
        monitor.setScaleY(SCALE_MIN);
        // Integer division. For a 1081 px wide view the pivot x is 540.
        setPivot(monitor.getWidth() / 2, monitor.getHeight() / 2);
    }


    /**
     * Registration here and removal in onStop limit event delivery to the visible period. Sticky
     * events posted meanwhile arrive on the next registration.
     */
    @Override
    protected void onStart() {
        super.onStart();
        //注册EventBus
        EventBus.getDefault().register(this);
    }


    /**
     * Phone audio follows visibility: onPause stops it and this call restarts it, both guarded for
     * a camera that never connected.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (mCamera != null) {
            mCamera.TK_startSoundToPhone(mSelectedChannel, true);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mCamera != null) {
            mCamera.TK_stopSoundToPhone(mSelectedChannel);
        }
    }

    @Override
    protected void onStop() {
        //解绑EventBus
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    /**
     * Stops every timer, pool, animation and pending handler message before the camera disconnect,
     * so that no callback touches views after destruction.
     */
    @Override
    protected void onDestroy() {
        if (mVolumeChangeObserver != null) {
            mVolumeChangeObserver.unregisterReceiver();
        }
        if (mNetWorkSpeedUtils != null) {
            mNetWorkSpeedUtils.stopNetworkSpeedTimer();
        }
        if (mExecutorService != null) {
            // 关闭线程池
            mExecutorService.shutdown();
        }
        if (timer != null) {
            timer.cancel();
        }
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        if (animation != null) {
            animation.stop();
        }
        if (viewTimer != null) {
            viewTimer.cancel();
        }
        if (snapShotAnim != null) {
            snapShotAnim.cancel();
        }
        // Removes the listeners and disconnects the session. finish() has already done the deeper
        // teardown for each path.
        disconnect();
        super.onDestroy();
    }

    /**
     * Binds every view and listener, then connects last. connectAndLoadVideo uses monitor, so the
     * view lookups must come first.
     */
    private void setupViewInLandscapeLayout() {
        // Keeps the screen on during viewing and forces full-screen display.
        context.getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        context.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        context.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);

        snapShotIv = (ImageView) findViewById(R.id.snapShotIv);
        mSpace = findViewById(R.id.space_live_view);
        mRl = findViewById(R.id.rl_live_view);
        btn_back = (ImageView) findViewById(R.id.btn_local_back_video);
        imgSnapshot = (ImageView) findViewById(R.id.imgSnapshot);
        imgGallery = (ImageView) findViewById(R.id.imgGallery);
        cbSpeak = (CheckBox) findViewById(R.id.cbSpeak);
        tv_timer = (TextView) findViewById(R.id.tv_timer);
        tv_speed = (TextView) findViewById(R.id.tv_speed);
        tv_jump = findViewById(R.id.tv_jump);
        spreadScreenRl = (RelativeLayout) findViewById(R.id.spreadScreenRl);
        spreadTv1 = (TextView) findViewById(R.id.spreadTv1);
        spreadTv2 = (TextView) findViewById(R.id.spreadTv2);
        spreadTv3 = (TextView) findViewById(R.id.spreadTv3);
        spreadTv4 = (TextView) findViewById(R.id.spreadTv3);
        // The title reads "<sort>-<nickname>", or just the nickname when there is no sort label.
        if (TextUtils.isEmpty(sort)) {
            tv_jump.setText(mNickName);
        } else {
            tv_jump.setText(sort + "-" + mNickName);
        }
        spreadScreenCb = (CheckBox) findViewById(R.id.spreadScreenIv);
        centerRl = (RelativeLayout) findViewById(R.id.rl);
        iv_choose = (ImageView) findViewById(R.id.iv_choose);
        iv_paint = (ImageView) findViewById(R.id.iv_paint);
        bottoMenuLayout = (LinearLayout) findViewById(R.id.bottoMenuLayout);
        rl_tuxiang = (RelativeLayout) findViewById(R.id.rl_tuxiang);
        topMenuLayout = (RelativeLayout) findViewById(R.id.topMenuLayout);
        iv_tijiao = (ImageView) findViewById(R.id.iv_tijiao);
        iv_quxiao = (ImageView) findViewById(R.id.iv_quxiao);
        iv_warning = (ImageView) findViewById(R.id.iv_warning);
        mDrawView = (DrawView) findViewById(R.id.myTestView);
        btn_voice = (ImageView) findViewById(R.id.btn_local_voice);
        mQualityChangeBt = findViewById(R.id.qualitychange_bt);
        iv_video_loading = findViewById(R.id.iv_video_loading);
        tv_loading_tips = findViewById(R.id.tv_loading_tips);

        mQualityChangeBt.setOnClickListener(this);
        // 设置默认分辨率
        setResLevel(mDevRES);

        iv_tijiao.setOnClickListener(this);
        iv_quxiao.setOnClickListener(this);
        iv_paint.setOnClickListener(this);
        iv_choose.setOnClickListener(this);
        btn_voice.setOnClickListener(this);
        tv_timer.setOnClickListener(this);
        iv_warning.setOnClickListener(this);

        imgGallery.setOnClickListener(this);
        imgSnapshot.setOnClickListener(this);
        btn_back.setOnClickListener(this);
        cbSpeak.setOnCheckedChangeListener((buttonView, isChecked) -> handleCbSpeakCheckedChanged(isChecked));
        // The frame animation runs until the network-speed message reports a positive speed. It is
        // skipped when the list was already playing, since frames are already flowing.
        if (!mIsListPlay) {
            iv_video_loading.setVisibility(View.VISIBLE);
            tv_loading_tips.setVisibility(View.VISIBLE);
            tv_loading_tips.setText(context.getResources().getString(R.string.camera_connet));
            if (mContainer == null) {
                mContainer = new AnimationsContainer(R.array.video_loading, 6);
                animation = mContainer.createProgressDialogAnim(iv_video_loading);
                animation.start();
            }
        }
        // Each check change clears the polygon and toggles the full-screen overlay. Showing the
        // overlay turns off free drawing, and hiding it returns to polygon mode (flag 1).
        spreadScreenCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                mDrawView.cleanPol();
                if (!isSpreadScreen) {
                    spreadScreenRl.setVisibility(View.VISIBLE);
                    isSpreadScreen = true;
                    drawFlag = false;
                } else {
                    drawFlag = true;
                    mDrawView.setFlag(1);
                    spreadScreenRl.setVisibility(View.GONE);
                    isSpreadScreen = false;
                }
            }
        });

        // The speed utility reports through handler. The speed message also ends the loading
        // animation, so the handler must exist before this call, which it does as a field
        // initializer.
        mNetWorkSpeedUtils = new NetWorkSpeedUtils(this, handler);
        // 开启定时任务,刷新网络速度
        mNetWorkSpeedUtils.startNetworkSpeedTimer();
        // A stored non-empty "ACCOUNT" hides rl_tuxiang. The same preference gates the drawing
        // buttons and rotation in onClick and sendCameraRotateCmd.
        if (UtilSharedPreference.getStringValue(context, "ACCOUNT") != null && !UtilSharedPreference.getStringValue(context, "ACCOUNT").isEmpty()) {
            rl_tuxiang.setVisibility(View.GONE);
        } else {
            rl_tuxiang.setVisibility(View.VISIBLE);
        }
        rlayout_reconding = (RelativeLayout) findViewById(R.id.rlayout_reconding);
        tv_timer.setText(TimeUtils.getNowTime() + "");
        monitor = (VideoMonitor) findViewById(R.id.monitor);

        LogUtils.e("setupViewInLandscapeLayout...monitor=" + monitor);
        monitor.setClickable(true); //必须为true，才响应
        monitor.setOnTouchListener(this);
        bottoMenuLayout.setOnClickListener(this);
        topMenuLayout.setOnClickListener(this);
        // Connecting is the last step of view setup, so it runs during onCreate before the
        // activity is visible.
        connectAndLoadVideo();
    }

    /**
     * For normal launches, reuses the camera object from DeviceFragment.CameraList whose uid
     * matches. If the list is already playing, only the monitor and phone audio are attached;
     * otherwise the session is reset and started. On the push path the camera built in getBundle
     * is started directly.
     */
    private void connectAndLoadVideo() {
        if (!isFromMsgPush) {
            // When no entry matches, mCamera stays null and initCamera only logs.
            for (MyCamera camera : DeviceFragment.CameraList) {
                if (mDevUID.equals(camera.getUID())) {
                    mCamera = camera;
                    if (!mIsListPlay) {
                        mCamera.TK_registerIOTCListener(mCamera.mSimpleIRegisterIOTCListener);
                        mCamera.registerVideoDataListeners(mCamera.mIRegisterVideoDataListener);
                        mCamera.TK_removeAllCmd();
                        mCamera.TK_disconnect();
                        mCamera.TK_connect(mCamera.getUID(), mCamera.getmAcc(), mCamera.getPassword());
                    }
                    break;
                }
            }
            if (mIsListPlay) {
                monitor.TK_attachCamera(mCamera, mSelectedChannel);
                mCamera.TK_startSoundToPhone(mSelectedChannel, true);
                LogUtils.e("setupViewInLandscapeLayout...monitor=" + monitor);
            } else {
                initCamera(mCamera);
            }
        } else {
            initCamera(mCamera);
        }
        // Runs on every path once the camera is started.
        initAudioFormat();
    }

    /**
     * Reverse of the connect sequence: listeners off, queue cleared, session closed. It does
     * nothing when no camera was found.
     */
    private void disconnect() {
        if (mCamera != null) {
            mCamera.TK_unregisterIOTCListener(mCamera.mSimpleIRegisterIOTCListener);
            mCamera.unregisterVideoDataListeners(mCamera.mIRegisterVideoDataListener);
            mCamera.TK_removeAllCmd();
            mCamera.TK_disconnect();
        }
    }

    /**
     * Sends a stream-control request to the channel, then copies back the input codec id that the
     * camera object reports. A negative id is left unset.
     */
    public void initAudioFormat() {
        if (mCamera != null) {
            mCamera.TK_sendIOCtrlToChannel(mSelectedChannel, 802,
                    AVIOCTRLDEFs.SMsgAVIoctrlGetStreamCtrlReq.parseContent(mSelectedChannel));
            int audioFormat = mCamera.TK_getAudioInputCodecId(mSelectedChannel);
            Log.e("IOTCamera", "audioFormat:" + audioFormat);
            if (audioFormat >= 0) {
                mCamera.TK_setAudioInputCodecId(mSelectedChannel, audioFormat);
            }
        }
    }

    /**
     * 处理客户端讲话权限checkbox的checkedChanged事件
     *
     * @param isChecked
     */
    private void handleCbSpeakCheckedChanged(boolean isChecked) {
        // The isSpecking guard keeps a second checked event from starting echo cancellation and
        // upstream audio twice. Unchecking always stops both and clears the flag, even if talking
        // never started.
        if (isChecked) {
            // Talking starts with an audio-output-format request on channel 0 and echo
            // cancellation before sound is sent to the device on the selected channel.
            if (!isSpecking) {
                mCamera.TK_sendIOCtrlToChannel(0, 810,
                        AVIOCTRLDEFs.SMsgAVIoctrlGetAudioOutFormatReq.parseContent(0));
                mCamera.TK_startAcousticEchoCanceler();

                mCamera.TK_startSoundToDevice(mSelectedChannel);
                cbSpeak.setChecked(true);
                isSpecking = true;
            }
        } else {
            mCamera.TK_stopAcousticEchoCanceler();
            mCamera.TK_stopSoundToDevice(mSelectedChannel);
            cbSpeak.setChecked(false);
            isSpecking = false;
        }
    }

    /**
     * Maps the resolution extra "360", "720" or "1080" to index 0, 1 or 2. Null selects 720. Any
     * other string leaves the index and button text unchanged.
     */
    private void setResLevel(String resLevel) {
        if (resLevel != null) {
            switch (resLevel) {
                case "360":
                    setCurrentResolution(0);
                    break;
                case "720":
                    setCurrentResolution(1);
                    break;
                case "1080":
                    setCurrentResolution(2);
                    break;
            }
        } else {
            setCurrentResolution(1);
        }
    }

    /**
     * resIndex must be 0 to 2, because it indexes mResolutionTexts directly.
     */
    private void setCurrentResolution(int resIndex) {
        mCurrentResolutionIndex = resIndex;
        mQualityChangeBt.setText(mResolutionTexts[resIndex]);
    }

    /**
     * Created with the no-argument constructor during construction on the main thread, so it runs
     * on the main looper. Timer ticks, media-scanner callbacks and the speed utility post here to
     * reach the views.
     */
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // Read for every message but not used by any case below.
            int channel = msg.getData().getInt("avChannel");
            switch (msg.what) {
                case TIME_TASK:
                    getTimeTask++;
                    // Splits the seconds count into zero-padded h:m:s. For example, 3725 s gives h
                    // = 1, m = 2, s = 5, so the text is 01:02:05.
                    int h = getTimeTask / 3600;
                    int m = getTimeTask % 3600 / 60;
                    int s = (getTimeTask % 3600) % 60;
                    StringBuffer timeBuffer = new StringBuffer();
                    if (h < 10) {
                        timeBuffer.append("0").append(h);
                    } else {
                        timeBuffer.append(h);
                    }
                    timeBuffer.append(":");
                    if (m < 10) {
                        timeBuffer.append("0").append(m);
                    } else {
                        timeBuffer.append(m);
                    }
                    timeBuffer.append(":");
                    if (s < 10) {
                        timeBuffer.append("0").append(s);
                    } else {
                        timeBuffer.append(s);
                    }
                    timeBuffer.delete(0, timeBuffer.length());
                    break;
                // Sent once the media scanner has indexed a new snapshot. It plays the snapshot
                // animation, with the saved image loaded into snapShotIv while it runs, then hides
                // the view and shows a toast.
                case STS_SNAPSHOT_SCANED:
                    snapShotIv.setVisibility(View.VISIBLE);
                    snapShotIv.startAnimation(snapShotAnim);
                    snapShotAnim.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                            Glide.with(LiveViewActivity.this).load(snapFilePath).asBitmap().into(snapShotIv);
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            snapShotIv.setImageDrawable(null);
                            snapShotIv.setVisibility(View.GONE);
                            ToastUtil.ToastWhiteView(LiveViewActivity.this, context.getResources().getString(R.string.tips_snapshot_ok));
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });
                    // Sticky, so the local photo list picks up the refresh even if it registers
                    // later.
                    EventBus.getDefault().postSticky(new PhotoLocalFragmentRetrievePicturesMessageEvent(true));
                    break;
                // Carries a speed string such as "12.5K/s". The unit is stripped and the value
                // truncated, so 12.5 becomes 12, times 100 = 1200. Anything below 1 K/s becomes 0
                // and leaves the loading animation up.
                case 100:
                    tv_speed.setText(msg.obj.toString());
                    Log.e("xdx", msg.obj.toString());
                    int speeds = Double.valueOf(msg.obj.toString().replace("K/s", "")).intValue() * 100;
                    // In privacy mode a positive speed must not hide the loading view that
                    // privacyModeStateChange has shown.
                    if (!isPrivacyMode) {
                        if (speeds > 0) {
                            iv_video_loading.setVisibility(View.GONE);
                            tv_loading_tips.setVisibility(View.GONE);
                            if (animation != null) {
                                animation.stop();
                            }
                        }
                    }
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    private void addImageGallery(File file) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
    }

    private boolean saveImage(String imgFilePath, Bitmap bmpImage) {
        if (imgFilePath != null && imgFilePath.length() > 0) {
            FileOutputStream fos = null;
            try {
                fos = new FileOutputStream(imgFilePath, false);
                bmpImage.compress(Bitmap.CompressFormat.JPEG, 90, fos);
                fos.flush();
                fos.close();
            } catch (Exception e) {
                System.out.println("saveImage(.): " + e.getMessage());
                return false;
            } finally {
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            addImageGallery(new File(imgFilePath));
            return true;
        }

        return false;
    }

    /**
     * Builds IMG_yyyyMMdd_HHmmss.jpg from the current local time. Month, day, hour, minute and
     * second are padded to two digits (month 3 becomes 03); milliseconds are read but left out of
     * the name.
     */
    private static String getFileNameWithTime() {
        Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH) + 1;
        int day = c.get(Calendar.DAY_OF_MONTH);
        int hour = c.get(Calendar.HOUR_OF_DAY);
        int min = c.get(Calendar.MINUTE);
        int sec = c.get(Calendar.SECOND);
        int millis = c.get(Calendar.MILLISECOND);

        StringBuffer sb = new StringBuffer();
        sb.append("IMG_");
        sb.append(year);
        if (month < 10)
            sb.append('0');
        sb.append(month);
        if (day < 10)
            sb.append('0');
        sb.append(day);
        sb.append('_');
        if (hour < 10)
            sb.append('0');
        sb.append(hour);
        if (min < 10)
            sb.append('0');
        sb.append(min);
        if (sec < 10)
            sb.append('0');
        sb.append(sec);
        sb.append(".jpg");
        return sb.toString();
    }

    /**
     * Same timestamp layout as getFileNameWithTime. Status 1 gives an MP4_ prefix with a .mp4
     * extension, and any other value gives MOV_ with .mov. The recording code here passes 1.
     */
    private static String getFileNameWithTimeRec(int mStatus) {
        Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH) + 1;
        int day = c.get(Calendar.DAY_OF_MONTH);
        int hour = c.get(Calendar.HOUR_OF_DAY);
        int min = c.get(Calendar.MINUTE);
        int sec = c.get(Calendar.SECOND);
        int millis = c.get(Calendar.MILLISECOND);

        StringBuffer sb = null;

        if (mStatus == 1) {
            sb = new StringBuffer();
            sb.append("MP4_");
            sb.append(year);
            if (month < 10)
                sb.append('0');
            sb.append(month);
            if (day < 10)
                sb.append('0');
            sb.append(day);
            sb.append('_');
            if (hour < 10)
                sb.append('0');
            sb.append(hour);
            if (min < 10)
                sb.append('0');
            sb.append(min);
            if (sec < 10)
                sb.append('0');
            sb.append(sec);
            sb.append(".mp4");
        } else {
            sb = new StringBuffer();
            sb.append("MOV_");
            sb.append(year);
            if (month < 10)
                sb.append('0');
            sb.append(month);
            if (day < 10)
                sb.append('0');
            sb.append(day);
            sb.append('_');
            if (hour < 10)
                sb.append('0');
            sb.append(hour);
            if (min < 10)
                sb.append('0');
            sb.append(min);
            if (sec < 10)
                sb.append('0');
            sb.append(sec);
            sb.append(".mov");
        }

        return sb.toString();
    }

    /**
     * Overridden so that every exit runs the camera teardown. With no camera it finishes at once.
     */
    @Override
    public void finish() {
        dismissDialog();
        if (null == mCamera) {
            super.finish();
            return;
        }
        // The recording stop is queued on the pool and the monitor detached before any audio or
        // session calls below.
        stopRecordVideoAndReleaseMonitor();
        if (mIsListPlay) {
            if (mCamera != null) {
                // LastAudioMode records the mode to restore elsewhere: 1 (RECORD) while muted, 2
                // while speaking, otherwise 0. Because mIsListening is checked first, a muted
                // state wins over speaking.
                if (mIsListening) {
                    mCamera.LastAudioMode = RECORD;
                } else if (mIsSpeaking) {
                    mCamera.LastAudioMode = 2;
                } else {
                    mCamera.LastAudioMode = 0;
                }
                mCamera.TK_stopSoundToPhone(mSelectedChannel);
                mCamera.TK_stopSoundToDevice(mSelectedChannel);
            }
            // Sticky, telling the device list that the live view it started has stopped.
            EventBus.getDefault().postSticky(new DeviceFragmentRetrieveLiveViewPlayStatusMessageEvent(true));
        } else {
            if (mCamera != null) {
                // A thumbnail is only requested when the monitor has decoded a frame with positive
                // width and height. The thumbnail listener indexes the file once it is written.
                if (monitor.getVideoWidth() > 0 && monitor.getVideoHeight() > 0) {
                    mCamera.TK_setCameraListener(thumbnailSimpleCameraListener);
                    mCamera.TK_setSnapshot(mSelectedChannel, thumbnailFilePath);
                }
                // Passes the camera's current snapshot bitmap as bytes, with the device ids and
                // channel, so the device list can refresh this device's entry.
                EventBus.getDefault().postSticky(new DeviceFragmentRetrieveVideosMessageEvent(Tools.getByteArrayFromBitmap(mCamera.Snapshot(context, mDevUID)), mDevUUID, mDevUID, mSelectedChannel));
                if (mIsListening) {
                    mCamera.LastAudioMode = RECORD;
                } else if (mIsSpeaking) {
                    mCamera.LastAudioMode = 2;
                } else {
                    mCamera.LastAudioMode = 0;
                }

                // Only deviceType 0 unregisters its listeners and fully stops and disconnects the
                // channel here. The drawing modes keep the session and only stop audio and display
                // below.
                if (deviceType == 0) {
                    mCamera.TK_unregisterIOTCListener(mCamera.mSimpleIRegisterIOTCListener);
                    mCamera.unregisterVideoDataListeners(mCamera.mIRegisterVideoDataListener);
                    mCamera.TK_stop(mSelectedChannel);
                    mCamera.disconnect();
                    mCamera.setHeight();
                }
                mCamera.TK_stopSoundToDevice(mSelectedChannel);
                mCamera.TK_stopAcousticEchoCanceler();
                mCamera.TK_stopSoundToPhone(mSelectedChannel);
                mCamera.TK_stopShow();


            }
        }
        super.finish();
    }

    /**
     * The stop call may block, so it runs on the pool. The monitor is detached right away, without
     * waiting for it.
     */
    private void stopRecordVideoAndReleaseMonitor() {
        if (isRecording) {
            mThreadPoolProxy.submit(() -> {
                try {
                    mCamera.TK_stopRecording(mSelectedChannel);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });
        }
        // Monitor is null-checked because finish() can run before the views are bound.
        if (monitor != null) {
            monitor.TK_deattachCamera();
        }
    }

    private void quit() {
        ScreenSwitch.finish(this);
    }

    /**
     * Not calling super: ScreenSwitch.finish performs the exit, which ends in the overridden
     * finish().
     */
    @Override
    public void onBackPressed() {
        // A push launch has no device list behind it, so the list is told to refresh and the main
        // screen is opened first.
        if (isFromMsgPush) {
            EventBus.getDefault().post(new DeviceFragmentRefreshMessageEvent());
            JumpActivityManager.getInstance().jumMainActivity(context);
        }
        ScreenSwitch.finish(this);
    }

    /**
     * Back is handled in priority order: close an open popup, then leave drawing mode, then exit.
     * Each case consumes the key.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mDrawShapeInstructionPopup != null && mDrawShapeInstructionPopup.isShowing()) {
                mDrawShapeInstructionPopup.dismiss();
                return true;
            }
            if (mDrawView != null && mDrawView.getVisibility() == View.VISIBLE) {
                cancelDrawView();
                return true;
            }

            onBackPressed();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_local_back_video:
                onBackPressed();
                break;
            //静音开关
            case R.id.btn_local_voice:
                // Toggles mute. Leaving mute unmutes the stream and sets CHOOSE 5; entering mute
                // mutes it and sets CHOOSE 6.
                if (mIsListening) {
                    mIsListening = false;
                    setMuteSwitch(false);
                    btn_voice.setBackgroundResource(R.drawable.live_view_iv_voice_enable);
                    Constants.CHOOSE = 5;
                } else {
                    setMuteSwitch(true);
                    mIsListening = true;
                    btn_voice.setBackgroundResource(R.drawable.live_view_iv_voice_disable);
                    Constants.CHOOSE = 6;
                }
                break;
            // Start/stop recording toggle. Starting needs valid external storage; stopping works
            // either way.
            case R.id.imgGallery:
                if (mCamera != null) {
                    if (!isRecording) {
                        if (Tools.isSDCardValid()) {
                            File sdCardFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath()
                                    + "/" + getString(R.string.app_name)
                                    + "/Record/");
                            File fileAbsolute = new File(sdCardFile.getAbsolutePath()
                                    + "/" + UtilSharedPreference.getStringValue(this, "USERNAME"));
                            if (!sdCardFile.exists()) {
                                try {
                                    sdCardFile.mkdirs();
                                } catch (SecurityException ex) {
                                    ex.getStackTrace();
                                }
                            }
                            if (!fileAbsolute.exists()) {
                                try {
                                    fileAbsolute.mkdir();
                                } catch (SecurityException ex) {
                                    ex.getStackTrace();
                                }
                            }
                            // Recording path is <external storage>/<app
                            // name>/Record/<USERNAME>/MP4_<timestamp>.mp4.
                            file = fileAbsolute.getAbsoluteFile() + "/" + getFileNameWithTimeRec(1);
                            isAndroidM = !(Build.VERSION.SDK_INT < Build.VERSION_CODES.M);
                            if (mIsListening) {
                                Constants.CHOOSE = 6;
                            } else {
                                Constants.CHOOSE = 5;

                            }
                            // Recording start runs on the pool with a maximum length of
                            // recordingTime, 1800000 ms, which is 30 minutes. On success the
                            // camera listener is cleared and the thumbnail path set from the
                            // recording file.
                            mThreadPoolProxy.submit(() -> {
                                if (mCamera != null && mCamera.TK_startRecordingForChannel(file, true, 0, recordingTime)) {
                                    mCamera.TK_setCameraListener(null);
                                    mCamera.setThumbnailPath(file, context);
                                    Log.i("IOTCamera", "---开启录像成功---");
                                }
                            });
                            isRecording = true;
                            rlayout_reconding.setVisibility(View.VISIBLE);
                            startFlick(rlayout_reconding);
                            // One message per second drives the TIME_TASK counter. The first tick
                            // comes 1 s after the start.
                            timer = new Timer();
                            task = new TimerTask() {
                                public void run() {
                                    Message message = new Message();
                                    message.what = TIME_TASK;
                                    handler.sendMessage(message);
                                }
                            };
                            timer.schedule(task, 1000, 1000);
                        } else {
                            Log.d(TAG, "SD Card is not valid!");
                        }

                        imgGallery.setBackgroundResource(R.drawable.glx_red);

                    } else {
                        // Stop path: the flash and timer end and the counter resets before the
                        // pool runs the stop call.
                        Log.d("IOTCamera", "stop recording !");
                        isRecording = false;
                        rlayout_reconding.clearAnimation();
                        timer.cancel();
                        getTimeTask = 0;
                        mThreadPoolProxy.submit(() -> {
                            try {
                                mCamera.TK_stopRecording(mSelectedChannel);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        });
                        rlayout_reconding.setVisibility(View.GONE);
                        ToastUtil.ToastWhiteView(LiveViewActivity.this, getText(R.string.txtRecorded).toString());
                        imgGallery.setBackgroundResource(R.drawable.hlx);

                        // Sticky, so the local video list refreshes when it next registers.
                        EventBus.getDefault().postSticky(new VideoLocalFragmentRetrieveVideosMessageEvent(true));

                    }
                }
                break;
            // Snapshot flow: the listener is set before the request, so that completion starts a
            // media scan whose callback posts STS_SNAPSHOT_SCANED to the handler.
            case R.id.imgSnapshot:
                if (mCamera != null) {
                    if (Tools.isSDCardValid()) {
                        File sdCardFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath()
                                + "/" + getString(R.string.app_name)
                                + "/Snapshot/");
                        File fileAbsolute = new File(sdCardFile.getAbsolutePath()
                                + "/" + UtilSharedPreference.getStringValue(this, "USERNAME"));
                        if (!sdCardFile.exists()) {
                            try {
                                sdCardFile.mkdirs();
                            } catch (SecurityException ex) {
                            }
                        }
                        if (!fileAbsolute.exists()) {
                            try {
                                fileAbsolute.mkdir();
                            } catch (SecurityException ex) {
                            }
                        }
                        // Snapshot path is <external storage>/<app
                        // name>/Snapshot/<USERNAME>/IMG_<timestamp>.jpg.
                        snapFilePath = fileAbsolute.getAbsoluteFile() + "/" + getFileNameWithTime();
                        mCamera.TK_setCameraListener(mSimpleCameraListener);
                        mCamera.TK_setSnapshot(mSelectedChannel, snapFilePath);
                    } else {
                        ToastUtil.ToastWhiteView(this, context.getResources().getString(R.string.tips_no_sdcard));
                    }

                }
                break;
            case R.id.iv_choose: //画图
                setInitScale();
                // Drawing is allowed only when the "ACCOUNT" preference is missing, empty or
                // parses to 0. Any other number shows the not-supported toast and returns before
                // any view changes.
                if (UtilSharedPreference.getStringValue(context, "ACCOUNT") == null || UtilSharedPreference.getStringValue(context, "ACCOUNT").isEmpty() || Integer.parseInt(UtilSharedPreference.getStringValue(context, "ACCOUNT")) == 0) {
                } else {
                    ToastUtil.ToastWhiteView(context, context.getResources().getString(R.string.not_support));
                    return;
                }
                bottoMenuLayout.setVisibility(View.GONE);
                rl_tuxiang.setVisibility(View.GONE);
                topMenuLayout.setVisibility(View.GONE);
                spreadScreenCb.setVisibility(View.VISIBLE);
                iv_tijiao.setVisibility(View.VISIBLE);
                iv_quxiao.setVisibility(View.VISIBLE);
                mDrawView.setVisibility(View.VISIBLE);
                mDrawView.setFlag(1);
                drawFlag = true;
                mDrawView.cleanRect();
                showDrawShapeInstruction("live_view_draw_person_detecting_area_instruction", WindowManager.LayoutParams.MATCH_PARENT
                        , WindowManager.LayoutParams.MATCH_PARENT
                        , R.drawable.live_view_dialog_draw_person_detecting_area, R.string.live_view_dialog_draw_shape_instruction_person_detecting_new, true, R.string.important_area_secure);
                break;
            // Rectangle (object area) drawing: the same gate as person-area drawing, with the
            // full-screen overlay hidden and flag 2.
            case R.id.iv_paint: //画检测
                setInitScale();
                if (UtilSharedPreference.getStringValue(context, "ACCOUNT") == null || UtilSharedPreference.getStringValue(context, "ACCOUNT").isEmpty() || Integer.parseInt(UtilSharedPreference.getStringValue(context, "ACCOUNT")) == 0) {
                } else {
                    ToastUtil.ToastWhiteView(context, context.getResources().getString(R.string.not_support));
                    return;
                }
                topMenuLayout.setVisibility(View.GONE);
                rl_tuxiang.setVisibility(View.GONE);
                bottoMenuLayout.setVisibility(View.GONE);
                iv_tijiao.setVisibility(View.VISIBLE);
                iv_quxiao.setVisibility(View.VISIBLE);
                spreadScreenRl.setVisibility(View.GONE);
                mDrawView.cleanPol();
                mDrawView.setVisibility(View.VISIBLE);
                mDrawView.setFlag(2);
                drawFlag = true;
                showDrawShapeInstruction("live_view_draw_object_monitoring_area_instruction", WindowManager.LayoutParams.MATCH_PARENT
                        , WindowManager.LayoutParams.MATCH_PARENT
                        , R.drawable.live_view_dialog_draw_object_monitoring_area, R.string.live_view_dialog_draw_shape_instruction_object_monitoring_new, true, R.string.important_item_monitor);
                break;
            // Ignored while a guide popup is open, so the guide must be closed first.
            case R.id.iv_quxiao:
                if (mDrawShapeInstructionPopup != null && mDrawShapeInstructionPopup.isShowing()) {
                    return;
                }
                cancelDrawView();
                break;
            // Submits the drawn shape. Every branch that sends falls through to clearing the
            // shapes and cancelDrawView. The early returns on a missing shape keep drawing mode
            // open instead.
            case R.id.iv_tijiao:
                if (mDrawShapeInstructionPopup != null && mDrawShapeInstructionPopup.isShowing()) {
                    return;
                }
                // In full-screen mode for deviceType 1, the corners of the layout are sent, as in
                // the deviceType 0 branch; sendPOLYGON divides them by the view size into full
                // 0..1 fractions.
                if (deviceType == 1 && spreadScreenRl.getVisibility() == View.VISIBLE) {
                    ArrayList<Point> pointArrayList = new ArrayList<>();
                    Point point1 = new Point();
                    Point point2 = new Point();
                    Point point3 = new Point();
                    Point point4 = new Point();
                    point1.set(0, 0);
                    point2.set(spreadScreenRl.getWidth(), 0);
                    point3.set(spreadScreenRl.getWidth(), spreadScreenRl.getHeight());
                    point4.set(0, spreadScreenRl.getHeight());
                    pointArrayList.add(point1);
                    pointArrayList.add(point2);
                    pointArrayList.add(point3);
                    pointArrayList.add(point4);
                    sendPOLYGON(pointArrayList);
                    spreadScreenRl.setVisibility(View.GONE);
                    drawFlag = true;
                    mDrawView.setFlag(1);
                    if (isSpreadScreen) {
                        spreadScreenCb.setChecked(false);
                    }
                } else if (deviceType == 2) {
                    if (mDrawView.getFlag() == 2) {
                        RectF rectf = mDrawView.getRectF();
                        if (rectf == null) {
                            ToastUtil.ToastWhiteView(LiveViewActivity.this, context.getResources().getString(R.string.live_view_activity_commit_object_monitoring_area_prompt));
                            return;
                        }
                        sendRectangleCoordinates(rectf);
                    }
                } else if (deviceType == 1 && spreadScreenRl.getVisibility() == View.GONE) {
                    if (mDrawView.getFlag() == 1) {
                        if (DrawView.PolyPoint().size() < 3) {
                            ToastUtil.ToastWhiteView(LiveViewActivity.this, context.getResources().getString(R.string.live_view_activity_commit_motion_detection_area_prompt));
                            return;
                        }
                        sendPOLYGON(DrawView.PolyPoint());
                    }
                } else if (deviceType == 0 && spreadScreenRl.getVisibility() == View.VISIBLE) {
                    ArrayList<Point> pointArrayList = new ArrayList<>();
                    Point point1 = new Point();
                    Point point2 = new Point();
                    Point point3 = new Point();
                    Point point4 = new Point();
                    point1.set(0, 0);
                    point2.set(spreadScreenRl.getWidth(), 0);
                    point3.set(spreadScreenRl.getWidth(), spreadScreenRl.getHeight());
                    point4.set(0, spreadScreenRl.getHeight());
                    pointArrayList.add(point1);
                    pointArrayList.add(point2);
                    pointArrayList.add(point3);
                    pointArrayList.add(point4);
                    sendPOLYGON(pointArrayList);
                    spreadScreenRl.setVisibility(View.GONE);
                    drawFlag = true;
                    mDrawView.setFlag(1);
                    if (isSpreadScreen) {
                        spreadScreenCb.setChecked(false);
                    }
                } else {
                    if (mDrawView.getFlag() == 1) {
                        if (DrawView.PolyPoint().size() < 3) {
                            ToastUtil.ToastWhiteView(LiveViewActivity.this, context.getResources().getString(R.string.live_view_activity_commit_motion_detection_area_prompt));
                            return;
                        } else {
                            sendPOLYGON(DrawView.PolyPoint());
                        }
                    }
                    if (mDrawView.getFlag() == 2) {
                        RectF rectf = mDrawView.getRectF();
                        if (rectf == null) {
                            ToastUtil.ToastWhiteView(LiveViewActivity.this, context.getResources().getString(R.string.live_view_activity_commit_object_monitoring_area_prompt));
                            return;
                        }
                        sendRectangleCoordinates(rectf);
                    }


                    spreadScreenCb.setVisibility(View.GONE);
                    iv_tijiao.setVisibility(View.GONE);
                    iv_quxiao.setVisibility(View.GONE);
                    topMenuLayout.setVisibility(View.VISIBLE);
                    rl_tuxiang.setVisibility(View.VISIBLE);
                    bottoMenuLayout.setVisibility(View.VISIBLE);
                    mDrawView.setVisibility(View.GONE);
                    drawFlag = false;
                }
                // Both shape kinds are cleared whatever was sent, so the next drawing starts
                // empty.
                mDrawView.cleanPol();
                mDrawView.cleanRect();
                cancelDrawView();
                break;
            // Alarm button: blocked while talking. Firmware at or below the fixed version number
            // switches the alarm directly. Newer or empty versions show a confirmation first, but
            // only when the alarm is off; when it is on they switch directly.
            case R.id.iv_warning:
                if (isSpecking) {
                    ToastUtil.customToastView(context, context.getResources().getString(R.string.specking_alerts));
                    return;
                }
                if (!TextUtils.isEmpty(currentVersion)) {
                    // Integer.parseInt needs currentVersion to be all digits. getBundle defaults
                    // it to "0", which takes the direct-switch branch.
                    if (Integer.parseInt(currentVersion) <= 20190923) {
                        switchWarning();
                    } else {
                        if (!isAlarm) {
                            showWarnRing();
                        } else {
                            switchWarning();
                        }
                    }
                } else {
                    if (!isAlarm) {
                        showWarnRing();
                    } else {
                        switchWarning();
                    }
                }


                break;
            case R.id.qualitychange_bt:
                toggleResolution();
                break;
        }
    }

    /**
     * Drawing modes 1 and 2 exist only to draw, so cancelling leaves the activity. Live-view mode
     * brings the menus back instead. The shared reset below runs in both cases.
     */
    private void cancelDrawView() {
        if (deviceType == 1 || deviceType == 2) {
            onBackPressed();
        } else {
            topMenuLayout.setVisibility(View.VISIBLE);
            rl_tuxiang.setVisibility(View.VISIBLE);
            bottoMenuLayout.setVisibility(View.VISIBLE);
        }
        drawFlag = false;
        spreadScreenCb.setVisibility(View.GONE);
        iv_tijiao.setVisibility(View.GONE);
        iv_quxiao.setVisibility(View.GONE);
        mDrawView.cleanPol();
        mDrawView.cleanRect();
        mDrawView.setVisibility(View.GONE);
        spreadScreenRl.setVisibility(View.GONE);
    }

    /**
     * Sends the "ALARM,1" text command through the MQTT helper's wrapper, as bytes, on the
     * selected channel. It does nothing without a camera.
     */
    private void switchWarning() {
        if (mCamera != null) {
            mCamera.TK_sendIOCtrlToChannel(mSelectedChannel, 800,
                    MqttHelper.getInstance().publishTutk("ALARM,1", mDevUID, true).getBytes());
        }
    }

    /**
     * Resolution changes are refused while recording. The popup is built on the first use, after
     * layout, because its width and offset come from measured view sizes.
     */
    private void toggleResolution() {
        if (isRecording) {
            ToastUtil.ToastWhiteView(this, context.getResources().getString(R.string.live_view_record_resolution_block));
            return;
        }
        if (listPopupWindow == null) {
            initResolutionPopup();
        }
        resolutionListAdapter.setCurrentPosition(mCurrentResolutionIndex);
        listPopupWindow.show();
    }

    /**
     * Builds the resolution list anchored under the quality button, modal, and as wide as the
     * button.
     */
    private void initResolutionPopup() {
        listPopupWindow = new ListPopupWindow(this);
        listPopupWindow.setWidth(mQualityChangeBt.getWidth());
        resolutionListAdapter = new LiveViewToggleResolutionListAdapter(this, mResolutionTexts);
        listPopupWindow.setAdapter(resolutionListAdapter);
        listPopupWindow.setOnItemClickListener((parent, view, position, id) -> {
            // Choosing the current entry only closes the list, so no command is sent.
            if (mCurrentResolutionIndex == position) {
                listPopupWindow.dismiss();
                return;
            }
            // Defaults to the 720 command and tip. Positions 0 and 2 replace them with 360 and
            // 1080, and any other position keeps 720.
            String mCmdStrChange = "CHANGE_RESOLUTION,720";
            int tipsId = R.string.live_view_switching_to_hd_please_wait;

            switch (position) {
                case 0://标清
                    mCmdStrChange = "CHANGE_RESOLUTION,360";
                    tipsId = R.string.live_view_switching_to_sd_please_wait;
                    break;
                case 1://高清
                    mCmdStrChange = "CHANGE_RESOLUTION,720";
                    break;
                case 2://超清
                    mCmdStrChange = "CHANGE_RESOLUTION,1080";
                    tipsId = R.string.live_view_switching_to_fhd_please_wait;
                    break;
            }
            if (mCamera != null) {
                mCamera.TK_sendIOCtrlToChannel(mSelectedChannel, 800,
                        MqttHelper.getInstance().publishTutk(mCmdStrChange, mDevUID, true).getBytes());
            }
            ToastUtil.ToastWhiteView(LiveViewActivity.this, context.getResources().getString(tipsId));
            // The UI switches at once. The sticky resolution event later sets the index from the
            // height the camera actually reports.
            resolutionListAdapter.setCurrentPosition(position);
            setCurrentResolution(position);
            listPopupWindow.dismiss();
        });
        listPopupWindow.setBackgroundDrawable(ContextCompat.getDrawable(this, R.color.black_transparent_50));
        listPopupWindow.setModal(true);
        listPopupWindow.setAnchorView(mQualityChangeBt);
        // Centres the list vertically against the top bar. For example, a bar of 120 px and a
        // button of 60 px give an offset of (120 - 60) / 2 = 30.
        int verticalOffset = (topMenuLayout.getHeight() - mQualityChangeBt.getHeight()) / 2;
        listPopupWindow.setVerticalOffset(verticalOffset);
    }

    /**
     * Shows a drawing guide once per spKey, until the user confirms with "no longer remind"
     * checked. The popup is not focusable and ignores outside touches, and dispatchTouchEvent
     * blocks the screen beneath while it is open.
     */
    private void showDrawShapeInstruction(String spKey, int width, int height, @DrawableRes int instructionId
            , @StringRes int instructionText, boolean isShowTips, int tipsTitle) {
        boolean hasInstructed = UtilSharedPreference.getBooleanValue(LiveViewActivity.this, spKey);
        if (hasInstructed) {
            return;
        }
        View contentView = View.inflate(LiveViewActivity.this, R.layout.live_view_dialog_draw_shape_instruction_layout, null);
        // Stored in the shared popup field so that the back key, the draw buttons and the touch
        // blocking all see it.
        mDrawShapeInstructionPopup = new PopupWindow(contentView, width, height, false);
        mDrawShapeInstructionPopup.setBackgroundDrawable(ContextCompat.getDrawable(LiveViewActivity.this, R.drawable.table_shape));
        mDrawShapeInstructionPopup.setOutsideTouchable(false);
        GifImageView ivInstruction = (GifImageView) contentView.findViewById(R.id.iv_instruction);
        TextView tvTipsTitle = (TextView) contentView.findViewById(R.id.tv_tips_title);
        TextView tvInstruction = (TextView) contentView.findViewById(R.id.tv_instruction);
        LinearLayout remindlayout = contentView.findViewById(R.id.remind_tips);
        CheckedTextView ctvNoLongerRemind = (CheckedTextView) contentView.findViewById(R.id.ctv_no_longer_remind);
        Button btnConfirm = (Button) contentView.findViewById(R.id.btn_confirm);
        ivInstruction.setImageResource(instructionId);
        tvInstruction.setText(instructionText);
        if (isShowTips) {
            tvTipsTitle.setText(tipsTitle);
        } else {
            tvTipsTitle.setVisibility(View.INVISIBLE);
        }
        if (spKey.equals("live_view_draw_gesture_area_instruction")) {
            // The gesture guide has no tips title, so the remind row gets 15dp of top padding
            // instead.
            remindlayout.setPadding(0, (int) (getResources().getDisplayMetrics().density * 15), 0, 0);
        }
        // The checked text view does not toggle itself, so the click handler flips its state.
        ctvNoLongerRemind.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CheckedTextView checkedTextView = (CheckedTextView) v;
                if (checkedTextView.isChecked()) {
                    checkedTextView.setChecked(false);
                } else {
                    checkedTextView.setChecked(true);
                }
            }
        });
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean isNoLongerRemind = ctvNoLongerRemind.isChecked();
                // Only a checked box is saved. An unchecked confirm writes nothing, so the guide
                // comes back next time.
                if (isNoLongerRemind) {
                    UtilSharedPreference.saveBoolean(LiveViewActivity.this, spKey, isNoLongerRemind);
                }
                mDrawShapeInstructionPopup.dismiss();
            }
        });
        mDrawShapeInstructionPopup.showAtLocation(mDrawView, Gravity.CENTER, 0, 0);
    }

    /**
     * Confirmation popup for turning the alarm on, 260 x 150 dp. "Sure" sends the alarm command,
     * and either button closes it. It reuses the guide popup field, so the same back-key and touch
     * rules apply.
     */
    private void showWarnRing() {
        View contentView = View.inflate(LiveViewActivity.this, R.layout.live_view_dialog_warn_ring_layout, null);
        mDrawShapeInstructionPopup = new PopupWindow(contentView, Tools.dp2px(LiveViewActivity.this, 260), Tools.dp2px(LiveViewActivity.this, 150), false);
        mDrawShapeInstructionPopup.setBackgroundDrawable(ContextCompat.getDrawable(LiveViewActivity.this, R.drawable.table_shape));
        mDrawShapeInstructionPopup.setOutsideTouchable(false);
        TextView tvCancel = contentView.findViewById(R.id.tv_cancel);
        TextView tvSure = contentView.findViewById(R.id.tv_sure);
        tvCancel.setOnClickListener(v -> {
            mDrawShapeInstructionPopup.dismiss();
        });
        tvSure.setOnClickListener(v -> {
            switchWarning();
            mDrawShapeInstructionPopup.dismiss();
        });
        mDrawShapeInstructionPopup.showAtLocation(mDrawView, Gravity.CENTER, 0, 0);
    }


    /**
     * 发送长方形坐标
     */
    public void sendRectangleCoordinates(RectF mRectF) {
        // Sends the rectangle as fractions of the monitor's measured size, in the order left,
        // right, top, bottom. For example, with W 1000 and H 500, the rect (100, 50)-(600, 250)
        // gives 0.1,0.6,0.1,0.5.
        int W = monitor.getMeasuredWidth(); //宽
        int H = monitor.getMeasuredHeight(); //高
        // The division is in float, so a zero measured size puts Infinity or NaN in the text
        // instead of throwing.
        String Setcmd = "UWPJK_RECTANGLE," + mRectF.left / W + "," + mRectF.right / W + "," + mRectF.top / H + "," + mRectF.bottom / H;// 命令
        if (mCamera != null) {
            mCamera.TK_sendIOCtrlToChannel(mSelectedChannel, 800,
                    MqttHelper.getInstance().publishTutk(Setcmd, mDevUID, true).getBytes());
        }
    }


    //点坐标
    public void sendPOLYGON(ArrayList<Point> list) {
        // Format is "USNWYJ_POLYGON,0,<n>" followed by all n x fractions, then all n y fractions.
        // For example, W 1000 and H 500 with the corners of a 1000 x 500 area give
        // ...,0,4,0.0,1.0,1.0,0.0,0.0,0.0,1.0,1.0.
        int W = monitor.getMeasuredWidth(); //宽
        int H = monitor.getMeasuredHeight(); //高
        StringBuilder builder = new StringBuilder("USNWYJ_POLYGON,0,");
        builder.append(list.size());

        // Every x comes before any y, so the receiver pairs the i-th x with the i-th y. Point
        // order is kept from the list.
        for (Point point : list) {
            builder.append(",");
            builder.append(point.x / (float) W);
        }
        for (Point point : list) {
            builder.append(",");
            builder.append(point.y / (float) H);
        }
        if (mCamera != null) {
            mCamera.TK_sendIOCtrlToChannel(mSelectedChannel, 800,
                    MqttHelper.getInstance().publishTutk(builder.toString(), mDevUID, true).getBytes());
        }

    }

    /**
     * Makes the recording badge pulse from full opacity to 10% and back: 1 s each way, repeated
     * until clearAnimation is called when recording stops.
     */
    private void startFlick(View view) {
        if (null == view) {
            return;
        }
        Animation animation = new AlphaAnimation(1.0f, 0.1f);
        animation.setDuration(1000);
        animation.setInterpolator(new LinearInterpolator());
        animation.setRepeatCount(Animation.INFINITE);
        animation.setRepeatMode(Animation.REVERSE);
        view.startAnimation(animation);
    }


    private void sendCameraRotateCmd(int direction, int sendTimes) {
        // Rotation uses the same "ACCOUNT" gate as drawing. Any stored non-zero number silently
        // drops the swipe.
        if (UtilSharedPreference.getStringValue(context, "ACCOUNT") == null || UtilSharedPreference.getStringValue(context, "ACCOUNT").isEmpty() || Integer.parseInt(UtilSharedPreference.getStringValue(context, "ACCOUNT")) == 0) {
        } else {
            return;
        }
        // Builds "UYTKZ,<steps>,<L|R>". For example, a 300 px left swipe on a 1920-wide video with
        // mDevFH "0" sends UYTKZ,1,L. Any other mDevFH value sends UYTKZ,1,R.
        StringBuilder rotateCmdBuilder = new StringBuilder();
        rotateCmdBuilder.append("UYTKZ,");
        rotateCmdBuilder.append(sendTimes);
        rotateCmdBuilder.append(',');
        // An unknown direction leaves the command ending in a bare comma.
        switch (direction) {
            case ROTATE_DIRECTION_LEFT:
                if ("0".equals(mDevFH)) {
                    rotateCmdBuilder.append("L");
                } else {
                    rotateCmdBuilder.append("R");
                }
                break;
            case ROTATE_DIRECTION_RIGHT:
                if ("0".equals(mDevFH)) {
                    rotateCmdBuilder.append("R");
                } else {
                    rotateCmdBuilder.append("L");
                }
                break;
            default:
                break;
        }
        if (mCamera != null) {
            mCamera.TK_sendIOCtrlToChannel(mSelectedChannel, 800,
                    MqttHelper.getInstance().publishTutk(rotateCmdBuilder.toString(), mDevUID, true).getBytes());
        }
    }

    /**
     * Optional group label from the extras or the device row, used as the title prefix in
     * setupViewInLandscapeLayout.
     */
    private String sort;

    /**
     * Maps each connection failure type to its own toast and closes any progress dialog. Other
     * types are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void ConnectEvent(ConnectEvent connectEvent) {
        if (connectEvent.type.equals("SessionID reach Maximum")) {
            dismissDialog();
            ToastUtil.ToastWhiteView(this, getString(R.string.tutk_iotc_er_exceed_max_session));
        } else if (connectEvent.type.equals("SessionID")) {
            dismissDialog();
            ToastUtil.ToastWhiteView(this, getString(R.string.failed_to_get_SessionID));
        } else if (connectEvent.type.equals("ConnectByUID")) {
            dismissDialog();
            ToastUtil.ToastWhiteView(this, getString(R.string.tutk_failed_to_connect_by_uid));
        } else if (connectEvent.type.equals("ClientStart wrong pwd")) {
            dismissDialog();
            ToastUtil.ToastWhiteView(this, getString(R.string.tutk_av_er_wrong_viewaccorpwd));
        } else if (connectEvent.type.equals("ClientStart")) {
            dismissDialog();
            ToastUtil.ToastWhiteView(this, getString(R.string.connstus_connection_failed));
        }
    }

    /**
     * Sticky, so a resolution report posted before registration still sets the button. The event's
     * videoWidth is matched against 360, 720 and 1080, and any other value leaves the index
     * unchanged.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onLiveViewSwitchClarityMessageEvent(LiveViewActivityToggleResolutionMessageEvent event) {
        switch (event.videoWidth) {
            case SD_HEIGHT:
                setCurrentResolution(0);
                break;
            case HD_HEIGHT:
                setCurrentResolution(1);
                break;
            case FHD_HEIGHT:
                setCurrentResolution(2);
                break;
            default:
                break;
        }
    }

    // 指引弹窗显示时拦截触摸事件
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Returning false drops every touch for the activity window while a popup is open. The
        // popup's own window still receives its touches.
        if (mDrawShapeInstructionPopup != null && mDrawShapeInstructionPopup.isShowing()) {
            return false;
        }

        return super.dispatchTouchEvent(ev);
    }

    private void dismissDialog() {
        if (pDialog != null) {
            pDialog.dismiss();
        }
    }

    /**
     * A display event only closes the progress dialog.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDisplayMessageEvent(LiveViewActivityDisplayMessageEvent displayMessageEvent) {
        dismissDialog();
    }

    /**
     * Updates isAlarm and the alarm icon. isAlarm decides whether the alarm button asks for
     * confirmation.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAlarmStateRecieve(PostAlarmStateToLiveViewActivityMessageEvent postAlarmStateToLiveViewActivityMessageEvent) {
        isAlarm = postAlarmStateToLiveViewActivityMessageEvent.isAlarm();
        if (isAlarm) {
            iv_warning.setImageDrawable(getResources().getDrawable(R.drawable.simcam_alarm_open_ic));
        } else {
            iv_warning.setImageDrawable(getResources().getDrawable(R.drawable.bj_red));
        }
    }


    //重连设备
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void reconnectDevice(ReChangeConnectStateMessageEvent stateMessageEvent) {
        // Only state 99 triggers a rebuild. Every other value is just logged.
        Log.e("IOTCamera", "receiveChannelInfo --------- event.state:" + stateMessageEvent.isState());
        // Full rebuild: stop display and channel, disconnect, detach, re-register listeners, clear
        // pending commands, then connect, start, show and reattach, in the same order as the first
        // start.
        if (stateMessageEvent.isState() == 99) {
            mCamera.TK_stopShow();
            mCamera.TK_stop(mSelectedChannel);
            mCamera.disconnect();
            monitor.TK_deattachCamera();
            mCamera.TK_unregisterIOTCListener(mCamera.mSimpleIRegisterIOTCListener);
            mCamera.unregisterVideoDataListeners(mCamera.mIRegisterVideoDataListener);
            mCamera.TK_registerIOTCListener(mCamera.mSimpleIRegisterIOTCListener);
            mCamera.registerVideoDataListeners(mCamera.mIRegisterVideoDataListener);
            mCamera.TK_removeAllCmd();
            mCamera.TK_connect(mCamera.getUID(), mCamera.getmAcc(), mCamera.getPassword());
            mCamera.TK_start(mSelectedChannel);
            mCamera.TK_startShow(mSelectedChannel, false, false, false);
            monitor.TK_attachCamera(mCamera, mSelectedChannel);
        }

    }

    /**
     * 隐私模式消息
     *
     * @param privacyModeMessage
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void privacyModeStateChange(PrivacyModeStateChangeMessageEvent privacyModeMessage) {

        // Entering privacy mode stops talk, echo cancellation, phone audio, display and the
        // channel, and shows the loading animation again. Leaving it only clears the flag; nothing
        // here restarts the streams.
        isPrivacyMode = privacyModeMessage.isPrivaceMode();
        if (privacyModeMessage.isPrivaceMode()) {
            mCamera.TK_stopSoundToDevice(mSelectedChannel);
            mCamera.TK_stopAcousticEchoCanceler();
            mCamera.TK_stopSoundToPhone(mSelectedChannel);
            mCamera.TK_stopShow();
            mCamera.TK_stop(mSelectedChannel);

            iv_video_loading.setVisibility(View.VISIBLE);
            tv_loading_tips.setVisibility(View.VISIBLE);
            tv_loading_tips.setText(context.getResources().getString(R.string.camera_connet));
            mContainer = new AnimationsContainer(R.array.video_loading, 6);
            animation = mContainer.createProgressDialogAnim(iv_video_loading);
            animation.start();
        }
    }


    /**
     * Called by VolumeChangeObserver while its receiver is registered, from onCreate until
     * onDestroy.
     */
    @Override
    public void onVolumeChanged(int streamVolume) {
        showMuteSwitchByVolume(streamVolume);
    }

    /**
     * 根据系统音量变化显示静音开关相关状态
     *
     * @param streamVolume
     */
    private void showMuteSwitchByVolume(int streamVolume) {
        Log.e("TAG", "检测系统音量变化：" + streamVolume);
        // A system volume of 0 counts as muted (mIsListening true). Any other volume counts as
        // audible, keeping the button icon in step with the system stream.
        if (streamVolume == 0) {
            mIsListening = true;
            btn_voice.setBackgroundResource(R.drawable.live_view_iv_voice_disable);
        } else {
            mIsListening = false;
            btn_voice.setBackgroundResource(R.drawable.live_view_iv_voice_enable);
        }
    }

    /**
     * Created and registered in onCreate and unregistered in onDestroy.
     */
    private VolumeChangeObserver mVolumeChangeObserver;

    /**
     * 设置静音开关及状态
     *
     * @param isOpen
     */
    private void setMuteSwitch(boolean isOpen) {
        // Muting also drops a maxed-out volume to 0. Unmuting from 0 raises the volume to half the
        // maximum, using integer division (a maximum of 15 gives 7), and shows the system volume
        // UI.
        int volume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        if (isOpen) {
            mAudioManager.setStreamMute(AudioManager.STREAM_MUSIC, true);
            if (volume == mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC)) {
                mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
            }
        } else {
            mAudioManager.setStreamMute(AudioManager.STREAM_MUSIC, false);

            if (volume == 0) {
                mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC) / 2, AudioManager.FLAG_SHOW_UI);
            }
        }
    }

    private void showDialog() {
    }


    private InterfaceCtrl.SimpleMonitorListener mMonitorListener = new InterfaceCtrl.SimpleMonitorListener() {

        @Override
        public void monitorIsReady(int sessionChannel, boolean isReady) {

        }

        @Override
        public void returnScaleLevel(float scale) {

        }

        @Override
        public void OnClick() {

        }
    };

    /**
     * Snapshot completion only starts a media scan. The scan callback posts to handler, so the
     * preview and toast run on the main thread.
     */
    private InterfaceCtrl.SimpleCameraListener mSimpleCameraListener = new InterfaceCtrl.SimpleCameraListener() {
        @Override
        public void OnSnapshotComplete() {
            MediaScannerConnection.scanFile(LiveViewActivity.this, new String[]{snapFilePath}, new String[]{"image/*"}, (path, uri) -> {
                Log.i(TAG, "OnSnapshotComplete"
                );
                Message message = handler.obtainMessage();
                message.what = STS_SNAPSHOT_SCANED;
                handler.sendMessage(message);
            });
        }
    };

    /**
     * Thumbnail completion only indexes the thumbnail file. No UI follows, since finish() has
     * already been called.
     */
    private InterfaceCtrl.SimpleCameraListener thumbnailSimpleCameraListener = new InterfaceCtrl.SimpleCameraListener() {
        @Override
        public void OnSnapshotComplete() {
            MediaScannerConnection.scanFile(LiveViewActivity.this, new String[]{thumbnailFilePath}, new String[]{"image/*"}, (path, uri) -> {
                Log.i(TAG, "  OnSnapshotComplete-----thumbnail");
            });
        }
    };

}
