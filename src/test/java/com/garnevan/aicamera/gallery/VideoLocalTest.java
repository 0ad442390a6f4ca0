/*
 * Checks the video tab of the gallery: which files in the account's Record folder are listed and
 * in which date sections, that a tap starts PlayVideo2Activity at the tapped position, and that
 * the player plays and deletes the file. It also checks that deleting from the grid needs a
 * selection and then a confirmation. videoTab switches tabs on the same MainActivity and returns
 * the grid under the same view id the photo tab uses. The first test stops the gallery while the
 * player runs and restarts it afterwards, so the grid is read again as when the user comes back.
 */
package com.garnevan.aicamera.gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.widget.GridView;
import android.widget.TextView;

import com.garnevan.aicamera.R;
import com.garnevan.aicamera.TestEnv;
import com.garnevan.aicamera.activity.MainActivity;
import com.garnevan.aicamera.activity.PlayVideo2Activity;
import com.shuyu.gsyvideoplayer.GSYVideoManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.Arrays;

import standin.cloud.CloudServer;

/** The user's recordings in the gallery's video tab; a tap plays one; delete from the player or the grid. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VideoLocalTest {

    @After
    public void close() {
        Gallery.closeAll();
    }


    private static GridView videoTab(MainActivity main) throws Exception {
        // Switches to the video tab and gives it 800 ms to load before handing back the grid.
        main.findViewById(R.id.btn_local_media).performClick();
        TestEnv.settle(800);
        return main.findViewById(R.id.gridView_photo);
    }

    @Test
    public void recordingsAreListedPlayedAndDeleted() throws Exception {
        CloudServer.Account a = Gallery.login();
        File dir = Gallery.folder("Record", a.loginName);
        File sep1a = Gallery.recording(dir, "MP4_20240901_100000.mp4", "2024-09-01 10:00");
        File sep1b = Gallery.recording(dir, "MP4_20240901_120000.mp4", "2024-09-01 12:00");
        File sep3 = Gallery.recording(dir, "1725350400000.mp4", "2024-09-03 08:00");
        // A .txt file in the same folder must not appear in the grid, and the expected sections
        // below leave it out.
        Gallery.recording(dir, "notes.txt", "2024-09-04 08:00");
        ActivityController<MainActivity> controller = Gallery.openGallery();
        GridView grid = videoTab(controller.get());
        // Two sections, newest day first: [sep3], then [sep1b, sep1a] with 12:00 before 10:00.
        assertEquals(Arrays.asList(Arrays.asList(sep3.getPath()), Arrays.asList(sep1b.getPath(), sep1a.getPath())), Gallery.sections(grid));

        Gallery.tapItem(grid, sep1b.getPath());
        Intent intent = TestEnv.waitForStartedActivity(2000);
        assertEquals(PlayVideo2Activity.class.getName(), intent.getComponent().getClassName());
        // sep1b comes second in display order, after sep3, so its position is 1.
        assertEquals(1, intent.getIntExtra("position", -1));
        // The gallery is paused and stopped, as it would be behind the player, so that
        // restart().resume() later brings it back like a user returning.
        controller.pause().stop();

        // The player plays that file (the media layer knows only this one).
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(sep1b.getPath()), new ShadowMediaPlayer.MediaInfo(4000, 0));
        PlayVideo2Activity player = TestEnv.open(PlayVideo2Activity.class, intent).get();
        // video_status starts playback; 300 ms later the shared GSYVideoManager player must report
        // that it is playing.
        player.findViewById(R.id.video_status).performClick();
        TestEnv.settle(300);
        assertTrue(GSYVideoManager.instance().getPlayer().isPlaying());

        // Delete, confirm: the file goes, the player closes and the grid shows the rest when back.
        player.findViewById(R.id.iv_delete).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals(player.getString(R.string.confirm_deletion), ((TextView) confirm.findViewById(R.id.tv_msg)).getText().toString());
        confirm.findViewById(R.id.sure).performClick();
        // The file is gone right after confirming, with no wait, and the player finishes.
        assertFalse(sep1b.exists());
        assertTrue(player.isFinishing());
        controller.restart().resume();
        TestEnv.settle(800);
        // sep1b has left its section, and sep1a is now the only file of 1 September.
        assertEquals(Arrays.asList(Arrays.asList(sep3.getPath()), Arrays.asList(sep1a.getPath())), Gallery.sections(grid));
    }

    @Test
    public void gridDeleteNeedsASelectionThenConfirms() throws Exception {
        CloudServer.Account a = Gallery.login();
        File dir = Gallery.folder("Record", a.loginName);
        File keep = Gallery.recording(dir, "MP4_20241001_100000.mp4", "2024-10-01 10:00");
        File drop = Gallery.recording(dir, "MP4_20241002_100000.mp4", "2024-10-02 10:00");
        MainActivity main = Gallery.openGallery().get();
        GridView grid = videoTab(main);

        main.findViewById(R.id.iv_edit).performClick();
        main.findViewById(R.id.iv_delete).performClick();
        // The toast text is compared as a literal string, not through a string resource.
        assertEquals("没有选择的图片", ShadowToast.getTextOfLatestToast());

        // In edit mode this tap selects drop and leaves keep unselected.
        Gallery.tapItem(grid, drop.getPath());
        main.findViewById(R.id.iv_delete).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        // The grid's prompt is library_delete_video_prompt, unlike the player's confirm_deletion.
        assertEquals(main.getString(R.string.library_delete_video_prompt), ((TextView) confirm.findViewById(R.id.tv_msg)).getText().toString());
        confirm.findViewById(R.id.sure).performClick();
        TestEnv.settle(800);
        assertFalse(drop.exists());
        assertTrue(keep.exists());
        // Only keep's section remains.
        assertEquals(Arrays.asList(Arrays.asList(keep.getPath())), Gallery.sections(grid));
    }
}
