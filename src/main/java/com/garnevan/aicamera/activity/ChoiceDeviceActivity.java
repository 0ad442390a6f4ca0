/*
 * Lets the user pick which of their cameras a sub-account (child_userId) may use, then saves that
 * choice to the server. onCreate posts the stored user id to fetch the owner's camera list. The
 * response builds the adapter and pre-checks devices whose ids came in the "stringsList" extra
 * (idList). Each item click rebuilds deviceNameList from the checked items. Confirming posts an
 * add request for the checked devices, then a delete request for old ids no longer checked; with
 * nothing checked, only a delete for every id in idList is sent. models, temp, deviceNameList and
 * delList are shared across these steps, and the confirm icon stays hidden until a click after the
 * fetch.
 */
package com.garnevan.aicamera.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.Gson;
import com.garnevan.aicamera.R;
import com.garnevan.aicamera.adapter.ChoiceDeviceAdapter;
import com.garnevan.aicamera.base.BaseActivity;
import com.garnevan.aicamera.base.BaseUrl;
import com.garnevan.aicamera.bean.BaseBean;
import com.garnevan.aicamera.bean.ChoiceDeviceBean;
import com.garnevan.aicamera.bean.GetDeviceIdBean;
import com.garnevan.aicamera.bean.SetDeviceListBean;
import com.garnevan.aicamera.bean.SetDeviceListResBean;
import com.garnevan.aicamera.eventBusEvent.SubAccountActivityRefreshDataMessageEvent;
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
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;

/**
 * 子账号选择的设备
 */
public class ChoiceDeviceActivity extends BaseActivity implements TitleLayout.OnLeftViewClickListener, TitleLayout.OnRightViewClickListener {
    /**
     * Loading dialog created lazily by showDialog and reused for both the add and the delete
     * request.
     */
    private Dialog HaoshiDialog;
    @BindView(R.id.tl_device)
    TitleLayout mTl;
    private String child_userId;
    /**
     * Device ids the sub-account already has, passed in by the caller; they decide which items
     * start checked and which ids go into a delete request.
     */
    private List<String> idList;
    /**
     * Server camera list with blank-id entries removed; it backs the adapter and is searched for
     * names and sort values in getSendData.
     */
    private List<GetDeviceIdBean.CameraModelsBean> models;
    private List<ChoiceDeviceBean> stringList;
    private List<GetDeviceIdBean.CameraModelsBean> mList;
    private ChoiceDeviceAdapter adapter;
    /**
     * Ids of the currently checked items, rebuilt from the adapter on every item click; it stays
     * empty until the first click, even if items start pre-checked.
     */
    private List<String> deviceNameList = new ArrayList<>();
    /**
     * Ids to remove, refilled on every getDelDevices call; AddMinAccountDevice reads it to decide
     * whether a delete request follows.
     */
    private List<SetDeviceListBean> delList;
    /**
     * Non-empty device ids from the last successful fetch, used as a quick membership test before
     * scanning models.
     */
    private ArrayList<String> temp;

    @BindView(R.id.recyclerVie)
    RecyclerView recyclerVie;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choice_device);
        ButterKnife.bind(this);
        // The stored USERUID is sent as text; the list stays empty until this request's callback
        // builds the adapter.
        getDeviceId(BaseUrl.sServerUrl + "/app/getDeviceIdForApp", UtilSharedPreference.getIntValue(context, "USERUID") + "");
        initData();
        initView();
        // mList is also re-created in the fetch callback, and onFailed clears it, so it needs a
        // non-null value here.
        mList = new ArrayList<>();
    }

    private void initData() {
        Intent intent = getIntent();
        // A missing intent or missing extras ends the screen at once, since there is then no
        // sub-account id to save against.
        if (intent == null) {
            finish();
            return;
        }
        if (intent.getExtras() == null) {
            finish();
            return;
        }
        child_userId = intent.getStringExtra("child_userId");
        // May be null if the caller left out the extra; every later read checks for null first.
        idList = intent.getStringArrayListExtra("stringsList");

    }

    private void initView() {
        mTl.setMiddleText(R.string.Select_device);
        mTl.setRightImageResource(R.drawable.ok_icon);
        // The confirm icon stays hidden until an item click leaves something to add or delete.
        mTl.getRightImageView().setVisibility(View.GONE);
        mTl.setOnLeftViewClickListener(this);
        mTl.setOnRightViewClickListener(this);
    }

    private void initEvent() {
        // Registered only after the adapter exists, from the fetch callback.
        adapter.setOnClickListener(new ChoiceDeviceAdapter.onCallBackListener() {
            @Override
            public void onItemOnClickListener(GetDeviceIdBean.CameraModelsBean dataBean, int position, boolean Check) {
                // Recomputes the whole selection rather than applying the one toggled item, so the
                // list always mirrors the adapter's check flags.
                deviceNameList.clear();
                for (GetDeviceIdBean.CameraModelsBean item : adapter.getData()) {
                    if (item.isCheck()) {
                        deviceNameList.add(item.getDeviceId());
                    }
                }
                if (deviceNameList != null && deviceNameList.size() > 0) {
                    mTl.getRightImageView().setVisibility(View.VISIBLE);
                } else {
                    // With nothing checked, the icon still shows if the sub-account had devices
                    // before, because confirming then removes them all; with no earlier devices
                    // there is nothing to send.
                    if (idList != null && idList.size() > 0) {
                        mTl.getRightImageView().setVisibility(View.VISIBLE);
                    } else {
                        mTl.getRightImageView().setVisibility(View.GONE);

                    }

                }

            }
        });

    }


    private void getDeviceId(String url, String uId) {
        Map<String, String> map = new HashMap<>();
        map.put("uId", uId);
        OkHttp3Utils.getInstance().doPost(url, map, new GsonObjectCallback<GetDeviceIdBean>() {
            @Override
            public void onUi(GetDeviceIdBean getDeviceIdBean) {
                // A non-null error code is handled as an expired login: the stored id is set to 0,
                // the login screen is opened and this one is closed.
                if (getDeviceIdBean.getErrorCode() != null) {
                    ToastUtil.customToastView(context, getResources().getString(R.string.Log_in_again));
                    UtilSharedPreference.saveInt(ChoiceDeviceActivity.this, "USERUID", 0);
                    JumpActivityManager.getInstance().jumLoginActivity(context);
                    ScreenSwitch.finish(ChoiceDeviceActivity.this);
                } else {
                    if (getDeviceIdBean.getIs_success() == 1) {

                        mList = new ArrayList<>();
                        temp = new ArrayList<>();
                        models = getDeviceIdBean.getCameraModels();
                        // Removing in place shifts later items down, so i steps back to recheck
                        // the same index; e.g. ids ["", "a"] removes index 0, steps back, then
                        // keeps "a".
                        for (int i = 0; i < models.size(); i++) {
                            if (TextUtils.isEmpty(models.get(i).getDeviceId())) {
                                models.remove(i);
                                i--;
                            }
                        }
                        // After the previous loop every remaining id is non-empty, so temp ends up
                        // holding all of models' ids in order.
                        for (int i = 0; i < models.size(); i++) {
                            if (models.get(i).getDeviceId() != null && !TextUtils.isEmpty(models.get(i).getDeviceId())) {
                                temp.add(models.get(i).getDeviceId());
                            }
                        }
                        // Marks each earlier assigned device that still exists as checked; ids
                        // missing from temp are skipped.
                        if (idList != null && idList.size() > 0) {

                            for (int i = 0; i < idList.size(); i++) {

                                if (temp.contains(idList.get(i))) {
                                    for (int i1 = 0; i1 < models.size(); i1++) {

                                        if (idList.get(i).equals(models.get(i1).getDeviceId())) {
                                            models.get(i1).setCheck(true);
                                        }

                                    }

                                }


                            }

                        }
                        adapter = new ChoiceDeviceAdapter(models);
                        recyclerVie.setLayoutManager(new LinearLayoutManager(ChoiceDeviceActivity.this));
                        recyclerVie.setItemAnimator(null);
                        recyclerVie.setAdapter(adapter);
                        adapter.notifyDataSetChanged();
                        initEvent();


                    } else {
                        ToastUtil.customToastView(context, getDeviceIdBean.getMessage());
                    }

                }
            }

            @Override
            public void onFailed(Call call, IOException e) {
                // Empties the list that onCreate or an earlier successful fetch created.
                mList.clear();
                ToastUtil.customToastView(ChoiceDeviceActivity.this, getResources().getString(R.string.failed_to_request_data));
            }
        });

    }

    /**
     * Sends the checked devices as an add request; if any earlier assigned id was unchecked, it
     * then chains the delete request before leaving.
     */
    private void AddMinAccountDevice(String url) {
        showDialog();
        OkHttp3Utils.getInstance();
        OkHttp3Utils.doPostJson(url, getSendData(), new GsonObjectCallback<BaseBean>() {
            @Override
            public void onUi(BaseBean baseBean) {
                // Called for its side effect of refilling delList from the current selection; the
                // JSON it returns is unused here, but the branch below depends on delList.
                getDelDevices();
                HaoshiDialog.dismiss();
                if (baseBean.getIs_success() == 1) {

                    if (baseBean.getErrorCode() != null) {
                        ToastUtil.customToastView(context, getResources().getString(R.string.Log_in_again));
                        UtilSharedPreference.saveInt(ChoiceDeviceActivity.this, "USERUID", 0);
                        JumpActivityManager.getInstance().jumLoginActivity(context);
                        ScreenSwitch.finish(ChoiceDeviceActivity.this);
                    } else {
                        // e.g. idList ["a","b"] with ["a","c"] checked leaves delList holding "b",
                        // so "b" is deleted after the add succeeds.
                        if (delList != null && delList.size() > 0) {
                            DelMinAccountDevice(BaseUrl.getUrl("/version_1/app/deleteTheChildAccountsDevice"));

                        } else {
                            ToastUtil.customToastView(context, getResources().getString(R.string.added_successfully));
                            JumpActivityManager.getInstance().jumChoiceDeviceActivity(context, null);
                            ScreenSwitch.finish(ChoiceDeviceActivity.this);
                            // Posted as sticky so the sub-account screen can still receive the
                            // refresh flag if it subscribes after this screen has finished.
                            EventBus.getDefault().postSticky(new SubAccountActivityRefreshDataMessageEvent(true));
                        }

                    }

                } else {
                    /**
                     *非正常返回
                     */
                    ToastUtil.customToastView(context, baseBean.getMessage());

                }
            }

            @Override
            public void onFailed(Call call, IOException e) {
                /**
                 * 请求失败
                 */
                HaoshiDialog.dismiss();
                ToastUtil.customToastView(ChoiceDeviceActivity.this, getResources().getString(R.string.failed_to_request_data));
            }
        });
    }


    /**
     * Posts the delete body from getDelDevices: old ids that are no longer checked when something
     * is checked, or all of idList when nothing is.
     */
    private void DelMinAccountDevice(String url) {
        showDialog();
        OkHttp3Utils.getInstance();
        OkHttp3Utils.doPostJson(url, getDelDevices(), new GsonObjectCallback<BaseBean>() {
            @Override
            public void onUi(BaseBean baseBean) {
                HaoshiDialog.dismiss();
                if (baseBean.getIs_success() == 1) {
                    if (baseBean.getErrorCode() != null) {
                        ToastUtil.customToastView(context, getResources().getString(R.string.Log_in_again));
                        UtilSharedPreference.saveInt(ChoiceDeviceActivity.this, "USERUID", 0);
                        JumpActivityManager.getInstance().jumLoginActivity(context);
                        ScreenSwitch.finish(ChoiceDeviceActivity.this);
                    } else {
                        ToastUtil.customToastView(context, getResources().getString(R.string.successfully_modified));
                        JumpActivityManager.getInstance().jumChoiceDeviceActivity(context, null);
                        ScreenSwitch.finish(ChoiceDeviceActivity.this);
                        EventBus.getDefault().postSticky(new SubAccountActivityRefreshDataMessageEvent(true));
                    }

                } else {
                    /**
                     *非正常返回
                     */
                    ToastUtil.customToastView(context, baseBean.getMessage());
                }
            }

            @Override
            public void onFailed(Call call, IOException e) {
                /**
                 * 请求失败
                 */
                HaoshiDialog.dismiss();
                ToastUtil.customToastView(ChoiceDeviceActivity.this, getResources().getString(R.string.failed_to_request_data));
            }
        });
    }


    @Override
    public void onLeftViewClick(View v) {
        onBackPressed();
    }

    /**
     * Joins the items with commas and drops the trailing comma; e.g. ["a","b"] gives "a,b", while
     * null or an empty list gives "".
     */
    public static String getStr(List<String> mData) {
        String string = "";
        if (mData != null) {
            if (mData.size() > 0) {
                for (int i = 0; i < mData.size(); i++) {
                    string += mData.get(i) + ",";
                }
                string = string.substring(0, string.length() - 1);
                return string;
            } else {
                return string;

            }
        } else {
            return string;
        }
    }

    @Override
    public void onRightViewClick(View v) {
        // deviceNameList decides the path: any checked item means add, then maybe delete; none
        // means only the delete request for all earlier ids.
        if (deviceNameList.size() > 0) {
            Log.e("result", getSendData());
            AddMinAccountDevice(BaseUrl.getUrl("/version_1/app/addTheChildAccountsDevice"));
        } else {
            DelMinAccountDevice(BaseUrl.getUrl("/version_1/app/deleteTheChildAccountsDevice"));

        }


    }

    /**
     * Builds the add body: for each checked id found in temp, every model with that id yields an
     * entry with the sub-account id, the model's name and its sort value. Returns null when
     * nothing is checked.
     */
    private String getSendData() {
        String result = null;
        if (deviceNameList != null && deviceNameList.size() > 0) {
            List<SetDeviceListBean> list = new ArrayList<>();
            for (int i = 0; i < deviceNameList.size(); i++) {
                if(temp.contains(deviceNameList.get(i))){
                    // Duplicate ids in models would give one entry per match.
                    for (int i1 = 0; i1 < models.size(); i1++) {
                        if(deviceNameList.get(i).equals(models.get(i1).getDeviceId())){
                            String sort = models.get(i1).getDeviceName();
                            SetDeviceListBean dataBean = new SetDeviceListBean();
                            dataBean.setDeviceId(deviceNameList.get(i));
                            dataBean.setUserId(child_userId);
                            dataBean.setDeviceName(sort);
                            dataBean.setSort(models.get(i1).getSort());
                            list.add(dataBean);
                        }

                    }

                }

            }

            SetDeviceListResBean resBean = new SetDeviceListResBean();
            resBean.setDevices(list);
            String dataStr=new Gson().toJson(resBean);
            return dataStr;

        }
        return result;
    }

    /**
     * Delete body for every id in idList, without names or sort values; null when idList is null
     * or empty.
     */
    private String getResData() {
        String result = null;
        if (idList != null && idList.size() > 0) {
            List<SetDeviceListBean> list = new ArrayList<>();
            for (int i = 0; i < idList.size(); i++) {
                SetDeviceListBean dataBean = new SetDeviceListBean();
                dataBean.setDeviceId(idList.get(i));
                dataBean.setUserId(child_userId);
                list.add(dataBean);
            }

            SetDeviceListResBean resBean = new SetDeviceListResBean();
            resBean.setDevices(list);
            String dataStr=new Gson().toJson(resBean);
            return dataStr;

        }
        return result;
    }


    /**
     * Replaces delList on each call. With something checked, the body holds idList minus the
     * checked ids, and an empty devices list if idList is empty. With nothing checked it falls
     * back to getResData and leaves delList empty.
     */
    private String getDelDevices() {
        delList = new ArrayList<>();
        String result = null;
        if (deviceNameList != null && deviceNameList.size() > 0) {
            if (idList != null && idList.size() > 0) {

                Collection<String> list1 = new ArrayList<String>(idList);// 原数据
                Collection<String> list2 = new ArrayList<String>(deviceNameList);// 新修改过得数据
                // removeAll drops every element found in list2, leaving only the old ids that were
                // unchecked.
                list1.removeAll(list2);
                for (int i = 0; i < list1.size(); i++) {

                    SetDeviceListBean delListBean = new SetDeviceListBean();
                    // The cast holds because list1 was created as an ArrayList above.
                    delListBean.setDeviceId((String) ((ArrayList) list1).get(i));
                    delListBean.setUserId(child_userId);
                    delList.add(delListBean);
                }

            }
            SetDeviceListResBean resBean = new SetDeviceListResBean();
            resBean.setDevices(delList);
            String dataStr=new Gson().toJson(resBean);
            return dataStr;
        }else {
            String dataStr=getResData();
            return dataStr;
        }

    }

    private void showDialog() {
        // Built once on first use and reused by later requests.
        if (HaoshiDialog == null) {
            HaoshiDialog = Mydialog.getInstance().JuhuaDialog(this, getResources().getString(R.string.dialog_loading), getResources().getColor(R.color.text_black_lightblack));
        }
        HaoshiDialog.show();
    }


}
