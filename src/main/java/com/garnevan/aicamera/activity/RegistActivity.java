/*
 * Shows either the email registration or the forgot-password screen, chosen by the "type" extra.
 * initBundle reads that value, initTitle turns it into the title text and a key stored in
 * REGISTKEY, and a single EmailRegistFragment is shown in a NoScrollViewPager. Both the title's
 * back button and the system back go through ScreenSwitch.finish.
 */
package com.garnevan.aicamera.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;

import com.garnevan.aicamera.R;
import com.garnevan.aicamera.base.BaseActivity;
import com.garnevan.aicamera.fragment.EmailRegistFragment;
import com.garnevan.aicamera.utils.Mydialog;
import com.garnevan.aicamera.utils.ScreenSwitch;
import com.garnevan.aicamera.view.NoScrollViewPager;
import com.garnevan.aicamera.view.TitleLayout;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class RegistActivity extends BaseActivity implements TitleLayout.OnLeftViewClickListener {
    /**
     * Static, so the value set by the most recently created instance is shared by all of them.
     */
    private static String REGISTKEY = "";
    private TitleLayout mTl;
    private Context context;
    /**
     * 1 selects registration; any other value, including the 0 returned when the key is absent,
     * selects forgot-password.
     */
    private int type;//判断是注册还是忘记密码
    private Bundle mData;
    /**
     * Default date twenty years before today; mMonth keeps Calendar's zero-based month.
     */
    private int mYear; // 年份
    private int mMonth;// 月份
    private int mDay;// 天
    int resetTime = 60;
    private boolean isshow = false;
    private TextView mTvTitle;
    private Dialog HaoshiDialog = null;
    private NoScrollViewPager viewPager;
    private String AreaName = "中国";
    private List<Fragment> fragments = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_regist);
        context = this;
        // initBundle must run before intiView because initTitle reads type.
        initBundle();
        initData();
        intiView();
    }

    private void initData() {
        final Calendar ca = Calendar.getInstance();
        mYear = ca.get(Calendar.YEAR) - 20;
        mMonth = ca.get(Calendar.MONTH);
        mDay = ca.get(Calendar.DAY_OF_MONTH);
    }

    private void initBundle() {
        Intent intent = getIntent();
        // A missing intent or missing extras closes the screen; otherwise type comes from the
        // "type" key.
        if (intent == null) {
            finish();
        } else {
            mData = intent.getExtras();
            if (mData == null) {
                ScreenSwitch.finish(this);
            } else {
                type = mData.getInt("type");
            }
        }
    }

    /**
     * 显示进度条Dialog
     */
    private void showDialog() {
        // Created on first use and reused afterwards; onDestroy dismisses it and clears the
        // reference.
        if (HaoshiDialog == null) {
            HaoshiDialog = Mydialog.getInstance().JuhuaDialog(context,
                    getResources().getString(R.string.dialog_loading), getResources().getColor(R.color.text_black_lightblack));
        }
        HaoshiDialog.show();
    }

    private void intiView() {
        viewPager = (NoScrollViewPager) findViewById(R.id.viewpager);
        mTl = findViewById(R.id.tl_register);
        mTvTitle = findViewById(R.id.tv_register_title);
        mTl.setOnLeftViewClickListener(this);
        initTitle();

        // The pager holds only this one fragment, so getCount returns 1 and position 0 is the only
        // page.
        fragments.add(new EmailRegistFragment());
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return fragments.get(position);
            }

            @Override
            public int getCount() {
                return fragments.size();
            }
        });
    }

    private void initTitle() {
        if (type == 1) {
            mTvTitle.setText(R.string.register_email_title);
            REGISTKEY = "zhuce";
        } else {
            mTvTitle.setText(R.string.Forget_Password);
            REGISTKEY = "zhaohuimima";
        }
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
    public void onLeftViewClick(View v) {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        ScreenSwitch.finish(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
}
