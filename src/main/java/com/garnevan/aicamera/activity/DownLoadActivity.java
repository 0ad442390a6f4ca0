/*
 * Hosts two tabs, skills and downloads, by switching SkillFragment and DownFragment inside the
 * contain frame. ButterKnife fills the view fields in onCreate before select(0) shows the skills
 * tab and initEvent routes button clicks to this activity's onClick. Each fragment is created on
 * its first selection and afterwards only hidden or shown, so it keeps its state across tab
 * switches. getData is public and reads skillTypeId from the launching intent.
 */
package com.garnevan.aicamera.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.garnevan.aicamera.R;
import com.garnevan.aicamera.base.BaseActivity;
import com.garnevan.aicamera.fragment.DownFragment;
import com.garnevan.aicamera.fragment.SkillFragment;
import com.garnevan.aicamera.utils.ScreenSwitch;

public class DownLoadActivity extends BaseActivity {

    @BindView(R.id.iv_back)
    ImageView iv_back;
    @BindView(R.id.btn_skill)
    TextView btn_skill;
    @BindView(R.id.btn_downLoad)
    TextView btn_downLoad;
    @BindView(R.id.contain)
    FrameLayout contain;
    private SkillFragment skillFragment;
    private DownFragment downFragment;
    /**
     * Starts as an empty string and stays empty unless getData finds the extra.
     */
    public String skillTypeId ="";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_download);
        ButterKnife.bind(this);
        skillFragment = (SkillFragment) getSupportFragmentManager().findFragmentByTag("skillFragment");
        downFragment = (DownFragment) getSupportFragmentManager().findFragmentByTag("downFragment");
        select(0);
        initEvent();
    }

    /**
     * With no intent or no extras it finishes the activity and returns ""; with extras but no
     * "skillTypeId" key it returns "" and leaves the activity open.
     */
    public String getData(){
        Intent intent = getIntent();
        if (intent == null) {
            finish();
            return "";
        }
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            skillTypeId = bundle.getString("skillTypeId","");
        }else{
            finish();
            return "";
        }
        return skillTypeId;
    }


    private void initEvent() {
        // The activity is the listener for all three views, and onClick tells them apart by id.
        iv_back.setOnClickListener(this);
        btn_skill.setOnClickListener(this);
        btn_downLoad.setOnClickListener(this);
    }

    @SuppressLint("ResourceAsColor")
    private void select(int i) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        hidtFragment(transaction);
        switch (i) {
            case 0:
                btn_skill.setTextColor(getResources().getColor(R.color.greelincharcolor));
                btn_downLoad.setTextColor(getResources().getColor(R.color.white));
                if (skillFragment == null) {
                    skillFragment = new SkillFragment();
                    transaction.add(R.id.contain, skillFragment, "skillFragment");
                } else {
                    transaction.show(skillFragment);
                }
                break;

            case 1:
                btn_skill.setTextColor(getResources().getColor(R.color.white));
                btn_downLoad.setTextColor(getResources().getColor(R.color.greelincharcolor));
                if (downFragment == null) {
                    downFragment = new DownFragment();
                    transaction.add(R.id.contain, downFragment, "downFragment");
                } else {
                    transaction.show(downFragment);
                }
                break;
        }
        // Hide, add and show take effect together when this single transaction is committed.
        transaction.commit();
    }

    /**
     * Fragments that were never created are null and are skipped.
     */
    private void hidtFragment(FragmentTransaction transaction) {
        if (skillFragment != null) {
            transaction.hide(skillFragment);
        }

        if (downFragment != null) {
            transaction.hide(downFragment);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_back) {//返回
            ScreenSwitch.finish(DownLoadActivity.this);
        } else if (id == R.id.btn_skill) {//技能
            select(0);
        } else if (id == R.id.btn_downLoad) {//下载
            select(1);
        }

    }



}
