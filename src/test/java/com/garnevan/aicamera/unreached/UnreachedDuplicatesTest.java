/*
 * Checks that RemindActivity and MagicActivity show data when each is opened directly. The test
 * first seeds TestEnv.CLOUD with a new account, a camera named Porch and one event stamped now,
 * and stores the account's id under USERUID. It then opens each screen through TestEnv, waits,
 * saves a PNG and collects the texts of its view tree. The alert list must contain 1-Porch and the
 * skills screen must contain Pet Watch.
 */
package com.garnevan.aicamera.unreached;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.garnevan.aicamera.TestEnv;
import com.garnevan.aicamera.activity.MagicActivity;
import com.garnevan.aicamera.activity.RemindActivity;
import com.garnevan.aicamera.utils.UtilSharedPreference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import standin.cloud.CloudServer;

/** The duplicates nothing opens (of the Remind and Skills tabs) still work when started directly with the extras they read. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UnreachedDuplicatesTest {

    @Test
    public void remindAndMagicScreensStartDirectly() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // A nanoTime suffix keeps the e-mail and camera tag unique, so repeated runs against the
        // same cloud do not collide.
        String tag = "dup" + System.nanoTime();
        CloudServer.Account account = TestEnv.CLOUD.addAccount(tag + "@example.com", "pw");
        TestEnv.CLOUD.addCamera(tag, "Porch", account.userId);
        // The format uses Locale.US so the timestamp digits stay ASCII whatever the default locale
        // is.
        String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
        TestEnv.CLOUD.addEvent(tag, "WSNRQ", "", now, now);
        UtilSharedPreference.saveInt(app, "USERUID", account.userId);

        Intent remind = new Intent(app, RemindActivity.class)
                .putExtra("deviceId", "").putExtra("deviceName", "").putExtra("index", 0);
        List<String> alerts = textsAfterReplies(TestEnv.open(RemindActivity.class, remind).get());
        assertTrue(alerts.toString(), alerts.contains("1-Porch"));

        List<String> skills = textsAfterReplies(TestEnv.open(MagicActivity.class, new Intent(app, MagicActivity.class)).get());
        assertTrue(skills.toString(), skills.contains("Pet Watch"));
    }

    private static List<String> textsAfterReplies(Activity activity) throws Exception {
        TestEnv.settle(1500);
        // The PNG is named after the activity, e.g. unreached-RemindActivity; with NATIVE graphics
        // mode the capture contains drawn pixels.
        TestEnv.savePng(activity, "unreached-" + activity.getClass().getSimpleName());
        return TestEnv.texts(activity.getWindow().getDecorView());
    }
}
