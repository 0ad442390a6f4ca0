/*
 * Shows a paged list of warning messages for the logged-in user's cameras, filtered by camera,
 * warning type and day, and passes a tapped message's fields to one of two JumpActivityManager
 * calls. Filter choices come from SimcamMessageFilterDialog, whose callbacks update deviceId,
 * waringType and mCurrentDate and then start a refresh. The refresh listener calls pullDown,
 * load-more calls GetWarnMsg with the next page, and both replies fill mList, the same list the
 * adapter shows. NewFile then checks two local record folders on an AsyncTask to set each
 * message's download status. The camera filter entries come from a separate getDeviceId request,
 * made when data first loads and when the hidden fragment is shown again after a resume.
 */
package com.garnevan.aicamera.fragment;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.aspsine.swipetoloadlayout.OnLoadMoreListener;
import com.aspsine.swipetoloadlayout.OnRefreshListener;
import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.lxj.xpopup.interfaces.SimpleCallback;
import com.garnevan.aicamera.R;
import com.garnevan.aicamera.adapter.NewsAdapter;
import com.garnevan.aicamera.base.BaseUrl;
import com.garnevan.aicamera.bean.GetDeviceIdBean;
import com.garnevan.aicamera.bean.MessageFiltrateBean;
import com.garnevan.aicamera.bean.WarnMsgBean;
import com.garnevan.aicamera.bean.WarnMsgBean.ImagesModelsBean;
import com.garnevan.aicamera.dialog.SimcamMessageFilterDialog;
import com.garnevan.aicamera.eventBusEvent.RemindFragmentDateSelectionMessageEvent;
import com.garnevan.aicamera.listener.CommonOnItemClickListener;
import com.garnevan.aicamera.listener.OnItemClickListener;
import com.garnevan.aicamera.net.OkHttp3Utils;
import com.garnevan.aicamera.utils.GsonObjectCallback;
import com.garnevan.aicamera.utils.JumpActivityManager;
import com.garnevan.aicamera.utils.ScreenSwitch;
import com.garnevan.aicamera.utils.TimeUtils;
import com.garnevan.aicamera.utils.ToastUtil;
import com.garnevan.aicamera.utils.Tools;
import com.garnevan.aicamera.utils.UtilSharedPreference;
import com.garnevan.aicamera.view.TitleLayout;
import com.garnevan.aicamera.view.popupwindow.SimcamMessageFilterPopupView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 提醒
 *
 */
public class RemindFragment extends BaseFragment {
    private static final String TAG = "RemindFragment";

    /**
     * Arrow icons beside the camera, warning-type and date bars; the popup callback sets the
     * opening bar's arrow to the up image and back to down on dismiss.
     */
    private ImageView iv_news_down, iv_news_down_state, iv_news_down_time;
    private TextView tv_time, tv_all_camera, tv_all_state;
    private RecyclerView recyclerView;
    private RelativeLayout rl_time, rl_all_camera, rl_all_states;
    private LinearLayout ll_news_choose;

    private NewsAdapter adpter;
    private SwipeToLoadLayout swipeToLoadLayout;
    /**
     * 1-based page number sent to the server; load-more increments it before the request, pullDown
     * resets it to 1, and a failed request steps it back.
     */
    private int PAGE = 1;
    /**
     * Page size sent with every request; nothing in this class changes it.
     */
    private int PAGE_SIZE = 200;
    private boolean mIsLoadMore;//是否正在加载更多
    /**
     * Current filters sent with each request: an empty deviceId matches the All Camera entry built
     * in getDeviceId, and the default waringType equals waringTypeArr[0], so both filters start on
     * their first entry.
     */
    private String deviceId = "", waringType = "WSNRQ,WSWYJ,WWPJK,WYYLY,WZDGZ,WCARS-0,WCARS-1,WPETS";
    /**
     * Messages on screen; the adapter is built on this same list and is handed it again after each
     * change, so clearing or adding here changes what it shows.
     */
    private List<ImagesModelsBean> mList = new ArrayList<>();
    /**
     * Folders searched by NewFile; they are reassigned on each NewFile call and read later by its
     * background task.
     */
    private File rootFolder;
    private File rootFolder_account;

    //下面为消息筛选需要用到的数据
    private TitleLayout mTl;
    /**
     * Filled in initView with warning-type labels, not devices; deviceArr, waringTypeArr and
     * iamgeArr are read by the same index, so all three must keep six entries in matching order.
     */
    private String[] deviceArr = null;
    private String[] waringTypeArr = {"WSNRQ,WSWYJ,WWPJK,WYYLY,WZDGZ,WCARS-0,WCARS-1,WPETS", "WSNRQ", "WWPJK", "WZDGZ", "WCARS-0,WCARS-1", "WPETS"};
    private int[] iamgeArr = {
            R.drawable.remind_popup_iv_all_dynamics, R.drawable.remind_popup_iv_person_detected,
            R.drawable.remind_popup_iv_object_monitoring, R.drawable.remind_popup_iv_face_notification,
            R.drawable.remind_popup_iv_vehicle_identification, R.drawable.remind_popup_iv_spet_icon
    };
    private int mMsgPopupCurUiType; //当前消息弹出框弹出类型  1：全部摄像机；2：异常事件；3：日历（时间）
    /**
     * Saved when a popup is created so onDismiss resets the arrow of the popup that actually
     * opened, even if a later click has already changed mMsgPopupCurUiType.
     */
    private int mMsgPopupLastUiType; //上次消息弹出框弹出类型  1：全部摄像机；2：异常事件；3：日历（时间）
    private String mCurrentDate = "";
    /**
     * Year, month and day as ints, handed to the dialog each time it opens.
     */
    private int[] curSelectYearMonthDay; //当前选择的日期
    /**
     * Each bar sets the popup type and points messageFiltrateBeanList at the matching list before
     * the dialog opens; the calendar type passes null because it shows no list.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.rl_all_camera) {
                mMsgPopupCurUiType = 1;
                messageFiltrateBeanList = msgDeviceList;
                showMessageFilterDialog();
            } else if (id == R.id.rl_all_states) {
                mMsgPopupCurUiType = 2;
                messageFiltrateBeanList = msgWaringList;
                showMessageFilterDialog();
            } else if (id == R.id.rl_time) {
                mMsgPopupCurUiType = 3;
                messageFiltrateBeanList = null;
                showMessageFilterDialog();
            }
        }
    };
    /**
     * Passed to the dialog on each opening; replaced by the version type of whichever camera is
     * picked in the camera filter.
     */
    private String curDeviceVersionType = "1000";//当前选择的设备列表相应版本类型
    private LinearLayoutManager mLinearLayoutManager;
    private List<MessageFiltrateBean> msgDeviceList = new ArrayList<>();
    private List<MessageFiltrateBean> msgWaringList = new ArrayList<>();
    /**
     * Same object as msgDeviceList or msgWaringList while a popup is open, so the item callback
     * looks the chosen entry up in it.
     */
    private List<MessageFiltrateBean> messageFiltrateBeanList = new ArrayList<>();
    private View rootView; //根布局
    /**
     * Set on the first onResume; onHiddenChanged reloads only after this, so the first showing
     * relies on initData.
     */
    private boolean mIsResumed;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with the unregister in onDestroy so the date event reaches messageEventBus2 for
        // the fragment's whole life.
        EventBus.getDefault().register(this);
    }

    @Override
    public View initView() {
        // The inflated layout is reused, but the views, adapter and warning-type list below are
        // set up again on every call.
        if (rootView == null) {
            rootView = View.inflate(context, R.layout.fragment_news, null);
        }

        // 消息列表类型
        {
            deviceArr = new String[]{
                    getActivity().getResources().getString(R.string.All_objects),
                    getActivity().getResources().getString(R.string.Intrusion),       // 入侵侦测
                    getActivity().getResources().getString(R.string.Object_Monitoring), // 物品监控
                    getActivity().getResources().getString(R.string.recognition_face), // 人脸识别
                    getActivity().getResources().getString(R.string.vehicle_detection), // 车辆识别
                    getActivity().getResources().getString(R.string.pets_appear) // 宠物识别
            };
            // Cleared first so repeated initView calls rebuild the six entries instead of
            // appending copies.
            if (msgWaringList != null) {
                msgWaringList.clear();
            }
            for (int i = 0; i < deviceArr.length; i++) {
                MessageFiltrateBean msgBean = new MessageFiltrateBean();
                msgBean.setWaringIcon(iamgeArr[i]);
                msgBean.setWaringName(deviceArr[i]);
                msgBean.setWaringType(waringTypeArr[i]);
                msgBean.setSort("");
                msgWaringList.add(msgBean);
            }
        }

        mTl = (TitleLayout) rootView.findViewById(R.id.rl_device_title); //消息标题
        ImageView mIv_middle;
        mIv_middle = mTl.getMiddleImageView();
        RelativeLayout.LayoutParams mIv_middle_params = (RelativeLayout.LayoutParams) mIv_middle.getLayoutParams();
        mIv_middle_params.width = Tools.dp2px(getContext(), 100);
        mIv_middle_params.height = Tools.dp2px(getContext(), 30);
        mIv_middle.setLayoutParams(mIv_middle_params);

        swipeToLoadLayout = (SwipeToLoadLayout) rootView.findViewById(R.id.swipeToLoadLayout);
        //筛选
        iv_news_down_time = rootView.findViewById(R.id.iv_news_down_time);
        iv_news_down_state = rootView.findViewById(R.id.iv_news_down_state);
        iv_news_down = rootView.findViewById(R.id.iv_news_down);

        tv_time = (TextView) rootView.findViewById(R.id.tv_time);
        // The time string is split on '-' and read as three parts, year, month and day; the label
        // shows parts 1 and 2 as month-day and the same parts seed curSelectYearMonthDay.
        mCurrentDate = TimeUtils.getNowTime();
        String[] array = mCurrentDate.split("-");
        tv_time.setText(array[1] + "-" + array[2]);//tv_selectDate:当前日历UI显示的日期（月-日）
        curSelectYearMonthDay = new int[]{Integer.parseInt(array[0]), Integer.parseInt(array[1]), Integer.parseInt(array[2])};

        tv_all_camera = (TextView) rootView.findViewById(R.id.tv_all_camera); //设备列表筛选
        tv_all_state = (TextView) rootView.findViewById(R.id.tv_all_state); //消息类型筛选

        ll_news_choose = (LinearLayout) rootView.findViewById(R.id.ll_news_choose);

        rl_time = rootView.findViewById(R.id.rl_time);
        rl_all_camera = rootView.findViewById(R.id.rl_all_camera);
        rl_all_states = rootView.findViewById(R.id.rl_all_states);

        recyclerView = (RecyclerView) rootView.findViewById(R.id.swipe_target);
        mLinearLayoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(mLinearLayoutManager);
        recyclerView.setHasFixedSize(true);
        DefaultItemAnimator animator = new DefaultItemAnimator();
        recyclerView.setItemAnimator(animator);
        // The adapter receives mList itself, so changes to mList and later adapter refreshes stay
        // in step.
        adpter = new NewsAdapter(context, mList);
        recyclerView.setAdapter(adpter);

        adpter.setOnItemClickListener(new OnItemClickListener() {
            @SuppressLint("ResourceType")
            @Override
            public void onItemClick(View view, int position) {
                if (view.getId() == R.id.layout_item) {
                    UtilSharedPreference.getStringValue(context, "DEVICEONLINE");
                    ImagesModelsBean bean = mList.get(position);
                    String ver_Video = "0";
                    // Looks up the camera's VER in DeviceFragment.DeviceList; if several entries
                    // match, the last wins, and with no match the value stays "0".
                    for (int i = 0; i < DeviceFragment.DeviceList.size(); i++) {
                        if (DeviceFragment.DeviceList.get(i).getUID().equals(bean.getDeviceId())) {
                            ver_Video = DeviceFragment.DeviceList.get(i).getVER();
                        }
                    }
                    {
                        Bundle bundle = new Bundle();
                        bundle.putString("deviceId", bean.getDeviceId());
                        bundle.putString("imgAddress", bean.getImgAddress());
                        bundle.putString("status", bean.getStatus());
                        bundle.putString("startTime", bean.getStartTime());
                        bundle.putString("content", bean.getContent());
                        bundle.putString("endTime", bean.getEndTime());
                        // VER is read as an integer: values at or above the fixed threshold go to
                        // jumRecordVideoPlayActivity, while "0", null, empty or lower values go to
                        // jumRecordPlayActivity; both get the same bundle.
                        if (ver_Video != null && !ver_Video.isEmpty() && Integer.parseInt(ver_Video) >= 20191022) {
                            JumpActivityManager.getInstance().jumRecordVideoPlayActivity(context, bundle);
                        } else {
                            JumpActivityManager.getInstance().jumRecordPlayActivity(context, bundle);
                        }
                    }
                }
            }
        });

        swipeToLoadLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                pullDown();
            }
        });

        swipeToLoadLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Set before the request so the reply appends instead of replacing; from page 2,
                // for example, this asks for page 3.
                mIsLoadMore = true;
                PAGE++;
                GetWarnMsg(BaseUrl.sServerUrl + "/app/getWarningMessage", UtilSharedPreference.getIntValue(context, "USERUID") + "", PAGE, deviceId, waringType, mCurrentDate);
            }
        });

        return rootView;
    }

    /**
     * Restarts paging at page 1 with the current filters; the reply then replaces the list.
     */
    private void pullDown() {
        mIsLoadMore = false;
        PAGE = 1;
        GetWarnMsg(BaseUrl.sServerUrl + "/app/getWarningMessage", UtilSharedPreference.getIntValue(context, "USERUID") + "", PAGE, deviceId, waringType, mCurrentDate);
    }

    @Override
    public void initData() {
        super.initData();
        // Clicks and arrows are set up before the requests; the camera list and the first page are
        // then requested asynchronously, the page by putting the swipe layout into refreshing,
        // which runs pullDown through its refresh listener.
        initEvent();
        initImageView();
        //获取用户相机列表
        getDeviceId(BaseUrl.sServerUrl + "/app/getDeviceIdForApp", UtilSharedPreference.getIntValue(context, "USERUID") + "");
        //获取用户提醒数据
        swipeToLoadLayout.setRefreshing(true);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (mIsResumed && !hidden) { //已显示过且重新可见时，刷新设备列表和提醒数据
            getDeviceId(BaseUrl.sServerUrl + "/app/getDeviceIdForApp", UtilSharedPreference.getIntValue(context, "USERUID") + "");
            pullDown();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        mIsResumed = true;
        // Re-marks which listed messages have a local video each time the fragment resumes;
        // NewFile returns early when not attached.
        NewFile(mList);
    }

    private void initEvent() {
        rl_all_camera.setOnClickListener(clickListener);
        rl_all_states.setOnClickListener(clickListener);
        rl_time.setOnClickListener(clickListener);
    }

    private void showMessageFilterDialog() {
        // Camera and warning-type popups are not shown while their list is null or empty, for
        // example before getDeviceId has succeeded; the calendar popup has no such check.
        if ((mMsgPopupCurUiType == 1 || mMsgPopupCurUiType == 2) && (messageFiltrateBeanList == null || messageFiltrateBeanList.size() == 0)) {
            return;
        }

        // The bars act as a toggle: a tap while any filter popup is showing closes it rather than
        // opening another.
        if (SimcamMessageFilterDialog.with(context).isShow()) {
            SimcamMessageFilterDialog.with(context).dismiss();
        } else {
            SimcamMessageFilterDialog.with(context)
                    .setDialog(ll_news_choose, mMsgPopupCurUiType,
                            messageFiltrateBeanList, curDeviceVersionType, waringType,
                            mMessageFiltratePopupCallBack, mMessageFiltrateClickCallBack,
                            curSelectYearMonthDay, mCalendarCallBack)
                    .show();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void messageEventBus2(RemindFragmentDateSelectionMessageEvent messageEvent) {
        SimcamMessageFilterDialog.with(context).dismiss();
        mCurrentDate = messageEvent.date;
        String[] array = mCurrentDate.split("-");
        tv_time.setText(array[1] + "-" + array[2]);//tv_selectDate:当前日历UI显示的日期（月-日）
        swipeToLoadLayout.setRefreshing(true);
    }

    private void initImageView() {
        iv_news_down_time.setImageResource(R.drawable.down);
        iv_news_down.setImageResource(R.drawable.down);
        iv_news_down_state.setImageResource(R.drawable.down);
    }

    /**
     * Posts one page request with the given filters and PAGE_SIZE; the reply replaces or extends
     * mList depending on mIsLoadMore.
     */
    private void GetWarnMsg(String url, String uId, int page, String deviceId, String waringType, String times) {
        Map<String, String> params = new HashMap<>();
        params.put("uId", uId);
        params.put("page", page + "");
        params.put("pageSize", PAGE_SIZE + "");
        params.put("times", times);
        params.put("deviceId", deviceId);
        params.put("waringType", waringType);
        OkHttp3Utils.getInstance().doPost(url, params, new GsonObjectCallback<WarnMsgBean>() {
            @Override
            public void onUi(WarnMsgBean result) {
                // A refresh empties the list before the new page is added; after a load-more the
                // list is kept and the flag cleared here, as it also is for a refresh on an empty
                // list.
                if (!mIsLoadMore && mList.size() > 0) {
                    mList.clear();
                    adpter.notifyDataSetChanged();
                } else {
                    mIsLoadMore = false;
                }
                if (result.getIs_success() == 1) {
                    // A success reply that still carries an error code means an expired login: the
                    // saved user id becomes 0, jumLoginActivity and ScreenSwitch.finish are
                    // called, and the indicator reset below is skipped.
                    if (result.getErrorCode() != null && isAdded()) { //token过期错误码
                        ToastUtil.customToastView(context, getResources().getString(R.string.Log_in_again));
                        UtilSharedPreference.saveInt(context, "USERUID", 0);
                        JumpActivityManager.getInstance().jumLoginActivity(context);
                        ScreenSwitch.finish(getActivity());
                        return;
                    }
                    List<ImagesModelsBean> list = result.getImagesModels();
                    if (list != null) {
                        for (int i = 0; i < list.size(); i++) {
                            // Items without a status start as BaseUrl.nodown until NewFile sets
                            // the real one.
                            if (list.get(i).getStatus() == null) {
                                list.get(i).setStatus(BaseUrl.nodown);
                            }
                        }
                        // Appends even on refresh because the list was cleared above; after pages
                        // 1 and 2 of 200 each, mList holds up to 400 items.
                        mList.addAll(list);
                        adpter.setRefreshList(mList);
                        NewFile(mList);
                    }
                } else {
                    // The server message is shown only while the fragment is attached.
                    if (isAdded()) {
                        ToastUtil.customToastView(context, result.getMessage());
                    }
                }
                // Both indicators are cleared on every reply except an expired login, so the
                // layout accepts the next pull or load-more.
                swipeToLoadLayout.setRefreshing(false);
                swipeToLoadLayout.setLoadingMore(false);
            }

            @Override
            public void onFailed(Call call, IOException e) {
                swipeToLoadLayout.setRefreshing(false);
                swipeToLoadLayout.setLoadingMore(false);
                // A failed load-more steps back to the last loaded page, so the next load-more asks
                // for the failed page again; a failed refresh resets paging to the first page.
                if (mIsLoadMore) {
                    PAGE--;
                } else {
                    PAGE = 1;
                }
            }
        });
    }

    /**
     * Builds the camera filter list from the server's camera models; a failed request leaves
     * msgDeviceList as it was.
     */
    private void getDeviceId(String url, String uId) {
        Map<String, String> params = new HashMap<>();
        params.put("uId", uId);
        OkHttp3Utils.getInstance().doPost(url, params, new GsonObjectCallback<GetDeviceIdBean>() {
            @Override
            public void onUi(GetDeviceIdBean getBean) {
                // A null reply is ignored and the previous camera list stays.
                if (getBean == null) {
                    return;
                }
                if (getBean.getIs_success() == 1) {
                    if (getBean.getErrorCode() != null) { //token过期错误码
                        // The login redirect runs only while attached, but the early return
                        // happens either way.
                        if (isAdded()) {
                            ToastUtil.customToastView(context, getResources().getString(R.string.Log_in_again));
                            UtilSharedPreference.saveInt(context, "USERUID", 0);
                            JumpActivityManager.getInstance().jumLoginActivity(context);
                            ScreenSwitch.finish(getActivity());
                        }
                        return;
                    }
                    // Rebuilt from scratch on each reply; entry 0 is All Camera with an empty id,
                    // which clears the device filter when chosen.
                    if (msgDeviceList != null) {
                        msgDeviceList.clear();
                    }

                    MessageFiltrateBean messageFiltrateBean = new MessageFiltrateBean();
                    messageFiltrateBean.setDeviceName(context.getResources().getString(R.string.All_Camera));
                    messageFiltrateBean.setDeviceId("");
                    messageFiltrateBean.setDeviceIcon(R.drawable.remind_popup_iv_camera);
                    messageFiltrateBean.setSort("");
                    msgDeviceList.add(messageFiltrateBean);
                    for (int i = 0; i < getBean.getCameraModels().size(); i++) {
                        MessageFiltrateBean bean = new MessageFiltrateBean();
                        bean.setDeviceName(getBean.getCameraModels().get(i).getDeviceName());
                        bean.setDeviceId(getBean.getCameraModels().get(i).getDeviceId());
                        bean.setDeviceIcon(R.drawable.remind_popup_iv_camera);

                        // A non-empty sort gets a trailing '-' for use as a name prefix, so sort
                        // "2" becomes "2-"; empty or null becomes "".
                        if (TextUtils.isEmpty(getBean.getCameraModels().get(i).getSort())){
                            bean.setSort("");
                        }else {
                            bean.setSort(getBean.getCameraModels().get(i).getSort()+"-");
                        }

                        // A missing version type is stored as "-1".
                        if (TextUtils.isEmpty(getBean.getCameraModels().get(i).getVersionType())) {
                            bean.setVersionType("-1");
                        } else
                            bean.setVersionType(getBean.getCameraModels().get(i).getVersionType());

                        msgDeviceList.add(bean);
                    }

                }
            }

            @Override
            public void onFailed(Call call, IOException e) {

            }
        });
    }

    /**
     * Drives the arrow images from the popup's lifecycle, using the type saved at creation for the
     * dismiss.
     */
    private SimpleCallback mMessageFiltratePopupCallBack = new SimpleCallback() {
        @Override
        public void onCreated() {
            super.onCreated();
            if (mMsgPopupCurUiType == 1) {
                iv_news_down.setImageResource(R.drawable.up);
            } else if (mMsgPopupCurUiType == 2) {
                iv_news_down_state.setImageResource(R.drawable.up);
            } else if (mMsgPopupCurUiType == 3) {
                iv_news_down_time.setImageResource(R.drawable.up);
            }
            mMsgPopupLastUiType = mMsgPopupCurUiType;
        }

        @Override
        public void onDismiss() {
            super.onDismiss();
            if (mMsgPopupLastUiType == 1) {
                iv_news_down.setImageResource(R.drawable.down);
            } else if (mMsgPopupLastUiType == 2) {
                iv_news_down_state.setImageResource(R.drawable.down);
            } else if (mMsgPopupLastUiType == 3) {
                iv_news_down_time.setImageResource(R.drawable.down);
            }
        }
    };

    /**
     * Applies the chosen popup entry to the matching filter, then starts a refresh and closes the
     * dialog.
     */
    private CommonOnItemClickListener mMessageFiltrateClickCallBack = new CommonOnItemClickListener() {
        @Override
        public void onCommonItemClick(View view, int position, Object data) {
            // The popup counts positions in its filtered copy (vehicle/pet filters hide entries);
            // the chosen entry is found again in the full list.
            position = messageFiltrateBeanList.indexOf(data);
            // data has to be an element of messageFiltrateBeanList; indexOf would otherwise give
            // -1 and the get calls below would fail.
            switch (mMsgPopupCurUiType) {
                case 1: //设备列表筛选
                     {
                        String Sort = messageFiltrateBeanList.get(position).getSort();   // 0-设备昵称
                        String deviceName = messageFiltrateBeanList.get(position).getDeviceName();
                        curDeviceVersionType = messageFiltrateBeanList.get(position).getVersionType();//保存当前选中的设备列表设备类型

                           if (TextUtils.isEmpty(Sort)){
                               tv_all_camera.setText(deviceName);
                           }else {
                               deviceName= Sort+deviceName;
                               tv_all_camera.setText(deviceName);
                           }
                           tv_all_camera.setText(messageFiltrateBeanList.get(position).getDeviceName());
                        // All Camera yields an empty id, which puts the request back on the
                        // initial no-device value.
                        deviceId = messageFiltrateBeanList.get(position).getDeviceId();
                        break;
                    }
                case 2: //异常事件筛选
                    {
                        String text = messageFiltrateBeanList.get(position).getWaringName();
                        waringType = messageFiltrateBeanList.get(position).getWaringType();
                        tv_all_state.setText(text);
                        // Choosing the single "WSNRQ" entry widens the request to "WSNRQ,WSWYJ",
                        // the same pair that begins the default list.
                        if (waringType.equals("WSNRQ")) {
                            waringType = "WSNRQ,WSWYJ";
                        }
                    }
                    break;
                default:
                    break;
            }
            if (waringType.equals(R.string.Intrusion)) {
                waringType = "WSNRQ,WSWYJ";
            }
            // Filters are changed before the refresh starts, so pullDown sends the new values with
            // page 1.
            swipeToLoadLayout.setRefreshing(true);
            SimcamMessageFilterDialog.with(context).dismiss();
        }
    };

    //日历UI选中某一天后的回调
    private SimcamMessageFilterPopupView.OnCalendarCallBack mCalendarCallBack = new SimcamMessageFilterPopupView.OnCalendarCallBack() {
        @Override
        public void onCalendarSelect(String year, String month, String day, boolean select) {
            // Only a real selection applies; year, month and day arrive as strings and are joined
            // with '-' into the value sent as times.
            if (select) {
                tv_time.setText(month + "-" + day);
                // Kept so the calendar opens on this day next time.
                curSelectYearMonthDay = new int[]{Integer.parseInt(year), Integer.parseInt(month), Integer.parseInt(day)};
                mCurrentDate = year + "-" + month + "-" + day;
                SimcamMessageFilterDialog.with(context).dismiss();
                Log.d(TAG, "已选择日期：" + mCurrentDate);

                swipeToLoadLayout.setRefreshing(true);
            }
        }
    };

    @SuppressLint("StaticFieldLeak")
    private void NewFile(List<ImagesModelsBean> mList) {
        if (!isAdded()) {
            return;
        }
        // When Tools.isSDCardValid is false nothing changes and items keep their current status.
        if (Tools.isSDCardValid()) {
            rootFolder = new File(Environment.getExternalStorageDirectory().getAbsolutePath()
                    + "/" + getString(R.string.app_name) + "/Record/VideoCache/");//旧的文件路径
            rootFolder_account = new File(Environment.getExternalStorageDirectory().getAbsolutePath()
                    + "/" + getString(R.string.app_name) + "/Record/"
                    + UtilSharedPreference.getStringValue(context, "USERNAME") + "/");//兼容性文件夹
            // Missing folders are created up front so both name lookups below have a folder to
            // check.
            if (!rootFolder.exists()) {
                try {
                    rootFolder.mkdirs();
                } catch (SecurityException ex) {
                    ex.getStackTrace();
                }
            }
            if (!rootFolder_account.exists()) {
                try {
                    rootFolder_account.mkdirs();
                } catch (SecurityException ex) {
                    ex.getStackTrace();
                }
            }

            new AsyncTask<Void, Void, ArrayList<String>>() { //异步线程
                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                }

                @Override
                protected ArrayList<String> doInBackground(Void... sString) {
                    // Collects the video paths under rootFolder, newest first; the account folder
                    // is not listed here but is checked by name below.
                    ArrayList<String> allLocalfile = new ArrayList<String>();
                    //根据文件路径下的文件时间进行排序
                    listAllfile(rootFolder, allLocalfile);
                    return allLocalfile;
                }

                @Override
                protected void onPostExecute(ArrayList<String> allLocalfile) {
                    super.onPostExecute(allLocalfile);
                    // The task can outlive the screen, so results are dropped if the activity is
                    // gone or finishing.
                    if (getActivity() == null || getActivity().isFinishing()) {
                        return;
                    }
                    // An empty list has nothing to mark, so the adapter is left untouched.
                    if (mList.size() <= 0) {
                        return;
                    }

                    for (int i = 0; i < mList.size(); i++) {
                        // The expected name is the device id, then endTime converted through
                        // TimeUtils to a timestamp string, then ".mp4"; each item is reset to
                        // BaseUrl.nodown and set to BaseUrl.down when either folder has that file.
                        String time = TimeUtils.dateToStamp(TimeUtils.getMyDate(mList.get(i).getEndTime()));
                        String name = mList.get(i).getDeviceId() + time + ".mp4".toString().trim();
                        mList.get(i).setStatus(BaseUrl.nodown);
                        if (Tools.isFileExist(rootFolder, name) || Tools.isFileExist(rootFolder_account, name)) {
                            mList.get(i).setStatus(BaseUrl.down);
                        }
                    }
                    // Statuses are changed on the list in place, so the adapter is refreshed once
                    // after the loop.
                    adpter.setRefreshList(mList);

                }
            }.execute();
        }
    }

    //列出文件夹下的视频文件（按修改时间倒序）
    private ArrayList<String> listAllfile(File rootFolder, ArrayList<String> all) {
        // Creates the folder when missing; if listFiles still returns null, the list comes back
        // unchanged.
        if (!rootFolder.exists()) {
            rootFolder.mkdirs();
        }
        File[] listFiles = rootFolder.listFiles();
        if (listFiles == null) {
            return all;
        }
        //文件排序
        Arrays.sort(listFiles, new FileComparator());

        // Files were sorted newest first, so paths are added in that order; only the four exact
        // extensions match, so "a.MP4" is kept but "a.Mp4" is not.
        for (File file : listFiles) {
            //判断文件结束是不是.mov或.mp4
            if (file.getPath().endsWith(".mov")
                    || file.getPath().endsWith(".MOV")
                    || file.getPath().endsWith(".mp4")
                    || file.getPath().endsWith(".MP4")) {
                all.add(file.getPath());
            }
        }

        return all;
    }


    /**
     * Sorts newest first. Files with equal times compare as equal.
     */
    public class FileComparator implements Comparator<File> {
        @Override
        public int compare(File lhs, File rhs) {
            // The arguments are swapped to sort descending: lhs at 100 and rhs at 200 give
            // Long.compare(200, 100) = 1, placing the newer rhs first.
            return Long.compare(rhs.lastModified(), lhs.lastModified());
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the register call in onCreate so no event reaches this fragment after it is
        // destroyed.
        EventBus.getDefault().unregister(this);
    }
}
