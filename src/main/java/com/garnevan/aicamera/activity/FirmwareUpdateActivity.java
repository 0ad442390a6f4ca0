/*
 * Runs the firmware upgrade screen for one device. The intent extras give the device's current
 * version and the newest version, and comparing them decides whether the update button is enabled.
 * Tapping the button posts a request for the firmware URL, then sends a "SYS_UPDATE" command to
 * the device, either over MQTT or through the camera channel depending on the device version.
 * While the download runs, canExit blocks the back key and screen taps, and a five-minute handler
 * message switches the screen to a failure state. An OTA value of "1" arriving through EventBus
 * cancels that message, shows success and closes the screen five seconds later.
 */
package com.garnevan.aicamera.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.garnevan.aicamera.R;
import com.garnevan.aicamera.base.BaseActivity;
import com.garnevan.aicamera.base.BaseUrl;
import com.garnevan.aicamera.base.Constants;
import com.garnevan.aicamera.bean.DeviceOnline;
import com.garnevan.aicamera.bean.UpgradeFirmwareUrlBean;
import com.garnevan.aicamera.eventBusEvent.BaseEventBusMsgEvent;
import com.garnevan.aicamera.eventBusEvent.SettingActivityCameraEventBus;
import com.garnevan.aicamera.mqtt.MqttHelper;
import com.garnevan.aicamera.net.OkHttp3Utils;
import com.garnevan.aicamera.utils.GsonObjectCallback;
import com.garnevan.aicamera.utils.JumpActivityManager;
import com.garnevan.aicamera.utils.LogUtils;
import com.garnevan.aicamera.utils.Mydialog;
import com.garnevan.aicamera.utils.ScreenSwitch;
import com.garnevan.aicamera.utils.ToastUtil;
import com.garnevan.aicamera.utils.UtilSharedPreference;
import com.garnevan.aicamera.view.TitleLayout;
import com.tutk.MyIOTC.MyCamera;

import java.io.IOException;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Call;

import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

/*固件升级页面*/
public class FirmwareUpdateActivity extends BaseActivity implements TitleLayout.OnLeftViewClickListener, TitleLayout.OnRightViewClickListener {

    @BindView(R.id.tl_firmware_update)
    TitleLayout tl;
    @BindView(R.id.iv_new_version)
    ImageView ivNewVersion;
    @BindView(R.id.tv_version)
    TextView tvVersion;
    @BindView(R.id.btn_update)
    Button btnUpdate;
    //判断是不是新版本描述
    @BindView(R.id.tv_version_status)
    TextView tvVersionStatus;
    @BindView(R.id.tv_new_version)
    TextView tvNewVersion;
    @BindView(R.id.gifImageView)
    GifImageView gifImageView;
    private String deviceId = "";
    private String deviceVersion = "";
    private String new_version = "";//获取固件最新版本号（云端）
    private String deviceAAC = "";
    private String devicePWD = "";
    /**
     * Channel passed to TK_sendIOCtrlToChannel on the camera path; it is 0 when the
     * "cover_channel" extra is absent.
     */
    private int mSelectedChannel = 0;
    /**
     * Set only by onGetCameraMsg from a sticky EventBus event; startUpgradeFirmware reads it on
     * the camera-channel path.
     */
    private MyCamera myCamera;
    //下载最新固件地址
    private String url = "";
    //低于此版本的设备需要通过MQTT发布固件升级命令
    private int needMqttToUpdateVersion = 20191101;
    /**
     * Created on the first showDialog call and reused after that; it is dismissed when each
     * response arrives and in onDestroy.
     */
    private Dialog loadingDialog = null;
    //是否可退出固件升级
    private boolean canExit = true;
    //正在下载状态下，间隔toast显示时间
    private long mLastClickTimeMillis;
    /**
     * startUpgradeFirmware queues this code with a five-minute delay, and either success
     * subscriber removes it; if it fires first, the screen shows the download-failed state.
     */
    private static final int HANDLER_CODE_DOWNLOAD_FAIL = 0x124;
    /**
     * Holds the five-second auto-exit scheduled after success; it is cancelled before being
     * replaced and in onDestroy.
     */
    private Timer timer;
    //是否是 点击发起固件升级
    private boolean isClickUpdate = false;
    /**
     * Sent as "versionType" in the firmware URL request; it is an empty string when the extra is
     * missing.
     */
    private String mVersionType;

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // On timeout the GIF is swapped for the failed icon and the button comes back labelled
            // for re-download. canExit is set to true, so back and taps work again.
            if (msg.what == HANDLER_CODE_DOWNLOAD_FAIL) {
                ivNewVersion.setImageResource(R.drawable.firmware_update_ic_new_version_download_failed);
                ivNewVersion.setVisibility(View.VISIBLE);
                gifImageView.setVisibility(View.GONE);
                // The status text is anchored BELOW whichever of the icon or the GIF is showing;
                // the old BELOW rule is removed before the new anchor is added.
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) tvVersionStatus.getLayoutParams();
                layoutParams.removeRule(RelativeLayout.BELOW);
                layoutParams.addRule(RelativeLayout.BELOW, R.id.iv_new_version);
                tvVersionStatus.setLayoutParams(layoutParams);
                tvVersionStatus.setText(R.string.setting_firmware_download_failed);
                btnUpdate.setText(R.string.firmware_update_re_download);
                btnUpdate.setVisibility(View.VISIBLE);
                canExit = true;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_firmware_update);
        ButterKnife.bind(this);
        // initData must run before initView, because initView compares the version strings it
        // fills in. If initData calls finish(), the two following calls still run with the fields'
        // default values.
        initData();
        initView();
        initListener();
    }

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
        // Missing extras fall back to defaults: VER becomes "0", the device name and password come
        // from Constants, and the latest version and version type become empty.
        deviceVersion = bundle.getString("VER", "0");
        new_version = bundle.getString("firmware_latest_version", "");
        mVersionType = bundle.getString("version_type", "");
        deviceAAC = bundle.getString("tutk_aac", Constants.DEVICE_NAME);
        devicePWD = bundle.getString("tutk_pwd", Constants.DEVICE_PWD);
        mSelectedChannel = bundle.getInt("cover_channel", 0);
    }

    private void initView() {
        // The versions are compared as integers. For example, VER "20191020" with latest
        // "20200315" enables the button. An equal or higher device version, or an empty latest
        // version, shows "latest version" and disables it.
        if (!TextUtils.isEmpty(deviceVersion) && !TextUtils.isEmpty(new_version) && Integer.valueOf(deviceVersion) < Integer.valueOf(new_version)) {//是新版本可以升级
            tvVersionStatus.setText(R.string.firmware_update_discover_new_version);
            btnUpdate.setBackgroundResource(R.drawable.firmware_update_bg_btn_update_nor);
            btnUpdate.setEnabled(true);
        } else {//是最新版本
            tvVersionStatus.setText(R.string.latest_version);
            btnUpdate.setBackgroundResource(R.drawable.firmware_update_bg_btn_update_disable);
            btnUpdate.setEnabled(false);
        }
        // With no latest version known, the current version fills both slots of the format string
        // and the "v" label.
        if (new_version.isEmpty()) {
            tvNewVersion.setText("v" + deviceVersion);
            tvVersion.setText(String.format(getString(R.string.setting_firmware_version_info), deviceVersion, deviceVersion));
        } else {
            tvNewVersion.setText("v" + new_version);
            tvVersion.setText(String.format(getString(R.string.setting_firmware_version_info), deviceVersion, new_version));
        }
    }

    private void initListener() {
        tl.setOnLeftViewClickListener(this);
        tl.setOnRightViewClickListener(this);
    }

    @OnClick({R.id.btn_update})
    public void onViewClicked(View view) {
        // Clicks arrive through the debounced listener that the generated binding attaches to
        // btn_update.
        switch (view.getId()) {
            case R.id.btn_update:
                getUpgradeFirmwareUrl();
                break;
        }
    }

    private void getUpgradeFirmwareUrl() {
        // The button is hidden while the request is pending so it cannot start a second request;
        // each branch that does not start the upgrade makes it visible again.
        showDialog();
        btnUpdate.setVisibility(View.GONE);
        HashMap<String, String> params = new HashMap<>();
        params.put("userId", String.valueOf(UtilSharedPreference.getIntValue(this, "USERUID")));
        params.put("versionType", mVersionType);
        // POSTs userId and versionType to a path that ends with the latest version number; the
        // response is parsed into UpgradeFirmwareUrlBean.
        OkHttp3Utils.getInstance().doPost(BaseUrl.getUrl("/version_1/app/getVersionUrl/" + new_version), params, new GsonObjectCallback<UpgradeFirmwareUrlBean>() {
            @Override
            public void onUi(UpgradeFirmwareUrlBean bean) {
                // Responses that arrive while the activity is finishing are ignored, so no views
                // or dialogs are touched after close.
                if (FirmwareUpdateActivity.this != null && !FirmwareUpdateActivity.this.isFinishing()) {
                    // Set on every parsed response, so a later onBackPressed returns RESULT_OK
                    // instead of going through ScreenSwitch.finish.
                    isClickUpdate = true;
                    dismissLoadingDialog();
                    if (1 == bean.getIs_success()) {
                        // A success flag with a non-null errorCode is handled as an expired login:
                        // the stored user id is reset to 0, the login screen opens and this one
                        // closes.
                        if (bean.getErrorCode() != null) {
                            ToastUtil.customToastView(context, context.getResources().getString(R.string.Log_in_again));
                            UtilSharedPreference.saveInt(context, "USERUID", 0);
                            JumpActivityManager.getInstance().jumLoginActivity(context);
                            ScreenSwitch.finish(context);
                        } else {
                            UpgradeFirmwareUrlBean.DataBean data = bean.getData();
                            if (data != null) {
                                startUpgradeFirmware(data.getUrl());
                            } else {
                                btnUpdate.setVisibility(View.VISIBLE);
                            }
                        }
                    } else {
                        btnUpdate.setVisibility(View.VISIBLE);
                        // Any exception from showing the server message is logged and swallowed.
                        try {
                            ToastUtil.showShort(FirmwareUpdateActivity.this, bean.getMessage());
                        } catch (Exception e) {
                            LogUtils.e("Exception=" + e);
                        }
                    }
                }
            }

            @Override
            public void onFailed(Call call, IOException e) {
                if (FirmwareUpdateActivity.this != null && !FirmwareUpdateActivity.this.isFinishing()) {
                    dismissLoadingDialog();
                    // On a network failure the user sees a generic message, and the button returns
                    // so they can try again.
                    ToastUtil.showShort(FirmwareUpdateActivity.this, getResources().getString(R.string.failed_to_request_data));
                    btnUpdate.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    private void showDialog() {
        if (loadingDialog == null) {
            // The loading dialog is built once with the loading text and colour, then kept in
            // loadingDialog.
            loadingDialog = Mydialog.getInstance().JuhuaDialog(this, getResources().getString(R.string.dialog_loading), getResources().getColor(R.color.text_black_lightblack));
        }
        loadingDialog.show();
    }

    private void dismissLoadingDialog() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    /**
     * 发起固件升级
     */
    private void startUpgradeFirmware(String url) {
        this.url = url;
        // The command has the form "SYS_UPDATE,<latest version>,<url>", for example
        // "SYS_UPDATE,20200315,<url>".
        String sysUpdateCmd = "SYS_UPDATE," + new_version + "," + url;
        // A device below needMqttToUpdateVersion gets the command published over MQTT for
        // deviceId. For example, VER 20190815 is below 20191101 and goes over MQTT, while 20191101
        // or later is sent over the camera channel as IO control type 800 with the bytes from
        // publishTutk.
        if (!TextUtils.isEmpty(deviceVersion) && Integer.valueOf(deviceVersion) < needMqttToUpdateVersion) {//通过mqtt发布固件升级命令
            MqttHelper.getInstance().publish(deviceId, sysUpdateCmd);
        } else {//通过stk发布固件升级命令
            myCamera.TK_sendIOCtrlToChannel(mSelectedChannel, 800, MqttHelper.getInstance().publishTutk(sysUpdateCmd, deviceId, true).getBytes());
        }
        ///发起固件升级以后，以下是UI界面的 更改。
        ///将返回按钮设置为不可点击 ，按返回键弹出提示正在下载
        ivNewVersion.setVisibility(View.GONE);
        //版本号 隐藏
        tvNewVersion.setVisibility(View.GONE);
        // The screen switches to the downloading state: the icon and version label are hidden, and
        // the animated GIF is shown with the status text below it.
        gifImageView.setVisibility(View.VISIBLE);
        startGif();
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) tvVersionStatus.getLayoutParams();
        layoutParams.removeRule(RelativeLayout.BELOW);
        layoutParams.addRule(RelativeLayout.BELOW, R.id.gifImageView);
        tvVersionStatus.setLayoutParams(layoutParams);
        tvVersionStatus.setText(R.string.setting_firmware_download_processing);
        // From here, dispatchKeyEvent and dispatchTouchEvent swallow input until success or the
        // failure message sets canExit back to true.
        canExit = false;
        //发送5分钟 下载固件延时操作
        mHandler.sendEmptyMessageDelayed(HANDLER_CODE_DOWNLOAD_FAIL, 5 * 60 * 1000);
    }

    @Override
    public void onLeftViewClick(View v) {
        // The toolbar back button shares the onBackPressed path. During a download it cannot be
        // tapped, because touches are intercepted.
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        // After a URL response, closing returns RESULT_OK to the caller; otherwise the screen
        // closes through ScreenSwitch.finish.
        if (isClickUpdate) {
            setResult(RESULT_OK);
            finish();
        } else {
            ScreenSwitch.finish(this);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // This subscribes only between onStart and onStop. Sticky events posted while the screen
        // is stopped are delivered at the next registration.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mHandler != null) {
            // Clearing the queue keeps the pending five-minute failure message from touching views
            // after destroy.
            mHandler.removeCallbacksAndMessages(null);
        }
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (gifImageView != null && gifImageView.getDrawable() instanceof GifDrawable) {
            ((GifDrawable) gifImageView.getDrawable()).recycle();
        }
        dismissLoadingDialog();
    }

    /**
     * 收到 OTA 升级成功推送，修改下载固件的UI界面
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onGetEventBusMsg(BaseEventBusMsgEvent event) {
        // Only "deviceStatue" events are parsed. Their object is read as JSON, and an "OTA" value
        // of "1" marks success. A missing OTA key throws JSONException, which is caught, and other
        // values leave the screen unchanged.
        if (event.getType().equals("deviceStatue")) {
            try {
                JSONObject jsonObject = new JSONObject(event.getObject().toString());
                String ota = jsonObject.getString("OTA");
                if (ota.equals("1")) {
                    ivNewVersion.setImageResource(R.drawable.firmware_update_ic_new_version_download_success);
                    ivNewVersion.setVisibility(View.VISIBLE);
                    gifImageView.setVisibility(View.GONE);
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) tvVersionStatus.getLayoutParams();
                    layoutParams.removeRule(RelativeLayout.BELOW);
                    layoutParams.addRule(RelativeLayout.BELOW, R.id.iv_new_version);
                    tvVersionStatus.setLayoutParams(layoutParams);
                    tvVersionStatus.setText(R.string.setting_firmware_download_complete);
                    //移除下载失败的延时操作
                    mHandler.removeMessages(HANDLER_CODE_DOWNLOAD_FAIL);
                    canExit = true;
                    //设置timer 应用退出
                    if (timer != null) {
                        timer.cancel();
                    }
                    timer = new Timer();
                    TimerTask timerTask = new TimerTask() {
                        @Override
                        public void run() {
                            onBackPressed();
                        }
                    };
                    // Five seconds after success, the timer's thread calls onBackPressed to close
                    // the screen.
                    timer.schedule(timerTask, 5 * 1000);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // The sticky event is removed whatever its type, so it is not delivered again on the next
        // onStart.
        EventBus.getDefault().removeStickyEvent(event);
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void messageEventBus(MqttMessage mqttMessage) {
        // The same success handling runs for a raw MQTT message. Its text is parsed as
        // DeviceOnline JSON, and any parse error is logged. The sticky copy is removed both before
        // and after handling.
        EventBus.getDefault().removeStickyEvent(mqttMessage);
        Log.e("TAG", "获取固件升级设备的返回值 :" + mqttMessage.toString());
        try {
            Gson gson = new Gson();
            DeviceOnline deviceOnline = gson.fromJson(mqttMessage.toString(), DeviceOnline.class);
            if ("1".equals(deviceOnline.getOTA())) {
                ivNewVersion.setImageResource(R.drawable.firmware_update_ic_new_version_download_success);
                ivNewVersion.setVisibility(View.VISIBLE);
                gifImageView.setVisibility(View.GONE);
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) tvVersionStatus.getLayoutParams();
                layoutParams.removeRule(RelativeLayout.BELOW);
                layoutParams.addRule(RelativeLayout.BELOW, R.id.iv_new_version);
                tvVersionStatus.setLayoutParams(layoutParams);
                tvVersionStatus.setText(R.string.setting_firmware_download_complete);
                //移除下载失败的延时操作
                mHandler.removeMessages(HANDLER_CODE_DOWNLOAD_FAIL);
                canExit = true;
                //设置timer 应用退出
                if (timer != null) {
                    timer.cancel();
                }
                timer = new Timer();
                TimerTask timerTask = new TimerTask() {
                    @Override
                    public void run() {
                        onBackPressed();
                    }
                };
                timer.schedule(timerTask, 5 * 1000);
            }
        } catch (Exception e) {
            LogUtils.e("Exception=" + e);
        }
        EventBus.getDefault().removeStickyEvent(mqttMessage);
    }

    /**
     * 返回按钮在固件升级完成之前，不可返回，而且点击后以toast形式提示
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // While a download runs, the back key is consumed and only a throttled toast is shown.
        // Both the down and up events come through here, and the throttle keeps them from showing
        // two toasts.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && canExit == false) {
            showToastAfterSpecifiedTime();
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * 时间间隔toast提示
     */
    private void showToastAfterSpecifiedTime() {
        long currentTimeMillis = System.currentTimeMillis();
        // Toasts are at least five seconds apart. For example, presses at 0 s, 3 s and 6 s show
        // toasts at 0 s and 6 s. mLastClickTimeMillis starts at 0, so the first press always shows
        // one.
        if (currentTimeMillis - mLastClickTimeMillis >= 5000) {
            mLastClickTimeMillis = currentTimeMillis;
            ToastUtil.showLong(FirmwareUpdateActivity.this, getString(R.string.downloading_firmware_please_wait));
        }
    }

    /**
     * 在正在下载固件阶段，禁止屏幕点击。而且点击屏幕后以toast形式提示
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only ACTION_DOWN is intercepted while downloading. It is not passed on to the views, so
        // no tap can start on them.
        if (ev.getAction() == MotionEvent.ACTION_DOWN && canExit == false) {
            showToastAfterSpecifiedTime();
            return false;
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * 获取设备相关信息
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onGetCameraMsg(SettingActivityCameraEventBus event) {
        // The camera must arrive before the upgrade starts, because the camera-channel branch of
        // startUpgradeFirmware uses it.
        myCamera = event.getCamera();
    }

    //gif 动画加载和显示过程
    private void startGif() {
        GifDrawable gifDrawable;
        try {
            // The drawable is created, attached to gifImageView and started.
            gifDrawable = new GifDrawable(getResources(), R.drawable.firmware_update);
            gifImageView.setImageDrawable(gifDrawable);
            gifDrawable.start();
        } catch (IOException e) {
            // If the GIF resource cannot be loaded, the view stays visible with no animation.
            e.printStackTrace();
        }
    }

    @Override
    public void onRightViewClick(View v) {
        //跳转H5 界面信息
        Bundle bundle = new Bundle();
        // Opens the H5 screen through JumpActivityManager with code 9 in the bundle.
        bundle.putInt("code", 9);
        JumpActivityManager.getInstance().jumH5Activity(this, bundle);
    }
}
