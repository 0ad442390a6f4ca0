/*
 * Logs a fresh account into MainActivity and checks the device tab's list against two simulated
 * cameras. Front starts with YSGN and DEFE at 1 and an NFS address marked [err]; back has SD_STATE
 * 0 and a plain NFS address. Each test registers the cameras in TestEnv.CLOUD and adds SimCameras
 * entries whose passwords come from Tools.tutukPassWord. It then logs in through loginToMain and
 * polls DeviceFragment.DeviceList and CameraList, which fill as the cameras report. card forces a
 * layout and returns one list item, so the helpers can read its texts and drawable resource ids.
 * closeMain destroys the main screen and removes sticky events and the simulated cameras, so
 * nothing carries into the next test.
 */
package com.garnevan.aicamera.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.garnevan.aicamera.R;
import com.garnevan.aicamera.TestEnv;
import com.garnevan.aicamera.activity.LoginActivity;
import com.garnevan.aicamera.activity.MainActivity;
import com.garnevan.aicamera.activity.SettingActivity;
import com.garnevan.aicamera.base.BaseUrl;
import com.garnevan.aicamera.dao.DeviceInfo;
import com.garnevan.aicamera.database.DeviceInfoDBUtils;
import com.garnevan.aicamera.database.entity.DeviceInfoEntity;
import com.garnevan.aicamera.eventBusEvent.CameraEventBus;
import com.garnevan.aicamera.eventBusEvent.LanModeAuthenticatedEvent;
import com.garnevan.aicamera.fragment.DeviceFragment;
import com.garnevan.aicamera.utils.DeviceIdUtil;
import com.garnevan.aicamera.utils.LanModeSafetyVerifyUtils;
import com.garnevan.aicamera.utils.Tools;
import com.garnevan.aicamera.utils.UtilSharedPreference;
import com.tutk.IOTC.sim.SimCamera;
import com.tutk.IOTC.sim.SimCameras;
import com.tutk.MyIOTC.MyCamera;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import standin.cloud.CloudServer;

/** The device tab: two cameras, the first with privacy on, the second sometimes off line. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DeviceTabTest {
    /**
     * This field only feeds the last digit of uid. Being static, it keeps counting across the
     * tests of the class.
     */
    private static int count;
    private CloudServer.Account account;
    /**
     * These hold the two camera UIDs, made by uid in each setup.
     */
    private String front, back;
    /**
     * loginToMain sets this field. It stays null if a test fails before reaching the main screen.
     */
    private ActivityController<MainActivity> main;

    @Before
    public void twoCameras() throws Exception {
        TestEnv.dropEarlierSubscribers();
        account = TestEnv.CLOUD.addAccount("dev" + System.nanoTime(), "pw123456");
        front = uid();
        back = uid();
        TestEnv.CLOUD.addCamera(front, "Front", account.userId);
        TestEnv.CLOUD.addCamera(back, "Back", account.userId);
        // The camera takes the password derived from its UID and the account's user id. The list's
        // camera must carry the same password, as the first test asserts.
        SimCamera f = SimCameras.add(front, Tools.tutukPassWord(front, String.valueOf(account.userId)));
        f.state.set("YSGN", "1");
        f.state.set("DEFE", "1");
        // The [err] suffix makes the front card show the abnormal NAS icon, while back's plain
        // address shows the normal one.
        f.state.set("NFS", "192.168.1.9:/nas[err]");
        SimCamera b = SimCameras.add(back, Tools.tutukPassWord(back, String.valueOf(account.userId)));
        b.state.set("SD_STATE", "0");
        b.state.set("NFS", "192.168.1.9:/nas");
    }

    /** Closes the main screen as leaving the app does (it disconnects MQTT), so no client of this test outlives it. */
    @After
    public void closeMain() {
        // destroy runs after pause and stop, in the order leaving the app produces.
        if (main != null) main.pause().stop().destroy();
        // Sticky events such as CameraEventBus or LanModeAuthenticatedEvent would otherwise still
        // be delivered in a later test.
        EventBus.getDefault().removeAllStickyEvents();
        SimCameras.remove(front);
        SimCameras.remove(back);
    }

    @Test
    public void listShowsEachCameraWithItsStatusAndRefreshes() throws Exception {
        // Back is off line from the start, so only front can report before the first checks.
        SimCameras.get(back).setOnline(false);
        Activity home = loginToMain();
        assertTrue("front reports", waitFor(() -> online(0)));
        TestEnv.settle(300);
        TestEnv.savePng(home, "device_tab");

        View f = card(home, 0), b = card(home, 1);
        // Names are numbered from 1 by list position, so position 0 shows 1-Front.
        assertEquals("1-Front", text(f, R.id.tv_camera_name));
        assertEquals(home.getString(R.string.connstus_connected), text(f, R.id.tv_camera_status));
        assertEquals("2-Back", text(b, R.id.tv_camera_name));
        // The off-line camera is shown as connecting.
        assertEquals(home.getString(R.string.connstus_connecting), text(b, R.id.tv_camera_status));
        // Front's icons follow its state: the SD icon is visible, NAS is abnormal, the lock stands
        // in for play while privacy is on, and person detection is highlighted.
        assertEquals(View.VISIBLE, f.findViewById(R.id.iv_sd_card_status).getVisibility());
        assertEquals(R.drawable.device_recycler_item_ic_nas_abnormal, resId(f, R.id.iv_nfs_status));
        assertEquals(R.drawable.device_recycler_item_ic_lock, resId(f, R.id.iv_play));
        assertEquals(R.drawable.device_recycler_item_ic_person_detected_hl, topDrawable(f, R.id.tv_detecting));

        // The list's cameras carry the passwords their cameras take, and the table holds both.
        assertEquals(SimCameras.get(front).password, DeviceFragment.CameraList.get(0).getPassword());
        List<DeviceInfoEntity> rows = DeviceInfoDBUtils.getAll(home);
        // The table has one row per camera, in list order, each holding its UID and the derived
        // password.
        assertEquals(2, rows.size());
        assertEquals(front, rows.get(0).deviceId);
        assertEquals("20200601", rows.get(0).wareVersion);
        assertEquals(Tools.tutukPassWord(back, String.valueOf(account.userId)), rows.get(1).devicePasseord);
        // DEVICEONLINE is a saved string that includes front's UID once front is on line.
        assertTrue(UtilSharedPreference.getStringValue(home, "DEVICEONLINE").contains(front));

        // Back on line, a pull to refresh shows it connected.
        SimCameras.get(back).setOnline(true);
        ((SwipeToLoadLayout) home.findViewById(R.id.swipeToLoadLayout)).setRefreshing(true);
        assertTrue("back reports", waitFor(() -> online(1)));
        TestEnv.settle(200);
        b = card(home, 1);
        assertEquals(home.getString(R.string.connstus_connected), text(b, R.id.tv_camera_status));
        // Back reports SD_STATE 0, and its SD icon is hidden.
        assertEquals(View.GONE, b.findViewById(R.id.iv_sd_card_status).getVisibility());
        assertEquals(R.drawable.device_recycler_item_ic_nas_normal, resId(b, R.id.iv_nfs_status));
        assertEquals(R.drawable.device_recycler_item_ic_play, resId(b, R.id.iv_play));
    }

    @Test
    public void anEmptyListShowsTheNoDataViewWhoseLinkReloadsAndAFailedLoadOfflineSaysSo() throws Exception {
        // Neither camera is owned by the account, so its list comes back empty.
        TestEnv.CLOUD.cameras.get(front).ownerUserId = -1;
        TestEnv.CLOUD.cameras.get(back).ownerUserId = -1;
        Activity home = loginToMain();
        // The wait is for the view to exist, because it cannot be found before the empty result is
        // shown.
        assertTrue("the no-data view", waitFor(() -> home.findViewById(R.id.tv_device_no_data_refresh) != null));
        assertEquals(View.GONE, home.findViewById(R.id.swipeToLoadLayout).getVisibility());

        TestEnv.CLOUD.cameras.get(front).ownerUserId = account.userId;
        TestEnv.CLOUD.cameras.get(back).ownerUserId = account.userId;
        home.findViewById(R.id.tv_device_no_data_refresh).performClick();
        // The link reloads the list, which now has both cameras.
        assertTrue(waitFor(() -> online(0) && online(1)));
        assertEquals(View.VISIBLE, home.findViewById(R.id.swipeToLoadLayout).getVisibility());
        assertFalse(home.findViewById(R.id.tv_device_no_data_refresh).isShown());
        assertEquals("2-Back", text(card(home, 1), R.id.tv_camera_name));

        // sServerUrl is static, so it is restored in finally to keep later tests on the working
        // server.
        String server = BaseUrl.sServerUrl;
        try {
            BaseUrl.sServerUrl = "http://127.0.0.1:1";
            // With an unreachable server and no active network, the reload ends with the no_net
            // toast and the two cards stay in place.
            shadowOf((ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
            ((SwipeToLoadLayout) home.findViewById(R.id.swipeToLoadLayout)).setRefreshing(true);
            assertTrue(waitFor(() -> home.getString(R.string.no_net).equals(ShadowToast.getTextOfLatestToast())));
            assertEquals("the list stays", 2, ((RecyclerView) home.findViewById(R.id.swipe_target)).getAdapter().getItemCount());
        } finally {
            BaseUrl.sServerUrl = server;
        }
    }

    @Test
    public void previewPlaysInTheCardAndLeavesAThumbnail() throws Exception {
        // Mounted external storage is needed for the thumbnail file checked below.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Activity home = loginToMain();
        assertTrue(waitFor(() -> online(1)));
        TestEnv.settle(200);
        MyCamera camera = DeviceFragment.CameraList.get(1);
        card(home, 1).findViewById(R.id.iv_play).performClick();
        // A non-null snapshot from the list's camera is the sign that video frames have arrived.
        assertTrue("video arrives", waitFor(() -> camera.Snapshot(home, back) != null));
        assertTrue("over a session with its camera", camera.isSessionConnected());
        View b = card(home, 1);
        assertEquals(View.GONE, b.findViewById(R.id.iv_play).getVisibility());
        // While the video plays, the play button and the thumbnail are both hidden.
        assertEquals(View.GONE, b.findViewById(R.id.iv_thumb).getVisibility());

        // A tap on the video stops it; the last picture stays as the card's thumbnail.
        b.findViewById(R.id.monitor).performClick();
        TestEnv.settle(300);
        b = card(home, 1);
        TestEnv.savePng(home, "device_tab_thumbnail");
        assertEquals(View.VISIBLE, b.findViewById(R.id.iv_play).getVisibility());
        assertEquals(View.VISIBLE, b.findViewById(R.id.iv_thumb).getVisibility());
        // For example: SIMCAM/Thumbnail/<login name>/<back UID>/Thumbnail.png under external
        // storage.
        File png = new File(Environment.getExternalStorageDirectory(), "SIMCAM/Thumbnail/" + account.loginName + "/" + back + "/Thumbnail.png");
        assertTrue(png + " written", png.isFile());
        BufferedImage thumbnail = ImageIO.read(png);
        Bitmap shown = ((BitmapDrawable) ((ImageView) b.findViewById(R.id.iv_thumb)).getDrawable()).getBitmap();
        // The file, the card's ImageView and the list entry's Snapshot hold pictures of the same
        // width.
        assertEquals(thumbnail.getWidth(), shown.getWidth());
        assertEquals(thumbnail.getWidth(), DeviceFragment.DeviceList.get(1).Snapshot.getWidth());
        // Stopping the video also closes the camera session.
        assertFalse("the session is closed", camera.isSessionConnected());
    }

    @Test
    public void privacyModeTurnsOffOnTheCameraAndComesBackInItsStatus() throws Exception {
        Activity home = loginToMain();
        assertTrue(waitFor(() -> online(0)));
        TestEnv.settle(200);
        card(home, 0).findViewById(R.id.tv_private).performClick();
        confirm(home, R.string.device_recycler_item_turn_off_privacy_mode_prompt);
        // The camera's YSGN goes to 0 first, and then the status read back into DeviceList follows
        // it.
        assertTrue("the camera leaves privacy mode", waitFor(() -> "0".equals(SimCameras.get(front).state.get("YSGN"))));
        assertTrue("its status says so", waitFor(() -> "0".equals(DeviceFragment.DeviceList.get(0).getYSGN())));
        TestEnv.settle(100);
        View f = card(home, 0);
        assertEquals(R.drawable.device_recycler_item_ic_play, resId(f, R.id.iv_play));
        // With privacy off, the play icon returns and the detection control is enabled.
        assertTrue(f.findViewById(R.id.tv_detecting).isEnabled());
    }

    @Test
    public void privacyIsRefusedUnderAWorkScheduleAndWithoutNetwork() throws Exception {
        // A UTIME work schedule on front makes the privacy switch answer with a toast instead of a
        // dialog.
        SimCameras.get(front).state.set("UTIME", "08:00-18:00");
        Activity home = loginToMain();
        assertTrue(waitFor(() -> online(0) && online(1)));
        TestEnv.settle(200);
        Dialog before = ShadowDialog.getLatestDialog();
        card(home, 0).findViewById(R.id.tv_private).performClick();
        assertEquals(home.getString(R.string.device_fragment_custom_work_time_privacy_mode_turn_on_click_prompt), ShadowToast.getTextOfLatestToast());

        ConnectivityManager cm = (ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, each of back's three controls answers with no_net.
        shadowOf(cm).setActiveNetworkInfo(null);
        View b = card(home, 1);
        for (int id : new int[]{R.id.tv_private, R.id.tv_detecting, R.id.iv_play}) {
            ShadowToast.reset();
            b.findViewById(id).performClick();
            assertEquals(home.getString(R.string.no_net), ShadowToast.getTextOfLatestToast());
        }
        // The latest dialog is still the same object, so none of the taps opened one.
        assertSame("no question asked", before, ShadowDialog.getLatestDialog());
        assertEquals("1", SimCameras.get(front).state.get("YSGN"));
        // Neither camera's state changed: front is still in privacy mode and back is still
        // unarmed.
        assertEquals("0", SimCameras.get(back).state.get("DEFE"));
    }

    @Test
    public void personDetectionTurnsOnOnTheCameraAndComesBackInItsStatus() throws Exception {
        Activity home = loginToMain();
        assertTrue(waitFor(() -> online(1)));
        TestEnv.settle(200);
        card(home, 1).findViewById(R.id.tv_detecting).performClick();
        confirm(home, R.string.device_recycler_item_turn_on_person_detection_prompt);
        assertTrue("the camera arms", waitFor(() -> "1".equals(SimCameras.get(back).state.get("DEFE"))));
        assertTrue("its status says so", waitFor(() -> "1".equals(DeviceFragment.DeviceList.get(1).getDEFE())));
        TestEnv.settle(100);
        assertEquals(R.drawable.device_recycler_item_ic_person_detected_hl, topDrawable(card(home, 1), R.id.tv_detecting));
    }

    @Test
    public void subAccountsCannotChangeOrOpenTheOwnersCameras() throws Exception {
        // Setting pId to a second account's user id turns this account into a sub-account of that
        // owner.
        account.pId = String.valueOf(TestEnv.CLOUD.addAccount("devowner" + System.nanoTime(), "pw123456").userId);
        // The cameras are the owner's; the sub-account is given them.
        TestEnv.CLOUD.cameras.get(front).ownerUserId = Integer.parseInt(account.pId);
        TestEnv.CLOUD.cameras.get(back).ownerUserId = Integer.parseInt(account.pId);
        account.granted.add(front);
        account.granted.add(back);
        // The cameras are re-added with passwords derived from the owner's id, and the
        // sub-account's list must carry those passwords.
        SimCameras.add(front, Tools.tutukPassWord(front, account.pId));
        SimCameras.add(back, Tools.tutukPassWord(back, account.pId));
        Activity home = loginToMain();
        assertTrue(waitFor(() -> online(0) && online(1)));
        TestEnv.settle(200);
        assertEquals(SimCameras.get(back).password, DeviceFragment.CameraList.get(1).getPassword());
        View b = card(home, 1);
        Dialog before = ShadowDialog.getLatestDialog();
        // Privacy, detection, LAN mode and settings each answer not_support. No dialog opens and
        // no screen starts.
        for (int id : new int[]{R.id.tv_private, R.id.tv_detecting, R.id.tv_lan_mode, R.id.tv_setting}) {
            ShadowToast.reset();
            b.findViewById(id).performClick();
            assertEquals(home.getString(R.string.not_support), ShadowToast.getTextOfLatestToast());
        }
        TestEnv.settle(200);
        assertSame("no question asked", before, ShadowDialog.getLatestDialog());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void lanModeOnATrustedPhoneTurnsOnOnTheCamera() throws Exception {
        Activity home = loginToMain();
        // Adding this phone's device id to the account's phones and saving the gesture skip lets
        // LAN mode turn on after the prompt alone.
        account.phones.put(DeviceIdUtil.getDeviceId(home), "test phone");
        LanModeSafetyVerifyUtils.saveIgnoreGesture(home, true);
        assertTrue(waitFor(() -> online(1)));
        TestEnv.settle(200);
        card(home, 1).findViewById(R.id.tv_lan_mode).performClick();
        // LAN mode asks through the common dialog, whose view ids differ from those of the card's
        // own dialog.
        confirmCommon(home, R.string.lan_mode_open_tips);
        assertTrue("the camera is in LAN mode", waitFor(() -> "1".equals(SimCameras.get(back).state.get("SET_LAN_MODE"))));
        assertTrue("its status says so", waitFor(() -> "1".equals(DeviceFragment.DeviceList.get(1).getSET_LAN_MODE())));
        TestEnv.settle(100);
        assertEquals(R.drawable.device_recycler_item_open, topDrawable(card(home, 1), R.id.tv_lan_mode));
    }

    @Test
    public void aFailedVerificationLocksLanModeForTwoHours() throws Exception {
        Activity home = loginToMain();
        assertTrue(waitFor(() -> online(1)));
        TestEnv.settle(200);
        // What the verification screen (SafetyPwdVerifyActivity) posts after five wrong patterns.
        EventBus.getDefault().postSticky(new LanModeAuthenticatedEvent(back, false));
        // 120 minutes is the two-hour lock. The expected text is built from the same strings the
        // app formats.
        String locked = home.getString(R.string.too_many_attempts, 120, home.getString(R.string.minutes));
        assertEquals(locked, ShadowToast.getTextOfLatestToast());
        assertNull("the outcome is used once", EventBus.getDefault().getStickyEvent(LanModeAuthenticatedEvent.class));

        ShadowToast.reset();
        card(home, 1).findViewById(R.id.tv_lan_mode).performClick();
        confirmCommon(home, R.string.lan_mode_open_tips);
        // While locked, a new attempt repeats the lock toast, starts no verification screen and
        // leaves SET_LAN_MODE at 0.
        TestEnv.settle(500);
        assertEquals(locked, ShadowToast.getTextOfLatestToast());
        assertNull("no verification is asked", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertEquals("0", SimCameras.get(back).state.get("SET_LAN_MODE"));
    }

    @Test
    public void settingsOpenForAnOnlineCameraAndNotForAnOfflineOne() throws Exception {
        SimCameras.get(back).setOnline(false);
        Activity home = loginToMain();
        // This waits on front only, since back stays off line.
        assertTrue(waitFor(() -> DeviceFragment.DeviceList.size() == 2 && "ONLINE".equals(DeviceFragment.DeviceList.get(0).getSTATE())));
        TestEnv.settle(200);
        card(home, 1).findViewById(R.id.tv_setting).performClick();
        assertEquals(home.getString(R.string.device_not_online), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        card(home, 0).findViewById(R.id.tv_setting).performClick();
        Intent next = TestEnv.waitForStartedActivity(2000);
        assertEquals(SettingActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(front, next.getStringExtra("deviceId"));
        assertEquals("Front", next.getStringExtra("deviceName"));
        // The camera object reaches SettingActivity as a sticky CameraEventBus, next to the
        // deviceId and deviceName extras.
        assertEquals(DeviceFragment.CameraList.get(0), EventBus.getDefault().getStickyEvent(CameraEventBus.class).getCamera());
    }

    /**
     * Hosts MQTT through TestEnv and saves FIRST, so the login goes straight to MainActivity
     * rather than the guide. It then logs in with the setup password, opens MainActivity and keeps
     * its controller in main for closeMain.
     */
    private Activity loginToMain() throws Exception {
        TestEnv.hostMqtt();
        UtilSharedPreference.saveString(RuntimeEnvironment.getApplication(), "FIRST", "FIRST");
        Activity login = TestEnv.open(LoginActivity.class, new Intent()).get();
        ((EditText) login.findViewById(R.id.username)).setText(account.loginName);
        ((EditText) login.findViewById(R.id.pwd)).setText("pw123456");
        login.findViewById(R.id.login).performClick();
        Intent next = TestEnv.waitForStartedActivity(10000);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        main = TestEnv.open(MainActivity.class, next);
        return main.get();
    }

    /** Checks the question of the card's confirm dialog and confirms it. */
    private static void confirm(Activity home, int prompt) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(home.getString(prompt), ((TextView) dialog.findViewById(R.id.tv_msg)).getText().toString());
        dialog.findViewById(R.id.sure).performClick();
    }

    private static void confirmCommon(Activity home, int prompt) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(home.getString(prompt), ((TextView) dialog.findViewById(R.id.dialogContentTv)).getText().toString());
        dialog.findViewById(R.id.dialogSureTv).performClick();
    }

    private static int topDrawable(View card, int id) {
        // Index 1 of getCompoundDrawables is the top drawable. The shadow reports the resource the
        // drawable was created from.
        return shadowOf(((TextView) card.findViewById(id)).getCompoundDrawables()[1]).getCreatedFromResId();
    }

    /** The card at an adapter position, laid out. */
    private static View card(Activity home, int position) {
        RecyclerView list = home.findViewById(R.id.swipe_target);
        list.scrollToPosition(position);
        // Measuring and laying out the window at exactly 480 by 800 makes the RecyclerView bind
        // the item scrolled to. Without this, findViewHolderForAdapterPosition can return null.
        View decor = home.getWindow().getDecorView();
        decor.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 480, 800);
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        assertNotNull("card " + position, holder);
        return holder.itemView;
    }

    private static String text(View card, int id) {
        return ((TextView) card.findViewById(id)).getText().toString();
    }

    private static int resId(View card, int id) {
        ImageView v = card.findViewById(id);
        // Drawables are compared by the resource id they were created from, not by their pixels.
        return shadowOf(v.getDrawable()).getCreatedFromResId();
    }

    private static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
        // This polls for up to 15 s, longer than the 10 s used for login replies.
        return TestEnv.waitUntil(condition, 15000);
    }

    private static boolean online(int position) {
        List<DeviceInfo> list = DeviceFragment.DeviceList;
        // Both entries must be present first, so get is not called on a shorter list.
        return list.size() == 2 && "ONLINE".equals(list.get(position).getSTATE());
    }

    /** A camera UID of 20 characters. */
    private static String uid() {
        // nanoTime modulo 10^12, times 10, plus the last digit of count fits in 16 zero-padded
        // digits, and with the prefix the UID is 20 characters. For example, a remainder of
        // 123456789012 and a count of 3 give DEVT0001234567890123.
        return String.format("DEVT%016d", System.nanoTime() % 1000000000000L * 10 + count++ % 10);
    }
}
