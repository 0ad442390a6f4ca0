/*
 * Runs a gesture-lock screen in three modes chosen by pageFlag: setting a new pattern, checking
 * the current pattern before a change, or setting a replacement after that check passes.
 * NineLockView reports each finished pattern to one callback, which branches on pageFlag. In check
 * mode it compares the pattern against the stored one and counts down the remaining attempts. In
 * setting modes it takes two draws that must match before saving. reset() clears the draw counter
 * and tip icon and redraws the page for the current mode, so it must follow every change to
 * pageFlag.
 */
package com.garnevan.aicamera.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.HapticFeedbackConstants;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.garnevan.aicamera.R;
import com.garnevan.aicamera.base.BaseActivity;
import com.garnevan.aicamera.eventBusEvent.LanModeAuthenticatedEvent;
import com.garnevan.aicamera.eventBusEvent.LanModeAuthenticatedEvent2;
import com.garnevan.aicamera.utils.JumpActivityManager;
import com.garnevan.aicamera.utils.LanModeSafetyVerifyUtils;
import com.garnevan.aicamera.utils.ScreenSwitch;
import com.garnevan.aicamera.utils.ToastUtil;
import com.garnevan.aicamera.view.NineLockTipsView;
import com.garnevan.aicamera.view.NineLockView;
import com.garnevan.aicamera.view.TitleLayout;

import java.util.Arrays;

import org.greenrobot.eventbus.EventBus;

public class SettingNineLockActivity extends BaseActivity {
    /**
     * First pattern of a setting attempt, kept so the next draw can be compared against it.
     */
    private int[] lastResult;
    /**
     * Extra key read from the launching intent and from the result of the retrieval screen.
     */
    public static final String KEY_PAGE_FLAG = "key_page_flag";//标记
    public static final int PAGE_FLAG_SETTING = 1;//设置页面
    public static final int PAGE_FLAG_MODIFY = 2;//修改页面
    public static final int PAGE_FLAG_MODIFY_SETTING = 3;
    /**
     * Selects the behaviour of the pattern callback and the layout shown by showCurPage; it
     * changes to PAGE_FLAG_MODIFY_SETTING after a successful check.
     */
    private int pageFlag = PAGE_FLAG_SETTING;

    @BindView(R.id.titleLayout)
    TitleLayout titleLayout;
    @BindView(R.id.passwordIcon)
    NineLockTipsView passwordIcon;
    @BindView(R.id.passwordTips)
    TextView passwordTips;
    @BindView(R.id.nineLockView)
    NineLockView nineLockView;
    @BindView(R.id.noTipCb)
    CheckBox noTipCb;
    @BindView(R.id.forgetGesture)
    TextView forgetGesture;
    /**
     * Number of draws in the current setting attempt: 1 means the first pattern was just taken,
     * and any higher value means a confirmation draw.
     */
    private int setPasswordCount = 0;
    /**
     * Set after any draw in a setting mode; while true, the title's right button calls reset()
     * instead of skipping.
     */
    private boolean isNeedReset = false;

    public static final String KEY_DEVICEID = "key_deviceid";
    /**
     * Device id carried in the authenticated event; it is empty when the extras omit it and null
     * when the intent has no extras.
     */
    private String mDeviceId;
    //剩余可验证次数
    private int totalInputCount = 5;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_nine_lock);
        ButterKnife.bind(this);
        initView();
    }

    private void initView() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            pageFlag = bundle.getInt(KEY_PAGE_FLAG, PAGE_FLAG_SETTING);
            mDeviceId = bundle.getString(KEY_DEVICEID, "");
        } else {
            pageFlag = PAGE_FLAG_SETTING;
        }
        titleLayout.setOnLeftViewClickListener(view -> onBackPressed());
        titleLayout.setOnRightViewClickListener(view -> {
            if (isNeedReset) {
                reset();
            } else {
                //保存到手机
                EventBus.getDefault().postSticky(new LanModeAuthenticatedEvent(mDeviceId, true));
                LanModeSafetyVerifyUtils.saveIgnoreGesture(context, noTipCb.isChecked());
                ScreenSwitch.finish(context);
            }
        });
        // Draws the initial layout for the mode read above, so it must run after pageFlag is set.
        reset();
        nineLockView.setNineLockCallback(new NineLockView.NineLockCallback() {
            @Override
            public void onLockResult(int[] result) {
                if (PAGE_FLAG_MODIFY == pageFlag) {
                    //验证密码
                    String gestureInfo = LanModeSafetyVerifyUtils.getGestureInfo(context);
                    String convertPassword = LanModeSafetyVerifyUtils.convertPassword(result);
                    // The drawn pattern is turned into the same string form used for storage, so a
                    // plain string comparison decides the match.
                    if (gestureInfo.equals(convertPassword)) {
                        //验证成功
                        pageFlag = 3;
                        reset();
                    } else {
                        //验证失败
                        totalInputCount--;
                        showNinePasswordTips(context.getResources().getString(R.string.gesture_password_input_error, totalInputCount), true);
                    }

                    // This is checked after the success and failure branches, so it only triggers
                    // when a miss has just brought the count to zero.
                    if (totalInputCount == 0) {
                        //验证失败，不再尝试
                        EventBus.getDefault().postSticky(new LanModeAuthenticatedEvent2(PAGE_FLAG_MODIFY, false));
                        ScreenSwitch.finish(context);
                    }
                } else {
                    setPasswordCount++;
                    if (setPasswordCount == 1) {
                        // Only the first draw is kept; a failed confirmation leaves the counter
                        // above 1, so every later draw is compared against this same first
                        // pattern.
                        lastResult = result;
                    }
                    //验证是否一致
                    if (setPasswordCount == 1) {
                        // A first pattern with fewer than 4 points is rejected, and the counter
                        // goes back to 0 so the next draw counts as a new first pattern.
                        if (result.length < 4) {
                            setPasswordCount = 0;
                            showNinePasswordTips(context.getResources().getString(R.string.gesture_set_password_error_connect_number), true);
                        } else {
                            passwordIcon.showPasswordIcon(result, false);
                            showNinePasswordTips(context.getResources().getString(R.string.gesture_set_password_again), false);
                        }
                    } else {//验证密码
                        // Arrays.toString compares both the order and the values of the points, so
                        // the same points drawn in a different order do not match.
                        if (Arrays.toString(lastResult).equals(Arrays.toString(result))) {
                            //保存到手机
                            passwordIcon.showPasswordIcon(result, false);
                            LanModeSafetyVerifyUtils.saveGestureInfo(context, result);
                            // Only the first-time setup posts the authenticated event; a
                            // replacement pattern just saves and closes.
                            if (pageFlag == PAGE_FLAG_SETTING) {
                                EventBus.getDefault().postSticky(new LanModeAuthenticatedEvent(mDeviceId, true));
                            }
                            ToastUtil.customToastView(context, context.getResources().getString(R.string.gesture_pwd_set_success));
                            ScreenSwitch.finish(context);
                        } else {
                            showNinePasswordTips(context.getResources().getString(R.string.gesture_set_password_error_not_same), true);
                        }
                    }
                    // Reached on every setting-mode draw, including a rejected short one, so the
                    // right button then restarts the attempt.
                    isNeedReset = true;
                }
            }
        });
    }

    /**
     * Sets the title, right button, tip text and the visibility of the icon, checkbox and forget
     * link for one mode; any other flag leaves the views as they are.
     */
    private void showCurPage(int flag) {
        if (PAGE_FLAG_SETTING == flag) {
            titleLayout.setMiddleText(context.getResources().getString(R.string.title_setting_gesture));
            titleLayout.setRightText(context.getResources().getString(R.string.jump_ad));
            passwordTips.setText(context.getResources().getString(R.string.gesture_set_password));
            passwordTips.setTextColor(Color.parseColor("#303030"));
            passwordIcon.setVisibility(View.VISIBLE);
            noTipCb.setVisibility(View.VISIBLE);
            forgetGesture.setVisibility(View.GONE);
        } else if (PAGE_FLAG_MODIFY == flag) {
            titleLayout.setMiddleText(context.getResources().getString(R.string.title_modify_gesture));
            titleLayout.getRightTextView().setVisibility(View.GONE);
            passwordTips.setText(context.getResources().getString(R.string.gesture_modify_password_input));
            passwordTips.setTextColor(Color.parseColor("#303030"));
            passwordIcon.setVisibility(View.INVISIBLE);
            noTipCb.setVisibility(View.GONE);
            forgetGesture.setVisibility(View.VISIBLE);//修改手势密码 才有
        } else if (PAGE_FLAG_MODIFY_SETTING == flag) {
            titleLayout.setMiddleText(context.getResources().getString(R.string.title_setting_gesture));
            titleLayout.getRightTextView().setVisibility(View.GONE);
            passwordTips.setText(context.getResources().getString(R.string.gesture_set_password));
            passwordTips.setTextColor(Color.parseColor("#303030"));
            passwordIcon.setVisibility(View.VISIBLE);
            noTipCb.setVisibility(View.GONE);
            forgetGesture.setVisibility(View.GONE);
        }
    }

    //重置
    private void reset() {
        // Clearing the counter makes the next draw count as a new first pattern; lastResult is not
        // cleared but is overwritten on that draw.
        isNeedReset = false;
        setPasswordCount = 0;
        passwordIcon.resetPasswordIcon();//还原状态
        showCurPage(pageFlag);
    }

    /**
     * An error turns the text red, shakes it and vibrates; a normal tip restores the dark colour,
     * so a later prompt after an error looks normal again.
     */
    private void showNinePasswordTips(String message, boolean isError) {
        passwordTips.setText(message);
        if (isError) {
            passwordTips.setTextColor(Color.parseColor("#F85555"));
            Animation shake = AnimationUtils.loadAnimation(context, R.anim.shake);//加载动画资源文件
            passwordTips.startAnimation(shake); //给组件播放动画效果
            // FLAG_IGNORE_GLOBAL_SETTING makes the vibration happen even when haptic feedback is
            // turned off system-wide.
            passwordTips.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS, HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING);
        } else {
            passwordTips.setTextColor(Color.parseColor("#303030"));
        }
    }

    @OnClick({R.id.forgetGesture})
    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.forgetGesture) {
            //跳转到找回界面
            Bundle bundle = new Bundle();
            // Asks the retrieval screen to come back in replacement mode; the request code 1
            // passed below is the one checked in onActivityResult.
            bundle.putInt(KEY_PAGE_FLAG, PAGE_FLAG_MODIFY_SETTING);
            JumpActivityManager.getInstance().jumRetrievalDeviceActivity(context, bundle, 1);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 1 with RESULT_OK (-1) and a non-null intent is handled; the flag
        // defaults to the current mode when the extra is missing.
        if (1 == requestCode && -1 == resultCode) {
            if (null != data) {
                pageFlag = data.getIntExtra(KEY_PAGE_FLAG, pageFlag);
                reset();
            }
        }
    }
}
