package com.garnevan.aicamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;

import com.garnevan.aicamera.activity.LoginActivity;
import com.garnevan.aicamera.activity.SplashScreenActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.List;

/** The app's start: launcher -> update check on the cloud stand-in -> login screen when no account is stored. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartTest {

    @Test
    public void launcherReachesTheLoginScreen() throws Exception {
        assertNotNull(TestEnv.CLOUD);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Robolectric.buildActivity(SplashScreenActivity.class).setup();
        Intent next = TestEnv.waitForStartedActivity(10000);
        assertNotNull("the splash opens a screen", next);
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());

        Activity login = TestEnv.open(LoginActivity.class, next).get();
        List<String> texts = TestEnv.texts(login.getWindow().getDecorView());
        File png = TestEnv.savePng(login, "start");
        if (Boolean.getBoolean("aicamera.print")) {
            System.out.println("Screen: " + login.getClass().getSimpleName());
            for (String t : texts) System.out.println("  " + t);
            System.out.println("Picture: " + png.getAbsolutePath());
        }
        assertTrue(texts.contains(login.getString(R.string.l1_log_in)));
    }
}
