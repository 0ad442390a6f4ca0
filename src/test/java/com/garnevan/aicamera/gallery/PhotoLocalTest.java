/*
 * Checks the snapshot grid of the gallery tab against pictures made for a logged-in account: how
 * the grid groups them into date sections, how a tap starts the viewer, and how edit mode deletes
 * them through a confirm dialog. Each test builds its own files in the account's Snapshot folder
 * and opens the gallery. It then reads the grid back through Gallery.sections, which gives one
 * list of paths per section. The @After hook closes what Gallery opened, so no test reuses
 * another's activities.
 */
package com.garnevan.aicamera.gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.widget.GridView;
import android.widget.TextView;

import com.garnevan.aicamera.R;
import com.garnevan.aicamera.TestEnv;
import com.garnevan.aicamera.activity.ImagePagerActivity;
import com.garnevan.aicamera.activity.MainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;

import standin.cloud.CloudServer;

/** The user's snapshots in the gallery tab, grouped by date; tap opens the viewer; edit, select all, delete. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w480dp-h800dp")
public class PhotoLocalTest {

    @After
    public void close() {
        Gallery.closeAll();
    }


    @Test
    public void snapshotsAreGroupedByDateOpenedAndDeleted() throws Exception {
        CloudServer.Account a = Gallery.login();
        File dir = Gallery.folder("Snapshot", a.loginName);
        // The four pictures of this account fall on three days, and two of them share 1 May.
        File may1a = Gallery.picture(dir, "IMG_20240501_101000.jpg", "2024-05-01 10:10", Color.RED);
        File may1b = Gallery.picture(dir, "IMG_20240501_111000.jpg", "2024-05-01 11:10", Color.BLUE);
        File may3 = Gallery.picture(dir, "1714725600000.png", "2024-05-03 09:00", Color.GREEN);
        File may7 = Gallery.picture(dir, "IMG_20240507_080000.jpg", "2024-05-07 08:00", Color.YELLOW);
        // This picture sits in another login's Snapshot folder, so it must stay out of the grid
        // and survive the delete below.
        File otherUser = Gallery.picture(Gallery.folder("Snapshot", "someone_else"), "IMG_x.jpg", "2024-05-02 08:00", Color.BLACK);

        MainActivity main = Gallery.openGallery().get();
        GridView grid = main.findViewById(R.id.gridView_photo);
        // Sections are expected newest day first, and newest first within a day: [may7], [may3],
        // then [may1b at 11:10, may1a at 10:10].
        assertEquals(Arrays.asList(Arrays.asList(may7.getPath()), Arrays.asList(may3.getPath()),
                Arrays.asList(may1b.getPath(), may1a.getPath())), Gallery.sections(grid));
        Gallery.savePng(main, "gallery_photos");

        // A tap opens the viewer at the photo's place in the list.
        Gallery.tapItem(grid, may3.getPath());
        Intent viewer = TestEnv.waitForStartedActivity(2000);
        assertEquals(ImagePagerActivity.class.getName(), viewer.getComponent().getClassName());
        // The position counts over all sections in display order: may7 is 0, so may3 is 1.
        assertEquals(1, viewer.getIntExtra("position", -1));

        // Edit, select all, delete, confirm.
        main.findViewById(R.id.iv_edit).performClick();
        main.findViewById(R.id.iv_library_select_all).performClick();
        // Select all counts only the four pictures of this account, because the other login's file
        // is not in the grid.
        assertEquals("4", ((TextView) main.findViewById(R.id.tv_library_selected_text)).getText().toString());
        main.findViewById(R.id.iv_delete).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals(main.getString(R.string.library_delete_picture_prompt), ((TextView) confirm.findViewById(R.id.tv_msg)).getText().toString());
        confirm.findViewById(R.id.sure).performClick();
        // Deletion gets a second to finish before the files are checked.
        TestEnv.settle(1000);
        for (File f : new File[]{may1a, may1b, may3, may7}) assertFalse(f.exists());
        assertTrue("other users' snapshots stay", otherUser.exists());
        // Once every listed picture is gone, the grid has no sections left.
        assertTrue(Gallery.sections(grid).isEmpty());
    }

    @Test
    public void deleteNeedsASelectionAndCancelKeepsTheFiles() throws Exception {
        CloudServer.Account a = Gallery.login();
        File dir = Gallery.folder("Snapshot", a.loginName);
        File one = Gallery.picture(dir, "IMG_20240601_101000.jpg", "2024-06-01 10:10", Color.RED);
        File two = Gallery.picture(dir, "IMG_20240602_101000.jpg", "2024-06-02 10:10", Color.BLUE);
        MainActivity main = Gallery.openGallery().get();
        GridView grid = main.findViewById(R.id.gridView_photo);

        main.findViewById(R.id.iv_edit).performClick();
        main.findViewById(R.id.iv_delete).performClick();
        // With nothing selected, delete only shows the no_pictures toast and opens no dialog.
        assertEquals(main.getString(R.string.no_pictures), ShadowToast.getTextOfLatestToast());
        assertEquals(null, ShadowDialog.getLatestDialog());

        // In edit mode a tap selects instead of opening the viewer; cancel in the dialog keeps the file.
        Gallery.tapItem(grid, one.getPath());
        // Waiting 300 ms and getting null shows that the tap selected the picture without starting
        // the viewer.
        assertEquals(null, TestEnv.waitForStartedActivity(300));
        main.findViewById(R.id.iv_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.cancel).performClick();
        TestEnv.settle(500);
        assertTrue(one.exists() && two.exists());
        // Both files stay, and because they are dated on different days they still make two
        // sections.
        assertEquals(2, Gallery.sections(grid).size());
    }
}
