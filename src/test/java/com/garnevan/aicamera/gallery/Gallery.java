package com.garnevan.aicamera.gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RadioButton;

import com.garnevan.aicamera.R;
import com.garnevan.aicamera.TestEnv;
import com.garnevan.aicamera.activity.MainActivity;
import com.garnevan.aicamera.activity.SplashScreenActivity;
import com.garnevan.aicamera.utils.UtilSharedPreference;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import standin.cloud.CloudServer;

/** Shared steps of the gallery tests: a logged-in user, files on several dates, the gallery tab opened from the start. */
final class Gallery {
    private static int counter;

    private Gallery() {
    }

    /** A new account on the cloud stand-in with two cameras (device ids GAL<userId>A and B), logged in. */
    static CloudServer.Account login() throws Exception {
        CloudServer.Account a = TestEnv.CLOUD.addAccount("gallery" + (++counter) + "_" + System.nanoTime() + "@test", "pw123456");
        TestEnv.CLOUD.addCamera("GAL" + a.userId + "A", "Porch", a.userId);
        TestEnv.CLOUD.addCamera("GAL" + a.userId + "B", "Garden", a.userId);
        return store(a);
    }

    /** A sub-account of the owner given one of the owner's cameras, logged in. */
    static CloudServer.Account loginSub(CloudServer.Account owner, String deviceId) throws Exception {
        CloudServer.Account a = TestEnv.CLOUD.addAccount("gallerysub" + (++counter) + "_" + System.nanoTime() + "@test", "pw123456");
        a.pId = String.valueOf(owner.userId);
        a.granted.add(deviceId);
        return store(a);
    }

    /** Stores the account as the logged-in user the way the login screen stores it. */
    private static CloudServer.Account store(CloudServer.Account a) throws Exception {
        TestEnv.hostMqtt();
        Activity any = Robolectric.buildActivity(Activity.class).get();
        UtilSharedPreference.saveString(any, "server_ip_address", "127.0.0.1");
        UtilSharedPreference.saveString(any, "USERNAME", a.loginName);
        UtilSharedPreference.saveString(any, "LOGINNAMEKEY", a.loginName);
        UtilSharedPreference.saveInt(any, "USERUID", a.userId);
        UtilSharedPreference.saveString(any, "ACCOUNT", a.pId);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return a;
    }

    /** The app's folder under external storage: <app_name>/<sub>/<user> as the fragments compute it. */
    static File folder(String sub, String user) {
        return new File(Environment.getExternalStorageDirectory() + "/"
                + RuntimeEnvironment.getApplication().getString(R.string.app_name) + "/" + sub + "/" + user);
    }

    /** A small picture file (PNG or JPEG after its name) last modified at the given time (yyyy-MM-dd HH:mm). */
    static File picture(File dir, String name, String time, int color) throws Exception {
        dir.mkdirs();
        File f = new File(dir, name);
        Bitmap bmp = Bitmap.createBitmap(64, 36, Bitmap.Config.ARGB_8888);
        bmp.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(f)) {
            bmp.compress(name.endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 90, out);
        }
        f.setLastModified(millis(time));
        return f;
    }

    /** A small file named as a recording, last modified at the given time. */
    static File recording(File dir, String name, String time) throws Exception {
        dir.mkdirs();
        File f = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p', 'i', 's', 'o', 'm'});
        }
        f.setLastModified(millis(time));
        return f;
    }

    static long millis(String time) throws Exception {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).parse(time).getTime();
    }

    private static final List<ActivityController<MainActivity>> OPENED = new ArrayList<>();

    /** Closes the main screens the test opened, so their fragments leave the EventBus, and drops sticky events. */
    static void closeAll() {
        for (ActivityController<MainActivity> c : OPENED) c.pause().stop().destroy();
        OPENED.clear();
        EventBus.getDefault().removeAllStickyEvents();
    }

    /** From the launcher to the main screen (logged in), then its gallery tab. */
    static ActivityController<MainActivity> openGallery() throws Exception {
        Robolectric.buildActivity(SplashScreenActivity.class).setup();
        Intent next = TestEnv.waitForStartedActivity(10000);
        assertNotNull("the splash opens a screen", next);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        ActivityController<MainActivity> main = TestEnv.open(MainActivity.class, next);
        OPENED.add(main);
        ((RadioButton) main.get().findViewById(R.id.main_rb_gallery)).setChecked(true);
        TestEnv.settle(500);
        return main;
    }

    /** Taps the grid cell showing the given item (the adapter's item, e.g. a path), as a finger would. */
    static void tapItem(AdapterView<?> grid, Object item) {
        for (int i = 0; i < grid.getChildCount(); i++) {
            int pos = grid.getFirstVisiblePosition() + i;
            if (item.equals(grid.getAdapter().getItem(pos))) {
                View child = grid.getChildAt(i);
                grid.performItemClick(child, pos, grid.getAdapter().getItemId(pos));
                return;
            }
        }
        throw new AssertionError("no cell shows " + item);
    }

    /** The grid's items by section: a row of empty cells (a header row) opens a new section. */
    static List<List<Object>> sections(GridView grid) {
        List<List<Object>> out = new ArrayList<>();
        int columns = grid.getNumColumns();
        for (int row = 0; row * columns < grid.getAdapter().getCount(); row++) {
            List<Object> items = new ArrayList<>();
            for (int c = row * columns; c < Math.min((row + 1) * columns, grid.getAdapter().getCount()); c++) {
                if (grid.getAdapter().getItem(c) != null) items.add(grid.getAdapter().getItem(c));
            }
            if (items.isEmpty()) out.add(new ArrayList<>());
            else out.get(out.size() - 1).addAll(items);
        }
        return out;
    }

    /** Saves the screen once Glide has loaded the pictures and its fade-ins have run (the first drawing starts them). */
    static File savePng(Activity activity, String name) throws Exception {
        TestEnv.settle(1500);
        TestEnv.savePng(activity, name);
        TestEnv.settle(500);
        return TestEnv.savePng(activity, name);
    }
}
