/*
 * Runs the app's start under Robolectric. It builds the splash screen, pumps the main looper until
 * the splash starts an activity, and checks that the activity is the login screen. It either stays
 * there or logs in with the account from aicamera.login, passing the instructions screen if it
 * appears, until the main screen opens. Then it collects the visible texts, saves a PNG, and
 * checks that the login label or the device-tab label is shown.
 */
package com.garnevan.aicamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.garnevan.aicamera.activity.InstructionsActivity;
import com.garnevan.aicamera.activity.LoginActivity;
import com.garnevan.aicamera.activity.MainActivity;
import com.garnevan.aicamera.activity.SplashScreenActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.List;

/** The app's start: launcher -> update check on the cloud stand-in -> login screen when no account is stored (or, given one, the main screen). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartTest {

    @Test
    public void launcherReachesTheLoginScreen() throws Exception {
        // Touching TestEnv runs its static initializer, which starts CLOUD and sets the
        // aicamera.server and aicamera.mqtt properties before any activity is built.
        assertNotNull(TestEnv.CLOUD);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Robolectric.buildActivity(SplashScreenActivity.class).setup();
        // Pumps the looper in 20 ms steps for up to 10 s; a timeout returns null, which the next
        // assertion reports.
        Intent next = TestEnv.waitForStartedActivity(10000);
        assertNotNull("the splash opens a screen", next);
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());

        Activity login = TestEnv.open(LoginActivity.class, next).get();
        // The empty default keeps the test on the login screen; otherwise the value has the form
        // name:password.
        String account = System.getProperty("aicamera.login", "");
        Activity shown = account.isEmpty() ? login : logInToMain(login, account);
        List<String> texts = TestEnv.texts(shown.getWindow().getDecorView());
        File png = TestEnv.savePng(shown, account.isEmpty() ? "start" : "main");
        // Printing happens only when run with -Daicamera.print=true.
        if (Boolean.getBoolean("aicamera.print")) {
            System.out.println("Screen: " + shown.getClass().getSimpleName());
            for (String t : texts) System.out.println("  " + t);
            System.out.println("Picture: " + png.getAbsolutePath());
        }
        assertTrue(texts.contains(login.getString(account.isEmpty() ? R.string.l1_log_in : R.string.l1_tab_devices)));
    }

    /**
     * -Daicamera.login=<account>:<password>: the account is registered on the cloud stand-in, logged in on the
     * login screen (its first login passes the guide) and the main screen opens on its device tab.
     */
    private static Activity logInToMain(Activity login, String account) throws Exception {
        // Splits at the first colon, so "ann:pa:ss" gives name "ann" and password "pa:ss"; a value
        // with no colon makes substring(0, -1) throw.
        String name = account.substring(0, account.indexOf(':')), pwd = account.substring(account.indexOf(':') + 1);
        // The account must exist on CLOUD, and MQTT must be hosted, before the login click sends
        // its request.
        TestEnv.CLOUD.addAccount(name, pwd);
        TestEnv.hostMqtt();
        ((EditText) login.findViewById(R.id.username)).setText(name);
        ((EditText) login.findViewById(R.id.pwd)).setText(pwd);
        login.findViewById(R.id.login).performClick();
        Intent next = TestEnv.waitForStartedActivity(10000);
        // Clicking tv_text moves a first login past the instructions screen; the test then waits 3
        // s for the next activity.
        if (next.getComponent().getClassName().equals(InstructionsActivity.class.getName())) {
            TestEnv.open(InstructionsActivity.class, next).get().findViewById(R.id.tv_text).performClick();
            next = TestEnv.waitForStartedActivity(3000);
        }
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        ActivityController<MainActivity> main = TestEnv.open(MainActivity.class, next);
        // Gives the device tab 2 s to receive its replies before its texts are read.
        TestEnv.settle(2000);
        return main.get();
    }
}
