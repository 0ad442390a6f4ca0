/*
 * Runs the launch screen, which first forwards any notification extras to a broadcast receiver. If
 * the intent carries a device id it closes at once. Otherwise it waits one second, makes sure
 * storage permission is granted, reads the stored server address and login state, and asks the
 * server whether a newer app version exists. Every outcome of that request ends in jumpToActivity,
 * which opens the main or login screen based on mAlreadyLoggedIn. The one exception is an
 * available update, where the update dialog's callbacks decide whether to go to the store, close,
 * or continue.
 */
package com.garnevan.aicamera.activity;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.garnevan.aicamera.R;
import com.garnevan.aicamera.base.BaseActivity;
import com.garnevan.aicamera.base.BaseUrl;
import com.garnevan.aicamera.bean.AppUpdateInfoBean;
import com.garnevan.aicamera.fragment.BaseDialogFragment;
import com.garnevan.aicamera.fragment.NoticeDialogFragment;
import com.garnevan.aicamera.net.OkHttp3Utils;
import com.garnevan.aicamera.service.NotificationClickReceiver;
import com.garnevan.aicamera.utils.BuglyManager;
import com.garnevan.aicamera.utils.GsonObjectCallback;
import com.garnevan.aicamera.utils.JumpActivityManager;
import com.garnevan.aicamera.utils.LogUtils;
import com.garnevan.aicamera.utils.MD5Utils;
import com.garnevan.aicamera.utils.NetWorkSpeedUtils;
import com.garnevan.aicamera.utils.PermissionUtils;
import com.garnevan.aicamera.utils.ScreenSwitch;
import com.garnevan.aicamera.utils.ToastUtil;
import com.garnevan.aicamera.utils.Tools;
import com.garnevan.aicamera.utils.UtilSharedPreference;

import java.io.IOException;
import java.math.BigInteger;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

/**
 * 启动页
 */
public class SplashScreenActivity extends BaseActivity implements BaseDialogFragment.NoticeDialogListener {
    /**
     * Request code matched in onRequestPermissionsResult; results for other codes are ignored.
     */
    private static final int REQUEST_PERMISSION_WRITE_EXTERNAL_STORAGE = 11;
    private CountDownTimer mCountDownTimer;
    /**
     * Written by getServerIPAndLoginStatus and read later by jumpToActivity, so that method must
     * run before any navigation.
     */
    private boolean mAlreadyLoggedIn;
    /**
     * Taken from the update response before the dialog is shown; it decides whether cancelling the
     * dialog closes the app or continues.
     */
    private boolean mForcedUpdate;

    private static final String GOOGLE_PlAY_STORE_APP_DETAIL_URL = "https://play.google.com/store/apps/details?id=";
    private static final String YING_YONG_BAO_APP_DETAIL_URL = "https://sj.qq.com/myapp/detail.htm?apkName=";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        handlerFirebase();
        hideBottomUIMenu();
    }

    private void handlerFirebase() {
        Intent intent = getIntent();
        if (intent != null) {
            String title = intent.getStringExtra("title");
            String body = intent.getStringExtra("body");
            String deviceId = intent.getStringExtra("deviceId");
            String eventType = intent.getStringExtra("eventType");
            // All four extras are copied even when absent, in which case the receiver gets null
            // values.
            Intent intent2 = new Intent(this, NotificationClickReceiver.class);
            intent2.putExtra("title", title);
            intent2.putExtra("body", body);
            intent2.putExtra("deviceId", deviceId);
            intent2.putExtra("eventType", eventType);
            this.sendBroadcast(intent2);
            // With a device id present, the timer, permission check and navigation never start;
            // the receiver's broadcast is the only follow-up.
            if (!TextUtils.isEmpty(deviceId)) {
                ScreenSwitch.finish(this);
            } else {
                CountTimeDown();
            }
        }
    }

    /**
     * 隐藏虚拟按键
     */
    protected void hideBottomUIMenu() {
        // API 12 to 18 gets the older visibility call, API 19 and up gets immersive flags, and API
        // 11 and below is left unchanged.
        if (Build.VERSION.SDK_INT > 11 && Build.VERSION.SDK_INT < 19) { // lower api
            View v = this.getWindow().getDecorView();
            v.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        } else if (Build.VERSION.SDK_INT >= 19) {
            //for new api versions.
            View decorView = getWindow().getDecorView();
            // Hides both the navigation bar and the status bar; with immersive sticky, a swipe
            // shows them for a moment and then they hide again.
            int uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
            decorView.setSystemUiVisibility(uiOptions);
        }
    }

    private void CountTimeDown() {
        // The total time and the interval are both 1000 ms, so onTick does nothing useful and
        // onFinish starts the permission step after about one second.
        mCountDownTimer = new CountDownTimer(1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // ignored
            }

            @Override
            public void onFinish() {
                //判断权限
                requestStoragePermission();
            }
        };

        mCountDownTimer.start();
    }

    private void requestStoragePermission() {
        // Both read and write storage permission must already be granted to skip the request.
        if (PermissionUtils.hasSelfPermissions(this, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)) {
            initData();
        } else {
            PermissionUtils.requestPermissions(this, REQUEST_PERMISSION_WRITE_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        }
    }

    /**
     * The order matters: the update query builds its URL through BaseUrl, which the first call
     * sets from the stored server address.
     */
    private void initData() {
        //获取服务器地址，检查是否已经登录
        getServerIPAndLoginStatus();
        //检查版本更新
        queryUpdateInfo();
    }

    private void getServerIPAndLoginStatus() {
        //服务器ip和端口号
        String serverIPAddress = UtilSharedPreference.getStringValue(SplashScreenActivity.this, "server_ip_address");
        //1、启动页用于检查是否登录以及登录信息是否有效，并决定跳转到哪个界面。
        if (!TextUtils.isEmpty(serverIPAddress)&&UtilSharedPreference.getIntValue(SplashScreenActivity.this, "USERUID")!=0) {
            //更新 Bugly 中的用户 ID，便于使用用户 ID 精确查询 Bugly 中的用户信息
            BuglyManager.setUserId(SplashScreenActivity.this,serverIPAddress, String.valueOf(UtilSharedPreference.getIntValue(SplashScreenActivity.this, "USERUID")));
            mAlreadyLoggedIn = true;
        } else {
            mAlreadyLoggedIn = false;
        }
        //请求写入到Global
        BaseUrl.setServerIPAddress(serverIPAddress);
    }

    private void jumpToActivity() {
        LogUtils.d("mAlreadyLoggedIn="+mAlreadyLoggedIn);
        if (mAlreadyLoggedIn) {
            JumpActivityManager.getInstance().jumMainActivity(SplashScreenActivity.this);
        } else {
            //没有登录，进入登录页面
            JumpActivityManager.getInstance().jumLoginActivity(SplashScreenActivity.this);
        }
        // Closing the launch screen keeps the Back button from returning to it from the main or
        // login screen.
        ScreenSwitch.finish(SplashScreenActivity.this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == REQUEST_PERMISSION_WRITE_EXTERNAL_STORAGE) {
            // Received permission result for storage permission.
            if (PermissionUtils.verifyPermissions(grantResults)) {
                // Permission has been granted
                initData();
            } else {
                // Whether the system would still show its own prompt picks the dialog; in both,
                // the button closes the launch screen without continuing.
                if (PermissionUtils.shouldShowPermissionRationale(this, permissions)) {
                    PermissionUtils.showRationaleDialog(this, REQUEST_PERMISSION_WRITE_EXTERNAL_STORAGE, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    }, getString(R.string.permission_storage), getString(R.string.permission_storage_desc), permissions);
                } else {
                    PermissionUtils.showNeverAskRationaleDialog(this, true, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    }, getString(R.string.permission_storage), getString(R.string.permission_storage_desc));
                }

            }
        }
    }

    @Override
    protected void onDestroy() {
        // Cancelling stops a pending onFinish from starting the permission request after the
        // activity is gone.
        if (mCountDownTimer != null)
            mCountDownTimer.cancel();

        super.onDestroy();
    }

    private void queryUpdateInfo() {
        // The same millisecond timestamp goes into both the signature input and the timeStamp
        // parameter, so the server can rebuild the MD5 from timestamp, version and the appended
        // constant.
        String mTimeSpan = String.valueOf(System.currentTimeMillis());
        String versionNo = Tools.getVersionName(SplashScreenActivity.this);
        String signStr = mTimeSpan + versionNo + "YOUR_SIGN_SECRET";
        String sign = MD5Utils.getMD5(signStr);

        // The response language defaults to English and switches to Chinese when Tools.isZh
        // reports a Chinese locale.
        String reqAuage = "en";//切换语言: zh 中文, en 英文。
        if (Tools.isZh(this)) {
            reqAuage = "zh";
        }
        Map<String, String> mParams = new HashMap<>();
        mParams.put("sign", sign);
        mParams.put("sysType", "android");
        mParams.put("timeStamp", String.valueOf(mTimeSpan));
        mParams.put("to", reqAuage);
        mParams.put("useVersionNo", versionNo);
        OkHttp3Utils.getInstance().doPost(BaseUrl.getUrl("/version_1/app/queryAppInfo"), mParams, new GsonObjectCallback<AppUpdateInfoBean>() {
            @Override
            public void onUi(AppUpdateInfoBean appUpdateInfoBean) {
                // A null result, a failure flag or missing data all fall through to normal
                // navigation.
                if (appUpdateInfoBean == null) {
                    jumpToActivity();
                } else {
                    if (1 == appUpdateInfoBean.getIs_success()) {
                        //请求成功
                        AppUpdateInfoBean.DataBean dataBean = appUpdateInfoBean.getData();
                        if (dataBean == null) {
                            jumpToActivity();
                        } else {
                            String newVersionNo = dataBean.getTopVersionNo();
                            // Versions are compared part by part, numerically where both parts
                            // are digits; for example, current "2.0.1"
                            // against server "2.0.2" gives a negative result and shows the dialog,
                            // while an equal or empty server version continues.
                            if (TextUtils.isEmpty(newVersionNo) || compareVersions(versionNo, newVersionNo) >= 0) {
                                jumpToActivity();
                            } else {
                                //弹出对话框，提示用户是否需要强制更新 或 提示更新
                                mForcedUpdate = dataBean.isYesUpdate();
                                // Turns the literal backslash-n pairs in the server text into real
                                // line breaks for the dialog.
                                String des = dataBean.getDes().replace("\\n", "\n");
                                showUpdateDialog(getString(R.string.firmware_update_discover_new_version), des, newVersionNo, getString(R.string.splash_screen_update_vertion_dialog_positive_button_update_immediately), getString(R.string.splash_screen_update_vertion_dialog_negative_button_cancel));
                            }
                        }
                    } else {
                        jumpToActivity();
                    }
                }
            }

            @Override
            public void onFailed(Call call, IOException e) {
                // A toast appears only when the device is offline, and navigation still follows,
                // so a failed query never blocks startup.
                if (!NetWorkSpeedUtils.isConnected()) {
                    ToastUtil.customToastView(SplashScreenActivity.this, getString(R.string.no_net));
                }
                jumpToActivity();
            }
        });
    }

    private static int compareVersions(String a, String b) {
        String[] pa = a.split("\\.");
        String[] pb = b.split("\\.");
        for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
            String x = i < pa.length ? pa[i] : "0";
            String y = i < pb.length ? pb[i] : "0";
            int c;
            if (x.matches("\\d+") && y.matches("\\d+")) {
                c = new BigInteger(x).compareTo(new BigInteger(y));
            } else {
                c = x.compareTo(y);
            }
            if (c != 0) {
                return c;
            }
        }
        return 0;
    }

    private void showUpdateDialog(String title, String message, String topVersionNo, String positiveButton, String negativeButton) {
        NoticeDialogFragment noticeDialogFragment = NoticeDialogFragment.newInstance(title, message, topVersionNo, positiveButton, negativeButton);
        // Making the dialog non-cancelable means only its buttons, through the listener methods
        // below, can move the flow on.
        noticeDialogFragment.setCancelable(false);
        noticeDialogFragment.show(getSupportFragmentManager(), "noticeDialog");
    }

    /**
     * 启动应用市场
     */
    private void launchApplicationMarket() {
        // Passes the Play Store app package, an error message resource and the web details URL to
        // Tools.launchAppDetailPage.
        Tools.launchAppDetailPage(this, getPackageName(), "com.android.vending", R.string.my_fragment_jump_to_google_play_store_error, true, getGooglePlayStoreAppDetailsUrl());
    }

    private String getGooglePlayStoreAppDetailsUrl() {
        // Appends the package name and an English display parameter to the store details URL.
        return GOOGLE_PlAY_STORE_APP_DETAIL_URL + Tools.getPackegeName(this) + "&hl=en";
    }

    private String getYingYongBaoAppDetailUrl() {
        return YING_YONG_BAO_APP_DETAIL_URL + Tools.getPackegeName(this);
    }

    @Override
    public void onDialogPositiveClick(DialogFragment dialog) {
        dialog.dismiss();
        launchApplicationMarket();
        // After opening the store, the launch screen closes without going to the main or login
        // screen.
        finish();
    }

    @Override
    public void onDialogNegativeClick(DialogFragment dialog) {
        dialog.dismiss();
        // For a forced update, cancelling closes the launch screen; otherwise startup continues as
        // if no update existed.
        if (mForcedUpdate) {
            finish();
        } else {
            jumpToActivity();
        }
    }
}
