/*
 * Shows a screen of entries that open in-app pages for outside services, or a connection screen.
 * onCreate inflates the layout and binds the views with ButterKnife before initEvent wires the
 * listeners, so every view field is set when it is used. All four clickable views share this
 * activity as their listener, and onClick picks the action by view id.
 */
package com.garnevan.aicamera.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.garnevan.aicamera.R;
import com.garnevan.aicamera.base.BaseActivity;
import com.garnevan.aicamera.utils.JumpActivityManager;
import com.garnevan.aicamera.utils.ScreenSwitch;
import com.garnevan.aicamera.view.TitleLayout;

public class AiLifeActivity extends BaseActivity implements TitleLayout.OnLeftViewClickListener {

    @BindView(R.id.tl_feedback)
    TitleLayout mTl;
    @BindView(R.id.tv_echo)
    TextView tv_echo;
    @BindView(R.id.tv_google)
    TextView tv_google;
    @BindView(R.id.tv_ifttt)
    TextView tv_ifttt;
    @BindView(R.id.ifttt_enter_bt)
    RelativeLayout ifttt_enter_bt;

    private Dialog HaoshiDialog = null;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ai_life);
        ButterKnife.bind(this);
        initEvent();
    }

    @Override
    public void onBackPressed() {
        ScreenSwitch.finish(this);
    }

    private void initEvent() {
        mTl.setOnLeftViewClickListener(this);
        tv_echo.setOnClickListener(this);
        tv_google.setOnClickListener(this);
        tv_ifttt.setOnClickListener(this);
        ifttt_enter_bt.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // BaseActivity's own onClick runs first for every click, and ids not matched below do
        // nothing more.
        super.onClick(view);
        switch (view.getId()) {
            case R.id.ifttt_enter_bt:
                // The whole entry row opens the connection screen with no extras, while the three
                // text entries open pages by numeric code.
                JumpActivityManager.getInstance().jumpIftttConnectionActivity(this, null);
                break;
            case R.id.tv_ifttt:
                jumpToH5Activity(5);
                break;
            case R.id.tv_google:
                jumpToH5Activity(4);
                break;
            case R.id.tv_echo:
                jumpToH5Activity(3);
                break;
            default:
                break;
        }
    }

    private void jumpToH5Activity(int code) {
        // Packs the page code under the key "code" in a new Bundle, e.g. tapping tv_google sends
        // 4.
        Bundle bundle = new Bundle();
        bundle.putInt("code", code);
        JumpActivityManager.getInstance().jumH5Activity(this, bundle);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (HaoshiDialog != null) {
            HaoshiDialog.dismiss();
            HaoshiDialog = null;
        }
    }

    @Override
    public void onLeftViewClick(View view) {
        onBackPressed();
    }
}
