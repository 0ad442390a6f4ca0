/*
 * Shows a gesture-pattern or fingerprint check and reports the result as a sticky EventBus event
 * before the screen closes. onCreate reads the page flag, modify flag and device id from the
 * intent, reads which methods are switched on, and showCurPage picks the visible views and whether
 * the fingerprint dialog opens at once. A matching gesture, or onAuthenticated, posts success.
 * Five wrong gestures post failure. LAN mode sends LanModeAuthenticatedEvent with the device id.
 * Modify mode sends LanModeAuthenticatedEvent2 with modifyFlag. A fingerprint failure event stores
 * a 30 second reset time, and every fingerprint prompt checks it first.
 */
package com.garnevan.aicamera.activity;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.HapticFeedbackConstants;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.garnevan.aicamera.R;
import com.garnevan.aicamera.base.BaseActivity;
import com.garnevan.aicamera.eventBusEvent.BaseEventBusMsgEvent;
import com.garnevan.aicamera.eventBusEvent.LanModeAuthenticatedEvent;
import com.garnevan.aicamera.eventBusEvent.LanModeAuthenticatedEvent2;
import com.garnevan.aicamera.fragment.FingerprintDialogFragment;
import com.garnevan.aicamera.utils.FingerprintUtils;
import com.garnevan.aicamera.utils.JumpActivityManager;
import com.garnevan.aicamera.utils.LanModeSafetyVerifyUtils;
import com.garnevan.aicamera.utils.ScreenSwitch;
import com.garnevan.aicamera.utils.ToastUtil;
import com.garnevan.aicamera.view.NineLockView;
import com.garnevan.aicamera.view.TitleLayout;

import javax.crypto.Cipher;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 手势和指纹验证界面
 */
public class SafetyPwdVerifyActivity extends BaseActivity{
    @BindView(R.id.titleLayout)
    TitleLayout titleLayout;
    @BindView(R.id.passwordTips)
    TextView passwordTips;
    @BindView(R.id.nineLockView)
    NineLockView nineLockView;
    @BindView(R.id.fingerTv)
    TextView fingerTv;
    @BindView(R.id.forgetGesture)
    TextView forgetGesture;
    // 局域网模式界面标识
    public static final int PAGE_FLAG_LAN_MODE = 0;
    // 修改界面标识
    public static final int PAGE_FLAG_MODIFY = 1;
    // 当前界面标识
    private int pageFlag = 0;
    // 修改页面标识
    private int modifyFlag = 0;
    /**
     * Sent back in LanModeAuthenticatedEvent. It stays empty when the intent has no extras.
     */
    private String mDeviceId = "";
    // 手势密码总输入次数
    private int totalInputCount = 5;

    // 指纹
    private boolean isOpenFingerprint = false;
    // 手势
    private boolean isOpenGesture = false;
    // 指纹验证
    public static final int FLAG_VERIFY_FINGERPRINT = 1;
    // 手势验证
    public static final int FLAG_VERIFY_GESTURE = 0;

    // 页面标识符
    public static final String KEY_PAGE_FLAG = "key_page_flag";
    // 修改界面信息
    public static final String KEY_MODIFY_FLAG = "key_modify_flag";
    public static final String KEY_DEVICEID = "key_deviceid";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_safety_pwd_verify);
        // Binding must come before initView, because initView uses the bound views.
        ButterKnife.bind(this);
        initView();
        initTitle();
        // Registration lets onGetVerificationFailed receive fingerprint failure events; onDestroy
        // undoes it.
        EventBus.getDefault().register(this);
    }

    private void initView() {
        // 获取上一个界面传过来的值
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            pageFlag = bundle.getInt(KEY_PAGE_FLAG, 0);
            modifyFlag = bundle.getInt(KEY_MODIFY_FLAG, 0);
            mDeviceId = bundle.getString(KEY_DEVICEID, "");
        } else {
            pageFlag = 0;
            modifyFlag = 0;
        }

        // Both switches are read only once here. A change made elsewhere while this screen is open
        // is not picked up.
        isOpenFingerprint = LanModeSafetyVerifyUtils.isOpenFingerprintVerify(context);
        isOpenGesture = LanModeSafetyVerifyUtils.isOpenGestureVerify(context);

        // 显示当前界面
        showCurPage(pageFlag, modifyFlag, isOpenGesture, isOpenFingerprint);

        // 手势密码锁设置监听
        nineLockView.setNineLockCallback(new NineLockView.NineLockCallback() {
            @Override
            public void onLockResult(int[] password) {
                // The stored gesture is compared as a string with convertPassword of the drawn
                // points, so both sides must come from the same conversion.
                if (LanModeSafetyVerifyUtils.getGestureInfo(context).equals(LanModeSafetyVerifyUtils.convertPassword(password))) {
                    if (pageFlag == PAGE_FLAG_LAN_MODE) {
                        // postSticky keeps the latest event of this type in EventBus, so a
                        // subscriber that registers after this screen closes still receives the
                        // result.
                        EventBus.getDefault().postSticky(new LanModeAuthenticatedEvent(mDeviceId, true));
                    } else if (PAGE_FLAG_MODIFY == pageFlag) {
                        EventBus.getDefault().postSticky(new LanModeAuthenticatedEvent2(modifyFlag, true));
                    }
                    ScreenSwitch.finish(context);
                } else {
                    // Example: the count starts at 5, so the first wrong pattern leaves 4, and 4
                    // is formatted into gesture_password_input_error.
                    totalInputCount--;
                    showGesturePasswordInputTips(context.getResources().getString(R.string.gesture_password_input_error, totalInputCount));
                }

                // 五次都错了
                if (totalInputCount == 0) {
                    if (pageFlag == PAGE_FLAG_LAN_MODE) {
                        EventBus.getDefault().postSticky(new LanModeAuthenticatedEvent(mDeviceId, false));
                    } else if (PAGE_FLAG_MODIFY == pageFlag) {
                        EventBus.getDefault().postSticky(new LanModeAuthenticatedEvent2(modifyFlag, false));
                    }

                    ScreenSwitch.finish(context);
                }
            }
        });
    }

    private void initTitle() {
        titleLayout.setOnLeftViewClickListener(new TitleLayout.OnLeftViewClickListener() {
            @Override
            public void onLeftViewClick(View view) {
                onBackPressed();
            }
        });
    }

    /**
     * 显示验证模式
     *
     * @param pageFlag      0表示进入局域网页面 1表示修改
     * @param modifyFlag    修改页面标识
     * @param isOpenGesture 手势是否开启
     * @param isOpenFinger  指纹是否开启
     */
    private void showCurPage(int pageFlag, int modifyFlag, boolean isOpenGesture, boolean isOpenFinger) {
        // Any other pageFlag skips both branches and leaves every view as the layout defines it.
        if (pageFlag == PAGE_FLAG_LAN_MODE) {
            // 局域网模式下权限验证
            showVerifyLanMode(isOpenGesture, isOpenFinger);
        } else if (PAGE_FLAG_MODIFY == pageFlag) {
            // 修改密码时权限验证
            showVerifyModify(modifyFlag, isOpenGesture, isOpenFinger);
        }
    }

    /**
     * 修改时权限验证
     *
     * @param modifyFlag    修改页面标识，手势和指纹都打开时 0 进行指纹验证 1 进行手势验证
     * @param isOpenGesture 手势是否打开
     * @param isOpenFinger  指纹是否打开
     */
    private void showVerifyModify(int modifyFlag, boolean isOpenGesture, boolean isOpenFinger) {
        // 1、手势和指纹都打开
        if (isOpenGesture == true && isOpenFinger == true) {
            // With both methods on, modifyFlag picks a single method. 0 shows only the fingerprint
            // text and 1 only the gesture grid; any other value changes nothing.
            if (modifyFlag == 0) {
                nineLockView.setVisibility(View.INVISIBLE);
                forgetGesture.setVisibility(View.INVISIBLE);
                fingerTv.setVisibility(View.VISIBLE);
                titleLayout.setMiddleText(context.getResources().getString(R.string.fingerprint_verification));
                // Only an exact 0 opens the fingerprint dialog. Otherwise the value is divided by
                // 1000 and rounded up for the toast. Example: 12500 gives 12.5, and Math.ceil
                // shows it as 13 seconds.
                double errorSeconds = LanModeSafetyVerifyUtils.getFingerprintErrorResetTimeMillis(this);
                if (errorSeconds == 0) {
                    showVerifyFingerprint();
                } else {
                    ToastUtil.customToastView(this, String.format(getResources().getString(R.string.too_many_attempts), (int) Math.ceil(errorSeconds / 1000), getResources().getString(R.string.seconds)));
                }
            } else if (1 == modifyFlag) {
                nineLockView.setVisibility(View.VISIBLE);
                forgetGesture.setVisibility(View.VISIBLE);
                fingerTv.setVisibility(View.INVISIBLE);
                titleLayout.setMiddleText(context.getResources().getString(R.string.gesture_verification));
            }
        }


        // 2、手势打开
        if (isOpenGesture == true && isOpenFinger == false) {
            // The four checks are separate ifs, but their conditions exclude each other, so
            // exactly one branch runs.
            nineLockView.setVisibility(View.VISIBLE);
            forgetGesture.setVisibility(View.VISIBLE);
            fingerTv.setVisibility(View.INVISIBLE);
            titleLayout.setMiddleText(context.getResources().getString(R.string.gesture_verification));
        }

        // 3、指纹验证打开
        if (isOpenGesture == false && isOpenFinger == true) {
            nineLockView.setVisibility(View.INVISIBLE);
            forgetGesture.setVisibility(View.INVISIBLE);
            fingerTv.setVisibility(View.VISIBLE);
            titleLayout.setMiddleText(context.getResources().getString(R.string.fingerprint_verification));
            double resetTimeMillis = LanModeSafetyVerifyUtils.getFingerprintErrorResetTimeMillis(this);
            if (resetTimeMillis == 0) {
                showVerifyFingerprint();
            } else {
                ToastUtil.customToastView(this, String.format(getResources().getString(R.string.too_many_attempts), (int) Math.ceil(resetTimeMillis / 1000), getResources().getString(R.string.seconds)));
            }
        }

        // 4、手势和指纹都没打开 进行指纹验证
        if (isOpenGesture == false && isOpenFinger == false) {
            // Even with neither method switched on, modify mode falls back to fingerprint.
            nineLockView.setVisibility(View.INVISIBLE);
            forgetGesture.setVisibility(View.INVISIBLE);
            fingerTv.setVisibility(View.VISIBLE);
            titleLayout.setMiddleText(context.getResources().getString(R.string.fingerprint_verification));
            double resetTimeMillis = LanModeSafetyVerifyUtils.getFingerprintErrorResetTimeMillis(this);
            if (resetTimeMillis == 0) {
                showVerifyFingerprint();
            } else {
                ToastUtil.customToastView(this, String.format(getResources().getString(R.string.too_many_attempts), (int) Math.ceil(resetTimeMillis / 1000), getResources().getString(R.string.seconds)));
            }
        }
    }

    /**
     * 局域网权限验证
     *
     * @param isOpenGesture 手势是否打开
     * @param isOpenFinger  指纹是否打开
     */
    private void showVerifyLanMode(boolean isOpenGesture, boolean isOpenFinger) {
        // 1、手势和指纹都打开
        if (isOpenGesture == true && isOpenFinger == true) {
            // With both methods on in LAN mode, the gesture grid stays visible and the fingerprint
            // dialog also opens, so either method can pass. LAN mode has no branch for both
            // switches off: the views stay as the layout sets them and no dialog opens.
            nineLockView.setVisibility(View.VISIBLE);
            forgetGesture.setVisibility(View.VISIBLE);
            fingerTv.setVisibility(View.INVISIBLE);
            titleLayout.setMiddleText(context.getResources().getString(R.string.safety_verification));
            double selectResetTimeMillis = LanModeSafetyVerifyUtils.getFingerprintErrorResetTimeMillis(this);
            if (selectResetTimeMillis == 0) {
                showVerifyFingerprint();
            } else {
                ToastUtil.customToastView(this, String.format(getResources().getString(R.string.too_many_attempts), (int) Math.ceil(selectResetTimeMillis / 1000), getResources().getString(R.string.seconds)));
            }
        }

        // 2、手势打开
        if (isOpenGesture == true && isOpenFinger == false) {
            nineLockView.setVisibility(View.VISIBLE);
            forgetGesture.setVisibility(View.VISIBLE);
            fingerTv.setVisibility(View.INVISIBLE);
            titleLayout.setMiddleText(context.getResources().getString(R.string.gesture_verification));
        }

        // 3、指纹验证打开
        if (isOpenGesture == false && isOpenFinger == true) {
            nineLockView.setVisibility(View.INVISIBLE);
            forgetGesture.setVisibility(View.INVISIBLE);
            fingerTv.setVisibility(View.VISIBLE);
            titleLayout.setMiddleText(context.getResources().getString(R.string.fingerprint_verification));
            double errorResetTimeMillis = LanModeSafetyVerifyUtils.getFingerprintErrorResetTimeMillis(this);
            if (errorResetTimeMillis == 0) {
                showVerifyFingerprint();
            } else {
                ToastUtil.customToastView(this, String.format(getResources().getString(R.string.too_many_attempts), (int) Math.ceil(errorResetTimeMillis / 1000), getResources().getString(R.string.seconds)));
            }
        }
    }

    /**
     * 手势密码输入出错提示
     */
    private void showGesturePasswordInputTips(String tips) {
        // Shows the tip in the error color, shakes it and vibrates. FLAG_IGNORE_GLOBAL_SETTING
        // makes the haptic feedback play even when the system-wide haptic setting is off.
        passwordTips.setText(tips);
        passwordTips.setTextColor(Color.parseColor("#F85555"));
        Animation animation = AnimationUtils.loadAnimation(context, R.anim.shake);// 加载动画资源文件
        passwordTips.startAnimation(animation);
        passwordTips.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS, HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING);
    }

    /**
     * 验证指纹
     */
    private void showVerifyFingerprint() {
        // 是否支持指纹
        if (FingerprintUtils.supportFingerprint(context)) {
            // A key store is created only on API 23 (M) and above; below that, initCipher receives
            // null. If supportFingerprint is false, nothing is shown at all.
            Cipher cipher = FingerprintUtils.initCipher(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? FingerprintUtils.initKeyStore() : null);
            showFingerPrintDialog(cipher);
        }
    }


    /**
     * 显示指纹弹框
     *
     * @param cipher Cipher
     */
    private void showFingerPrintDialog(Cipher cipher) {
        FingerprintDialogFragment fragment = new FingerprintDialogFragment();
        fragment.setCipher(cipher);
        // The dialog goes through the platform fragment manager, not a support one, under the tag
        // "fingerprint".
        fragment.show(getFragmentManager(), "fingerprint");
    }

    /**
     * 验证指纹成功之后
     */
    public void onAuthenticated() {
        // Public so that code outside this class can report a fingerprint success. It posts the
        // same events as a matching gesture and then closes the screen.
        if (pageFlag == PAGE_FLAG_LAN_MODE) {
            EventBus.getDefault().postSticky(new LanModeAuthenticatedEvent(mDeviceId, true));
        } else if (PAGE_FLAG_MODIFY == pageFlag) {
            EventBus.getDefault().postSticky(new LanModeAuthenticatedEvent2(modifyFlag, true));
        }
        ScreenSwitch.finish(context);
    }


    @Override
    @OnClick({R.id.fingerTv, R.id.forgetGesture})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fingerTv:
                // Tapping the fingerprint text runs the same reset-time check as when the screen
                // opens, so the dialog stays closed until the stored time reads 0.
                double fingerprintErrorResetTimeMillis = LanModeSafetyVerifyUtils.getFingerprintErrorResetTimeMillis(this);
                if (fingerprintErrorResetTimeMillis == 0) {
                    showVerifyFingerprint();
                } else {
                    ToastUtil.customToastView(this, String.format(getResources().getString(R.string.too_many_attempts), (int) Math.ceil(fingerprintErrorResetTimeMillis / 1000), getResources().getString(R.string.seconds)));
                }
                break;
            case R.id.forgetGesture:
                Bundle bundle = new Bundle();
                // The literal key has the same value as KEY_PAGE_FLAG. The value 2 is not one of
                // this class's PAGE_FLAG constants.
                bundle.putInt("key_page_flag", 2);
                JumpActivityManager.getInstance().jumRetrievalDeviceActivity(context, bundle);
                break;
        }
    }

    // 指纹验证错误后
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetVerificationFailed(BaseEventBusMsgEvent event) {
        // Delivered on the main thread. Every BaseEventBusMsgEvent reaches this method, but only
        // the type "verificationFailed" stores a reset time of 30 * 1000 = 30000 ms.
        if (event.getType().equals("verificationFailed")) {
            LanModeSafetyVerifyUtils.saveFingerprintErrorResetTime(context, 30 * 1000L);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        ScreenSwitch.finish(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering pairs with the register call in onCreate. Sticky events already posted
        // stay in EventBus after this screen is gone.
        EventBus.getDefault().unregister(this);
    }
}
