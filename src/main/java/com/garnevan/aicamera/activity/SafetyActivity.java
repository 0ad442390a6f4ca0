/*
 * Shows and changes the local-network safety settings: a fingerprint-verification switch, a
 * gesture-verification switch, a row for changing the gesture and a row that opens the device
 * list. Switch states are read back from LanModeSafetyVerifyUtils on every resume, so the screen
 * reflects storage rather than the last tap. Most on/off requests first go to a separate
 * verification screen. Its outcome comes back as a sticky LanModeAuthenticatedEvent2, which
 * onModifyAuthenticatedEvent applies to storage and to the switches. The activity stays registered
 * on the default EventBus from onCreate until onDestroy, so results still arrive while that
 * verification screen covers it.
 */
package com.garnevan.aicamera.activity;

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
import com.garnevan.aicamera.eventBusEvent.LanModeAuthenticatedEvent2;
import com.garnevan.aicamera.utils.FingerprintUtils;
import com.garnevan.aicamera.utils.JumpActivityManager;
import com.garnevan.aicamera.utils.LanModeSafetyVerifyUtils;
import com.garnevan.aicamera.utils.ScreenSwitch;
import com.garnevan.aicamera.utils.ToastUtil;
import com.garnevan.aicamera.view.TitleLayout;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SafetyActivity extends BaseActivity {
    @BindView(R.id.tl_safety)
    TitleLayout safetyTitle;
    @BindView(R.id.safetyDeviceRl)
    RelativeLayout safetyDeviceRl;
    /**
     * After a tap, its checked state is the requested new setting, not the stored one. The
     * handlers below reset it when the request is refused or fails.
     */
    @BindView(R.id.fingerSwitch)
    Switch fingerSwitch;
    @BindView(R.id.gestureSwitch)
    Switch gestureSwitch;
    @BindView(R.id.safetyModifyGestureRl)
    RelativeLayout safetyModifyGestureRl;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_safety);
        ButterKnife.bind(this);

        // The guard avoids registering twice, which EventBus rejects with an exception.
        // Registering here rather than in onResume keeps results arriving while another screen is
        // on top.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        initTitle();
    }

    private void initTitle() {
        safetyTitle.setOnLeftViewClickListener(new TitleLayout.OnLeftViewClickListener() {
            @Override
            public void onLeftViewClick(View view) {
                onBackPressed();
            }
        });
    }

    /**
     * Makes both switches match the stored settings. The stored fingerprint flag is cleared first
     * when the device reports no stored fingerprint, so the fingerprint switch cannot show on
     * without a fingerprint to check against.
     */
    private void setAllSwitch() {
        // check if the stored fingerprint information exists or not
        if (!FingerprintUtils.hasFingerprint(context)) {
            // close the "System fingerprint verification" function
            LanModeSafetyVerifyUtils.openFingerprintVerify(context, false);
        }
        // initialize whether clicking the "System fingerprint verification" button
        boolean fingerPrintChecked = LanModeSafetyVerifyUtils.isOpenFingerprintVerify(context);
        // initialize whether clicking the "System Gesture verification" button
        boolean gestureChecked = LanModeSafetyVerifyUtils.isOpenGestureVerify(context);
        fingerSwitch.setChecked(fingerPrintChecked);
        gestureSwitch.setChecked(gestureChecked);

        // The modify-gesture row is offered only while gesture verification is on.
        safetyModifyGestureRl.setVisibility(!gestureChecked ? View.GONE : View.VISIBLE);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Refreshing on every resume puts back any switch left in a tapped position when its
        // verification was abandoned, because storage changes only when a request is accepted.
        setAllSwitch();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        ScreenSwitch.finish(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering stops events from reaching this activity after it is destroyed and its
        // views are gone.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * Each switch has already flipped when this runs, so isChecked() gives the state the user
     * asked for.
     */
    @OnClick({R.id.safetyDeviceRl, R.id.fingerSwitch, R.id.gestureSwitch, R.id.safetyModifyGestureRl})
    @Override
    public void onClick(View v) {
        Bundle bundle;
        switch (v.getId()) {
            case R.id.safetyDeviceRl:
                JumpActivityManager.getInstance().jumSafetyDeviceListActivity(this);
                break;
            case R.id.fingerSwitch:
                // Turning fingerprint on needs no verification while gesture verification is off.
                // With gesture on, the gesture must be entered first.
                if (fingerSwitch.isChecked()) {
                    // turn on "System Fingerprint verification" function
                    if (FingerprintUtils.supportFingerprint(context)) {
                        if (!LanModeSafetyVerifyUtils.isOpenGestureVerify(context)) {
                            // ("System Fingerprint verification" function is turned on)
                            LanModeSafetyVerifyUtils.openFingerprintVerify(context, true);
                            return;
                        }
                        // ("System Gesture verification" function is turned on)
                        double remainingTime = LanModeSafetyVerifyUtils.getGestureErrorResetTimeMillis(context);
                        if (remainingTime > 0) {
                            fingerSwitch.setChecked(false);
                            ToastUtil.customToastView(context, context.getResources().getString(R.string.too_many_attempts, (int) Math.ceil(remainingTime / 60 / 1000.0), context.getResources().getString(R.string.minutes)));
                            return;
                        }
                        // Jump to the gesture authentication page; the result comes back as an authenticated event
                        bundle = new Bundle();
                        // key_modify_flag is 1 on every fingerprint path and 0 on every gesture
                        // path. These are the same values onModifyAuthenticatedEvent branches on.
                        bundle.putInt("key_page_flag", 1);
                        bundle.putInt("key_modify_flag", 1);
                        JumpActivityManager.getInstance().jumpSafetyPwdVerifyActivity(context, bundle);
                    } else {
                        // Without fingerprint support the request is refused: the switch is
                        // unchecked and the stored flag is forced off.
                        fingerSwitch.setChecked(false);
                        LanModeSafetyVerifyUtils.openFingerprintVerify(context, false);
                    }
                } else {
                    // Close the "System Fingerprint verification" function
                    if (LanModeSafetyVerifyUtils.isOpenGestureVerify(context)) {
                        // When "System Gesture verification" is turned on, the gesture password is required to turn off fingerprint verification
                        double remainingTime = LanModeSafetyVerifyUtils.getGestureErrorResetTimeMillis(context);
                        if (remainingTime > 0) {
                            fingerSwitch.setChecked(true);
                            ToastUtil.customToastView(context, context.getResources().getString(R.string.too_many_attempts, (int) Math.ceil(remainingTime / 60 / 1000.0), context.getResources().getString(R.string.minutes)));
                            return;
                        }
                        bundle = new Bundle();
                        bundle.putInt("key_page_flag", 1);
                        bundle.putInt("key_modify_flag", 1);
                        JumpActivityManager.getInstance().jumpSafetyPwdVerifyActivity(context, bundle);
                    } else {
                        bundle = new Bundle();
                        bundle.putInt("key_page_flag", 1);
                        bundle.putInt("key_modify_flag", 1);
                        JumpActivityManager.getInstance().jumpSafetyPwdVerifyActivity(context, bundle);
                    }
                }
                break;
            case R.id.gestureSwitch:
                // With fingerprint already on, verification comes first. Otherwise the user goes
                // straight to the nine-lock screen with page flag 3.
                if (gestureSwitch.isChecked()) {// turn on "System gesture verification"
                    if (LanModeSafetyVerifyUtils.isOpenFingerprintVerify(context)) {
                        bundle = new Bundle();
                        bundle.putInt("key_page_flag", 1);
                        bundle.putInt("key_modify_flag", 0);
                        JumpActivityManager.getInstance().jumpSafetyPwdVerifyActivity(context, bundle);
                    } else {
                        Bundle mBundle = new Bundle();
                        mBundle.putInt("key_page_flag", 3);
                        JumpActivityManager.getInstance().jumpSettingNineLockActivity(context, mBundle);
                    }
                } else {
                    // turn off "System gesture verification"
                    if (LanModeSafetyVerifyUtils.isOpenFingerprintVerify(context)) {
                        bundle = new Bundle();
                        bundle.putInt("key_page_flag", 1);
                        bundle.putInt("key_modify_flag", 0);
                        JumpActivityManager.getInstance().jumpSafetyPwdVerifyActivity(context, bundle);
                    } else {
                        // Turning gesture off with fingerprint off is blocked during the lockout,
                        // using the same rounded-up minute count. The switch is set back to
                        // checked.
                        double remainingTime = LanModeSafetyVerifyUtils.getGestureErrorResetTimeMillis(context);
                        if (remainingTime > 0) {
                            gestureSwitch.setChecked(true);
                            ToastUtil.customToastView(context, context.getResources().getString(R.string.too_many_attempts, (int) Math.ceil(remainingTime / 60 / 1000.0), context.getResources().getString(R.string.minutes)));
                            return;
                        }
                        bundle = new Bundle();
                        bundle.putInt("key_page_flag", 1);
                        bundle.putInt("key_modify_flag", 0);
                        JumpActivityManager.getInstance().jumpSafetyPwdVerifyActivity(context, bundle);
                    }
                }
                break;
            case R.id.safetyModifyGestureRl:
                // Changing the gesture is also blocked during the lockout. Page flag 2 here
                // differs from the 3 used when gesture verification is being turned on.
                double remainingTime = LanModeSafetyVerifyUtils.getGestureErrorResetTimeMillis(context);
                if (remainingTime > 0) {
                    ToastUtil.customToastView(context, context.getResources().getString(R.string.too_many_attempts, (int) Math.ceil(remainingTime / 60 / 1000.0), context.getResources().getString(R.string.minutes)));
                    return;
                }
                bundle = new Bundle();
                bundle.putInt("key_page_flag", 2);
                JumpActivityManager.getInstance().jumpSettingNineLockActivity(context, bundle);
                break;
        }
    }

    /**
     * sticky = true still delivers a result that was posted before this subscriber received it.
     * MAIN keeps the switch and view updates on the UI thread. Flag 0 carries a gesture-switch
     * result and flag 1 a fingerprint-switch result.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onModifyAuthenticatedEvent(LanModeAuthenticatedEvent2 event) {
        if (event.isAuthenticated()) {
            if (event.getFlag() == 0) {
                // The switch still holds the requested state, so a checked switch means
                // verification was for turning gesture on, and the next step is the nine-lock
                // screen.
                if (gestureSwitch.isChecked()) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("key_page_flag", 3);
                    JumpActivityManager.getInstance().jumpSettingNineLockActivity(context, bundle);
                } else {
                    // 关闭手势验证
                    LanModeSafetyVerifyUtils.saveGestureInfo(context, null);// 需要删除手势数据
                    // The switch and row are updated directly, so the screen matches at once
                    // without waiting for the next resume.
                    gestureSwitch.setChecked(false);
                    safetyModifyGestureRl.setVisibility(View.GONE);
                }
            } else if (1 == event.getFlag()) {
                // 打开系统指纹验证
                if (FingerprintUtils.supportFingerprint(context)) {
                    // The stored flag is set to whatever the switch now shows, so this one call
                    // serves both turning fingerprint on and turning it off. Without fingerprint
                    // support nothing is stored.
                    LanModeSafetyVerifyUtils.openFingerprintVerify(context, fingerSwitch.isChecked());
                }
            }
        } else {
            // 验证没有通过，需要计算错误的时间
            if (event.getFlag() == 0) {
                // On failure the switch that started the request is unchecked. The next onResume
                // then redraws both switches from storage.
                gestureSwitch.setChecked(false);// 重置成原来的状态
            } else if (1 == event.getFlag()) {
                fingerSwitch.setChecked(false);
            }
            // A failed verification stores a reset time of 7200 * 1000 ms, which equals the 120
            // minutes shown in the toast.
            LanModeSafetyVerifyUtils.saveGestureErrorResetTime(context, (long) 7200 * 1000);//   冻结时间，表示不能进行输入密码，也不能重新设置手势密码这些任何操作
            int min = 120;
            String message = String.format(context.getResources().getString(R.string.too_many_attempts), min, context.getResources().getString(R.string.minutes));
            ToastUtil.customToastView(context, message);
        }
        // Removing the sticky event keeps it from being delivered again on a later registration,
        // such as when the activity is recreated.
        EventBus.getDefault().removeStickyEvent(event);
    }
}
