/*
 * The screen is built in code: a TitleLayout above a single-choice ListView of 27 zone strings.
 * The phone's zone is matched by turning its id into a GMT string with TimeZoneUtils and looking
 * it up in the list. The camera is not passed in the intent; it comes from a sticky
 * SettingActivityCameraEventBus received while the screen is started. Without network or without
 * that camera, a choice only shows a toast. The command text is wrapped by MqttHelper.publishTutk
 * and sent as bytes on the channel taken from "cover_channel".
 */
package com.garnevan.aicamera.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.garnevan.aicamera.R;
import com.garnevan.aicamera.base.BaseActivity;
import com.garnevan.aicamera.eventBusEvent.SettingActivityCameraEventBus;
import com.garnevan.aicamera.mqtt.MqttHelper;
import com.garnevan.aicamera.utils.NetWorkSpeedUtils;
import com.garnevan.aicamera.utils.TimeZoneUtils;
import com.garnevan.aicamera.utils.ToastUtil;
import com.garnevan.aicamera.view.TitleLayout;
import com.tutk.MyIOTC.MyCamera;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Network timing: picks the camera's time zone from the whole-hour offsets GMT-12:00 to GMT+14:00
 * (the phone's own zone is preselected when it is one of them). A choice sends
 * "TIMEZONE,<GMT+hh:mm>" over the camera's command channel (800) and closes the screen.
 */
public class SelectTimeZoneActivity extends BaseActivity implements TitleLayout.OnLeftViewClickListener {
    /**
     * Stays empty when the intent has no extras; passed to publishTutk with each command.
     */
    private String deviceId = "";
    private int mSelectedChannel = 0;
    /**
     * Set by the sticky camera event that SettingActivity posts.
     */
    private MyCamera mCamera;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            deviceId = bundle.getString("deviceId", "");
            mSelectedChannel = bundle.getInt("cover_channel", 0);
        }
        final List<String> zones = new ArrayList<>();
        // Inclusive at both ends: -12 gives "GMT-12:00", 0 gives "GMT+00:00", 5 gives "GMT+05:00".
        for (int hour = -12; hour <= 14; hour++) {
            zones.add(String.format(Locale.US, "GMT%c%02d:00", hour < 0 ? '-' : '+', Math.abs(hour)));
        }

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        TitleLayout title = new TitleLayout(this);
        title.setLeftText(R.string.l2_back);
        title.setMiddleText(R.string.l2_network_timing);
        title.setOnLeftViewClickListener(this);
        // Title height of 48 dp, converted to pixels.
        root.addView(title, ViewGroup.LayoutParams.MATCH_PARENT, (int) (48 * getResources().getDisplayMetrics().density));
        ListView listView = new ListView(this);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_single_choice, zones));
        // indexOf returns -1 when the formatted phone zone is not in the list, and then no row is
        // checked.
        int current = zones.indexOf(TimeZoneUtils.createGmtOffsetString(TimeZone.getDefault().getID()));
        if (current >= 0) {
            listView.setItemChecked(current, true);
            // Scrolls the list so that the checked row is on screen.
            listView.setSelection(current);
        }
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                setTimeZone(zones.get(position));
            }
        });
        root.addView(listView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        setContentView(root);
    }

    private void setTimeZone(String zone) {
        // The network check comes first, so offline shows no_net even when no camera has arrived.
        if (!NetWorkSpeedUtils.isConnected()) {
            ToastUtil.customToastView(context, getString(R.string.no_net));
            return;
        }
        if (mCamera == null) {
            ToastUtil.customToastView(context, getString(R.string.device_not_online));
            return;
        }
        // The payload is the string returned by publishTutk, encoded with the platform default
        // charset.
        mCamera.TK_sendIOCtrlToChannel(mSelectedChannel, 800,
                MqttHelper.getInstance().publishTutk("TIMEZONE," + zone, deviceId, true).getBytes());
        // Success is shown as soon as the command is handed over; no reply from the camera is
        // awaited.
        ToastUtil.customToastView(context, getString(R.string.successfully_modified));
        finish();
    }

    @Override
    public void onLeftViewClick(View v) {
        finish();
    }

    @Override
    protected void onStart() {
        // Registering here delivers an already posted sticky camera event straight away.
        super.onStart();
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // While stopped, no events arrive, and mCamera keeps its last value.
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onGetCameraMsg(SettingActivityCameraEventBus event) {
        mCamera = event.getCamera();
    }
}
