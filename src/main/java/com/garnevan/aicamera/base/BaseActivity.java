/*
 * Gives every screen shared setup. onCreate registers the screen with ActivityManager and
 * onDestroy unregisters it, so ActivityManager's list holds only live screens. One loading dialog
 * per screen is created lazily and reused between onShowLoading and onDismissLoading.
 */
package com.garnevan.aicamera.base;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.garnevan.aicamera.R;
import com.garnevan.aicamera.utils.Mydialog;

/**
 * Base of the app's screens: context is the screen itself, isDestroy turns true in onDestroy, and
 * onShowLoading/onDismissLoading show and hide the loading dialog. Subclasses that pass this to
 * setOnClickListener override onClick.
 */
public class BaseActivity extends AppCompatActivity implements View.OnClickListener {
    protected String TAG = getClass().getSimpleName();
    public Activity context;
    protected boolean isDestroy;
    private Dialog loadingDialog;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        ActivityManager.getInstance().addActivity(this);
    }

    @Override
    protected void onDestroy() {
        // Set first, so an onShowLoading call that arrives during teardown returns early, and the
        // dialog is dismissed before the window goes away.
        isDestroy = true;
        onDismissLoading();
        ActivityManager.getInstance().removeActivity(this);
        super.onDestroy();
    }

    public void onShowLoading() {
        // No dialog is shown on a finishing or destroyed screen, whose window can no longer host
        // it.
        if (isFinishing() || isDestroy) {
            return;
        }
        // Created on the first call and reused for every later one.
        if (loadingDialog == null) {
            loadingDialog = Mydialog.getInstance().JuhuaDialog(this,
                    getString(R.string.dialog_loading), getResources().getColor(R.color.text_black_lightblack));
        }
        loadingDialog.show();
    }

    public void onDismissLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    @Override
    public void onClick(View v) {
    }
}
