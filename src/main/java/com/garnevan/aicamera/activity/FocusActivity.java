/*
 * Shows the faces watched by one camera, loaded from the server for the chosen device, and lets
 * the user pick a device, delete a face by swiping, open a face for editing, or add a new one.
 * onCreate builds the swipe menu, wires the views, reads the launch extras and then fetches the
 * user's device list. When no device name arrived in the extras, that list opens a drop-down menu.
 * Picking an online device calls getSpecialFace. getSpecialFace replaces mFocusBeans, publishes
 * the face id list to the camera over MQTT and refreshes the adapter. A sticky EventBus event
 * raises a flag that onResume uses to reload the list once. deviceId, DeviceList, mFocusBeans and
 * isSelect are shared across these callbacks.
 */
package com.garnevan.aicamera.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import androidx.annotation.Nullable;

import com.garnevan.aicamera.R;
import com.garnevan.aicamera.SwipeMenuListView.SwipeMenu;
import com.garnevan.aicamera.SwipeMenuListView.SwipeMenuCreator;
import com.garnevan.aicamera.SwipeMenuListView.SwipeMenuItem;
import com.garnevan.aicamera.SwipeMenuListView.SwipeMenuListView;
import com.garnevan.aicamera.adapter.FocusAdapter;
import com.garnevan.aicamera.base.BaseActivity;
import com.garnevan.aicamera.base.BaseUrl;
import com.garnevan.aicamera.base.Constants;
import com.garnevan.aicamera.bean.BaseBean;
import com.garnevan.aicamera.bean.GetDeviceIdBean;
import com.garnevan.aicamera.bean.SpecialFaceBean;
import com.garnevan.aicamera.dropView.DropPopMenu;
import com.garnevan.aicamera.dropView.MenuItem;
import com.garnevan.aicamera.eventBusEvent.FocusActivityRefreshDataMessageEvent;
import com.garnevan.aicamera.mqtt.MqttHelper;
import com.garnevan.aicamera.net.OkHttp3Utils;
import com.garnevan.aicamera.utils.GsonObjectCallback;
import com.garnevan.aicamera.utils.JumpActivityManager;
import com.garnevan.aicamera.utils.LogUtils;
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

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FocusActivity extends BaseActivity implements TitleLayout.OnLeftViewClickListener, TitleLayout.OnMiddleViewClickListener, TitleLayout.OnRightViewClickListener {

    private TitleLayout mTl;
    private FocusAdapter adapter;
    private SwipeMenuListView listView;
    private SwipeMenuCreator creator;
    /**
     * Watched faces for the current device. List positions from the swipe menu and item clicks
     * index straight into this list, so it must stay in step with what the adapter shows.
     */
    private List<SpecialFaceBean.FocusModelsBean> mFocusBeans = new ArrayList<>();
    /**
     * One map per camera with keys "deviceName", "deviceId" and "sort", where a missing sort is
     * stored as an empty string. The title menu and the add button read it.
     */
    private List<Map<String, String>> DeviceList = new ArrayList<>();
    private String deviceName = "";
    private String deviceId = "";
    private Dialog tokenDialog = null;
    private String sort;
    /**
     * Swipe menu labels, one per watched face, rebuilt by modifySwipeMenuItemText.
     */
    private List<String> mMenuItemTexts = new ArrayList<>(5);
    /**
     * Rebuilt on every item click to join the image URLs of the tapped face.
     */
    StringBuffer strImage = null;
    /**
     * Set by the sticky refresh event and cleared in onResume, so each event causes at most one
     * reload.
     */
    private boolean mNeedRefreshFamilyMembers;
    /**
     * True once a device is chosen. Only then does the right title button open the add screen.
     */
    private boolean isSelect = false;
    /**
     * Read from the launch extras. When true, the middle title cannot reopen the device menu, so
     * the screen stays on the given device.
     */
    private boolean isLive;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_focus);
        // create menu
        creator = new SwipeMenuCreator() {
            @Override
            public void create(SwipeMenu swipemenu) {
                SwipeMenuItem deleteItem = new SwipeMenuItem(context);
                deleteItem.setBackground(getResources().getDrawable(R.drawable.sideslip_delete_color_small));
                deleteItem.setWidth(Tools.dp2px(FocusActivity.this, 65));
                deleteItem.setIcon(R.drawable.ic_video_delete);
                swipemenu.addMenuItem(deleteItem);

            }
        };
        // Order matters: initData writes to mTl, so initView must run first. getData comes last so
        // that the device menu only opens when initData set no device name.
        initView();
        initData();
        getData();
    }

    /**
     * Launch extras can preselect a device. In that case the list loads right away and isSelect is
     * set without the online check that the drop-down menu does.
     */
    private void initData() {
        Intent intent = getIntent();
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                deviceId = bundle.getString("deviceId");
                deviceName = bundle.getString("deviceName");
                isLive = bundle.getBoolean("is_live");
                // This local sort shadows the field, so the field sort is not set from the extras.
                String sort = bundle.getString("sort");
                // The title is "sort-deviceName" when a sort label exists, else just the device
                // name. For example, sort "2" and name "Door" give "2-Door".
                if (TextUtils.isEmpty(sort)){
                    mTl.setMiddleText(deviceName);
                }else {
                    mTl.setMiddleText(sort + "-" + deviceName);
                }
                isSelect = true;
                getSpecialFace(deviceId);
            }
        }
    }

    private void initView() {
        mTl = (TitleLayout) findViewById(R.id.tl_focus);
        mTl.getRightImageView().setVisibility(View.GONE);
        mTl.getMiddleTextView().setText(R.string.select_a_device);
        mTl.setOnLeftViewClickListener(this);
        mTl.setOnMiddleViewClickListener(this);
        mTl.setOnRightViewClickListener(this);

        listView = (SwipeMenuListView) findViewById(R.id.listView);
        adapter = new FocusAdapter(context, mFocusBeans);
        listView.setAdapter(adapter);
        listView.setMenuCreator(creator);
        listView.getSwipeMenuAdapter().setEditMenuItemTextEnabled(true);
        listView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                switch (index) {
                    case 0: //删除
                        // The delete command "URLZP_DELETEFACE,<fId>" goes to the camera over MQTT
                        // before the server call. It is sent whatever the server later replies.
                        String strs = "URLZP_DELETEFACE" + "," + mFocusBeans.get(position).getFId();
                        MqttHelper.getInstance().publish(deviceId, strs);
                        // The swipe position is passed on so the success callback can remove the
                        // same row from mFocusBeans.
                        delSpecialFace(BaseUrl.getUrl("/app/delSpecialFace"), mFocusBeans.get(position).getFId(),position);
                        break;
                }
                return false;
            }
        });

        listView.setOnSwipeListener(new SwipeMenuListView.OnSwipeListener() {
            @Override
            public void onSwipeStart(int position) {
                //开始滑动
            }

            @Override
            public void onSwipeEnd(int position) {
                //结束滑动
            }
        });
        /*点击item进入修改页面*/
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // INFO is read by position: name, image URLs, fId, deviceId, roleId, roleName,
                // flag. Both sides must keep this order.
                ArrayList<String> arrayList = new ArrayList<>();
                Bundle mBundle = new Bundle();
                arrayList.add(mFocusBeans.get(position).getFocusName());// 关注人员名称
                strImage = new StringBuffer();
                // Every image URL gets a trailing comma. Two images give "u1,u2,", and none give
                // an empty string.
                if(mFocusBeans.get(position).getFocusImageModels().size() > 0){
                   for (SpecialFaceBean.FocusModelsBean.FocusImageModelsBean focusImageModelsBean :mFocusBeans.get(position).getFocusImageModels()){
                       strImage.append(BaseUrl.getImageUrl(focusImageModelsBean.getFaceImgIp(),focusImageModelsBean.getFaceImgName(),true)+",");
                   }
                }
                arrayList.add(String.valueOf(strImage));// 关注人员图片
                arrayList.add(mFocusBeans.get(position).getFId());// 关注人员Id
                arrayList.add(mFocusBeans.get(position).getDeviceId());// 所选设备Id
                arrayList.add(String.valueOf(mFocusBeans.get(position).getRoleId()));// 所选角色ID
                arrayList.add(mFocusBeans.get(position).getRoleName());// 所选角色名称
                arrayList.add(mFocusBeans.get(position).getFlag() +"");
                // INDEX == 0：修改已有关注人员
                mBundle.putInt("INDEX",0);
                mBundle.putStringArrayList("INFO", arrayList);
                JumpActivityManager.getInstance().jumAddperson(context, mBundle);
            }
        });
    }

    private void getData() {
        // The user id is stored as an int under "USERUID". Expired-session handling resets it to
        // 0.
        getDeviceId(String.valueOf(UtilSharedPreference.getIntValue(context, "USERUID")));
    }

    private void dropPopMenu(View view) {
        DropPopMenu dropPopMenu = new DropPopMenu(this);
        dropPopMenu.setTriangleIndicatorViewColor(Color.WHITE);
        dropPopMenu.setBackgroundResource(R.drawable.bg_drop_pop_menu_white_shap);
        dropPopMenu.setItemTextColor(Color.BLACK);
        dropPopMenu.setIsShowIcon(true);
        dropPopMenu.setOnItemClickListener(new DropPopMenu.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id, MenuItem mMenuItem) {
                // Online state is a substring test on the stored "DEVICEONLINE" string. Only a
                // device found there gets selected and loaded; its name, id and sort are stored
                // only then, so a rejected device leaves them on the device shown.
                if (UtilSharedPreference.getStringValue(context, "DEVICEONLINE").contains(mMenuItem.getItemId())) {
                    deviceName = mMenuItem.getItemTitle();
                    deviceId = mMenuItem.getItemId();
                    sort = mMenuItem.getSort();
                    isSelect = true;
                    if (TextUtils.isEmpty(sort)){
                        mTl.setMiddleText(deviceName);
                    }else{
                        mTl.setMiddleText(sort + "-" + deviceName);
                    }

                    getSpecialFace(deviceId);
                } else {
                    ToastUtil.customToastView(context, getResources().getString(R.string.device_not_online));
                    // An offline choice leaves the old title and list in place but clears
                    // isSelect, which blocks the add button.
                    isSelect = false;
                }
            }
        });

        dropPopMenu.setMenuList(getIconMenuList());
        dropPopMenu.show(view);
    }

    /**
     * Turns DeviceList into drop-down entries with the same camera icon. The branch makes sure a
     * null or empty sort is passed as "".
     */
    private List<MenuItem> getIconMenuList() {
        List<MenuItem> list = new ArrayList<>();
        for (int i = 0; i < DeviceList.size(); i++) {

            if (TextUtils.isEmpty(DeviceList.get(i).get("sort"))){
                list.add(new MenuItem(R.drawable.remind_popup_iv_camera, DeviceList.get(i).get("deviceId"), DeviceList.get(i).get("deviceName"),""));
            }else {
                list.add(new MenuItem(R.drawable.remind_popup_iv_camera, DeviceList.get(i).get("deviceId"), DeviceList.get(i).get("deviceName"),DeviceList.get(i).get("sort")));
            }
        }
        return list;
    }

    @Override
    protected void onResume() {
        super.onResume();
        /*收到刷新事件后重新获取关注人员列表*/
        if (mNeedRefreshFamilyMembers) {
            mNeedRefreshFamilyMembers = false;
            getSpecialFace(deviceId);
        }
    }

    /**
     * 获取设备列表接口
     */
    private void getDeviceId(String uId) {
        Map<String, String> mMap = new HashMap<>();
        mMap.put("uId", uId);

        OkHttp3Utils.getInstance().doPost(BaseUrl.getUrl("/app/getDeviceIdForApp"), mMap, new GsonObjectCallback<GetDeviceIdBean>() {
            @Override
            public void onUi(GetDeviceIdBean getDeviceIdBean) {
                // A non-null error code is treated as an expired session: the stored user id is
                // reset, the login screen opens and this activity finishes. Here this check runs
                // before is_success is looked at.
                if (getDeviceIdBean.getErrorCode() != null) {
                    ToastUtil.customToastView(context, getResources().getString(R.string.Log_in_again));
                    UtilSharedPreference.saveInt(FocusActivity.this, "USERUID", 0);
                    JumpActivityManager.getInstance().jumLoginActivity(context);
                    ScreenSwitch.finish(FocusActivity.this);
                    return;
                }
                if (getDeviceIdBean.getIs_success() == 1) {
                    // The list is replaced, not appended to, so repeated calls do not duplicate
                    // devices. Cameras with a null or empty id are skipped.
                    DeviceList = new ArrayList<>();
                    for (int i = 0; i < getDeviceIdBean.getCameraModels().size(); i++) {
                        if (getDeviceIdBean.getCameraModels().get(i).getDeviceId() != null && !TextUtils.isEmpty(getDeviceIdBean.getCameraModels().get(i).getDeviceId())) {
                            Map<String, String> mMap1 = new HashMap<>();
                            mMap1.put("deviceName", getDeviceIdBean.getCameraModels().get(i).getDeviceName());
                            mMap1.put("deviceId", getDeviceIdBean.getCameraModels().get(i).getDeviceId());
                            if (TextUtils.isEmpty(getDeviceIdBean.getCameraModels().get(i).getSort())){
                                mMap1.put("sort","");
                            }else {
                                mMap1.put("sort", "" + getDeviceIdBean.getCameraModels().get(i).getSort());
                            }
                            // The add icon, hidden in initView, shows as soon as one usable camera
                            // is found.
                            mTl.getRightImageView().setVisibility(View.VISIBLE);
                            DeviceList.add(mMap1);
                        }
                    }
                    // With no usable cameras, or while finishing, only the icon is shown and the
                    // menu is not opened.
                    if (DeviceList.isEmpty() || (isFinishing())) {
                        mTl.getRightImageView().setVisibility(View.VISIBLE);
                        return;
                    }
                    // The menu opens on its own only when no device name came from the launch
                    // extras.
                    if (TextUtils.isEmpty(deviceName)) {
                        dropPopMenu(mTl.getMiddleTextView());
                    }
                } else {
                    ToastUtil.customToastView(context, getDeviceIdBean.getMessage());
                }
            }

            @Override
            public void onFailed(Call call, IOException e) {
                mTl.getRightImageView().setVisibility(View.VISIBLE);
                ToastUtil.customToastView(FocusActivity.this, getResources().getString(R.string.failed_to_request_data));

            }
        });


    }

    /**
     * 获取关注人员列表接口
     */
    private void getSpecialFace(String deviceId) {
        Map<String, String> mMap = new HashMap<>();
        mMap.put("deviceId", deviceId);

        // mFocusBeans gets a new, empty list before the request, and the adapter shows it at once,
        // so no row of the old list can be tapped while the request runs or after it fails.
        mFocusBeans = new ArrayList<>();
        adapter.refreshList(mFocusBeans);

        OkHttp3Utils.getInstance().doPost(BaseUrl.getUrl("/app/getSpecialFace"), mMap, new GsonObjectCallback<SpecialFaceBean>() {
            @Override
            public void onUi(SpecialFaceBean bean) {
                if (bean.getIs_success() == 1) {
                    // Unlike getDeviceId, the expired-session check here runs only inside the
                    // is_success == 1 branch.
                    if (bean.getErrorCode() != null) {
                        ToastUtil.customToastView(context, getResources().getString(R.string.Log_in_again));
                        UtilSharedPreference.saveInt(FocusActivity.this, "USERUID", 0);
                        JumpActivityManager.getInstance().jumLoginActivity(context);
                        ScreenSwitch.finish(FocusActivity.this);
                        return;
                    } else {
                        mFocusBeans.clear();
                        mFocusBeans.addAll(bean.getFoucsModels());
                        // The camera is told the current face ids before the adapter refreshes, so
                        // the device list and the screen match the same server result.
                        sendFamilyMemberIdToDevice(deviceId);
                        adapter.refreshList(mFocusBeans);
                    }
                } else {
                    ToastUtil.customToastView(context, bean.getMessage());
                }
            }

            @Override
            public void onFailed(Call call, IOException e) {
                ToastUtil.customToastView(FocusActivity.this, getResources().getString(R.string.failed_to_request_data));

            }
        });
    }

    private void sendFamilyMemberIdToDevice(String deviceId) {
        // The message format is "FACE_LIST,<count>" followed by each fId in double quotes. Ids a
        // and b give FACE_LIST,2,"a","b", and an empty list gives FACE_LIST,0.
        StringBuilder stringBuilder = new StringBuilder("FACE_LIST" + "," + mFocusBeans.size());
        for (SpecialFaceBean.FocusModelsBean familyMemberModelsBean : mFocusBeans) {
            stringBuilder.append(",").append("\"").append(familyMemberModelsBean.getFId()).append("\"");
        }
        LogUtils.i("mqtt...FACE_LIST=" + stringBuilder.toString());
        MqttHelper.getInstance().publish(deviceId, stringBuilder.toString());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismisses the dialog if one is held and drops the reference, so it does not outlive the
        // window.
        if (tokenDialog != null) {
            tokenDialog.dismiss();
            tokenDialog = null;
        }
    }

    /**
     * 修改关注状态方法
     */
    private void addFous(String url, String userName, final int flag, final int position) {
        Map<String, String> mMap = new HashMap<>();
        mMap.put("fId", userName);
        mMap.put("flag", String.valueOf(flag));

        OkHttp3Utils.getInstance().doPost(url, mMap, new GsonObjectCallback<BaseBean>() {
            @Override
            public void onUi(BaseBean bean) {
                if (bean.getIs_success() == 1) {
                    if (bean.getErrorCode() != null) {
                        ToastUtil.customToastView(context, getResources().getString(R.string.Log_in_again));
                        UtilSharedPreference.saveInt(FocusActivity.this, "USERUID", 0);
                        JumpActivityManager.getInstance().jumLoginActivity(context);
                        ScreenSwitch.finish(FocusActivity.this);
                        return;
                    } else {
                        if (flag == Constants.FOCUS) {
                            mFocusBeans.get(position).setFlag(Constants.FOCUS);
                        } else if (flag == Constants.NO_FOCUS) {
                            mFocusBeans.get(position).setFlag(Constants.NO_FOCUS);
                        }
                        modifySwipeMenuItemText(mFocusBeans);
                        adapter.refreshList(mFocusBeans);
                    }

                } else {
                    ToastUtil.customToastView(context, bean.getMessage());

                }
            }

            @Override
            public void onFailed(Call call, IOException e) {
                ToastUtil.customToastView(FocusActivity.this, getResources().getString(R.string.failed_to_request_data));

            }
        });


    }

    /**
     * 删除关注人员
     */
    private void delSpecialFace(String url, String userName, final int index) {
        Map<String, String> mMap = new HashMap<>();
        mMap.put("fId", userName);
        OkHttp3Utils.getInstance().doPost(url, mMap, new GsonObjectCallback<BaseBean>() {
            @Override
            public void onUi(BaseBean bean) {
                if (bean.getIs_success() == 1) {
                    if (bean.getErrorCode() != null) {
                        ToastUtil.customToastView(context, getResources().getString(R.string.Log_in_again));
                        UtilSharedPreference.saveInt(FocusActivity.this, "USERUID", 0);
                        JumpActivityManager.getInstance().jumLoginActivity(context);
                        ScreenSwitch.finish(FocusActivity.this);
                        return;
                    } else {
                        // The row is removed only after the server confirms, using the position
                        // captured when the swipe item was tapped.
                        mFocusBeans.remove(index);
                        adapter.refreshList(mFocusBeans);
                        ToastUtil.showShort(context, getResources().getString(R.string.successfully_deleted));

                    }
                } else {
                    ToastUtil.customToastView(context, bean.getMessage());

                }
            }

            @Override
            public void onFailed(Call call, IOException e) {
                ToastUtil.customToastView(FocusActivity.this, getResources().getString(R.string.failed_to_request_data));

            }

        });

    }

    /**
     * Sticky, so an event posted while this screen was stopped is still delivered when onStart
     * registers. It is removed afterwards so it does not fire again on the next registration.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onRefreshFamilyMembersDataMessageEvent(FocusActivityRefreshDataMessageEvent event) {
        mNeedRefreshFamilyMembers = event.needRefresh;
        EventBus.getDefault().removeStickyEvent(event);
    }

    /**
     * One label per face: "disable notification" for FOCUS and "enable notification" for NO_FOCUS.
     * A face with any other flag adds no label, so the labels can then be fewer than the faces.
     */
    private void modifySwipeMenuItemText(List<SpecialFaceBean.FocusModelsBean> datas) {
        mMenuItemTexts.clear();
        for (SpecialFaceBean.FocusModelsBean focusModelsBean : datas) {
            int flag = focusModelsBean.getFlag();
            if (flag == Constants.FOCUS) {
                mMenuItemTexts.add(getString(R.string.disable_notification));
            } else if (flag == Constants.NO_FOCUS){
                mMenuItemTexts.add(getString(R.string.enable_notification));
            }
        }
        // The labels are attached to swipe menu item 0, the only item the creator adds.
        listView.getSwipeMenuAdapter().setData(0, mMenuItemTexts);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registration is tied to onStart and onStop, so non-sticky events are not received while
        // the screen is stopped.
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

    @Override
    public void onBackPressed() {
        // Back goes through ScreenSwitch.finish, not the default handling, for both the system
        // back key and the left title button.
        ScreenSwitch.finish(this);
    }

    @Override
    public void onMiddleViewClick(View view) {
        // The device menu opens only when not in live mode and at least one camera is known.
        if (!isLive) {
            if (!DeviceList.isEmpty()) {
                dropPopMenu(mTl.getMiddleTextView());
            }
        }
    }

    @Override
    public void onRightViewClick(View view) {
        // Three gates in order: a device must be selected, a camera must exist, and the trimmed
        // title must differ from the Select_device string.
        if (!isSelect) {
            ToastUtil.customToastView(context, context.getResources().getString(R.string.select_a_device));
            return;
        }
        if (DeviceList == null || DeviceList.size() <= 0) {
            ToastUtil.customToastView(context, context.getResources().getString(R.string.device_no_camera_prompt));

        } else if (!mTl.getMiddleTextView().getText().toString().trim().equals(getResources().getString(R.string.Select_device))) {
            ArrayList<String> arrayList = new ArrayList<>();
            Bundle mBundle = new Bundle();
            arrayList.add(deviceId);// 相机ID
            // INDEX == 1：添加关注人员
            mBundle.putInt("INDEX",1);
            mBundle.putStringArrayList("INFO", arrayList);
            JumpActivityManager.getInstance().jumAddperson(context, mBundle);
        }
    }
}
