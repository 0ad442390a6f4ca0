/*
 * Shows a menu screen whose four text entries each open another screen through
 * JumpActivityManager. The first-use guide gets a Bundle with FLAG 0. The agreement, privacy and
 * common-problems entries open the H5 screen with codes 0, 1 and 2. ButterKnife.bind, called after
 * setContentView, wires up the title bar field and the click handler.
 */
package com.garnevan.aicamera.activity;

import android.os.Bundle;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.garnevan.aicamera.R;
import com.garnevan.aicamera.base.BaseActivity;
import com.garnevan.aicamera.utils.JumpActivityManager;
import com.garnevan.aicamera.view.TitleLayout;

public class UsageInstructionActivity extends BaseActivity implements TitleLayout.OnLeftViewClickListener {

    @BindView(R.id.tl_usage_instruction)
    TitleLayout tlUsageInstruction;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_usage_instruction);
        // Must run after setContentView, because the bindings look up views in the layout that is
        // already inflated; initListener relies on tlUsageInstruction being set here.
        ButterKnife.bind(this);
        initListener();
    }

    private void initListener() {
        tlUsageInstruction.setOnLeftViewClickListener(this);
    }

    @OnClick({R.id.tv_Agreement, R.id.tv_private, R.id.tv_first, R.id.tv_common_problems})
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_first:
                Bundle bundle = new Bundle();
                bundle.putInt("FLAG", 0);
                JumpActivityManager.getInstance().jumInstructionsActivity(this, bundle);
                break;
            case R.id.tv_Agreement://用户服务协议
                jumpToH5Activity(0);
                break;
            case R.id.tv_private:// 隐私协议
                jumpToH5Activity(1);
                break;
            case R.id.tv_common_problems://常见问题
                jumpToH5Activity(2);
                break;
        }
    }

    /**
     * The H5 entries differ only by the int under key "code", so the receiving screen chooses its
     * page from that value.
     */
    private void jumpToH5Activity(int code) {
        Bundle bundle = new Bundle();
        bundle.putInt("code", code);
        JumpActivityManager.getInstance().jumH5Activity(this, bundle);
    }


    @Override
    public void onBackPressed() {
        finish();
    }

    /**
     * The title bar's left view acts like the back key, which just finishes this screen.
     */
    @Override
    public void onLeftViewClick(View view) {
        onBackPressed();
    }
}
