/*
 * Drives MainActivity end to end: each test logs in through LoginActivity against TestEnv.CLOUD,
 * opens the intent that login started with openMain, and checks tab switching, push-token upload,
 * time sync to cameras, local broadcasts, back-press exit and shutdown, notification taps and the
 * device update dialog. Every controller opened is kept in mains so tearDown can destroy those
 * still alive; uids lists simulated cameras to remove, and sticky EventBus events are cleared so
 * none carry over. Private state of MqttHelper, Camera and MainActivity is reached by reflection
 * through field() and getDeclaredMethod.
 */
package com.garnevan.aicamera.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.garnevan.aicamera.R;
import com.garnevan.aicamera.TestEnv;
import com.garnevan.aicamera.activity.FirmwareUpdateActivity;
import com.garnevan.aicamera.activity.LiveViewActivity;
import com.garnevan.aicamera.activity.LoginActivity;
import com.garnevan.aicamera.activity.MainActivity;
import com.garnevan.aicamera.activity.SplashScreenActivity;
import com.garnevan.aicamera.fragment.DeviceFragment;
import com.garnevan.aicamera.mqtt.MqttHelper;
import com.garnevan.aicamera.utils.JumpActivityManager;
import com.garnevan.aicamera.utils.Tools;
import com.garnevan.aicamera.utils.UtilSharedPreference;
import com.tutk.IOTC.Camera;
import com.tutk.IOTC.sim.SimCamera;
import com.tutk.IOTC.sim.SimCameras;
import com.tutk.MyIOTC.MyCamera;

import org.eclipse.paho.android.service.MqttAndroidClient;
import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import standin.cloud.CloudServer;

/** The main screen: its tabs and what it does by itself, a push that opens the live view, the device update dialog. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainScreenTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final List<ActivityController<MainActivity>> mains = new ArrayList<>();
    private final List<String> uids = new ArrayList<>();

    @After
    public void tearDown() {
        for (ActivityController<MainActivity> m : mains) {
            // Several tests destroy the first controller themselves, so destroyed ones are
            // skipped.
            if (!m.get().isDestroyed()) m.pause().stop().destroy();
        }
        for (String uid : uids) SimCameras.remove(uid);
        EventBus.getDefault().removeAllStickyEvents();
    }

    @Test
    public void opensOnTheDeviceTabAndEachTabOpensItsScreen() throws Exception {
        MainActivity m = openMain(login(account()));
        FragmentManager fm = m.getSupportFragmentManager();
        // tags and buttons are parallel: buttons[i] opens the fragment tagged tags[i].
        String[] tags = {MainActivity.TAG_FRAGMENT_DEVICE, MainActivity.TAG_FRAGMENT_REMIND, MainActivity.TAG_FRAGMENT_MAGIC,
                MainActivity.TAG_FRAGMENT_PICTURE, MainActivity.TAG_FRAGMENT_MY};
        int[] buttons = {R.id.main_rb_device, R.id.main_rb_remind, R.id.main_rb_magic, R.id.main_rb_gallery, R.id.main_rb_my};
        // Visits tabs 0 to 4 and back to 0, so the device tab is also checked after being left.
        for (int i : new int[]{0, 1, 2, 3, 4, 0}) {
            m.findViewById(buttons[i]).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            if (i == 2) { // the skills tab's requests answer before the screen goes (their replies need the tab attached)
                View magic = fm.findFragmentByTag(MainActivity.TAG_FRAGMENT_MAGIC).getView();
                assertTrue(TestEnv.waitUntil(() -> TestEnv.texts(magic).contains("Security")
                        && ((ListView) magic.findViewById(R.id.listView)).getCount() > 0, 10000));
            }
            for (int t = 0; t < tags.length; t++) {
                Fragment f = fm.findFragmentByTag(tags[t]);
                // Exactly the tab just clicked is visible; every other fragment is absent or
                // hidden.
                assertEquals(tags[t] + " after tab " + i, t == i, f != null && f.isVisible());
            }
        }
        // The licence check is refused (no key) and the main screen goes on. The Magic tab refused to a
        // sub-account is SkillsTest.subAccountIsRefusedTheMagicTab.
        assertFalse(app.getSharedPreferences("tutk_sdk", 0).getBoolean(Camera.KEY_CHECK_PASSED, true));
    }

    @Test
    public void pushTokenReachesTheCloudWhenTheMainScreenOpens() throws Exception {
        CloudServer.Account a = account();
        Intent main = login(a);
        // The login screen stores the token here; it must be non-empty for the later comparison to
        // mean anything.
        String token = UtilSharedPreference.getStringValue(app, "fcm_push_token");
        assertFalse("the login screen keeps Firebase's token", token.isEmpty());
        synchronized (TestEnv.CLOUD) {
            a.registerId = ""; // forget what the login itself sent
        }
        openMain(main);
        // The server sets registerId when the main screen posts the token; it is read under the
        // same lock.
        assertTrue(TestEnv.waitUntil(() -> {
            synchronized (TestEnv.CLOUD) {
                return token.equals(a.registerId);
            }
        }, 5000));
    }

    @Test
    public void timeSyncGoesToTheCamerasListedWhenTheMainScreenIsCreated() throws Exception {
        CloudServer.Account a = account();
        String uid = camera(a, "Hall");
        openMain(login(a));
        // CameraList is static and filled from the cloud's camera list.
        assertTrue(TestEnv.waitUntil(() -> DeviceFragment.CameraList.size() == 1, 5000));
        // Kept so the same object can be connected after the activity is recreated.
        MyCamera listed = DeviceFragment.CameraList.get(0);
        mains.get(0).pause().stop().destroy(); // the list stays in memory
        TimeZone zone = TimeZone.getDefault();
        // GMT+05:30 is 5 × 60 + 30 = 330 minutes, the value the camera must receive.
        TimeZone.setDefault(TimeZone.getTimeZone("GMT+05:30"));
        try {
            // jumMainActivity starts MainActivity; the intent it started is then opened as the new
            // main screen.
            JumpActivityManager.getInstance().jumMainActivity(app);
            openMain(shadowOf(app).getNextStartedActivity());
            // The request waits in the camera's queue and goes out once its channel is up (connected as
            // DeviceRecycleAdapter.GetTutkStatue does, the one connect that keeps queued commands).
            connect(listed);
            SimCamera cam = SimCameras.get(uid);
            // zoneMinutes is set only when the camera receives the time sync.
            assertTrue(TestEnv.waitUntil(() -> cam.zoneMinutes != null, 10000));
            assertEquals(330, (int) cam.zoneMinutes);
            // An offset under 5 seconds shows the time sent was the current clock.
            assertTrue(Math.abs(cam.clockOffsetMs) < 5000);
        } finally {
            TimeZone.setDefault(zone);
            // Restoring the zone and disconnecting in finally keeps the static camera and default
            // zone from leaking into later tests.
            listed.TK_disconnect();
        }
    }

    @Test
    public void localMessagesAreLoggedWhileTheMainScreenRuns() throws Exception {
        openMain(login(account()));
        Intent msg = new Intent(MainActivity.MESSAGE_RECEIVED_ACTION)
                .putExtra(MainActivity.KEY_MESSAGE, "Motion at the door").putExtra(MainActivity.KEY_EXTRAS, "{\"k\":1}");
        ShadowLog.clear();
        // sendBroadcastSync delivers before returning, so the log can be checked at once.
        LocalBroadcastManager.getInstance(app).sendBroadcastSync(msg);
        // The expected log line joins message and extras, each followed by a newline.
        assertTrue(logged("setCostomMsg:message : Motion at the door\nextras : {\"k\":1}\n"));
        mains.get(0).pause().stop().destroy();
        ShadowLog.clear();
        LocalBroadcastManager.getInstance(app).sendBroadcastSync(msg);
        assertFalse("unregistered on destroy", logged("setCostomMsg:message : Motion at the door\nextras : {\"k\":1}\n"));
    }

    @Test
    public void backTwiceLeavesAndLeavingClosesMqttAndTheCameraSdk() throws Exception {
        CloudServer.Account a = account();
        camera(a, "Hall");
        MainActivity m = openMain(login(a));
        // Both MQTT and the camera list must be up before leaving, so their shutdown can be seen.
        assertTrue(TestEnv.waitUntil(() -> mqttConnected() && DeviceFragment.CameraList.size() == 1, 10000));
        connect(DeviceFragment.CameraList.get(0));
        // iotcInitialized is a static field, read with a null instance.
        assertTrue(field(Camera.class, "iotcInitialized", null, Boolean.class));

        ShadowToast.reset();
        // The first back press only warns with a toast.
        m.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(m.getString(R.string.Press_again_to_exit), ShadowToast.getTextOfLatestToast());
        assertFalse(m.isFinishing());
        m.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // A second press that follows finishes the activity.
        assertTrue(m.isFinishing());

        mains.get(0).pause().stop().destroy();
        assertTrue("MQTT disconnected", TestEnv.waitUntil(() -> !mqttConnected(), 5000));
        assertFalse("the SDK is shut down", field(Camera.class, "iotcInitialized", null, Boolean.class));
        // Shutting down also clears the stored list of online devices to "".
        assertEquals("", UtilSharedPreference.getStringValue(app, "DEVICEONLINE"));
    }

    @Test
    public void aTappedNotificationOpensLiveViewOfItsCamera() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        CloudServer.Account a = account();
        String uid = camera(a, "Porch");
        openMain(login(a));
        assertTrue(TestEnv.waitUntil(() -> DeviceFragment.CameraList.size() == 1, 5000)); // and kept in Room
        mains.get(0).pause().stop().destroy(); // the app is left

        TestEnv.hostReceivers();
        // A notification tap carries title, body, deviceId and eventType; deviceId selects the
        // camera to open.
        Intent tap = new Intent(app, SplashScreenActivity.class).putExtra("title", "Porch").putExtra("body", "Motion")
                .putExtra("deviceId", uid).putExtra("eventType", "1");
        Activity splash = Robolectric.buildActivity(SplashScreenActivity.class, tap).setup().get();
        // The splash screen finishes itself after passing the tap on to MainActivity.
        assertTrue(splash.isFinishing());
        Intent main = TestEnv.waitForStartedActivity(3000);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        openMain(main);
        // MainActivity then starts live view by itself, with the camera's stored name and
        // password.
        Intent live = TestEnv.waitForStartedActivity(3000);
        assertNotNull(live);
        assertEquals(LiveViewActivity.class.getName(), live.getComponent().getClassName());
        assertEquals(uid, live.getStringExtra("dev_uid"));
        assertEquals("Porch", live.getStringExtra("dev_nickname"));
        // The password must match the derivation used in camera(), or live view could not connect.
        assertEquals(Tools.tutukPassWord(uid, String.valueOf(a.userId)), live.getStringExtra("view_pwd"));
    }

    @Test
    public void deviceUpdateDialogOpensTheFirmwareScreenOrIsNotShownAgain() throws Exception {
        CloudServer.Account a = account();
        String uid = camera(a, "Hall");
        MainActivity m = openMain(login(a));
        assertTrue(TestEnv.waitUntil(() -> DeviceFragment.DeviceList.size() == 1, 5000));
        // Nothing in the app calls showDeviceUpdateDialog; it is called here as written.
        Method show = MainActivity.class.getDeclaredMethod("showDeviceUpdateDialog", String.class, String.class, String.class);
        show.setAccessible(true);

        // The first argument is the preference key that Cancel later sets to true; the other two
        // are the button labels checked below.
        show.invoke(m, "device_update", "Update now", "Later");
        View dialog = shownDialog(m);
        assertTrue(TestEnv.texts(dialog).containsAll(List.of(m.getString(R.string.l2_firmware_update),
                m.getString(R.string.firmware_update_discover_new_version), "Later", "Update now")));
        // Submit opens the firmware screen for the account's only device.
        dialog.findViewById(R.id.updateSubmit).performClick();
        Intent fw = TestEnv.waitForStartedActivity(2000);
        assertEquals(FirmwareUpdateActivity.class.getName(), fw.getComponent().getClassName());
        assertEquals(uid, fw.getStringExtra("deviceId"));
        shadowOf(Looper.getMainLooper()).idle();
        // The dialog is dismissed once the firmware screen is started.
        assertNull(m.getSupportFragmentManager().findFragmentByTag("noticeDialog"));

        show.invoke(m, "device_update", "Update now", "Later");
        shownDialog(m).findViewById(R.id.updateCancel).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Cancel records the key as true, which suppresses the dialog on the next call.
        assertTrue(UtilSharedPreference.getBooleanValue(m, "device_update"));
        show.invoke(m, "device_update", "Update now", "Later");
        shadowOf(Looper.getMainLooper()).idle();
        assertNull("not shown again", m.getSupportFragmentManager().findFragmentByTag("noticeDialog"));
    }

    // ---- helpers

    private static CloudServer.Account account() {
        return TestEnv.CLOUD.addAccount("main" + System.nanoTime() + "@example.com", "pw123456");
    }

    /** A camera bound to the account on the stand-in and on line. */
    private String camera(CloudServer.Account a, String name) {
        // "MAIN" plus 12 hex digits is 16 characters; padding then substring yields 20, such as
        // "MAIN1A2B3C4D5E6F0000".
        String uid = ("MAIN" + Long.toHexString(System.nanoTime()) + "0000000000000000").substring(0, 20).toUpperCase();
        TestEnv.CLOUD.addCamera(uid, name, a.userId);
        SimCameras.add(uid, Tools.tutukPassWord(uid, String.valueOf(a.userId)));
        uids.add(uid);
        return uid;
    }

    /** Logs in through the login screen (not the first login); returns the intent that opens the main screen. */
    private Intent login(CloudServer.Account a) throws Exception {
        TestEnv.hostMqtt();
        // The FIRST preference makes this a later login rather than the first.
        UtilSharedPreference.saveString(app, "FIRST", "FIRST");
        Activity login = TestEnv.open(LoginActivity.class, new Intent()).get();
        ((EditText) login.findViewById(R.id.username)).setText(a.loginName);
        ((EditText) login.findViewById(R.id.pwd)).setText("pw123456");
        login.findViewById(R.id.login).performClick();
        // The login request may take a while; the main-screen intent is the sign it succeeded.
        Intent next = TestEnv.waitForStartedActivity(10000);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        return next;
    }

    private MainActivity openMain(Intent intent) throws Exception {
        ActivityController<MainActivity> c = TestEnv.open(MainActivity.class, intent);
        mains.add(c);
        // Gives the main screen's first requests time to start before the test continues.
        TestEnv.settle(500);
        return c.get();
    }

    /** Brings up channel 0 of a listed camera without dropping its queued commands. */
    private static void connect(MyCamera camera) throws Exception {
        // The camera's own listener is registered before connecting so its replies are handled.
        camera.TK_registerIOTCListener(camera.mSimpleIRegisterIOTCListener);
        camera.TK_connect(camera.getUID(), camera.getmAcc(), camera.getPassword());
        camera.TK_start(0);
        // A non-negative AV index means channel 0 is up.
        assertTrue("connected", TestEnv.waitUntil(() -> camera.getmAVIndex() >= 0, 10000));
    }

    private static boolean mqttConnected() {
        // mClient is the private client of the MqttHelper singleton.
        MqttAndroidClient client = field(MqttHelper.class, "mClient", MqttHelper.getInstance(), MqttAndroidClient.class);
        try {
            return client != null && client.isConnected();
        } catch (IllegalArgumentException e) {
            return false; // the service has already dropped this client's connection
        }
    }

    /** A private field of the app's MQTT and camera SDK layers, to see their connection state. */
    private static <T> T field(Class<?> owner, String name, Object of, Class<T> type) {
        try {
            Field f = owner.getDeclaredField(name);
            f.setAccessible(true);
            // type.cast lets null through and throws ClassCastException on a wrong type.
            return type.cast(f.get(of));
        } catch (ReflectiveOperationException e) {
            // Wrapped unchecked so callers inside lambdas need not declare reflective exceptions.
            throw new IllegalStateException(e);
        }
    }

    private static boolean logged(String text) {
        // Only log entries under the tag "TAG" with exactly this text count.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("TAG")) {
            if (item.msg.equals(text)) return true;
        }
        return false;
    }

    private static View shownDialog(MainActivity m) {
        // Idles first so the transaction showing the dialog has committed.
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment d = (DialogFragment) m.getSupportFragmentManager().findFragmentByTag("noticeDialog");
        assertNotNull("dialog shown", d);
        // The dialog cannot be dismissed without choosing one of its two buttons.
        assertFalse(d.isCancelable());
        return d.getDialog().getWindow().getDecorView();
    }
}
