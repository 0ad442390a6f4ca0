/*
 * Exercises the skills tab of MainActivity under Robolectric against the in-process CloudServer
 * (TestEnv.CLOUD) and simulated cameras registered with SimCameras. Each test builds its own
 * account and cameras through account() and camera(), may seed install records with install(),
 * then drives the UI by clicks, editor actions and synthetic touch events. Server replies arrive
 * on other threads, so every check that depends on them goes through waitFor, which pumps the main
 * looper for up to 15 seconds. The controller in main and the UIDs in uids are the shared state
 * tearDown uses to destroy the activity and drop the simulated cameras after each test.
 */
package com.garnevan.aicamera.magic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.garnevan.aicamera.R;
import com.garnevan.aicamera.TestEnv;
import com.garnevan.aicamera.activity.DownLoadActivity;
import com.garnevan.aicamera.activity.Magic2Activity;
import com.garnevan.aicamera.activity.MagicDownActivity;
import com.garnevan.aicamera.activity.MainActivity;
import com.garnevan.aicamera.fragment.DownFragment;
import com.garnevan.aicamera.utils.Tools;
import com.garnevan.aicamera.utils.UtilSharedPreference;
import com.tutk.IOTC.sim.SimCameras;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.cloud.CloudServer;

/** The Magic tab (skills store): browse/search, by category, install on a camera, installed list. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SkillsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Every UID made by camera() is kept here so tearDown can remove it from SimCameras; otherwise
     * simulated cameras would carry over into later tests.
     */
    private final List<String> uids = new ArrayList<>();
    /**
     * Set by startMain; failureAfterTheTabIsClosed destroys the activity itself and sets this to
     * null so tearDown does not destroy it twice.
     */
    private ActivityController<MainActivity> main;

    @After
    public void tearDown() {
        if (main != null) main.pause().stop().destroy();
        for (String uid : uids) SimCameras.remove(uid);
    }

    @Test
    public void listAndBannerLoad_searchFindsByName() throws Exception {
        MainActivity m = openMagicTab(account(), true);
        ListView list = m.findViewById(R.id.listView);
        // The catalogue holds four skills, whose names and the four category titles are checked
        // below.
        assertEquals(4, list.getAdapter().getCount());
        List<String> texts = TestEnv.texts(m.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.containsAll(List.of("Pet Watch", "Pet Moments", "Package Watch", "Stranger Alert",
                "Pets", "Elderly", "Child", "Security")));
        // Glide loads the picture asynchronously, so the drawable is polled for rather than read
        // once.
        assertTrue("Glide loaded the category picture", waitFor(() -> ((ImageView) m.findViewById(R.id.iv_pic)).getDrawable() != null));
        // Robolectric is not in touch mode, so the list takes focus and scrolls the page; show its top
        ((View) m.findViewById(R.id.layout_top).getParent().getParent()).scrollTo(0, 0);
        // With GraphicsMode NATIVE the views really render, so the saved picture shows the page
        // scrolled back to its top.
        TestEnv.savePng(m, "magic");

        // a banner slide opens the skill's details with the banner's title
        ViewGroup pager = (ViewGroup) ((ViewGroup) m.findViewById(R.id.banner)).getChildAt(0);
        // The first page of the banner's inner container is clicked; its enName extra must be one
        // of the names already on screen, so banner and list come from the same catalogue.
        pager.getChildAt(0).performClick();
        Intent details = TestEnv.waitForStartedActivity(2000);
        assertEquals(Magic2Activity.class.getName(), details.getComponent().getClassName());
        // Uses the texts gathered before the click, not a fresh read of the screen.
        assertTrue(texts.contains(details.getStringExtra("enName")));

        EditText search = m.findViewById(R.id.et_search);
        search.setText("moments");
        // Setting the text alone does not search; the editor action does, while emptying the box
        // further down reloads the full list without one.
        search.onEditorAction(EditorInfo.IME_ACTION_NEXT);
        // Of the four names only "Pet Moments" contains "moments", so the filtered adapter holds
        // one row.
        assertTrue(waitFor(() -> list.getAdapter().getCount() == 1));
        // The category header is hidden while search results are shown and comes back when the
        // list is full again.
        assertEquals(View.GONE, m.findViewById(R.id.layout_top).getVisibility());
        assertTrue(TestEnv.texts(m.getWindow().getDecorView()).contains("Pet Moments"));

        // Cleared so the null check in the wait can only pass on the toast from this search.
        ShadowToast.reset();
        search.setText("no such thing");
        search.onEditorAction(EditorInfo.IME_ACTION_NEXT);
        assertTrue(waitFor(() -> ShadowToast.getTextOfLatestToast() != null));
        assertEquals(m.getString(R.string.no_such_skills), ShadowToast.getTextOfLatestToast());
        // A search with no hits empties the adapter as well as showing the toast.
        assertEquals(0, list.getAdapter().getCount());

        search.setText("");
        assertTrue("clearing the box brings the full list back", waitFor(() -> list.getAdapter().getCount() == 4));
        assertEquals(View.VISIBLE, m.findViewById(R.id.layout_top).getVisibility());
    }

    @Test
    public void subAccountIsRefusedTheMagicTab() throws Exception {
        CloudServer.Account owner = account();
        CloudServer.Account sub = account();
        // A sub-account is modelled as one whose pId holds the owner's user id; the same value is
        // stored under the ACCOUNT preference before MainActivity starts.
        sub.pId = String.valueOf(owner.userId);
        UtilSharedPreference.saveString(app, "ACCOUNT", sub.pId);
        MainActivity m = startMain(sub);
        m.findViewById(R.id.main_rb_magic).performClick();
        // Runs the click's queued work so the toast and any fragment transaction have happened
        // before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(m.getString(R.string.not_support), ShadowToast.getTextOfLatestToast());
        // The refusal means the magic fragment is never added, not merely hidden.
        assertNull(m.getSupportFragmentManager().findFragmentByTag(MainActivity.TAG_FRAGMENT_MAGIC));
    }

    @Test
    public void categoryTileListsItsSkills() throws Exception {
        CloudServer.Account a = account();
        // The camera is offline with skill 2 installed; that install must still appear on the
        // downloads tab below.
        install(camera(a, "Hall", "5", false), 2, a);
        MainActivity m = openMagicTab(a, true);
        m.findViewById(R.id.m4_layout).performClick(); // security
        Intent next = TestEnv.waitForStartedActivity(2000);
        assertEquals(DownLoadActivity.class.getName(), next.getComponent().getClassName());
        DownLoadActivity d = TestEnv.open(DownLoadActivity.class, next).get();
        RecyclerView rows = d.findViewById(R.id.recyclerVie);
        // The security category holds two skills, so its list has exactly two rows.
        assertTrue(waitFor(() -> rows.getAdapter().getItemCount() == 2));
        // Lets the rows lay out and bind before their texts are read.
        TestEnv.settle(300);
        List<String> texts = TestEnv.texts(d.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.containsAll(List.of("Package Watch", "Stranger Alert")));
        assertFalse(texts.contains("Pet Watch"));

        // The second row is skill 4, which installedSkillsAreListed shows to be "Stranger Alert".
        rows.getChildAt(1).performClick();
        Intent details = TestEnv.waitForStartedActivity(2000);
        assertEquals(Magic2Activity.class.getName(), details.getComponent().getClassName());
        assertEquals("4", details.getStringExtra("skillId"));

        // the "downloads" tab lists what is installed on the user's cameras
        d.findViewById(R.id.btn_downLoad).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Index 1 is the fragment added by the downloads button, after the category list's
        // fragment.
        Fragment downloads = d.getSupportFragmentManager().getFragments().get(1);
        assertTrue(downloads instanceof DownFragment);
        RecyclerView installed = downloads.getView().findViewById(R.id.recyclerVie);
        // One row for the one install, even though skill 2 ("Pet Moments") is not in the security
        // category: this tab lists installs of every category.
        assertTrue(waitFor(() -> installed.getAdapter().getItemCount() == 1));
        TestEnv.settle(300);
        texts = TestEnv.texts(d.getWindow().getDecorView());
        // "1-Hall" is how a camera is labelled, as the picker's label check in
        // installOnAnOnlineCamera also shows.
        assertTrue(texts.toString(), texts.containsAll(List.of("Pet Moments", "1-Hall")));
        assertFalse(texts.contains("Package Watch"));
    }

    @Test
    public void installOnAnOnlineCamera() throws Exception {
        CloudServer.Account a = account();
        String uid = camera(a, "Hall", "5", true);
        // Passing the UID makes openMagicTab wait until DEVICEONLINE lists the camera, so the
        // details screen can offer it.
        Magic2Activity m2 = openDetailsOfSecondSkill(a, uid);

        // no camera chosen yet: the button does nothing
        ShadowToast.reset();
        m2.findViewById(R.id.btn_down).performClick();
        TestEnv.settle(300);
        // No toast at all shows the click was ignored rather than refused.
        assertNull(ShadowToast.getTextOfLatestToast());

        // Index 0 is the only camera on this account.
        pick(m2, 0);
        assertEquals("1-Hall", ((TextView) m2.findViewById(R.id.tv_sbNum)).getText().toString());
        m2.findViewById(R.id.btn_down).performClick();
        // The details screen finishes itself once the install succeeds.
        assertTrue(waitFor(m2::isFinishing));
        assertEquals(m2.getString(R.string.download_successful), ShadowToast.getTextOfLatestToast());
        CloudServer.Install in = installOf(uid);
        assertNotNull("the stand-in records the install", in);
        // Skill 2 is the second list entry chosen by openDetailsOfSecondSkill.
        assertEquals(2, in.skillId);
        assertEquals(1, in.isAble);
        assertEquals(a.userId, in.uId);
        // the camera took MAGIC_LOADMEDOL over MQTT and reports the skill in its status
        assertEquals("Pet Moments", SimCameras.get(uid).state.get("ENNAME"));
        assertEquals("宠物精彩瞬间", SimCameras.get(uid).state.get("CNNAME"));
        // The camera's new status reaches the DEVICEONLINE preference, which then names the
        // installed skill.
        assertTrue(waitFor(() -> UtilSharedPreference.getStringValue(app, "DEVICEONLINE").contains("Pet Moments")));
    }

    @Test
    public void oldOrOfflineCamerasAreRefused() throws Exception {
        CloudServer.Account a = account();
        // Version types "1" and "3" are expected to be refused; "5" is accepted in
        // installOnAnOnlineCamera.
        String v1 = camera(a, "Old", "1", true);
        String v3 = camera(a, "Older", "3", true);
        String away = camera(a, "Away", "5", false);
        // The offline camera is not passed in: it never appears in DEVICEONLINE, so waiting for it
        // would time out.
        Magic2Activity m2 = openDetailsOfSecondSkill(a, v1, v3);

        // Picker positions 0 to 2 are expected to hold the cameras in creation order: two refused
        // for version, then the offline one.
        String[] expected = {m2.getString(R.string.magic2_device_does_not_support_the_feature),
                m2.getString(R.string.magic2_device_does_not_support_the_feature), m2.getString(R.string.device_not_online)};
        for (int i = 0; i < expected.length; i++) {
            ShadowToast.reset();
            pick(m2, i);
            m2.findViewById(R.id.btn_down).performClick();
            TestEnv.settle(300);
            assertEquals(expected[i], ShadowToast.getTextOfLatestToast());
        }
        // No refusal closes the details screen.
        assertFalse(m2.isFinishing());
        for (String uid : new String[]{v1, v3, away}) {
            assertNull(installOf(uid));
            // An empty ENNAME shows the camera was sent no install command.
            assertEquals("", SimCameras.get(uid).state.get("ENNAME"));
        }
    }

    @Test
    public void installedSkillsAreListed() throws Exception {
        CloudServer.Account a = account();
        String uid = camera(a, "Hall", "5", true);
        // Installs are seeded straight into the server's list, bypassing the UI.
        install(uid, 1, a);
        install(uid, 4, a);
        // False: only the list view must exist, the catalogue need not have loaded.
        MainActivity m = openMagicTab(a, false);
        ((com.garnevan.aicamera.view.TitleLayout) m.findViewById(R.id.tl_magic)).getRightImageView().performClick();
        Intent next = TestEnv.waitForStartedActivity(2000);
        assertEquals(MagicDownActivity.class.getName(), next.getComponent().getClassName());
        MagicDownActivity d = TestEnv.open(MagicDownActivity.class, next).get();
        RecyclerView rows = d.findViewById(R.id.recyclerVie);
        // One row per seeded install.
        assertTrue(waitFor(() -> rows.getAdapter().getItemCount() == 2));
        TestEnv.settle(300);
        List<String> texts = TestEnv.texts(d.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.containsAll(List.of("Pet Watch", "Stranger Alert", "1-Hall")));
        assertFalse(texts.contains("Pet Moments"));
    }

    @Test
    public void failureAfterTheTabIsClosed() throws Exception {
        MainActivity m = openMagicTab(account(), true);
        // Not a URL, so requests fail at once; setServerIPAddress(null) is called after it, and
        // the finally block restores the test server with TestEnv.useOwnCloud so later tests are
        // unaffected.
        System.setProperty("aicamera.server", "no server"); // not a URL: the request fails at once
        try {
            com.garnevan.aicamera.base.BaseUrl.setServerIPAddress(null);
            EditText search = m.findViewById(R.id.et_search);
            search.setText("x");
            search.setText(""); // the full list is asked for again
            main.pause().stop().destroy(); // the user leaves before the failure is delivered
            // Already destroyed here, so tearDown must skip it.
            main = null;
            // Delivers the failure to the destroyed tab; the test passes as long as nothing
            // throws.
            shadowOf(Looper.getMainLooper()).idle();
        } finally {
            TestEnv.useOwnCloud();
        }
    }

    // ---- helpers

    private CloudServer.Account account() {
        // nanoTime makes each login name unique, so accounts from different tests never collide.
        return TestEnv.CLOUD.addAccount("skills" + System.nanoTime() + "@example.com", "pw123456");
    }

    /** A camera bound to the account on the stand-in and out on the (simulated) network. */
    private String camera(CloudServer.Account a, String name, String versionType, boolean online) {
        // Builds a 20-character upper-case UID: "SKL" plus 12 hex digits is 15 characters, the
        // zero padding fills it to 32, and substring keeps 20, giving for example
        // "SKL1A2B3C4D5E6F00000".
        String uid = ("SKL" + Long.toHexString(System.nanoTime()) + "00000000000000000").substring(0, 20).toUpperCase();
        // The server's camera record carries the version type the details screen checks.
        TestEnv.CLOUD.addCamera(uid, name, a.userId).versionType = versionType;
        // The simulated camera's password is derived from UID and user id with
        // Tools.tutukPassWord, the value MainScreenTest expects the app to pass as view_pwd.
        SimCameras.add(uid, Tools.tutukPassWord(uid, String.valueOf(a.userId))).setOnline(online);
        uids.add(uid);
        return uid;
    }

    private void install(String uid, int skillId, CloudServer.Account a) {
        CloudServer.Install in = new CloudServer.Install();
        in.deviceId = uid;
        in.skillId = skillId;
        in.uId = a.userId;
        in.isAble = 1;
        // installs is read by the server on other threads; every access here holds the lock on
        // TestEnv.CLOUD.
        synchronized (TestEnv.CLOUD) {
            TestEnv.CLOUD.installs.add(in);
        }
    }

    private CloudServer.Install installOf(String uid) {
        synchronized (TestEnv.CLOUD) {
            // Returns the first install recorded for the UID, or null when there is none.
            for (CloudServer.Install in : TestEnv.CLOUD.installs) if (in.deviceId.equals(uid)) return in;
        }
        return null;
    }

    /** The logged-in start: MainActivity for the stored user, MQTT to the simulated cameras. */
    private MainActivity startMain(CloudServer.Account a) throws Exception {
        TestEnv.hostMqtt();
        // USERUID tells MainActivity which user is logged in.
        UtilSharedPreference.saveInt(app, "USERUID", a.userId);
        main = TestEnv.open(MainActivity.class, new Intent(app, MainActivity.class));
        return main.get();
    }

    /** MainActivity, tab 2 (after the device tab has heard the online cameras over MQTT), with the skills loaded. */
    private MainActivity openMagicTab(CloudServer.Account a, boolean waitForSkills, String... onlineUids) throws Exception {
        MainActivity m = startMain(a);
        for (String uid : onlineUids) {
            // Waits per camera until its UID appears in DEVICEONLINE.
            assertTrue("online: " + uid, waitFor(() -> UtilSharedPreference.getStringValue(app, "DEVICEONLINE").contains(uid)));
        }
        m.findViewById(R.id.main_rb_magic).performClick();
        assertTrue("skills loaded", waitFor(() -> {
            ListView list = m.findViewById(R.id.listView);
            // With waitForSkills false an empty list is enough; the view only has to exist.
            return list != null && (!waitForSkills || list.getAdapter().getCount() > 0);
        }));
        return m;
    }

    private Magic2Activity openDetailsOfSecondSkill(CloudServer.Account a, String... onlineUids) throws Exception {
        MainActivity m = openMagicTab(a, true, onlineUids);
        ListView list = m.findViewById(R.id.listView);
        // Position 1 is the second skill, skill 2 "Pet Moments".
        list.performItemClick(list.getChildAt(1), 1, 1);
        Intent next = TestEnv.waitForStartedActivity(2000);
        assertEquals(Magic2Activity.class.getName(), next.getComponent().getClassName());
        Magic2Activity m2 = TestEnv.open(Magic2Activity.class, next).get();
        TestEnv.settle(1000); // the cameras reach the picker (getDeviceIdForApp)
        return m2;
    }

    /** Opens the picker, drags the wheel to the top and then down to item index, and confirms. */
    private static void pick(Magic2Activity m2, int index) {
        m2.findViewById(R.id.tv_sbNum).performClick();
        View wheel = m2.findViewById(R.id.wheelview);
        // Wheel rows are taken as 36 dp high; at density 2 that is 72 px per step.
        float item = 36 * m2.getResources().getDisplayMetrics().density;
        long t = SystemClock.uptimeMillis();
        // All four events share time t; the press starts near the top of the wheel.
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        // Dragging down to y 1000 pulls the wheel back to its first item whatever was selected.
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, 1000, 0));
        // Moving up by index rows selects that row; for index 2 at density 1 the finger ends at y
        // 928.
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, 1000 - index * item, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 1000 - index * item, 0));
        // The choice counts only once confirmed.
        m2.findViewById(R.id.picker_yes).performClick();
    }

    /** Runs the main looper until the condition holds (replies come from other threads). */
    private static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
        // A 15-second deadline in wall-clock time.
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            // Advances the main looper by 20 ms so posted and delayed work runs, then the sleep
            // gives background threads real time to answer.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) return true;
            Thread.sleep(20);
        }
        return false;
    }
}
