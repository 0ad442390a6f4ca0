/*
 * A static instructions screen drawn from its layout. Both the system back key and the title's
 * left control end in ScreenSwitch.finish.
 */
package com.garnevan.aicamera.activity;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;

import com.garnevan.aicamera.R;
import com.garnevan.aicamera.base.BaseActivity;
import com.garnevan.aicamera.utils.ScreenSwitch;
import com.garnevan.aicamera.view.TitleLayout;

/** Tells how to reset the camera when its LED is not pulsing green during pairing. */
public class ResetCameraActivity extends BaseActivity implements TitleLayout.OnLeftViewClickListener {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_camera);
        ((TitleLayout) findViewById(R.id.tl_reset_camera)).setOnLeftViewClickListener(this);
    }

    @Override
    public void onBackPressed() {
        ScreenSwitch.finish(this);
    }

    @Override
    public void onLeftViewClick(View view) {
        // Reuses the back path so that both exits behave the same.
        onBackPressed();
    }
}
