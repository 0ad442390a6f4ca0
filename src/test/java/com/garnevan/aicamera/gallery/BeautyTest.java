/*
 * Robolectric tests that drive the main screen's skills tab against the in-memory cloud records in
 * TestEnv.CLOUD. Each test creates a logged-in account with Gallery.login, adds install and
 * picture records, opens the tab through the splash screen, and then checks the grid's date
 * sections, the camera and skill drop-downs, the picture viewer and deletion. The helpers read the
 * grid by taking the swipe_target GridView under the parent of cl_beauty_choose_camera and turning
 * each section into the PicPath values of its map items. Gallery.closeAll runs after every test,
 * so activities from one test are destroyed before the next test starts.
 */
package com.garnevan.aicamera.gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.garnevan.aicamera.R;
import com.garnevan.aicamera.TestEnv;
import com.garnevan.aicamera.activity.ImagePager2Activity;
import com.garnevan.aicamera.activity.MainActivity;
import com.garnevan.aicamera.base.BaseUrl;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import standin.cloud.CloudServer;

/** The pictures the cameras' skills took, kept on the server: listed by date, filtered by camera then skill, deleted. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w480dp-h800dp")
public class BeautyTest {

    @After
    public void close() {
        // Destroys every MainActivity that openGallery opened and clears sticky events, so a later
        // test starts with no subscribers or events left over.
        Gallery.closeAll();
    }


    /**
     * Records that the skill is installed on the device for the user. The tests add these records
     * before opening the tab, so that a camera's skill drop-down has entries to offer.
     */
    private static void install(String deviceId, int skillId, int userId) {
        CloudServer.Install in = new CloudServer.Install();
        in.deviceId = deviceId;
        in.skillId = skillId;
        in.uId = userId;
        TestEnv.CLOUD.installs.add(in);
    }

    private static String url(CloudServer.Picture pic) {
        // The address the grid should show for a picture: the server base, then /upload/, then the
        // image name. It is compared with the PicPath values that shown returns.
        return BaseUrl.sServerUrl + "/upload/" + pic.imgName;
    }

    /** The skills tab's grid, by section, as picture addresses. */
    private static List<List<String>> shown(MainActivity main) {
        // Searching for swipe_target under the camera chooser's parent limits the lookup to the
        // view tree that holds the skills tab's controls.
        View root = (View) main.findViewById(R.id.cl_beauty_choose_camera).getParent();
        List<List<String>> out = new ArrayList<>();
        // Gallery.sections starts a new list at each row of empty header cells, so each inner list
        // is one date section in display order.
        for (List<Object> section : Gallery.sections((GridView) root.findViewById(R.id.swipe_target))) {
            List<String> urls = new ArrayList<>();
            for (Object item : section) urls.add(((Map<?, ?>) item).get("PicPath").toString());
            out.add(urls);
        }
        return out;
    }

    /** Picks the row showing the text in the drop-down list that is open. */
    private static void pick(String text) throws Exception {
        // Uses the most recently shown popup window, so pick must follow directly after the click
        // that opens a drop-down. The camera list and the skill list share the same list id.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        ListView list = popup.getContentView().findViewById(R.id.lv_choose_camera_popup_window);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each row is built from the adapter rather than read from visible children, so rows
            // outside the popup's visible area are still found. The first row whose texts contain
            // the string is clicked.
            View row = list.getAdapter().getView(i, null, list);
            if (TestEnv.texts(row).contains(text)) {
                list.performItemClick(row, i, list.getAdapter().getItemId(i));
                // Gives the reload that the choice starts time to answer before the caller checks
                // the grid.
                TestEnv.settle(800);
                return;
            }
        }
        throw new AssertionError(text + " not offered");
    }

    private static MainActivity openSkillsTab() throws Exception {
        // Goes through the splash screen to the gallery tab, then switches to the server pictures
        // with btn_beauty. The settle lets the first list request answer.
        MainActivity main = Gallery.openGallery().get();
        main.findViewById(R.id.btn_beauty).performClick();
        TestEnv.settle(1000);
        return main;
    }

    @Test
    public void serverPicturesAreFilteredByCameraThenSkillAndDeleted() throws Exception {
        CloudServer.Account a = Gallery.login();
        String porch = "GAL" + a.userId + "A", garden = "GAL" + a.userId + "B";
        install(porch, 1, a.userId);
        install(porch, 2, a.userId);
        install(garden, 1, a.userId);
        // Porch has skill 1 pictures on two days and a skill 2 picture on the later of those days.
        // Garden's single picture falls on the day after, which gives three date sections.
        CloudServer.Picture p1 = TestEnv.CLOUD.addPicture(porch, 1, "2024-09-10 10:00:00");
        CloudServer.Picture p2 = TestEnv.CLOUD.addPicture(porch, 1, "2024-09-11 09:00:00");
        CloudServer.Picture p3 = TestEnv.CLOUD.addPicture(porch, 2, "2024-09-11 12:00:00");
        CloudServer.Picture p4 = TestEnv.CLOUD.addPicture(garden, 1, "2024-09-12 08:00:00");

        MainActivity main = openSkillsTab();
        // Sections run newest day first: p4 alone, then p3 (noon) before p2 (morning) on their
        // shared day, then p1. Within a day, later pictures also come first.
        assertEquals(Arrays.asList(Arrays.asList(url(p4)), Arrays.asList(url(p3), url(p2)), Arrays.asList(url(p1))), shown(main));
        Gallery.savePng(main, "gallery_skills");

        main.findViewById(R.id.tv_beauty_choose_camera).performClick();
        TestEnv.settle(800);
        // Choosing Porch removes p4, the only Garden picture, and the two remaining sections keep
        // their order.
        pick("1-Porch");
        assertEquals("1-Porch", ((TextView) main.findViewById(R.id.tv_beauty_choose_camera)).getText().toString());
        assertEquals(Arrays.asList(Arrays.asList(url(p3), url(p2)), Arrays.asList(url(p1))), shown(main));

        main.findViewById(R.id.tv_beauty_choose_skill).performClick();
        // The skill filter leaves only p3, the one Porch picture with skill 2.
        pick("Pet Moments");
        assertEquals("Pet Moments", ((TextView) main.findViewById(R.id.tv_beauty_choose_skill)).getText().toString());
        assertEquals(Arrays.asList(Arrays.asList(url(p3))), shown(main));

        // A tap opens the picture viewer at its place.
        View root = (View) main.findViewById(R.id.cl_beauty_choose_camera).getParent();
        GridView grid = root.findViewById(R.id.swipe_target);
        // Tapping the only cell must open the viewer at position 0, and the viewer's pager must
        // hold exactly the one filtered picture.
        Gallery.tapItem(grid, Gallery.sections(grid).get(0).get(0));
        Intent viewer = TestEnv.waitForStartedActivity(2000);
        assertEquals(ImagePager2Activity.class.getName(), viewer.getComponent().getClassName());
        assertEquals(0, viewer.getIntExtra("position", -1));
        ImagePager2Activity pager = TestEnv.open(ImagePager2Activity.class, viewer).get();
        assertEquals(1, ((ViewPager) pager.findViewById(R.id.pager)).getAdapter().getCount());
        pager.findViewById(R.id.photoView).performClick();
        TestEnv.settle(200);
        assertTrue("a tap closes the viewer", pager.isFinishing());

        // Edit, select all, delete, confirm: gone from the server and from the grid.
        main.findViewById(R.id.iv_edit).performClick();
        // Select all covers only the filtered grid, so confirming the delete removes p3 from the
        // server and leaves p1, p2 and p4.
        main.findViewById(R.id.iv_library_select_all).performClick();
        main.findViewById(R.id.iv_delete).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals(main.getString(R.string.confirm_deletion), ((TextView) confirm.findViewById(R.id.tv_msg)).getText().toString());
        confirm.findViewById(R.id.sure).performClick();
        TestEnv.settle(1000);
        assertFalse(TestEnv.CLOUD.pictures.contains(p3));
        assertTrue(TestEnv.CLOUD.pictures.containsAll(Arrays.asList(p1, p2, p4)));
        // The grid stays empty because the camera and skill filters are still applied after the
        // reload.
        assertTrue(shown(main).isEmpty());
    }

    @Test
    public void aSkillPickedBeforeTheCamerasPicturesArriveStillDeletesThePictureTapped() throws Exception {
        CloudServer.Account a = Gallery.login();
        String porch = "GAL" + a.userId + "A";
        install(porch, 1, a.userId);
        install(porch, 2, a.userId);
        CloudServer.Picture pet = TestEnv.CLOUD.addPicture(porch, 2, "2024-10-04 10:00:00");
        CloudServer.Picture other = TestEnv.CLOUD.addPicture(porch, 1, "2024-10-05 10:00:00");
        MainActivity main = openSkillsTab();
        main.findViewById(R.id.tv_beauty_choose_camera).performClick();
        TestEnv.settle(800);

        // The camera, then at once its skill: both lists are asked for before either answer is in.
        ListView cameras = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.lv_choose_camera_popup_window);
        // No settle follows this click, so the camera's picture request is still pending while the
        // skill is chosen. Row 1 is the skill of the pet picture.
        cameras.performItemClick(cameras.getAdapter().getView(0, null, cameras), 0, 0);
        main.findViewById(R.id.tv_beauty_choose_skill).performClick();
        ListView skills = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.lv_choose_camera_popup_window);
        skills.performItemClick(skills.getAdapter().getView(1, null, skills), 1, 1);
        // waitUntil polls for up to 3000 ms. The grid must settle on the skill-filtered result
        // even if the camera-only answer arrives afterwards.
        assertTrue(TestEnv.waitUntil(() -> shown(main).equals(Arrays.asList(Arrays.asList(url(pet)))), 3000));
        main.findViewById(R.id.iv_edit).performClick();
        GridView grid = ((View) main.findViewById(R.id.cl_beauty_choose_camera).getParent()).findViewById(R.id.swipe_target);
        for (List<Object> section : Gallery.sections(grid)) {
            // In edit mode a tap selects the cell instead of opening the viewer.
            for (Object item : section) if (url(pet).equals(((Map<?, ?>) item).get("PicPath"))) Gallery.tapItem(grid, item);
        }
        main.findViewById(R.id.iv_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.sure).performClick();
        // After the delete the grid reloads empty, while the other skill's picture stays on the
        // server.
        assertTrue("the grid reloads", TestEnv.waitUntil(() -> shown(main).isEmpty(), 3000));
        assertFalse(TestEnv.CLOUD.pictures.contains(pet));
        assertTrue(TestEnv.CLOUD.pictures.contains(other));
    }

    @Test
    public void deleteAnsweredAfterTheTabIsClosed() throws Exception {
        CloudServer.Account a = Gallery.login();
        // The picture is added with no install records, yet it is still listed and can be deleted.
        CloudServer.Picture picture = TestEnv.CLOUD.addPicture("GAL" + a.userId + "A", 1, "2024-10-06 10:00:00");
        MainActivity main = openSkillsTab();
        main.findViewById(R.id.iv_edit).performClick();
        main.findViewById(R.id.iv_library_select_all).performClick();
        main.findViewById(R.id.iv_delete).performClick();
        // Confirming and closing while holding the lock on TestEnv.CLOUD means the server can only
        // handle the delete once the lock is released, which happens after the activity has been
        // destroyed.
        synchronized (TestEnv.CLOUD) { // the delete is answered only after the user has left
            ShadowDialog.getLatestDialog().findViewById(R.id.sure).performClick();
            Gallery.closeAll();
        }
        // The delete still reaches the server even though the screen that sent it is gone.
        assertTrue(TestEnv.waitUntil(() -> !TestEnv.CLOUD.pictures.contains(picture), 3000));
        TestEnv.settle(1000); // the reply reaches the closed tab
    }

    @Test
    public void selectAllCanBeUndoneAfterMorePicturesLoaded() throws Exception {
        CloudServer.Account a = Gallery.login();
        // Twenty-five pictures on separate days. The wait below requires all 25 to be shown, and
        // it only begins after the load-more request.
        for (int day = 1; day <= 25; day++) {
            TestEnv.CLOUD.addPicture("GAL" + a.userId + "A", 1, String.format("2024-08-%02d 10:00:00", day));
        }
        MainActivity main = openSkillsTab();
        main.findViewById(R.id.iv_edit).performClick();
        main.findViewById(R.id.iv_library_select_all).performClick();
        View root = (View) main.findViewById(R.id.cl_beauty_choose_camera).getParent();
        ((SwipeToLoadLayout) root.findViewById(R.id.swipeToLoadLayout)).setLoadingMore(true);
        assertTrue(TestEnv.waitUntil(() -> shown(main).stream().mapToInt(List::size).sum() == 25, 3000));
        // Select all is clicked again after the extra pictures arrive. The selection must clear:
        // the button is no longer selected and delete is disabled.
        main.findViewById(R.id.iv_library_select_all).performClick();
        assertFalse(main.findViewById(R.id.iv_library_select_all).isSelected());
        assertFalse(main.findViewById(R.id.iv_delete).isEnabled());
    }

    @Test
    public void skillBeforeCameraAndDeletingNothingAreRefused() throws Exception {
        CloudServer.Account a = Gallery.login();
        TestEnv.CLOUD.addPicture("GAL" + a.userId + "A", 1, "2024-10-01 10:00:00");
        MainActivity main = openSkillsTab();
        assertEquals(1, shown(main).size());

        // Opening the skill chooser before choosing a camera shows a toast and opens no popup.
        main.findViewById(R.id.tv_beauty_choose_skill).performClick();
        assertEquals(main.getString(R.string.please_choose_the_device_first_and_then_choose_the_skill), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());

        main.findViewById(R.id.iv_edit).performClick();
        // Delete with nothing selected shows the no_pictures toast and opens no confirmation
        // dialog.
        main.findViewById(R.id.iv_delete).performClick();
        assertEquals(main.getString(R.string.no_pictures), ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void aSubAccountSeesItsCamerasPicturesButCannotFilterBySkill() throws Exception {
        CloudServer.Account owner = Gallery.login();
        String given = "GAL" + owner.userId + "B";
        // This picture is on camera B, the one granted to the sub-account. The picture on camera A
        // must not be listed for it.
        CloudServer.Picture mine = TestEnv.CLOUD.addPicture(given, 1, "2024-10-02 10:00:00");
        TestEnv.CLOUD.addPicture("GAL" + owner.userId + "A", 1, "2024-10-03 10:00:00");
        Gallery.loginSub(owner, given);
        MainActivity main = openSkillsTab();
        assertEquals(Arrays.asList(Arrays.asList(url(mine))), shown(main));

        // A sub-account is refused the skill filter with the not_support toast.
        main.findViewById(R.id.tv_beauty_choose_skill).performClick();
        assertEquals(main.getString(R.string.not_support), ShadowToast.getTextOfLatestToast());
    }
}
