/*
 * Collects a Wi-Fi name and password and passes them on to the next pairing screen. When manual
 * entry is off, tapping the name field asks for coarse location, starts a scan and shows a dialog
 * of unique SSIDs. If the scan returns nothing, the screen checks the Wi-Fi and GPS state and may
 * fall back to letting the user type the name with the keyboard open. Results come back as
 * EventBus events: one fills the name field, the other switches manual entry on or off.
 * mEnableManualInputWifiAccount is the shared switch that decides whether a tap on the name field
 * starts this flow again.
 */
package com.garnevan.aicamera.activity;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import com.garnevan.aicamera.R;
import com.garnevan.aicamera.base.BaseActivity;
import com.garnevan.aicamera.eventBusEvent.WifiActivityManualInputWifiAccountMessageEvent;
import com.garnevan.aicamera.eventBusEvent.WifiActivitySelectWifiAccountMessageEvent;
import com.garnevan.aicamera.utils.JumpActivityManager;
import com.garnevan.aicamera.utils.LogUtils;
import com.garnevan.aicamera.utils.Mydialog;
import com.garnevan.aicamera.utils.PermissionUtils;
import com.garnevan.aicamera.utils.ScreenSwitch;
import com.garnevan.aicamera.utils.ToastUtil;
import com.garnevan.aicamera.view.TitleLayout;

import java.util.LinkedHashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 手动输如WiFi账号密码界面
 */
public class WifiActivity extends BaseActivity implements TitleLayout.OnLeftViewClickListener,
        TitleLayout.OnRightViewClickListener {
    private static final String TAG = "WifiActivity";
    private TitleLayout mTl;
    private Dialog wifiDialog;
    private Context mContext;
    /**
     * Request code that onRequestPermissionsResult matches to pick out this location request.
     */
    private static final int REQUEST_PERMISSION_ACCESS_COARSE_LOCATION = 11;
    /**
     * Starts false, so the first tap on the name field always starts the scan flow; once it is
     * true, taps only edit the field.
     */
    private boolean mEnableManualInputWifiAccount;
    private EditText etWifiAccount;
    private EditText etWifiPwd;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Resize mode keeps the fields and the next button above the keyboard that manual entry
        // forces open.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        setContentView(R.layout.activity_wifi);
        mContext = this;
        initView();

    }

    private void initView() {
        mTl = findViewById(R.id.tl_wifi);
        etWifiAccount = findViewById(R.id.et_wifi_account);
        etWifiPwd = findViewById(R.id.et_wifi_pwd);
        TextView tvNextStep = findViewById(R.id.tv_next_step);
        mTl.setOnLeftViewClickListener(this);
        mTl.setOnRightViewClickListener(this);
        // The account field also gets a click listener, because a tap on it is what starts the
        // permission and scan flow.
        etWifiAccount.setOnClickListener(this);
        tvNextStep.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.et_wifi_account:
                if (!mEnableManualInputWifiAccount) {
                    requestPermission();
                }
                break;
            case R.id.tv_next_step:
                // The name is checked before the password, and each check returns early with a
                // toast, so only the first missing value is reported.
                if (TextUtils.isEmpty(etWifiAccount.getText().toString().trim())) {
                    ToastUtil.showShort(mContext, R.string.wifi_ssid_can_not_be_empty);
                    return;
                }
                if (TextUtils.isEmpty(etWifiPwd.getText().toString().trim())) {
                    ToastUtil.showShort(mContext, R.string.PassWordEmpty);
                    return;
                }
                String trimPwd;
                trimPwd = etWifiPwd.getText().toString().trim();//把第一位和最后一位空格去掉
                // Writes the trimmed password back into the field; for example "  abc " becomes
                // "abc", the same value that goes into the bundle.
                etWifiPwd.setText(trimPwd + "");
                Bundle bundle = new Bundle();
                // The name is trimmed again here, the same way as in the empty check, so leading
                // or trailing spaces never reach the bundle.
                bundle.putString("wifiName", etWifiAccount.getText().toString().trim());
                bundle.putString("wifiPW", trimPwd);
                JumpActivityManager.getInstance().jumZxingActivity(mContext, bundle);
                // Both fields are cleared after the jump, so coming back to this screen shows an
                // empty form.
                etWifiPwd.setText("");
                etWifiAccount.setText("");
                break;
            default:
                break;
        }
    }

    private void requestPermission() {
        // On Android 6 and later, scan results need a location permission; without it a request is
        // made and the scan waits for onRequestPermissionsResult.
        if (PermissionUtils.hasSelfPermissions(this, Manifest.permission.ACCESS_COARSE_LOCATION)) {
            LogUtils.i("hasSelfPermissions");
            getWifiListAndShowWifiDialog(false);
        } else {
            LogUtils.i("requestPermissions");
            PermissionUtils.requestPermissions(this, REQUEST_PERMISSION_ACCESS_COARSE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION);
        }
    }

    /**
     * manualInputOnEmpty decides what an empty scan means. On the first attempt it is false, so
     * the Wi-Fi and GPS state are checked. On the retry from checkGpsStatus it is true, so an
     * empty list goes straight to manual entry and the scan, GPS check and retry chain cannot
     * repeat.
     */
    private void getWifiListAndShowWifiDialog(boolean manualInputOnEmpty) {
        WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (wifiManager != null) {
            // startScan only requests a new scan; getScanResults returns whatever results the
            // system holds now, which may be empty right after the request.
            wifiManager.startScan();
            final List<ScanResult> list = wifiManager.getScanResults();
            if (list.size() == 0) {
                if (manualInputOnEmpty) {
                    enableManuallyEnterWifiAccount(true);
                } else {
                    int wifiState = wifiManager.getWifiState();
                    handleEventsBasedOnWifiState(wifiState);
                }
                return;
            }
            // The list is filtered in place before it is handed to the dialog.
            filterScanResult(list);
            showWifiDialog(list);
        } else {
            // Without a WifiManager there is nothing to scan, so the user types the name.
            enableManuallyEnterWifiAccount(true);
        }
    }


    /**
     * 根据WiFi状态处理：未启用时手动输入，已启用时检查GPS
     */
    private void handleEventsBasedOnWifiState(int wifiState) {
        // Every state other than enabled, including enabling, means no scan results can be
        // expected yet, so manual entry is turned on.
        switch (wifiState) {
            case WifiManager.WIFI_STATE_DISABLING:
            case WifiManager.WIFI_STATE_DISABLED:
            case WifiManager.WIFI_STATE_UNKNOWN:
            case WifiManager.WIFI_STATE_ENABLING:
                enableManuallyEnterWifiAccount(true);
                break;
            case WifiManager.WIFI_STATE_ENABLED:
                // Below Android 6 an enabled radio with no results does nothing; the flag stays
                // false, so the next tap on the name field scans again.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    checkGpsStatus();
                }
                break;
            default:
                break;
        }

    }

    /**
     * 检查GPS开启状态。在Android 6.0或更高,在手机上没有获取到扫描的SSID列表并且WiFi处于启用状态时会调用此方法。
     */
    private void checkGpsStatus() {
        LocationManager locationManager;
        locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
        // A missing LocationManager is treated like GPS being off, so the user gets the prompt.
        if (locationManager != null && locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            getWifiListAndShowWifiDialog(true);
        } else {
            // OK opens the system location settings without retrying the scan, so the user must
            // tap the name field again after returning; Cancel falls back to manual entry.
            new AlertDialog.Builder(this)
                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(@NonNull DialogInterface dialogInterface, int i) {
                            jumpToSystemLocationSettingInterface();
                        }
                    }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    enableManuallyEnterWifiAccount(true);
                }
            })
                    .setTitle(R.string.prompt)
                    .setMessage(R.string.wifi_activity_open_gps_description)
                    .show();
        }
    }

    /**
     * 使可以手动输入WiFi账号
     *
     * @param enable 启用或禁用
     */
    private void enableManuallyEnterWifiAccount(boolean enable) {
        // The flag takes the given value, but the field is always cleared and focused and the
        // keyboard requested, even when enable is false.
        mEnableManualInputWifiAccount = enable;
        etWifiAccount.setText("");
        // Lets the field take focus on touch so the user can type into it.
        etWifiAccount.setFocusableInTouchMode(true);
        etWifiAccount.requestFocus();
        InputMethodManager inputManager = (InputMethodManager) getSystemService(Context
                .INPUT_METHOD_SERVICE);
        if (inputManager != null) {
            // SHOW_FORCED asks for the keyboard for the focused name field.
            inputManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }


    private void jumpToSystemLocationSettingInterface() {
        //跳转到系统设置界面
        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        // startActivity throws if no activity handles the settings intent; the user then gets a
        // toast and the flow stops there.
        try {
            startActivity(intent);
        } catch (Exception e) {
            ToastUtil.showShort(this, getString(R.string.wifi_activity_can_not_open_gps_description));
            LogUtils.e("e=" + e);
        }
    }

    /**
     * 对扫描结果进行过滤，同名SSID只保留信号最强的一个
     *
     * @param list 结果列表
     */
    private void filterScanResult(List<ScanResult> list) {
        // LinkedHashMap keeps the order in which each SSID was first seen, and replacing a value
        // does not move its key. Example: A at -70, B at -60, A at -50 and an empty SSID give [A
        // at -50, B at -60].
        LinkedHashMap<String, ScanResult> filterResultMap = new LinkedHashMap<>(list.size());
        for (ScanResult result : list) {
            // Empty SSIDs, such as hidden networks, are dropped because there is no name to fill
            // in.
            if (TextUtils.isEmpty(result.SSID)) {
                continue;
            }
            if (filterResultMap.containsKey(result.SSID)) {
                // level is signal strength in dBm, so the larger number wins: -50 beats -70.
                if (result.level > filterResultMap.get(result.SSID).level) {
                    filterResultMap.put(result.SSID, result);
                }
            } else {
                filterResultMap.put(result.SSID, result);
            }
        }
        // Clearing and refilling the caller's list is how the result is returned; the same list
        // object then goes to showWifiDialog.
        list.clear();
        list.addAll(filterResultMap.values());
    }


    private void showWifiDialog(final List<ScanResult> list) {
        // The dialog is built anew on each tap, with the list from this scan.
        wifiDialog = Mydialog.getInstance().WifiDialog(context, list);
        wifiDialog.show();
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        if (requestCode == REQUEST_PERMISSION_ACCESS_COARSE_LOCATION) {
            // When the permission is granted, the scan runs just as if it had been held from the
            // start.
            if (PermissionUtils.verifyPermissions(grantResults)) {
                LogUtils.i("verifyPermissions granted");
                getWifiListAndShowWifiDialog(false);
            } else {
                LogUtils.i("verifyPermissions not granted");
                // 用户拒绝了此权限时，检查是否应向用户显示原理说明
                if (PermissionUtils.shouldShowPermissionRationale(this, permissions)) {
                    //If shouldShowPermissionRationale returns true, it means the user has denied the permission
                    //but not checked "never ask again"
                    LogUtils.i("shouldShowPermissionRationale");
                    // The listener passed here turns on manual entry, so a denied permission still
                    // leaves the user a way to type the network name.
                    PermissionUtils.showRationaleDialog(this,
                            REQUEST_PERMISSION_ACCESS_COARSE_LOCATION,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    enableManuallyEnterWifiAccount(true);
                                }
                            },
                            getString(R.string.permission_location),
                            getString(R.string.wifi_activity_get_wifi_account),
                            permissions);
                } else {
                    //If shouldShowPermissionRationale returns false, it means the user has denied the permission
                    //and checked "never ask again"
                    LogUtils.i("showNeverAskRationaleDialog");
                    // Uses the same fallback listener as the rationale case, so either kind of
                    // denial ends in manual entry.
                    PermissionUtils.showNeverAskRationaleDialog(this,
                            false,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    enableManuallyEnterWifiAccount(true);
                                }
                            },
                            getString(R.string.permission_location),
                            getString(R.string.wifi_activity_get_wifi_account));
                }
            }
        }
    }


    /**
     * 处理是否手动输入WiFi账号
     *
     * @param managerMessageEvent 事件消息
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onManualInputWifiAccountMessageEvent(WifiActivityManualInputWifiAccountMessageEvent
                                                             managerMessageEvent) {
        // The event's enableManualInput value becomes the flag; the field is reset and focused
        // either way.
        enableManuallyEnterWifiAccount(managerMessageEvent.enableManualInput);
    }

    /**
     * 处理选中的WiFi账号
     *
     * @param selectWifiAccountMessageEvent 事件消息
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSelectWifiAccountMessageEvent(WifiActivitySelectWifiAccountMessageEvent
                                                        selectWifiAccountMessageEvent) {


        // Fills the name field with the chosen SSID and leaves the manual-entry flag unchanged, so
        // another tap on the field scans again.
        etWifiAccount.setText(selectWifiAccountMessageEvent.ssid);

    }

    @Override
    protected void onStart() {
        super.onStart();
        // The screen is registered only between onStart and onStop, so events posted while it is
        // stopped do not reach it; MAIN delivery lets the handlers touch views directly.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }


    @Override
    public void onLeftViewClick(View view) {
        onBackPressed();
    }

    /**
     * Opens the H5 screen with code 8, passed under the same "code" key as in
     * UsageInstructionActivity.
     */
    @Override
    public void onRightViewClick(View view) {
        Bundle bundle = new Bundle();
        bundle.putInt("code", 8);
        JumpActivityManager.getInstance().jumH5Activity(this, bundle);

    }

    @Override
    public void onBackPressed() {
        ScreenSwitch.finish(this);
    }
}
