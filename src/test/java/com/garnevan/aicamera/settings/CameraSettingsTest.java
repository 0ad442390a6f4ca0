package com.garnevan.aicamera.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.garnevan.aicamera.R;
import com.garnevan.aicamera.TestEnv;
import com.garnevan.aicamera.activity.CameraInfoActivity;
import com.garnevan.aicamera.activity.CameraWorkingScheduleActivity;
import com.garnevan.aicamera.activity.DetectionActivity;
import com.garnevan.aicamera.activity.FirmwareUpdateActivity;
import com.garnevan.aicamera.activity.MainActivity;
import com.garnevan.aicamera.activity.NASHardDiskConfigActivity;
import com.garnevan.aicamera.activity.PictureAndSoundActivity;
import com.garnevan.aicamera.activity.SelectTimeZoneActivity;
import com.garnevan.aicamera.activity.SettingActivity;
import com.garnevan.aicamera.eventBusEvent.BaseEventBusMsgEvent;
import com.garnevan.aicamera.utils.Tools;
import com.garnevan.aicamera.utils.UtilSharedPreference;
import com.tutk.IOTC.sim.SimCamera;
import com.tutk.IOTC.sim.SimCameras;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.cloud.CloudServer;

/**
 * Camera settings: SettingActivity opened from the device card of the main screen and the
 * screens it opens, talking to a simulated camera (IOCtrl 800, MQTT) and the cloud stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CameraSettingsTest {
    /**
     * Static, so it keeps counting across the new test instance JUnit makes for each test; its
     * last digit goes into the uid.
     */
    private static int count;
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Every controller built in the test, in opening order, so tearDown can destroy them newest
     * first.
     */
    private final List<ActivityController<?>> opened = new ArrayList<>();
    /**
     * Every simulated camera added by prepare; tearDown removes them so later tests start with
     * none.
     */
    private final List<String> uids = new ArrayList<>();
    /** The camera's latest status report as the screens receive it (IOCtrl 0x321 -> "deviceStatue"). */
    private volatile JSONObject reported = new JSONObject();
    /**
     * account, uid and cam are set by prepare; a test that calls prepare itself may change the
     * camera or cloud record before openSettings.
     */
    private CloudServer.Account account;
    private String uid;
    private SimCamera cam;
    /**
     * main is set by openSettings, and settings by settingsFromCard, which replaces it each time
     * settings are reopened.
     */
    private ActivityController<MainActivity> main;
    private ActivityController<SettingActivity> settings;

    /**
     * Delivered on the main thread, so reports arrive only while the main looper runs, as it does
     * inside waitFor. Other event types are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onStatus(BaseEventBusMsgEvent event) {
        // The object of a "deviceStatue" event is cast to JSONObject, so it replaces the whole
        // previous report rather than merging into it.
        if ("deviceStatue".equals(event.getType())) reported = (JSONObject) event.getObject();
    }

    @After
    public void tearDown() {
        // Runs the main-thread work still queued before the screens it belongs to are destroyed.
        shadowOf(Looper.getMainLooper()).idle();
        EventBus.getDefault().unregister(this);
        // Walks backwards so screens opened later, such as settings, go before the ones beneath
        // them, such as the main screen.
        for (int i = opened.size() - 1; i >= 0; i--) {
            // A controller whose activity the test already finished and destroyed is left alone.
            if (!opened.get(i).get().isDestroyed()) opened.get(i).pause().stop().destroy();
        }
        // Sticky events posted during this test would otherwise reach subscribers registered in
        // the next one.
        EventBus.getDefault().removeAllStickyEvents();
        for (String u : uids) SimCameras.remove(u);
    }

    /**
     * Type-5 camera. The label shows a prefix before the name while the dialog edits the bare
     * name. A blank name is refused and the dialog stays open. A real name reaches the label, the
     * cloud record and the main list.
     */
    @Test
    public void renameGoesToTheCloudAndEmptyNamesAreRefused() throws Exception {
        SettingActivity s = openSettings("5");
        TextView name = s.findViewById(R.id.tv_camera_name);
        assertEquals("1-Hall", name.getText().toString());
        click(s.findViewById(R.id.rl_camera_name));
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText input = dialog.findViewById(R.id.et_camera_name);
        assertEquals("Hall", input.getText().toString());
        // Three spaces count as an empty name, the same as no text at all.
        input.setText("   ");
        click(dialog.findViewById(R.id.tv_modify_camera_name_confirm));
        assertEquals(s.getString(R.string.modify_camera_dialog_input_camera_name_empty_prompt), ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());

        input.setText("Porch");
        click(dialog.findViewById(R.id.tv_modify_camera_name_confirm));
        // The label keeps the same "1-" prefix after the rename, while the cloud record stores
        // only the bare name.
        assertTrue(waitFor(() -> "1-Porch".equals(name.getText().toString())));
        assertEquals(s.getString(R.string.successfully_modified), ShadowToast.getTextOfLatestToast());
        assertEquals("Porch", TestEnv.CLOUD.cameras.get(uid).deviceName);
        // The main screen's list is read through TestEnv.texts until one of its texts carries the
        // new name.
        assertTrue("the device list reloads with the new name",
                waitFor(() -> TestEnv.texts(main.get().findViewById(R.id.swipe_target)).contains("1-Porch")));
    }

    /**
     * The same rename when the cloud record's sort is empty: no prefix appears on the label or in
     * the list.
     */
    @Test
    public void cameraWithoutSortIsRenamedToo() throws Exception {
        prepare("5");
        // Changed before openSettings, so the main list and settings both load the camera with no
        // sort.
        TestEnv.CLOUD.cameras.get(uid).sort = "";
        SettingActivity s = openSettings();
        TextView name = s.findViewById(R.id.tv_camera_name);
        assertEquals("Hall", name.getText().toString());
        click(s.findViewById(R.id.rl_camera_name));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull("the rename dialog opens", dialog);
        EditText input = dialog.findViewById(R.id.et_camera_name);
        assertEquals("Hall", input.getText().toString());
        input.setText("Porch");
        click(dialog.findViewById(R.id.tv_modify_camera_name_confirm));
        assertTrue(waitFor(() -> "Porch".equals(name.getText().toString())));
        assertEquals("Porch", TestEnv.CLOUD.cameras.get(uid).deviceName);
        assertTrue("the device list reloads with the new name",
                waitFor(() -> TestEnv.texts(main.get().findViewById(R.id.swipe_target)).contains("Porch")));
    }

    @Test
    public void ledSwitchTurnsTheCameraLedOff() throws Exception {
        SettingActivity s = openSettings("5");
        TestEnv.savePng(s, "settings");
        // The LED switch starts on for a fresh camera. Turning it off must reach the camera's
        // state, come back in its status report and be returned in the LED extra when settings
        // close.
        Switch led = s.findViewById(R.id.switch_button_led);
        assertTrue(led.isChecked());
        click(led);
        // Waiting on the status report rather than only cam.state also proves the screen received
        // the change.
        assertTrue("the camera reports its LED off", waitFor(() -> "0".equals(reported.optString("LED"))));
        assertEquals("0", cam.state.get("LED"));
        assertEquals("0", leaveSettings().getStringExtra("LED"));
    }

    @Test
    public void recordingLengthIsSetOnTheCamera() throws Exception {
        SettingActivity s = openSettings("5");
        // 30 s is the preselected length. The 60 s choice returns to the device list under the
        // extra "record_time", not "RECORDTIME".
        assertTrue(((android.widget.RadioButton) s.findViewById(R.id.recordTime30s)).isChecked());
        click(s.findViewById(R.id.recordTime60s));
        assertTrue(waitFor(() -> "60".equals(reported.optString("RECORDTIME"))));
        assertEquals("60", cam.state.get("RECORDTIME"));
        assertEquals("60", leaveSettings().getStringExtra("record_time"));
    }

    @Test
    public void encodingDialogSwitchesToH265AndTheLabelFollowsTheCamera() throws Exception {
        SettingActivity s = openSettings("5");
        TextView label = s.findViewById(R.id.tv_encode_type);
        assertEquals("H264", label.getText().toString());
        click(s.findViewById(R.id.rl_encode_format));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.findViewById(R.id.encodeFormatH264).isSelected());
        click(dialog.findViewById(R.id.encodeFormatH265));
        click(dialog.findViewById(R.id.dialogSureTv));
        assertFalse(dialog.isShowing());
        assertTrue(waitFor(() -> "H265".equals(label.getText().toString())));
        assertEquals(View.VISIBLE, label.getVisibility());
        assertEquals("1", cam.state.get("SET_ENCODE_H265"));

        // Settings opened again show the dialog on the new screen, not on the closed one.
        shadowOf(main.get()).receiveResult(settings.getIntent(), 2, leaveSettings());
        SettingActivity again = settingsFromCard();
        click(again.findViewById(R.id.rl_encode_format));
        // The dialog's context wraps an activity; it must be the reopened settings screen, not the
        // one just closed.
        assertEquals(again, ((ContextWrapper) ShadowDialog.getLatestDialog().getContext()).getBaseContext());
    }

    @Test
    public void resetWifiSendsReconAndTheCameraLeavesTheNetwork() throws Exception {
        // After the confirmation dialog shows the reset prompt and is accepted, the simulated
        // camera goes off line.
        SettingActivity s = openSettings("5");
        click(s.findViewById(R.id.rl_reset_wifi));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(s.getString(R.string.setting_reset_wifi_prompt), ((TextView) dialog.findViewById(R.id.tv_msg)).getText().toString());
        click(dialog.findViewById(R.id.sure));
        assertTrue("the camera waits for new Wi-Fi settings", waitFor(() -> !cam.isOnline()));
    }

    @Test
    public void nasAddressTurnsNasStorageOnAndTheListShowsIt() throws Exception {
        SettingActivity s = openSettings("5");
        click(s.findViewById(R.id.rl_nas_hard_disk_config));
        ActivityController<NASHardDiskConfigActivity> nas = open(NASHardDiskConfigActivity.class);
        Switch on = nas.get().findViewById(R.id.switch_button_nas);
        ((EditText) nas.get().findViewById(R.id.et_nas_address)).setText("//192.168.1.20/cams");
        assertEquals(View.VISIBLE, nas.get().findViewById(R.id.ll_nas_username_pwd).getVisibility());
        ((EditText) nas.get().findViewById(R.id.et_nas_username)).setText("nasuser");
        ((EditText) nas.get().findViewById(R.id.et_nas_pwd)).setText("naspw");
        // The switch is tapped with touch events here, not performClick.
        tap(on);
        assertTrue(on.isChecked());
        assertTrue(waitFor(() -> "//192.168.1.20/cams".equals(cam.state.get("NFS"))));
        backInto(nas, s);
        click(s.findViewById(R.id.rl_nas_hard_disk_config));
        // Only the started intent is read here; the second NAS screen is never built.
        assertEquals("the address comes back into settings", "//192.168.1.20/cams",
                TestEnv.waitForStartedActivity(3000).getStringExtra("NFS"));
        shadowOf(main.get()).receiveResult(settings.getIntent(), 2, leaveSettings());
        // Only the first card is checked, since prepare binds one camera to the account.
        assertTrue("the list shows the NAS icon", waitFor(() -> {
            RecyclerView list = main.get().findViewById(R.id.swipe_target);
            return list.getChildCount() > 0 && list.getChildAt(0).findViewById(R.id.iv_nfs_status).getVisibility() == View.VISIBLE;
        }));
    }

    @Test
    public void pictureAndSoundChangesReachTheCameraAndComeBack() throws Exception {
        SettingActivity s = openSettings("5");
        click(s.findViewById(R.id.rl_picture_and_sound));
        ActivityController<PictureAndSoundActivity> ps = open(PictureAndSoundActivity.class);
        // The luminance view is a group whose second child is the SeekBar itself.
        ViewGroup luminance = ps.get().findViewById(R.id.seek_bar_luminance);
        assertEquals(50, ((SeekBar) luminance.getChildAt(1)).getProgress());
        drag((SeekBar) luminance.getChildAt(1), 0.8f);
        click(ps.get().findViewById(R.id.switch_button_mute));
        click(ps.get().findViewById(R.id.switch_button_vertical_flip));
        // The flip is the last change made, so the test waits for its report before checking all
        // three values in cam.state.
        assertTrue(waitFor(() -> "1".equals(reported.optString("FV"))));
        assertEquals("80", cam.state.get("LUMI"));
        assertEquals("1", cam.state.get("AUDIO"));
        assertEquals("1", cam.state.get("FV"));
        backInto(ps, s);
        Intent back = leaveSettings();
        assertEquals("80", back.getStringExtra("LUMI"));
        assertEquals("1", back.getStringExtra("MUTE"));
        assertEquals("1", back.getStringExtra("FV"));
    }

    @Test
    public void detectionSwitchesReachTheCamera() throws Exception {
        SettingActivity s = openSettings("5");
        click(s.findViewById(R.id.rl_camera_intelligent_detection));
        ActivityController<DetectionActivity> d = open(DetectionActivity.class);
        assertEquals(View.VISIBLE, d.get().findViewById(R.id.rl_pet_detection).getVisibility());
        click(d.get().findViewById(R.id.switch_pet_detection));
        click(d.get().findViewById(R.id.switch_pedestrian_detection));
        click(d.get().findViewById(R.id.switch_display_area));
        // The display-area switch is the last one clicked, so its UWPJK_SHOW report is awaited
        // before the other values are checked.
        assertTrue(waitFor(() -> "1".equals(reported.optString("UWPJK_SHOW"))));
        assertEquals("1", cam.state.get("PETSDEFE"));
        assertEquals("1", cam.state.get("DEFE"));
        backInto(d, s);
        Intent back = leaveSettings();
        assertEquals("1", back.getStringExtra("PETSDEFE"));
        assertEquals("1", back.getStringExtra("DEFE"));
        assertEquals("1", back.getStringExtra("articleMonitor"));
    }

    @Test
    public void workScheduleReachesTheCameraAndComesBack() throws Exception {
        SettingActivity s = openSettings("5");
        click(s.findViewById(R.id.rl_camera_work_schedule));
        ActivityController<CameraWorkingScheduleActivity> w = open(CameraWorkingScheduleActivity.class);
        ViewGroup root = (ViewGroup) ((ViewGroup) w.get().findViewById(android.R.id.content)).getChildAt(0);
        Switch allDay = (Switch) root.getChildAt(1);
        assertTrue(allDay.isChecked());
        click(allDay);
        pickTime(root.getChildAt(2), 22, 0);
        pickTime(root.getChildAt(3), 7, 30);
        TestEnv.savePng(w.get(), "settings_work_schedule");
        click(root.getChildAt(4));
        assertTrue(waitFor(() -> "22:00-07:30".equals(reported.optString("UTIME"))));
        assertEquals("22:00-07:30", cam.state.get("UTIME"));
        backInto(w, s);
        assertEquals("22:00-07:30", leaveSettings().getStringExtra("UTIME"));
    }

    @Test
    public void timeZoneReachesTheCamera() throws Exception {
        SettingActivity s = openSettings("5");
        click(s.findViewById(R.id.rl_network_timing));
        ActivityController<SelectTimeZoneActivity> tz = open(SelectTimeZoneActivity.class);
        // The zone list is the second child of the screen's root layout; position 17 of its
        // adapter is "GMT+05:00".
        ListView zones = (ListView) ((ViewGroup) ((ViewGroup) tz.get().findViewById(android.R.id.content)).getChildAt(0)).getChildAt(1);
        assertEquals("GMT+05:00", zones.getAdapter().getItem(17));
        TestEnv.savePng(tz.get(), "settings_time_zone");
        // The item click is made with no row view, by position and id only.
        zones.performItemClick(null, 17, 17);
        assertTrue(waitFor(() -> "GMT+05:00".equals(cam.state.get("TIMEZONE"))));
        assertTrue(tz.get().isFinishing());
        assertEquals(s.getString(R.string.successfully_modified), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void firmwareUpdateOverIoctrlFinishesWhenTheCameraReportsOta() throws Exception {
        SettingActivity s = updateFirmwareFrom("20200101");
        assertEquals("20200330", cam.state.get("VER"));
        assertTrue("settings close after the update", s.isFinishing());
    }

    @Test
    public void firmwareOlderThan20191101IsUpdatedOverMqtt() throws Exception {
        updateFirmwareFrom("20191015");
        assertEquals("20200330", cam.state.get("VER"));
    }

    @Test
    public void latestFirmwareCannotBeUpdated() throws Exception {
        SettingActivity s = openSettings("5");
        assertEquals(View.GONE, s.findViewById(R.id.update_firmware_tips).getVisibility());
        click(s.findViewById(R.id.rl_firmware_update));
        FirmwareUpdateActivity fw = open(FirmwareUpdateActivity.class).get();
        assertFalse(fw.findViewById(R.id.btn_update).isEnabled());
        assertEquals(fw.getString(R.string.latest_version), ((TextView) fw.findViewById(R.id.tv_version_status)).getText().toString());
    }

    @Test
    public void cameraInfoShowsVersionAndRtspAndCopiesTheAddress() throws Exception {
        SettingActivity s = openSettings("5");
        click(s.findViewById(R.id.rl_camera_info));
        CameraInfoActivity info = open(CameraInfoActivity.class).get();
        assertEquals("v20200601", ((TextView) info.findViewById(R.id.firmware_version)).getText().toString());
        assertEquals("127.0.0.1", ((TextView) info.findViewById(R.id.ip_address)).getText().toString());
        click(info.findViewById(R.id.rtsp_address));
        Dialog dialog = ShadowDialog.getLatestDialog();
        click(dialog.findViewById(R.id.copy_rtsp_address_btn));
        ClipboardManager cm = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("rtsp://admin@127.0.0.1/live/" + uid, cm.getText().toString());
        assertEquals(info.getString(R.string.copy_success), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void rtspAddressWithoutAStreamPathShowsItsHost() throws Exception {
        prepare("5");
        // Set on the simulated camera before settings open, so the info screen reads this address.
        cam.state.set("RTSP", "rtsp://admin@127.0.0.1");
        click(openSettings().findViewById(R.id.rl_camera_info));
        CameraInfoActivity info = open(CameraInfoActivity.class).get();
        assertEquals("127.0.0.1", ((TextView) info.findViewById(R.id.ip_address)).getText().toString());
    }

    @Test
    public void formatSdCardEmptiesTheCard() throws Exception {
        SettingActivity s = openSettings("5");
        assertTrue(cam.recordings.size() > 1000);
        click(s.findViewById(R.id.rl_format_sd_card));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(s.getString(R.string.format_sd_card_prompt), ((TextView) dialog.findViewById(R.id.tv_msg)).getText().toString());
        click(dialog.findViewById(R.id.sure));
        assertTrue("the card is formatted", waitFor(() -> cam.recordings.size() < 3));
    }

    @Test
    public void factoryResetRemovesTheCameraAndItsEventsAndTheListReloads() throws Exception {
        TestEnv.CLOUD.addEvent(prepare("5"), "WSNRQ", "", "2020-05-01 10:00:00", "2020-05-01 10:00:30");
        cam.state.set("LED", "0");
        SettingActivity s = openSettings();
        click(s.findViewById(R.id.rl_restore_setting));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.sure));
        assertTrue("settings close with the reset result", waitFor(s::isFinishing));
        assertFalse(TestEnv.CLOUD.cameras.containsKey(uid));
        // The events list is read while holding the CLOUD monitor, the same lock the test takes
        // when it changes the cloud.
        synchronized (TestEnv.CLOUD) {
            assertTrue(TestEnv.CLOUD.events.stream().noneMatch(e -> e.deviceId.equals(uid)));
        }
        assertEquals("factory settings", "1", cam.state.get("LED"));
        assertEquals(16, shadowOf(s).getResultCode());
        shadowOf(main.get()).receiveResult(settings.getIntent(), 16, null);
        RecyclerView list = main.get().findViewById(R.id.swipe_target);
        // The list empties because prepare gave the account this camera only.
        assertTrue("the list reloads without the camera", waitFor(() -> list.getAdapter().getItemCount() == 0));
    }

    @Test
    public void factoryResetRefusedByTheCloudLeavesTheCameraAlone() throws Exception {
        SettingActivity s = openSettings("5");
        cam.state.set("LED", "0");
        synchronized (TestEnv.CLOUD) {
            TestEnv.CLOUD.cameras.remove(uid);
        }
        click(s.findViewById(R.id.rl_restore_setting));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.sure));
        assertTrue(waitFor(() -> "Device does not exist".equals(ShadowToast.getTextOfLatestToast())));
        TestEnv.settle(500);
        assertEquals("not reset", "0", cam.state.get("LED"));
        assertFalse(s.isFinishing());
    }

    @Test
    public void nasAddressNeedsUserAndPasswordAfterDoubleSlash() throws Exception {
        SettingActivity s = openSettings("5");
        click(s.findViewById(R.id.rl_nas_hard_disk_config));
        NASHardDiskConfigActivity nas = open(NASHardDiskConfigActivity.class).get();
        Switch on = nas.findViewById(R.id.switch_button_nas);
        tap(on);
        assertEquals(nas.getString(R.string.setting_nas_hard_disk_address_is_empty), ShadowToast.getTextOfLatestToast());
        ((EditText) nas.findViewById(R.id.et_nas_address)).setText("//nas/share");
        tap(on);
        assertEquals(nas.getString(R.string.setting_nas_hard_disk_username_is_empty), ShadowToast.getTextOfLatestToast());
        ((EditText) nas.findViewById(R.id.et_nas_username)).setText("user");
        tap(on);
        assertEquals(nas.getString(R.string.setting_nas_hard_disk_pwd_is_empty), ShadowToast.getTextOfLatestToast());
        assertFalse(on.isChecked());
        TestEnv.settle(500);
        assertEquals("nothing was sent", "0", cam.state.get("NFS"));
    }

    @Test
    public void offlinePhoneAnswersNoNetAndControlsSnapBack() throws Exception {
        SettingActivity s = openSettings("5");
        click(s.findViewById(R.id.rl_picture_and_sound));
        PictureAndSoundActivity ps = open(PictureAndSoundActivity.class).get();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Setting the active network info to null makes the phone look off line to the app's
        // checks through ConnectivityManager.
        shadowOf(cm).setActiveNetworkInfo(null);
        Switch mute = ps.findViewById(R.id.switch_button_mute);
        click(mute);
        assertFalse("the switch snaps back", mute.isChecked());
        assertEquals(s.getString(R.string.no_net), ShadowToast.getTextOfLatestToast());

        for (int row : new int[]{R.id.rl_reset_wifi, R.id.rl_format_sd_card, R.id.rl_restore_setting, R.id.rl_camera_work_schedule,
                R.id.rl_firmware_update, R.id.rl_camera_info, R.id.rl_camera_intelligent_detection}) {
            // Cleared so each row's toast is checked on its own, not left over from the previous
            // row.
            ShadowToast.reset();
            click(s.findViewById(row));
            assertEquals(s.getString(R.string.no_net), ShadowToast.getTextOfLatestToast());
        }
        // None of the seven rows started a screen.
        assertNull(shadowOf(app).getNextStartedActivity());
        TestEnv.settle(300);
        assertEquals("0", cam.state.get("AUDIO"));
        assertTrue(cam.isOnline());
    }

    @Test
    public void detectionHidesPetAndVehicleBeforeVersionType5() throws Exception {
        SettingActivity s = openSettings("3");
        click(s.findViewById(R.id.rl_camera_intelligent_detection));
        DetectionActivity d = open(DetectionActivity.class).get();
        assertEquals(View.GONE, d.findViewById(R.id.rl_pet_detection).getVisibility());
        assertEquals(View.GONE, d.findViewById(R.id.rl_vehicle_detection).getVisibility());
    }

    // ---- helpers

    /** Firmware VER on a type-5 camera (latest 20200330 on the stand-in): the update from settings until it closes. */
    private SettingActivity updateFirmwareFrom(String version) throws Exception {
        prepare("5");
        // Set before settings open, so settings compare this older version with the latest and
        // show the update tip.
        cam.state.set("VER", version);
        SettingActivity s = openSettings();
        assertEquals(View.VISIBLE, s.findViewById(R.id.update_firmware_tips).getVisibility());
        click(s.findViewById(R.id.rl_firmware_update));
        ActivityController<FirmwareUpdateActivity> fw = open(FirmwareUpdateActivity.class);
        TextView status = fw.get().findViewById(R.id.tv_version_status);
        assertTrue(fw.get().findViewById(R.id.btn_update).isEnabled());
        click(fw.get().findViewById(R.id.btn_update));
        // Waits until the status line reads the download-complete text.
        assertTrue("the camera reports OTA", waitFor(() -> fw.get().getString(R.string.setting_firmware_download_complete).equals(status.getText().toString())));
        TestEnv.savePng(fw.get(), "settings_firmware_" + version);
        // The firmware screen finishes by itself with RESULT_OK, which is then passed to settings
        // as the answer to the firmware intent.
        assertTrue("the screen closes by itself", waitFor(() -> fw.get().isFinishing()));
        assertEquals(Activity.RESULT_OK, shadowOf(fw.get()).getResultCode());
        shadowOf(s).receiveResult(fw.getIntent(), Activity.RESULT_OK, null);
        return s;
    }

    /** A new account with one camera of the given type, bound on the cloud stand-in and on line. */
    private String prepare(String versionType) {
        // nanoTime in the account name keeps each account new within the run.
        account = TestEnv.CLOUD.addAccount("settings" + System.nanoTime(), "pw123456");
        // Builds "SET" plus 17 digits: nanoTime 123456789012345678 modulo 10^14 is 56789012345678;
        // times 10 is 567890123456780; plus a count digit 3 gives 567890123456783; zero-padding
        // makes "SET00567890123456783".
        uid = String.format("SET%017d", System.nanoTime() % 100000000000000L * 10 + count++ % 10);
        // Cloud record named "Hall", bound to the account, with the requested version type.
        TestEnv.CLOUD.addCamera(uid, "Hall", account.userId).versionType = versionType;
        // The simulated camera's password is Tools.tutukPassWord of the uid and the account's user
        // id.
        cam = SimCameras.add(uid, Tools.tutukPassWord(uid, String.valueOf(account.userId)));
        uids.add(uid);
        return uid;
    }

    private SettingActivity openSettings(String versionType) throws Exception {
        prepare(versionType);
        return openSettings();
    }

    /** The main screen of the logged-in account; once the camera is on line in the list, its card's "settings". */
    private SettingActivity openSettings() throws Exception {
        // The three TestEnv calls run before MainActivity is built, so the screen starts with that
        // setup in place.
        TestEnv.useOwnCloud();
        TestEnv.dropEarlierSubscribers();
        TestEnv.hostMqtt();
        // Marks the new account's user id as the logged-in user for the main screen.
        UtilSharedPreference.saveInt(app, "USERUID", account.userId);
        main = TestEnv.open(MainActivity.class, new Intent(app, MainActivity.class));
        opened.add(main);
        RecyclerView list = main.get().findViewById(R.id.swipe_target);
        // String.valueOf turns a missing DEVICEONLINE value into "null", so contains can run
        // before the preference is written.
        assertTrue("the camera is on line in the list", waitFor(() -> list.getChildCount() > 0
                && String.valueOf(UtilSharedPreference.getStringValue(app, "DEVICEONLINE")).contains(uid)));
        // Registered only once per test, after the main screen is up; tearDown unregisters.
        EventBus.getDefault().register(this);
        return settingsFromCard();
    }

    /**
     * Clicks the settings button on the first card, the only one, and keeps the new controller in
     * settings so leaveSettings and receiveResult use the latest screen.
     */
    private SettingActivity settingsFromCard() throws Exception {
        RecyclerView list = main.get().findViewById(R.id.swipe_target);
        click(list.getChildAt(0).findViewById(R.id.tv_setting));
        settings = open(SettingActivity.class);
        return settings.get();
    }

    /**
     * Waits up to 3000 ms for the next started intent and fails if none comes or it names another
     * class. It then builds that activity from the intent and records it for tearDown.
     */
    private <T extends Activity> ActivityController<T> open(Class<T> type) throws Exception {
        Intent next = TestEnv.waitForStartedActivity(3000);
        assertNotNull("a screen is opened", next);
        assertEquals(type.getName(), next.getComponent().getClassName());
        ActivityController<T> c = TestEnv.open(type, next);
        opened.add(c);
        return c;
    }

    /** Back on a screen opened for a result: its result reaches the screen that opened it. */
    private void backInto(ActivityController<?> child, Activity parent) {
        child.get().onBackPressed();
        assertTrue(child.get().isFinishing());
        // The child's own starting intent serves as the request, and its result code and intent
        // are passed unchanged.
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child.get()).getResultCode(), shadowOf(child.get()).getResultIntent());
    }

    /** Leaves settings with back: the values it hands the device list. */
    private Intent leaveSettings() {
        settings.get().onBackPressed();
        // Settings always leave with result code 2 here, the code the main screen receives in
        // these tests.
        assertEquals(2, shadowOf(settings.get()).getResultCode());
        return shadowOf(settings.get()).getResultIntent();
    }

    /**
     * A click, then the main looper runs: Butter Knife's click listeners take no second click
     * (on any view) until the looper has run once.
     */
    private static void click(View v) {
        v.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A finger tap in the middle of the view. */
    private static void tap(View v) {
        long t = SystemClock.uptimeMillis();
        float x = v.getWidth() / 2f, y = v.getHeight() / 2f;
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A finger put down on the bar at the given fraction of its track and lifted. */
    private static void drag(SeekBar bar, float fraction) {
        long t = SystemClock.uptimeMillis();
        // x lies within the track between the paddings: width 600 with 20 padding on each side and
        // fraction 0.8 gives 20 + 0.8 × 560 = 468.
        float x = bar.getPaddingLeft() + fraction * (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight());
        float y = bar.getHeight() / 2f;
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Opens the row's TimePickerDialog, sets the time and confirms with its positive button.
     */
    private static void pickTime(View row, int hour, int minute) {
        click(row);
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(hour, minute);
        click(picker.getButton(TimePickerDialog.BUTTON_POSITIVE));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Polls for up to 15 s of wall time. Each round advances the main looper clock 20 ms, checks
     * the condition, then sleeps 20 ms of real time so other threads can progress. Returns false
     * on timeout for the caller's assertion to report.
     */
    private static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) return true;
            Thread.sleep(20);
        }
        return false;
    }
}
