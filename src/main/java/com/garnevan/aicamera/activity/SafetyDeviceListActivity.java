/*
 * Lists the devices recorded for the signed-in account and lets the user delete one through a
 * swipe menu. The list is fetched from the server on every resume and kept in two parallel lists.
 * mList feeds the adapter, and uuids holds each entry's identifier at the same index, so one swipe
 * position indexes both. A deletion is first checked against this phone's device id, then sent to
 * the server. It is applied to both lists only after the server reports success.
 */
package com.garnevan.aicamera.activity;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.garnevan.aicamera.R;
import com.garnevan.aicamera.SwipeMenuListView.SwipeMenu;
import com.garnevan.aicamera.SwipeMenuListView.SwipeMenuCreator;
import com.garnevan.aicamera.SwipeMenuListView.SwipeMenuItem;
import com.garnevan.aicamera.SwipeMenuListView.SwipeMenuListView;
import com.garnevan.aicamera.adapter.SafetyDeviceAdapter;
import com.garnevan.aicamera.base.BaseActivity;
import com.garnevan.aicamera.base.BaseUrl;
import com.garnevan.aicamera.bean.BaseBean;
import com.garnevan.aicamera.bean.QueryUniquelyBean;
import com.garnevan.aicamera.net.OkHttp3Utils;
import com.garnevan.aicamera.utils.DeviceIdUtil;
import com.garnevan.aicamera.utils.GsonObjectCallback;
import com.garnevan.aicamera.utils.JumpActivityManager;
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

public class SafetyDeviceListActivity extends BaseActivity {
    @BindView(R.id.tl_safety)
    TitleLayout safetyTitle;
    @BindView(R.id.safetyListView)
    SwipeMenuListView safetyListView;

    private SafetyDeviceAdapter safetyDeviceAdapter;
    /**
     * mList and uuids must keep the same length and order. Every change below updates both lists
     * together.
     */
    private List<QueryUniquelyBean.DataBean> mList = new ArrayList<>();
    private SwipeMenuCreator creator;
    private List<String> uuids = new ArrayList<>();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_safety_equipment);
        ButterKnife.bind(this);

        initTitle();

        initRecleView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        queryUniquelyIdentifiesLists();
    }

    private void initTitle() {
        safetyTitle.setOnLeftViewClickListener(new TitleLayout.OnLeftViewClickListener() {
            @Override
            public void onLeftViewClick(View view) {
                onBackPressed();
            }
        });
    }

    private void initRecleView() {
        // Each row gets a single swipe action, a delete button 65 dp wide, so menu index 0 is
        // always delete.
        creator = new SwipeMenuCreator() {
            @Override
            public void create(SwipeMenu menu) {
                SwipeMenuItem item1 = new SwipeMenuItem(context);

                item1.setBackground(getResources().getDrawable(R.drawable.sideslip_delete_color_small));

                // set item width
                item1.setWidth(Tools.dp2px(SafetyDeviceListActivity.this, 65));

                item1.setIcon(R.drawable.ic_video_delete);

                // add  to menu
                menu.addMenuItem(item1);
            }
        };
        safetyListView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                switch (index) {
                    case 0:
                        // delete
                        if (DeviceIdUtil.getDeviceId(context) != null && DeviceIdUtil.getDeviceId(context).equals(uuids.get(position))) {
                            ToastUtil.customToastView(context, getResources().getString(R.string.can_not_delete_phone));
                        } else {
                            if (!uuids.contains(DeviceIdUtil.getDeviceId(context))) {
                                ToastUtil.customToastView(context, getResources().getString(R.string.permission_denied));
                            } else {
                                removeUniquelyIdentifies(uuids.get(position), position);
                            }
                        }
                        break;
                }
                return false;
            }
        });
        safetyDeviceAdapter = new SafetyDeviceAdapter(this, mList);
        safetyListView.setAdapter(safetyDeviceAdapter);
        safetyListView.setMenuCreator(creator);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        ScreenSwitch.finish(this);
    }

    /**
     * Requests the account's devices using the login name stored under USERNAME. A non-null error
     * code means the session has expired: USERUID is reset to 0, the login screen opens and this
     * screen closes.
     */
    private void queryUniquelyIdentifiesLists() {
        Map<String, String> parMap = new HashMap<>();
        parMap.put("loginName", UtilSharedPreference.getStringValue(this, "USERNAME"));
        OkHttp3Utils.getInstance().doPost(BaseUrl.getUrl("/version_2/app/queryUniquelyIdentifiesLists"), parMap, new GsonObjectCallback<QueryUniquelyBean>() {
            @Override
            public void onUi(QueryUniquelyBean bean) {
                if (bean.getErrorCode() != null) {//说明身份过期了
                    ToastUtil.customToastView(context, getResources().getString(R.string.Log_in_again));
                    UtilSharedPreference.saveInt(context, "USERUID", 0);
                    JumpActivityManager.getInstance().jumLoginActivity(context);
                    ScreenSwitch.finish(context);
                } else {
                    if (bean.getIs_success() == 1) {//说明正确的返回数据
                        // Both lists are emptied before refilling, so repeated resumes replace the
                        // contents instead of appending to them.
                        if (mList != null) {
                            mList.clear();
                        }
                        if (uuids != null) {
                            uuids.clear();
                        }
                        mList.addAll(bean.getData());
                        safetyDeviceAdapter.refreshList(mList);
                        // uuids is rebuilt from mList in the same order, which keeps swipe
                        // positions valid for both lists.
                        for (int i = 0; i < mList.size(); i++) {
                            uuids.add(mList.get(i).getUniquelyIdentifies());
                        }
                    } else {
                        // An unsuccessful response leaves the current list as it was and shows the
                        // server message only when one is present.
                        if (bean.getMessage() != null) {
                            ToastUtil.customToastView(context, bean.getMessage());
                        }
                    }
                }
            }

            @Override
            public void onFailed(Call call, IOException e) {
                // The failure is reported as no network when the device is offline, and otherwise
                // as a failed request. The list keeps its previous contents.
                if (!NetWorkSpeedUtils.isConnected()) {
                    ToastUtil.customToastView(context, getResources().getString(R.string.no_net));
                } else {
                    ToastUtil.customToastView(context, getResources().getString(R.string.failed_to_request_data));
                }
            }
        });
    }

    private void removeUniquelyIdentifies(String uuid, int position) {
        // The loading indicator is dismissed in both callbacks, so it closes on success, on server
        // error and on network failure.
        onShowLoading();
        Map<String, String> parMap = new HashMap<>();
        parMap.put("loginName", UtilSharedPreference.getStringValue(this, "USERNAME"));
        // The identifier comes from uuids at the swiped position, so the request names the same
        // entry the user swiped.
        parMap.put("uniquelyIdentifies", uuid);
        OkHttp3Utils.getInstance().doPost(BaseUrl.getUrl("/version_2/app/removeUniquelyIdentifies"), parMap, new GsonObjectCallback<BaseBean>() {
            @Override
            public void onUi(BaseBean bean) {
                onDismissLoading();
                if (bean.getErrorCode() != null) {//说明身份过期了
                    ToastUtil.customToastView(context, getResources().getString(R.string.Log_in_again));
                    UtilSharedPreference.saveInt(context, "USERUID", 0);
                    JumpActivityManager.getInstance().jumLoginActivity(context);
                    ScreenSwitch.finish(context);
                } else {
                    if (bean.getIs_success() == 1) {//说明正确的返回数据
                        // The entry is looked up again by its identifier, since the lists may have
                        // been refilled meanwhile. Both lists drop that index together before the
                        // adapter is refreshed.
                        int index = uuids.indexOf(uuid);
                        if (index >= 0) {
                            mList.remove(index);
                            uuids.remove(index);
                        }
                        safetyDeviceAdapter.refreshList(mList);
                    } else {
                        if (bean.getMessage() != null) {
                            ToastUtil.customToastView(context, bean.getMessage());
                        }
                    }
                }
            }

            @Override
            public void onFailed(Call call, IOException e) {
                onDismissLoading();
                if (!NetWorkSpeedUtils.isConnected()) {
                    ToastUtil.customToastView(context, getResources().getString(R.string.no_net));
                } else {
                    ToastUtil.customToastView(context, getResources().getString(R.string.failed_to_request_data));
                }
            }
        });
    }
}
