/*
 * Shows the signed-in user's camera devices in a swipe-to-delete list and lets the user rename or
 * remove each one through server requests. onCreate builds the swipe menu creator before initView
 * attaches it to the list. Every onResume refetches the devices through getDeviceId, and onRestart
 * empties the list first so old rows are not shown while that request runs. All three requests
 * send the stored "USERUID" value, and an error code in a response resets it to 0, opens the login
 * screen and finishes this activity. A successful delete or rename updates mList in place, hands
 * it back to SbAdapter and posts DeviceFragmentRefreshMessageEvent on EventBus.
 */
package com.garnevan.aicamera.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;

import androidx.annotation.Nullable;

import com.garnevan.aicamera.R;
import com.garnevan.aicamera.SwipeMenuListView.SwipeMenu;
import com.garnevan.aicamera.SwipeMenuListView.SwipeMenuCreator;
import com.garnevan.aicamera.SwipeMenuListView.SwipeMenuItem;
import com.garnevan.aicamera.SwipeMenuListView.SwipeMenuListView;
import com.garnevan.aicamera.adapter.SbAdapter;
import com.garnevan.aicamera.base.BaseActivity;
import com.garnevan.aicamera.base.BaseUrl;
import com.garnevan.aicamera.bean.BaseBean;
import com.garnevan.aicamera.bean.GetDeviceIdBean;
import com.garnevan.aicamera.eventBusEvent.DeviceFragmentRefreshMessageEvent;
import com.garnevan.aicamera.listener.CommonOnItemClickListener;
import com.garnevan.aicamera.net.OkHttp3Utils;
import com.garnevan.aicamera.utils.GsonObjectCallback;
import com.garnevan.aicamera.utils.JumpActivityManager;
import com.garnevan.aicamera.utils.LogUtils;
import com.garnevan.aicamera.utils.NetWorkSpeedUtils;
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

public class DeviceActivity extends BaseActivity implements TitleLayout.OnLeftViewClickListener {


    private TitleLayout mTl;
    private SwipeMenuListView listView;
    /**
     * Backing rows for the adapter. getDeviceId replaces this field with a new list, so every
     * change is followed by adapter.refreshList(mList) to hand the adapter the current object.
     */
    private List<GetDeviceIdBean.CameraModelsBean> mList = new ArrayList<>();
    private SbAdapter adapter;
    private SwipeMenuCreator creator;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sblist);

        // Each row's swipe menu holds a single delete item, which is why the menu click listener
        // handles only index 0; it must exist before initView installs it on the list.
        creator = new SwipeMenuCreator() {
            @Override
            public void create(SwipeMenu menu) {
                SwipeMenuItem item = new SwipeMenuItem(context);
                item.setBackground(getResources().getDrawable(R.drawable.sideslip_delete_color_small));
                // set item width
                item.setWidth(Tools.dp2px(DeviceActivity.this, 65.0F));
                item.setIcon(R.drawable.ic_video_delete);
                menu.addMenuItem(item);
            }
        };

        initView();
    }


    private void initView() {

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);//软键盘弹出时平移窗口

        mTl = findViewById(R.id.tl_device);
        listView = findViewById(R.id.listView);

        mTl.setOnLeftViewClickListener(this);

        // The adapter starts with the still-empty list; rows appear once getDeviceId answers in
        // onResume.
        adapter = new SbAdapter(context, mList);
        listView.setAdapter(adapter);

        listView.setMenuCreator(creator);

        // SbAdapter reports row events here. Only events from the et_num view start a rename, with
        // t holding the edited text, which String.valueOf turns into the new name.
        adapter.setCommonOnItemClickListener(new CommonOnItemClickListener() {
            @Override
            public void onCommonItemClick(View v, int position, Object t) {
                LogUtils.d("position=" + position);
                if (v.getId() == R.id.et_num) {  //修改设备名
                    // The rename URL goes through BaseUrl.getUrl, while the list request in
                    // onResume appends its path to BaseUrl.sServerUrl directly.
                    renameDevice(
                            BaseUrl.getUrl("/app/modifyDeviceName"),
                            String.valueOf(UtilSharedPreference.getIntValue(context, "USERUID")),
                            mList.get(position).getDeviceId() + "",
                            position, // 传递列表中的位置
                            String.valueOf(t) // 新设备名
                    );
                }
            }
        });

        listView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                switch (index) {
                    case 0:
                        // position is the row's index in mList at click time; the request carries
                        // it so the same index can be removed once the server confirms.
                        DeleteDevice(
                                BaseUrl.getUrl("/version_1/app/deleteDevice"),
                                String.valueOf(UtilSharedPreference.getIntValue(context, "USERUID")),
                                mList.get(position).getDeviceId() + "",
                                position // 传递列表中的位置
                        );

                        break;
                }
                return false;
            }
        });

        listView.setOnSwipeListener(new SwipeMenuListView.OnSwipeListener() {

            @Override
            public void onSwipeStart(int position) {
            }

            @Override
            public void onSwipeEnd(int position) {
            }
        });
    }

    //删除设备
    private void DeleteDevice(String url, String uid, String deviceId, int position) {
        // This request names the user key "userId", while the list and rename requests use "uId".
        Map<String, String> params = new HashMap<>();
        params.put("userId", uid);
        params.put("deviceId", deviceId);

        OkHttp3Utils.getInstance().doPost(url, params, new GsonObjectCallback<BaseBean>() {
            @Override
            public void onUi(BaseBean result) {
                //Log in again
                if (result.getErrorCode() != null) {
                    // Any non-null error code, whatever its value, is treated as a lost session,
                    // and the return below skips the success-flag check.
                    ToastUtil.customToastView(context, getResources().getString(R.string.Log_in_again));
                    //Empty UserId
                    UtilSharedPreference.saveInt(DeviceActivity.this, "USERUID", 0);
                    //go login page
                    JumpActivityManager.getInstance().jumLoginActivity(context);
                    //close activity
                    ScreenSwitch.finish(DeviceActivity.this);
                    return;
                }
                //For normal input
                if (result.getIs_success() == 1) {

                    // 根据位置删除数据
                    mList.remove(position);

                    // The row was already removed from mList. For example, deleting index 2 of 5
                    // rows leaves 4 rows, and the rows after it move up one index.
                    adapter.refreshList(mList);  // 刷新 Adapter 显示删除后的列表

                    // Tells other listeners, such as the device fragment, that the set of devices
                    // changed.
                    EventBus.getDefault().post(new DeviceFragmentRefreshMessageEvent());

                } else {
                    // The server's own message is shown as is when is_success is not 1.
                    ToastUtil.customToastView(context, result.getMessage());
                }
            }

            @Override
            public void onFailed(Call call, IOException response) {
                //When the request fails, a toast is shown
                if (!NetWorkSpeedUtils.isConnected()) {
                    // The connectivity check separates a lost connection from a failed request, so
                    // the toast names the right cause.
                    ToastUtil.customToastView(context, getResources().getString(R.string.no_net));
                } else {
                    ToastUtil.customToastView(context, getResources().getString(R.string.failed_to_request_data));
                }
            }
        });


    }


    @Override
    protected void onResume() {
        super.onResume();
        // Runs on first display and on every return to this screen, so the list follows changes
        // made on the server or in other screens.
        getDeviceId(
                BaseUrl.sServerUrl + "/app/getDeviceIdForApp",
                String.valueOf(UtilSharedPreference.getIntValue(context, "USERUID"))
        );
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // onRestart runs before onResume when the activity comes back from the stopped state.
        // Clearing here leaves the list empty until the fresh request in onResume answers.
        mList.clear();
        adapter.refreshList(mList);
    }

    //获取设备ID
    private void getDeviceId(String url, String uid) {
        Map<String, String> params = new HashMap<>();
        params.put("uId", uid);

        OkHttp3Utils.getInstance().doPost(url, params, new GsonObjectCallback<GetDeviceIdBean>() {
            @Override
            public void onUi(GetDeviceIdBean result) {
                //Log in again
                if (result.getErrorCode() != null) {
                    ToastUtil.customToastView(context, getResources().getString(R.string.Log_in_again));
                    //Empty UserId
                    UtilSharedPreference.saveInt(DeviceActivity.this, "USERUID", 0);
                    //go login page
                    JumpActivityManager.getInstance().jumLoginActivity(context);
                    //close activity
                    ScreenSwitch.finish(DeviceActivity.this);
                    return;
                }
                //For normal input
                if (result.getIs_success() == 1) {
                    // A new list object is built instead of clearing the old one; refreshList
                    // below hands it to the adapter.
                    mList = new ArrayList<>();
                    mList.addAll(result.getCameraModels());

                    // 如果deviceId为空则移除
                    for (int i = 0; i < mList.size(); i++) {
                        // Entries with a null or empty deviceId are dropped, because rename and
                        // delete need that id.
                        if (TextUtils.isEmpty(mList.get(i).getDeviceId())) {
                            mList.remove(i);
                            // Stepping back after a remove rechecks the slot the next entry just
                            // moved into. For example, [A, "", "", B] removes at i=1, returns to
                            // i=1 on the next pass, removes again and ends as [A, B].
                            i--;
                        }
                    }
                    adapter.refreshList(mList);


                } else {
                    ToastUtil.customToastView(context, result.getMessage());
                }
            }

            @Override
            public void onFailed(Call call, IOException response) {
                // Empties the local rows. This failure shows only the generic request toast,
                // without the connectivity check DeleteDevice uses.
                mList.clear();
                ToastUtil.customToastView(DeviceActivity.this, getResources().getString(R.string.failed_to_request_data));
            }
        });
    }


    //重命名设备名称
    private void renameDevice(String url, String uid, String deviceId, int position, String newUserName) {
        Map<String, String> params = new HashMap<>();
        params.put("uId", uid);
        params.put("deviceId", deviceId);
        // The new name is sent exactly as the adapter reported it, including an empty string.
        params.put("deviceName", newUserName);

        OkHttp3Utils.getInstance().doPost(url, params, new GsonObjectCallback<BaseBean>() {
            @Override
            public void onUi(BaseBean result) {
                //Log in again
                if (result.getErrorCode() != null) {
                    // As in the list and delete requests, an error code logs the user out
                    // whatever is_success says.
                    ToastUtil.customToastView(context, getResources().getString(R.string.Log_in_again));
                    //Empty UserId
                    UtilSharedPreference.saveInt(DeviceActivity.this, "USERUID", 0);
                    //go login page
                    JumpActivityManager.getInstance().jumLoginActivity(context);
                    //close activity
                    ScreenSwitch.finish(DeviceActivity.this);
                    return;
                }
                //For normal input
                if (result.getIs_success() == 1) {

                    // Other listeners are told before the local row changes, and the list then
                    // takes focus away from the edited field.
                    EventBus.getDefault().post(new DeviceFragmentRefreshMessageEvent());
                    ToastUtil.customToastView(DeviceActivity.this, getString(R.string.successfully_modified));
                    // 修改成功后，让列表获取焦点
                    listView.requestFocus();

                    // 根据位置修改设备名
                    mList.get(position).setDeviceName(newUserName);
                    // Only the name on the existing row object changes, so no reload from the
                    // server is needed.
                    adapter.refreshList(mList);  // 刷新 Adapter 显示更新后的设备名


                } else {
                    // Server rejection and network failure share this handler; a network failure
                    // also shows the generic request toast afterwards, so two toasts appear.
                    handleRenameFailure();
                }
            }

            @Override
            public void onFailed(Call call, IOException response) {
                handleRenameFailure();
                ToastUtil.customToastView(DeviceActivity.this, getResources().getString(R.string.failed_to_request_data));
            }
        });
    }

    //修改失败处理
    private void handleRenameFailure() {
        ToastUtil.customToastView(this, getString(R.string.the_modification_failed_please_try_again));
        // Hands the unchanged list back so the row is redrawn from mList, whose name was not
        // updated, rather than keeping the rejected text.
        adapter.refreshList(mList);
    }


    @Override
    public void onLeftViewClick(View v) {
        // The title bar's left view acts exactly like the back key.
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        // Closes through ScreenSwitch.finish without calling super, so the default back handling
        // never runs.
        ScreenSwitch.finish(DeviceActivity.this);
    }


}
