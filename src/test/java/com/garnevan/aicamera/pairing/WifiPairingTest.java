/*
 * Drives the add-camera-by-Wi-Fi flow in Robolectric against the cloud and simulated cameras that
 * TestEnv and SimCameras provide. The main test logs in through loginToMain and follows each
 * screen that a click starts, using open and nextActivity. It then reads the QR code drawn on the
 * scan screen, lets a simulated camera join with it, and checks both the cloud's camera list and
 * the refreshed device list. The other tests cover sub-accounts, refused input, the Wi-Fi scan
 * picker and location denial, and the guide video. The main field keeps the MainActivity
 * controller so that closeMain can destroy it after each test, and count keeps the uids made
 * within a run distinct.
 */
package com.garnevan.aicamera.pairing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.view.SurfaceView;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.garnevan.aicamera.R;
import com.garnevan.aicamera.ShadowVideoSurface;
import com.garnevan.aicamera.TestEnv;
import com.garnevan.aicamera.activity.LoginActivity;
import com.garnevan.aicamera.activity.MainActivity;
import com.garnevan.aicamera.activity.ResetCameraActivity;
import com.garnevan.aicamera.activity.WifiActivity;
import com.garnevan.aicamera.activity.WifiBindTipsActivity;
import com.garnevan.aicamera.activity.ZxingActivity;
import com.garnevan.aicamera.utils.Tools;
import com.garnevan.aicamera.utils.UtilSharedPreference;
import com.tutk.IOTC.sim.SimCameras;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

import standin.camera.QrPairing;
import standin.cloud.CloudServer;

/** Adding a camera by Wi-Fi pairing, from the device tab's "+" to the camera reading the QR code. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WifiPairingTest {
    /**
     * Incremented on every uid() call; its last decimal digit becomes the last digit of the uid,
     * so two uids made in the same nanosecond still differ.
     */
    private static int count;
    /**
     * Set only by loginToMain, so it stays null in tests that open screens directly; closeMain
     * checks for that.
     */
    private ActivityController<MainActivity> main;

    /** Closes the main screen as leaving the app does (it disconnects MQTT), so no client of this test outlives it. */
    @After
    public void closeMain() {
        // Walks the lifecycle in the order Android would (pause, stop, destroy), so the activity's
        // own teardown runs.
        if (main != null) main.pause().stop().destroy();
        // The default EventBus is process-wide, so sticky events posted here would otherwise be
        // delivered to screens opened by the next test.
        EventBus.getDefault().removeAllStickyEvents();
    }

    @Test
    public void twoCamerasPairedOneAfterTheOtherAppearInTheList() throws Exception {
        // The nanoTime suffix makes the login name unique, so repeated runs against the same
        // TestEnv.CLOUD never collide on an existing account.
        CloudServer.Account account = TestEnv.CLOUD.addAccount("wifi" + System.nanoTime(), "pw123456");
        Activity home = loginToMain(account);
        // Both uids are made before the loop, so the final ownership check can compare against
        // them in order.
        String[] uids = {uid(), uid()};
        for (String uid : uids) {
            // Each pass starts from the same home activity, because "Next" on the scan screen
            // leads back to MainActivity (checked at the end of the loop).
            home.findViewById(R.id.iv_device_add).performClick();
            Activity tips = open(WifiBindTipsActivity.class);
            tips.findViewById(R.id.tv_next_step).performClick();
            Activity wifi = open(WifiActivity.class);
            ((EditText) wifi.findViewById(R.id.et_wifi_account)).setText(" Home,Net ");
            ((EditText) wifi.findViewById(R.id.et_wifi_pwd)).setText(" se,cret ");
            // The name and password were typed with surrounding spaces and commas; the QR
            // assertions below show that the spaces are trimmed and the commas kept as they are.
            wifi.findViewById(R.id.tv_next_step).performClick();
            Activity zxing = open(ZxingActivity.class);

            // The camera looks at the screen and reads the code.
            BufferedImage screen = ImageIO.read(TestEnv.savePng(zxing, "wifi_pairing_qr"));
            // getRGB with scansize w returns the whole image as a row-major int array of w*h
            // pixels, which is the layout QrPairing.read takes.
            int w = screen.getWidth(), h = screen.getHeight();
            QrPairing.Pairing code = QrPairing.read(screen.getRGB(0, 0, w, h, null, 0, w), w, h);
            // The code carries the account's numeric user id as its decimal string.
            assertEquals(String.valueOf(account.userId), code.userId);
            assertEquals("Home,Net", code.ssid);
            assertEquals("se,cret", code.password);
            assertEquals("127.0.0.1", code.server);
            // Accepts offsets such as "GMT+08:00" or "GMT-05:30": a sign, then two-digit hours and
            // minutes.
            assertTrue(code.gmtOffset.matches("GMT[+-]\\d\\d:\\d\\d"));
            // The camera registers with the cloud using the scanned code; the next line checks
            // that its device password is derived from the uid and the scanned user id by
            // Tools.tutukPassWord.
            QrPairing.join(TestEnv.CLOUD, uid, code);
            assertEquals(Tools.tutukPassWord(uid, code.userId), SimCameras.get(uid).password);

            // Nothing else is left on the started-activity queue at this point, so the next
            // started intent must come from this tap.
            zxing.findViewById(R.id.tv_next).performClick();
            assertEquals(MainActivity.class.getName(), nextActivity().getComponent().getClassName());
        }
        // Collects the device ids of this account's cameras from every camera the cloud holds,
        // ignoring other tests' accounts.
        List<String> owned = new ArrayList<>();
        for (CloudServer.Camera c : TestEnv.CLOUD.cameras.values()) {
            if (c.ownerUserId == account.userId) owned.add(c.deviceId);
        }
        // The comparison is order-sensitive, so it expects the cloud's cameras map to yield the
        // cameras in the order they were added.
        assertEquals(Arrays.asList(uids), owned);

        // "Next" brings back the running main screen; a pull to refresh loads both cameras.
        ((SwipeToLoadLayout) home.findViewById(R.id.swipeToLoadLayout)).setRefreshing(true);
        // Gives the refresh request and the list rebuild time to finish before the screenshot and
        // the text scan.
        TestEnv.settle(2000);
        TestEnv.savePng(home, "wifi_pairing_list");
        // Gathers the text of every view in the window; each uid has to appear somewhere for both
        // cameras to count as listed.
        String texts = TestEnv.texts(home.getWindow().getDecorView()).toString();
        assertTrue(texts, texts.contains(uids[0]) && texts.contains(uids[1]));
    }

    @Test
    public void subAccountsCannotAddCameras() throws Exception {
        CloudServer.Account owner = TestEnv.CLOUD.addAccount("wifiowner" + System.nanoTime(), "pw123456");
        CloudServer.Account sub = TestEnv.CLOUD.addAccount("wifisub" + System.nanoTime(), "pw123456");
        // Setting pId to the owner's id is what makes this account a sub-account of the owner.
        sub.pId = String.valueOf(owner.userId);
        Activity home = loginToMain(sub);
        home.findViewById(R.id.iv_device_add).performClick();
        // Lets the main looper run so the toast posted by the click is recorded.
        TestEnv.settle(100);
        assertEquals(home.getString(R.string.not_support), ShadowToast.getTextOfLatestToast());
        // The add button must not start any screen for a sub-account.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void emptyNameOrPasswordIsRefusedAndTheLedLinkOpensTheResetGuide() throws Exception {
        // Opened straight from an empty intent: neither screen here needs a login.
        Activity tips = TestEnv.open(WifiBindTipsActivity.class, new Intent()).get();
        tips.findViewById(R.id.ledLightNotPlusing).performClick();
        // The LED link's intent is taken off the queue here, so the final null check only sees
        // what the Wi-Fi screen starts.
        assertEquals(ResetCameraActivity.class.getName(), nextActivity().getComponent().getClassName());

        Activity wifi = TestEnv.open(WifiActivity.class, new Intent()).get();
        // With both fields empty, the name check fires first, so only the SSID message is
        // expected.
        wifi.findViewById(R.id.tv_next_step).performClick();
        assertEquals(wifi.getString(R.string.wifi_ssid_can_not_be_empty), ShadowToast.getTextOfLatestToast());
        ((EditText) wifi.findViewById(R.id.et_wifi_account)).setText("Home");
        ((EditText) wifi.findViewById(R.id.et_wifi_pwd)).setText("   ");
        // A password of spaces only is refused as empty, so the text is trimmed before it is
        // checked.
        wifi.findViewById(R.id.tv_next_step).performClick();
        assertEquals(wifi.getString(R.string.PassWordEmpty), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void scanListKeepsTheStrongestOfEachNameAndEmptyScansOrDenialFallBackToTyping() throws Exception {
        // With the location permission granted, tapping the name field shows the scan list instead
        // of asking for the permission.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        WifiManager wm = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.WIFI_SERVICE);
        List<ScanResult> scan = new ArrayList<>();
        scan.add(scanResult("Home", -70));
        scan.add(scanResult("Office", -60));
        // "Home" is scanned twice; the list below must show it once, with the stronger -50
        // reading, and sorted ahead of Office at -60.
        scan.add(scanResult("Home", -50));
        shadowOf(wm).setScanResults(scan);
        WifiActivity wifi = TestEnv.open(WifiActivity.class, new Intent()).get();
        EditText name = wifi.findViewById(R.id.et_wifi_account);
        name.performClick();
        ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.listView);
        // Two distinct names plus the entry for typing the name by hand.
        assertEquals(3, list.getAdapter().getCount()); // Home, Office, "enter it myself"
        assertEquals(-50, ((ScanResult) list.getAdapter().getItem(0)).level);
        // Position 1 is Office, since the list is sorted strongest first: Home -50, Office -60.
        list.performItemClick(null, 1, 1);
        TestEnv.settle(100);
        assertEquals("Office", name.getText().toString());

        // No scan result with Wi-Fi off: the name is typed.
        shadowOf(wm).setScanResults(new ArrayList<>());
        // An empty scan with Wi-Fi off: the tap turns the field into a normal text input and
        // focuses it, instead of showing a list.
        wm.setWifiEnabled(false);
        wifi = TestEnv.open(WifiActivity.class, new Intent()).get();
        name = wifi.findViewById(R.id.et_wifi_account);
        name.performClick();
        assertTrue(name.isFocusableInTouchMode() && name.hasFocus());

        // Location refused for good: the dialog's cancel leads to typing the name.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        // The permission is now denied, so a fresh screen has to ask for it again on tap.
        wifi = TestEnv.open(WifiActivity.class, new Intent()).get();
        name = wifi.findViewById(R.id.et_wifi_account);
        name.performClick();
        assertNotNull(shadowOf(wifi).getLastRequestedPermission());
        // Robolectric does not answer permission requests, so the denial is delivered by hand with
        // the request code the activity is expected to use.
        wifi.onRequestPermissionsResult(11, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION},
                new int[]{PackageManager.PERMISSION_DENIED});
        // The field stays non-editable while the dialog that explains the denial is up.
        assertFalse(name.isFocusableInTouchMode());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        TestEnv.settle(100);
        // Only after the dialog's negative button does the field become editable and focused.
        assertTrue(name.isFocusableInTouchMode() && name.hasFocus());
    }

    @Test
    public void aSecondTapOnTheNameListsTheNewScan() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        WifiManager wm = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.WIFI_SERVICE);
        // A fresh mutable list, because the scan result list is replaced later in the test.
        shadowOf(wm).setScanResults(new ArrayList<>(Arrays.asList(scanResult("Home", -50))));
        WifiActivity wifi = TestEnv.open(WifiActivity.class, new Intent()).get();
        EditText name = wifi.findViewById(R.id.et_wifi_account);
        name.performClick();
        ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listView)).performItemClick(null, 0, 0);
        TestEnv.settle(100);
        assertEquals("Home", name.getText().toString());

        // The phone has moved: the next tap scans again and lists what is there now.
        shadowOf(wm).setScanResults(new ArrayList<>(Arrays.asList(scanResult("Cafe", -40))));
        // The second tap has to scan again; reusing the first list would offer "Home" at position
        // 0 instead of "Cafe".
        name.performClick();
        ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listView)).performItemClick(null, 0, 0);
        TestEnv.settle(100);
        assertEquals("Cafe", name.getText().toString());
    }

    @Test
    public void theTipsScreenPlaysTheGuideVideo() throws Exception {
        // The guide video resource addressed by package name and raw id, the form the tips screen
        // plays from.
        Uri video = Uri.parse("android.resource://" + RuntimeEnvironment.getApplication().getPackageName() + "/" + R.raw.wifi_guide);
        // ShadowMediaPlayer only prepares data sources that have registered media info; this one
        // gets a 4000 ms duration and no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(), video), new ShadowMediaPlayer.MediaInfo(4000, 0));
        List<MediaPlayer> players = new ArrayList<>();
        // Records every MediaPlayer created from here on, so the test can inspect the one the tips
        // screen makes.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        Activity tips = TestEnv.open(WifiBindTipsActivity.class, new Intent()).get();
        ((ShadowVideoSurface.Holder) ((SurfaceView) tips.findViewById(R.id.device_surface)).getHolder()).create();
        // The screen's player is the first one created, and it is playing once the video surface
        // exists.
        assertTrue(players.get(0).isPlaying());
    }

    /** Logs in through the login screen (not the first login) and opens the main screen it starts. */
    private Activity loginToMain(CloudServer.Account account) throws Exception {
        // MQTT is hosted before login, because the main screen that login starts connects to it.
        TestEnv.hostMqtt();
        UtilSharedPreference.saveString(RuntimeEnvironment.getApplication(), "FIRST", "FIRST");
        Activity login = TestEnv.open(LoginActivity.class, new Intent()).get();
        ((EditText) login.findViewById(R.id.username)).setText(account.loginName);
        ((EditText) login.findViewById(R.id.pwd)).setText("pw123456");
        login.findViewById(R.id.login).performClick();
        // Login goes over the network, so up to 10 s is allowed for the next screen to be started.
        Intent next = TestEnv.waitForStartedActivity(10000);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // Opening with the started intent passes on any extras that login put in it; the
        // controller is kept for closeMain.
        main = TestEnv.open(MainActivity.class, next);
        // Lets the main screen's startup loading finish before the test taps anything.
        TestEnv.settle(1500);
        return main.get();
    }

    /**
     * Checks that the last click started the expected screen, then creates that screen from the
     * same intent so its extras reach it.
     */
    private static Activity open(Class<? extends Activity> type) throws Exception {
        Intent next = nextActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        return TestEnv.open(type, next).get();
    }

    private static Intent nextActivity() throws Exception {
        // A 3 s wait; when nothing is started the assertion fails with a readable message instead
        // of a NullPointerException later.
        Intent next = TestEnv.waitForStartedActivity(3000);
        assertNotNull("a screen is opened", next);
        return next;
    }

    /** A camera UID of 20 characters. */
    private static String uid() {
        // nanoTime modulo 10^12, times 10, plus one digit of count gives at most 13 digits, padded
        // to 16; for example 123456789012 with count 3 gives "WIFI0001234567890123".
        return String.format("WIFI%016d", System.nanoTime() % 1000000000000L * 10 + count++ % 10);
    }

    /**
     * Builds a bare ScanResult with only SSID and level set, which are the fields the picker is
     * expected to sort and deduplicate on.
     */
    private static ScanResult scanResult(String ssid, int level) {
        ScanResult r = new ScanResult();
        r.SSID = ssid;
        r.level = level;
        return r;
    }
}
