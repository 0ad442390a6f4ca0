/*
 * The screen is a bare FrameLayout with id contain, holding one ImageDetailFragment that receives
 * the start position as its argument. The fragment is added only on a fresh start, because after
 * recreation the fragment manager restores the earlier one. Like the other pager, it closes
 * through EventBus, here on ImagePagerActivityFinishMessageEvent.
 */
package com.garnevan.aicamera.activity;

import android.os.Bundle;
import android.widget.FrameLayout;

import com.garnevan.aicamera.R;
import com.garnevan.aicamera.base.BaseActivity;
import com.garnevan.aicamera.eventBusEvent.ImagePagerActivityFinishMessageEvent;
import com.garnevan.aicamera.fragment.ImageDetailFragment;
import com.garnevan.aicamera.utils.ScreenSwitch;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Full-screen viewer of the local snapshots: hosts ImageDetailFragment, which pages through
 * PhotoLocalFragment.dataList starting at the "position" extra. A tap on a photo closes it.
 */
public class ImagePagerActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout container = new FrameLayout(this);
        // The id lets the transaction target this view and lets a restored fragment find its
        // container again.
        container.setId(R.id.contain);
        setContentView(container);
        EventBus.getDefault().register(this);
        if (savedInstanceState == null) {
            ImageDetailFragment fragment = new ImageDetailFragment();
            Bundle args = new Bundle();
            Bundle extras = getIntent().getExtras();
            // Missing extras or a missing key give position 0.
            args.putInt("position", extras == null ? 0 : extras.getInt("position", 0));
            fragment.setArguments(args);
            getSupportFragmentManager().beginTransaction().add(R.id.contain, fragment).commit();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFinishEvent(ImagePagerActivityFinishMessageEvent event) {
        ScreenSwitch.finish(this);
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
