package com.garnevan.aicamera.my;

import static org.robolectric.Shadows.shadowOf;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.garnevan.aicamera.R;
import com.garnevan.aicamera.TestEnv;
import com.garnevan.aicamera.activity.LoginActivity;
import com.garnevan.aicamera.activity.MainActivity;
import com.garnevan.aicamera.utils.Tools;
import com.garnevan.aicamera.utils.UtilSharedPreference;
import com.tutk.IOTC.sim.SimCameras;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import standin.cloud.CloudServer;

/** The My tab as a user reaches it: an owner with two cameras (and a sub-account) on the cloud stand-in, logged in. */
final class MyTab {
    static final String PWD = "secret1";
    final String owner = unique("owner") + "@example.com";
    final String sub = unique("sub");
    final CloudServer.Account ownerAccount = TestEnv.CLOUD.addAccount(owner, PWD);
    final CloudServer.Account subAccount = TestEnv.CLOUD.addAccount(sub, PWD);
    final CloudServer.Camera cam1 = camera("Porch");
    final CloudServer.Camera cam2 = camera("Garden");
    private final List<ActivityController<?>> opened = new ArrayList<>();

    MyTab() {
        subAccount.pId = String.valueOf(ownerAccount.userId);
    }

    static String unique(String prefix) {
        return prefix + UUID.randomUUID().toString().replace("-", "").substring(0, 8);
    }

    /** A camera of the owner on the cloud stand-in and on the network (simulated), answering the app's password. */
    private CloudServer.Camera camera(String name) {
        String uid = ("SIM" + UUID.randomUUID().toString().replace("-", "")).substring(0, 20).toUpperCase();
        SimCameras.add(uid, Tools.tutukPassWord(uid, String.valueOf(ownerAccount.userId)));
        return TestEnv.CLOUD.addCamera(uid, name, ownerAccount.userId);
    }

    /** Logs in on the login screen and opens the main screen it leads to, on the My tab. */
    MainActivity logInToMyTab(String name, String pwd) throws Exception {
        // Sticky events of earlier tests (MQTT connected, ...) must not reach this test's screens.
        EventBus.getDefault().removeAllStickyEvents();
        TestEnv.hostMqtt();
        // Not the first login: the login screen goes straight to the main screen.
        UtilSharedPreference.saveString(RuntimeEnvironment.getApplication(), "FIRST", "FIRST");
        Activity login = open(LoginActivity.class, new Intent());
        ((EditText) login.findViewById(R.id.username)).setText(name);
        ((EditText) login.findViewById(R.id.pwd)).setText(pwd);
        // Screens that earlier steps started and did not follow are not what this login opens.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        login.findViewById(R.id.login).performClick();
        MainActivity main = follow(MainActivity.class);
        main.findViewById(R.id.main_rb_my).performClick();
        TestEnv.settle(300);
        return main;
    }

    /** Opens the screen the app started last, checking its class. */
    <T extends Activity> T follow(Class<T> type) throws Exception {
        Intent next = TestEnv.waitForStartedActivity(10000);
        assertNotNull("a screen opens", next);
        assertEquals(type.getName(), next.getComponent().getClassName());
        return open(type, next);
    }

    <T extends Activity> T open(Class<T> type, Intent intent) {
        ActivityController<T> controller = TestEnv.open(type, intent);
        opened.add(controller);
        return controller.get();
    }

    /** Another screen covers this one (it pauses and stops, as Android does). */
    void covered(Activity activity) {
        controller(activity).pause().stop();
    }

    /** The screen on top closed: this one comes back (restart, which starts it, then resume). */
    void back(Activity activity) throws InterruptedException {
        controller(activity).restart().resume();
        TestEnv.settle(500);
    }

    private ActivityController<?> controller(Activity activity) {
        for (ActivityController<?> c : opened) if (c.get() == activity) return c;
        throw new AssertionError("not opened here: " + activity);
    }

    /** Closes the screens this test opened (they leave EventBus and the MQTT broker), last first. */
    void close() {
        for (int i = opened.size() - 1; i >= 0; i--) {
            ActivityController<?> c = opened.get(i);
            if (!c.get().isDestroyed()) c.pause().stop().destroy();
        }
        opened.clear();
    }

    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    /** A view of the dialog shown last. */
    static <T extends View> T inDialog(int id) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull("a dialog is shown", dialog);
        return dialog.findViewById(id);
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Clicks the view and returns the toast that follows (after the stand-in's reply, if any). */
    static String clickForToast(View view) throws InterruptedException {
        ShadowToast.reset();
        view.performClick();
        return awaitToast();
    }

    /** The toast shown since the last ShadowToast.reset(), waiting up to 10 s for it. */
    static String awaitToast() throws InterruptedException {
        for (int i = 0; i < 200 && toast() == null; i++) TestEnv.settle(50);
        return toast();
    }

    /** Lays the screen out at phone size, so that lists make their rows. */
    static void layout(Activity activity) {
        View decor = activity.getWindow().getDecorView();
        decor.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 480, 800);
    }

    /** The button a swipe-menu row reveals (its delete button). */
    static View swipeMenuButton(Activity activity, ListView list, int position) {
        layout(activity);
        ViewGroup row = (ViewGroup) list.getChildAt(position - list.getFirstVisiblePosition());
        return ((ViewGroup) row.getChildAt(1)).getChildAt(0);
    }
}
