/*
 * Shows the signed-in user's cameras in a pull-to-refresh list and keeps each entry current from
 * three sources: the device-list HTTP reply, MQTT status messages and MyCamera session callbacks.
 * getDeviceId posts the user id and rebuilds the static CameraList and DeviceList side by side, so
 * index i in one always describes the same device as index i in the other. It then subscribes each
 * camera on MQTT once MQTT is connected, refreshes the adapter and saves the entries to the local
 * database. Session callbacks are turned into Handler messages, and MQTT replies arrive as sticky
 * EventBus MqttMessage events that are merged into the matching DeviceInfo by UID. The other
 * EventBus handlers use mCurrentPosition to open live view (after camera and then microphone
 * permission), settings or LAN-mode verification, and a push event opens live view from the saved
 * database row.
 */
package com.garnevan.aicamera.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.collection.ArrayMap;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.OrientationHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.aspsine.swipetoloadlayout.OnRefreshListener;
import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.garnevan.aicamera.R;
import com.garnevan.aicamera.activity.LiveViewActivity;
import com.garnevan.aicamera.activity.MainActivity;
import com.garnevan.aicamera.activity.SettingActivity;
import com.garnevan.aicamera.adapter.DeviceRecycleAdapter;
import com.garnevan.aicamera.base.BaseApplication;
import com.garnevan.aicamera.base.BaseUrl;
import com.garnevan.aicamera.base.Constants;
import com.garnevan.aicamera.bean.DeviceMsg;
import com.garnevan.aicamera.bean.DeviceOnline;
import com.garnevan.aicamera.bean.GetDeviceIdBean;
import com.garnevan.aicamera.bean.PrivacyPermissionBean;
import com.garnevan.aicamera.dao.DeviceInfo;
import com.garnevan.aicamera.database.DeviceInfoDBUtils;
import com.garnevan.aicamera.database.entity.DeviceInfoEntity;
import com.garnevan.aicamera.eventBusEvent.BroadcastReceiverMessageEvent;
import com.garnevan.aicamera.eventBusEvent.CameraEventBus;
import com.garnevan.aicamera.eventBusEvent.ChangeConnectStateMessageEvent;
import com.garnevan.aicamera.eventBusEvent.ConnectEvent;
import com.garnevan.aicamera.eventBusEvent.DeviceFragmentPlayVideoMessageEvent;
import com.garnevan.aicamera.eventBusEvent.DeviceFragmentRefreshMessageEvent;
import com.garnevan.aicamera.eventBusEvent.DeviceFragmentRetrieveLiveViewPlayStatusMessageEvent;
import com.garnevan.aicamera.eventBusEvent.DeviceFragmentRetrieveVideosMessageEvent;
import com.garnevan.aicamera.eventBusEvent.LanModeAuthenticatedEvent;
import com.garnevan.aicamera.eventBusEvent.MainActivityJumpToLanModelMessageEvent;
import com.garnevan.aicamera.eventBusEvent.MainActivityJumpToLiveVideoMessageEvent;
import com.garnevan.aicamera.eventBusEvent.MainActivityJumpToSettingMessageEvent;
import com.garnevan.aicamera.eventBusEvent.MessagePushEvent;
import com.garnevan.aicamera.eventBusEvent.MqttLostMessageEvent;
import com.garnevan.aicamera.eventBusEvent.MqttReconnectMessageEvent;
import com.garnevan.aicamera.listener.OnItemClickListener;
import com.garnevan.aicamera.mqtt.MqttHelper;
import com.garnevan.aicamera.net.OkHttp3Utils;
import com.garnevan.aicamera.utils.DeviceIdUtil;
import com.garnevan.aicamera.utils.FingerprintUtils;
import com.garnevan.aicamera.utils.GsonObjectCallback;
import com.garnevan.aicamera.utils.JumpActivityManager;
import com.garnevan.aicamera.utils.LanModeSafetyVerifyUtils;
import com.garnevan.aicamera.utils.LogUtils;
import com.garnevan.aicamera.utils.NetWorkSpeedUtils;
import com.garnevan.aicamera.utils.PermissionUtils;
import com.garnevan.aicamera.utils.ScreenSwitch;
import com.garnevan.aicamera.utils.ToastUtil;
import com.garnevan.aicamera.utils.Tools;
import com.garnevan.aicamera.utils.UtilSharedPreference;
import com.garnevan.aicamera.view.TitleLayout;
import com.tutk.MyIOTC.MyCamera;
import com.tutk.MyIOTC.MyIRegisterIOTCListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.RECORD_AUDIO;

public class DeviceFragment extends BaseFragment implements OnRefreshListener, MyIRegisterIOTCListener, View.OnClickListener {
    /**
     * Request codes for the runtime permission chain; onRequestPermissionsResult uses them to tell
     * which step was answered.
     */
    private static final int REQUEST_PERMISSION_CAMERA = 11;
    private static final int REQUEST_PERMISSION_RECORD_AUDIO = 12;
    /**
     * REQUEST_CODE_CAMERA_VIEW is the request code used when opening SettingActivity, and
     * REQUEST_CODE_CAMERA_EDIT is the result code that tells onActivityResult to read back the
     * edited settings.
     */
    public static final int REQUEST_CODE_CAMERA_VIEW = 1;
    public static final int REQUEST_CODE_CAMERA_EDIT = 2;
    public DeviceRecycleAdapter deviceRecycleadapter;
    private View rootView;
    /**
     * Static and shared with DeviceRecycleAdapter, so the list outlives this fragment instance and
     * any change shows after adapter.onRefresh. Entries are added together with CameraList, which
     * keeps both lists index-aligned.
     */
    public static List<DeviceInfo> DeviceList = Collections.synchronizedList(new ArrayList<DeviceInfo>());
    /**
     * A plain ArrayList, unlike DeviceList. It is filled in the same loop as DeviceList and must
     * keep the same order, because handlers index both lists with one position.
     */
    public static List<MyCamera> CameraList = new ArrayList<>();
    private List<DeviceInfo> cacheDeviceList;
    /**
     * Static scratch references that getDeviceId overwrites for every device it builds; they hold
     * only the last device created.
     */
    private static DeviceInfo dev = null;
    private List<MyCamera> cacheCameraList;
    private RecyclerView recyclerViewEevice;
    private static MyCamera mCam = null;
    private SwipeToLoadLayout swipeToLoadLayout;
    private static boolean mqttboo = false;
    /**
     * Maps a device UID to the names reported over MQTT. The whole map is written as JSON to the
     * DEVICEONLINE preference whenever an entry changes, and it is emptied on each successful list
     * reload.
     */
    private ArrayMap<String, DeviceMsg> deviceOnlineMap = new ArrayMap<String, DeviceMsg>(8);
    private String dev_uuid;
    private String dev_uid;
    private int channelIndex;
    private byte[] byts;
    /**
     * These setting values seed every DeviceInfo built in getDeviceId. They start at the defaults
     * shown, and onActivityResult overwrites them with the last values returned from
     * SettingActivity, so later reloads start new entries from those values.
     */
    private String DEVICEID = "";
    private String DEFE = "";
    private String LUMI = "0";
    private String CONT = "0";
    private String SATU = "0";
    private String MUTE = "0";
    private String FV = "0";
    private String FH = "0";
    private String LED = "1";
    private String VO = "0";
    private String PT = "0";
    private String FC = "0";
    private String recordTime = "0";
    private String UTIME = "";
    private String CARSDEFE = "";
    private String PETSDEFE = "";
    private String armingArea = "";
    private String articleMonitor = "";
    /**
     * Also checked as a result code from SettingActivity, where it triggers a full list reload.
     */
    private static final int REQUEST_RESET_FACTORY = 16;   //恢复出厂设置
    private TitleLayout mTl;
    private TextView tv_device_house_name;
    private ImageView mIvMonitorState;
    private TextView mTvMonitorState;
    private ImageView mIvAdd;
    /**
     * Position of the row that is playing video inline, as reported by
     * DeviceFragmentPlayVideoMessageEvent; the scroll listener compares it with the visible range.
     */
    private int mCurrentPlayPosition;
    private boolean mIsPlay;
    /**
     * Row chosen by the last live-view, settings or LAN-mode event. It indexes DeviceList and
     * CameraList alike, and later handlers such as connectStateChangeMessageEvent and
     * onLanModeAuthenticatedEvent reuse it.
     */
    private int mCurrentPosition;
    private View mNoDataView;

    Bitmap snapshot = null;

    /**
     * Becomes true only in MqttReconnectMessageEvent. Until then getDeviceId skips subscriptions,
     * and the reconnect handler subscribes every device when it fires.
     */
    private boolean mIsMqttConnected;
    /**
     * True when live view was entered from a row that was already playing. onStop then keeps
     * inline playback running, and the push path passes it on as isPlay.
     */
    private boolean mIsEnterLiveViewItemPlay;
    /**
     * Push-opened device that is waiting for a permission grant. jumpToLiveViewActivity opens it
     * in preference to the list row, and a list tap clears it.
     */
    private DeviceInfoEntity mPushDeviceInfoEntity;

    /**
     * Handles the codes posted by receiveSessionInfo, receiveChannelInfo and receiveIOCtrlData.
     * receiveIOCtrlData uses the IO-control message type as msg.what, so those types share this
     * switch with the session codes.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {  //main thread
        public void handleMessage(Message msg) {
            DeviceInfo devInfo = null;
            MyCamera camera = null;

            Bundle data = msg.getData();
            String strDID = data.getString("requestDevice");
            data.getByteArray("data");

            // Both lookups match the UUID from the bundle case-insensitively and keep the first
            // hit. A UUID that matches nothing leaves devInfo and camera null, so no entry
            // changes.
            for (int i = 0; i < DeviceList.size(); i++) {
                if (DeviceList.get(i).UUID.equalsIgnoreCase(strDID)) {
                    devInfo = DeviceList.get(i);
                    break;
                }
            }

            for (int i = 0; i < CameraList.size(); i++) {
                if (CameraList.get(i).getUUID().equalsIgnoreCase(strDID)) {
                    camera = CameraList.get(i);
                    break;
                }
            }

            switch (msg.what) {
                case 1:
                    // Code 1 marks an entry as connecting only while the session is still down, so
                    // a late code 1 after a successful connect does not downgrade the row.
                    if ((camera != null) && (!camera.isSessionConnected())) {
                        if (devInfo != null) {
                            devInfo.Status = getText(R.string.connstus_connecting).toString();
                            devInfo.Online = false;
                        }
                    }

                    break;
                case 2:
                    // Code 2 marks the entry as connected only if the camera confirms the session
                    // is up.
                    if ((camera != null) && (camera.isSessionConnected())) {
                        if (devInfo != null) {
                            devInfo.Status = getText(R.string.connstus_connected).toString();
                            devInfo.Online = true;
                        }
                    }
                    break;
                case 3:
                    // Codes 3 and 5 also close the camera session after updating the text. Codes
                    // 4, 6 and 8 only change the text and set Online to false. Any other code
                    // changes nothing in this switch.
                    if (devInfo != null) {
                        devInfo.Status = getText(R.string.connstus_disconnect).toString();
                        devInfo.Online = false;
                    }

                    if (camera != null) {
                        camera.disconnect();
                    }

                    break;
                case 4:
                    if (devInfo != null) {
                        devInfo.Status = getText(R.string.connstus_unknown_device).toString();
                        devInfo.Online = false;
                    }

                    break;
                case 5:
                    if (devInfo != null) {
                        devInfo.Status = getText(R.string.connstus_wrong_password).toString();
                        devInfo.Online = false;
                    }

                    if (camera != null) {
                        camera.disconnect();
                    }

                    break;
                case 6:
                    if (devInfo != null) {
                        devInfo.Status = getText(R.string.connstus_disconnect).toString();
                        devInfo.Online = false;
                    }

                    break;
                case 8:
                    if (devInfo != null) {
                        devInfo.Status = getText(R.string.connstus_connection_failed).toString();
                        devInfo.Online = false;
                    }

                    break;
            }

            // The session mode is copied after the switch, whichever code arrived.
            if (devInfo != null) {
                devInfo.Mode = camera.getSessionMode();
            }

            // The adapter redraws after every message, even when no entry matched.
            deviceRecycleadapter.onRefresh(CameraList, DeviceList);
            super.handleMessage(msg);
        }
    };


    /**
     * Inflates the layout only once, so later calls reuse rootView. The view lookups and the new
     * adapter run on every call, and the adapter is bound to the two static lists.
     */
    @Override
    public View initView() {
        if (rootView == null) {
            rootView = View.inflate(context, R.layout.fragment_device, null);
        }

        mIvMonitorState = (ImageView) rootView.findViewById(R.id.iv_device_monitor_state);
        mTvMonitorState = (TextView) rootView.findViewById(R.id.tv_device_monitor_state);

        tv_device_house_name = (TextView) rootView.findViewById(R.id.tv_device_house_name);
        mIvAdd = (ImageView) rootView.findViewById(R.id.iv_device_add);

        swipeToLoadLayout = (SwipeToLoadLayout) rootView.findViewById(R.id.swipeToLoadLayout);
        recyclerViewEevice = (RecyclerView) rootView.findViewById(R.id.swipe_target);
        LinearLayoutManager manager = new LinearLayoutManager(getActivity(), OrientationHelper.VERTICAL, false);
        deviceRecycleadapter = new DeviceRecycleAdapter(getActivity(), CameraList, DeviceList);
        recyclerViewEevice.setLayoutManager(manager);
        recyclerViewEevice.setAdapter(deviceRecycleadapter);
        recyclerViewEevice.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Inline playback stops once the playing row scrolls out of view. For example,
                // with rows 3 to 8 visible and row 2 playing, 2 < 3 and the video stops; with row
                // 5 playing it keeps going.
                if (!mIsPlay) {
                    return;
                }
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                int first = layoutManager.findFirstVisibleItemPosition();
                int last = layoutManager.findLastVisibleItemPosition();
                if (mCurrentPlayPosition < first) {
                    stopPlayVideo();
                } else if (mCurrentPlayPosition > last) {
                    stopPlayVideo();
                }
            }
        });
        return rootView;
    }

    /**
     * Starts from empty static lists and map, initialises MQTT, wires the listeners, requests the
     * device list and then registers for EventBus events.
     */
    @Override
    public void initData() {
        super.initData();

        // The lists are static and may still hold devices from an earlier fragment instance, so
        // they are emptied before the new load.
        if (CameraList.size() > 0) {
            CameraList.clear();
        }
        if (DeviceList.size() > 0) {
            DeviceList.clear();
        }
        if (deviceOnlineMap.size() > 0) {
            deviceOnlineMap.clear();
        }

        initMqtt();

        initEvent();

        int userUID = UtilSharedPreference.getIntValue(getActivity(), "USERUID");
        getDeviceId(BaseUrl.sServerUrl + "/app/getDeviceIdForApp", String.valueOf(userUID), false);

        // The guard avoids a second registration, which EventBus would reject, if initData runs
        // again for the same instance.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    private void initEvent() {
        // Item clicks from the adapter are ignored here; rows start live view and settings through
        // EventBus events instead.
        mIvAdd.setOnClickListener(this);
        swipeToLoadLayout.setOnRefreshListener(this);
        deviceRecycleadapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
            }
        });
    }

    /**
     * With an ACCOUNT value stored, adding a device is refused with a "not supported" toast. With
     * no account or an empty one, the Wi-Fi login flow opens.
     */
    @Override
    public void onClick(View v) {
        if (v.getId()==R.id.iv_device_add){
            Log.e("xdx",UtilSharedPreference.getStringValue(context, "ACCOUNT"));
            if (UtilSharedPreference.getStringValue(context, "ACCOUNT")!=null
                    && !UtilSharedPreference.getStringValue(context, "ACCOUNT").isEmpty()){
                ToastUtil.customToastView(context,getResources().getString(R.string.not_support));
            }else {
                JumpActivityManager.getInstance().jumWifiLoginActivity(getActivity());
            }

        }
    }

    /**
     * Unregisters from EventBus and then closes the session of each non-null camera in the shared
     * list. The list itself is left filled.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        if (CameraList != null && CameraList.size() > 0) {
            for (MyCamera cameraData : CameraList) {
                if (cameraData != null)
                    cameraData.disconnect();
            }
        }
    }

    /**
     * Refreshes the header with the stored nickname each time the fragment resumes, so a name
     * changed elsewhere shows on return.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (UtilSharedPreference.getStringValue(getActivity(), "NICKNAME") != null) {
            tv_device_house_name.setText(UtilSharedPreference.getStringValue(getActivity(), "NICKNAME"));
        }

    }

    /**
     * Pull-to-refresh runs the same request as initData. getDeviceId stops the spinner in both its
     * success and failure callbacks.
     */
    @Override
    public void onRefresh() {
        int userUID = UtilSharedPreference.getIntValue(getActivity(), "USERUID");
        getDeviceId(BaseUrl.sServerUrl + "/app/getDeviceIdForApp", String.valueOf(userUID), true);
    }

    /**
     * Static, so MqttLostMsg can run it again. It passes the server URL and credentials from
     * BaseUrl and the guid from Tools to the MqttHelper singleton.
     */
    private static void initMqtt() {
        String guid = Tools.getGuid(BaseApplication.getInstance());
        MqttHelper.getInstance().init(BaseApplication.getInstance(), BaseUrl.sMqttUrl, guid, BaseUrl.userName, BaseUrl.password);
    }

    /**
     * Clears the stored MQTT name map before the request; messageEventBus writes it again as
     * replies come in.
     */
    public void getDeviceId(String url, String uid, final boolean value) {
        UtilSharedPreference.saveString(context, "DEVICEONLINE", null);
        Map<String, String> params = new HashMap<>();
        params.put("uId", uid);
        OkHttp3Utils.getInstance().doPost(url, params, new GsonObjectCallback<GetDeviceIdBean>() {

            @Override
            public void onUi(GetDeviceIdBean getDeviceIdBean) {
                // A null reply leaves the current lists untouched and stops the refresh spinner.
                if (null == getDeviceIdBean) {
                    swipeToLoadLayout.setRefreshing(false);
                    return;
                } else {
                    // Clearing happens only for a successful reply. A reply with is_success other
                    // than 1 keeps the current list.
                    if (getDeviceIdBean.getIs_success() == 1 && CameraList.size()>0){
                        CameraList.clear();
                    }
                    if (getDeviceIdBean.getIs_success() == 1 && DeviceList.size()>0){
                       DeviceList.clear();
                    }
                    if (getDeviceIdBean.getIs_success() == 1 && deviceOnlineMap.size()>0){
                        deviceOnlineMap.clear();
                    }
                    swipeToLoadLayout.setRefreshing(false);
                    if (getDeviceIdBean.getIs_success() == 1) {
                        // A successful reply that carries an errorCode is treated as a lost login.
                        // The stored USERUID is reset to 0, the login screen opens and the host
                        // activity finishes, but only while the fragment is attached.
                        if (getDeviceIdBean.getErrorCode() != null && isAdded()) {
                            ToastUtil.customToastView(context, getResources().getString(R.string.Log_in_again));
                            UtilSharedPreference.saveInt(context, "USERUID", 0);
                            JumpActivityManager.getInstance().jumLoginActivity(context);
                            ScreenSwitch.finish(getActivity());
                        } else {
                            // One default bitmap is decoded per reload and shared by every new
                            // entry until DeviceFragmentRetrieveVideosMsg supplies a real
                            // snapshot.
                            Bitmap cacheSnapshot = BitmapFactory.decodeResource(context.getResources(), R.drawable.device_recycler_item_bg_video_default);
                            // The password seed is the stored USERUID unless ACCOUNT holds a
                            // non-zero number. For example, USERUID 42 with ACCOUNT "1005" gives
                            // "1005", while ACCOUNT "0" or an empty ACCOUNT keeps "42".
                            String tutkUiD = String.valueOf(UtilSharedPreference.getIntValue(context, "USERUID"));
                            String loginName = UtilSharedPreference.getStringValue(context,"ACCOUNT");
                            if (loginName!=null&&!loginName.isEmpty()&&Integer.parseInt(loginName)!=0){
                                tutkUiD = loginName;
                            }
                            // When no camera models are returned, the lists stay empty and the
                            // no-data view is shown.
                            if (getDeviceIdBean.getCameraModels()==null){
                                stopPlayVideo();
                                deviceRecycleadapter.onRefresh(CameraList, DeviceList);
                                showNoDataView();
                                return;
                            }
                            for (int i = 0; i < getDeviceIdBean.getCameraModels().size(); i++) {
                                GetDeviceIdBean.CameraModelsBean cameraModelsBean = getDeviceIdBean.getCameraModels().get(i);
                                // Models with a null or empty deviceId are skipped in both lists,
                                // which keeps CameraList and DeviceList index-aligned.
                                if (cameraModelsBean.getDeviceId() != null && cameraModelsBean.getDeviceId().length() > 0) {
                                    // The camera and the DeviceInfo receive the same password from
                                    // Tools.tutukPassWord, and the DeviceInfo takes the camera's
                                    // UUID, which the handler later uses for matching.
                                    mCam = new MyCamera(MainActivity.getInstance(), cameraModelsBean.getDeviceName(), cameraModelsBean.getDeviceId(), Constants.DEVICE_NAME, Tools.tutukPassWord(cameraModelsBean.getDeviceId(), tutkUiD));
                                    CameraList.add(mCam);
                                    dev = new DeviceInfo(mCam.getUUID(), cameraModelsBean.getDeviceName(), cameraModelsBean.getDeviceId(), Constants.DEVICE_NAME, Tools.tutukPassWord(cameraModelsBean.getDeviceId(), tutkUiD), context.getResources().getString(R.string.connstus_connecting), 0, 0, cacheSnapshot,context.getResources().getString(R.string.connstus_connecting), "0", DEFE, LUMI, CONT, SATU,FV, FH, "", "", VO, PT, FC, "", "", MUTE, LED, "",cameraModelsBean.getTopVersion(), cameraModelsBean.getVersionType(), cameraModelsBean.getSort(), "", "",CARSDEFE,PETSDEFE,armingArea,articleMonitor);
                                    DeviceList.add(dev);

                                }
                            }

                            // A CHECK is published only when MQTT is already connected and the UID
                            // is non-empty. Otherwise MqttReconnectMessageEvent sends it for every
                            // device later.
                            for (int i = 0; i < CameraList.size(); i++) {
                                if (mIsMqttConnected && !TextUtils.isEmpty(CameraList.get(i).getUID())) {
                                    getMqtt(true, CameraList.get(i).getUID());
                                }
                            }
                            // Inline playback stops before the adapter receives the rebuilt lists,
                            // whose positions may no longer match the playing row.
                            stopPlayVideo();
                            deviceRecycleadapter.onRefresh(CameraList, DeviceList);
                            if (DeviceList.size() <= 0) {
                                showNoDataView();
                            } else {
                                showNormalDataView();
                            }
                            // The rows saved here let handleMsgPush open a device from a
                            // notification without this list.
                            saveDeviceInfo2Database(DeviceList);

                        }
                    } else {
                        // A reply with is_success other than 1 keeps the old lists and only shows
                        // the server message while attached.
                        if (isAdded()){
                            ToastUtil.customToastView(context, getDeviceIdBean.getMessage());
                        }

                    }
                }

            }

            @Override
            public void onFailed(Call call, IOException e) {
                // On a failed request the spinner always stops, but the toast appears only when
                // NetWorkSpeedUtils reports no connection.
                swipeToLoadLayout.setRefreshing(false);
                if (!NetWorkSpeedUtils.isConnected()) {
                    ToastUtil.customToastView(getActivity(), getResources().getString(R.string.no_net));
                }
            }
        });


    }

    /**
     * Writes one entity per device. The TUTK password is copied from the device entry, so it
     * matches the one built in getDeviceId.
     */
    private void saveDeviceInfo2Database(List<DeviceInfo> mDevList) {
        // A null or empty list writes nothing, so a reload that yields no devices leaves the
        // earlier database rows as they were.
        if (null == mDevList || mDevList.size() == 0) {
            return;
        }
        List<DeviceInfoEntity> deviceInfoEntityList = new ArrayList<>();
        for (int i = 0; i < mDevList.size(); i++) {
            DeviceInfoEntity deviceInfoEntity = new DeviceInfoEntity();
            deviceInfoEntity.deviceId = mDevList.get(i).getUID();
            deviceInfoEntity.deviceUuid = mDevList.get(i).getUUID();
            deviceInfoEntity.deviceName = mDevList.get(i).getNickName();
            deviceInfoEntity.conn_status = mDevList.get(i).Status;
            deviceInfoEntity.deviceAccount = Constants.DEVICE_NAME;
            // The value is never empty, since it is an int converted to text. An unset UID gives
            // "0", and a password is still stored.
            String loginName = String.valueOf(UtilSharedPreference.getIntValue(context, "USERUID"));
            if (!TextUtils.isEmpty(mDevList.get(i).getUID()) && !TextUtils.isEmpty(loginName)) {
                deviceInfoEntity.devicePasseord = mDevList.get(i).getView_Password();
            }
            deviceInfoEntity.RES = mDevList.get(i).RES;
            deviceInfoEntity.FH = mDevList.get(i).FH;
            deviceInfoEntity.sort = mDevList.get(i).getSort();
            deviceInfoEntity.wareVersion = mDevList.get(i).getVER();
            deviceInfoEntity.channelIndex = mDevList.get(i).ChannelIndex;
            deviceInfoEntityList.add(deviceInfoEntity);
        }
        // All entities are handed to the database in one call after the loop.
        DeviceInfoDBUtils.insertAll(context, deviceInfoEntityList);
    }


    /**
     * Subscribes to "/PUB/" plus the UID at QoS 2, then publishes the text CHECK to the bare UID
     * as the topic. For UID "ABC" that means subscribing to "/PUB/ABC" and publishing to "ABC".
     */
    public static void getMqtt(boolean boo, String uid) {
        String uid_pub = "/PUB/" + uid;
        MqttHelper.getInstance().subscribe(uid_pub, 2);
        String send = "CHECK";
        MqttHelper.getInstance().publish(uid, send, false);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results from SettingActivity are handled. REQUEST_CODE_CAMERA_EDIT carries the
        // edited values back, and REQUEST_RESET_FACTORY reloads the whole list.
        if (requestCode == REQUEST_CODE_CAMERA_VIEW) {         //返回设置界面，是否需要重新赋值
            switch (resultCode) {
                case REQUEST_CODE_CAMERA_EDIT:
                    Bundle bundle = data.getExtras();

                    // The values land in instance fields first, so they also seed any entries
                    // built by the next getDeviceId call.
                    DEVICEID = bundle.getString("DEVICEID");
                    LUMI = bundle.getString("LUMI");
                    CONT = bundle.getString("CONT");
                    SATU = bundle.getString("SATU");
                    MUTE = bundle.getString("MUTE");
                    FV = bundle.getString("FV");
                    FH = bundle.getString("FH");
                    LED = bundle.getString("LED");
                    VO = bundle.getString("VO");
                    PT = bundle.getString("PT");
                    FC = bundle.getString("FC");
                    DEFE = bundle.getString("DEFE");
                    UTIME = bundle.getString("UTIME");
                    recordTime = bundle.getString("record_time");
                    CARSDEFE = bundle.getString("CARSDEFE");
                    PETSDEFE = bundle.getString("PETSDEFE");
                    armingArea = bundle.getString("armingArea");
                    articleMonitor = bundle.getString("articleMonitor");
                    // Every entry whose UID equals DEVICEID receives the returned values; an
                    // unmatched id changes no entry.
                    for (int i = 0; i < DeviceList.size(); i++) {
                        if (DeviceList.get(i).getUID().equals(DEVICEID)) {
                            DeviceList.get(i).setLUMI(LUMI);
                            DeviceList.get(i).setCONT(CONT);
                            DeviceList.get(i).setSATU(SATU);
                            DeviceList.get(i).setAUDIO(MUTE);
                            DeviceList.get(i).setFV(FV);
                            DeviceList.get(i).setFH(FH);
                            DeviceList.get(i).setLED(LED);
                            DeviceList.get(i).setVO(VO);
                            DeviceList.get(i).setPT(PT);
                            DeviceList.get(i).setFC(FC);
                            DeviceList.get(i).setDEFE(DEFE);
                            DeviceList.get(i).setRECORDTIME(recordTime);
                            DeviceList.get(i).setUTIME(UTIME);
                            DeviceList.get(i).setCARSDEFE(CARSDEFE);
                            DeviceList.get(i).setPETSDEFE(PETSDEFE);
                            DeviceList.get(i).setArticleMonitor(articleMonitor);
                            DeviceList.get(i).setArmingArea(armingArea);
                        }
                    }

                    // A CHECK goes to every device, not only the edited one, and each status reply
                    // is merged again by messageEventBus.
                    for (DeviceInfo camera : DeviceList) {
                        getMqtt(true, camera.getUID());
                    }
                    deviceRecycleadapter.onRefresh(CameraList, DeviceList);
                    break;

                case REQUEST_RESET_FACTORY:
                    int userUID = UtilSharedPreference.getIntValue(getActivity(), "USERUID");
                    getDeviceId(BaseUrl.sServerUrl + "/app/getDeviceIdForApp", String.valueOf(userUID), true);
                    break;


            }

        }

    }

    /**
     * Converts the camera's session result into a handler message keyed by the camera's UUID, so
     * list updates happen in handleMessage rather than in this callback.
     */
    public void receiveSessionInfo(MyCamera camera, int resultCode) {
        Bundle bundle = new Bundle();
        bundle.putString("requestDevice", camera.getUUID());

        Message msg = handler.obtainMessage();
        msg.what = resultCode;
        msg.setData(bundle);

        handler.sendMessage(msg);
    }

    /**
     * The channel number is stored in the bundle, but handleMessage reads only the UUID and the
     * code.
     */
    public void receiveChannelInfo(MyCamera camera, int avChannel, int resultCode) {
        Bundle bundle = new Bundle();
        bundle.putString("requestDevice", camera.getUUID());
        bundle.putInt("sessionChannel", avChannel);

        Message msg = handler.obtainMessage();
        msg.what = resultCode;
        msg.setData(bundle);
        handler.sendMessage(msg);
    }

    public void receiveIOCtrlData(MyCamera camera, int avChannel, int avIOCtrlMsgType, byte[] data) {
        Bundle bundle = new Bundle();
        bundle.putString("requestDevice", camera.getUUID());
        bundle.putInt("sessionChannel", avChannel);
        bundle.putByteArray("data", data);

        Message msg = handler.obtainMessage();
        msg.what = avIOCtrlMsgType;
        msg.setData(bundle);

        handler.sendMessage(msg);
    }

    /**
     * This list does not use the frame, decode and extra-info callbacks, so their bodies are
     * empty.
     */
    @Override
    public void receiveFrameAfterGLData(MyCamera camera, int avChannel, Bitmap glData) {
    }

    @Override
    public void receiveFrameData(MyCamera camera, int avChannel, Bitmap imgData) {


    }

    @Override
    public void receiveFrameInfo(MyCamera camera, int avChannel, long bitRate, int frameRate, int onlineNm, int frameCount, int incompleteFrameCount) {
    }

    @Override
    public void receiveFrameFromDecode(MyCamera camera, int avChannel, byte[] frameData, int frameMode, int width, int height, int datasize) {
    }

    @Override
    public void receiveExtraInfo(MyCamera camera, int channel, int recording, int second, int eventType) {
    }

    /**
     * Clearing mPushDeviceInfoEntity makes jumpToLiveViewActivity open the tapped row rather than
     * an earlier push target once permissions are granted.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onJumpToLiveViewActivityMessageEvent(MainActivityJumpToLiveVideoMessageEvent event) {
        mCurrentPosition = event.position;
        mIsEnterLiveViewItemPlay = event.isPlay;
        mPushDeviceInfoEntity = null;
        requestCameraPermission();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onJumToSettingActivityMessageEvent(MainActivityJumpToSettingMessageEvent event) {
        mCurrentPosition = event.position;
        Bundle bundle = new Bundle();
        // When DeviceList is empty, the event does nothing. Otherwise the event position indexes
        // both lists, which relies on their matching order.
        if (DeviceList == null || DeviceList.size() <= 0) {
            return;
        }
        DeviceInfo devinfo = DeviceList.get(mCurrentPosition);
        bundle.putString("deviceId", devinfo.getUID());
        bundle.putString("deviceName", devinfo.getNickName());

        bundle.putString("LUMI", devinfo.getLUMI());
        bundle.putString("CONT", devinfo.getCONT());
        bundle.putString("SATU", devinfo.getSATU());
        bundle.putString("MUTE", devinfo.getAUDIO());
        bundle.putString("FV", devinfo.getFV());
        bundle.putString("FH", devinfo.getFH());
        bundle.putString("LED", devinfo.getLED());
        bundle.putString("VER", devinfo.getVER());
        bundle.putString("VO", devinfo.getVO());
        bundle.putString("PT", devinfo.getPT());
        bundle.putString("FC", devinfo.getFC());
        bundle.putString("NFS", devinfo.getNFS());
        bundle.putString("UTIME", devinfo.getUTIME());

        bundle.putString("firmware_latest_version", devinfo.getFirmwareLatestVersion());
        bundle.putString("version_type", devinfo.getVersionType());
        bundle.putString("sort", devinfo.getSort());
        bundle.putString("record_time", devinfo.getRECORDTIME());
        bundle.putInt("cover_channel", devinfo.getChannelIndex());
        bundle.putString("tutk_aac", devinfo.getView_Account());
        bundle.putString("tutk_pwd", devinfo.getView_Password());
        bundle.putString("rtsp_address", devinfo.getRtsp());
        bundle.putString("CARSDEFE", devinfo.getCARSDEFE());
        bundle.putString("PETSDEFE", devinfo.getPETSDEFE());
        bundle.putString("articleMonitor", devinfo.getArticleMonitor());
        bundle.putString("armingArea", devinfo.getArmingArea());
        bundle.putString("DEFE", devinfo.getDEFE());
        bundle.putString("ENCODE_FORMAT", devinfo.getSET_ENCODE_H265());
        bundle.putString("LAN_MODE", devinfo.getSET_LAN_MODE());

        Intent intent = new Intent();
        intent.putExtras(bundle);
        intent.setClass(getActivity(), SettingActivity.class);

        // The sticky camera event is posted before the online check, so SettingActivity can pick
        // it up on start. It is posted even when the device is offline and settings do not open.
        CameraEventBus busCG = new CameraEventBus();
        busCG.setCamera(CameraList.get(mCurrentPosition));
        EventBus.getDefault().postSticky(busCG);

        // Settings open only for devices that MQTT reported ONLINE.
        if ("ONLINE".equals(devinfo.getSTATE())) {
            startActivityForResult(intent, REQUEST_CODE_CAMERA_VIEW);
        } else {
            ToastUtil.customToastView(getActivity(), getString(R.string.device_not_online));
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onJumRetrievalDeviceActivity(MainActivityJumpToLanModelMessageEvent event) {
        mCurrentPosition = event.position;
        //判断是否安全验证是否失败超过最大次数
        double errorResetNums = LanModeSafetyVerifyUtils.getGestureErrorResetTimeMillis(context);
        // A positive value means a lockout is still running; it is shown in whole minutes rounded
        // up. For example, 90,000 ms gives 90000 / 60 / 1000 = 1.5, which rounds up to 2 minutes.
        if (errorResetNums > 0) {
            String tooMany = getResources().getString(R.string.too_many_attempts, (int) Math.ceil(errorResetNums / 60 / 1000), getResources().getString(R.string.minutes));
            ToastUtil.customToastView(context, tooMany);
        } else {
            String accountName = UtilSharedPreference.getStringValue(context, "USERNAME");
            // The account name, this phone's identifier and the selected device's UID go to
            // isPermissions, which decides which verification screen to open.
            String only_identify_id = DeviceIdUtil.getDeviceId(context);
            String deviceId = DeviceList.get(mCurrentPosition).getUID();
            isPermissions(BaseUrl.getUrl("/version_2/app/isPermissions"), accountName, only_identify_id, deviceId);
        }
    }


    /**
     * Checks camera permission first and then microphone permission, and opens live view only
     * after both. A missing permission is requested, and onRequestPermissionsResult resumes the
     * chain.
     */
    private void requestCameraPermission() {
        if (PermissionUtils.hasSelfPermissions(context, CAMERA)) {
            requestMicrophonePermission();
        } else {
            PermissionUtils.requestPermissions(DeviceFragment.this, REQUEST_PERMISSION_CAMERA, CAMERA);
        }
    }

    private void requestMicrophonePermission() {
        if (PermissionUtils.hasSelfPermissions(context, RECORD_AUDIO)) {
            jumpToLiveViewActivity();
        } else {
            PermissionUtils.requestPermissions(DeviceFragment.this, REQUEST_PERMISSION_RECORD_AUDIO, RECORD_AUDIO);
        }
    }

    private void jumpToLiveViewActivity() {
        // A pending push target takes priority over the list row. It is cleared before use so that
        // a later list tap cannot open it again.
        if (mPushDeviceInfoEntity != null) {
            DeviceInfoEntity pushEntity = mPushDeviceInfoEntity;
            mPushDeviceInfoEntity = null;
            jumpLiveViewActivityByPush(pushEntity);
            return;
        }
        Bundle bundle = new Bundle();
        DeviceInfo devinfo = DeviceList.get(mCurrentPosition);
        bundle.putString("dev_uid", devinfo.UID);
        bundle.putString("dev_uuid", devinfo.UUID);
        bundle.putString("dev_nickname", devinfo.NickName);
        bundle.putString("conn_status", devinfo.Status);
        bundle.putString("view_acc", devinfo.View_Account);
        bundle.putString("view_pwd", devinfo.View_Password);
        bundle.putInt("camera_channel", devinfo.ChannelIndex);
        bundle.putString("dev_res", devinfo.RES);
        bundle.putString("des_fh", devinfo.FH);
        // The list path always passes isPlay false, while jumpLiveViewActivityByPush passes
        // mIsEnterLiveViewItemPlay.
        bundle.putBoolean("isPlay", false);
        bundle.putString("sort", devinfo.getSort());
        bundle.putString("currentVersion", devinfo.getVER());
        Intent intent = new Intent();
        intent.putExtras(bundle);
        intent.setClass(getActivity(), LiveViewActivity.class);
        startActivity(intent);
    }

    /**
     * A grant moves to the next step: camera leads to the microphone check, and microphone leads
     * to live view. On denial, a rationale dialog appears if the system allows asking again,
     * otherwise a never-ask dialog. Either dialog's button sets the adapter's needReattach flag.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case REQUEST_PERMISSION_CAMERA:
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    requestMicrophonePermission();
                } else {
                    if (PermissionUtils.shouldShowPermissionRationale(this, permissions)) {
                        PermissionUtils.showRationaleDialog(DeviceFragment.this, REQUEST_PERMISSION_CAMERA,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        deviceRecycleadapter.setNeedReattach(true);
                                    }
                                }, getString(R.string.permission_camera), getString(R.string.permission_camera_desc), permissions);
                    } else {
                        PermissionUtils.showNeverAskRationaleDialog(getActivity(), false,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        deviceRecycleadapter.setNeedReattach(true);
                                    }
                                }, getString(R.string.permission_camera), getString(R.string.permission_camera_desc));
                    }
                }
                break;
            case REQUEST_PERMISSION_RECORD_AUDIO:
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    jumpToLiveViewActivity();
                } else {
                    if (PermissionUtils.shouldShowPermissionRationale(this, permissions)) {
                        PermissionUtils.showRationaleDialog(DeviceFragment.this, REQUEST_PERMISSION_RECORD_AUDIO,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        deviceRecycleadapter.setNeedReattach(true);
                                    }
                                }, getString(R.string.permission_record_audio), getString(R.string.permission_record_audio_desc),
                                permissions);
                    } else {
                        PermissionUtils.showNeverAskRationaleDialog(getActivity(), false,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        deviceRecycleadapter.setNeedReattach(true);
                                    }
                                }, getString(R.string.permission_record_audio), getString(R.string.permission_record_audio_desc));
                    }
                }
                break;
        }
    }

    /**
     * Sticky, so a status message posted before this fragment registered is still delivered. Each
     * entry whose UID matches the parsed UID takes every reported field, and its names are added
     * to deviceOnlineMap, which is saved as JSON on every match.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void messageEventBus(MqttMessage msg) {
        Log.e("mqtt", "mqtt :" + msg.toString());
        try {
            Gson gson = new Gson();
            DeviceOnline deviceOnline = gson.fromJson(msg.toString(), DeviceOnline.class);
            for (int i = 0; i < DeviceList.size(); i++) {
                if (DeviceList.get(i).UID.equals(deviceOnline.getUID())) {
                    DeviceMsg deviceMsg = new DeviceMsg(deviceOnline.getUID(), deviceOnline.getENNAME(), deviceOnline.getCNNAME());
                    deviceOnlineMap.put(deviceOnline.getUID(), deviceMsg);
                    String json = gson.toJson(deviceOnlineMap);
                    UtilSharedPreference.saveString(context, "DEVICEONLINE", json);
                    DeviceList.get(i).setUID(deviceOnline.getUID());
                    DeviceList.get(i).setSTATE(deviceOnline.getSTATE());
                    DeviceList.get(i).setYSGN(deviceOnline.getYSGN());
                    DeviceList.get(i).setDEFE(deviceOnline.getDEFE());
                    DeviceList.get(i).setLUMI(deviceOnline.getLUMI());
                    DeviceList.get(i).setCONT(deviceOnline.getCONT());
                    DeviceList.get(i).setSATU(deviceOnline.getSATU());
                    DeviceList.get(i).setAUDIO(deviceOnline.getAUDIO());
                    DeviceList.get(i).setFV(deviceOnline.getFV());
                    DeviceList.get(i).setFH(deviceOnline.getFH());
                    DeviceList.get(i).setLED(deviceOnline.getLED());
                    DeviceList.get(i).setVER(deviceOnline.getVER());
                    DeviceList.get(i).setRES(deviceOnline.getRES());
                    DeviceList.get(i).setPT(deviceOnline.getPT());
                    DeviceList.get(i).setFC(deviceOnline.getFC());
                    DeviceList.get(i).setSD_STATE(deviceOnline.getSD_STATE());
                    DeviceList.get(i).setNFS(deviceOnline.getNFS());
                    DeviceList.get(i).setUTIME(deviceOnline.getUTIME());
                    DeviceList.get(i).setRECORDTIME(deviceOnline.getRECORDTIME());
                    DeviceList.get(i).setRtsp(deviceOnline.getRTSP());
                    DeviceList.get(i).setCARSDEFE(deviceOnline.getCARSDEFE());
                    DeviceList.get(i).setPETSDEFE(deviceOnline.getPETSDEFE());
                    // The USNWYJ_SHOW and UWPJK_SHOW fields fill armingArea and articleMonitor,
                    // which settings later receive under those names.
                    DeviceList.get(i).setArmingArea(deviceOnline.getUSNWYJ_SHOW());
                    DeviceList.get(i).setArticleMonitor(deviceOnline.getUWPJK_SHOW());
                    DeviceList.get(i).setDEFE(deviceOnline.getDEFE());
                    DeviceList.get(i).setSET_ENCODE_H265(deviceOnline.getSET_ENCODE_H265());
                    DeviceList.get(i).setSET_LAN_MODE(deviceOnline.getSET_LAN_MODE());

                }

            }
            // After merging, the list redraws, the rows are saved and the sticky event is removed
            // so it is not delivered again. On a JSON syntax error only a log line is written, and
            // the sticky event stays.
            deviceRecycleadapter.onRefresh(CameraList, DeviceList);
            saveDeviceInfo2Database(DeviceList);
            EventBus.getDefault().removeStickyEvent(msg);
        } catch (JsonSyntaxException e) {
            LogUtils.e("JsonSyntaxException=" + e);
        }
    }

    /**
     * Another screen asks for a reload; this runs the same request as initData.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMainActivityRefreshMessageEvent(DeviceFragmentRefreshMessageEvent event) {
        int userUID = UtilSharedPreference.getIntValue(getContext(), "USERUID");
        getDeviceId(BaseUrl.sServerUrl + "/app/getDeviceIdForApp", String.valueOf(userUID), false);
    }

    /**
     * Live view returns a snapshot and a selected channel. They are applied only when the bytes
     * are non-empty, and only to the first entry whose UUID and UID both match.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void DeviceFragmentRetrieveVideosMsg(DeviceFragmentRetrieveVideosMessageEvent event) {
        dev_uuid = event.getmDevUUID();
        dev_uid = event.getmDevUID();
        channelIndex = event.getmSelectedChannel();
        byts = event.getPhotos();

        if (byts != null && byts.length > 0) {
            snapshot = Tools.Bytes2Bitmap(byts);

            for (int i = 0; i < DeviceList.size(); i++) {
                if (dev_uuid.equals(DeviceList.get(i).UUID) && dev_uid.equals(DeviceList.get(i).UID)) {
                    DeviceList.get(i).ChannelIndex = channelIndex;
                    // If the bytes do not decode, the entry keeps its previous snapshot, but the
                    // channel is still updated.
                    if (snapshot != null) {
                        DeviceList.get(i).Snapshot = snapshot;
                    }
                    break;
                }

            }
        }
        // These fields get the same list objects, not copies, so they change along with the static
        // lists.
        cacheCameraList = CameraList;
        cacheDeviceList = DeviceList;
        deviceRecycleadapter.onRefresh(CameraList, DeviceList);
        EventBus.getDefault().removeStickyEvent(event);
    }

    /**
     * Acts only while mIsPlay is set, so repeated calls from scroll, hide, stop and reload ask the
     * adapter to stop at most once per playback.
     */
    private void stopPlayVideo() {
        if (mIsPlay) {
            LogUtils.e("DeviceFragment.....stopPlayVideo.......");
            deviceRecycleadapter.stopPlayVideo();
            mIsPlay = false;
        }
    }

    /**
     * On a lost MQTT connection, the helper is initialised again and every device is
     * re-subscribed. mIsMqttConnected is left as it was.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void MqttLostMsg(MqttLostMessageEvent event) {
        initMqtt();
        for (DeviceInfo camera : DeviceList) {
            getMqtt(true, camera.getUID());
        }

        EventBus.getDefault().removeStickyEvent(event);


    }

    /**
     * Marks MQTT as connected, so later reloads subscribe right away, and subscribes every device
     * currently listed.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void MqttReconnectMessageEvent(MqttReconnectMessageEvent event) {

        mIsMqttConnected = true;
        for (DeviceInfo camera : DeviceList) {
            getMqtt(true, camera.getUID());
        }

        EventBus.getDefault().removeStickyEvent(event);
    }

    /**
     * The adapter reports inline playback here. The position feeds the scroll check, and the flag
     * feeds stopPlayVideo.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPlayVideoMessageEvent(DeviceFragmentPlayVideoMessageEvent event) {
        mIsPlay = event.isPlay;
        mCurrentPlayPosition = event.position;
    }

    /**
     * When live view reports that it was playing, the adapter is told to reattach its player and
     * the keep-playing flag is cleared, so a later onStop can stop playback again.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void retrieveLiveViewPlayStatusMessageEvent(DeviceFragmentRetrieveLiveViewPlayStatusMessageEvent event) {
        if (event.isPlay) {
            mIsEnterLiveViewItemPlay = false;
            deviceRecycleadapter.setNeedReattach(true);
        }
        EventBus.getDefault().removeStickyEvent(event);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) {
            stopPlayVideo();
        }
    }

    /**
     * Playback keeps running across onStop only when live view was entered from a playing row;
     * otherwise leaving the screen stops it.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (!mIsEnterLiveViewItemPlay) {
            stopPlayVideo();
        }
    }

    /**
     * Connection errors show a toast only while the fragment is resumed. Types other than the five
     * listed are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void ConnectEvent(ConnectEvent event) {
        if (isResumed()) {
            if (event.type.equals("SessionID reach Maximum")) {
                ToastUtil.customToastView(getActivity(), getString(R.string.tutk_iotc_er_exceed_max_session));
            } else if (event.type.equals("SessionID")) {
                ToastUtil.customToastView(getActivity(), getString(R.string.failed_to_get_SessionID));
            } else if (event.type.equals("ConnectByUID")) {
                ToastUtil.customToastView(getActivity(), getString(R.string.tutk_failed_to_connect_by_uid));
            } else if (event.type.equals("ClientStart wrong pwd")) {
                ToastUtil.customToastView(getActivity(), getString(R.string.tutk_av_er_wrong_viewaccorpwd));
            } else if (event.type.equals("ClientStart")) {
                ToastUtil.customToastView(getActivity(), getString(R.string.connstus_connection_failed));
            }
        }
    }

    /**
     * Show no data view.
     */
    private void showNoDataView() {
        // The ViewStub is inflated on first use, and later calls only make the inflated view
        // visible again. Its refresh text hides it, shows the list and puts the layout into the
        // refreshing state.
        swipeToLoadLayout.setVisibility(View.GONE);
        if (mNoDataView == null) {
            mNoDataView = ((ViewStub) rootView.findViewById(R.id.view_stub_device_no_data)).inflate();
            TextView refresh = (TextView) mNoDataView.findViewById(R.id.tv_device_no_data_refresh);
            refresh.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mNoDataView.setVisibility(View.GONE);
                    swipeToLoadLayout.setVisibility(View.VISIBLE);
                    swipeToLoadLayout.setRefreshing(true);
                }
            });
        } else {
            mNoDataView.setVisibility(View.VISIBLE);
        }
    }

    private void showNormalDataView() {
        if (mNoDataView != null) {
            mNoDataView.setVisibility(View.GONE);
        }
        swipeToLoadLayout.setVisibility(View.VISIBLE);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleData(final BroadcastReceiverMessageEvent event) {

        // The alert icon shows only for a non-zero notification id together with the "undown"
        // state; any other combination shows the no-alert text.
        if (event.getNotifactionId() == 0 || !"undown".equals(event.getIsDown())) {
            mIvMonitorState.setVisibility(View.GONE);
            mTvMonitorState.setText(getResources().getString(R.string.no_alert));
        } else {
            mIvMonitorState.setVisibility(View.VISIBLE);
            mTvMonitorState.setText(getResources().getString(R.string.monitoring_changed));
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void connectStateChangeMessageEvent(ChangeConnectStateMessageEvent event) {
        // State 2 marks the row at mCurrentPosition as ONLINE and redraws only if the row was not
        // ONLINE already.
        int state = event.isState();
        if (state == 2) {
            if (DeviceList != null && DeviceList.size() > 0) {
                if (!DeviceList.get(mCurrentPosition).STATE.equals("ONLINE")) {
                    DeviceList.get(mCurrentPosition).setSTATE("ONLINE");
                    deviceRecycleadapter.onRefresh(CameraList, DeviceList);
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onLanModeAuthenticatedEvent(LanModeAuthenticatedEvent event) {
        // The sticky event is removed before it is handled, so it takes effect once. A successful
        // check toggles LAN mode only if the device id still matches the selected row.
        EventBus.getDefault().removeStickyEvent(event);
        if (event.isAuthenticated()) {
            String deviceId = event.getDeviceId();
            if (deviceId.equals(DeviceList.get(mCurrentPosition).getUID())) {
                String lanMode = DeviceList.get(mCurrentPosition).getSET_LAN_MODE();
                setLanMode(deviceId, lanMode);
            }
        } else {
            // A failed check locks LAN mode for two hours: 60 * 60 * 1000 * 2 = 7,200,000 ms. The
            // toast shows this as 120 minutes, and onJumRetrievalDeviceActivity refuses new
            // attempts until the time is over.
            double defaultTime = 60 * 60 * 1000 * 2;
            LanModeSafetyVerifyUtils.saveGestureErrorResetTime(context, (long) defaultTime);
            String tooMany = String.format(context.getResources().getString(R.string.too_many_attempts), 120, context.getResources().getString(R.string.minutes));
            ToastUtil.customToastView(context, tooMany);
        }
    }

    private void setLanMode(String deviceId, String lanMode) {
        // Sends the opposite of the current mode: "0" publishes SET_LAN_MODE,1 and "1" publishes
        // SET_LAN_MODE,0. Any other value sends nothing.
        if ("0".equals(lanMode)) {
            MqttHelper.getInstance().publish(deviceId, "SET_LAN_MODE,1");
        } else if ("1".equals(lanMode)) {
            MqttHelper.getInstance().publish(deviceId, "SET_LAN_MODE,0");
        }
    }

    /**
     * Asks the server whether this terminal holds the permission, then starts the matching verification.
     */
    private void isPermissions(String url, String loginName, String uniqueIdentify, String deviceId) {
        // The terminal name is the Bluetooth name from secure settings, or Build.DEVICE when that
        // setting is null.
        Map<String, String> map = new HashMap<>();
        map.put("loginName", loginName);
        String deviceName = Settings.Secure.getString(context.getContentResolver(), "bluetooth_name") == null ? Build.DEVICE : Settings.Secure.getString(context.getContentResolver(), "bluetooth_name");
        map.put("terminalName", deviceName);
        map.put("uniquelyIdentifies", uniqueIdentify);
        OkHttp3Utils.getInstance().doPost(BaseUrl.getUrl("/version_2/app/isPermissions"), map, new GsonObjectCallback<PrivacyPermissionBean>() {
            @Override
            public void onUi(PrivacyPermissionBean privacyPermissionBean) {
                // An errorCode means the login has expired and takes the same re-login path as
                // getDeviceId. is_success 0 shows the server message, and is_success 1 goes on to
                // the data flag.
                if (privacyPermissionBean.getErrorCode() != null) {
                    ToastUtil.customToastView(context, context.getResources().getString(R.string.Log_in_again));
                    UtilSharedPreference.saveInt(context, "USERUID", 0);
                    JumpActivityManager.getInstance().jumLoginActivity(context);
                    ScreenSwitch.finish((Activity) context);
                } else if (privacyPermissionBean.getIs_success() == 0) {
                    ToastUtil.customToastView(context, privacyPermissionBean.getMessage());
                } else if (privacyPermissionBean.getIs_success() == 1) {
                    // If the terminal lacks the permission, the retrieval page opens with flag 1
                    // and no local verification runs.
                    if (!privacyPermissionBean.getData()) {
                        Bundle bundle = new Bundle();
                        bundle.putString("deviceId", deviceId);
                        bundle.putInt("key_page_flag", 1);
                        JumpActivityManager.getInstance().jumRetrievalDeviceActivity(context, bundle);
                        return;
                    }
                    // Fingerprint verification is switched off when the phone reports no
                    // fingerprint, so it cannot be selected below.
                    if (!FingerprintUtils.hasFingerprint(context)) {
                        LanModeSafetyVerifyUtils.openFingerprintVerify(context, false);
                    }

                    boolean isOpenFingerprintVerify = LanModeSafetyVerifyUtils.isOpenFingerprintVerify(context);
                    boolean isOpenGestureVerify = LanModeSafetyVerifyUtils.isOpenGestureVerify(context);
                    boolean isIgnoreGestureVerify = LanModeSafetyVerifyUtils.isIgnoreGesture(context);

                    // With neither gesture nor fingerprint verification on, an ignored gesture
                    // setup counts as passed and the authenticated event is posted at once;
                    // otherwise the nine-point lock setup opens. If either check is on, the safety
                    // password screen opens with flag 0.
                    if (!isOpenGestureVerify && !isOpenFingerprintVerify) {
                        if (isIgnoreGestureVerify) {
                            EventBus.getDefault().postSticky(new LanModeAuthenticatedEvent(deviceId, true));
                        } else {
                            Bundle bundle = new Bundle();
                            bundle.putString("key_deviceid", deviceId);
                            bundle.putInt("key_page_flag", 1);
                            JumpActivityManager.getInstance().jumpSettingNineLockActivity(context, bundle);
                        }

                    } else {
                        Bundle bundle = new Bundle();
                        bundle.putString("key_deviceid", deviceId);
                        bundle.putInt("key_page_flag", 0); //0为验证安全密码
                        JumpActivityManager.getInstance().jumpSafetyPwdVerifyActivity(context, bundle);

                    }
                }
            }

            @Override
            public void onFailed(Call call, IOException e) {
                if (!NetWorkSpeedUtils.isConnected()) {
                    ToastUtil.customToastView(context, context.getString(R.string.no_net));
                }
            }
        });
    }


    /**
     * Sticky, so a push that arrives before registration is still handled. It is removed after
     * handling so it opens live view only once.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onMessagePush(MessagePushEvent event) {
        handleMsgPush(event.deviceId, event.deviceName);
        EventBus.getDefault().removeStickyEvent(event);
    }

    private void handleMsgPush(final String deviceId, String deviceName) {
        // The database row is read 500 ms later on a Handler created on the calling thread, and
        // that row is then used to open live view.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                DeviceInfoEntity deviceInfoEntity = DeviceInfoDBUtils.getDeviceInfoByDeviceId(getActivity(), deviceId);
                jumpLiveViewActivityByPush(deviceInfoEntity);
            }
        }, 500);
    }

    private void jumpLiveViewActivityByPush(DeviceInfoEntity deviceInfoEntity) {
        // Both permissions must already be granted to open live view at once. Otherwise the entity
        // is kept and the first missing permission is requested.
        if (PermissionUtils.hasSelfPermissions(context, CAMERA)) {
            if (PermissionUtils.hasSelfPermissions(context, RECORD_AUDIO)) {
                Bundle bundle = new Bundle();
                bundle.putString("dev_uid", deviceInfoEntity.deviceId);
                bundle.putString("dev_uuid", deviceInfoEntity.deviceUuid);
                bundle.putString("dev_nickname", deviceInfoEntity.deviceName);
                bundle.putString("conn_status", deviceInfoEntity.conn_status);
                bundle.putString("view_acc", deviceInfoEntity.deviceAccount);
                bundle.putString("view_pwd", deviceInfoEntity.devicePasseord);
                bundle.putInt("camera_channel", deviceInfoEntity.channelIndex);
                bundle.putString("dev_res", deviceInfoEntity.RES);
                bundle.putString("des_fh", deviceInfoEntity.FH);
                bundle.putBoolean("isPlay", mIsEnterLiveViewItemPlay);
                bundle.putString("sort", deviceInfoEntity.sort);
                bundle.putString("currentVersion", deviceInfoEntity.wareVersion);
                Intent intent = new Intent();
                intent.putExtras(bundle);
                intent.setClass(getActivity(), LiveViewActivity.class);
                startActivity(intent);
            } else {
                // A permission granted here leads to jumpToLiveViewActivity, which opens the
                // pushed device kept in mPushDeviceInfoEntity.
                mPushDeviceInfoEntity = deviceInfoEntity;
                PermissionUtils.requestPermissions(DeviceFragment.this, REQUEST_PERMISSION_RECORD_AUDIO, RECORD_AUDIO);
            }
        } else {
            // After camera permission is granted, the chain still asks for the microphone before
            // jumpToLiveViewActivity opens this saved entity.
            mPushDeviceInfoEntity = deviceInfoEntity;
            PermissionUtils.requestPermissions(DeviceFragment.this, REQUEST_PERMISSION_CAMERA, CAMERA);
        }
    }
}
