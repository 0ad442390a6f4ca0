/*
 * Walks through the face library screen: opening it from the My tab, choosing a camera from the
 * title drop-down, listing, deleting, adding and editing people, and the form's checks. Alice and
 * Bob are put into the cloud server's face map when the test object is built, so each test starts
 * with two people on cam1 while cam2 is set off line. Checks are made on three sides at once: what
 * the screen shows, what the server holds, and the FACES state of the simulated cam1. openFaces
 * must run first in each library test, as it leaves FocusActivity with cam1 chosen; toastOf resets
 * the toast record before each action so only the toast that follows counts.
 */
package com.garnevan.aicamera.my;

import static com.garnevan.aicamera.my.MyTab.click;
import static com.garnevan.aicamera.my.MyTab.clickForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.garnevan.aicamera.R;
import com.garnevan.aicamera.TestEnv;
import com.garnevan.aicamera.activity.AddPersonActivity;
import com.garnevan.aicamera.activity.FocusActivity;
import com.garnevan.aicamera.activity.MainActivity;
import com.garnevan.aicamera.activity.RegistFaceActivity;
import com.garnevan.aicamera.utils.UtilSharedPreference;
import com.tutk.IOTC.sim.SimCameras;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import standin.cloud.CloudServer;

/** The people a camera watches for, and adding or editing a person with face photos. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FacesTest {
    /**
     * Shared helper for logging in and following activities; closed after each test.
     */
    private final MyTab my = new MyTab();
    /**
     * Built before each test and stored on the server at once, with role 1 (Family) and one face
     * image.
     */
    private final CloudServer.Face alice = person("Alice", 1, Color.rgb(200, 160, 140));
    private final CloudServer.Face bob = person("Bob", 2, Color.rgb(120, 150, 200));

    @After
    public void tearDown() {
        my.close();
    }

    @Test
    public void listPickCameraAndSwipeDelete() throws Exception {
        FocusActivity focus = openFaces();
        ListView list = focus.findViewById(R.id.listView);
        MyTab.layout(focus);
        assertEquals(2, list.getAdapter().getCount());
        // Each row shows the person's name and role name.
        assertTrue(TestEnv.texts(list).containsAll(List.of("Alice", "Family", "Bob", "Friend")));
        // each load tells the camera which people it watches
        assertEquals(quoted(alice) + "," + quoted(bob), camFaces());
        TestEnv.savePng(focus, "faces");

        assertEquals(focus.getString(R.string.successfully_deleted),
                toastOf(() -> MyTab.swipeMenuButton(focus, list, 0).performClick()));
        assertFalse(TestEnv.CLOUD.faces.containsKey(alice.fId));
        assertEquals(1, list.getAdapter().getCount());
        // The camera's list is updated after the delete, so it is polled instead of read at once.
        assertTrue(TestEnv.waitUntil(() -> camFaces().equals(quoted(bob)), 5000));
    }

    @Test
    public void refusedOffLineCameraLeavesDeletesOnTheShownCamera() throws Exception {
        FocusActivity focus = openFaces();
        ListView list = focus.findViewById(R.id.listView);
        // Reopens the camera drop-down; row 1 is cam2, which openFaces set off line.
        click(focus, R.id.tv_title_middle);
        assertEquals(focus.getString(R.string.device_not_online), toastOf(() -> pickRow(1)));
        assertEquals(focus.getString(R.string.successfully_deleted),
                toastOf(() -> MyTab.swipeMenuButton(focus, list, 0).performClick()));
        // The refused pick leaves cam1 chosen, so the delete still reaches cam1's face list.
        assertTrue(TestEnv.waitUntil(() -> camFaces().equals(quoted(bob)), 5000));
    }

    @Test
    public void noOldRowIsTappedWhileTheListReloads() throws Exception {
        FocusActivity focus = openFaces();
        ListView list = focus.findViewById(R.id.listView);
        synchronized (TestEnv.CLOUD) { // the list asked for again is not answered yet
            click(focus, R.id.tv_title_middle);
            // Picking cam1 again asks for the list again; the held monitor keeps the server from
            // answering, so the row taps below hit the list as it stood before the reload.
            pickRow(0);
            MyTab.layout(focus);
            for (int i = 0; i < list.getChildCount(); i++) list.performItemClick(list.getChildAt(i), i, i);
        }
        // Once the monitor is released the reload finishes and both people must be listed again.
        assertTrue(TestEnv.waitUntil(() -> list.getAdapter().getCount() == 2, 5000));
    }

    @Test
    public void addPersonWithFacePhoto() throws Exception {
        FocusActivity focus = openFaces();
        AddPersonActivity add = openAddPerson(focus);
        ((EditText) add.findViewById(R.id.input_name)).setText("Carol");
        // Role row 0 is Family, as checked on the server below.
        chooseRole(add, 0);
        click(add, R.id.choseCamera);
        RegistFaceActivity regist = my.follow(RegistFaceActivity.class);
        click(regist, R.id.tv_regist_face_choose);
        // The photo chooser is answered with a file Uri of a plain-coloured picture.
        shadowOf(regist).receiveResult(shadowOf(regist).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(photo("carol", Color.rgb(180, 140, 120)))));
        click(regist, R.id.tv_title_right);
        // The face screen's result is handed back to the add screen by hand, since the test runner
        // does not route activity results between them.
        shadowOf(add).receiveResult(regist.getIntent(), shadowOf(regist).getResultCode(), shadowOf(regist).getResultIntent());
        TestEnv.waitUntil(() -> ((ImageView) add.findViewById(R.id.iv_img)).getDrawable() != null, 5000);
        TestEnv.savePng(add, "add_person");

        // the features go to the camera, and once it answers FACE_REPLY the photo goes to the server
        assertEquals(add.getString(R.string.added_successfully), toastOf(() -> click(add, R.id.iv_sub), 15000));
        assertTrue(add.isFinishing());
        CloudServer.Face carol = null;
        for (CloudServer.Face f : TestEnv.CLOUD.faces.values()) if ("Carol".equals(f.focusName)) carol = f;
        assertNotNull(carol);
        // The new person belongs to the camera chosen on the library screen.
        assertEquals(my.cam1.deviceId, carol.deviceId);
        assertEquals("Family", carol.roleName);
        assertEquals(1, carol.images.size());
        assertTrue(camFaces().contains(quoted(carol)));
        File faceCache = new File(Environment.getExternalStorageDirectory(), add.getString(R.string.app_name) + "/FACE");
        // Files taken into the app's FACE folder are removed after the upload.
        assertEquals("the photos taken are deleted", 0, faceCache.list().length);
        my.back(focus);
        // Back on the library screen the list holds Alice, Bob and Carol.
        assertEquals(3, ((ListView) focus.findViewById(R.id.listView)).getAdapter().getCount());
    }

    @Test
    public void editPersonNameAndRole() throws Exception {
        FocusActivity focus = openFaces();
        ListView list = focus.findViewById(R.id.listView);
        MyTab.layout(focus);
        // Row 1 is Bob; tapping a row opens the same add screen filled in for editing.
        list.performItemClick(list.getChildAt(1), 1, 1);
        AddPersonActivity edit = my.follow(AddPersonActivity.class);
        my.covered(focus);
        TestEnv.settle(500);
        EditText name = edit.findViewById(R.id.input_name);
        assertEquals("Bob", name.getText().toString());
        assertEquals("Friend", ((TextView) edit.findViewById(R.id.input_jiaose)).getText().toString());
        // "!" counts as a special character, so the save is refused and nothing changes.
        assertEquals(edit.getString(R.string.special_char), clickForToast(setName(edit, "Bob!")));
        setName(edit, "Robert");
        // Role row 2 is Colleague.
        chooseRole(edit, 2);
        click(edit, R.id.iv_sub);
        assertTrue(TestEnv.waitUntil(edit::isFinishing, 5000));
        // The server updates the stored Face object itself, so the field reads are the saved
        // values.
        assertEquals("Robert", bob.focusName);
        assertEquals("Colleague", bob.roleName);
        assertEquals("the photos stay", 1, bob.images.size());
        my.back(focus);
        MyTab.layout(focus);
        assertTrue(TestEnv.texts(list).containsAll(List.of("Robert", "Colleague")));
    }

    @Test
    public void addPersonChecks() throws Exception {
        FocusActivity focus = openFaces();
        AddPersonActivity add = openAddPerson(focus);
        View submit = add.findViewById(R.id.iv_sub);
        // The checks come in a fixed order: name, role, special characters, then at least one
        // photo; each step fixes only the earlier fault.
        assertEquals(add.getString(R.string.input_nickname), clickForToast(submit));
        setName(add, "Dave");
        assertEquals(add.getString(R.string.select_a_role), clickForToast(submit));
        chooseRole(add, 1);
        setName(add, "Da@ve");
        assertEquals(add.getString(R.string.special_char), clickForToast(submit));
        setName(add, "Dave");
        assertEquals(add.getString(R.string.please_take_at_least_one_photo_before_submitting), clickForToast(submit));

        // gallery photos without a face (black) are dropped
        String black = photo("black1", Color.BLACK).getPath(), black2 = photo("black2", Color.BLACK).getPath();
        // A single photo with no face gives the reselect message.
        assertEquals(add.getString(R.string.failed_to_extract_feature_points_please_reselect_photos), galleryPick(add, black));
        // Of three photos two have no face, so the message is formatted with the count 2 and the
        // good photo is kept.
        assertEquals(add.getString(R.string.failed_to_extract_feature_points_from_several_photos, 2),
                galleryPick(add, black, photo("dave", Color.rgb(150, 120, 100)).getPath(), black2));

        // the camera does not answer: three sends, then the upload fails and nothing reaches the server
        SimCameras.get(my.cam1.deviceId).setOnline(false);
        int before = TestEnv.CLOUD.faces.size();
        // 20 s leaves room for the retries before the failure toast.
        assertEquals(add.getString(R.string.add_person_upload_failed), toastOf(() -> click(add, R.id.iv_sub), 20000));
        assertEquals(before, TestEnv.CLOUD.faces.size());
        // The screen stays open so the person can be sent again.
        assertFalse(add.isFinishing());
    }

    @Test
    public void subAccountHasNoFaceLibrary() throws Exception {
        // The sub account sees the My tab but the face library entry only shows a toast.
        TestEnv.dropEarlierSubscribers();
        MainActivity main = my.logInToMyTab(my.sub, MyTab.PWD);
        assertEquals(main.getString(R.string.not_support), clickForToast(main.findViewById(R.id.tv_cyList)));
    }

    /** Logs in, opens the face library from the My tab and picks cam1 (on line) from the title drop-down. */
    private FocusActivity openFaces() throws Exception {
        // Leaves only this test's screens subscribed to events.
        TestEnv.dropEarlierSubscribers();
        // cam2 off line is what makes row 1 of the drop-down refused below.
        SimCameras.get(my.cam2.deviceId).setOnline(false);
        MainActivity main = my.logInToMyTab(my.owner, MyTab.PWD);
        // The app stores the CHECK answers under DEVICEONLINE; String.valueOf turns a missing
        // value into "null" so the wait keeps polling.
        assertTrue("cam1 answers CHECK", TestEnv.waitUntil(() -> String.valueOf(
                UtilSharedPreference.getStringValue(main, "DEVICEONLINE")).contains(my.cam1.deviceId), 10000));
        click(main, R.id.tv_cyList);
        FocusActivity focus = my.follow(FocusActivity.class);
        my.covered(main);
        TestEnv.settle(500);
        // the drop-down opens by itself; the off-line camera is refused, and nothing can be added yet
        assertEquals(focus.getString(R.string.device_not_online), toastOf(() -> pickRow(1)));
        // Before any camera is chosen the + button only shows the select-a-device toast.
        assertEquals(focus.getString(R.string.select_a_device), clickForToast(focus.findViewById(R.id.iv_title_right)));
        click(focus, R.id.tv_title_middle);
        pickRow(0);
        // Gives the face list for cam1 time to load before the caller counts rows.
        TestEnv.settle(1000);
        return focus;
    }

    /** The title's + opens the add screen for the chosen camera (the role list loads meanwhile). */
    private AddPersonActivity openAddPerson(FocusActivity focus) throws Exception {
        // The camera permission is granted before the tap, so the add screen opens without a
        // permission prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        click(focus, R.id.iv_title_right);
        AddPersonActivity add = my.follow(AddPersonActivity.class);
        my.covered(focus);
        TestEnv.settle(500);
        return add;
    }

    /**
     * Returns the submit button so a call can be passed straight to clickForToast.
     */
    private static View setName(AddPersonActivity add, String name) {
        ((EditText) add.findViewById(R.id.input_name)).setText(name);
        return add.findViewById(R.id.iv_sub);
    }

    private static void chooseRole(AddPersonActivity add, int position) {
        click(add, R.id.ll_add_person_role);
        pickRow(position);
    }

    /** Photos chosen in the gallery (ImageSelector returns their paths); the toast of the feature extraction. */
    private static String galleryPick(AddPersonActivity add, String... paths) throws InterruptedException {
        // The gallery button starts the image selector; its intent is then answered with the
        // chosen paths under "select_result".
        click(add, R.id.choseVedio);
        Intent selector = shadowOf(add).getNextStartedActivity();
        return toastOf(() -> shadowOf(add).receiveResult(selector, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("select_result", new ArrayList<>(List.of(paths)))), 10000);
    }

    /** A picture file on the phone: one colour, black standing for a photo without a face. */
    private static File photo(String name, int color) throws Exception {
        // A 480 by 640 one-colour JPEG at quality 90 in the app's cache folder; the same name
        // overwrites the earlier file.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap(color).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    private static Bitmap bitmap(int color) {
        Bitmap b = Bitmap.createBitmap(480, 640, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        return b;
    }

    /** The face ids the simulated cam1 holds (FACE_LIST, URLZP_FACEFEATURE, URLZP_DELETEFACE). */
    private String camFaces() {
        // A comma-separated list of quoted ids, for example "\"a\",\"b\"", which quoted builds to
        // compare against.
        return SimCameras.get(my.cam1.deviceId).state.get("FACES");
    }

    private static String quoted(CloudServer.Face f) {
        // Wraps the id in double quotes to match the entries of the camera's FACES value.
        return "\"" + f.fId + "\"";
    }

    /** Taps a row of the drop-down (list popup) shown last. */
    private static void pickRow(int position) {
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertNotNull("a drop-down is shown", popup);
        View content = popup.getContentView();
        // The popup content is measured 480 wide and at most 800 high and laid out, so the list
        // gets child views; before layout getChildAt would return null.
        content.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.AT_MOST));
        content.layout(0, 0, 480, content.getMeasuredHeight());
        ListView list = findList(content);
        list.performItemClick(list.getChildAt(position), position, position);
    }

    /**
     * Depth-first search of the view tree; returns the first ListView found, or null if there is
     * none.
     */
    private static ListView findList(View v) {
        if (v instanceof ListView) return (ListView) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                ListView l = findList(((ViewGroup) v).getChildAt(i));
                if (l != null) return l;
            }
        }
        return null;
    }

    private static String toastOf(Runnable action) throws InterruptedException {
        return toastOf(action, 10000);
    }

    /** Runs the action and waits for the toast that follows. */
    private static String toastOf(Runnable action, long timeoutMs) throws InterruptedException {
        // Clearing the record first keeps an older toast from being taken as the answer.
        ShadowToast.reset();
        action.run();
        // The wait's result is ignored: on timeout null is returned and the caller's assertEquals
        // fails on it.
        TestEnv.waitUntil(() -> ShadowToast.getTextOfLatestToast() != null, timeoutMs);
        return ShadowToast.getTextOfLatestToast();
    }

    /** A person cam1 watches, with one face photo in the cloud stand-in's picture store. */
    private CloudServer.Face person(String name, int roleId, int color) {
        CloudServer.Face f = new CloudServer.Face();
        // The cam1 id plus nanoTime keeps ids apart between the two people and between tests.
        f.fId = my.cam1.deviceId + System.nanoTime();
        f.deviceId = my.cam1.deviceId;
        f.focusName = name;
        f.roleId = roleId;
        // Only roles 1 and 2 are used here, so any role other than 1 is named Friend.
        f.roleName = roleId == 1 ? "Family" : "Friend";
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        bitmap(color).compress(Bitmap.CompressFormat.PNG, 100, png);
        // The image is stored under face/<id>.png and the Face lists that key, so the screen can
        // load it from the server.
        String img = "face/" + f.fId + ".png";
        TestEnv.CLOUD.images.put(img, png.toByteArray());
        f.images.add(img);
        TestEnv.CLOUD.faces.put(f.fId, f);
        return f;
    }
}
