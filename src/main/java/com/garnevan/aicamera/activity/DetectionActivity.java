/*
 * Shows the detection settings for one camera device. The launching Intent's extras supply five
 * on/off flags, stored as "1"/"0" strings, and these set the switches. Each switch tap updates its
 * flag and sends a command string to the camera on the selected channel. The camera object comes
 * from a sticky EventBus event, which is delivered once onStart registers. Two rows open
 * LiveViewActivity with the device's viewing credentials. Leaving the screen returns the current
 * flags to the caller as an OK result, under the same keys they arrived with.
 */
package com.garnevan.aicamera.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Switch;

import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.garnevan.aicamera.R;
import com.garnevan.aicamera.base.BaseActivity;
import com.garnevan.aicamera.eventBusEvent.SettingActivityCameraEventBus;
import com.garnevan.aicamera.mqtt.MqttHelper;
import com.garnevan.aicamera.view.TitleLayout;
import com.tutk.MyIOTC.MyCamera;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * @Package: com.garnevan.aicamera.activity
 * @ClassName: DetectionActivity
 * @Description: 检测设置
 */
public class DetectionActivity extends BaseActivity {

    @BindView(R.id.tl_intelligent_detection)
    TitleLayout title;

    @BindView(R.id.switch_pet_detection)
    Switch switch_pet_detection;
    @BindView(R.id.switch_vehicle_detection)
    Switch switch_vehicle_detection;
    @BindView(R.id.switch_detection_area_detection)
    Switch switch_detection_area_detection;
    @BindView(R.id.switch_display_area)
    Switch switch_display_area;
    @BindView(R.id.switch_pedestrian_detection)
    Switch switch_pedestrian_detection;
    /**
     * Rows that hold the vehicle and pet switches; initData hides both when versionType is below
     * 5.
     */
    @BindView(R.id.rl_vehicle_detection)
    RelativeLayout carDetection;
    @BindView(R.id.rl_pet_detection)
    RelativeLayout petDetection;


    /**
     * The flag fields below count "1" as on and anything else as off. They are read from the
     * launch extras, changed by onClick and sent back by onBackPressed.
     */
    private String deviceId = "";
    private String carsdefe = "";//车检
    private String petsdefe = "";//宠物
    private String articleMonitor = "";//物品监控
    private String areaMonitor = "";//区域监控
    private String pedestrianDetection = "";//行人检测
    private String deviceDEFE = "";//是否布防
    /**
     * Parsed from the "version_type" extra; it only decides whether the vehicle and pet rows are
     * shown.
     */
    private int versionType = 0;
    private String deviceAcc = "";//tutk观看账号
    private String devicePwd = "";//tutk观看密码
    private String deviceNickName = "";//设备昵称
    /**
     * Channel that every switch command goes to; it is also passed on to LiveViewActivity.
     */
    private int mSelectedChannel = 0;//通道
    /**
     * Only onGetCameraMsg sets this; it stays null until a SettingActivityCameraEventBus event is
     * received.
     */
    private MyCamera mCamera;

    /**
     * Overwritten with the newest instance on every onCreate.
     */
    private static DetectionActivity activity;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detection);
        activity = this;
        // Views must be bound before initEvent and initData, because both touch the bound fields
        // right away.
        ButterKnife.bind(this);
        initEvent();
        initData();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registering here delivers any camera event that was already posted as sticky, so mCamera
        // is set when the screen starts. Unregistering in onStop stops updates while the screen is
        // hidden.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onDestroy() {
        if (activity == this) {
            activity = null;
        }
        super.onDestroy();
    }

    private void initEvent() {
        title.setOnLeftViewClickListener(new TitleLayout.OnLeftViewClickListener() {
            @Override
            public void onLeftViewClick(View view) {
                // The back arrow goes through onBackPressed, so the flags are returned exactly as
                // they are for the system back key.
                onBackPressed();
            }
        });
    }

    /**
     * Copies the launch extras into the fields, then sets row visibility and each switch's checked
     * state from them. With no extras at all, every flag stays "", so every switch starts
     * unchecked.
     */
    private void initData() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            carsdefe = bundle.getString("CARSDEFE");
            petsdefe = bundle.getString("PETSDEFE");
            deviceId = bundle.getString("deviceId");
            areaMonitor = bundle.getString("armingArea");//区域侦测
            articleMonitor = bundle.getString("articleMonitor");//物品监控
            mSelectedChannel = bundle.getInt("cover_channel");
            deviceDEFE = bundle.getString("DEFE");
            String type = bundle.getString("version_type");
            // A missing "version_type" counts as "0". For example, null becomes "0", which parses
            // to 0 and hides the vehicle and pet rows. A non-numeric string makes parseInt throw
            // NumberFormatException.
            versionType = Integer.parseInt(type != null ? type : "0");
            deviceAcc = bundle.getString("tutk_aac");//tutk观看账号
            devicePwd = bundle.getString("tutk_pwd");//tutk观看密码
            deviceNickName = bundle.getString("nick_name");//设备昵称
        }
        // For example, version "5" keeps both rows visible, while "4" hides them. Their flags are
        // still read and returned either way.
        if (versionType < 5) {
            carDetection.setVisibility(View.GONE);
            petDetection.setVisibility(View.GONE);
        }
        //车检
        if (carsdefe.equals("1"))
            switch_vehicle_detection.setChecked(true);
        else
            switch_vehicle_detection.setChecked(false);
        //宠物
        if (petsdefe.equals("1"))
            switch_pet_detection.setChecked(true);
        else
            switch_pet_detection.setChecked(false);
        //区域侦测
        if (areaMonitor.equals("1"))
            switch_detection_area_detection.setChecked(true);
        else
            switch_detection_area_detection.setChecked(false);
        //物品监控
        if (articleMonitor.equals("1"))
            switch_display_area.setChecked(true);
        else
            switch_display_area.setChecked(false);
        //行人检测
        if (deviceDEFE.equals("1"))
            switch_pedestrian_detection.setChecked(true);
        else
            switch_pedestrian_detection.setChecked(false);
    }

    /**
     * When this runs, a switch has already flipped its own checked state, so isChecked() gives the
     * new value. Each branch stores that value as "1"/"0" and sends the matching command:
     * MqttHelper.publishTutk builds it from the command text and deviceId, and it is sent as bytes
     * with code 0x320 to mSelectedChannel.
     */
    @Override
    @OnClick({R.id.switch_start_monitor, R.id.switch_display_area,
            R.id.switch_pedestrian_detection, R.id.switch_pet_detection, R.id.switch_vehicle_detection,
            R.id.switch_detection_area_detection, R.id.rl_regional_monitor_settings, R.id.rl_area_detection_settings})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rl_regional_monitor_settings:
                // The regional monitor settings row passes 2 and the area detection settings row
                // passes 1; LiveViewActivity receives it as "dev_type".
                jumpToLiveViewActivity(2);
                break;
            case R.id.rl_area_detection_settings:
                jumpToLiveViewActivity(1);
                break;
            case R.id.switch_start_monitor://布防撤防
                // Has a click binding but changes no state and sends nothing.
                break;
            case R.id.switch_display_area://物品监控
                if (switch_display_area.isChecked()) {
                    switch_display_area.setChecked(true);
                    articleMonitor = "1";
                    mCamera.TK_sendIOCtrlToChannel(mSelectedChannel, 0x320, MqttHelper.getInstance().publishTutk("UWPJK_SHOW,1", deviceId, true).getBytes());//开启
                } else {
                    switch_display_area.setChecked(false);
                    articleMonitor = "0";
                    mCamera.TK_sendIOCtrlToChannel(mSelectedChannel, 0x320, MqttHelper.getInstance().publishTutk("UWPJK_SHOW,0", deviceId, true).getBytes());//关闭
                }
                break;
            case R.id.switch_pedestrian_detection://行人检测
                if (switch_pedestrian_detection.isChecked()) {
                    switch_pedestrian_detection.setChecked(true);
                    deviceDEFE = "1";
                    // The pedestrian switch is stored in the deviceDEFE flag. It sends the
                    // START_DEFENCES / CANCEL_DEFENCES pair, not a "..._SHOW" command.
                    mCamera.TK_sendIOCtrlToChannel(mSelectedChannel, 0x320, MqttHelper.getInstance().publishTutk("START_DEFENCES", deviceId, true).getBytes());//布防
                } else {
                    switch_pedestrian_detection.setChecked(false);
                    deviceDEFE = "0";
                    mCamera.TK_sendIOCtrlToChannel(mSelectedChannel, 0x320, MqttHelper.getInstance().publishTutk("CANCEL_DEFENCES", deviceId, true).getBytes());//撤防
                }
                break;
            case R.id.switch_pet_detection://宠物
                if (switch_pet_detection.isChecked()) {
                    switch_pet_detection.setChecked(true);
                    petsdefe = "1";
                    // Pet and vehicle commands carry both a START/CANCEL prefix and a trailing
                    // ",1" or ",0".
                    mCamera.TK_sendIOCtrlToChannel(mSelectedChannel, 0x320, MqttHelper.getInstance().publishTutk("START_PETSDEFE,1", deviceId, true).getBytes());
                } else {
                    switch_pet_detection.setChecked(false);
                    petsdefe = "0";
                    mCamera.TK_sendIOCtrlToChannel(mSelectedChannel, 0x320, MqttHelper.getInstance().publishTutk("CANCEL_PETSDEFE,0", deviceId, true).getBytes());
                }
                break;
            case R.id.switch_vehicle_detection://车检
                if (switch_vehicle_detection.isChecked()) {
                    switch_vehicle_detection.setChecked(true);
                    carsdefe = "1";
                    mCamera.TK_sendIOCtrlToChannel(mSelectedChannel, 0x320, MqttHelper.getInstance().publishTutk("START_CARSDEFE,1", deviceId, true).getBytes());
                } else {
                    switch_vehicle_detection.setChecked(false);
                    carsdefe = "0";
                    mCamera.TK_sendIOCtrlToChannel(mSelectedChannel, 0x320, MqttHelper.getInstance().publishTutk("CANCEL_CARSDEFE,0", deviceId, true).getBytes());
                }
                break;
            case R.id.switch_detection_area_detection://区域侦测
                if (switch_detection_area_detection.isChecked()) {
                    switch_detection_area_detection.setChecked(true);
                    areaMonitor = "1";
                    mCamera.TK_sendIOCtrlToChannel(mSelectedChannel, 0x320, MqttHelper.getInstance().publishTutk("USNWYJ_SHOW,1", deviceId, true).getBytes());
                } else {
                    switch_detection_area_detection.setChecked(false);
                    areaMonitor = "0";
                    mCamera.TK_sendIOCtrlToChannel(mSelectedChannel, 0x320, MqttHelper.getInstance().publishTutk("USNWYJ_SHOW,0", deviceId, true).getBytes());
                }
                break;
        }
    }

    /**
     * Starts LiveViewActivity with startActivity, not for a result, so nothing done there changes
     * this screen's flags.
     */
    private void jumpToLiveViewActivity(int devType) {
        Bundle bundle = new Bundle();
        bundle.putInt("dev_type", devType);
        bundle.putString("dev_uid", deviceId);//设备ID
        bundle.putString("dev_nickname", deviceNickName);//设备名称
        bundle.putString("view_acc", deviceAcc);//设备观看账号
        bundle.putString("view_pwd", devicePwd);//设备观看密码
        bundle.putInt("camera_channel", mSelectedChannel);//当前通道
        Intent regional = new Intent();
        regional.putExtras(bundle);
        regional.setClass(this, LiveViewActivity.class);
        startActivity(regional);
    }

    /**
     * Reuses the launching Intent as the result, so extras not listed here, such as
     * "cover_channel", go back unchanged. putExtras overwrites the six keys with the current
     * values. For example, turning the vehicle switch on returns "CARSDEFE" as "1".
     */
    @Override
    public void onBackPressed() {
        Bundle bundle = new Bundle();
        bundle.putString("deviceId", deviceId);
        bundle.putString("CARSDEFE", carsdefe);//车检
        bundle.putString("PETSDEFE", petsdefe);//宠物
        bundle.putString("articleMonitor", articleMonitor);//物品监控
        bundle.putString("armingArea", areaMonitor);//区域监控
        bundle.putString("DEFE", deviceDEFE);//是否布防
        Intent result = getIntent();
        result.putExtras(bundle);
        setResult(RESULT_OK, result);
        finish();
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onGetCameraMsg(SettingActivityCameraEventBus cameraEventBus) {
        // Sticky with MAIN delivery: the last posted event reaches this screen when it registers,
        // and any later post replaces mCamera on the UI thread.
        mCamera = cameraEventBus.getCamera();
    }


}
