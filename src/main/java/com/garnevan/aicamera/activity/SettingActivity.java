/*
 * Configures a single camera device from its settings screen. It reads the device's current values
 * from the launch extras and shows them, and it turns user actions into text commands sent to the
 * camera over an MyCamera channel, or into HTTP posts for renaming and factory reset. The camera
 * object comes from a sticky EventBus event, and device replies arrive as BaseEventBusMsgEvent
 * messages that refresh the cached fields. Child screens are opened with request codes, and their
 * results write back into the same fields. onBackPressed returns all of those fields to the
 * caller, so every path that changes a setting must update its field for the change to reach the
 * caller.
 */
package com.garnevan.aicamera.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.garnevan.aicamera.R;
import com.garnevan.aicamera.base.BaseActivity;
import com.garnevan.aicamera.base.BaseUrl;
import com.garnevan.aicamera.base.Constants;
import com.garnevan.aicamera.bean.BaseBean;
import com.garnevan.aicamera.bean.DeviceOnline;
import com.garnevan.aicamera.dialog.SwitchEncodeFormatDialog;
import com.garnevan.aicamera.eventBusEvent.BaseEventBusMsgEvent;
import com.garnevan.aicamera.eventBusEvent.CameraEventBus;
import com.garnevan.aicamera.eventBusEvent.CameraReviewReceiveCameraEventBus;
import com.garnevan.aicamera.eventBusEvent.DeviceFragmentRefreshMessageEvent;
import com.garnevan.aicamera.eventBusEvent.SettingActivityCameraEventBus;
import com.garnevan.aicamera.filter.TextInputFilter;
import com.garnevan.aicamera.listener.TiJiaoLintener;
import com.garnevan.aicamera.mqtt.MqttHelper;
import com.garnevan.aicamera.net.OkHttp3Utils;
import com.garnevan.aicamera.utils.GsonObjectCallback;
import com.garnevan.aicamera.utils.JumpActivityManager;
import com.garnevan.aicamera.utils.Mydialog;
import com.garnevan.aicamera.utils.NetWorkSpeedUtils;
import com.garnevan.aicamera.utils.ScreenSwitch;
import com.garnevan.aicamera.utils.ToastUtil;
import com.garnevan.aicamera.utils.Tools;
import com.garnevan.aicamera.utils.UtilSharedPreference;
import com.garnevan.aicamera.view.ClearEditText;
import com.garnevan.aicamera.view.MumLoadingView;
import com.garnevan.aicamera.view.TitleLayout;
import com.tutk.MyIOTC.MyCamera;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers itself as the title bar's left-view listener and as a checked-change listener, and
 * uses ButterKnife for view binding and click dispatch.
 */
public class SettingActivity extends BaseActivity implements TitleLayout.OnLeftViewClickListener, CompoundButton.OnCheckedChangeListener {

    /**
     * Request codes passed to ScreenSwitch.switchActivity; onActivityResult matches them to decide
     * which fields the child's result overwrites.
     */
    private static final int REQUEST_CODE_PICTURE_AND_SOUND = 11;
    private static final int REQUEST_CODE_CAMERA_WORKING_SCHEDULE = 12;
    private static final int REQUEST_CODE_FIRMWARE_UPDATE = 13;
    private static final int REQUEST_CODE_NAS_HARD_DISK_CONFIG = 14;
    private static final int REQUEST_CODE_DETECTION_CONFIG = 15;
    /**
     * Used only as the result code given to setResult after the device confirms a factory reset,
     * so the caller can tell that outcome apart from the normal result code 2.
     */
    private static final int REQUEST_RESET_FACTORY = 16;

    @BindView(R.id.tl_setting)
    TitleLayout titleLayout;
    @BindView(R.id.tv_camera_name)
    TextView tvCameraName;
    @BindView(R.id.switch_button_led)
    Switch switchButtonLed;
    @BindView(R.id.update_firmware_tips)
    TextView update_firmware_tips;
    @BindView(R.id.recordTime15s)
    RadioButton recordTime15s;
    @BindView(R.id.recordTime30s)
    RadioButton recordTime30s;
    @BindView(R.id.recordTime60s)
    RadioButton recordTime60s;
    @BindView(R.id.tv_encode_type)
    TextView tv_encode_type;
    @BindView(R.id.camera_name_loadingview)
    MumLoadingView camera_name_loadingview;
    @BindView(R.id.encode_type_loadingview)
    MumLoadingView encode_type_loadingview;

    /**
     * These string fields cache the device's settings. initData fills them from the launch extras,
     * onGetEventBusMsg and onActivityResult refresh them, and onBackPressed sends most of them
     * back to the caller.
     */
    private String deviceId = "";
    private String deviceLUMI = "0";
    private String deviceCONT = "";
    private String deviceSATU = "";
    private String deviceACC = "";
    private String devicePWD = "";
    private String deviceSort = "";
    private String userId = "";
    private String resetFactory = "";
    private String deviceMUTE = "";
    private String deviceFV = "";
    private String deviceFH = "";
    private int mSelectedChannel = 0;
    private String deviceLED = "";
    private String devicePT = "";
    private String deviceDEFE = "";
    /**
     * The initial 1 is always overwritten by initData, which parses the "VO" extra with a default
     * of "0".
     */
    private int deviceVO = 1;
    private String deviceFC = "";
    private String deviceNFS = "";
    private String deviceVer = "";
    private String deviceUTIME = "";
    boolean resetWifi = false;
    private String deviceNewVersion = "";
    private String deviceName = "";

    /**
     * Created on the first showLoadingDialog call and reused afterwards; onDestroy dismisses it if
     * it exists.
     */
    private Dialog loadingDialog = null;

    private String recordTime = "";
    private String rtspAddress = "";
    private String articleMonitor;
    private String sort;
    private String petsdefe = "";
    private String carsdefe = "";
    private String armingArea;

    /**
     * Stays null until onGetCameraMsg receives a sticky CameraEventBus. The command-sending paths
     * below call it directly, so they depend on that event having arrived.
     */
    private MyCamera mCamera;
    private String mVersionType;
    /**
     * "1" displays as H265 and "0" as H264. Only the device status event changes this field;
     * setEncodeFormat does not.
     */
    private String encodeFormat;
    /**
     * Not used on this screen except to pass it through to CameraReviewActivity.
     */
    private String lanMode;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        ButterKnife.bind(this);
        // initData must run before initView, because initView reads the fields that initData fills
        // from the extras.
        initData();
        initView();
        initListener();
        // Read after the views are built. requestFactoryResrt uses it as the "userId" form field.
        userId = String.valueOf(UtilSharedPreference.getIntValue(SettingActivity.this, "USERUID"));
    }
    @Override
    protected void onStart() {
        super.onStart();
        // Registering in onStart and unregistering in onStop means sticky events posted while the
        // screen was stopped are delivered when it becomes visible again.
        EventBus.getDefault().register(this);
    }

    /**
     * Finishes the activity if there is no intent or no extras, leaving every field at its
     * declared default.
     */
    private void initData() {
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
        deviceId = bundle.getString("deviceId", "");
        deviceName = bundle.getString("deviceName", "");
        // Integer.parseInt throws NumberFormatException if the "VO" extra is not a plain integer.
        deviceVO = Integer.parseInt(bundle.getString("VO", "0"));
        // Read without a default, so sort can be null. initView and the rename flow use it as a
        // name prefix.
        sort = bundle.getString("sort");

        mVersionType = bundle.getString("version_type", "");
        deviceNewVersion = bundle.getString("firmware_latest_version", "");
        // Defaults to channel 0 when the extra is absent. Every command on this screen goes to
        // this channel.
        mSelectedChannel = bundle.getInt("cover_channel");
        // When the launch extras lack credentials, they fall back to the values in Constants.
        deviceACC = bundle.getString("tutk_aac", Constants.DEVICE_NAME);
        devicePWD = bundle.getString("tutk_pwd", Constants.DEVICE_PWD);
        deviceSort = bundle.getString("sort", "");
        deviceLED = bundle.getString("LED","0");
        recordTime = bundle.getString("record_time","0");
        deviceLUMI = bundle.getString("LUMI", "0");
        deviceCONT = bundle.getString("CONT", "0");
        deviceSATU = bundle.getString("SATU", "0");
        deviceMUTE = bundle.getString("MUTE", "0");
        deviceFV = bundle.getString("FV", "0");
        deviceFH = bundle.getString("FH", "0");
        deviceFC = bundle.getString("FC", "0");
        devicePT = bundle.getString("PT", "0");
        deviceVer = bundle.getString("VER", "0");
        deviceNFS = bundle.getString("NFS", "0");
        deviceUTIME = bundle.getString("UTIME", "0");
        rtspAddress = bundle.getString("rtsp_address", "0");
        petsdefe = bundle.getString("PETSDEFE", "");
        carsdefe = bundle.getString("CARSDEFE", "");
        armingArea = bundle.getString("armingArea", "");
        articleMonitor = bundle.getString("articleMonitor", "");
        deviceDEFE = bundle.getString("DEFE", "1");
        encodeFormat = bundle.getString("ENCODE_FORMAT", "0");
        lanMode = bundle.getString("LAN_MODE", "0");


    }


    /**
     * Clears any earlier session before reconnecting. It registers the camera's own listener,
     * removes queued commands, disconnects, connects with deviceId and the stored credentials,
     * starts channel 0, and then sends a "CHECK" command.
     */
    private void inittutk(MyCamera mCamera) {
        mCamera.TK_registerIOTCListener(mCamera.mSimpleIRegisterIOTCListener);
        mCamera.TK_removeAllCmd();
        mCamera.TK_disconnect();
        mCamera.TK_connect(deviceId, deviceACC, devicePWD);
        mCamera.TK_start(0);
        // Every device command here follows this pattern: a text message built by
        // MqttHelper.publishTutk for deviceId, turned into bytes and sent with type 800 on
        // mSelectedChannel.
        mCamera.TK_sendIOCtrlToChannel(mSelectedChannel, 800, MqttHelper.getInstance().publishTutk("CHECK", deviceId, true).getBytes());
    }

    private void initView() {
        camera_name_loadingview.setVisibility(View.GONE);
        encode_type_loadingview.setVisibility(View.GONE);


        // Shows "sort-name" when a sort prefix exists. The rename click handler strips this
        // prefix up to the first hyphen to recover the bare name.
        if(TextUtils.isEmpty(sort)){
            tvCameraName.setText(deviceName);
        }else{
            tvCameraName.setText(sort+"-"+deviceName);
        }


        //开启指示灯
        if (deviceLED.equals("1")) {
            switchButtonLed.setChecked(true);
        } else {
            switchButtonLed.setChecked(false);
        }
        //是否更新固件
        if (!deviceNewVersion.isEmpty() && !deviceVer.isEmpty()) {
            int oldVer = Integer.valueOf(deviceVer);
            int newVer = Integer.valueOf(deviceNewVersion);
            if (oldVer < newVer) {
                update_firmware_tips.setVisibility(View.VISIBLE);
            } else {
                update_firmware_tips.setVisibility(View.GONE);
            }
        } else {
            update_firmware_tips.setVisibility(View.GONE);

        }
        //设置默认录像
        if (!TextUtils.isEmpty(recordTime)) {
            if (recordTime.contains("15")) {
                recordTime15s.setChecked(true);
            } else if (recordTime.contains("30")) {
                recordTime30s.setChecked(true);
            } else if (recordTime.contains("60")) {
                recordTime60s.setChecked(true);
            }
        }
        //显示视频编码格式
        showEncodeFormat(encodeFormat);
    }

    private void initListener() {
        titleLayout.setOnLeftViewClickListener(this);
    }

    /**
     * One handler covers every row, the LED switch and the record-duration radio buttons.
     */
    @OnClick({R.id.rl_encode_format, R.id.rl_reset_wifi, R.id.rl_nas_hard_disk_config, R.id.rl_picture_and_sound, R.id.rl_camera_work_schedule,
            R.id.rl_firmware_update, R.id.rl_camera_info, R.id.rl_camera_intelligent_detection, R.id.rl_face_recognition, R.id.rl_camera_name,
            R.id.rl_network_timing, R.id.rl_restore_setting, R.id.rl_format_sd_card,R.id.rl_camera_review, R.id.switch_button_led, R.id.recordTime15s, R.id.recordTime30s, R.id.recordTime60s})
    public void onViewClicked(View view) {
        // On the first click after the camera arrives, the connection is rebuilt once through
        // inittutk. Later clicks reuse that connection.
        if (isFirst && mCamera != null) {
            inittutk(mCamera);
            isFirst = false;
        }

        switch (view.getId()) {
            case R.id.rl_encode_format:
                //切换编码格式
                SwitchEncodeFormatDialog.with(this)
                        .setCurrentEncodeFormat(encodeFormat)
                        .setDialogListener(new SwitchEncodeFormatDialog.DialogListener() {
                            @Override
                            public void onClickLeft(Dialog dialog) {
                                SwitchEncodeFormatDialog.with(SettingActivity.this).dismiss();
                            }

                            @Override
                            public void onClickRight(Dialog dialog, String encodeFormat) {
                                SwitchEncodeFormatDialog.with(SettingActivity.this).dismiss();
                                setEncodeFormat(encodeFormat);
                            }
                        })
                        .show();
                break;
            case R.id.rl_reset_wifi:
                // 重新配置Wi-Fi
                if (NetWorkSpeedUtils.isConnected()) {
                    showResetWiFiDialog();
                } else {
                    ToastUtil.customToastView(context, context.getResources().getString(R.string.no_net));
                }
                break;
            case R.id.rl_nas_hard_disk_config:
                // NAS存储硬件配置
                jumpToNASHardDiskConfigActivity();
                break;
            case R.id.rl_picture_and_sound:
                // 画面与声音
                jumpToPictureAndSoundActivity();
                break;
            case R.id.rl_camera_work_schedule:
                // 摄像机工作计划
                if (NetWorkSpeedUtils.isConnected()) {
                    jumpToCameraWorkingScheduleActivity();
                } else {
                    ToastUtil.customToastView(context, context.getResources().getString(R.string.no_net));
                }

                break;
            case R.id.rl_firmware_update:
                // 固件更新
                if (NetWorkSpeedUtils.isConnected()) {
                    jumpToFirmwareUpdateActivity();
                } else {
                    ToastUtil.customToastView(context, context.getResources().getString(R.string.no_net));
                }
                break;
            case R.id.rl_restore_setting:
                // 恢复出厂设置
                if (NetWorkSpeedUtils.isConnected()) {
                    showRestoreFactorySetDialog();
                } else {
                    ToastUtil.customToastView(context, context.getResources().getString(R.string.no_net));
                }

                break;

            case R.id.rl_format_sd_card:
                // 格式化SD卡
                if (NetWorkSpeedUtils.isConnected()) {
                    showFormatSDCardDialog();
                } else {
                    ToastUtil.customToastView(context, context.getResources().getString(R.string.no_net));
                }
                break;
            case R.id.switch_button_led:

                // The switch has already toggled when the click arrives. So checked sends
                // "TURNOFF_LED,0" and unchecked sends "TURNOFF_LED,1". deviceLED is not updated
                // here; it changes only when a status event arrives.
                if (switchButtonLed.isChecked()) {
                    switchButtonLed.setChecked(true);
                    mCamera.TK_sendIOCtrlToChannel(mSelectedChannel, 800, MqttHelper.getInstance().publishTutk("TURNOFF_LED,0", deviceId, true).getBytes());
                } else {
                    switchButtonLed.setChecked(false);
                    mCamera.TK_sendIOCtrlToChannel(mSelectedChannel, 800, MqttHelper.getInstance().publishTutk("TURNOFF_LED,1", deviceId, true).getBytes());
                }
                break;
            case R.id.recordTime15s:
                // The message is held in a field. Each radio button sends its duration in seconds
                // as "SETRECORDTIME,<n>".
                duration_msg = "SETRECORDTIME,15";
                mCamera.TK_sendIOCtrlToChannel(mSelectedChannel, 800, MqttHelper.getInstance().publishTutk(duration_msg, deviceId, true).getBytes());

                break;
            case R.id.recordTime30s:
                duration_msg = "SETRECORDTIME,30";
                mCamera.TK_sendIOCtrlToChannel(mSelectedChannel, 800, MqttHelper.getInstance().publishTutk(duration_msg, deviceId, true).getBytes());
                break;
            case R.id.recordTime60s:
                duration_msg = "SETRECORDTIME,60";
                mCamera.TK_sendIOCtrlToChannel(mSelectedChannel, 800, MqttHelper.getInstance().publishTutk(duration_msg, deviceId, true).getBytes());
                break;
            case R.id.rl_camera_info:
                // 摄像镜信息
                if (NetWorkSpeedUtils.isConnected()) {
                    jumpToCameraInfoActivity();
                } else {
                    ToastUtil.customToastView(context, context.getResources().getString(R.string.no_net));
                }
                break;
            case R.id.rl_network_timing:
                // 网络校时
                jumpToSelectTimeZoneActivity();
                break;

            case R.id.rl_camera_intelligent_detection:
                // 摄像镜智能检测
                if (NetWorkSpeedUtils.isConnected()) {
                    jumToDetectionActivity();
                } else {
                    ToastUtil.customToastView(context, context.getResources().getString(R.string.no_net));
                }
                break;
            case R.id.rl_face_recognition:
                //人脸识别
                jumpFaceRecognitionActivity();
                break;
            case R.id.rl_camera_name:
                // 摄像镜名称
                String cameraName = tvCameraName.getText().toString();
                if(!TextUtils.isEmpty(sort)){
                    cameraName = cameraName.substring(cameraName.indexOf("-")+1,cameraName.length());
                }
                showModifyCameraNameDialog(cameraName);
                break;
            case R.id.rl_camera_review:
                if (NetWorkSpeedUtils.isConnected()) {
                    // The camera is posted as a sticky event before switching screens, so
                    // CameraReviewActivity can pick it up after it starts.
                    EventBus.getDefault().postSticky(new CameraReviewReceiveCameraEventBus(mCamera));
                    Bundle bundle = new Bundle();
                    bundle.putString("LAN_MODE", lanMode);
                    ScreenSwitch.switchActivity(this, CameraReviewActivity.class, bundle);
                } else {
                    ToastUtil.customToastView(context, context.getResources().getString(R.string.no_net));
                }
                break;
            default:
                break;
        }
    }

    /**
     * 设置视频编码格式
     * @param encodeFormat
     */
    private void setEncodeFormat(String encodeFormat) {
        // The spinner replaces the label here and stays until a "deviceStatue" event calls
        // showEncodeFormat.
        tv_encode_type.setVisibility(View.GONE);
        encode_type_loadingview.setVisibility(View.VISIBLE);
        encode_type_loadingview.startAnimation();

        // Only "1" and "0" send a command. Any other value sends nothing, and the spinner keeps
        // running.
        if ("1".equals(encodeFormat)) {
            mCamera.TK_sendIOCtrlToChannel(mSelectedChannel, 800, MqttHelper.getInstance().publishTutk("SET_ENCODE_H265,1", deviceId, true).getBytes());
        } else if ("0".equals(encodeFormat)) {
            mCamera.TK_sendIOCtrlToChannel(mSelectedChannel, 800, MqttHelper.getInstance().publishTutk("SET_ENCODE_H265,0", deviceId, true).getBytes());
        }


    }

    /**
     * 显示视频编码格式
     */
    private void showEncodeFormat(String encodeFormat) {
        // Restores the label and stops the spinner. This undoes what setEncodeFormat does to the
        // view.
        tv_encode_type.setVisibility(View.VISIBLE);
        encode_type_loadingview.setVisibility(View.GONE);
        encode_type_loadingview.stopAnimation();

        // Any value other than "1" or "0" leaves the label text as it was.
        if("1".equals(encodeFormat)){
            tv_encode_type.setText("H265");
        } else if ("0".equals(encodeFormat)) {
            tv_encode_type.setText("H264");
        }
    }

    /**
     * 修改摄像机名称
     *
     * @param cameraName
     */
    private void showModifyCameraNameDialog(String cameraName) {
        // A centered, non-cancelable-by-outside-touch dialog whose width is set to a fraction of
        // the screen.
        Dialog myDialog = new Dialog(this, R.style.no_title);
        View views = View.inflate(this, R.layout.modify_camera_name_dialog_layout, null);
        myDialog.setContentView(views);
        myDialog.setCanceledOnTouchOutside(false);
        Window window = myDialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        window.setGravity(Gravity.CENTER);
        // The width is 85% of the screen width, truncated to an int. For example, 1080 px gives
        // 918 px.
        lp.width = (int) (Tools.getScreenWidth(context) * 0.85);// 设置宽度
        window.setAttributes(lp);
        ClearEditText et_camera_name = (ClearEditText) views.findViewById(R.id.et_camera_name);
        TextView tv_cancel = (TextView) views.findViewById(R.id.tv_modify_camera_name_cancel);
        TextView tv_confirm = (TextView) views.findViewById(R.id.tv_modify_camera_name_confirm);
        et_camera_name.setText(cameraName);
        // Puts the cursor at the end of the prefilled name.
        et_camera_name.setSelection(cameraName.length());
        // Replaces any existing filters with a single TextInputFilter built with the value 10.
        et_camera_name.setFilters(new InputFilter[]{
                new TextInputFilter(10, this)
        });
        myDialog.show();
        tv_cancel.setOnClickListener(v -> myDialog.dismiss());
        // The input is trimmed first, so a name of only spaces counts as empty. An empty name
        // shows a toast and keeps the dialog open.
        tv_confirm.setOnClickListener(v -> {
            String camera_name = et_camera_name.getText().toString().trim();
            if (TextUtils.isEmpty(camera_name)) {
                ToastUtil.showShort(this, R.string.modify_camera_dialog_input_camera_name_empty_prompt);
                return;
            }
            String renameUrl = BaseUrl.getUrl("/app/modifyDeviceName");
            // The user id is read again from preferences rather than taken from the userId field.
            String uId = String.valueOf(UtilSharedPreference.getIntValue(this.context, "USERUID"));
            // The dialog closes right after the request starts. renameDevice shows progress on the
            // label instead.
            renameDevice(renameUrl, uId, deviceId, camera_name);
            myDialog.dismiss();
        });
    }

    /**
     * Each jump method copies the fields the target screen needs, under the same keys initData
     * reads. Screens opened with a request code can send updated values back through
     * onActivityResult.
     */
    private void jumpToPictureAndSoundActivity() {
        Bundle bundle = new Bundle();
        bundle.putString("tutk_aac", deviceACC);
        bundle.putString("tutk_pwd", devicePWD);
        bundle.putInt("cover_channel", mSelectedChannel);
        bundle.putString("deviceId", deviceId);
        bundle.putString("LUMI", deviceLUMI);
        bundle.putString("CONT", deviceCONT);
        bundle.putString("SATU", deviceSATU);
        bundle.putString("MUTE", deviceMUTE);
        bundle.putString("FV", deviceFV);
        bundle.putString("FH", deviceFH);
        bundle.putString("FC", deviceFC);
        bundle.putString("PT", devicePT);
        ScreenSwitch.switchActivity(this, PictureAndSoundActivity.class, bundle, REQUEST_CODE_PICTURE_AND_SOUND);
    }

    private void jumpToCameraWorkingScheduleActivity() {
        Bundle bundle = new Bundle();
        bundle.putString("tutk_aac", deviceACC);
        bundle.putString("tutk_pwd", devicePWD);
        bundle.putInt("cover_channel", mSelectedChannel);
        bundle.putString("deviceId", deviceId);
        bundle.putString("UTIME", deviceUTIME);
        ScreenSwitch.switchActivity(this, CameraWorkingScheduleActivity.class, bundle, REQUEST_CODE_CAMERA_WORKING_SCHEDULE);
    }

    /**
     * Opened without a request code, so any time-zone change does not come back into this screen's
     * fields.
     */
    private void jumpToSelectTimeZoneActivity() {
        Bundle bundle = new Bundle();
        bundle.putString("deviceId", deviceId);
        bundle.putString("tutk_aac", deviceACC);
        bundle.putString("tutk_pwd", devicePWD);
        bundle.putInt("cover_channel", mSelectedChannel);
        ScreenSwitch.switchActivity(this, SelectTimeZoneActivity.class, bundle);
    }

    private void jumpToFirmwareUpdateActivity() {
        Bundle bundle = new Bundle();
        bundle.putString("deviceId", deviceId);
        bundle.putString("VER", deviceVer);
        bundle.putString("firmware_latest_version", deviceNewVersion);
        bundle.putString("version_type", mVersionType);
        bundle.putInt("cover_channel", mSelectedChannel);
        bundle.putString("tutk_aac", deviceACC);
        bundle.putString("tutk_pwd", devicePWD);
        ScreenSwitch.switchActivity(this, FirmwareUpdateActivity.class, bundle, REQUEST_CODE_FIRMWARE_UPDATE);
    }

    /**
     * Only the version and the RTSP address are passed. This screen gets no result back.
     */
    private void jumpToCameraInfoActivity() {
        Bundle bundle = new Bundle();
        bundle.putString("VER", deviceVer);
        bundle.putString("rtsp_address", rtspAddress);
        ScreenSwitch.switchActivity(this, CameraInfoActivity.class, bundle);
    }

    private void jumpToNASHardDiskConfigActivity() {
        Bundle bundle = new Bundle();
        bundle.putString("deviceId", deviceId);
        bundle.putString("NFS", deviceNFS);
        bundle.putInt("cover_channel", mSelectedChannel);
        bundle.putString("tutk_aac", deviceACC);
        bundle.putString("tutk_pwd", devicePWD);
        ScreenSwitch.switchActivity(this, NASHardDiskConfigActivity.class, bundle, REQUEST_CODE_NAS_HARD_DISK_CONFIG);
    }

    private void jumToDetectionActivity() {
        Bundle bundle = new Bundle();
        bundle.putString("deviceId", deviceId);
        bundle.putString("tutk_aac", deviceACC);
        bundle.putString("tutk_pwd", devicePWD);
        // The display name goes under "nick_name", not "deviceName".
        bundle.putString("nick_name", deviceName);
        bundle.putString("sort", deviceSort);
        bundle.putString("CARSDEFE", carsdefe);
        bundle.putString("PETSDEFE", petsdefe);
        bundle.putString("armingArea", armingArea);
        bundle.putString("articleMonitor", articleMonitor);
        bundle.putInt("cover_channel", mSelectedChannel);
        bundle.putString("DEFE", deviceDEFE);
        bundle.putString("version_type", mVersionType);
        ScreenSwitch.switchActivity(this, DetectionActivity.class, bundle, REQUEST_CODE_DETECTION_CONFIG);
    }

    /**
     * Uses ScreenSwitch.startActivity with is_live set to true and the possibly null sort. No
     * result comes back.
     */
    private void jumpFaceRecognitionActivity() {
        Bundle bundle = new Bundle();
        bundle.putString("deviceId", deviceId);
        bundle.putString("deviceName", deviceName);
        bundle.putBoolean("is_live", true);
        bundle.putString("sort", sort);
        ScreenSwitch.startActivity(context, FocusActivity.class, bundle);
    }

    /**
     * 格式化SD卡
     */
    private void showFormatSDCardDialog() {
        Mydialog.getInstance().CommonDialog(this, getString(R.string.format_sd_card_prompt), new TiJiaoLintener() {
            @Override
            public void sure(Dialog dialog) {
                dialog.dismiss();
                // The command text itself carries deviceId after the comma, and publishTutk also
                // receives deviceId.
                String formatSDCardCommand = "FORMAT_SDCARD," + deviceId;
                mCamera.TK_sendIOCtrlToChannel(mSelectedChannel, 800, MqttHelper.getInstance().publishTutk(formatSDCardCommand, deviceId, true).getBytes());
            }

            @Override
            public void cancel(Dialog dialog) {
                dialog.dismiss();
            }
        }).show();
    }

    /**
     * 重新配置wifi
     */
    private void showResetWiFiDialog() {
        Mydialog.getInstance().CommonDialog(SettingActivity.this, getString(R.string.setting_reset_wifi_prompt), new TiJiaoLintener() {
            @Override
            public void sure(Dialog dialog) {
                dialog.dismiss();
                // Sends "RECON" only after the user confirms. The cancel button just dismisses the
                // dialog.
                mCamera.TK_sendIOCtrlToChannel(mSelectedChannel, 800, MqttHelper.getInstance().publishTutk("RECON", deviceId, true).getBytes());
            }

            @Override
            public void cancel(Dialog dialog) {
                dialog.dismiss();
            }
        }).show();
    }

    /**
     * 恢复出厂设置
     */
    private void showRestoreFactorySetDialog() {
        // Factory reset takes two stages. Confirming first posts to the server, and only a
        // successful response makes requestFactoryResrt send "RESET_ALL" to the camera.
        Mydialog.getInstance().TitleContentDialog(context, context.getResources().getString(R.string.factory_reset),
                context.getResources().getString(R.string.factory_reset_detail),
                context.getResources().getString(R.string.common_dialog_confirm), 2, new TiJiaoLintener() {
                    @Override
                    public void sure(Dialog dialog) {
                        dialog.dismiss();
                        // The URL is built from BaseUrl.sServerUrl plus a fixed path, unlike the
                        // rename URL, which uses BaseUrl.getUrl.
                        requestFactoryResrt(BaseUrl.sServerUrl + "/version_1/app/v20200330/delete/deviceAndEvent", deviceId, userId);
                    }

                    @Override
                    public void cancel(Dialog dialog) {
                        dialog.dismiss();
                    }
                }).show();

    }

    /**
     * Hides the name label behind a spinner, then posts uId, deviceId and the new name as form
     * fields. Both callbacks restore the label.
     */
    private void renameDevice(String url, String userId, String deviceId, String deviceName) {
        tvCameraName.setVisibility(View.GONE);
        camera_name_loadingview.setVisibility(View.VISIBLE);
        camera_name_loadingview.startAnimation();

        Map<String, String> params = new HashMap<>();
        params.put("uId", userId);
        params.put("deviceId", deviceId);
        params.put("deviceName", deviceName);
        OkHttp3Utils.getInstance().doPost(url, params, new GsonObjectCallback<BaseBean>() {

            @Override
            public void onUi(BaseBean baseBean) {

                // UI updates are skipped once the activity is finishing, so a late response does
                // not touch a closing screen.
                if (SettingActivity.this != null && !SettingActivity.this.isFinishing()) {
                    tvCameraName.setVisibility(View.VISIBLE);
                    camera_name_loadingview.setVisibility(View.GONE);
                    camera_name_loadingview.stopAnimation();

                    // The response is checked in two steps: first is_success must be 1, then a
                    // non-null errorCode inside that success is treated as needing a new login.
                    // That clears USERUID to 0, opens the login screen and finishes.
                    int isSuccess = baseBean.getIs_success();
                    if (isSuccess == 1) {
                        if (baseBean.getErrorCode() != null) {
                            ToastUtil.customToastView(context, SettingActivity.this.getString(R.string.Log_in_again));
                            UtilSharedPreference.saveInt(SettingActivity.this, "USERUID", 0);
                            JumpActivityManager.getInstance().jumLoginActivity(context);
                            ScreenSwitch.finish(SettingActivity.this);
                            return;
                        }

                        // deviceName here is the method parameter, so the label shows the new name
                        // with the sort prefix when one exists. The deviceName field is left
                        // unchanged.
                        tvCameraName.setText(TextUtils.isEmpty(sort) ? deviceName : sort+"-"+deviceName);

                        // Posts an event so whatever listens for DeviceFragmentRefreshMessageEvent
                        // can reload its device list with the new name.
                        EventBus.getDefault().post(new DeviceFragmentRefreshMessageEvent());
                        ToastUtil.showShort(SettingActivity.this, getString(R.string.successfully_modified));
                    } else {
                        ToastUtil.showShort(SettingActivity.this, getString(R.string.the_modification_failed_please_try_again));
                    }
                } else {
                    return;
                }
            }

            @Override
            public void onFailed(Call call, IOException e) {
                // The label is restored before the finishing check. The toast then tells a server
                // failure apart from a missing connection.
                tvCameraName.setVisibility(View.VISIBLE);
                camera_name_loadingview.setVisibility(View.GONE);
                camera_name_loadingview.stopAnimation();

                if (SettingActivity.this != null && !SettingActivity.this.isFinishing()) {
                    if (NetWorkSpeedUtils.isConnected()) {
                        ToastUtil.customToastView(SettingActivity.this, SettingActivity.this.getResources().getString(R.string.failed_to_request_data));
                    } else {
                        ToastUtil.customToastView(context, context.getResources().getString(R.string.no_net));
                    }
                } else {
                    return;
                }
            }
        });
    }

    /**
     * Posts userId and deviceId to the server. A successful response without errorCode sends the
     * reset command to the camera; a response with one forces a new login, and any other failure
     * shows the server's message.
     */
    private void requestFactoryResrt(String url, String deviceId, String userId) {
        Map<String, String> params = new HashMap<>();
        params.put("userId", userId);
        params.put("deviceId", deviceId);

        OkHttp3Utils.getInstance().doPost(url, params, new GsonObjectCallback<BaseBean>() {
            @Override
            public void onUi(BaseBean baseBean) {
                if (baseBean.getErrorCode() != null) {
                    ToastUtil.customToastView(context, SettingActivity.this.getString(R.string.Log_in_again));
                    UtilSharedPreference.saveInt(SettingActivity.this, "USERUID", 0);
                    JumpActivityManager.getInstance().jumLoginActivity(context);
                    ScreenSwitch.finish(SettingActivity.this);
                    return;
                }
                if (baseBean.getIs_success() != 1) {
                    ToastUtil.customToastView(context, baseBean.getMessage());
                    return;
                }


                // Sending "RESET_ALL" does not finish the screen. That happens only when a
                // "resetALL" event reports success.
                mCamera.TK_sendIOCtrlToChannel(mSelectedChannel, 800, MqttHelper.getInstance().publishTutk("RESET_ALL", deviceId, true).getBytes());
            }

            @Override
            public void onFailed(Call call, IOException e) {
                if (NetWorkSpeedUtils.isConnected()) {
                    ToastUtil.customToastView(SettingActivity.this, SettingActivity.this.getResources().getString(R.string.failed_to_request_data));
                } else {
                    ToastUtil.customToastView(context, context.getResources().getString(R.string.no_net));
                }
            }
        });
    }

    /**
     * Creates the loading dialog once with a fixed text color and reuses it on later calls.
     */
    private void showLoadingDialog() {
        if (loadingDialog == null) {
            loadingDialog = Mydialog.getInstance().JuhuaDialog(this, getString(R.string.dialog_loading), getResources().getColor(R.color.text_black_lightblack));
        }
        loadingDialog.show();
    }

    private void dismissLoadingDialog() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }


    /**
     * Returns every cached setting to the caller under the keys it was launched with, except the
     * id, which goes under "DEVICEID". The result code is 2, not RESULT_OK.
     */
    @Override
    public void onBackPressed() {
        Bundle bundle = new Bundle();
        bundle.putString("DEVICEID", deviceId);
        // String.valueOf on a null field gives the text "null", not a null extra.
        bundle.putString("LUMI", String.valueOf(deviceLUMI));
        bundle.putString("CONT", String.valueOf(deviceCONT));
        bundle.putString("SATU", String.valueOf(deviceSATU));
        bundle.putString("MUTE", String.valueOf(deviceMUTE));
        bundle.putString("FV", String.valueOf(deviceFV));
        bundle.putString("FH", String.valueOf(deviceFH));
        bundle.putString("LED", String.valueOf(deviceLED));
        bundle.putString("PT", String.valueOf(devicePT));
        bundle.putString("FC", String.valueOf(deviceFC));
        bundle.putString("record_time", recordTime);
        bundle.putString("UTIME", deviceUTIME);
        bundle.putString("PETSDEFE", petsdefe);
        bundle.putString("CARSDEFE", carsdefe);
        bundle.putString("armingArea", armingArea);
        bundle.putString("DEFE", deviceDEFE);
        bundle.putString("articleMonitor", articleMonitor);
        bundle.putString("ENCODE_FORMAT",encodeFormat);
        Intent i = new Intent();
        i.putExtras(bundle);
        setResult(2, i);
        finish();
    }

    @Override
    public void onLeftViewClick(View view) {
        // The title bar's back arrow follows the same path as the system back key, so the caller
        // always gets the settings bundle.
        onBackPressed();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Pairs with the registration in onStart, so this screen receives no events while it is
        // stopped.
        EventBus.getDefault().unregister(this);
    }



    @Override
    protected void onDestroy() {
        super.onDestroy();
        dismissLoadingDialog();
        // Stops channel 0 and disconnects only if a camera was ever received.
        if (mCamera != null) {
            mCamera.TK_stop(0);
            mCamera.TK_disconnect();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are used only when the child returns RESULT_OK. Missing keys come back as null,
        // and null overwrites the field.
        switch (requestCode) {
            case REQUEST_CODE_PICTURE_AND_SOUND:
                if (resultCode == RESULT_OK) {
                    Bundle bundle = data.getExtras();
                    // deviceId is overwritten by the child's value. Later commands and URLs use
                    // whatever id the child returned.
                    deviceId = bundle.getString("deviceId");
                    deviceLUMI = bundle.getString("LUMI");
                    deviceCONT = bundle.getString("CONT");
                    deviceSATU = bundle.getString("SATU");
                    deviceMUTE = bundle.getString("MUTE");
                    deviceFV = bundle.getString("FV");
                    deviceFH = bundle.getString("FH");
                    deviceFC = bundle.getString("FC");
                    devicePT = bundle.getString("PT");
                }
                break;
            case REQUEST_CODE_CAMERA_WORKING_SCHEDULE:
                if (resultCode == RESULT_OK) {
                    Bundle bundle = data.getExtras();
                    deviceId = bundle.getString("deviceId");
                    deviceUTIME = bundle.getString("UTIME");
                }
                break;
            case REQUEST_CODE_FIRMWARE_UPDATE:
                if (resultCode == RESULT_OK) {
                    // A successful firmware update closes this screen without setting a result
                    // here.
                    finish();
                }
                break;
            case REQUEST_CODE_NAS_HARD_DISK_CONFIG:
                if (resultCode == RESULT_OK) {
                    Bundle bundle = data.getExtras();
                    deviceId = bundle.getString("deviceId");
                    deviceNFS = bundle.getString("NFS");
                }
                break;
            case REQUEST_CODE_DETECTION_CONFIG:
                if (resultCode == RESULT_OK) {
                    Bundle bundle = data.getExtras();
                    carsdefe = bundle.getString("CARSDEFE");
                    petsdefe = bundle.getString("PETSDEFE");
                    articleMonitor = bundle.getString("articleMonitor");
                    armingArea = bundle.getString("armingArea");
                    deviceDEFE = bundle.getString("DEFE");
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

        switch (buttonView.getId()) {

        }
    }
    private String duration_msg;
    private boolean isFirst = true;

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onGetCameraMsg(CameraEventBus bytes) {
        if(mCamera == null){
            mCamera = bytes.getCamera();
            EventBus.getDefault().postSticky(new SettingActivityCameraEventBus(mCamera));
        }
        EventBus.getDefault().removeStickyEvent(bytes);
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onGetEventBusMsg(BaseEventBusMsgEvent onGetMessageEvents) {
        if (onGetMessageEvents.getType().equals("deviceStatue")) {
            // The object is turned into a string and parsed with Gson into DeviceOnline. Each
            // getter replaces the matching cached field, so the values onBackPressed returns stay
            // current.
            DeviceOnline deviceOnline = new Gson().fromJson(onGetMessageEvents.getObject().toString(), DeviceOnline.class);
            if (deviceOnline != null) {
                deviceLED = deviceOnline.getLED();
                recordTime = deviceOnline.getRECORDTIME();
                deviceLUMI = deviceOnline.getLUMI();
                deviceCONT = deviceOnline.getCONT();
                deviceSATU = deviceOnline.getSATU();
                // The MUTE field takes its value from the status message's AUDIO value.
                deviceMUTE = deviceOnline.getAUDIO();
                deviceFV = deviceOnline.getFV();
                deviceFH = deviceOnline.getFH();
                deviceFC = deviceOnline.getFC();
                devicePT = deviceOnline.getPT();
                deviceVer = deviceOnline.getVER();
                deviceNFS = deviceOnline.getNFS();
                deviceUTIME = deviceOnline.getUTIME();
                rtspAddress = deviceOnline.getRTSP();
                carsdefe = deviceOnline.getCARSDEFE();
                petsdefe = deviceOnline.getPETSDEFE();
                // The armingArea and articleMonitor fields are filled from USNWYJ_SHOW and
                // UWPJK_SHOW respectively.
                armingArea = deviceOnline.getUSNWYJ_SHOW();
                articleMonitor = deviceOnline.getUWPJK_SHOW();
                deviceDEFE = deviceOnline.getDEFE();
                encodeFormat = deviceOnline.getSET_ENCODE_H265();
                // Refreshes the label and ends any spinner that setEncodeFormat left running.
                showEncodeFormat(encodeFormat);
            }

        } else if (onGetMessageEvents.getType().equals("resetALL")) {


            try {
                JSONObject json = new JSONObject(onGetMessageEvents.getObject().toString());
                // Only "success" equal to "1" counts as a completed reset. That sets the reset
                // result code and closes the screen; any other value shows a failure toast. JSON
                // parse errors are printed and ignored.
                resetFactory = json.getString("success");
                if (resetFactory.equals("1")) {
                    setResult(REQUEST_RESET_FACTORY);
                    finish();
                } else {
                    ToastUtil.customToastView(context,context.getResources().getString(R.string.factory_reset_failed));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // The sticky event is removed after handling, whatever its type, so the same message is
        // not replayed on the next onStart.
        EventBus.getDefault().removeStickyEvent(onGetMessageEvents);
    }
}
