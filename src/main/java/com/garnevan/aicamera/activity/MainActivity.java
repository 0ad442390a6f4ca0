/*
 * Hosts the app's main screen, where a bottom radio group switches among five tab fragments by
 * hiding every created fragment and then adding or showing the chosen one in a single transaction.
 * onCreate registers a local message receiver, queues a time-sync request to each camera in
 * DeviceFragment.CameraList, uploads the push token and checks the camera license; onDestroy
 * undoes the receiver, disconnects MQTT and shuts down IOTC. A non-empty "ACCOUNT" preference
 * blocks the Magic tab and the firmware update screen. The static mInstance and isForeground
 * fields expose this activity and its visibility to other code.
 */
package com.garnevan.aicamera.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.garnevan.aicamera.R;
import com.garnevan.aicamera.base.BaseActivity;
import com.garnevan.aicamera.base.BaseApplication;
import com.garnevan.aicamera.base.BaseUrl;
import com.garnevan.aicamera.fragment.BaseDialogFragment;
import com.garnevan.aicamera.fragment.DeviceFragment;
import com.garnevan.aicamera.fragment.MagicFragment;
import com.garnevan.aicamera.fragment.MyFragment;
import com.garnevan.aicamera.fragment.NoticeDeviceUpdataFragment;
import com.garnevan.aicamera.fragment.PictureFragment;
import com.garnevan.aicamera.fragment.RemindFragment;
import com.garnevan.aicamera.jpush.ExampleUtil;
import com.garnevan.aicamera.mqtt.MqttHelper;
import com.garnevan.aicamera.net.OkHttp3Utils;
import com.garnevan.aicamera.utils.LogUtils;
import com.garnevan.aicamera.utils.ScreenSwitch;
import com.garnevan.aicamera.utils.ToastUtil;
import com.garnevan.aicamera.utils.UtilSharedPreference;
import com.tutk.IOTC.Camera;
import com.tutk.MyIOTC.MyAVIOCTRLDEFs;
import com.tutk.MyIOTC.MyCamera;

import java.io.IOException;
import java.util.HashMap;

import okhttp3.Call;
import okhttp3.Response;

public class MainActivity extends BaseActivity implements BaseDialogFragment.NoticeDialogListener {
    private int main_rb_magic;
    //FragmentManager负责管理Fragment，通过调用activity的getSupportFragmentManager()来获取。
    private FragmentManager mFragmentManager;
    private RadioGroup radioGroup;
    /**
     * Position of the tab last shown, from 0 to 4 in the order of the listener's cases; the Magic
     * tab sets 2 only when no account is stored.
     */
    int index = 0;
    /**
     * Time of the back press that last showed the exit toast; starting at 0 makes the first press
     * always show the toast.
     */
    private long firstTime = 0;
    private Context context;

    private Fragment mDeviceFragment;
    private Fragment mRemindFragment;
    private Fragment mMagicFragment;
    private Fragment mPictureFragment;
    private Fragment mMyFragment;
    public static final String TAG_FRAGMENT_DEVICE = "DeviceFragment";
    public static final String TAG_FRAGMENT_REMIND = "RemindFragment";
    public static final String TAG_FRAGMENT_MAGIC = "MagicFragment";
    public static final String TAG_FRAGMENT_PICTURE = "PictureFragment";
    public static final String TAG_FRAGMENT_MY = "MyFragment";
    /**
     * Set in onCreate and cleared by onDestroy when it still refers to this activity.
     */
    public static MainActivity mInstance = null;
    /**
     * True only between onResume and onPause.
     */
    public static boolean isForeground = false;
    public static final int REQUEST_CODE_MAGIC = 1;
    public static final int RESULT_CODE_MAGIC = 2;
    private static int mDefaultMaxCameraLimit = 4;
    private static volatile int mCameraCount = 0;
    private MessageReceiver mMessageReceiver;
    /**
     * Local broadcast action that MessageReceiver listens for.
     */
    public static final String MESSAGE_RECEIVED_ACTION = "com.example.jpushdemo.MESSAGE_RECEIVED_ACTION";
    public static final String KEY_TITLE = "title";
    public static final String KEY_MESSAGE = "message";
    public static final String KEY_EXTRAS = "extras";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.context = MainActivity.this;
        mInstance = MainActivity.this;
        // The receiver is registered before any view or network work, so messages sent during
        // setup are not missed.
        registerMessageReceiver();
        // Stores the "FIRST" key every time the activity is created.
        UtilSharedPreference.saveString(MainActivity.this,"FIRST","FIRST");

        // setupView also runs handleIntent, so a tab requested by the launching intent is selected
        // during creation.
        setupView(savedInstanceState);
        sendPushIdToServer();
        MyCamera.checkLicenseKey(context);
    }

    public static MainActivity getInstance() {
        return mInstance;
    }

    @Override
    protected void onResume() {
        isForeground = true;
        super.onResume();
    }

    @Override
    protected void onPause() {
        isForeground = false;
        super.onPause();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent is needed because handleIntent reads getIntent(); without it, the old launch
        // intent would be used.
        setIntent(intent);
        handleIntent();
    }

    private void handleIntent() {

        Intent intent = getIntent();
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                // getInt returns 0 when the key is absent, so any bundle without "fragment_index"
                // selects the first tab. Checking a button fires onCheckedChangeListener, which
                // switches fragments.
                int fragment_index = bundle.getInt("fragment_index");
                ((RadioButton) radioGroup.getChildAt(fragment_index)).setChecked(true);
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Clears the "DEVICEONLINE" preference before the connections are torn down.
        UtilSharedPreference.saveString(context, "DEVICEONLINE", null);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
        
        MqttHelper.getInstance().disconnect();
        Camera.TK_unInitIOTC();
        if (mInstance == this) {
            mInstance = null;
        }
        super.onDestroy();
    }


    public void registerMessageReceiver() {
        mMessageReceiver = new MessageReceiver();
        IntentFilter filter = new IntentFilter();
        filter.setPriority(1000);
        filter.addAction(MESSAGE_RECEIVED_ACTION);
        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver, filter);
    }

    public class MessageReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                // Only MESSAGE_RECEIVED_ACTION is handled; the message and extras are formatted as
                // "message : …" and "extras : …" lines and then logged by setCostomMsg.
                if (MESSAGE_RECEIVED_ACTION.equals(intent.getAction())) {
                    String messge = intent.getStringExtra(KEY_MESSAGE);
                    String extras = intent.getStringExtra(KEY_EXTRAS);
                    StringBuilder showMsg = new StringBuilder();
                    showMsg.append(KEY_MESSAGE + " : " + messge + "\n");
                    // The extras line is added only when extras is non-empty.
                    if (!ExampleUtil.isEmpty(extras)) {
                        showMsg.append(KEY_EXTRAS + " : " + extras + "\n");
                    }
                    setCostomMsg(showMsg.toString());
                }
            } catch (Exception e) {
                e.getStackTrace();
            }
        }
    }

    private void setCostomMsg(String msg) {
        Log.e("TAG", "setCostomMsg:" + msg);
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        long secondTime = System.currentTimeMillis();
        // Double-press to exit: with firstTime 0, a press at t=10000 gives a gap of 10000, which
        // is at least 2000, so the toast shows and firstTime becomes 10000. A second press at
        // t=11500 gives 1500, which is under 2000, so the app quits.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (secondTime - firstTime < 2000) {
                quit();
            } else {
                ToastUtil.showShort(this, getResources().getString(R.string.Press_again_to_exit));
                firstTime = System.currentTimeMillis();
            }
            // Returning true consumes the back key, so the default finish never runs from here.
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            // Volume-up is only logged and then passed on to super.
            Log.e("TAG", "用户调节音量 + --");
        }
        return super.onKeyDown(keyCode, event);
    }

    private void quit() {

        ScreenSwitch.finish(this);
    }

    //初始化视图
    private void setupView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_main);//设置主视图

        //同步时间
        for (MyCamera camera : DeviceFragment.CameraList) {
            byte[] data = MyAVIOCTRLDEFs.SMsgAVIoctrlSyncTimeReq.parseConent(camera.getmAVIndex());

            camera.getIOCtrlQueue().Enqueue(camera.getmAVIndex(), 8196, data);
        }

        // The manager and the listener must be set before any radio button is checked, because
        // checking one triggers a transaction.
        mFragmentManager = getSupportFragmentManager();
        radioGroup = findViewById(R.id.main_bottom_rg);//底部按钮组
        radioGroup.setOnCheckedChangeListener(onCheckedChangeListener);//添加按钮监听器


        // After recreation, the FragmentManager has already re-added the fragments, so they are
        // looked up by tag; creating new ones here would stack duplicates in the container.
        if (savedInstanceState != null) {
            //activity被系统销毁重建后，直接从FragmentManager取出上次的Fragment
            mDeviceFragment = mFragmentManager.findFragmentByTag(TAG_FRAGMENT_DEVICE);
            mRemindFragment = mFragmentManager.findFragmentByTag(TAG_FRAGMENT_REMIND);
            mPictureFragment = mFragmentManager.findFragmentByTag(TAG_FRAGMENT_PICTURE);
            mMyFragment = mFragmentManager.findFragmentByTag(TAG_FRAGMENT_MY);
            //如果保存的account不为空，则魔法功能不可用

            if (UtilSharedPreference.getStringValue(context, "ACCOUNT") != null && !UtilSharedPreference.getStringValue(context, "ACCOUNT").isEmpty()) {

                ToastUtil.customToastView(context, getResources().getString(R.string.not_support));
            } else {
                mMagicFragment = mFragmentManager.findFragmentByTag(TAG_FRAGMENT_MAGIC);

            }

            // The saved server address is applied to BaseUrl only on this restore path, and only
            // when it is non-empty.
            String serverIpAddress = UtilSharedPreference.getStringValue(MainActivity.this, "server_ip_address");
            if (!TextUtils.isEmpty(serverIpAddress)) {
                BaseUrl.setServerIPAddress(serverIpAddress);
            }
        } else {
            ((RadioButton) radioGroup.getChildAt(0)).setChecked(true);
        }
        handleIntent();
    }

    /**
     * 隐藏Fragment
     * 作用：当切换RadioButton的时候，要隐藏其他Fragment，然后马上显示要显示的Fragment
     */
    private void hideFragment(FragmentTransaction fragmentTransaction) {
        // Fragments are created lazily on first selection, so any of these references may still be
        // null.
        if (mDeviceFragment != null) fragmentTransaction.hide(mDeviceFragment);
        if (mRemindFragment != null) fragmentTransaction.hide(mRemindFragment);
        if (mMagicFragment != null) fragmentTransaction.hide(mMagicFragment);
        if (mPictureFragment != null) fragmentTransaction.hide(mPictureFragment);
        if (mMyFragment != null) fragmentTransaction.hide(mMyFragment);
    }

    /**
     * 底部按钮监听器
     */
    private RadioGroup.OnCheckedChangeListener onCheckedChangeListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            //在Fragment中，真正的事务处理是由FragmentTransaction来管理的，需要通过FragmentManager的beginTransaction()的方法来获取
            FragmentTransaction fragmentTransaction = mFragmentManager.beginTransaction();
            hideFragment(fragmentTransaction);
            switch (checkedId) {

                case R.id.main_rb_device:
                    index = 0;
                    // The first selection adds the fragment with its tag, which lets setupView
                    // find it again after recreation; later selections only show it.
                    if (mDeviceFragment == null) {
                        mDeviceFragment = new DeviceFragment();
                        fragmentTransaction.add(R.id.frame_layout_main_fragment_container, mDeviceFragment, TAG_FRAGMENT_DEVICE);
                    } else {
                        fragmentTransaction.show(mDeviceFragment);
                    }
                    break;
                case R.id.main_rb_remind:
                    index = 1;
                    if (mRemindFragment == null) {
                        mRemindFragment = new RemindFragment();
                        fragmentTransaction.add(R.id.frame_layout_main_fragment_container, mRemindFragment, TAG_FRAGMENT_REMIND);
                    } else {
                        fragmentTransaction.show(mRemindFragment);
                    }
                    break;
                //保存的account不为空时跳过魔法功能

                case R.id.main_rb_magic:
                    // A non-empty account unchecks the Magic button and returns before commit, so
                    // the pending hides are never applied and the current tab stays visible.
                    if (UtilSharedPreference.getStringValue(context, "ACCOUNT") != null && !UtilSharedPreference.getStringValue(context, "ACCOUNT").isEmpty()) {
                        RadioButton radio_magic = (RadioButton) MainActivity.this.findViewById(R.id.main_rb_magic);
                        radio_magic.setChecked(false);
                        ToastUtil.customToastView(context, getResources().getString(R.string.not_support));
                        return;
                    }
                    index = 2;
                    if (mMagicFragment == null) {
                        mMagicFragment = new MagicFragment();
                        fragmentTransaction.add(R.id.frame_layout_main_fragment_container, mMagicFragment, TAG_FRAGMENT_MAGIC);
                    } else {
                        fragmentTransaction.show(mMagicFragment);
                    }
                    break;

                case R.id.main_rb_gallery:
                    index = 3;
                    if (mPictureFragment == null) {
                        mPictureFragment = new PictureFragment();
                        fragmentTransaction.add(R.id.frame_layout_main_fragment_container, mPictureFragment, TAG_FRAGMENT_PICTURE);
                    } else {
                        fragmentTransaction.show(mPictureFragment);
                    }
                    break;

                case R.id.main_rb_my:
                    index = 4;
                    if (mMyFragment == null) {
                        mMyFragment = new MyFragment();
                        fragmentTransaction.add(R.id.frame_layout_main_fragment_container, mMyFragment, TAG_FRAGMENT_MY);
                    } else {
                        fragmentTransaction.show(mMyFragment);
                    }
                    break;
            }
            // The commit applies the hides and the add or show together.
            fragmentTransaction.commit();//提交事务
        }
    };

    private void sendPushIdToServer() {
        String token;
        // Reads the token from "fcm_push_token" when BaseUrl's server check is true, and from
        // "REGISTID" otherwise.
        if (BaseUrl.isAmazonServer()) {
            token = UtilSharedPreference.getStringValue(this, "fcm_push_token");
        } else {
            token = UtilSharedPreference.getStringValue(this, "REGISTID");//推送ID
        }

        // Without a stored token, no request is sent.
        if (TextUtils.isEmpty(token)) {
            return;
        }

        LogUtils.d("token=" + token);
        HashMap params = new HashMap<>();
        // The user id is stored as an int preference and sent as its decimal string.
        params.put("userId", String.valueOf(UtilSharedPreference.getIntValue(BaseApplication.getInstance(), "USERUID")));
        params.put("registerId", token);
        // Both callbacks ignore the result (the reply is only closed), so it never reaches the app.
        OkHttp3Utils.getInstance().doPost(BaseUrl.sServerUrl + "/version_1/app/updateRegisterId", params, new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                response.close();
            }
        });
    }

    private void showDeviceUpdateDialog(String key, String title, String message) {
        // A true value under the given key suppresses the dialog for good.
        boolean notice = UtilSharedPreference.getBooleanValue(MainActivity.this, key);
        if (notice) {
            return;
        }
        NoticeDeviceUpdataFragment noticeDeviceUpdataFragment = NoticeDeviceUpdataFragment.newInstance(title, message);
        // Not cancelable, so it closes only through the positive or negative callback below.
        noticeDeviceUpdataFragment.setCancelable(false);
        noticeDeviceUpdataFragment.show(getSupportFragmentManager(), "noticeDialog");
    }

    @Override
    public void onDialogPositiveClick(DialogFragment dialog) {
        // Positive opens the firmware screen when it is allowed, then dismisses the dialog.
        jumpToFirmwareUpdateActivity();
        dialog.dismiss();
    }

    @Override
    public void onDialogNegativeClick(DialogFragment dialog) {
        dialog.dismiss();
        // Negative stores "device_update" as true, which stops the dialog later when
        // showDeviceUpdateDialog is called with that key.
        UtilSharedPreference.saveBoolean(MainActivity.this, "device_update", true);
    }

    private void jumpToFirmwareUpdateActivity() {

        // Unlike the tab checks, this check lets an account value of "0" through: "" or null
        // passes, "0" passes, and "5" shows a toast and returns.
        if (UtilSharedPreference.getStringValue(context, "ACCOUNT") != null && !UtilSharedPreference.getStringValue(context, "ACCOUNT").isEmpty() && Integer.parseInt(UtilSharedPreference.getStringValue(context, "ACCOUNT")) != 0) {

            ToastUtil.customToastView(context, context.getResources().getString(R.string.not_support));
            return;
        }
        // Only the first device in DeviceList is passed to FirmwareUpdateActivity; nothing happens
        // when the list is null or empty.
        if (DeviceFragment.DeviceList != null && DeviceFragment.DeviceList.size() > 0) {
            Bundle bundle = new Bundle();
            bundle.putString("deviceId", DeviceFragment.DeviceList.get(0).getUID());
            bundle.putString("VER", DeviceFragment.DeviceList.get(0).getVER());
            bundle.putString("firmware_latest_version", DeviceFragment.DeviceList.get(0).getFirmwareLatestVersion());
            bundle.putString("version_type", DeviceFragment.DeviceList.get(0).getVersionType());
            ScreenSwitch.switchActivity(MainActivity.this, FirmwareUpdateActivity.class, bundle);
        }
    }
}
