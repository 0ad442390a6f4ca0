/*
 * Shows a paged list of camera warning records fetched from the server, filtered by camera,
 * warning type and date, and marks records whose video is already in a local cache folder. Each
 * resume reloads the camera list into cacheLits and page 1 of the warnings. Pull-to-refresh calls
 * pullDown and load-more calls GetWarnMsg, and both feed mList through one callback. Tapping a
 * filter header fills list and itemPosition for the drop-down, and itemClickListener writes the
 * choice back into deviceId or waringType. A MessageEvent2 posted on EventBus supplies a new date.
 * After each response, NewFile scans the cache folder on a background thread and upgrades matching
 * rows to the downloaded status.
 */
package com.garnevan.aicamera.activity;

import android.annotation.SuppressLint;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.aspsine.swipetoloadlayout.OnLoadMoreListener;
import com.aspsine.swipetoloadlayout.OnRefreshListener;
import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.garnevan.aicamera.R;
import com.garnevan.aicamera.adapter.NewsAdapter;
import com.garnevan.aicamera.base.BaseActivity;
import com.garnevan.aicamera.base.BaseUrl;
import com.garnevan.aicamera.bean.GetDeviceIdBean;
import com.garnevan.aicamera.bean.WarnMsgBean;
import com.garnevan.aicamera.eventBusEvent.MessageEvent2;
import com.garnevan.aicamera.listener.OnItemClickListener;
import com.garnevan.aicamera.net.OkHttp3Utils;
import com.garnevan.aicamera.refreshview.RefreshFootView;
import com.garnevan.aicamera.utils.GsonObjectCallback;
import com.garnevan.aicamera.utils.JumpActivityManager;
import com.garnevan.aicamera.utils.ScreenSwitch;
import com.garnevan.aicamera.utils.TimeUtils;
import com.garnevan.aicamera.utils.ToastUtil;
import com.garnevan.aicamera.utils.Tools;
import com.garnevan.aicamera.utils.UtilSharedPreference;
import com.garnevan.aicamera.view.SpinerPopWindow2;
import com.garnevan.aicamera.view.TitleLayout;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class RemindActivity extends BaseActivity implements TitleLayout.OnLeftViewClickListener {

    private static final String TAG = "RemindFragment";

    private TitleLayout mTl;
    private RefreshFootView swipe_load_more_footer;
    private SwipeToLoadLayout swipeToLoadLayout;

    private RecyclerView recyclerView;
    private LinearLayoutManager mLinearLayoutManager;
    private NewsAdapter adpter;

    /**
     * One-based page number sent as "page". pullDown sets it to 1, a failed load-more steps it
     * back by one, a failed refresh leaves it at 1, and each
     * load-more adds one, so two load-mores after a refresh ask for page 3 of 200 rows.
     */
    private int PAGE = 1;
    private int PAGE_SIZE = 200;

    private ImageView iv_news_down,iv_news_down_state,iv_news_down_time;
    private TextView tv_time,tv_all_camera,tv_all_state;

    private RelativeLayout rl_time,rl_all_camera,rl_all_states,id;

    /**
     * Starts as the intent's "deviceId" extra and is replaced by the camera picked in the
     * drop-down. The "All Camera" entry sets it to the empty string.
     */
    private String deviceId = "";
    /**
     * Comma-separated warning codes sent as "waringType". The default equals waringTypeArr[0], the
     * "all" choice.
     */
    private String waringType = "WSNRQ,WSWYJ,WWPJK,WYYLY,WZDGZ";
    private String deviceName = "";
    /**
     * Intent extra "index". The camera header gets a click listener only when this is 2.
     */
    private int mIndex = 0;

    private ImageView btn_local_back_as;

    /**
     * Rows held by the adapter. It is cleared on a refresh response and appended to on a load-more
     * response, and the same list is handed to NewFile.
     */
    private List<WarnMsgBean.ImagesModelsBean> mList = new ArrayList<>();
    private int width;
    private WindowManager.LayoutParams lp;

    /**
     * Entries of the drop-down currently being prepared. Each map holds deviceName, deviceId and
     * sometimes sort. For the state filter, "deviceId" carries warning codes rather than a device
     * id.
     */
    private List<Map<String, String>> list = new ArrayList<>();
    /**
     * Camera entries built by getDeviceId. The first entry is "All Camera" with an empty deviceId.
     */
    private List<Map<String, String>> cacheLits = new ArrayList<>();

    /**
     * deviceArr, waringTypeArr and iamgeArr are parallel: label i goes with codes i and icon i.
     * The loops over deviceArr.length index the other two, so all three must keep the same length.
     */
    private String[] deviceArr = null;
    private List<Integer> imageList = new ArrayList<>();
    private String[] waringTypeArr = {"WSNRQ,WSWYJ,WWPJK,WYYLY,WZDGZ","WSNRQ","WWPJK","WZDGZ"};
    private int[] iamgeArr = { R.drawable.remind_popup_iv_all_dynamics,R.drawable.remind_popup_iv_person_detected,R.drawable.remind_popup_iv_object_monitoring,R.drawable.remind_popup_iv_face_notification};
    private SpinerPopWindow2 SpinerPopWindow2;
    /**
     * Which header opened the drop-down: 1 camera, 2 state, 3 time. itemClickListener and
     * setTextImage branch on it.
     */
    private int itemPosition = 0;
    /**
     * Date text sent as "times". It is split on '-' and needs at least three parts, or the split
     * indexing throws.
     */
    private String mCurrentDate = "";
    private int mYear;
    private int mMonth;
    private int mDay;
    /**
     * Tells the response callback whether to append to mList (true) or replace it (false).
     */
    private boolean mIsLoadMore;
    private File rootFolder;

    /**
     * Prepares the drop-down for the tapped header: it sets index, list, id and itemPosition,
     * turns that header's arrow up and shows the camera or state list below the header.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {


        @Override
        public void onClick(View v) {
            id = null;
            switch (v.getId()){
                case R.id.rl_time:
                    index = 3;
                    list = new ArrayList<>();
                    id = rl_time;
                    itemPosition = 3;
                    iv_news_down_time.setImageResource(R.drawable.up);
                    break;
                case R.id.rl_all_camera:
                    imageList.clear();
                    index = 0;
                    // This makes list the same object as cacheLits rather than a copy, so a later
                    // list.clear() also empties the cached camera entries.
                    list = new ArrayList<>();
                    list = cacheLits;
                    id = rl_all_camera;
                    itemPosition = 1;
                    iv_news_down.setImageResource(R.drawable.up);
                    // One camera icon per entry keeps imageList the same length as list.
                    for (int i = 0; i < list.size(); i++) {
                        imageList.add(R.drawable.remind_popup_iv_camera);
                    }
                    break;
                case R.id.rl_all_states:
                    index = 0;
                    list = new ArrayList<>();
                    // Builds the four state entries. For example, i = 1 pairs the Intrusion label
                    // with the code string "WSNRQ" under the key "deviceId".
                    for (int i = 0; i < deviceArr.length; i++) {
                        Map<String, String> map = new HashMap<>();
                        map.put("deviceName", deviceArr[i]);
                        map.put("deviceId", waringTypeArr[i]);
                        list.add(map);
                    }
                    imageList.clear();
                    for (int i = 0; i < deviceArr.length; i++) {
                        imageList.add(iamgeArr[i]);
                    }
                    id = rl_all_states;
                    itemPosition = 2;
                    iv_news_down_state.setImageResource(R.drawable.up);
                    break;
            }
            // Index 0 is the list mode; the time header's calendar mode (index 3) is not opened,
            // since spiner_window_layout leaves its MaterialCalendarView uninflated.
            if (index == 0) {
                SpinerPopWindow2 = new SpinerPopWindow2<>(context, list, itemClickListener, index, mCurrentDate, imageList, new MessageEvent2(), onClickListener);
                SpinerPopWindow2.setOnDismissListener(dismissListener);
                SpinerPopWindow2.showAsDropDown(id);
            }

        }
    };

    /**
     * The extras must be present. If "deviceName" is missing, getString returns null and the
     * equals call in initView throws. initView must run first because initImageView and initEvent
     * use the views it finds.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news);
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        width = metrics.widthPixels;
        deviceId = getIntent().getExtras().getString("deviceId");
        deviceName = getIntent().getExtras().getString("deviceName");
        mIndex = getIntent().getExtras().getInt("index");
        initView();
        initImageView();
        initTime();
        initEvent();
    }

    @Override
    public void onStart() {
        super.onStart();
        // The isRegistered check stops EventBus from throwing when onStart runs again on the same
        // instance.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void onDestroy() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The camera list request and the page-1 warning request both run on every resume and
        // complete independently.
        getDeviceId( BaseUrl.sServerUrl + "/app/getDeviceIdForApp",String.valueOf(UtilSharedPreference.getIntValue(context,"USERUID")));

        pullDown();
    }

    private void initView() {

        mTl = (TitleLayout) findViewById(R.id.tl_news);

        // The labels come from resources, so they are built here. Their order must match
        // waringTypeArr and iamgeArr.
        deviceArr = new String[]{getResources().getString(R.string.All_objects), getResources().getString(R.string.Intrusion), getResources().getString(R.string.Object_Monitoring), getResources().getString(R.string.recognition_face)};

        swipe_load_more_footer = (RefreshFootView) findViewById(R.id.swipe_load_more_footer);
        swipeToLoadLayout = (SwipeToLoadLayout) findViewById(R.id.swipeToLoadLayout);

        iv_news_down_time = (ImageView) findViewById(R.id.iv_news_down_time);
        iv_news_down_state = (ImageView) findViewById(R.id.iv_news_down_state);
        iv_news_down = (ImageView) findViewById(R.id.iv_news_down);

        tv_time = (TextView) findViewById(R.id.tv_time);
        mCurrentDate = TimeUtils.getNowTime();
        // The header shows the second and third dash-separated parts, so "a-b-c" is shown as
        // "b-c".
        String[] split = mCurrentDate.split("-");
        tv_time.setText(split[1]+"-"+split[2]);
        tv_all_camera = (TextView) findViewById(R.id.tv_all_camera);
        // An empty name keeps the layout's default camera label.
        if(!deviceName.equals("")){
            tv_all_camera.setText(deviceName);
        }
        tv_all_state = (TextView) findViewById(R.id.tv_all_state);

        rl_time = (RelativeLayout) findViewById(R.id.rl_time);
        rl_all_camera = (RelativeLayout) findViewById(R.id.rl_all_camera);
        rl_all_states = (RelativeLayout) findViewById(R.id.rl_all_states);

        recyclerView = findViewById(R.id.swipe_target);

        mLinearLayoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(mLinearLayoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.setItemAnimator(new DefaultItemAnimator());//设置item默认动画
        adpter = new NewsAdapter(context, mList);
        recyclerView.setAdapter(adpter);
        adpter.setOnItemClickListener(new OnItemClickListener() {
            @SuppressLint("ResourceType")
            @Override
            public void onItemClick(View view, int position) {
                switch (view.getId()) {
                    case R.id.layout_item:
                        UtilSharedPreference.getStringValue(context, "DEVICEONLINE");
                        // position indexes mList, the list the adapter was built with. The image
                        // URL is resolved through BaseUrl.getImageUrl before it is passed on.
                        WarnMsgBean.ImagesModelsBean item = mList.get(position);
                        Bundle bundle = new Bundle();
                        bundle.putString("deviceId", item.getDeviceId());
                        bundle.putString("imgAddress", BaseUrl.getImageUrl(item.getImgAddress(),item.getImageName(),true));
                        bundle.putString("status", item.getStatus());
                        bundle.putString("startTime", item.getStartTime());
                        bundle.putString("content", item.getContent());
                        bundle.putString("endTime",item.getEndTime());
                        JumpActivityManager.getInstance().jumRecordVideoPlayActivity(context,bundle);
                        break;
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
                // The flag must be set before the request so the callback appends instead of
                // clearing. PAGE increments before the call, for example from 1 to 2.
                mIsLoadMore = true;
                PAGE++;
                GetWarnMsg( BaseUrl.sServerUrl + "/app/getWarningMessage",String.valueOf(UtilSharedPreference.getIntValue(context,"USERUID")),PAGE, deviceId, waringType, mCurrentDate);
            }
        });

    }

    /**
     * Resets the flag and the page together so the response replaces mList starting from page 1.
     */
    private void pullDown() {
        mIsLoadMore = false;
        PAGE = 1;
        GetWarnMsg( BaseUrl.sServerUrl + "/app/getWarningMessage",String.valueOf(UtilSharedPreference.getIntValue(context,"USERUID")),PAGE, deviceId, waringType, mCurrentDate);
    }

    private void initTime() {
        Calendar c = Calendar.getInstance();
        mYear = c.get(Calendar.YEAR) - 20;
        // Calendar.MONTH is zero-based, so January is stored as 0.
        mMonth = c.get(Calendar.MONTH);// 获取当前月份
        mDay = c.get(Calendar.DAY_OF_MONTH);// 获取当前月份的日期号码
    }

    private void initEvent() {

        mTl.setOnLeftViewClickListener(this);

        // With any other index the camera filter stays fixed to the intent's deviceId.
        if (mIndex == 2) {
            rl_all_camera.setOnClickListener(clickListener);
        }

        rl_all_states.setOnClickListener(clickListener);
        rl_time.setOnClickListener(clickListener);

    }



    /**
     * 改变下拉框的图片
     *
     * @param i 图片资源
     */
    private void setTextImage(int i) {
        Drawable nav_up = getResources().getDrawable(i);
        nav_up.setBounds(0, 0, nav_up.getMinimumWidth(), nav_up.getMinimumHeight());
        switch (itemPosition) {
            case 1:
                iv_news_down.setImageResource(R.drawable.down);
                break;
            case 2:
                iv_news_down_state.setImageResource(R.drawable.down);
                break;
            case 3:
                iv_news_down_time.setImageResource(R.drawable.down);
                break;
        }
    }

    /**
     * Closing the drop-down resets the active header's arrow.
     */
    private PopupWindow.OnDismissListener dismissListener = new PopupWindow.OnDismissListener() {
        @Override
        public void onDismiss() {
            setTextImage(R.drawable.down);
        }
    };

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            setTextImage(R.drawable.down);
        }
    };

    private int index = 0;

    /**
     * Applies the picked drop-down entry to the filter named by itemPosition, dismisses the popup
     * and sets the layout to refreshing. A camera with sort "2" and name "Door" is shown as
     * "2-Door", and an empty sort shows the name alone.
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            switch (itemPosition) {
                case 1:
                    if (TextUtils.isEmpty((list.get(position).get("sort")))) {
                        tv_all_camera.setText((list.get(position).get("deviceName")));
                    } else {
                        tv_all_camera.setText(((list.get(position).get("sort")) + "-" + (list.get(position).get("deviceName"))));
                    }
                    // The "All Camera" entry carries an empty deviceId, so later requests send an
                    // empty filter.
                    deviceId = list.get(position).get("deviceId");
                    break;
                case 2:
                    if (TextUtils.isEmpty((list.get(position).get("sort")))) {
                        tv_all_state.setText((list.get(position).get("deviceName")));
                    } else {
                        tv_all_state.setText((list.get(position).get("sort")) + "-" + (list.get(position).get("deviceName")));
                    }
                    // For the state filter the "deviceId" key holds codes, so picking "Object
                    // Monitoring" sets waringType to "WWPJK".
                    waringType = list.get(position).get("deviceId");
                    // Picking Intrusion widens "WSNRQ" to "WSNRQ,WSWYJ" so both codes are
                    // requested.
                    if(waringType.equals("WSNRQ")){
                        waringType = "WSNRQ,WSWYJ";
                    }
                    break;
            }
            SpinerPopWindow2.dismiss();

            if (waringType.equals(R.string.Intrusion)) {
                waringType = "WSNRQ,WSWYJ";
            }
            swipeToLoadLayout.setRefreshing(true);
        }
    };

    /**
     * 选择日期后刷新页面
     * @param event
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void messageEventBus2(MessageEvent2 event) {
        if(SpinerPopWindow2 != null){
            SpinerPopWindow2.dismiss();
        }
        mCurrentDate = event.date;
        String[] split = mCurrentDate.split("-");
        tv_time.setText(split[1]+"-"+split[2]);
        swipeToLoadLayout.setRefreshing(true);
    }

    private void initImageView() {
        iv_news_down_time.setImageResource(R.drawable.down);
        iv_news_down.setImageResource(R.drawable.down);
        iv_news_down_state.setImageResource(R.drawable.down);
    }

    /**
     * The deviceId and waringType parameters shadow the fields, so the request uses the values
     * passed at call time. The form fields are uId, page, pageSize, times, deviceId and
     * waringType.
     */
    private void GetWarnMsg(String url, final String uid, int page, String deviceId, String waringType, String dateText) {

        Map<String, String> map = new HashMap<>();
        map.put("uId", uid);
        map.put("page", page + "");
        map.put("pageSize", PAGE_SIZE + "");
        map.put("times", dateText);
        map.put("deviceId", deviceId);
        map.put("waringType", waringType);
        OkHttp3Utils.getInstance().doPost(url, map, new GsonObjectCallback<WarnMsgBean>() {
            @Override
            public void onUi(WarnMsgBean warnMsgBean) {

                // A refresh response replaces the rows. A load-more response appends them and
                // clears the flag so the next pull starts fresh.
                if (!mIsLoadMore) {
                    if(mList.size() > 0) {
                        mList.clear();
                    }
                } else {
                    mIsLoadMore= false;
                }

                if (warnMsgBean.getIs_success() == 1) {
                    // A success flag together with an error code is treated as an expired login:
                    // the stored uid is set to 0, login opens and this screen finishes. The early
                    // return leaves the refresh indicators running.
                    if(warnMsgBean.getErrorCode() != null) {
                        ToastUtil.customToastView(context, getResources().getString(R.string.Log_in_again));
                        UtilSharedPreference.saveInt(RemindActivity.this,"USERUID",0);
                        JumpActivityManager.getInstance().jumLoginActivity(context);
                        ScreenSwitch.finish(RemindActivity.this);
                        return;
                    }
                    if(warnMsgBean.getImagesModels() != null){
                        // 没有状态的条目默认为未下载
                        for (int i = 0; i < warnMsgBean.getImagesModels().size(); i++) {
                            // A null status becomes BaseUrl.nodown, so NewFile only has to upgrade
                            // matches to BaseUrl.down.
                            if(warnMsgBean.getImagesModels().get(i).getStatus()== null){
                                warnMsgBean.getImagesModels().get(i).setStatus(BaseUrl.nodown);
                            }
                        }
                        mList.addAll(warnMsgBean.getImagesModels());
                        // The adapter is refreshed now and again when NewFile's scan finishes with
                        // updated statuses.
                        adpter.setRefreshList(mList);
                        NewFile(mList);
                    }
                } else {
                    ToastUtil.customToastView(context, warnMsgBean.getMessage());
                }

                // Both indicators are stopped because either a refresh or a load-more may have
                // started this request.
                swipeToLoadLayout.setRefreshing(false);
                swipeToLoadLayout.setLoadingMore(false);
            }

            @Override
            public void onFailed(Call call, IOException e) {
                swipeToLoadLayout.setRefreshing(false);
                swipeToLoadLayout.setLoadingMore(false);
                // After a failed load-more the next load-more asks for the same page again.
                if (mIsLoadMore) {
                    PAGE--;
                } else {
                    PAGE = 1;
                }
            }
        });

    }


    /**
     * Posts only the uid. On success it refills cacheLits with an "All Camera" entry, then one
     * entry per camera with name, id and sort. Unlike GetWarnMsg, the error-code check here runs
     * before the success flag is read.
     */
    private void getDeviceId(String url,  String uid) {

        Map<String, String> map = new HashMap<>();
        map.put("uId", uid);

        OkHttp3Utils.getInstance().doPost(url, map, new GsonObjectCallback<GetDeviceIdBean>() {
            @Override
            public void onUi(GetDeviceIdBean deviceIdBean) {

                if(deviceIdBean.getErrorCode() != null) {
                    ToastUtil.customToastView(context, getResources().getString(R.string.Log_in_again));
                    UtilSharedPreference.saveInt(RemindActivity.this,"USERUID",0);
                    JumpActivityManager.getInstance().jumLoginActivity(context);
                    ScreenSwitch.finish(RemindActivity.this);
                    return;
                }

                if (deviceIdBean.getIs_success() == 1) {
                    cacheLits.clear();
                    Map<String, String> maps = new HashMap<>();
                    maps.put("deviceName", context.getResources().getString(R.string.All_Camera));
                    maps.put("deviceId", "");
                    maps.put("sort", "");
                    cacheLits.add(maps);
                    for (int i = 0; i < deviceIdBean.getCameraModels().size(); i++) {
                        Map<String, String> map = new HashMap<>();
                        map.put("deviceName", deviceIdBean.getCameraModels().get(i).getDeviceName());
                        map.put("deviceId", deviceIdBean.getCameraModels().get(i).getDeviceId());
                        // Sort is stored as text. It is empty when absent, so the drop-down shows
                        // the bare name.
                        if (TextUtils.isEmpty((deviceIdBean.getCameraModels().get(i).getSort()))) {
                            map.put("sort", "");
                        } else {
                            map.put("sort", deviceIdBean.getCameraModels().get(i).getSort() + "");
                        }
                        cacheLits.add(map);
                    }

                } else {
                    ToastUtil.customToastView(context, deviceIdBean.getMessage());
                }
            }

            @Override
            public void onFailed(Call call, IOException e) {
                // Clears whatever list currently refers to, which is cacheLits if the camera
                // header was opened last.
                list.clear();
            }
        });

    }

    @Override
    public void onLeftViewClick(View view) {
        quit();
    }

    @Override
    public void onBackPressed() {
        // Back press and the title's left view both finish through ScreenSwitch.finish.
        onLeftViewClick(null);
    }

    private void quit() {
        ScreenSwitch.finish(this);
    }

    /**
     * 检查本地视频缓存，将已缓存的条目标记为已下载
     *
     * @param list
     */
    private void NewFile(List<WarnMsgBean.ImagesModelsBean> list) {
        if (Tools.isSDCardValid()) {
            rootFolder = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + getString(R.string.app_name) + "/VideoCache/");
            if (!rootFolder.exists()) {
                try {
                    rootFolder.mkdirs(); // 创建目录
                } catch (SecurityException e) {
                    e.getStackTrace();
                }
            }
            new AsyncTask<Void, Void, ArrayList<String>>() {
                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                }
                @Override
                protected ArrayList<String> doInBackground(Void... voids) {
                    ArrayList<String> mFileNames = new ArrayList<>();
                    listAllfile(rootFolder, mFileNames);
                    return mFileNames;
                }
                @Override
                protected void onPostExecute(ArrayList<String> mFileList) {
                    super.onPostExecute(mFileList);
                    // list is the caller's mList. When it is empty the method returns without
                    // refreshing the adapter.
                    if (list.size() <= 0) {
                        return;
                    }
                    for (int i = 0; i < list.size(); i++) {
                        // The expected cache name is the deviceId, then the start-time stamp, then
                        // ".mp4". For example, device "cam" with stamp "123" gives "cam123.mp4".
                        String s = list.get(i).getDeviceId() +
                                //开始时间的时间戳
                                TimeUtils.dateToStamp(TimeUtils.getMyDate(list.get(i).getStartTime())) +
                                ".mp4".toString().trim();
                        for (int n = 0; n < mFileList.size(); n++) {
                            // Drops everything through "/VideoCache/" (12 characters) and keeps
                            // the file name. Listed ".mov" and uppercase names can never equal a
                            // name ending in ".mp4".
                            String s1 = mFileList.get(n).substring(mFileList.get(n).indexOf("/VideoCache/") + 12).toString().trim();
                            if (s.equals(s1)) {
                                Log.e("TAG", "获取出来相同的文件：" + s + ">>>>>" + s1);
                                // The first matching file marks the row downloaded and ends the
                                // inner search.
                                list.get(i).setStatus(BaseUrl.down);
                                break;
                            }
                        }
                    }

                    adpter.setRefreshList(list);
                }

            }.execute();
        }
    }

    /**
     * Orders files with the most recently modified first: it returns 1 when the first file is
     * older.
     */
    public class FileComparator implements Comparator<File> {
        @Override
        public int compare(File file, File t1) {
            return Long.compare(t1.lastModified(), file.lastModified());
        }
    }

    /**
     * Lists only the folder's direct children, with no recursion. listFiles returns null when the
     * path is not a readable directory, and then the list is returned unchanged. Only the four
     * exact-case extensions are kept, newest first.
     */
    private ArrayList<String> listAllfile(File parentFile, ArrayList<String> list) {
        if (!parentFile.exists()) {
            parentFile.mkdirs();
        }
        File[] files = parentFile.listFiles();
        if (files == null) {
            return list;
        } else {
            Arrays.sort(files, new FileComparator());
            for (File m : files) {
                if (m.getPath().endsWith(".mov") || m.getPath().endsWith(".MOV") || m.getPath().endsWith(".mp4") || m.getPath().endsWith(".MP4")) {
                    list.add(m.getPath());
                }
            }
            return list;
        }
    }

}
