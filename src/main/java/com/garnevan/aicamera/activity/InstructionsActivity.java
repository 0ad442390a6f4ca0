/*
 * Shows a swipeable series of instruction images with a row of indicator dots, then closes when
 * the finish image is tapped. onCreate binds the views, reads the FLAG extra and calls initData.
 * initData copies the drawable ids into picList, gives them to the pager adapter, and builds one
 * dot per image. The page-change callback keeps the selected dot in step with the visible page.
 * When FLAG is 1, tapping the finish image opens MainActivity before this screen closes.
 */
package com.garnevan.aicamera.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.garnevan.aicamera.R;
import com.garnevan.aicamera.adapter.InstructionPagerAdapter;
import com.garnevan.aicamera.base.BaseActivity;
import com.garnevan.aicamera.utils.ScreenSwitch;

import java.util.ArrayList;
import java.util.List;

/**
 * 引导页Acticity
 */
public class InstructionsActivity extends BaseActivity implements ViewPager.OnPageChangeListener {

    //引导界面背景布局
    @BindView(R.id.rl_instruction_root)
    RelativeLayout rl;

    //使用界面
    @BindView(R.id.vp_instruction)
    ViewPager viewPager;

    //结束引导的按钮图片
    @BindView(R.id.tv_text)
    ImageView tv;

    //引导圆点指示
    @BindView(R.id.ll_instruction_dot)
    LinearLayout llDot;

    /**
     * Holds one drawable id per pager page. Its size sets both the page count and the dot count.
     */
    private List<Integer> picList = new ArrayList<>();

    private InstructionPagerAdapter mAdapter;

    /**
     * Set from the FLAG extra. A value of 1 means MainActivity is opened on finish. LoginActivity
     * builds a bundle with FLAG 1 on a first login.
     */
    private int flag = 0;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_instructions);
        // Runs after setContentView, because binding looks the views up in the inflated layout.
        ButterKnife.bind(this);
        flag = getIntent().getExtras().getInt("FLAG");
        initData();
    }

    private int[] picArr = new int[]{
            R.drawable.instruction_ic_one,
            R.drawable.instruction_ic_two,
            R.drawable.instruction_ic_three,
            R.drawable.instruction_ic_four,
            R.drawable.instruction_ic_five,
            R.drawable.instruction_ic_six,
            R.drawable.instruction_ic_seven,
            R.drawable.instruction_ic_eight,
            R.drawable.instruction_ic_nine,
            R.drawable.instruction_ic_ten,
            R.drawable.instruction_ic_eleven,
            R.drawable.instruction_ic_twelve,
            R.drawable.instruction_ic_thirteen,
            R.drawable.instruction_ic_fourteen,
            R.drawable.instruction_ic_fifteen,
            R.drawable.instruction_ic_sixteen
    };

    private void initData() {

        //将picArr内的图片资源id循环出来添加到picList中
        for (int i = 0; i < picArr.length; i++) {
            // Copies the ids in array order, so page i shows picArr[i] and matches dot i.
            picList.add(picArr[i]);  //将图片装在到picList中
        }

        // The click lands in onClick below, which handles only the tv_text id.
        tv.setOnClickListener(this);

        mAdapter = new InstructionPagerAdapter(this, picList);
        viewPager.setAdapter(mAdapter);
        viewPager.addOnPageChangeListener(this);
        //添加指示器圆点
        addIndicatorDot();
        viewPager.setCurrentItem(0);
        setCurrentIndicatorDot(0);
    }

    /**
     * 滑动到当前位置
     *
     * @param current 当前位置
     */
    private void setCurrentIndicatorDot(int current) {
        // Casts child i of llDot, so it relies on addIndicatorDot having added exactly
        // picList.size() ImageViews. Only the dot at current is selected and the rest are cleared,
        // so exactly one dot is marked.
        int count = picList.size();
        for (int i = 0; i < count; i++) {
            ImageView view = (ImageView) llDot.getChildAt(i);
            if (i == current) {
                view.setSelected(true);
            } else {
                view.setSelected(false);
            }
        }
    }

    //添加指示器圆点
    private void addIndicatorDot() {
        // Adds one dot per image, each 6dp square. Every dot except the last gets a 2dp right
        // margin, so 16 dots have 15 gaps.
        int count = picList.size();
        for (int i = 0; i < count; i++) {
            ImageView imageView = new ImageView(this);
            imageView.setImageResource(R.drawable.instruction_iv_dot_bg);
            llDot.addView(imageView);
            // The layout params are read after addView, because the LinearLayout assigns them when
            // the view is added. That is why the cast to LinearLayout.LayoutParams holds.
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) imageView.getLayoutParams();
            lp.width = lp.height = (int) getResources().getDimensionPixelSize(R.dimen.dp_6);
            if (i < count - 1) {
                lp.rightMargin = (int) getResources().getDimensionPixelSize(R.dimen.dp_2);
            }
            imageView.setLayoutParams(lp);
        }
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.tv_text:
                if (flag == 1) {
                    startActivity(new Intent(this, MainActivity.class));
                }
                // The screen closes whether or not MainActivity was started.
                ScreenSwitch.finish(context);
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Back closes the screen without the FLAG check, so MainActivity is not started from here.
        ScreenSwitch.finish(this);
    }

    @Override
    public void onPageScrolled(int i, float v, int i1) {

    }

    @Override
    public void onPageSelected(int i) {
        // Keeps the indicator on the page the pager settled on.
        setCurrentIndicatorDot(i);
    }

    @Override
    public void onPageScrollStateChanged(int i) {

    }
}
