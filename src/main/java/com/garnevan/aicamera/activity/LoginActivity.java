/*
 * Runs the account login screen. It collects an account and password, lets the user choose a
 * server from a dropdown, posts the login with a push registration id, and stores the returned
 * profile in shared preferences. The chosen server lives in mServerIPAddress and mServerArea.
 * initView, the popup's onItemClick and Login all read or write these fields and pass the address
 * to BaseUrl. mToken starts from the saved preference and may be replaced by the Firebase callback
 * or by the JPush id at login time. After a successful login, the screen opens MainActivity or the
 * instruction pages, depending on whether the FIRST preference is set.
 */
package com.garnevan.aicamera.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.jpush.android.api.JPushInterface;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.garnevan.aicamera.R;
import com.garnevan.aicamera.adapter.ServerAdapter;
import com.garnevan.aicamera.base.BaseActivity;
import com.garnevan.aicamera.base.BaseApplication;
import com.garnevan.aicamera.base.BaseUrl;
import com.garnevan.aicamera.bean.LoginBean;
import com.garnevan.aicamera.eventBusEvent.DeviceFragmentRefreshMessageEvent;
import com.garnevan.aicamera.eventBusEvent.HeadRefreshMessageEvent;
import com.garnevan.aicamera.eventBusEvent.LoginClearDataEvent;
import com.garnevan.aicamera.listener.OnItemClickListener;
import com.garnevan.aicamera.net.OkHttp3Utils;
import com.garnevan.aicamera.utils.BuglyManager;
import com.garnevan.aicamera.utils.GlideCleanCacheUtils;
import com.garnevan.aicamera.utils.GsonObjectCallback;
import com.garnevan.aicamera.utils.JumpActivityManager;
import com.garnevan.aicamera.utils.LogUtils;
import com.garnevan.aicamera.utils.Mydialog;
import com.garnevan.aicamera.utils.ScreenSwitch;
import com.garnevan.aicamera.utils.ToastUtil;
import com.garnevan.aicamera.utils.UtilSharedPreference;
import com.garnevan.aicamera.view.ClearEditText;
import com.garnevan.aicamera.view.DisPlayUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class LoginActivity extends BaseActivity implements OnItemClickListener {

    /**
     * Created on first use by showDialog and reused for every later login attempt. Dismissed and
     * released in onDestroy.
     */
    private Dialog HaoshiDialog = null;
    private ClearEditText input_username;
    private EditText input_pwd;
    private TextView login;
    private TextView regist;
    private TextView findpwd;
    private TextView tv_Agreement;
    private TextView tv_Privacy;

    private PopupWindow popupWindow = null;
    /**
     * Measured width of the server row, which becomes the popup width. It stays 0 until the first
     * layout pass sets it.
     */
    private int ViewWidth = 0;
    private ImageView iv_up2down;
    private RelativeLayout serverLayout;
    private TextView tv_server;
    /**
     * True while the server popup is closed. The tv_server click flips it to false, and the
     * popup's dismiss listener sets it back to true.
     */
    private boolean flag = true;
    /**
     * One map per server area with the keys serverName and serverIPAddress. ServerAdapter displays
     * it, and onItemClick reads it by the clicked position.
     */
    private List<Map<String, String>> serverList = new ArrayList<>();

    /**
     * Entries are paired with mServerAreas by index, in initData and in the lookup in initView.
     */
    private String[] mServerIPAddresses = new String[]{"203.0.113.10", "www.server.example", "203.0.113.20", "203.0.113.30", "203.0.113.40"};
    private ArrayList<String> mServerAreas = new ArrayList<>();
    /**
     * Default server until a saved address or a popup choice replaces it.
     */
    private String mServerIPAddress = mServerIPAddresses[0];
    private String mServerArea = "";
    private String mToken = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_login);
        // The saved token is read before the asynchronous Firebase request, so Login has a value
        // even if that request has not finished.
        mToken = UtilSharedPreference.getStringValue(BaseApplication.getInstance(), "fcm_push_token");
        getFCMToken();

        // Pans the window when the keyboard opens instead of resizing the layout.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        // initData must run before initView, because initView looks up area names in mServerAreas
        // by index.
        initData();
        initView();
        // Runs after initView assigns input_username. It also runs before LoginListener attaches
        // the watchers, so filling in the saved name does not enable the login button.
        refushData();

        clearDiskCache();

        // The button starts disabled. Only the text watchers from LoginListener turn it on, once
        // both fields are non-empty.
        login.setEnabled(false);
        login.setClickable(false);
        login.setFocusable(false);
        //添加编辑框输入观察者
        LoginListener();
    }

    private void clearDiskCache() {
        // Clears Glide's memory and disk image caches each time this screen is created.
        GlideCleanCacheUtils.clearImageMemoryCache(context);
        GlideCleanCacheUtils.clearImageDiskCache(context);
    }

    /**
     * Requests the Firebase instance id asynchronously. On failure it only logs, and mToken keeps
     * its earlier value. On success the callback overwrites mToken, which Login sends if the
     * server uses it.
     */
    private void getFCMToken(){
        FirebaseInstanceId.getInstance().getInstanceId()
                .addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
                    @Override
                    public void onComplete(@NonNull Task<InstanceIdResult> task) {
                        if (!task.isSuccessful()) {
                            Log.w(TAG, "getInstanceId failed", task.getException());
                            return;
                        }
                        // Get new Instance ID token
                        mToken = task.getResult().getToken();
                        // Kept for the next start and for MainActivity's upload of the push token.
                        UtilSharedPreference.saveString(LoginActivity.this, "fcm_push_token", mToken);
                        LogUtils.d(getString(R.string.msg_token_fmt, mToken));
                    }
                });
    }

    /**
     * Fills the area names in a fixed order and makes the first one the default label.
     */
    private void initData() {
        mServerAreas.add(getString(R.string.north_america_one));
        mServerAreas.add(getString(R.string.north_america_two));
        mServerAreas.add(getString(R.string.europe));
        mServerAreas.add(getString(R.string.china_one));
        mServerArea = mServerAreas.get(0);

        // Pairs each area with the address at the same index. For example, i = 0 maps the first
        // area name to mServerIPAddresses[0], and i = 3 maps the fourth to mServerIPAddresses[3].
        for (int i = 0, size = mServerAreas.size(); i < size; i++) {
            Map<String, String> hashMap = new HashMap<>();
            hashMap.put("serverName", mServerAreas.get(i));
            hashMap.put("serverIPAddress", mServerIPAddresses[i]);
            serverList.add(hashMap);
        }
    }

    /**
     * Builds the loading dialog once and shows it again on later calls.
     */
    private void showDialog() {
        if (HaoshiDialog == null) {
            HaoshiDialog = Mydialog.getInstance().JuhuaDialog(this, getResources().getString(R.string.dialog_loading), getResources().getColor(R.color.text_black_lightblack));
        }
        HaoshiDialog.show();
    }

    /**
     * 初始化控件,注册事件
     */
    private void initView() {
        input_username = (ClearEditText) findViewById(R.id.username);
        input_username.setHint(getResources().getString(R.string.login_phone_email));
        input_pwd = (EditText) findViewById(R.id.pwd);
        input_pwd.setHint(getResources().getString(R.string.Password));

        login = (TextView) findViewById(R.id.login);
        regist = (TextView) findViewById(R.id.regist);
        findpwd = (TextView) findViewById(R.id.findpwd);

        tv_Agreement = (TextView) findViewById(R.id.tv_Agreement);
        tv_Privacy = (TextView) findViewById(R.id.tv_Privacy);

        serverLayout = (RelativeLayout) findViewById(R.id.server_layout);
        TextView iv_pline_server = (TextView) findViewById(R.id.iv_pline_server);
        tv_server = (TextView) findViewById(R.id.tv_server);
        iv_up2down = (ImageView) findViewById(R.id.iv_up2down);
        serverLayout.setVisibility(View.VISIBLE);
        iv_pline_server.setVisibility(View.VISIBLE);
        // A saved address from an earlier session overrides the default.
        String server_ip_address = UtilSharedPreference.getStringValue(this, "server_ip_address");
        if (!TextUtils.isEmpty(server_ip_address)) {
            mServerIPAddress = server_ip_address;
        }
        // Finds the area label for the active address. If no entry matches, mServerArea keeps the
        // first area that initData set.
        for (int i = 0; i < mServerIPAddresses.length; i++) {
            if (mServerIPAddress.equals(mServerIPAddresses[i])) {
                mServerArea = mServerAreas.get(i);
                break;
            }
        }

        tv_server.setText(mServerArea);
        // Later requests built with BaseUrl.getUrl go to this address.
        BaseUrl.setServerIPAddress(mServerIPAddress);

        //用户名清空时发送通知
        input_username.setSendClearEventNotification(true);

        login.setOnClickListener(this);
        tv_Agreement.setOnClickListener(this);
        tv_Privacy.setOnClickListener(this);
        regist.setOnClickListener(this);
        findpwd.setOnClickListener(this);
        tv_server.setOnClickListener(this);
        // The listener removes itself on its first call, so the width is read once after the first
        // layout.
        serverLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                serverLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                ViewWidth = serverLayout.getWidth();
            }
        });
    }

    /**
     * Pre-fills the account with the saved USERNAME. That value is null after a
     * LoginClearDataEvent.
     */
    private void refushData() {
        //设置账号
        input_username.setText(UtilSharedPreference.getStringValue(this, "USERNAME"));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.login:
                Login();
                break;
            case R.id.regist:
                // 跳转到注册Activity
                JumpActivityManager.getInstance().jumRegistActivity(this, 1);
                break;
            case R.id.findpwd:
                // 跳转到忘记密码Activity
                JumpActivityManager.getInstance().jumRegistActivity(this, 2);
                break;
            // The braces scope this bundle so the tv_Privacy case can declare its own. The code
            // value is 0 for the agreement page and 1 for the privacy page.
            case R.id.tv_Agreement: {
                Bundle bundle = new Bundle();
                bundle.putInt("code", 0);
                JumpActivityManager.getInstance().jumH5Activity(this, bundle);
            } break;
            case R.id.tv_Privacy:
                Bundle bundle = new Bundle();
                bundle.putInt("code", 1);
                JumpActivityManager.getInstance().jumH5Activity(this, bundle);
                break;
            // The first tap opens the list and flips the arrow up. A tap while it is open
            // dismisses it, and the dismiss listener restores flag and the arrow.
            case R.id.tv_server:
                if (flag) {
                    iv_up2down.setImageResource(R.drawable.login_ic_arrow_white_up);
                    showServerPopWindow(serverLayout, serverList);
                    flag = false;
                } else {
                    popupWindow.dismiss();
                }
                break;
        }
    }

    /**
     * 登录方法,提交用户数据
     */
    private void Login() {
        // Both values are trimmed. The watchers already ensure they are non-empty before the
        // button can be tapped.
        String user = input_username.getText().toString().trim();
        String pwd = input_pwd.getText().toString().trim();
        showDialog();
        Map<String, String> params = new HashMap<>();
        params.put("phone", user);
        params.put("pwd", pwd);
        // The registration id is the JPush id when BaseUrl.isAmazonServer() is false, and the
        // Firebase token otherwise.
        if (!BaseUrl.isAmazonServer()) {
            mToken = JPushInterface.getRegistrationID(this);
        }
        // An empty id is replaced with a fixed non-empty string, so the registerId field is never
        // sent empty.
        if (mToken.isEmpty()) {
            mToken = "AAA";
        }
        params.put("registerId", mToken);
        LogUtils.d("registerId token=" + mToken);

        // The server choice is saved before the request, so it persists even if the login fails.
        UtilSharedPreference.saveString(this, "server_ip_address", mServerIPAddress);

        // onUi hides the dialog first. A null LoginBean then does nothing more, with no message.
        OkHttp3Utils.getInstance().doPost(BaseUrl.getUrl("/version_1/app/login"), params, new GsonObjectCallback<LoginBean>() {
            @Override
            public void onUi(LoginBean loginBean) {
                dismissDialog();
                if (loginBean != null) {
                    //判断条件is_success=1代表登录成功状态
                    if (loginBean.getIs_success() == 1) {
                        //保存用户信息
                        UtilSharedPreference.saveString(LoginActivity.this, "USERNAME", loginBean.getMemberModels().getLoginName());
                        // The login name is stored under both USERNAME and LOGINNAMEKEY. Only
                        // USERNAME is cleared by onLoginClearDataEvent.
                        UtilSharedPreference.saveString(LoginActivity.this, "LOGINNAMEKEY", loginBean.getMemberModels().getLoginName());
                        UtilSharedPreference.saveString(LoginActivity.this, "NICKNAME", loginBean.getMemberModels().getNickname());
                        UtilSharedPreference.saveInt(LoginActivity.this, "USERUID", loginBean.getMemberModels().getUserId());
                        UtilSharedPreference.saveString(LoginActivity.this, "ACCOUNT", loginBean.getMemberModels().getPId());
                        UtilSharedPreference.saveString(LoginActivity.this, "HEAD", loginBean.getMemberModels().getHeadPoritraitUrl());
                        UtilSharedPreference.saveString(LoginActivity.this, "emergency_contact_number", loginBean.getMemberModels().getCallPhone());

                        //登录成功发送Eventbus
                        EventBus.getDefault().post(new HeadRefreshMessageEvent());

                        // 设置Bugly的用户ID
                        BuglyManager.setUserId(LoginActivity.this, mServerIPAddress, String.valueOf(loginBean.getMemberModels().getUserId()));
                        // 判断是否是第一次登录
                        String maiyi = UtilSharedPreference.getStringValue(LoginActivity.this, "FIRST");
                        if (maiyi != null && !maiyi.equals("")) {
                            //如果不是第一次观看教学视频
                            //通知刷新设备列表
                            EventBus.getDefault().post(new DeviceFragmentRefreshMessageEvent());
                            JumpActivityManager.getInstance().jumMainActivity(LoginActivity.this);
                        } else {
                            //如果是第一次观看教学视频
                            Bundle bundle = new Bundle();
                            bundle.putInt("FLAG", 1);
                            JumpActivityManager.getInstance().jumInstructionsActivity(LoginActivity.this, bundle);
                        }
                        // The login screen closes in both success branches.
                        ScreenSwitch.finish(LoginActivity.this);
                    } else {
                        // Shows the server's message when one is present, and otherwise a generic
                        // failure string.
                        if (loginBean.getMessage() != null) {
                            ToastUtil.showShort(LoginActivity.this, loginBean.getMessage());
                        } else {
                            ToastUtil.showShort(LoginActivity.this, LoginActivity.this.getResources().getString(R.string.Login_failed));
                        }
                    }
                }
            }

            @Override
            public void onFailed(Call call, IOException e) {
                dismissDialog();
                ToastUtil.showShort(LoginActivity.this, LoginActivity.this.getResources().getString(R.string.Login_failed));
            }
        });
    }

    /**
     * 判断用户名和密码是否都不为空
     *
     * @return 都不为空时返回true
     */
    private boolean isCheck() {
        // Checks the trimmed text, so an entry of only spaces counts as empty. For example, "  "
        // in either field leaves the button off.
        String username = input_username.getText().toString().trim();
        String PassWord = input_pwd.getText().toString().trim();
        return !TextUtils.isEmpty(username) && !TextUtils.isEmpty(PassWord);
    }

    /**
     * Builds a new popup on every open, sized to the measured server row width, and shows it
     * directly below that row. The true flag makes the popup focusable.
     */
    @SuppressLint("WrongConstant")
    private void showServerPopWindow(View view, List<Map<String, String>> serverList) {
        LayoutInflater layoutInflaterServer = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View contentView = layoutInflaterServer.inflate(R.layout.server_item, null, false);
        RecyclerView recyclerView = contentView.findViewById(R.id.recyclerVie);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(linearLayoutManager);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        ServerAdapter serverAdapter = new ServerAdapter(this, serverList);
        recyclerView.setAdapter(serverAdapter);
        recyclerView.addItemDecoration(new DisPlayUtils.SpacesItemDecoration(this, LinearLayoutManager.VERTICAL));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        popupWindow = new PopupWindow(contentView, ViewWidth, ViewGroup.LayoutParams.WRAP_CONTENT, true);

        // Gives the popup a background so it can be dismissed by touching outside it.
        popupWindow.setBackgroundDrawable(new ColorDrawable());
        popupWindow.showAsDropDown(view, 0, 0);

        // Every dismissal, whether by item choice, a second tap or an outside touch, resets flag
        // and the arrow, so the next tap opens the list again.
        popupWindow.setOnDismissListener(() -> {
            flag = true;
            iv_up2down.setImageResource(R.drawable.login_ic_arrow_white_down);
        });

        // Item clicks are handled by this activity's onItemClick.
        serverAdapter.setOnItemClickListener(this);
    }

    /**
     * 隐藏菊花
     */
    private void dismissDialog() {
        if (HaoshiDialog != null) {
            HaoshiDialog.dismiss();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registration here and removal in onStop mean EventBus events reach this screen only
        // while it is visible.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onDestroy() {
        // Dismisses any open popup and the loading dialog before the activity goes away, so their
        // windows are not left attached.
        if (popupWindow != null) {
            popupWindow.dismiss();
            popupWindow = null;
        }
        if (HaoshiDialog != null) {
            HaoshiDialog.dismiss();
            HaoshiDialog = null;
        }
        super.onDestroy();
    }

    @Override
    public void onItemClick(View view, int position) {
        // Acts only on the row's service_layout view. The position indexes serverList in the same
        // order initData built it.
        if (view.getId() == R.id.service_layout) {
            //选择了服务器
            mServerIPAddress = serverList.get(position).get("serverIPAddress");
            mServerArea = serverList.get(position).get("serverName");
            // Applies the new address to BaseUrl and saves it at once, so the choice survives even
            // without a login.
            BaseUrl.setServerIPAddress(mServerIPAddress);
            tv_server.setText(mServerArea);
            // Dismissing here triggers the dismiss listener, which resets flag and the arrow.
            popupWindow.dismiss();
            UtilSharedPreference.saveString(this, "server_ip_address", mServerIPAddress);
        }
    }

    /**
     * 清空保存的用户名
     *
     * @param event 清空数据事件
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLoginClearDataEvent(LoginClearDataEvent event) {
        // Delivered on the main thread while the screen is registered. It overwrites the saved
        // account with null so refushData fills nothing next time.
        UtilSharedPreference.saveString(this, "USERNAME", null);
    }

    /**
     * 添加用户名和密码输入框的监听,根据输入内容切换登录按钮状态
     */
    private void LoginListener() {
        // Both watchers run the same isCheck test after any edit in either field. For example,
        // with "a" as the account and an empty password the button stays off, and typing "1" as
        // the password turns it on.
        input_username.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (isCheck()) {
                    context.runOnUiThread(new Runnable() {
                        public void run() {
                            login.setEnabled(true);
                            login.setClickable(true);
                            login.setFocusable(true);
                            // Enabling also swaps in the active background, and disabling swaps in
                            // no_login_bg, so the look always follows the enabled state.
                            login.setBackground(context.getResources().getDrawable(R.drawable.login_btn_login_bg));
                        }
                    });
                } else {
                    context.runOnUiThread(new Runnable() {
                        public void run() {
                            login.setClickable(false);
                            login.setFocusable(false);
                            login.setEnabled(false);
                            login.setBackground(context.getResources().getDrawable(R.drawable.no_login_bg));
                        }
                    });
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // Mirrors the account watcher, so deleting the password alone disables the button again.
        input_pwd.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (isCheck()) {
                    context.runOnUiThread(new Runnable() {
                        public void run() {
                            login.setClickable(true);
                            login.setFocusable(true);
                            login.setEnabled(true);
                            login.setBackground(context.getResources().getDrawable(R.drawable.login_btn_login_bg));
                        }
                    });
                } else {
                    context.runOnUiThread(new Runnable() {
                        public void run() {
                            // All three flags are cleared together, matching the initial state set
                            // in onCreate.
                            login.setClickable(false);
                            login.setFocusable(false);
                            login.setEnabled(false);
                            login.setBackground(context.getResources().getDrawable(R.drawable.no_login_bg));
                        }
                    });
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }
}
