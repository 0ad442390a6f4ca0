/*
 * Drives the app's phone-security screens under Robolectric, from a tap to the stored result: the
 * fingerprint and gesture switches, setting, changing and resetting a nine-dot pattern, the
 * lockout after wrong patterns, checking a new phone by mailed code before LAN mode, and removing
 * trusted phones. Each test signs in a fresh cloud account through shared preferences. It opens
 * screens with open(), which keeps every controller for closeScreens. When a screen starts
 * another, the intent is caught with TestEnv.waitForStartedActivity and opened by hand, so the
 * test walks the app's own path. Patterns are synthetic touch events placed from the grid's width.
 */
package com.garnevan.aicamera.safety;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.garnevan.aicamera.R;
import com.garnevan.aicamera.TestEnv;
import com.garnevan.aicamera.activity.MainActivity;
import com.garnevan.aicamera.activity.RetrievalDeviceActivity;
import com.garnevan.aicamera.activity.SafetyActivity;
import com.garnevan.aicamera.activity.SafetyDeviceListActivity;
import com.garnevan.aicamera.activity.SafetyPwdVerifyActivity;
import com.garnevan.aicamera.activity.SettingNineLockActivity;
import com.garnevan.aicamera.fragment.DeviceFragment;
import com.garnevan.aicamera.utils.DeviceIdUtil;
import com.garnevan.aicamera.utils.LanModeSafetyVerifyUtils;
import com.garnevan.aicamera.utils.UtilSharedPreference;
import com.garnevan.aicamera.view.NineLockView;
import com.tutk.IOTC.sim.SimCameras;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import standin.cloud.CloudServer;

/** Phone security and the verification steps of LAN mode. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SafetyTest {
    /**
     * Drawn as dots 1-2-3-6-9, it is stored as the string "12369", which the assertions compare
     * against.
     */
    private static final int[] PATTERN = {1, 2, 3, 6, 9};
    /**
     * Used both as a wrong old pattern and as a new one; once saved it reads back as "7896".
     */
    private static final int[] OTHER = {7, 8, 9, 6};
    /**
     * Combined with System.nanoTime in signIn so each test's account name differs from the
     * others'.
     */
    private static int seq;
    /**
     * Every controller open() built, in opening order, so closeScreens can pause, stop and destroy
     * each one.
     */
    private final List<ActivityController<?>> opened = new ArrayList<>();
    private Context app;
    private CloudServer.Account account;

    @Before
    public void signIn() {
        // Sticky events left by an earlier test would otherwise reach the screens this test
        // creates.
        EventBus.getDefault().removeAllStickyEvents();
        app = RuntimeEnvironment.getApplication();
        account = TestEnv.CLOUD.addAccount("safety" + (++seq) + "_" + System.nanoTime() + "@mail.test", "secret1");
        // Puts the new account's login name and user id into shared preferences in place of going
        // through a login screen.
        UtilSharedPreference.saveString(app, "USERNAME", account.loginName);
        UtilSharedPreference.saveInt(app, "USERUID", account.userId);
        UtilSharedPreference.saveString(app, "ACCOUNT", "");
    }

    @After
    public void closeScreens() {
        for (ActivityController<?> c : opened) {
            try {
                // Runs the rest of the lifecycle so no screen from this test stays alive into the
                // next one.
                c.pause().stop().destroy();
            } catch (RuntimeException ignored) {
                // already finished
            }
        }
        EventBus.getDefault().removeAllStickyEvents();
    }

    @Test
    public void fingerprintSwitchIsTurnedOnAndOffWithTheSensor() throws Exception {
        // Reports hardware present, one enrolled finger and a secure keyguard; the switch is later
        // shown to stay off once no finger is enrolled.
        ShadowFingerprintManager sensor = enrollFinger();
        Activity safety = safetyScreen();
        Switch finger = safety.findViewById(R.id.fingerSwitch);
        // Turning the switch on needs no verification: one click sets the flag directly.
        click(finger);
        assertTrue(LanModeSafetyVerifyUtils.isOpenFingerprintVerify(app));

        click(finger); // off: the finger is checked first
        Intent next = TestEnv.waitForStartedActivity(2000);
        // Flag value 1 is what the safety screen passes to the verify screen when a switch is
        // turned off.
        assertEquals(1, next.getIntExtra("key_modify_flag", -1));
        Activity verify = open(next);
        assertNotNull(verify.getFragmentManager().findFragmentByTag("fingerprint"));
        // A matched finger must finish the verify screen and clear the flag, both checked after
        // the looper has run.
        sensor.authenticationSucceeds();
        idle();
        assertTrue(verify.isFinishing());
        assertFalse(LanModeSafetyVerifyUtils.isOpenFingerprintVerify(app));

        sensor.setHasEnrolledFingerprints(false); // no finger enrolled: the switch cannot go on
        click(finger);
        assertFalse(finger.isChecked());
        assertFalse(LanModeSafetyVerifyUtils.isOpenFingerprintVerify(app));
    }

    @Test
    public void gestureIsSetConfirmedCheckedAndTurnedOff() throws Exception {
        Activity safety = safetyScreen();
        click(safety.findViewById(R.id.gestureSwitch));
        Activity lock = open(TestEnv.waitForStartedActivity(2000));
        NineLockView grid = lock.findViewById(R.id.nineLockView);
        // The first full draw only records the pattern and asks for it again; nothing is saved
        // yet.
        draw(grid, PATTERN);
        assertEquals(lock.getString(R.string.gesture_set_password_again), text(lock, R.id.passwordTips));
        // Moves over the dots without lifting so the screenshot shows the pattern mid-draw; lift
        // then completes the second, matching draw.
        trace(grid, PATTERN);
        TestEnv.savePng(lock, "gesture");
        lift(grid);
        assertEquals(lock.getString(R.string.gesture_pwd_set_success), ShadowToast.getTextOfLatestToast());
        assertTrue(lock.isFinishing());
        // The stored form is the dot numbers joined in drawing order.
        assertEquals("12369", LanModeSafetyVerifyUtils.getGestureInfo(app));

        // Pauses and resumes the safety screen, as coming back from the lock screen would, before
        // its switch and modify row are read.
        backTo(safety);
        TestEnv.savePng(safety, "safety");
        assertTrue(((Switch) safety.findViewById(R.id.gestureSwitch)).isChecked());
        assertEquals(View.VISIBLE, safety.findViewById(R.id.safetyModifyGestureRl).getVisibility());

        click(safety.findViewById(R.id.gestureSwitch)); // off: the pattern is checked first
        Activity verify = open(TestEnv.waitForStartedActivity(2000));
        // The correct pattern finishes the verify screen, switches gesture verification off and
        // hides the modify row.
        draw(verify.findViewById(R.id.nineLockView), PATTERN);
        assertTrue(verify.isFinishing());
        assertFalse(LanModeSafetyVerifyUtils.isOpenGestureVerify(app));
        assertEquals(View.GONE, safety.findViewById(R.id.safetyModifyGestureRl).getVisibility());
    }

    @Test
    public void gestureIsChanged() throws Exception {
        // Seeds a saved pattern, so the lock screen first asks for the old one.
        LanModeSafetyVerifyUtils.saveGestureInfo(app, PATTERN);
        Activity safety = safetyScreen();
        click(safety.findViewById(R.id.safetyModifyGestureRl));
        Activity lock = open(TestEnv.waitForStartedActivity(2000));
        NineLockView grid = lock.findViewById(R.id.nineLockView);
        draw(grid, OTHER);
        // After one wrong old pattern the tip reports 4 attempts left.
        assertEquals(lock.getString(R.string.gesture_password_input_error, 4), text(lock, R.id.passwordTips));
        // The right old pattern allows the change; OTHER is then drawn twice as the new one.
        draw(grid, PATTERN);
        draw(grid, OTHER);
        draw(grid, OTHER);
        assertEquals(lock.getString(R.string.gesture_pwd_set_success), ShadowToast.getTextOfLatestToast());
        assertEquals("7896", LanModeSafetyVerifyUtils.getGestureInfo(app));
    }

    @Test
    public void forgottenGestureIsResetByTheMailedCode() throws Exception {
        LanModeSafetyVerifyUtils.saveGestureInfo(app, PATTERN);
        Activity safety = safetyScreen();
        click(safety.findViewById(R.id.safetyModifyGestureRl));
        Activity lock = open(TestEnv.waitForStartedActivity(2000));
        // Forgetting the pattern leads to the code screen, whose intent is kept for receiveResult
        // below.
        click(lock.findViewById(R.id.forgetGesture));
        Intent toRetrieval = TestEnv.waitForStartedActivity(2000);
        Activity retrieval = open(toRetrieval);
        assertEquals(lock.getString(R.string.forget_gesture), ((com.garnevan.aicamera.view.TitleLayout) retrieval.findViewById(R.id.tl_retrieval)).getMiddleTextView().getText().toString());

        String code = requestCode(retrieval);
        ((EditText) retrieval.findViewById(R.id.inputCode)).setText(code);
        click(retrieval.findViewById(R.id.retrievalNext));
        waitUntil(retrieval::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(retrieval).getResultCode());

        // Robolectric does not route a finished activity's result back, so the retrieval screen's
        // result code and intent are handed to the lock screen here.
        shadowOf(lock).receiveResult(toRetrieval, Activity.RESULT_OK, shadowOf(retrieval).getResultIntent());
        NineLockView grid = lock.findViewById(R.id.nineLockView);
        // After a good code the old pattern is not asked again; the new one is drawn twice and
        // saved.
        draw(grid, OTHER);
        draw(grid, OTHER);
        assertEquals("7896", LanModeSafetyVerifyUtils.getGestureInfo(app));
        assertTrue(lock.isFinishing());
    }

    @Test
    public void fiveWrongPatternsLockVerificationForTwoHours() throws Exception {
        LanModeSafetyVerifyUtils.saveGestureInfo(app, PATTERN);
        Activity safety = safetyScreen();
        click(safety.findViewById(R.id.gestureSwitch));
        Activity verify = open(TestEnv.waitForStartedActivity(2000));
        // After the k-th wrong pattern the tip shows 5 - k attempts left: 4 after the first, 1
        // after the fourth.
        for (int i = 4; i >= 1; i--) {
            draw(verify.findViewById(R.id.nineLockView), OTHER);
            assertEquals(verify.getString(R.string.gesture_password_input_error, i), text(verify, R.id.passwordTips));
        }
        // The fifth wrong pattern ends verification and locks it for 120 minutes.
        draw(verify.findViewById(R.id.nineLockView), OTHER);
        assertTrue(verify.isFinishing());
        String locked = safety.getString(R.string.too_many_attempts, 120, safety.getString(R.string.minutes));
        assertEquals(locked, ShadowToast.getTextOfLatestToast());
        long left = LanModeSafetyVerifyUtils.getGestureErrorResetTimeMillis(app);
        // The remaining lock time must lie in the last minute of two hours: 7,140,000 < left <=
        // 7,200,000 ms.
        assertTrue(left > 119 * 60 * 1000L && left <= 120 * 60 * 1000L);
        assertTrue("the gesture stays on", LanModeSafetyVerifyUtils.isOpenGestureVerify(app));

        // Clears toasts so the next check proves the modify row raised the lock toast again rather
        // than reading the old one.
        ShadowToast.reset();
        click(safety.findViewById(R.id.safetyModifyGestureRl)); // no change while locked
        assertEquals(locked, ShadowToast.getTextOfLatestToast());
        // 300 ms pass with no screen started.
        assertEquals(null, TestEnv.waitForStartedActivity(300));
    }

    @Test
    public void newPhoneIsVerifiedBeforeLanMode() throws Exception {
        TestEnv.hostMqtt();
        // The nanoTime suffix gives each run a fresh camera UID on the cloud and on the simulated
        // camera.
        String uid = "SAFETYCAM" + System.nanoTime();
        TestEnv.CLOUD.addCamera(uid, "Porch", account.userId);
        SimCameras.add(uid, "pw");
        Activity main = open(new Intent(app, MainActivity.class));
        // Waits until the device tab lists the camera with LAN mode off, the value "0".
        waitUntil(() -> !DeviceFragment.DeviceList.isEmpty() && "0".equals(DeviceFragment.DeviceList.get(0).getSET_LAN_MODE()));
        click(main.findViewById(R.id.tv_lan_mode));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.dialogSureTv));

        Intent next = TestEnv.waitForStartedActivity(5000); // isPermissions: this phone is not trusted
        assertEquals(RetrievalDeviceActivity.class.getName(), next.getComponent().getClassName());
        Activity retrieval = open(next);
        ((EditText) retrieval.findViewById(R.id.inputCode)).setText(requestCode(retrieval));
        click(retrieval.findViewById(R.id.retrievalNext));
        next = TestEnv.waitForStartedActivity(5000);
        // Entering the mailed code adds this phone's device id to the account's trusted phones
        // before the pattern screen opens.
        assertTrue(account.phones.containsKey(DeviceIdUtil.getDeviceId(app)));
        assertEquals(SettingNineLockActivity.class.getName(), next.getComponent().getClassName());

        Activity lock = open(next); // no gesture yet: one is set, then LAN mode goes on
        // Two matching draws set the pattern; LAN mode then turns on, first on the simulated
        // camera and then in the device list.
        draw(lock.findViewById(R.id.nineLockView), PATTERN);
        draw(lock.findViewById(R.id.nineLockView), PATTERN);
        waitUntil(() -> "1".equals(SimCameras.get(uid).state.get("SET_LAN_MODE")));
        waitUntil(() -> "1".equals(DeviceFragment.DeviceList.get(0).getSET_LAN_MODE()));

        click(main.findViewById(R.id.tv_lan_mode)); // trusted now, the pattern is asked
        click(ShadowDialog.getLatestDialog().findViewById(R.id.dialogSureTv));
        next = TestEnv.waitForStartedActivity(5000);
        assertEquals(SafetyPwdVerifyActivity.class.getName(), next.getComponent().getClassName());
        // Drawing the saved pattern lets LAN mode go off again on the camera.
        draw(open(next).findViewById(R.id.nineLockView), PATTERN);
        waitUntil(() -> "0".equals(SimCameras.get(uid).state.get("SET_LAN_MODE")));
    }

    @Test
    public void trustedPhoneIsRemovedButNotThisOne() throws Exception {
        String me = DeviceIdUtil.getDeviceId(app);
        // This phone and one other are trusted, so the list shows two rows.
        account.phones.put(me, "This phone");
        account.phones.put("old-tablet-id", "Old tablet");
        Activity safety = safetyScreen();
        click(safety.findViewById(R.id.safetyDeviceRl));
        Activity list = open(TestEnv.waitForStartedActivity(2000));
        ListView rows = list.findViewById(R.id.safetyListView);
        waitUntil(() -> rows.getAdapter().getCount() == 2);
        TestEnv.savePng(list, "trusted_phones");

        // The first row is expected to be this phone, which may not be deleted: a toast appears
        // and the account keeps both phones.
        clickDelete(rows, 0);
        assertEquals(list.getString(R.string.can_not_delete_phone), ShadowToast.getTextOfLatestToast());
        assertEquals(2, account.phones.size());

        // The second row is the other phone; deleting it removes it on the cloud and from the
        // list.
        clickDelete(rows, 1);
        waitUntil(() -> rows.getAdapter().getCount() == 1);
        assertFalse(account.phones.containsKey("old-tablet-id"));
        assertTrue(account.phones.containsKey(me));
    }

    @Test
    public void patternRulesTooFewPointsAndSecondDrawDifferent() throws Exception {
        // Page flag 3 opens the pattern screen directly, where two matching draws save a new
        // pattern.
        Activity lock = open(new Intent(app, SettingNineLockActivity.class).putExtra("key_page_flag", 3));
        NineLockView grid = lock.findViewById(R.id.nineLockView);
        // Three dots are rejected as too few.
        draw(grid, 1, 2, 3);
        assertEquals(lock.getString(R.string.gesture_set_password_error_connect_number), text(lock, R.id.passwordTips));
        draw(grid, PATTERN);
        // A second draw that differs is refused without finishing the screen or turning gesture
        // verification on.
        draw(grid, OTHER);
        assertEquals(lock.getString(R.string.gesture_set_password_error_not_same), text(lock, R.id.passwordTips));
        assertFalse(lock.isFinishing());
        assertFalse(LanModeSafetyVerifyUtils.isOpenGestureVerify(app));
        draw(grid, PATTERN); // the first draw still counts
        assertEquals("12369", LanModeSafetyVerifyUtils.getGestureInfo(app));
    }

    @Test
    public void codeRulesEmptyAndWrongCodeAndUntrustedPhone() throws Exception {
        // Opens the code screen directly with page flag 2.
        Activity retrieval = open(new Intent(app, RetrievalDeviceActivity.class).putExtra("key_page_flag", 2));
        // Pressing next with an empty code field raises the prompt toast.
        click(retrieval.findViewById(R.id.retrievalNext));
        assertEquals(retrieval.getString(R.string.Input_validation_code), ShadowToast.getTextOfLatestToast());

        String code = requestCode(retrieval);
        // Changes just the first character so the code cannot match: "482913" becomes "982913",
        // and "912345" becomes "012345".
        String wrong = (code.charAt(0) == '9' ? "0" : "9") + code.substring(1);
        ((EditText) retrieval.findViewById(R.id.inputCode)).setText(wrong);
        click(retrieval.findViewById(R.id.retrievalNext));
        // This toast is compared as a literal string rather than a resource, and polled until it
        // appears.
        waitUntil(() -> "Verification code is incorrect".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        assertFalse(retrieval.isFinishing());
        assertEquals(null, TestEnv.waitForStartedActivity(300));

        // Only another phone is trusted, so this phone is refused the right to delete it.
        account.phones.put("old-tablet-id", "Old tablet"); // this phone is not trusted itself
        Activity list = open(new Intent(app, SafetyDeviceListActivity.class));
        ListView rows = list.findViewById(R.id.safetyListView);
        waitUntil(() -> rows.getAdapter().getCount() == 1);
        clickDelete(rows, 0);
        assertEquals(list.getString(R.string.permission_denied), ShadowToast.getTextOfLatestToast());
        assertTrue(account.phones.containsKey("old-tablet-id"));
    }

    @Test
    public void errorIsDrawnInTheErrorColor() throws Exception {
        Activity lock = open(new Intent(app, SettingNineLockActivity.class).putExtra("key_page_flag", 3));
        NineLockView grid = lock.findViewById(R.id.nineLockView);
        // Puts the grid into its error state before drawing it into a bitmap.
        grid.showError();
        // Relies on open() having laid the grid out; a zero width or height makes createBitmap
        // throw.
        Bitmap bitmap = Bitmap.createBitmap(grid.getWidth(), grid.getHeight(), Bitmap.Config.ARGB_8888);
        grid.draw(new Canvas(bitmap));
        // Same unit as in trace: (2r, 2r) is the centre of dot 1, where the error colour is
        // expected.
        int r = (int) (grid.getWidth() / 10f);
        assertEquals(Color.RED, bitmap.getPixel(2 * r, 2 * r)); // the layout sets no errorColor: the default
    }

    // ---- helpers ----

    /** My tab -> tv_safety, as the app goes there. */
    private Activity safetyScreen() throws Exception {
        TestEnv.hostMqtt();
        Activity main = open(new Intent(app, MainActivity.class));
        click(main.findViewById(R.id.main_rb_my));
        click(main.findViewById(R.id.tv_safety));
        Intent next = TestEnv.waitForStartedActivity(2000);
        // Checks the started screen is SafetyActivity before opening it, so a wrong tap fails here
        // and not in a later step.
        assertEquals(SafetyActivity.class.getName(), next.getComponent().getClassName());
        return open(next);
    }

    private ShadowFingerprintManager enrollFinger() {
        // Robolectric's shadow of the fingerprint service, through which the test enrolls a finger
        // and later reports a match.
        ShadowFingerprintManager sensor = Shadow.extract(app.getSystemService(FingerprintManager.class));
        sensor.setIsHardwareDetected(true);
        sensor.setDefaultFingerprints(1);
        shadowOf(app.getSystemService(KeyguardManager.class)).setIsKeyguardSecure(true);
        return sensor;
    }

    /** Asks for a code and reads it from the stand-in's "mail" (its log and CLOUD.codes). */
    private String requestCode(Activity retrieval) throws Exception {
        // Codes are kept per login name and device id joined by "|"; removing the old one makes
        // the wait below see only a fresh code.
        String key = account.loginName + "|" + DeviceIdUtil.getDeviceId(app);
        TestEnv.CLOUD.codes.remove(key);
        click(retrieval.findViewById(R.id.GetCodeTv));
        waitUntil(() -> TestEnv.CLOUD.codes.containsKey(key) && ShadowToast.getTextOfLatestToast() != null);
        // Gives any later toast 100 ms to arrive so the assertion reads the final one.
        TestEnv.settle(100);
        assertEquals(retrieval.getString(R.string.email_sent_successfully), ShadowToast.getTextOfLatestToast());
        return TestEnv.CLOUD.codes.get(key);
    }

    @SuppressWarnings("unchecked")
    private Activity open(Intent intent) throws Exception {
        // The intent needs an explicit component; the activity class is loaded by that name.
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        // setup() takes the screen through create, start and resume so its views are laid out and
        // ready.
        ActivityController<? extends Activity> c = Robolectric.buildActivity(type, intent).setup();
        opened.add(c);
        idle();
        return c.get();
    }

    /** The screen comes to the front again (onPause, onResume). */
    private void backTo(Activity activity) {
        // Only the controller that built this activity is paused and resumed.
        for (ActivityController<?> c : opened) if (c.get() == activity) c.pause().resume();
        idle();
    }

    private static void clickDelete(ListView rows, int position) {
        // Expects each row's second child to be a group whose first child is the delete control.
        ViewGroup row = (ViewGroup) rows.getChildAt(position);
        click(((ViewGroup) row.getChildAt(1)).getChildAt(0));
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void click(View v) {
        idle(); // ButterKnife lets one click through per looper turn
        v.performClick();
        // Runs what the click posted, such as starting a screen or showing a toast.
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void waitUntil(java.util.function.BooleanSupplier done) throws InterruptedException {
        // Polls up to 200 times at 25 ms, about 5 s, then fails unless the condition holds.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) TestEnv.settle(25);
        assertTrue(done.getAsBoolean());
    }

    /** The finger moves over the dots (1-9, row by row) and lifts. */
    private static void draw(NineLockView grid, int... dots) {
        trace(grid, dots);
        lift(grid);
    }

    private static void trace(NineLockView grid, int... dots) {
        // Dot n sits in column (n-1)%3 and row (n-1)/3, centred at 3 units per cell plus 2, with
        // unit r = width/10: on a 1000 px grid, dot 6 is at (800, 500).
        int r = (int) (grid.getWidth() / 10f);
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < dots.length; i++) {
            int x = r * (3 * ((dots[i] - 1) % 3) + 2), y = r * (3 * ((dots[i] - 1) / 3) + 2);
            // One DOWN at the first dot starts the stroke; every dot, the first included, then
            // gets a MOVE at the same timestamp.
            if (i == 0) grid.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
            grid.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x, y, 0));
        }
    }

    private static void lift(NineLockView grid) {
        long t = SystemClock.uptimeMillis();
        // Ends the stroke and idles so the grid's reaction (tips, toasts, saving) has run before
        // the caller checks it.
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 0, 0, 0));
        idle();
    }
}
