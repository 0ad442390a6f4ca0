/*
 * Lists the logged-in user's sub accounts in a swipe list and lets the user delete, open or add
 * them. On create it builds a swipe menu with a single delete item and posts USERUID to
 * getTheChildAccounts. The reply refills messageBeanList, which the adapter shares. A swipe-delete
 * posts deleteTheChildAccount and, on success, removes the row by its position. Tapping a row
 * opens ChoiceDeviceActivity with the child's id and current device ids. The title's right button
 * opens Subaccount2Activity, whose sticky event sets mNeedRefreshMaccount so that onResume reloads
 * the list once.
 */
package com.garnevan.aicamera.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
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
import com.garnevan.aicamera.adapter.MinAccountAdapter;
import com.garnevan.aicamera.base.BaseActivity;
import com.garnevan.aicamera.base.BaseUrl;
import com.garnevan.aicamera.bean.ChildAccountBean;
import com.garnevan.aicamera.bean.DelMinAccountBean;
import com.garnevan.aicamera.bean.GetDeviceIdBean;
import com.garnevan.aicamera.dropView.DropPopMenu;
import com.garnevan.aicamera.dropView.MenuItem;
import com.garnevan.aicamera.eventBusEvent.SubAccountActivityRefreshDataMessageEvent;
import com.garnevan.aicamera.listener.OnItemClickListener;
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

public class SubaccountActivity extends BaseActivity implements TitleLayout.OnLeftViewClickListener, TitleLayout.OnMiddleViewClickListener, TitleLayout.OnRightViewClickListener {
    /**
     * Set by the sticky refresh event and consumed in onResume, which clears it before reloading,
     * so one event gives exactly one reload.
     */
    private boolean mNeedRefreshMaccount;

    private TitleLayout mTl;
    private SwipeMenuListView listView;
    private SwipeMenuCreator creator;
    private MinAccountAdapter adapter;
    /**
     * The same instance is handed to MinAccountAdapter, so replies are applied by clearing and
     * refilling it. The field is never reassigned.
     */
    private List<ChildAccountBean.DataBean> messageBeanList = new ArrayList<>();
    private String deviceName = "";
    private String deviceId = "";
    /**
     * Filled by getDeviceId with maps keyed deviceName and deviceId, and read by getIconMenuList.
     * Each reply replaces the whole list instead of clearing it.
     */
    private List<Map<String, String>> DeviceList = new ArrayList<>();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_focus);
        // The creator is built before initView because initView hands it to the list view.
        creator = new SwipeMenuCreator() {

            @Override
            public void create(SwipeMenu menu) {
                // create "delete" item
                SwipeMenuItem deleteItem = new SwipeMenuItem(
                        context);
                // set item background
                Drawable mSideslipDrawable = getResources().getDrawable(
                        R.drawable.sideslip_delete_color_small);
                deleteItem
                        .setBackground(mSideslipDrawable);
                // set item width
                deleteItem.setWidth(Tools.dp2px(SubaccountActivity.this, 65));
                // set a icon
                deleteItem.setIcon(R.drawable.ic_video_delete);
                // add to menu
                menu.addMenuItem(deleteItem);
            }
        };
        // initView runs before initData so the adapter exists by the time the list request
        // replies.
        initView();
        initData();


    }

    private void initData() {

        getMinAccount(BaseUrl.getUrl("/version_1/app/getTheChildAccounts"), String.valueOf(UtilSharedPreference.getIntValue(context, "USERUID")));
    }

    private void initView() {
        mTl = findViewById(R.id.tl_focus);
        mTl.setMiddleText(R.string.sub_account_list);
        mTl.setOnLeftViewClickListener(this);
        mTl.setOnMiddleViewClickListener(this);
        mTl.setOnRightViewClickListener(this);
        listView = (SwipeMenuListView) findViewById(R.id.listView);
        adapter = new MinAccountAdapter(context, messageBeanList);
        listView.setAdapter(adapter);
        listView.setMenuCreator(creator);
        listView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override

            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                // index is the item within the swiped row's menu. The creator adds only the delete
                // item, so 0 is the only handled case.
                switch (index) {
                    case 0://删除子账号
                        // Row data is read by position at swipe time; the success callback drops
                        // the row by user id. panId is sent in string form.
                        delMinAccount(BaseUrl.getUrl("/version_1/app/deleteTheChildAccount"), messageBeanList.get(position).getLoginName(), String.valueOf(messageBeanList.get(position).getPanId()),messageBeanList.get(position).getUserId(),position);

                        break;
                }

                return false;
            }
        });

        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                switch (v.getId()) {
                    case R.id.layout_parent:
                        Intent intent = new Intent(SubaccountActivity.this, ChoiceDeviceActivity.class);
                        ChildAccountBean.DataBean dataBean=messageBeanList.get(position);
                        ArrayList<String> stringsList=new ArrayList<>();
                        // Devices may be null or empty. An empty list is then still sent, so
                        // ChoiceDeviceActivity gets the stringsList extra either way.
                        if (dataBean.getDevices()!=null&&dataBean.getDevices().size()>0){
                            for (int j = 0; j <dataBean.getDevices().size() ; j++) {
                                stringsList.add(dataBean.getDevices().get(j).getDeviceId());
                            }
                        }

                        // Same child_userId key that Subaccount2Activity passes after adding; the
                        // row's existing device ids also go along under stringsList.
                        intent.putExtra("child_userId",dataBean.getUserId());
                        intent.putStringArrayListExtra("stringsList",stringsList);
                        startActivity(intent);
                        break;


                }
            }
        });
    }

    /**
     * 弹出下拉菜单，点击选择设备
     *
     * @param view 菜单的锚点视图
     */
    private void dropPopMenu(View view) {
        // A fresh menu is built on each call. Choosing an item only stores its title and id in
        // deviceName and deviceId.
        DropPopMenu dropPopMenu = new DropPopMenu(this);
        dropPopMenu.setTriangleIndicatorViewColor(Color.WHITE);//显示箭头颜色
        dropPopMenu.setBackgroundResource(R.drawable.bg_drop_pop_menu_white_shap);//整个背景颜色
        dropPopMenu.setItemTextColor(Color.BLACK);//设置所有item字体颜色
        dropPopMenu.setIsShowIcon(true);
        dropPopMenu.setOnItemClickListener(new DropPopMenu.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id, MenuItem menuItem) {
                deviceName = menuItem.getItemTitle();
                deviceId = menuItem.getItemId();
                LogUtils.i("deviceName=" + deviceName);
                LogUtils.i("deviceId=" + deviceId);

            }
        });
        // Items come from DeviceList, so the menu is empty until getDeviceId has filled it.
        dropPopMenu.setMenuList(getIconMenuList());
        dropPopMenu.show(view);


    }

    private List<MenuItem> getIconMenuList() {
        List<MenuItem> list = new ArrayList<>();

        for (int i = 0; i < DeviceList.size(); i++) {
            // Each map becomes one item with the camera icon, built from its deviceId and
            // deviceName entries.
            list.add(new MenuItem(R.drawable.remind_popup_iv_camera, DeviceList.get(i).get("deviceId"), DeviceList.get(i).get("deviceName")));
        }


        return list;
    }

    @Override
    protected void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        // Unregistered before super.onStop. A sticky event posted while stopped is kept and
        // delivered on the next register in onStart.
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The flag is cleared first, so a later resume without a new event does not fetch again.
        if (mNeedRefreshMaccount) {
            mNeedRefreshMaccount = false;
            getMinAccount(BaseUrl.getUrl("/version_1/app/getTheChildAccounts"), String.valueOf(UtilSharedPreference.getIntValue(context, "USERUID")));

        }
    }

    /**
     * EventBus消息通知
     *
     * 刷新列表数据
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onRefreshMaccountMessageEvent(SubAccountActivityRefreshDataMessageEvent messageEvent) {

        // Only records the request; the reload waits for onResume. Sticky delivery happens at
        // registration in onStart, which runs before onResume.
        mNeedRefreshMaccount = messageEvent.needRefresh;
        //删除指定的黏性事件。
        EventBus.getDefault().removeStickyEvent(SubAccountActivityRefreshDataMessageEvent.class);

    }


    /**
     * 获取设备ID
     */
    private void getDeviceId (String url, String userId) {
        Map<String, String> map = new HashMap<>();
        // This request sends the user id under uId, unlike the userId key used by the other
        // requests here.
        map.put("uId", userId);
        OkHttp3Utils.getInstance().doPost(url, map, new GsonObjectCallback<GetDeviceIdBean>() {
            @Override
            public void onUi(GetDeviceIdBean bean) {
                // Here the errorCode check comes before is_success, so a present errorCode forces
                // a relogin whatever the flag says.
                if (bean.getErrorCode()!=null){
                    ToastUtil.customToastView(context, getResources().getString(R.string.Log_in_again));
                    UtilSharedPreference.saveInt(context, "USERUID", 0);
                    JumpActivityManager.getInstance().jumLoginActivity(context);
                    ScreenSwitch.finish(SubaccountActivity.this);
                    return;
                }
                if (bean.getIs_success() == 1) {

                    // A new list replaces the old one, so devices from an earlier reply do not
                    // linger. With no cameras it stays empty.
                    DeviceList = new ArrayList<>();

                    for (int i = 0; i < bean.getCameraModels().size(); i++) {
                        Map<String, String> mapC = new HashMap<>();
                        mapC.put("deviceName", bean.getCameraModels().get(i).getDeviceName());
                        mapC.put("deviceId", bean.getCameraModels().get(i).getDeviceId());
                        DeviceList.add(mapC);
                    }

                    // Both early returns end the callback with nothing left to do; DeviceList is
                    // already stored at this point.
                    if (DeviceList.isEmpty())
                        return;
                    if (SubaccountActivity.this.isFinishing())
                        return;

                } else {


                    ToastUtil.customToastView(context, bean.getMessage());

                }

            }

            @Override
            public void onFailed(Call call, IOException e) {
                ToastUtil.customToastView(SubaccountActivity.this, getResources().getString(R.string.failed_to_request_data));
            }
        });
    }

    /**
     * 获取子账号列表
     */
    private void getMinAccount(String url, String userId) {
        Map<String, String> map = new HashMap<>();
        map.put("userId", userId);
        OkHttp3Utils.getInstance().doPost(url, map, new GsonObjectCallback<ChildAccountBean>() {
            @Override
            public void onUi(ChildAccountBean bean) {
                if (bean.getIs_success() == 1) {
                    if (bean.getErrorCode()!=null){
                        ToastUtil.customToastView(context, getResources().getString(R.string.Log_in_again));
                        UtilSharedPreference.saveInt(SubaccountActivity.this, "USERUID", 0);
                        JumpActivityManager.getInstance().jumLoginActivity(context);
                        ScreenSwitch.finish(SubaccountActivity.this);
                        return;
                    }
                    // Cleared before the data check, so a missing or empty data list leaves the
                    // local list empty. The adapter is refreshed either way.
                    messageBeanList.clear();
                    if (bean.getData()!=null&&bean.getData().size()>0){
                        messageBeanList.addAll(bean.getData());
                    }
                    adapter.refreshList(messageBeanList);



                } else {
                    // A null message is skipped rather than toasted.
                    if (bean.getMessage()!=null)
                        ToastUtil.customToastView(context, bean.getMessage());

                }

            }

            @Override
            public void onFailed(Call call, IOException e) {
                ToastUtil.customToastView(SubaccountActivity.this, getResources().getString(R.string.failed_to_request_data));
            }
        });
    }

    /**
     * 删除子账号
     */
    private void delMinAccount(String url, String loginName, String panId,String userId,int position) {
        Map<String, String> map = new HashMap<>();
        map.put("loginName", loginName);
        map.put("panId", panId);
        map.put("userId", userId);

        OkHttp3Utils.getInstance().doPost(url, map, new GsonObjectCallback<DelMinAccountBean>() {
            @Override
            public void onUi(DelMinAccountBean bean) {
                if (bean.getIs_success() == 1) {
                    if (bean.getErrorCode()!=null){
                        ToastUtil.customToastView(context, getResources().getString(R.string.Log_in_again));
                        UtilSharedPreference.saveInt(SubaccountActivity.this, "USERUID", 0);
                        JumpActivityManager.getInstance().jumLoginActivity(context);
                        ScreenSwitch.finish(SubaccountActivity.this);
                        return;
                    }
                    // The row is looked up by user id, so a reload while the delete request ran
                    // cannot make it drop a different row.
                    for (int i = 0; i < messageBeanList.size(); i++) {
                        if (TextUtils.equals(userId, messageBeanList.get(i).getUserId())) {
                            messageBeanList.remove(i);
                            adapter.refreshList(messageBeanList);
                            break;
                        }
                    }
                } else {
                    ToastUtil.customToastView(SubaccountActivity.this, bean.getMessage());
                }


            }

            @Override
            public void onFailed(Call call, IOException e) {
                ToastUtil.customToastView(SubaccountActivity.this, getResources().getString(R.string.failed_to_request_data));
            }
        });

    }

    /**
     * 返回
     */
    @Override
    public void onLeftViewClick(View view) {
        onBackPressed();
    }

    /**
     * 添加子账号
     */
    @Override
    public void onRightViewClick(View view) {

        mTl.getMiddleTextView().getText().toString().trim();
        Bundle bundle = new Bundle();
        // Opens the add screen with an empty bundle. Its outcome reaches this list through the
        // sticky refresh event, not through an activity result.
        JumpActivityManager.getInstance().jumSubaccount2Activity(this, bundle);
    }

    @Override
    public void onBackPressed() {
        // Back and the left title button both close through ScreenSwitch.finish.
        ScreenSwitch.finish(this);
    }

    /**
     * Middle title clicks are registered in initView but have no effect.
     */
    @Override
    public void onMiddleViewClick(View v) {

    }


}
