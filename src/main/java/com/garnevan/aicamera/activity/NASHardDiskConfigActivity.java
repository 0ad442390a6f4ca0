/*
 * Lets the user turn the camera's network-storage target on or off and sends each change to the
 * device. The activity reads the device id, current NFS value, channel and two account strings
 * from its launching intent. It fills the address field and switch from that data. A touch on the
 * switch builds an "NFS,OFF" or "NFS,ON,..." command, wraps it with MqttHelper and sends it
 * through the camera object delivered by a sticky EventBus event. deviceNFS is the shared state:
 * each send updates it, and it is returned to the caller when the screen is left.
 */
package com.garnevan.aicamera.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Switch;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.garnevan.aicamera.R;
import com.garnevan.aicamera.base.BaseActivity;
import com.garnevan.aicamera.eventBusEvent.DeviceFragmentRefreshMessageEvent;
import com.garnevan.aicamera.eventBusEvent.SettingActivityCameraEventBus;
import com.garnevan.aicamera.mqtt.MqttHelper;
import com.garnevan.aicamera.utils.JumpActivityManager;
import com.garnevan.aicamera.utils.LogUtils;
import com.garnevan.aicamera.utils.NetWorkSpeedUtils;
import com.garnevan.aicamera.utils.ToastUtil;
import com.garnevan.aicamera.view.ClearEditText;
import com.garnevan.aicamera.view.TitleLayout;
import com.tutk.MyIOTC.MyCamera;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The title bar's left view leaves the screen with a result, and its right view opens a help page.
 */
public class NASHardDiskConfigActivity extends BaseActivity implements
        TitleLayout.OnLeftViewClickListener, TitleLayout.OnRightViewClickListener {
    @BindView(R.id.tl_nas_hard_disk_config)
    TitleLayout tl;
    @BindView(R.id.et_nas_address)
    ClearEditText etNasAddress;
    @BindView(R.id.switch_button_nas)
    Switch switchButtonNas;
    /*用户名*/
    @BindView(R.id.et_nas_username)
    ClearEditText etNasUsername;
    /*密码*/
    @BindView(R.id.et_nas_pwd)
    ClearEditText etNasPwd;
    @BindView(R.id.ll_nas_username_pwd)
    LinearLayout llNasUsernamePwd;
    private String deviceId = "";
    /**
     * "0" means storage is off; any other value is the storage address, and a trailing "[err]" is
     * removed in initView.
     */
    private String deviceNFS = "0";
    // 辅助账号
    private String deviceACC = "";
    // 辅助账号密码
    private String devicePWD = "";
    /**
     * Channel used for every TK_sendIOCtrlToChannel call; it stays 0 unless the intent carries
     * "cover_channel".
     */
    private int mSelectedChannel = 0;
    /**
     * Stays null until the sticky SettingActivityCameraEventBus event is delivered after
     * registering in onStart.
     */
    private MyCamera myCamera;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nashard_disk_config);
        // Binding must follow setContentView so tl and the other bound views exist before they are
        // used below.
        ButterKnife.bind(this);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        tl.setRightText(context.getText(R.string.help));
        // initData must run before initView, because initView reads the deviceNFS value that
        // initData loads.
        initData();
        initView();
        initListener();


    }

    @Override
    protected void onStart() {
        super.onStart();
        // Because the subscriber is sticky, registering delivers the last posted camera event at
        // once; onStop removes the registration.
        EventBus.getDefault().register(this);
    }

    /*
     * 初始化数据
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
        // A missing "NFS" extra falls back to "0", so the screen opens with storage shown as off.
        deviceNFS = bundle.getString("NFS", "0");
        mSelectedChannel = bundle.getInt("cover_channel", mSelectedChannel);
        deviceACC = bundle.getString("tutk_aac", deviceACC);
        devicePWD = bundle.getString("tutk_pwd", devicePWD);


    }

    /*
     * 初始化视图绑定数据
     */
    private void initView() {
        if ("0".equals(deviceNFS)) {
            switchButtonNas.setChecked(false);
        } else {
            // Example: "//nas/share[err]" becomes "//nas/share"; the trimmed value is also kept in
            // deviceNFS and returned if nothing changes.
            if (deviceNFS.endsWith("[err]")) {
                deviceNFS = deviceNFS.substring(0, deviceNFS.length() - "[err]".length());
            }
            LogUtils.d("deviceNFS="+deviceNFS);
            // setText fires the TextWatcher below, so an address starting with "//" also reveals
            // the username/password row.
            etNasAddress.setText(deviceNFS);
            switchButtonNas.setChecked(true);
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    private void initListener() {
        tl.setOnLeftViewClickListener(this);
        tl.setOnRightViewClickListener(this);
        etNasAddress.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Re-checked on every edit: a leading "//" shows the credential row, and any other
                // text hides it.
                String nasAddress = s.toString();
                if (nasAddress.startsWith("//")) {
                    setNasUsernameAndPwdVisibility(View.VISIBLE);
                } else {
                    setNasUsernameAndPwdVisibility(View.GONE);
                }

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        switchButtonNas.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            }
        });

        switchButtonNas.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Only ACTION_DOWN is handled, so isChecked() still holds the state from before
                // the tap. Returning true consumes the touch and leaves the switch unchanged.
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    // Offline: a toast is shown, the switch keeps its state and nothing is sent.
                    if (!NetWorkSpeedUtils.isConnected()) {
                        ToastUtil.customToastView(context, context.getResources().getString(R.string.no_net));
                        if (switchButtonNas.isChecked()) {
                            switchButtonNas.setChecked(true);
                        } else {
                            switchButtonNas.setChecked(false);
                        }
                        return true;
                    }
                    Log.e("xdx", "dsdsd");
                    String NasAddress = etNasAddress.getText().toString().trim();

                    boolean startsWith = NasAddress.startsWith("//");
                    // The switch was on, so this tap turns storage off: the address becomes
                    // editable again, "NFS,OFF" is sent and deviceNFS is reset to "0".
                    if (switchButtonNas.isChecked()) {
                        setEtNasAddressFocusable();
                        if (startsWith) {  // 如果nas-address以//开头,则显示账号-密码
                            setNasUsernameAndPwdVisibility(View.VISIBLE);
                        } else { // 否则隐藏账号-密码
                            setNasUsernameAndPwdVisibility(View.GONE);
                        }
                        // Command 800 goes to the selected channel; its payload is the string
                        // returned by publishTutk, encoded with the default charset.
                        myCamera.TK_sendIOCtrlToChannel(mSelectedChannel,
                                800, MqttHelper.getInstance().publishTutk("NFS,OFF",deviceId,true).getBytes());
                        deviceNFS = "0";
                    } else {
                        // The switch was off, so this tap turns storage on. An address is
                        // required, and a "//" address also needs a username and password. Any
                        // failure shows a toast and returns true, so the switch stays off.
                        String username = etNasUsername.getText().toString().trim();
                        String pwd = etNasPwd.getText().toString().trim();
                        if (TextUtils.isEmpty(NasAddress)) {
                            ToastUtil.showShort(NASHardDiskConfigActivity.this, getString(R.string.setting_nas_hard_disk_address_is_empty));
                            return true;
                        } else if (startsWith && TextUtils.isEmpty(username)) {
                            ToastUtil.showShort(NASHardDiskConfigActivity.this, getString(R.string.setting_nas_hard_disk_username_is_empty));
                            return true;
                        } else if (startsWith && TextUtils.isEmpty(pwd)) {
                            ToastUtil.showShort(NASHardDiskConfigActivity.this, getString(R.string.setting_nas_hard_disk_pwd_is_empty));
                            return true;
                        }

                        // While storage is on, the credential row is hidden and the address field
                        // is locked against editing.
                        setNasUsernameAndPwdVisibility(View.GONE);
                        clearEtNasAddressFocus();
                        // An address without "//" carries "1" and "2" in the credential slots.
                        // With "//nas/share", user "u" and password "p", the command becomes
                        // "NFS,ON,//nas/share,u,p".
                        String strCmd = "NFS,ON," + NasAddress + "," + "1" + "," + "2";
                        if (startsWith) {
                            strCmd = "NFS,ON," + NasAddress + "," + username + "," + pwd;
                        }

                        myCamera.TK_sendIOCtrlToChannel(mSelectedChannel,
                                800, MqttHelper.getInstance().publishTutk(strCmd, deviceId, true).getBytes());
                        // The trimmed address becomes the value returned by onBackPressed.
                        deviceNFS = NasAddress;
                    }
                    // 通知设备页刷新
                    EventBus.getDefault().post(new DeviceFragmentRefreshMessageEvent());
                    // Returning false lets the switch handle the touch itself and flip its checked
                    // state.
                    return false;
                }
                // Other actions, such as move and up, are passed on to the switch unchanged.
                return false;
            }
        });
    }

    /*
     * 设置 nas-username ,nas-password 可见或隐藏，根据：nas-address的字符串是以((startsWith "//"))开头
     * @param visibility
     */
    private void setNasUsernameAndPwdVisibility(int visibility) {
        llNasUsernamePwd.setVisibility(visibility);
    }

    @OnClick({R.id.et_nas_address})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.et_nas_address:
                // While storage is on, a tap only shows a prompt and drops focus. When storage is
                // off, the tap makes the field editable.
                if (switchButtonNas.isChecked()) {
                    ToastUtil.showShort(NASHardDiskConfigActivity.this, getString(R.string.setting_activity_edit_nas_address_prompt));
                    clearEtNasAddressFocus();
                } else {
                    setEtNasAddressFocusable();
                }
                break;
        }
    }

    private void clearEtNasAddressFocus() {
        //失去焦点 隐藏键盘
        etNasAddress.setFocusable(false);
        etNasAddress.setCursorVisible(false); // 失去焦点
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(etNasAddress.getWindowToken(), 0);
        }
    }

    private void setEtNasAddressFocusable() {
        //获取焦点 光标出现 显示键盘
        etNasAddress.setFocusableInTouchMode(true);
        etNasAddress.requestFocus();
        etNasAddress.setCursorVisible(true); // 获取焦点
        InputMethodManager imm2 = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if (imm2 != null) {
            imm2.showSoftInput(etNasAddress, 0);
        }
    }


    @Override
    public void onLeftViewClick(View v) {
        onBackPressed();

    }

    @Override
    public void onBackPressed() {

        // Returns the device id and the current deviceNFS ("0" or the address) with RESULT_OK. The
        // launch intent is reused, so its other extras go back as well.
        Bundle bundle = new Bundle();
        bundle.putString("deviceId", deviceId);
        bundle.putString("NFS", deviceNFS);

        Intent intent = getIntent();
        intent.putExtras(bundle);
        setResult(RESULT_OK, intent);

        finish();
    }

    @Override
    public void onRightViewClick(View v) {
        Bundle bundle = new Bundle();
        // The bundle carries only code 6 for JumpActivityManager.jumH5Activity.
        bundle.putInt("code", 6);
        JumpActivityManager.getInstance().jumH5Activity(this, bundle);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Pairs with the registration in onStart, so the camera event is delivered only while the
        // screen is visible.
        EventBus.getDefault().unregister(this);
    }

    /**
     * The sticky flag delivers a camera that was posted before this screen registered. MAIN
     * delivery sets myCamera on the same thread the touch listener runs on.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onGetCameraMsg(SettingActivityCameraEventBus settingActivityCameraEvent) {
        myCamera = settingActivityCameraEvent.getCamera();
    }

}
