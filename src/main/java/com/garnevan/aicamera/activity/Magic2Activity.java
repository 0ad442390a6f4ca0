/*
 * Lets the user pick one of their cameras and send it the skill described by the launching
 * intent's extras. onCreate reads those extras and shows the text and image, and every onResume
 * fetches the user's devices into cacheLits and loads their names into the wheel picker. A wheel
 * choice sets deviceNameStr, deviceIdStr and mVersionType, and the download button then uses them
 * to publish an MQTT message and post a download request, closing the screen on success. If either
 * request returns an errorCode, the stored user id is reset to 0 and the login screen opens.
 */
package com.garnevan.aicamera.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.contrarywind.listener.OnItemSelectedListener;
import com.contrarywind.view.WheelView;
import com.garnevan.aicamera.R;
import com.garnevan.aicamera.adapter.ArrayWheelAdapter;
import com.garnevan.aicamera.base.BaseActivity;
import com.garnevan.aicamera.base.BaseUrl;
import com.garnevan.aicamera.bean.BaseBean;
import com.garnevan.aicamera.bean.GetDeviceIdBean;
import com.garnevan.aicamera.mqtt.MqttHelper;
import com.garnevan.aicamera.net.OkHttp3Utils;
import com.garnevan.aicamera.utils.GsonObjectCallback;
import com.garnevan.aicamera.utils.JumpActivityManager;
import com.garnevan.aicamera.utils.Mydialog;
import com.garnevan.aicamera.utils.ScreenSwitch;
import com.garnevan.aicamera.utils.ToastUtil;
import com.garnevan.aicamera.utils.UtilSharedPreference;
import com.garnevan.aicamera.view.TitleLayout;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

/**
 * The title bar's left view is routed through onLeftViewClick to the same close path as the back
 * key.
 */
public class Magic2Activity extends BaseActivity implements TitleLayout.OnLeftViewClickListener{

    @BindView(R.id.tl_magic2)
    TitleLayout mTl;
    @BindView(R.id.iv_head)
    ImageView iv_head;
    @BindView(R.id.tv_detail)
    TextView tv_detail;
    @BindView(R.id.tv_sbNum)
    EditText tv_sbNum;
    @BindView(R.id.btn_down)
    TextView btn_down;
    @BindView(R.id.wheelview)
    WheelView wheelview;
    @BindView(R.id.picker_rel)
    RelativeLayout picker_rel;
    @BindView(R.id.picker_yes)
    TextView picker_yes;
    @BindView(R.id.picker_no)
    TextView picker_no;

    private List<Map<String, String>> mList = new ArrayList<>();
    private String describe = "";
    private String skillid = "";
    private String imagepath = "";
    private String CnName = "";
    private String EnName = "";
    /**
     * One map per device with keys deviceName, deviceId and versionType, in server order, so wheel
     * index i always refers to entry i.
     */
    private List<Map<String, String>> cacheLits = new ArrayList<>();
    /**
     * Stays empty until a wheel item is chosen or the confirm button falls back to the first
     * device; the confirm handler tests it for empty to tell these cases apart.
     */
    private String deviceNameStr = "";
    private String deviceIdStr = "";
    /**
     * Static, so each new instance reloads them in initanimation and they are shared across
     * instances.
     */
    private static Animation animation_show;
    private static Animation animation_hide;
    /**
     * Loading dialog for the download request; dismissed by its callbacks and in onDestroy.
     */
    private Dialog pDialog = null;
    /**
     * Versions 1 and 3 stop the download with a not-supported toast.
     */
    private String mVersionType = "";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_magic2);
        ButterKnife.bind(this);
        initanimation();
        initEvent();
        getData();
        // Starts with the picker panel gone; this needs the animations loaded first, so
        // initanimation must run before it.
        hide();
    }

    private void initanimation() {
        animation_show = AnimationUtils.loadAnimation(this, R.anim.image_show_title);
        animation_hide = AnimationUtils.loadAnimation(this, R.anim.image_hide_title);
        /** 设置显示动画结束后保持的状态**/
        animation_show.setFillAfter(true);
        /** 设置隐藏动画结束后保持的状态**/
        animation_hide.setFillAfter(true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, not only at creation, so the device list is rebuilt when the user
        // comes back to this screen.
        getDeviceId(BaseUrl.sServerUrl + "/app/getDeviceIdForApp", UtilSharedPreference.getIntValue(context, "USERUID") + "");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismissing here keeps a loading dialog from outliving the activity when it is destroyed
        // mid-request.
        if (pDialog != null) {
            pDialog.dismiss();
            pDialog = null;
        }
    }

    private void getData() {
        Intent intent = getIntent();
        if (intent == null) {
            // With no intent or no extras there is no skill to send, so the screen closes;
            // onCreate still goes on to call hide().
            finish();
            return;
        }
        Bundle bundle = intent.getExtras();
        if (bundle == null) {
            finish();
            return;
        }
        describe = bundle.getString("describe");
        skillid = bundle.getString("skillId");
        imagepath = bundle.getString("imagePath");
        CnName = bundle.getString("cnName");
        EnName = bundle.getString("enName");
        // Appending "" makes a missing describe show as the text "null" instead of throwing.
        tv_detail.setText(describe + "");
        Glide.with(context).load(imagepath).into(iv_head);

    }


    /**
     * Builds the wheel labels in cacheLits order so a wheel index can be used directly as a list
     * index. The listener fires only when the user scrolls, so an untouched wheel leaves the
     * device fields empty.
     */
    private void initData(final List<Map<String, String>> cacheLits) {
        List<String> mListName = new ArrayList<>();
        for (int i = 0; i < cacheLits.size(); i++) {
            mListName.add(cacheLits.get(i).get("deviceName"));
        }
        // The list does not wrap from the last entry back to the first.
        wheelview.setCyclic(false);
        wheelview.setAdapter(new ArrayWheelAdapter<>(mListName));
        wheelview.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(int index) {
                deviceNameStr = cacheLits.get(index).get("deviceName");
                deviceIdStr = cacheLits.get(index).get("deviceId");
                mVersionType = cacheLits.get(index).get("versionType");
            }
        });
    }

    /**
     * All four views share this activity's onClick below.
     */
    private void initEvent() {
        mTl.setOnLeftViewClickListener(this);
        btn_down.setOnClickListener(this);
        tv_sbNum.setOnClickListener(this);
        picker_yes.setOnClickListener(this);
        picker_no.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.picker_no:
                //取消
                tv_sbNum.setText("");
                hide();
                break;
            case R.id.picker_yes:
                //确定
                if (cacheLits.size() > 0) {
                    if (deviceNameStr.equals("")) {
                        deviceNameStr = cacheLits.get(0).get("deviceName");
                        deviceIdStr = cacheLits.get(0).get("deviceId");
                        mVersionType = cacheLits.get(0).get("versionType");
                        tv_sbNum.setText(deviceNameStr);
                    } else {
                        tv_sbNum.setText(deviceNameStr);
                    }
                }
                hide();
                break;
            case R.id.tv_sbNum:
                //下拉换机
                show();
                break;
            case R.id.btn_down:
                //下载
                if (!TextUtils.isEmpty(tv_sbNum.getText().toString().trim())) {
                    // The online check is a substring test on the stored DEVICEONLINE string.
                    if (UtilSharedPreference.getStringValue(context, "DEVICEONLINE").contains(deviceIdStr)) {
                        if ("1".equals(mVersionType) || "3".equals(mVersionType)) {
                            //旧版设备
                            ToastUtil.showShort(Magic2Activity.this, R.string.magic2_device_does_not_support_the_feature);
                        } else {
                            // Comma-joined command; for example skill id 12, EnName "A" and CnName
                            // "B" give "MAGIC_LOADMEDOL,12,1,A,B".
                            String content = ("MAGIC_LOADMEDOL," + skillid + ",1," + EnName + "," + CnName).toString().trim();
                            // The device gets the MQTT message before the server request is sent,
                            // and nothing withdraws it if that request later fails.
                            MqttHelper.getInstance().publish(deviceIdStr, content);
                            DownLoad(BaseUrl.sServerUrl + "/app/toDownLoad",
                                    deviceIdStr,
                                    "1",
                                    skillid + "",
                                    UtilSharedPreference.getIntValue(Magic2Activity.this, "USERUID") + "");
                        }
                    } else {
                        ToastUtil.customToastView(context, getResources().getString(R.string.device_not_online));
                    }
                }
                break;

        }
    }

    /**
     * Posts the four form fields behind a loading dialog. is_success 1 shows a success toast and
     * closes the screen; any other value shows the server's message.
     */
    private void DownLoad(String url, String deviceId, String isAble, String skillId, String uId) {
        showDialog();
        Map<String, String> map = new HashMap<>();
        map.put("deviceId", deviceId);
        map.put("isAble", isAble);
        map.put("skillId", skillId);
        map.put("uId", uId);
        OkHttp3Utils.getInstance().doPost(url, map, new GsonObjectCallback<BaseBean>() {
            @Override
            public void onUi(BaseBean bean) {
                if (pDialog != null) {
                    pDialog.dismiss();
                }
                // A non-null errorCode leads to a fresh login: the stored user id is set to 0
                // before the login screen opens.
                if (bean.getErrorCode() != null) {
                    ToastUtil.customToastView(context, getResources().getString(R.string.Log_in_again));
                    UtilSharedPreference.saveInt(Magic2Activity.this, "USERUID", 0);
                    JumpActivityManager.getInstance().jumLoginActivity(context);
                    ScreenSwitch.finish(Magic2Activity.this);
                } else {
                    if (bean.getIs_success() == 1) {
                        ToastUtil.showShort(context, getResources().getString(R.string.download_successful));
                        ScreenSwitch.finish(Magic2Activity.this);
                    } else {
                        ToastUtil.customToastView(context, bean.getMessage());
                    }
                }
            }

            @Override
            public void onFailed(Call call, IOException e) {
                if (pDialog != null) {
                    pDialog.dismiss();
                }
                ToastUtil.customToastView(Magic2Activity.this, getResources().getString(R.string.failed_to_request_data));
            }
        });
    }

    /**
     * Rebuilds cacheLits from the response's camera models; the same errorCode handling as
     * DownLoad applies.
     */
    private void getDeviceId(String url, String uId) {
        Map<String, String> map = new HashMap<>();
        map.put("uId", uId);
        OkHttp3Utils.getInstance().doPost(url, map, new GsonObjectCallback<GetDeviceIdBean>() {
            @Override
            public void onUi(GetDeviceIdBean bean) {
                if (bean.getErrorCode() != null) {
                    ToastUtil.customToastView(context, getResources().getString(R.string.Log_in_again));
                    UtilSharedPreference.saveInt(Magic2Activity.this, "USERUID", 0);
                    JumpActivityManager.getInstance().jumLoginActivity(context);
                    ScreenSwitch.finish(Magic2Activity.this);
                } else {
                    if (bean.getIs_success() == 1) {
                        // A new list replaces the old one, so the picker and the confirm fallback
                        // see only the latest response.
                        cacheLits = new ArrayList<>();
                        for (int i = 0; i < bean.getCameraModels().size(); i++) {
                            GetDeviceIdBean.CameraModelsBean cameraModelsBean = bean.getCameraModels().get(i);
                            Map<String, String> map = new HashMap<>();
                            //设备名称
                            if (TextUtils.isEmpty(cameraModelsBean.getSort())) {
                                map.put("deviceName", cameraModelsBean.getDeviceName());
                            } else {
                                map.put("deviceName", cameraModelsBean.getSort() + "-" + cameraModelsBean.getDeviceName());
                            }
                            //设备id
                            map.put("deviceId", cameraModelsBean.getDeviceId());
                            //版本号
                            map.put("versionType", cameraModelsBean.getVersionType() + "");
                            cacheLits.add(map);
                        }
                        // initData runs only when at least one device came back.
                        if (cacheLits.size() > 0) {
                            initData(cacheLits);
                        }
                    } else {
                        ToastUtil.customToastView(context, bean.getMessage());
                    }
                }
            }

            @Override
            public void onFailed(Call call, IOException e) {
                ToastUtil.customToastView(Magic2Activity.this, getResources().getString(R.string.failed_to_request_data));

            }
        });
    }

    /**
     * The hide animation keeps its end state, and the panel is also removed from layout.
     */
    private void hide() {
        picker_rel.startAnimation(animation_hide);
        picker_rel.setVisibility(View.GONE);
    }

    private void show() {
        picker_rel.startAnimation(animation_show);
        picker_rel.setVisibility(View.VISIBLE);
    }

    private void showDialog() {
        pDialog = null;
        if (pDialog == null) {
            pDialog = Mydialog.getInstance().JuhuaDialog(context, getResources().getString(R.string.dialog_loading), getResources().getColor(R.color.text_black_lightblack));
        }
        pDialog.show();
    }

    @Override
    public void onLeftViewClick(View leftView) {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        // Closes through ScreenSwitch.finish instead of the default back handling.
        ScreenSwitch.finish(Magic2Activity.this);
    }
}
