/*
 * Shows camera details passed in by the caller: the firmware version from the "VER" extra and an
 * RTSP address from "rtsp_address", from which the IP address label is derived. onCreate binds the
 * views, reads the extras in initBind and only then fills the labels in initView, so the fields
 * are read before they are shown. Tapping the RTSP label opens a dialog that shows the full
 * address and can copy it to the clipboard or open an in-app page.
 */
package com.garnevan.aicamera.activity;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.garnevan.aicamera.R;
import com.garnevan.aicamera.base.BaseActivity;
import com.garnevan.aicamera.utils.JumpActivityManager;
import com.garnevan.aicamera.utils.ToastUtil;
import com.garnevan.aicamera.utils.Tools;
import com.garnevan.aicamera.utils.UtilSharedPreference;
import com.garnevan.aicamera.view.TitleLayout;

public class CameraInfoActivity extends BaseActivity {

    @BindView(R.id.tl_firmware_update)
    TitleLayout tl_firmware_update;
    @BindView(R.id.dev_type)
    TextView dev_type;
    @BindView(R.id.wifi_network)
    TextView wifi_network;
    @BindView(R.id.firmware_version)
    TextView firmware_version;
    @BindView(R.id.ip_address)
    TextView ip_address;
    @BindView(R.id.mac_address)
    TextView mac_address;
    @BindView(R.id.rtsp_address)
    TextView rtsp_address;
    @BindView(R.id.tv_version)
    TextView tv_version;
    private String version = "";
    private String rtspAddress = "";

    @Override
    protected void onCreate(@Nullable Bundle icicle) {
        super.onCreate(icicle);
        setContentView(R.layout.activity_camera_info);
        ButterKnife.bind(this);
        initBind();
        initView();
    }

    private void initBind() {
        Intent intent = getIntent();
        // finish() does not stop onCreate, so after an early return initView still runs with the
        // empty defaults: both version labels read "v" and the IP label stays as laid out.
        if (intent == null) {
            finish();
            return;
        }
        Bundle bundle = intent.getExtras();
        if (bundle == null) {
            finish();
            return;
        }
        version = bundle.getString("VER", "");// 固件版本
        rtspAddress = bundle.getString("rtsp_address", "");
    }

    private void initView() {
        tl_firmware_update.setOnLeftViewClickListener(view -> onBackPressed());
        rtsp_address.setOnClickListener(view -> showEditNickNameDialog());
        // Both version labels get a "v" prefix, e.g. VER "1.2.3" shows "v1.2.3".
        tv_version.setText("v" + version);
        firmware_version.setText("v" + version);
        if (getIpAddress() != null) {
            ip_address.setText(getIpAddress());
        }
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    private void showEditNickNameDialog() {
        UtilSharedPreference.getStringValue(this, "NICKNAME");
        View localView = LayoutInflater.from(this).inflate(R.layout.rtsp_address_title_layout, null);
        final Dialog dialog = new Dialog(context, R.style.no_title);
        dialog.setContentView(localView);
        dialog.setCanceledOnTouchOutside(false);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        window.setGravity(Gravity.CENTER);
        // dialog width is 85% of the screen width
        params.width = (int) (Tools.getScreenWidth(context) * 0.85);
        window.setAttributes(params);
        final TextView editText = localView.findViewById(R.id.clear_edit_text_contact);
        final TextView cancelButton = localView.findViewById(R.id.btn_help);
        final TextView okButton = localView.findViewById(R.id.btn_confirm);
        TextView copyRtspAddressBtn = localView.findViewById(R.id.copy_rtsp_address_btn);
        editText.setText(rtspAddress);
        editText.setMovementMethod(ScrollingMovementMethod.getInstance());
        // Keeps the address on one line that scrolls sideways, so a long RTSP address is not
        // wrapped.
        editText.setHorizontallyScrolling(true);
        cancelButton.setOnClickListener(view -> {
            // The btn_help button opens the in-app page for code 7 before closing the dialog.
            jumpToH5Activity(7);
            dialog.dismiss();
        });
        okButton.setOnClickListener(v -> dialog.dismiss());
        copyRtspAddressBtn.setOnClickListener(view -> {
            //获取剪贴板管理器：
            ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            // Copies only when the shown address is not empty, and the dialog stays open after
            // copying.
            if (!TextUtils.isEmpty(editText.getText())) {
                cm.setText(editText.getText());
                ToastUtil.customToastView(context, getResources().getString(R.string.copy_success));
            }
        });
        dialog.show();
    }

    private void jumpToH5Activity(int code) {
        Bundle bundle = new Bundle();
        bundle.putInt("code", code);
        JumpActivityManager.getInstance().jumH5Activity(this, bundle);
    }

    private String getIpAddress() {
        String ipAddress = null;
        // Returns null for a null or empty address, and initView then leaves the IP label
        // unchanged.
        if (rtspAddress == null || rtspAddress.isEmpty()) {
            return null;
        }
        String tempAddress = rtspAddress.substring(rtspAddress.indexOf("@") + 1);
        if (tempAddress.contains("://")) {
            tempAddress = tempAddress.substring(tempAddress.indexOf("://") + 3);
        }
        int slashIndex = tempAddress.indexOf("/");
        ipAddress = slashIndex < 0 ? tempAddress : tempAddress.substring(0, slashIndex);
        return ipAddress;
    }
}
