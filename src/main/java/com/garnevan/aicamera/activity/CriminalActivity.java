/*
 * Drives the arming ("布防") screen, where the user picks a camera, a province and a city, then
 * sends that choice to the device as one comma-separated MQTT message. onCreate binds the views,
 * wires the click handlers and the shared device adapter, then loads the province list from the
 * city.json data, while every onResume fetches the user's cameras from the server into that
 * adapter. Each of the three cards toggles its own dropdown popup, and flag1, flag2 and flag3
 * record whether the next tap opens or dismisses it. The province must be chosen before the city
 * list can be built, and the confirm button requires all three choices.
 */
package com.garnevan.aicamera.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.Gson;
import com.garnevan.aicamera.R;
import com.garnevan.aicamera.adapter.CriminalAdapter;
import com.garnevan.aicamera.adapter.ProviceAdapter;
import com.garnevan.aicamera.base.BaseActivity;
import com.garnevan.aicamera.base.BaseUrl;
import com.garnevan.aicamera.bean.CityBean;
import com.garnevan.aicamera.bean.GetDeviceIdBean;
import com.garnevan.aicamera.listener.OnItemClickListener;
import com.garnevan.aicamera.mqtt.MqttHelper;
import com.garnevan.aicamera.net.OkHttp3Utils;
import com.garnevan.aicamera.utils.GsonObjectCallback;
import com.garnevan.aicamera.utils.JumpActivityManager;
import com.garnevan.aicamera.utils.ScreenSwitch;
import com.garnevan.aicamera.utils.ToastUtil;
import com.garnevan.aicamera.utils.Tools;
import com.garnevan.aicamera.utils.UtilSharedPreference;
import com.garnevan.aicamera.view.TitleLayout;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

/**
 * 布防
 */
public class CriminalActivity extends BaseActivity implements TitleLayout.OnLeftViewClickListener {
    @BindView(R.id.tl_criminal)
    TitleLayout mTl;
    /**
     * Created once in initEvent and handed to every device popup, so the list loaded by
     * getDeviceId is what each device popup shows.
     */
    private CriminalAdapter mCriminalAdapter;
    /**
     * Set only when an online camera is picked, in the same step that fills chose_device, so a
     * non-empty chose_device means a camera id has been stored here; tv_sure publishes to it.
     */
    private String deviceId = "";

    @BindView(R.id.chose_device)
    TextView chose_device;//选择的摄像头

    @BindView(R.id.chose_provice)
    TextView chose_provice;//选择的省市

    @BindView(R.id.chose_city)
    TextView chose_city;//选择的城市

    @BindView(R.id.layout_one)
    CardView layout_one;//选择设备布局

    @BindView(R.id.layout_two)
    CardView layout_two;//选择省市

    @BindView(R.id.layout_three)
    CardView layout_three;//选择城市

    @BindView(R.id.tv_sure)
    TextView tv_sure;//确定布防


    private PopupWindow devicePop = null;
    private PopupWindow provicePop = null;
    private PopupWindow cityPop = null;
    private LayoutInflater inflater;
    /**
     * True means the matching popup (device, province, city) is closed and the next tap on its
     * card opens it; false means a tap dismisses it. Picking an item also resets the flag to true.
     */
    private boolean flag1 = true, flag2 = true, flag3 = true;
    /**
     * The same list object is given to mCriminalAdapter, and item clicks read positions from this
     * field, so it must stay in step with what the adapter displays.
     */
    private List<GetDeviceIdBean.CameraModelsBean> list = new ArrayList<>();
    private List<String> proviceList = new ArrayList<>();//省市
    private List<String> cityList = new ArrayList<>();//城市
    /**
     * Parsed once in initData and searched in onClick to build cityList for the chosen province.
     */
    private CityBean cityBean;
    /**
     * Replaced each time a province or city popup opens, so it always refers to the adapter of the
     * most recently opened one.
     */
    private ProviceAdapter mProviceAdapter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_criminal);
        // Binding must come before initEvent, which attaches listeners to the bound views.
        ButterKnife.bind(this);
        // Kept for the popup methods, which inflate their list layout from it every time a popup
        // opens.
        inflater = (LayoutInflater) this.getSystemService(LAYOUT_INFLATER_SERVICE);
        // initEvent runs before initData, but no popup can open until onCreate returns, so
        // proviceList is filled before it is ever shown.
        initEvent();
        initData();
    }

    /**
     * 加载省市数据
     */
    private void initData() {
        //加载省市数据
        cityBean = new Gson().fromJson(Tools.getJson(context, "city.json"), CityBean.class);
        // Copies the province names in file order, so a position in proviceList matches the same
        // index in cityBean.getProvinces().
        for (int i = 0; i < cityBean.getProvinces().size(); i++) {
            proviceList.add(cityBean.getProvinces().get(i).getProvinceName());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so the camera list is reloaded after returning from another
        // screen. The stored user id is read as an int and turned into a string, so an id of 42 is
        // sent as "42".
        getDeviceId(BaseUrl.sServerUrl + "/app/getDeviceIdForApp", UtilSharedPreference.getIntValue(context, "USERUID") + "");
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Empties the displayed camera list on restart, so old entries are not shown while
        // onResume's request is still running.
        list.clear();
        mCriminalAdapter.refreshList(list);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Each open popup is dismissed before the activity goes away, so no popup window stays
        // attached to a finished activity.
        if (provicePop != null) {
            provicePop.dismiss();
            provicePop = null;
        }
        if (devicePop != null) {
            devicePop.dismiss();
            devicePop = null;
        }
        if (cityPop != null) {
            cityPop.dismiss();
            cityPop = null;
        }
    }

    private void initEvent() {
        mTl.setOnLeftViewClickListener(this);
        layout_one.setOnClickListener(this);
        layout_two.setOnClickListener(this);
        layout_three.setOnClickListener(this);
        tv_sure.setOnClickListener(this);
        //选择布防的摄像头
        mCriminalAdapter = new CriminalAdapter(context, list);
        // Only taps whose view id is parent_layout act; other ids reaching this listener are
        // ignored.
        mCriminalAdapter.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(View view, int position) {
                switch (view.getId()) {
                    case R.id.parent_layout:
                        /**
                         *--------判断摄像头是否在线
                         */
                        if (UtilSharedPreference.getStringValue(context, "DEVICEONLINE").contains(list.get(position).getDeviceId())) {
                            chose_device.setText(list.get(position).getDeviceName().toString().trim());
                            deviceId = list.get(position).getDeviceId().toString().trim();
                        } else {
                            ToastUtil.customToastView(context, getResources().getString(R.string.device_not_online));

                        }
                        // The popup closes whether or not the camera was online, so flag1 is reset
                        // to keep the next card tap opening it again.
                        flag1 = true;
                        devicePop.dismiss();
                        break;
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        // BaseActivity's onClick runs first, then this switch handles the ids registered in
        // initEvent.
        super.onClick(view);
        switch (view.getId()) {
            case R.id.layout_one://选择设备
                if (flag1) {
                    showpopDevice(layout_one);
                    flag1 = false;
                } else {
                    flag1 = true;
                    devicePop.dismiss();
                }
                break;
            case R.id.layout_two://选择省市
                // Clearing the city first keeps a city from an earlier province from staying
                // paired with a newly chosen one.
                chose_city.setText("");
                if (flag2) {
                    showpopProvice(layout_two);
                    flag2 = false;
                } else {
                    flag2 = true;
                    provicePop.dismiss();
                }
                break;
            case R.id.layout_three://选择城市
                // A fresh list is built on every tap. For example, if chose_provice shows a name
                // equal to a province's getProvinceName(), that province's city names are copied
                // in order, and any other text gives an empty list.
                cityList = new ArrayList<>();
                String Provice = chose_provice.getText().toString().trim();
                if (!TextUtils.isEmpty(Provice)) {
                    for (int i = 0; i < cityBean.getProvinces().size(); i++) {
                        if (Provice.equals(cityBean.getProvinces().get(i).getProvinceName())) {
                            for (int j = 0; j < cityBean.getProvinces().get(i).getCitys().size(); j++) {
                                cityList.add(cityBean.getProvinces().get(i).getCitys().get(j).getCitysName());
                            }
                        }
                    }
                    // The toggle is reached only when a province is set; with no province a short
                    // toast is shown and flag3 stays unchanged.
                    if (flag3) {
                        showpopCity(layout_three);
                        flag3 = false;
                    } else {
                        flag3 = true;
                        cityPop.dismiss();
                    }
                } else {
                    ToastUtil.showShort(context, getResources().getString(R.string.input_nickname));
                }
                break;
            case R.id.tv_sure://确定布防
                // All three text views must be non-empty, so an unset camera, province or city
                // blocks sending and only a short toast is shown.
                if (TextUtils.isEmpty(chose_device.getText().toString()) || TextUtils.isEmpty(chose_provice.getText().toString()) || TextUtils.isEmpty(chose_city.getText().toString())) {
                    ToastUtil.showShort(context, this.getResources().getString(R.string.input_nickname));
                } else {
                    // 布防指令格式：CRIMINAL,省份,城市
                    String s = "CRIMINAL" + "," +
                            chose_provice.getText().toString().trim() + "," + chose_city.getText().toString().trim();
                    // The command goes to the stored deviceId through the shared MqttHelper
                    // instance; the three fields are then cleared so the next arming starts from
                    // empty choices.
                    MqttHelper.getInstance().publish(deviceId, s);
                    chose_device.setText("");
                    chose_provice.setText("");
                    chose_city.setText("");
                }
                break;
        }
    }

    /**
     * 选择设备弹窗
     */
    private void showpopDevice(View providedAnchor) {
        // A new popup and view are built on each open, reusing the shared mCriminalAdapter so the
        // latest camera list appears.
        View view = inflater.inflate(R.layout.criminal_listview, null, false);
        RecyclerView recyclerVie = (RecyclerView) view.findViewById(R.id.recyclerVie);
        LinearLayoutManager mLinearLayoutManager = new LinearLayoutManager(this);
        recyclerVie.setLayoutManager(mLinearLayoutManager);
        mLinearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerVie.setItemAnimator(new DefaultItemAnimator());
        recyclerVie.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        recyclerVie.setAdapter(mCriminalAdapter);//连接适配器
        devicePop = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                false);
        // With outside touches and focus turned off, taps outside the popup reach the activity, so
        // tapping the card again goes through onClick and closes it via the flag.
        devicePop.setOutsideTouchable(false);
        devicePop.setBackgroundDrawable(getResources().getDrawable(R.color.white));
        devicePop.setFocusable(false);
        // Shown full width directly under the tapped card.
        devicePop.showAsDropDown(providedAnchor);

    }

    /**
     * 选择省市
     */
    private void showpopProvice(View providedAnchor) {
        View view = inflater.inflate(R.layout.criminal_listview, null, false);
        RecyclerView recyclerVie = (RecyclerView) view.findViewById(R.id.recyclerVie);
        LinearLayoutManager mLinearLayoutManager = new LinearLayoutManager(this);
        recyclerVie.setLayoutManager(mLinearLayoutManager);
        mLinearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerVie.setItemAnimator(new DefaultItemAnimator());
        recyclerVie.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        provicePop = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                false);
        provicePop.setOutsideTouchable(false);
        provicePop.setBackgroundDrawable(getResources().getDrawable(R.color.white));
        provicePop.setFocusable(false);
        provicePop.showAsDropDown(providedAnchor);
        // The adapter is attached after the popup is already showing; the list is filled once it
        // is set on the RecyclerView.
        mProviceAdapter = new ProviceAdapter(context, proviceList);
        recyclerVie.setAdapter(mProviceAdapter);//连接适配器
        mProviceAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                switch (view.getId()) {
                    case R.id.provice_layout:
                        // The chosen name goes into chose_provice, which the layout_three branch
                        // later matches against cityBean to build the city list.
                        chose_provice.setText(proviceList.get(position) + "");
                        flag2 = true;
                        provicePop.dismiss();
                        break;
                }
            }
        });
    }

    /**
     * 选择城市
     */
    private void showpopCity(View providedAnchor) {
        View view = inflater.inflate(R.layout.criminal_listview, null, false);
        RecyclerView recyclerVie = (RecyclerView) view.findViewById(R.id.recyclerVie);
        LinearLayoutManager mLinearLayoutManager = new LinearLayoutManager(this);
        recyclerVie.setLayoutManager(mLinearLayoutManager);
        mLinearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerVie.setItemAnimator(new DefaultItemAnimator());
        recyclerVie.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        cityPop = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                false);
        cityPop.setOutsideTouchable(false);
        cityPop.setBackgroundDrawable(getResources().getDrawable(R.color.white));
        cityPop.setFocusable(false);
        cityPop.showAsDropDown(providedAnchor);
        // The province adapter type is reused here for the city names, with cityList as built just
        // before this popup was opened.
        mProviceAdapter = new ProviceAdapter(context, cityList);
        recyclerVie.setAdapter(mProviceAdapter);//连接适配器
        mProviceAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                switch (view.getId()) {
                    case R.id.provice_layout:
                        // Fills chose_city, the last of the three values tv_sure needs before it
                        // will publish.
                        chose_city.setText(cityList.get(position) + "");
                        flag3 = true;
                        cityPop.dismiss();
                        break;
                }
            }
        });
    }

    /**
     * Posts the user id as "uId" and fills the device list from the reply.
     */
    private void getDeviceId(String url, String uId) {
        Map<String, String> params = new HashMap<>();
        params.put("uId", uId);
        OkHttp3Utils.getInstance().doPost(url, params, new GsonObjectCallback<GetDeviceIdBean>() {
            @Override
            public void onUi(GetDeviceIdBean getDeviceIdBean) {
                // Any non-null error code is taken as an invalid login: the stored user id is
                // reset to 0, the login screen is opened and this screen is finished.
                if (getDeviceIdBean.getErrorCode() != null) {
                    ToastUtil.customToastView(context, getResources().getString(R.string.Log_in_again));
                    UtilSharedPreference.saveInt(CriminalActivity.this, "USERUID", 0);
                    JumpActivityManager.getInstance().jumLoginActivity(context);
                    ScreenSwitch.finish(CriminalActivity.this);

                } else {
                    // An is_success value of 1 replaces the list with the returned cameras and
                    // refreshes the adapter; any other value shows the server's message and leaves
                    // the list as it was.
                    if (getDeviceIdBean.getIs_success() == 1) {
                        list = new ArrayList<>();
                        list.addAll(getDeviceIdBean.getCameraModels());
                        mCriminalAdapter.refreshList(list);
                    } else {
                        ToastUtil.customToastView(context, getDeviceIdBean.getMessage());
                    }
                }

            }

            @Override
            public void onFailed(Call call, IOException e) {
                // On a network failure the device list is emptied and a request-failed toast is
                // shown.
                list.clear();
                ToastUtil.customToastView(CriminalActivity.this, getResources().getString(R.string.failed_to_request_data));
            }
        });
    }

    @Override
    public void onLeftViewClick(View view) {
        onBackPressed();
    }

    /**
     * Back is routed through ScreenSwitch.finish, the same exit used by the title bar's left
     * button.
     */
    @Override
    public void onBackPressed() {
        ScreenSwitch.finish(this);
    }
}
