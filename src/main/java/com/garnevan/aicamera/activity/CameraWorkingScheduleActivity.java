/*
 * Edits the camera's working hours with an all-day switch and two tappable rows holding the start
 * and end times, all built in code rather than from a layout. The UTIME extra seeds both the
 * switch and the times. Choices from the TimePickerDialog only change the fields and the rows'
 * text, until the save button sends the value through mCamera and records it in deviceUTIME.
 * mCamera comes from a sticky EventBus event received while the activity is started, and save
 * refuses to send without it or without a network. The back key, the title's back button and a
 * successful save all pass through onBackPressed, which returns deviceUTIME.
 */
package com.garnevan.aicamera.activity;

import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.TimePicker;

import com.garnevan.aicamera.R;
import com.garnevan.aicamera.base.BaseActivity;
import com.garnevan.aicamera.eventBusEvent.SettingActivityCameraEventBus;
import com.garnevan.aicamera.mqtt.MqttHelper;
import com.garnevan.aicamera.utils.NetWorkSpeedUtils;
import com.garnevan.aicamera.utils.ToastUtil;
import com.garnevan.aicamera.view.TitleLayout;
import com.tutk.MyIOTC.MyCamera;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.Locale;

/**
 * The camera's working hours. UTIME "0" means it works all day; otherwise it holds the daily
 * working time as "HH:mm-HH:mm", outside of which the camera is in privacy mode. Saving sends
 * "UTIME,<value>" over the camera's command channel (800); leaving returns deviceId and UTIME to
 * SettingActivity with RESULT_OK.
 */
public class CameraWorkingScheduleActivity extends BaseActivity implements TitleLayout.OnLeftViewClickListener {
    /**
     * Returned unchanged in the result, alongside the value.
     */
    private String deviceId = "";
    /**
     * Last value sent to the camera. It changes only in save, so leaving without saving returns
     * the value that came in.
     */
    private String deviceUTIME = "0";
    /**
     * Channel the command is sent on, read from the cover_channel extra.
     */
    private int mSelectedChannel = 0;
    /**
     * Set by the sticky camera event that SettingActivity posts.
     */
    private MyCamera mCamera;
    private Switch allDaySwitch;
    private TextView tvStart, tvEnd;
    /**
     * Defaults used when UTIME holds no range. Both fields are always two-digit HH:mm, which
     * pickTime relies on when parsing.
     */
    private String startTime = "08:00", endTime = "20:00";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            deviceId = bundle.getString("deviceId", "");
            deviceUTIME = bundle.getString("UTIME", "0");
            mSelectedChannel = bundle.getInt("cover_channel", 0);
        }
        // A stored schedule such as "22:00-07:00" fills the two times; anything else keeps the defaults.
        String[] hours = deviceUTIME == null ? new String[0] : deviceUTIME.split("-");
        // Each part must be exactly two digits, a colon and two digits. "8:00-20:00" or "0" leave
        // the defaults in place.
        if (hours.length == 2 && hours[0].matches("\\d{2}:\\d{2}") && hours[1].matches("\\d{2}:\\d{2}")) {
            startTime = hours[0];
            endTime = hours[1];
        }
        setContentView(buildView());
    }

    private View buildView() {
        // 16 dp in pixels, used for padding and margins.
        int pad = (int) (16 * getResources().getDisplayMetrics().density);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        TitleLayout title = new TitleLayout(this);
        title.setLeftText(R.string.l2_back);
        title.setMiddleText(R.string.l2_work_schedule);
        title.setOnLeftViewClickListener(this);
        // Title bar fixed at 48 dp tall.
        root.addView(title, ViewGroup.LayoutParams.MATCH_PARENT, (int) (48 * getResources().getDisplayMetrics().density));

        allDaySwitch = new Switch(this);
        allDaySwitch.setText(R.string.settings_schedule_all_day);
        allDaySwitch.setPadding(pad, pad, pad, pad);
        // The switch starts on for "0", an empty value or null. It starts off for anything else,
        // even text that did not parse as times.
        allDaySwitch.setChecked(!isCustom(deviceUTIME));
        root.addView(allDaySwitch);
        // Each row keeps its label in its tag, and showTimes puts it in front of the time.
        tvStart = addTimeRow(root, getString(R.string.settings_schedule_start), pad);
        tvEnd = addTimeRow(root, getString(R.string.settings_schedule_end), pad);
        // Attached after setChecked and after both rows exist, because showTimes reads tvStart and
        // tvEnd. The explicit call below fills them the first time.
        allDaySwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                showTimes();
            }
        });
        showTimes();

        Button save = new Button(this);
        save.setText(R.string.confirm);
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.setMargins(pad, pad, pad, pad);
        root.addView(save, params);
        return root;
    }

    private TextView addTimeRow(LinearLayout root, String label, int pad) {
        final TextView row = new TextView(this);
        row.setPadding(pad, pad, pad, pad);
        row.setTag(label);
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Comparing with tvStart decides which time to edit. tvStart is already assigned
                // by the time any click can arrive.
                pickTime(row == tvStart);
            }
        });
        root.addView(row);
        return row;
    }

    private void showTimes() {
        boolean custom = !allDaySwitch.isChecked();
        tvStart.setText(tvStart.getTag() + "    " + startTime);
        tvEnd.setText(tvEnd.getTag() + "    " + endTime);
        // With all day switched on, the rows still show the times but clicks no longer open the
        // picker.
        tvStart.setEnabled(custom);
        tvEnd.setEnabled(custom);
    }

    private void pickTime(final boolean start) {
        // Splits into hour and minute, relying on the HH:mm form of both fields.
        String[] hm = (start ? startTime : endTime).split(":");
        new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                // Values from the 24-hour picker are stored zero-padded, so 7 and 5 become
                // "07:05".
                String time = String.format(Locale.US, "%02d:%02d", hourOfDay, minute);
                if (start) {
                    startTime = time;
                } else {
                    endTime = time;
                }
                showTimes();
            }
        }, Integer.parseInt(hm[0]), Integer.parseInt(hm[1]), true).show();
    }

    private static boolean isCustom(String uTime) {
        return uTime != null && !uTime.isEmpty() && !"0".equals(uTime);
    }

    private void save() {
        // When there is no network or no camera yet, nothing is sent and the screen stays open.
        if (!NetWorkSpeedUtils.isConnected()) {
            ToastUtil.customToastView(context, getString(R.string.no_net));
            return;
        }
        if (mCamera == null) {
            ToastUtil.customToastView(context, getString(R.string.device_not_online));
            return;
        }
        // All day is sent as "0", otherwise something like "22:00-07:00". An end earlier than the
        // start is sent as it is.
        String uTime = allDaySwitch.isChecked() ? "0" : startTime + "-" + endTime;
        // The payload is the string MqttHelper.publishTutk returns for "UTIME,<value>" and the
        // device id, sent as bytes on mSelectedChannel.
        mCamera.TK_sendIOCtrlToChannel(mSelectedChannel, 800,
                MqttHelper.getInstance().publishTutk("UTIME," + uTime, deviceId, true).getBytes());
        // Recorded as soon as the call returns, without waiting for any reply from the camera.
        deviceUTIME = uTime;
        ToastUtil.customToastView(context, getString(R.string.successfully_modified));
        // Leaves at once, returning the new value.
        onBackPressed();
    }

    @Override
    public void onLeftViewClick(View v) {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        intent.putExtra("deviceId", deviceId);
        intent.putExtra("UTIME", deviceUTIME);
        // RESULT_OK is set on every exit through here, whether or not anything was saved.
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registering delivers the most recent sticky camera event right away if one was already
        // posted.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // After unregistering, mCamera keeps its last value and is not cleared.
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onGetCameraMsg(SettingActivityCameraEventBus event) {
        mCamera = event.getCamera();
    }
}
