/*
 * Screen for creating a sub account. It reads two device extras from the launching intent,
 * collects a sub-account name and a password, and posts them with the stored USERUID to the
 * addTheChildAccount endpoint. A loading dialog is shown during the request and dismissed in both
 * callbacks. On success it opens the device-choice screen with the new child user id, finishes
 * itself, and posts a sticky refresh event so the sub-account list reloads when it resumes. A
 * successful reply that still carries an errorCode is treated as an expired login: the stored uid
 * is reset to 0 and the login screen is opened.
 */
package com.garnevan.aicamera.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.garnevan.aicamera.R;
import com.garnevan.aicamera.base.BaseActivity;
import com.garnevan.aicamera.base.BaseUrl;
import com.garnevan.aicamera.bean.AddChildAcountBean;
import com.garnevan.aicamera.eventBusEvent.LoginClearDataEvent;
import com.garnevan.aicamera.eventBusEvent.SubAccountActivityRefreshDataMessageEvent;
import com.garnevan.aicamera.filter.TextInputFilter;
import com.garnevan.aicamera.net.OkHttp3Utils;
import com.garnevan.aicamera.utils.GsonObjectCallback;
import com.garnevan.aicamera.utils.JumpActivityManager;
import com.garnevan.aicamera.utils.Mydialog;
import com.garnevan.aicamera.utils.ScreenSwitch;
import com.garnevan.aicamera.utils.ToastUtil;
import com.garnevan.aicamera.utils.Tools;
import com.garnevan.aicamera.utils.UtilSharedPreference;
import com.garnevan.aicamera.view.TitleLayout;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * @Describe 添加子账号
 */
public class Subaccount2Activity extends BaseActivity implements TitleLayout.OnLeftViewClickListener{
    @BindView(R.id.tl_login)
    TitleLayout mTl;
    @BindView(R.id.regist_layout)
    RelativeLayout regist_layout;
    @BindView(R.id.username)
    EditText username;
    @BindView(R.id.pwd)
    EditText pwd;
    @BindView(R.id.next)
    TextView next;


    /**
     * Filled from the intent extras in initData; Bundle.getString gives null for a missing key, so
     * these can end up null rather than empty.
     */
    String deviceId="";
    String deviceName="";

    /**
     * Created lazily by showDialog and reused for later requests; onDestroy dismisses it and drops
     * the reference.
     */
    private Dialog HaoshiDialog = null; //等待
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subaccount2);
        ButterKnife.bind(this);
        //键盘弹出时平移窗口
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        // The views are already bound by ButterKnife above. finish() inside initData does not stop
        // onCreate, so initView and initEvent still run afterwards.
        initData();
        initView();
        initEvent();
    }
    private void initData() {
        Intent intent = getIntent();
        // Without an intent or extras there is nothing to work with, so the screen closes itself.
        // The return only leaves initData.
        if (intent==null){
            finish();
            return;
        }
        Bundle bundle = intent.getExtras();
        if (bundle==null){
            finish();
            return;
        }

        deviceId = bundle.getString("deviceId");
        deviceName = bundle.getString("deviceName");

    }

    private void initView() {
        mTl.setVisibility(View.VISIBLE);
        mTl.setMiddleText(R.string.sub_account);
        username.setHint(getResources().getString(R.string.sub_account));
        // setFilters replaces any existing filters on the field with this single TextInputFilter.
        username.setFilters(new InputFilter[]{new TextInputFilter(10, this)});
        pwd.setHint(getResources().getString(R.string.Password));
        next.setText(getResources().getString(R.string.next));
}

    private void initEvent() {
    mTl.setOnLeftViewClickListener(this);
    // Passing this works because the activity is a View.OnClickListener through BaseActivity;
    // clicks arrive in onClick below.
    next.setOnClickListener(this);



    }

    //显示加载弹框
    private void showDialog() {
        // Lazy creation means the dialog is built once per activity instance, and later requests
        // just show it again.
        if (HaoshiDialog == null) {

            HaoshiDialog = Mydialog.getInstance().JuhuaDialog(this, getResources().getString(R.string.dialog_loading), getResources().getColor(R.color.text_black_lightblack));
        }
        HaoshiDialog.show();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {

            case R.id.next:
                // Both fields are trimmed before the empty check, so input of only spaces is
                // rejected. The same trimmed values are the ones sent.
                if (TextUtils.isEmpty(username.getText().toString().trim())) {
                    ToastUtil.showShort(this, R.string.UserNameEmpty);
                    return;
                } else if (TextUtils.isEmpty(pwd.getText().toString().trim())) {
                    ToastUtil.showShort(this, R.string.PassWordEmpty);
                    return;
                } else {
                    // USERUID is read as an int from shared preferences and sent as its decimal
                    // string, for example 1234 becomes "1234".
                    AddMinAccount(BaseUrl.getUrl("/version_1/app/addTheChildAccount"), "SIMCAM",username.getText().toString().trim(),  pwd.getText().toString().trim(), String.valueOf(UtilSharedPreference.getIntValue(context, "USERUID")));
                }

                break;
            default:
                break;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registered only between onStart and onStop, so the clear-data subscriber below fires
        // only while the screen is started.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismissed on destroy so the dialog's window does not outlive the activity. The callbacks
        // check for null because the field is cleared here.
        if (HaoshiDialog != null) {
            HaoshiDialog.dismiss();
            HaoshiDialog = null;
        }
    }

    //添加子账号
    private void AddMinAccount(String url, String nickname,String subAccount, String minPwd,String userId) {
        // The spinner is shown before posting; both callbacks below dismiss it, whichever way the
        // request ends.
        showDialog();
        Map<String, String> map = new HashMap<String, String>();
        map.put("nickname", "SimCam");
        map.put("subAccount", subAccount);
        map.put("minPwd", minPwd);
        map.put("userId", userId);
        OkHttp3Utils.getInstance().doPost(url, map, new GsonObjectCallback<AddChildAcountBean>() {
            @Override
            public void onUi(AddChildAcountBean bean) {
                // Dismissed before any branch, so every outcome clears the spinner, including the
                // relogin and error paths.
                if (HaoshiDialog != null)
                    HaoshiDialog.dismiss();
                if (bean.getIs_success() == 1) {
                    // When the success flag comes with an errorCode, the reply is read as a
                    // session problem: the uid is reset to 0, the login screen is opened, and this
                    // screen closes without using the data.
                    if (bean.getErrorCode()!=null){
                        ToastUtil.customToastView(context, getResources().getString(R.string.Log_in_again));
                        UtilSharedPreference.saveInt(Subaccount2Activity.this, "USERUID", 0);
                        JumpActivityManager.getInstance().jumLoginActivity(context);
                        ScreenSwitch.finish(Subaccount2Activity.this);
                        return;
                    }
                    // The new child's id travels in the bundle under child_userId, the same key
                    // SubaccountActivity uses when opening ChoiceDeviceActivity for an existing
                    // row.
                    String child_userId=bean.getData().getUserId();

                    ToastUtil.customToastView(context, getResources().getString(R.string.added_successfully));
                    //跳转到绑定设备

                    Bundle bundle = new Bundle();
                    bundle.putString("child_userId", child_userId);
                    JumpActivityManager.getInstance().jumChoiceDeviceActivity(context, bundle);
                    ScreenSwitch.finish(Subaccount2Activity.this);
                    // Posted sticky so SubaccountActivity gets it even though it is stopped while
                    // this screen is on top. It receives the last sticky event when it registers
                    // again in onStart.
                    EventBus.getDefault().postSticky(new SubAccountActivityRefreshDataMessageEvent(true));
                } else {
                    // The server message is shown as is, except that one English message is
                    // swapped for its Chinese text when Tools.isZh(context) is true.
                    String chongxin = bean.getMessage();
                    if (Tools.isZh(context))
                        if (bean.getMessage().equals("Sub accounts can only be numbers and letters.")) {
                            chongxin = "子帐号只能是数字和字母";
                        }
                    ToastUtil.customToastView(context, chongxin);
                }



            }

            @Override
            public void onFailed(Call call, IOException e) {
                if (HaoshiDialog != null)
                    HaoshiDialog.dismiss();
                // On network failure only a generic toast appears. The fields keep their text, so
                // tapping next sends the same request again.
                ToastUtil.customToastView(Subaccount2Activity.this, getResources().getString(R.string.failed_to_request_data));
            }
        });
    }
    /**
     * 返回
     */
    @Override
    public void onLeftViewClick(View v) {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        // Back and the title's left button both close through ScreenSwitch.finish instead of the
        // default back handling.
        ScreenSwitch.finish(this);
    }



    //EventBus通知登录界面清除用户名数据
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLoginClearDataEvent(LoginClearDataEvent messageEvent) {
        // Clears the stored USERNAME preference by saving null when a LoginClearDataEvent arrives
        // on the main thread.
        UtilSharedPreference.saveString(this, "USERNAME", null);

    }

}
