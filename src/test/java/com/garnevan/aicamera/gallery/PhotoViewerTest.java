/*
 * Drives ImagePagerActivity, the viewer the gallery starts, with a logged-in account and the cloud
 * server in TestEnv.CLOUD. openViewer reaches it through a real tap in the gallery grid and then
 * opens the intent that tap started. shownPhoto finds the PhotoView of the page on screen, and the
 * long-press and tap steps act on it. One test follows a long press to an upload counted on the
 * server, then shares through a platform chooser and saves a copy under BEAUTY. The other test
 * gives a file that is not a picture and expects the refusal toast and no choice dialog.
 */
package com.garnevan.aicamera.gallery;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.widget.GridView;

import androidx.viewpager.widget.ViewPager;

import com.garnevan.aicamera.R;
import com.garnevan.aicamera.TestEnv;
import com.garnevan.aicamera.PhotoView.PhotoView;
import com.garnevan.aicamera.activity.ImagePagerActivity;
import com.garnevan.aicamera.activity.MainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;

import standin.cloud.CloudServer;

/** In the photo viewer a long press uploads the photo for a share link, then shares it or saves it under BEAUTY. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoViewerTest {

    @After
    public void close() {
        Gallery.closeAll();
    }


    /** Opens the viewer the way the gallery does: a tap on the snapshot. */
    private static ImagePagerActivity openViewer(File photo) throws Exception {
        MainActivity main = Gallery.openGallery().get();
        Gallery.tapItem((GridView) main.findViewById(R.id.gridView_photo), photo.getPath());
        Intent intent = TestEnv.waitForStartedActivity(2000);
        assertEquals(ImagePagerActivity.class.getName(), intent.getComponent().getClassName());
        // The activity is opened from the captured intent, so it receives the same extras as the
        // real start, such as the position.
        return TestEnv.open(ImagePagerActivity.class, intent).get();
    }

    /** The photo on the page the viewer shows. */
    private static PhotoView shownPhoto(ImagePagerActivity viewer) {
        ViewPager pager = viewer.findViewById(R.id.pager);
        for (int i = 0; i < pager.getChildCount(); i++) {
            // ViewPager also keeps neighbouring pages as children; the page on screen is the one
            // whose left edge equals the pager's scroll offset. For pages W wide, page 1 sits at
            // left W and is shown when scrollX is W.
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) return pager.getChildAt(i).findViewById(R.id.photoView);
        }
        // Fails the test instead of returning null when no child lines up with the scroll offset.
        throw new AssertionError("no page shown");
    }

    @Test
    public void longPressUploadsThenSharesOrSaves() throws Exception {
        CloudServer.Account a = Gallery.login();
        File dir = Gallery.folder("Snapshot", a.loginName);
        Gallery.picture(dir, "IMG_20240701_090000.jpg", "2024-07-01 09:00", Color.RED);
        File photo = Gallery.picture(dir, "IMG_20240702_090000.jpg", "2024-07-02 09:00", Color.BLUE);
        Gallery.picture(dir, "IMG_20240703_090000.jpg", "2024-07-03 09:00", Color.GREEN);
        ImagePagerActivity viewer = openViewer(photo);
        // Newest first, 07-03 is item 0 and the tapped 07-02 is item 1, so the pager must open on
        // item 1.
        assertEquals(1, ((ViewPager) viewer.findViewById(R.id.pager)).getCurrentItem());

        // Long press -> upload -> share through a platform: the link the server gave serves the photo.
        int stored = TestEnv.CLOUD.images.size();
        shownPhoto(viewer).performLongClick();
        TestEnv.settle(1500);
        assertEquals(stored + 1, TestEnv.CLOUD.images.size());
        Dialog choice = ShadowDialog.getLatestDialog();
        choice.findViewById(R.id.share).performClick();
        ShadowAlertDialog platforms = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        // The Facebook entry is found by its label instead of a fixed index.
        platforms.clickOnItem(indexOf(platforms.getItems(), "Facebook"));
        Intent chooser = TestEnv.waitForStartedActivity(1000);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The link is the EXTRA_TEXT of the send intent wrapped inside the chooser.
        String link = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        // The link must lie under the server named in the aicamera.server system property, in
        // /upload/share/, and begin with the uploader's userId and an underscore.
        assertTrue(link, link.startsWith(System.getProperty("aicamera.server") + "/upload/share/" + a.userId + "_"));
        // Fetching the link shows that the server really serves the upload; the first two bytes
        // must be the JPEG start-of-image marker.
        try (InputStream in = new URL(link).openStream()) {
            byte[] head = new byte[2];
            assertEquals(2, in.read(head));
            assertArrayEquals("a JPEG", new byte[]{(byte) 0xFF, (byte) 0xD8}, head);
        }
        assertEquals(viewer.getString(R.string.Share_Sucess), ShadowToast.getTextOfLatestToast());

        // Long press again -> save: a copy lands under <app>/BEAUTY.
        shownPhoto(viewer).performLongClick();
        TestEnv.settle(1500);
        ShadowDialog.getLatestDialog().findViewById(R.id.Preservation).performClick();
        TestEnv.settle(2000);
        // listFiles returns null when the path is not a directory, and assertNotNull turns that
        // into a clear failure.
        File[] saved = new File(Gallery.folder("BEAUTY", "").getPath()).listFiles();
        assertNotNull(saved);
        assertEquals(1, saved.length);
        // Exactly one copy, named beauty followed by digits with a .jpg ending, and not empty.
        assertTrue(saved[0].getName().matches("beauty\\d+\\.jpg") && saved[0].length() > 0);
        assertEquals(viewer.getString(R.string.Save_success), ShadowToast.getTextOfLatestToast());

        // A tap on the photo closes the viewer.
        shownPhoto(viewer).performClick();
        TestEnv.settle(200);
        assertTrue(viewer.isFinishing());
    }

    @Test
    public void aPhotoThatCannotBeReadIsRefusedByTheServer() throws Exception {
        CloudServer.Account a = Gallery.login();
        File dir = Gallery.folder("Snapshot", a.loginName);
        // The file has a .jpg name in the account's Snapshot folder but holds text bytes instead
        // of image data.
        File broken = new File(dir, "IMG_20240801_090000.jpg");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(broken)) {
            out.write("not a picture".getBytes());
        }
        ImagePagerActivity viewer = openViewer(broken);
        // Earlier dialogs are cleared, so the check below sees only what this long press raised.
        ShadowDialog.reset();
        shownPhoto(viewer).performLongClick();
        TestEnv.settle(1500);
        // The refusal text is compared as a literal string, not through a string resource.
        assertEquals("Invalid picture", ShadowToast.getTextOfLatestToast());
        Dialog latest = ShadowDialog.getLatestDialog();
        // Passes when no dialog appeared, or when the latest one has no share button.
        assertTrue("no share/save choice", latest == null || latest.findViewById(R.id.share) == null);
    }

    private static int indexOf(CharSequence[] items, String name) {
        // contentEquals compares a CharSequence by its characters, so styled labels match too; the
        // first matching index wins.
        for (int i = 0; i < items.length; i++) if (name.contentEquals(items[i])) return i;
        throw new AssertionError(name + " not offered");
    }
}
