/*
 * Lets the signed-in user have the server send a verification code and then submit it, either to
 * confirm a new device or to recover a forgotten gesture. The page flag from the launching intent
 * sets three things: the screen title, the sendType sent with both requests, and where a
 * successful verify leads. Both requests post the stored login name, a terminal name and the
 * device id. The sendCode reply re-enables the get-code button. The verify request shows a loading
 * state, then opens a safety or lock screen, returns a result, or shows the server message. A
 * missing stored username, or any error code in a reply, clears USERUID and sends the user back to
 * login.
 */
package com.garnevan.aicamera.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.garnevan.aicamera.R;
import com.garnevan.aicamera.base.BaseActivity;
import com.garnevan.aicamera.base.BaseUrl;
import com.garnevan.aicamera.bean.BaseBean;
import com.garnevan.aicamera.net.OkHttp3Utils;
import com.garnevan.aicamera.utils.DeviceIdUtil;
import com.garnevan.aicamera.utils.GsonObjectCallback;
import com.garnevan.aicamera.utils.JumpActivityManager;
import com.garnevan.aicamera.utils.LanModeSafetyVerifyUtils;
import com.garnevan.aicamera.utils.NetWorkSpeedUtils;
import com.garnevan.aicamera.utils.ScreenSwitch;
import com.garnevan.aicamera.utils.ToastUtil;
import com.garnevan.aicamera.utils.UtilSharedPreference;
import com.garnevan.aicamera.view.TitleLayout;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

/**
 * 找回验证码
 * <p>
 * 发验证码到邮箱，并校验用户输入的验证码
 */
public class RetrievalDeviceActivity extends BaseActivity {

    @BindView(R.id.tl_retrieval)
    TitleLayout retrievalTitle;
    @BindView(R.id.retrievalTv)
    TextView retrievalTv;
    @BindView(R.id.inputCode)
    EditText inputCode;
    @BindView(R.id.GetCodeTv)
    TextView GetCodeTv;
    @BindView(R.id.retrievalNext)
    TextView retrievalNext;
    /**
     * Holds the last trimmed input read when Next is tapped, but goVerifyCode reads the EditText
     * again instead of this field.
     */
    private String getCode = "";
    public static final String KEY_PAGE_FLAG = "key_page_flag";
    /**
     * Values for KEY_PAGE_FLAG. The new-device flag uses sendType permissions. Both forget-gesture
     * flags use sendType password and differ only in what happens after a successful verify.
     */
    public static final int PAGE_FLAG_NEW_DEVICE = 1;
    public static final int PAGE_FLAG_FORGET_GESTURE_VERIFY = 2;
    public static final int PAGE_FLAG_FORGET_GESTURE_MODIFY = 3;
    /**
     * Defaults to PAGE_FLAG_NEW_DEVICE and stays that way when the intent carries no extras.
     */
    private int pageFlag = 1;
    /**
     * Forwarded as key_deviceid on the new-device path, to the screen that then posts the LAN
     * mode result for this camera.
     */
    private String mDeviceId = "";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_retrieval);
        ButterKnife.bind(this);
        // Both initEvent and the text below touch bound views, so ButterKnife.bind must run before
        // them.
        initEvent();
        if (UtilSharedPreference.getStringValue(RetrievalDeviceActivity.this, "USERNAME") != null) {
            String first_ = getResources().getString(R.string.retrieval_verification_code);
            // The string resource acts as a format pattern and the stored username fills its
            // placeholder.
            String second_ = String.format(first_, UtilSharedPreference.getStringValue(RetrievalDeviceActivity.this, "USERNAME"));
            retrievalTv.setText(second_);
        }

    }

    private void initEvent() {
        Bundle bundle = getIntent().getExtras();
        if (null != bundle) {
            // A flag outside 1 to 3 leaves the layout's own title. It also adds no sendType to
            // either request.
            pageFlag = bundle.getInt(KEY_PAGE_FLAG, PAGE_FLAG_NEW_DEVICE);
            mDeviceId = bundle.getString("deviceId", "");
            if (PAGE_FLAG_NEW_DEVICE == pageFlag) {
                retrievalTitle.setMiddleText(getString(R.string.new_equipment_verification));
            } else if (PAGE_FLAG_FORGET_GESTURE_VERIFY == pageFlag || PAGE_FLAG_FORGET_GESTURE_MODIFY == pageFlag) {
                retrievalTitle.setMiddleText(getString(R.string.forget_gesture));
            }
        } else {
            retrievalTitle.setMiddleText(getString(R.string.new_equipment_verification));
        }
        // The back arrow goes through onBackPressed so it exits the same way as the system back
        // key.
        retrievalTitle.setOnLeftViewClickListener(new TitleLayout.OnLeftViewClickListener() {
            @Override
            public void onLeftViewClick(View view) {
                onBackPressed();
            }
        });
    }

    @Override
    @OnClick({R.id.GetCodeTv, R.id.retrievalNext})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.GetCodeTv:
                // The request is started first and the button is then greyed and made unclickable.
                // setTextNormalStatue restores it when either sendCode callback runs.
                goRequestCode();
                GetCodeTv.setTextColor(getResources().getColor(R.color.camera_info_text_color));
                GetCodeTv.setClickable(false);
                break;
            case R.id.retrievalNext:
                // Trimming means input made only of whitespace counts as empty, which shows a
                // toast and sends no request.
                getCode = inputCode.getText().toString().trim();
                if (TextUtils.isEmpty(getCode)) {
                    ToastUtil.customToastView(context, getResources().getString(R.string.Input_validation_code));
                } else {
                    goVerifyCode();
                }
                break;
        }
    }

    private void goRequestCode() {
        Map<String, String> params = new HashMap<>();
        // The name is read twice from preferences, and `user` is used only for the null check.
        String user = UtilSharedPreference.getStringValue(RetrievalDeviceActivity.this, "USERNAME");
        if (user != null) {
            params.put("loginName", UtilSharedPreference.getStringValue(RetrievalDeviceActivity.this, "USERNAME"));
            // PAGE_FLAG_NEW_DEVICE sends permissions and flags 2 and 3 send password. Any other
            // flag leaves sendType out.
            if (pageFlag == PAGE_FLAG_NEW_DEVICE) {
                params.put("sendType", "permissions");
            } else if (pageFlag == PAGE_FLAG_FORGET_GESTURE_VERIFY || pageFlag == PAGE_FLAG_FORGET_GESTURE_MODIFY) {
                params.put("sendType", "password");
            }
            // Uses the phone's Bluetooth name from secure settings as the terminal name, falling
            // back to Build.DEVICE when that setting is null.
            String deviceName = Settings.Secure.getString(getContentResolver(), "bluetooth_name");
            if(deviceName == null) {
                deviceName = Build.DEVICE;
            }
            params.put("terminalName", deviceName);
            params.put("uniquelyIdentifies", DeviceIdUtil.getDeviceId(context));
            OkHttp3Utils.getInstance().doPost(BaseUrl.getUrl("/version_2/app/sendCode"), params, new GsonObjectCallback<BaseBean>() {
                @Override
                public void onUi(BaseBean result) {
                    // Re-enabled before the null check so that a null result still leaves the
                    // button usable.
                    setTextNormalStatue();
                    if (result == null) {
                        return;
                    }
                    // Any non-null error code is treated as a lost session. USERUID is reset to 0,
                    // login is opened and this screen is closed.
                    if (result.getErrorCode() != null) {
                        ToastUtil.customToastView(context, getResources().getString(R.string.Log_in_again));
                        UtilSharedPreference.saveInt(context, "USERUID", 0);
                        JumpActivityManager.getInstance().jumLoginActivity(context);
                        ScreenSwitch.finish(context);
                    } else {
                        // An is_success of 1 means the email was sent. Otherwise the server
                        // message is shown if there is one, and nothing is shown if there is none.
                        if (result.getIs_success() == 1) {
                            ToastUtil.customToastView(context, getResources().getString(R.string.email_sent_successfully));
                        } else {
                            if (result.getMessage() != null) {
                                ToastUtil.customToastView(context, result.getMessage());
                            }
                        }
                    }
                }

                @Override
                public void onFailed(Call call, IOException e) {
                    setTextNormalStatue();
                    // The failure toast depends on connectivity: no network gives no_net, and a
                    // connected device gives a generic request failure.
                    if (!NetWorkSpeedUtils.isConnected()) { //没网络的情况下提示用户无网络
                        ToastUtil.customToastView(context, getResources().getString(R.string.no_net));
                    } else {
                        ToastUtil.customToastView(context, getResources().getString(R.string.failed_to_request_data));
                    }
                }
            });
        } else {
            // With no stored username no request is made, and the same logout path as an error
            // code runs.
            ToastUtil.customToastView(context, getResources().getString(R.string.Log_in_again));
            UtilSharedPreference.saveInt(context, "USERUID", 0);
            JumpActivityManager.getInstance().jumLoginActivity(context);
            ScreenSwitch.finish(context);
        }
    }

    private void goVerifyCode() {
        onShowLoading();
        Map<String, String> params = new HashMap<>();
        String user = UtilSharedPreference.getStringValue(RetrievalDeviceActivity.this, "USERNAME");
        if (user != null) {
            params.put("loginName", UtilSharedPreference.getStringValue(RetrievalDeviceActivity.this, "USERNAME"));
            if (pageFlag == PAGE_FLAG_NEW_DEVICE) {
                params.put("sendType", "permissions");
            } else if (pageFlag == PAGE_FLAG_FORGET_GESTURE_VERIFY || pageFlag == PAGE_FLAG_FORGET_GESTURE_MODIFY) {
                params.put("sendType", "password");
            }

            params.put("uniquelyIdentifies", DeviceIdUtil.getDeviceId(context));
            // Read again from the field with the same trim used in onClick, so it matches the
            // value checked for emptiness.
            params.put("code", inputCode.getText().toString().trim());
            String deviceName = Settings.Secure.getString(getContentResolver(), "bluetooth_name");
            if(deviceName == null) {
                deviceName = Build.DEVICE;
            }
            params.put("terminalName",deviceName);
            OkHttp3Utils.getInstance().doPost(BaseUrl.getUrl("/version_2/app/verify"), params, new GsonObjectCallback<BaseBean>() {
                @Override
                public void onUi(BaseBean result) {
                    // Dismissed before the null check so the loading state is hidden for every
                    // reply.
                    onDismissLoading();
                    if (result == null) {
                        return;
                    }
                    if (result.getErrorCode() != null) {
                        ToastUtil.customToastView(context, getResources().getString(R.string.Log_in_again));
                        UtilSharedPreference.saveInt(context, "USERUID", 0);
                        JumpActivityManager.getInstance().jumLoginActivity(context);
                        ScreenSwitch.finish(context);
                    } else {
                        if (result.getIs_success() == 1) {
                            Bundle bundle = new Bundle();
                            // Routing after a successful verify: a new device with gesture or
                            // fingerprint enabled goes to safety password verify (flag 0), and a
                            // new device with neither goes to the nine-lock setting (flag 1). Flag
                            // 2 goes to the nine-lock setting with flag 3, and flag 3 returns
                            // RESULT_OK with flag 3. For example, pageFlag 2 builds a bundle of
                            // {key_page_flag: 3} and reaches jumpSettingNineLockActivity below.
                            if (PAGE_FLAG_NEW_DEVICE == pageFlag) {
                                boolean needSafetyVerify = LanModeSafetyVerifyUtils.isOpenGestureVerify(context)
                                        || LanModeSafetyVerifyUtils.isOpenFingerprintVerify(context);
                                if (needSafetyVerify) {
                                    bundle.putString("key_deviceid", mDeviceId);
                                    bundle.putInt("key_page_flag", 0);
                                    // Returns right after finishing so the nine-lock jump below is
                                    // skipped.
                                    JumpActivityManager.getInstance().jumpSafetyPwdVerifyActivity(context, bundle);
                                    ScreenSwitch.finish(context);
                                    return;
                                } else {
                                    //未开启手势或指纹验证
                                    bundle.putString("key_deviceid", mDeviceId);
                                    bundle.putInt("key_page_flag", 1);
                                }
                            } else if (PAGE_FLAG_FORGET_GESTURE_VERIFY == pageFlag) {
                                bundle.putInt("key_page_flag", 3);
                            } else if (PAGE_FLAG_FORGET_GESTURE_MODIFY == pageFlag) {
                                // Flag 3 opens no new screen; the key_page_flag 3 result goes back
                                // to whichever activity started this one for a result.
                                Intent intent = new Intent();
                                intent.putExtra("key_page_flag", 3);
                                setResult(RESULT_OK, intent);
                                ScreenSwitch.finish(context);
                                return;
                            }
                            // Reached for a new device without safety verification and for flag 2.
                            // Any other flag value arrives here with an empty bundle.
                            JumpActivityManager.getInstance().jumpSettingNineLockActivity(context, bundle);
                            ScreenSwitch.finish(context);
                        } else {
                            if (result.getMessage() != null) {
                                // Unlike sendCode, a rejected code is shown through showShort
                                // rather than customToastView.
                                ToastUtil.showShort(context, result.getMessage());
                            }
                        }
                    }
                }

                @Override
                public void onFailed(Call call, IOException e) {
                    onDismissLoading();
                    if (!NetWorkSpeedUtils.isConnected()) { //没网络的情况下提示用户无网络
                        ToastUtil.customToastView(context, getResources().getString(R.string.no_net));
                    } else {
                        ToastUtil.customToastView(context, getResources().getString(R.string.failed_to_request_data));
                    }
                }
            });
        } else {
            ToastUtil.customToastView(context, getResources().getString(R.string.Log_in_again));
            UtilSharedPreference.saveInt(context, "USERUID", 0);
            JumpActivityManager.getInstance().jumLoginActivity(context);
            ScreenSwitch.finish(context);
        }
    }

    //返回键，返回到上一界面
    @Override
    public void onBackPressed() {
        // This is also the exit path for the title bar's back arrow set in initEvent.
        super.onBackPressed();
        ScreenSwitch.finish(RetrievalDeviceActivity.this);
    }

    /**
     * Restores the active colour and clickability that onClick removed, and is called from both
     * sendCode callbacks.
     */
    private void setTextNormalStatue() {
        GetCodeTv.setTextColor(getResources().getColor(R.color.device_recycler_item_tv_camera_magic_color));
        GetCodeTv.setClickable(true);
    }
}
