/*
 * Starts SplashScreenActivity with Robolectric and follows where it goes. It opens MainActivity
 * when a server and a user id are saved, and closes when storage permission is refused. When
 * TestEnv.CLOUD reports a newer version, it shows the update dialog. start grants both storage
 * permissions first, so the prompt is skipped. waitForUpdateDialog polls for the fragment tagged
 * noticeDialog, because the version check answers asynchronously. CLOUD's version fields are
 * shared by all tests, so resetVersion restores them after each one.
 */
package com.garnevan.aicamera.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.garnevan.aicamera.R;
import com.garnevan.aicamera.TestEnv;
import com.garnevan.aicamera.activity.LoginActivity;
import com.garnevan.aicamera.activity.MainActivity;
import com.garnevan.aicamera.activity.SplashScreenActivity;
import com.garnevan.aicamera.fragment.NoticeDialogFragment;
import com.garnevan.aicamera.utils.UtilSharedPreference;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The start (logged in -> main screen; storage refused -> the app closes) and the update check at the start. */
@RunWith(RobolectricTestRunner.class)
public class SplashTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void resetVersion() {
        // This puts back version 1.0.0 with no forced update and no description, the values the
        // other tests start from.
        TestEnv.CLOUD.topVersionNo = "1.0.0";
        TestEnv.CLOUD.yesUpdate = false;
        TestEnv.CLOUD.versionDes = "";
    }

    private SplashScreenActivity start() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
    }

    private NoticeDialogFragment waitForUpdateDialog(SplashScreenActivity splash) throws InterruptedException {
        assertTrue("the update dialog shows", TestEnv.waitUntil(
                () -> splash.getSupportFragmentManager().findFragmentByTag("noticeDialog") != null, 10000));
        // The settle lets the dialog lay out so its views can be looked up.
        TestEnv.settle(100);
        return (NoticeDialogFragment) splash.getSupportFragmentManager().findFragmentByTag("noticeDialog");
    }

    @Test
    public void loggedInStartOpensTheMainScreen() throws Exception {
        // A saved server together with a non-zero user id counts as logged in.
        UtilSharedPreference.saveString(app, "server_ip_address", "203.0.113.20");
        UtilSharedPreference.saveInt(app, "USERUID", 1234);
        SplashScreenActivity splash = start();
        Intent next = TestEnv.waitForStartedActivity(10000);
        assertNotNull(next);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void refusedStoragePermissionClosesTheApp() throws Exception {
        // Unlike start, this grants no permissions, so the splash asks for them.
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        TestEnv.settle(1500);
        String[] asked = shadowOf(splash).getLastRequestedPermission().requestedPermissions;
        shadowOf(app).getNextStartedActivity(); // the system's permission prompt
        // The denial is fed straight in with request code 11 and both storage permissions refused.
        // The app answers with an AlertDialog, and its negative button closes the app.
        splash.onRequestPermissionsResult(11, asked, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        TestEnv.settle(100);
        assertTrue(splash.isFinishing());
        assertNull("neither login nor main opens", shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void newerVersionOffersTheStore() throws Exception {
        TestEnv.CLOUD.topVersionNo = "1.2.0";
        // The Java literal holds a backslash followed by n. The dialog shows a real line break, so
        // the text is unescaped before it is displayed.
        TestEnv.CLOUD.versionDes = "Faster start\\nFixes";
        SplashScreenActivity splash = start();
        DialogFragment notice = waitForUpdateDialog(splash);
        assertFalse(notice.isCancelable());
        TextView version = notice.getDialog().findViewById(R.id.updateVersionNo);
        TextView des = notice.getDialog().findViewById(R.id.updateContentView);
        // The label is the app_version_no string followed directly by the number.
        assertEquals(app.getString(R.string.app_version_no) + "1.2.0", version.getText().toString());
        assertEquals("Faster start\nFixes", des.getText().toString());

        notice.getDialog().findViewById(R.id.updateSubmit).performClick();
        Intent store = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("com.android.vending", store.getPackage());
        assertEquals("market://details?id=" + app.getPackageName(), store.getDataString());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void cancellingAnUpdateClosesOnlyWhenItIsForced() throws Exception {
        TestEnv.CLOUD.topVersionNo = "2.0.0";
        // yesUpdate marks the update as forced.
        TestEnv.CLOUD.yesUpdate = true;
        SplashScreenActivity forced = start();
        waitForUpdateDialog(forced).getDialog().findViewById(R.id.updateCancel).performClick();
        TestEnv.settle(100);
        assertTrue(forced.isFinishing());
        // Cancelling a forced update finishes the splash without opening login or main.
        assertNull(shadowOf(app).getNextStartedActivity());

        TestEnv.CLOUD.yesUpdate = false;
        SplashScreenActivity optional = start();
        waitForUpdateDialog(optional).getDialog().findViewById(R.id.updateCancel).performClick();
        // No user id is saved, so the optional case goes on to the login screen after the dialog.
        Intent next = TestEnv.waitForStartedActivity(2000);
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(optional.isFinishing());
    }
}
