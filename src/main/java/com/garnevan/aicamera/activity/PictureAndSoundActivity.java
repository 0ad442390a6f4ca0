/*
 * Lets the user adjust a camera's picture and sound settings and sends each change to the device.
 * Starting values arrive as string extras in the launch intent. initData parses them into int
 * fields, initView copies them onto three seek bars and five switches, and only then are listeners
 * attached. Each change is wrapped by MqttHelper.publishTutk and sent through the MyCamera taken
 * from a sticky EventBus event, while the fields keep the latest values. Going back packs those
 * fields under the same keys and returns them as the activity result.
 */
package com.garnevan.aicamera.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.Switch;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.garnevan.aicamera.R;
import com.garnevan.aicamera.base.BaseActivity;
import com.garnevan.aicamera.base.Constants;
import com.garnevan.aicamera.eventBusEvent.SettingActivityCameraEventBus;
import com.garnevan.aicamera.mqtt.MqttHelper;
import com.garnevan.aicamera.utils.NetWorkSpeedUtils;
import com.garnevan.aicamera.utils.ToastUtil;
import com.garnevan.aicamera.view.SeekBarIndicated;
import com.garnevan.aicamera.view.TitleLayout;
import com.tutk.MyIOTC.MyCamera;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PictureAndSoundActivity extends BaseActivity implements TitleLayout.OnLeftViewClickListener,
        CompoundButton.OnCheckedChangeListener {
    @BindView(R.id.tl_picture_and_sound)
    TitleLayout tl;
    @BindView(R.id.seek_bar_luminance)
    SeekBarIndicated seekBarLuminance;
    @BindView(R.id.seek_bar_contrast)
    SeekBarIndicated seekBarContrast;
    @BindView(R.id.seek_bar_saturation)
    SeekBarIndicated seekBarSaturation;
    @BindView(R.id.switch_button_mute)
    Switch switchButtonMute;
    @BindView(R.id.switch_button_vertical_flip)
    Switch switchButtonVerticalFlip;
    @BindView(R.id.switch_button_horizontal_flip)
    Switch switchButtonHorizontalFlip;
    @BindView(R.id.switch_button_forced_color)
    Switch switchButtonForcedColor;
    @BindView(R.id.switch_button_pedestrian_tracking)
    Switch switchButtonPedestrianTracking;

    /**
     * Passed with every publishTutk call and echoed back in the result bundle.
     */
    private String deviceId = "";
    //亮度，对比度，饱和度，静音，上下画面翻转，水平画面反转，强行彩色,行人跟踪
    private int deviceLUMI = 0, deviceCONT = 0, deviceSATU = 0, deviceMUTE = 0, deviceFV = 0, deviceFH = 0, deviceFC = 0, devicePT = 0;
    /**
     * Read from the tutk_aac and tutk_pwd extras, with the Constants values as defaults when
     * absent; here they are only stored.
     */
    private String deviceACC = "", devicePWD = "";
    /**
     * Set only by the sticky camera event delivered after registering in onStart. It stays null
     * until that event arrives, and every send path returns without sending while it is null.
     */
    private MyCamera mCamera;
    /**
     * Channel index for every TK_sendIOCtrlToChannel call; Bundle.getInt yields 0 when
     * cover_channel is absent.
     */
    private int mSelectedChannel = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_picture_and_sound);
        // Binding must come before initView and initListener, because both dereference the bound
        // views.
        ButterKnife.bind(this);
        // Views are filled before listeners are attached, so the initial setChecked calls never
        // reach onCheckedChanged and nothing is sent during setup.
        initData();
        initView();
        initListener();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registering delivers an already posted sticky camera event at once, which sets mCamera;
        // this is paired with the unregister in onStop.
        EventBus.getDefault().register(PictureAndSoundActivity.this);
    }

    private void initData() {
        Intent intent = getIntent();
        if (intent == null) {
            // finish() does not stop onCreate, so initView still runs and shows the zero defaults.
            finish();
            return;
        }
        Bundle bundle = intent.getExtras();
        if (bundle == null) {
            finish();
            return;
        }
        deviceId = bundle.getString("deviceId", "");
        // Each value is a decimal string. A missing key falls back to "0", while a non-numeric
        // string makes parseInt throw NumberFormatException.
        deviceLUMI = Integer.parseInt(bundle.getString("LUMI", "0"));
        deviceCONT = Integer.parseInt(bundle.getString("CONT", "0"));
        deviceSATU = Integer.parseInt(bundle.getString("SATU", "0"));
        deviceMUTE = Integer.parseInt(bundle.getString("MUTE", "0"));
        deviceFV = Integer.parseInt(bundle.getString("FV", "0"));
        deviceFH = Integer.parseInt(bundle.getString("FH", "0"));
        deviceFC = Integer.parseInt(bundle.getString("FC", "0"));
        devicePT = Integer.parseInt(bundle.getString("PT", "0"));
        deviceACC = bundle.getString("tutk_aac", Constants.DEVICE_NAME);
        devicePWD = bundle.getString("tutk_pwd", Constants.DEVICE_PWD);
        mSelectedChannel = bundle.getInt("cover_channel");
    }

    private void initView() {
        seekBarLuminance.setValue(deviceLUMI);
        seekBarContrast.setValue(deviceCONT);
        seekBarSaturation.setValue(deviceSATU);
        // Any nonzero flag shows the switch as checked; only 0 leaves it off.
        if (deviceMUTE == 0) {
            switchButtonMute.setChecked(false);
        } else {
            switchButtonMute.setChecked(true);
        }
        if (deviceFV == 0) {
            switchButtonVerticalFlip.setChecked(false);
        } else {
            switchButtonVerticalFlip.setChecked(true);
        }
        if (deviceFH == 0) {
            switchButtonHorizontalFlip.setChecked(false);
        } else {
            switchButtonHorizontalFlip.setChecked(true);
        }
        if (deviceFC == 0) {
            switchButtonForcedColor.setChecked(false);
        } else {
            switchButtonForcedColor.setChecked(true);
        }
        if (devicePT == 0) {
            switchButtonPedestrianTracking.setChecked(false);
        } else {
            switchButtonPedestrianTracking.setChecked(true);
        }

    }

    private void initListener() {
        tl.setOnLeftViewClickListener(this);
        switchButtonMute.setOnCheckedChangeListener(this);
        switchButtonVerticalFlip.setOnCheckedChangeListener(this);
        switchButtonHorizontalFlip.setOnCheckedChangeListener(this);
        switchButtonForcedColor.setOnCheckedChangeListener(this);
        switchButtonPedestrianTracking.setOnCheckedChangeListener(this);
        // This one call attaches listeners to the luminance, contrast and saturation bars alike.
        luminanceChangeListener();
    }

    private void luminanceChangeListener() {
        // Each bar follows one pattern. onProgressChanged only records the value while a
        // connection exists, and onStopTrackingTouch sends one command when the finger lifts, so a
        // whole drag produces a single send.
        seekBarLuminance.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                if (NetWorkSpeedUtils.isConnected()) {
                    deviceLUMI = i;
                } else {
                    ToastUtil.customToastView(context, context.getResources().getString(R.string.no_net));
                    // When offline, the bar is set back to the last recorded value, so the field
                    // keeps what it held before the connection dropped.
                    seekBarLuminance.setValue(deviceLUMI);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Until the camera event arrives the drag is kept in the field but not sent; it is
                // still returned on back.
                if (mCamera == null) {
                    return;
                }
                if (NetWorkSpeedUtils.isConnected()) {
                    // Example: with deviceLUMI at 57 the command text is "UISPC,0,57"; contrast
                    // and saturation put 1 and 2 in the second field.
                    String pubTopicString = "UISPC" + ",0" + "," + deviceLUMI;
                    // The string returned by publishTutk is encoded with the platform default
                    // charset and sent on the selected channel with type 800, as every send in
                    // this class does.
                    mCamera.TK_sendIOCtrlToChannel(mSelectedChannel, 800, MqttHelper.getInstance()
                            .publishTutk(pubTopicString, deviceId, true).getBytes());
                } else {
                    ToastUtil.customToastView(context, context.getResources().getString(R.string.no_net));
                }
            }
        });
        seekBarContrast.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                if (NetWorkSpeedUtils.isConnected()) {
                    deviceCONT = i;
                } else {
                    ToastUtil.customToastView(context, context.getResources().getString(R.string.no_net));
                    seekBarContrast.setValue(deviceCONT);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (mCamera == null) {
                    return;
                }
                if (NetWorkSpeedUtils.isConnected()) {
                    // Same flow as luminance, with 1 as the second field, e.g. "UISPC,1,40" for
                    // contrast 40.
                    String pubTopicString = "UISPC" + ",1" + "," + deviceCONT;
                    mCamera.TK_sendIOCtrlToChannel(mSelectedChannel, 800, MqttHelper.getInstance()
                            .publishTutk(pubTopicString, deviceId, true).getBytes());
                } else {
                    ToastUtil.customToastView(context, context.getResources().getString(R.string.no_net));
                }
            }
        });
        seekBarSaturation.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                if (NetWorkSpeedUtils.isConnected()) {
                    deviceSATU = i;
                } else {
                    ToastUtil.customToastView(context, context.getResources().getString(R.string.no_net));
                    seekBarSaturation.setValue(deviceSATU);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (mCamera == null) {
                    return;
                }
                if (NetWorkSpeedUtils.isConnected()) {
                    // Same flow, with 2 as the second field.
                    String pubTopicString = "UISPC" + ",2" + "," + deviceSATU;
                    mCamera.TK_sendIOCtrlToChannel(mSelectedChannel, 800, MqttHelper.getInstance()
                            .publishTutk(pubTopicString, deviceId, true).getBytes());
                } else {
                    ToastUtil.customToastView(context, context.getResources().getString(R.string.no_net));
                }
            }
        });
    }

    @Override
    public void onLeftViewClick(View view) {
        // The title bar's left view takes the same path as the system back button, so the result
        // is set on both exits.
        onBackPressed();
    }

    /**
     * Returns the current fields as strings under the keys initData reads, so the caller can pass
     * them back in later. super.onBackPressed is not called; finish() closes the screen instead.
     */
    @Override
    public void onBackPressed() {
        Bundle bundle = new Bundle();
        bundle.putString("deviceId", deviceId);
        bundle.putString("LUMI", String.valueOf(deviceLUMI));
        bundle.putString("CONT", String.valueOf(deviceCONT));
        bundle.putString("SATU", String.valueOf(deviceSATU));
        bundle.putString("MUTE", String.valueOf(deviceMUTE));
        bundle.putString("FV", String.valueOf(deviceFV));
        bundle.putString("FH", String.valueOf(deviceFH));
        bundle.putString("FC", String.valueOf(deviceFC));
        bundle.putString("PT", String.valueOf(devicePT));
        // Reusing the launch intent keeps its other extras, such as the credentials and channel,
        // next to the updated values.
        Intent intent = getIntent();
        intent.putExtras(bundle);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }


    /**
     * Until mCamera is set, a toggle changes only the switch; its field, and so the returned
     * result, keeps the previous value.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (mCamera == null) {
            return;
        }
        // Every case follows one pattern. When online it stores 1 or 0 and sends the matching
        // command. When offline it shows a toast and flips the switch back.
        switch (buttonView.getId()) {
            case R.id.switch_button_mute:
                if (NetWorkSpeedUtils.isConnected()) {

                    if (isChecked) {
                        deviceMUTE = 1;
                        // Example: checking mute sets deviceMUTE to 1 and sends "TURNOFF_AUDIO,1";
                        // unchecking sends "TURNOFF_AUDIO,0".
                        mCamera.TK_sendIOCtrlToChannel(mSelectedChannel, 800, MqttHelper.getInstance()
                                .publishTutk("TURNOFF_AUDIO,1", deviceId, true).getBytes());
                    } else {
                        deviceMUTE = 0;
                        mCamera.TK_sendIOCtrlToChannel(mSelectedChannel, 800, MqttHelper.getInstance()
                                .publishTutk("TURNOFF_AUDIO,0", deviceId, true).getBytes());
                    }
                } else {
                    ToastUtil.customToastView(context, context.getResources().getString(R.string.no_net));
                    // The switch is reverted to the opposite of the requested state.
                    // CompoundButton does not call the listener again while it is already
                    // notifying, so this does not recurse.
                    if (isChecked) {
                        switchButtonMute.setChecked(false);
                    } else {
                        switchButtonMute.setChecked(true);
                    }
                }
                break;
            case R.id.switch_button_vertical_flip:
                if (NetWorkSpeedUtils.isConnected()) {
                    // Example: checking sends "UISPC,3,1" and sets deviceFV to 1; the horizontal
                    // switch uses 4 in that position.
                    if (isChecked) {
                        deviceFV = 1;
                        mCamera.TK_sendIOCtrlToChannel(mSelectedChannel, 800, MqttHelper.getInstance()
                                .publishTutk("UISPC,3,1", deviceId, true).getBytes());
                    } else {
                        deviceFV = 0;
                        mCamera.TK_sendIOCtrlToChannel(mSelectedChannel, 800, MqttHelper.getInstance()
                                .publishTutk("UISPC,3,0", deviceId, true).getBytes());
                    }
                } else {
                    ToastUtil.customToastView(context, context.getResources().getString(R.string.no_net));
                    if (isChecked) {
                        switchButtonVerticalFlip.setChecked(false);
                    } else {
                        switchButtonVerticalFlip.setChecked(true);
                    }
                }
                break;
            case R.id.switch_button_horizontal_flip:
                if (NetWorkSpeedUtils.isConnected()) {
                    if (isChecked) {
                        deviceFH = 1;
                        mCamera.TK_sendIOCtrlToChannel(mSelectedChannel, 800, MqttHelper.getInstance()
                                .publishTutk("UISPC,4,1", deviceId, true).getBytes());
                    } else {
                        deviceFH = 0;
                        mCamera.TK_sendIOCtrlToChannel(mSelectedChannel, 800, MqttHelper.getInstance()
                                .publishTutk("UISPC,4,0", deviceId, true).getBytes());
                    }
                } else {
                    ToastUtil.customToastView(context, context.getResources().getString(R.string.no_net));
                    if (isChecked) {
                        switchButtonHorizontalFlip.setChecked(false);
                    } else {
                        switchButtonHorizontalFlip.setChecked(true);
                    }
                }
                break;
            case R.id.switch_button_forced_color:
                if (NetWorkSpeedUtils.isConnected()) {
                    if (isChecked) {
                        deviceFC = 1;
                        // Forced color uses its own FORCE_RGB command rather than the UISPC form.
                        mCamera.TK_sendIOCtrlToChannel(mSelectedChannel, 800, MqttHelper.getInstance()
                                .publishTutk("FORCE_RGB,1", deviceId, true).getBytes());
                    } else {
                        deviceFC = 0;
                        mCamera.TK_sendIOCtrlToChannel(mSelectedChannel, 800, MqttHelper.getInstance()
                                .publishTutk("FORCE_RGB,0", deviceId, true).getBytes());
                    }
                } else {
                    ToastUtil.customToastView(context, context.getResources().getString(R.string.no_net));
                    if (isChecked) {
                        switchButtonForcedColor.setChecked(false);
                    } else {
                        switchButtonForcedColor.setChecked(true);
                    }
                }
                break;
            case R.id.switch_button_pedestrian_tracking:
                if (NetWorkSpeedUtils.isConnected()) {

                    if (isChecked) {
                        devicePT = 1;
                        // Pedestrian tracking likewise sends its own PTZ_TRACK command with 1 or
                        // 0.
                        mCamera.TK_sendIOCtrlToChannel(mSelectedChannel, 800, MqttHelper.getInstance()
                                .publishTutk("PTZ_TRACK,1", deviceId, true).getBytes());
                    } else {
                        devicePT = 0;
                        mCamera.TK_sendIOCtrlToChannel(mSelectedChannel, 800, MqttHelper.getInstance()
                                .publishTutk("PTZ_TRACK,0", deviceId, true).getBytes());
                    }
                } else {
                    ToastUtil.customToastView(context, context.getResources().getString(R.string.no_net));
                    if (isChecked) {
                        switchButtonPedestrianTracking.setChecked(false);
                    } else {
                        switchButtonPedestrianTracking.setChecked(true);
                    }
                }
                break;
            // Any other id is ignored.
            default:
        }
    }


    /**
     * Sticky delivery on the main thread means the camera is received even when it was posted
     * before this screen registered; each new event replaces the stored camera.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onGetCameraMsg(SettingActivityCameraEventBus event) {
        mCamera = event.getCamera();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // mCamera keeps its value after unregistering; on the next onStart the sticky event is
        // delivered again.
        EventBus.getDefault().unregister(PictureAndSoundActivity.this);
    }

    @Override
    protected void onDestroy() {
        // Adds nothing to the base class behaviour.
        super.onDestroy();
    }
}
