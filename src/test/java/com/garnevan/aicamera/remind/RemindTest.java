/*
 * Exercises MainActivity's Remind tab and the clip players it opens, against accounts, cameras and
 * alarm events created through TestEnv.CLOUD and SimCameras. signIn stores a fresh account in
 * shared preferences and registers codecs for the players. The camera, event and recentEvent
 * helpers seed data; openRemindTab and openClip open screens and record their controllers in
 * opened, which tearDown destroys newest first before removing the cameras. The popup, choose and
 * pickDay helpers drive the filter dialogs and the calendar, and assertRows and waitUntil poll
 * because the list fills asynchronously. The tests cover filtering by camera, type and day,
 * paging, the choice of player by firmware, download, share, SOS, delete and the refusal toasts.
 */
package com.garnevan.aicamera.remind;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.garnevan.aicamera.R;
import com.garnevan.aicamera.TestEnv;
import com.garnevan.aicamera.activity.MainActivity;
import com.garnevan.aicamera.activity.RecordPlayActivity;
import com.garnevan.aicamera.activity.RecordVideoPlayActivity;
import com.garnevan.aicamera.activity.RemindActivity;
import com.garnevan.aicamera.bean.MessageFiltrateBean;
import com.garnevan.aicamera.dialog.SimcamMessageFilterDialog;
import com.garnevan.aicamera.utils.Tools;
import com.garnevan.aicamera.utils.UtilSharedPreference;
import com.garnevan.aicamera.view.TitleLayout;
import com.haibin.calendarview.MonthView;
import com.shuyu.gsyvideoplayer.GSYVideoManager;
import com.tutk.IOTC.Camera;
import com.tutk.IOTC.sim.SimCameras;
import com.tutk.IOTC.sim.SimSession;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.Locale;
import java.util.function.BooleanSupplier;

import standin.cloud.CloudServer;

/** The Remind tab: alarm messages by camera, type and date; an event's clip in the player its firmware picks; SOS there. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RemindTest {
    /**
     * Stored as each simulated camera's "VER" state; in these tests cameras with NEW_FIRMWARE open
     * RecordVideoPlayActivity and those with OLD_FIRMWARE open RecordPlayActivity.
     */
    private static final String NEW_FIRMWARE = "20200601", OLD_FIRMWARE = "20190923";
    /**
     * DAY is the first ten characters of a TIME string, which is why event start times are cut
     * with substring(0, 10) to get their day.
     */
    private static final SimpleDateFormat DAY = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
    /**
     * The format CLOUD.addEvent takes for start and end, and the one plus() parses and formats.
     */
    private static final SimpleDateFormat TIME = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
    /**
     * The five bytes that every saved or cached clip file is expected to begin with.
     */
    private static final byte[] SPS = {0, 0, 0, 1, 0x67};
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Every camera made by camera(), removed from SimCameras in tearDown so later tests do not see
     * them.
     */
    private final List<String> uids = new ArrayList<>();
    /**
     * Controllers of every screen this test opened, in opening order.
     */
    private final List<ActivityController<?>> opened = new ArrayList<>();
    private CloudServer.Account account;
    /**
     * Kept apart from opened so a test can pause and resume the main screen.
     */
    private ActivityController<MainActivity> mainController;
    private MainActivity main;
    /**
     * The Remind fragment's root view; it is set inside openRemindTab's wait loop, because the
     * fragment is created asynchronously.
     */
    private View tab;

    @Before
    public void signIn() {
        account = TestEnv.CLOUD.addAccount("remind" + System.nanoTime() + "@example.com", "pw123456");
        // Stores the user id and login name the way a login would, so MainActivity opens directly
        // as this account.
        UtilSharedPreference.saveInt(app, "USERUID", account.userId);
        UtilSharedPreference.saveString(app, "USERNAME", account.loginName);
        // Marks external storage as mounted, so the players can write downloads and cached clips
        // under it.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Robolectric's MediaCodec takes what the players feed it (video/avc in, AAC out) but draws no pictures.
        ShadowMediaCodec.addDecoder("video/avc", new ShadowMediaCodec.CodecConfig(1 << 18, 16, (in, out) -> { }));
        // An AAC encoder that copies each input buffer straight to its output.
        ShadowMediaCodec.addEncoder("audio/mp4a-latm", new ShadowMediaCodec.CodecConfig(4096, 4096, (in, out) -> out.put(in)));
        Camera.TK_unInitIOTC(); // as on a fresh start: no camera has been watched, so the players start the camera SDK themselves
    }

    @After
    public void tearDown() {
        // Dismissed first, so a filter dialog left open by a failed test does not outlive the
        // screens below.
        SimcamMessageFilterDialog.with(app).dismiss();
        // Newest first, so a player is destroyed before the MainActivity it was opened from.
        Collections.reverse(opened);
        for (ActivityController<?> c : opened) {
            try {
                // Follows the normal lifecycle order; activities that already finished, such as a
                // player after delete, throw here and are skipped.
                c.pause().stop().destroy();
            } catch (RuntimeException ignored) {
                // already finished
            }
        }
        for (String uid : uids) SimCameras.remove(uid);
        // Codecs are registered globally, so they are cleared to keep signIn's next registration
        // from stacking.
        ShadowMediaCodec.clearCodecs();
    }

    @Test
    public void messagesOfTwoCamerasByCameraTypeAndDate() throws Exception {
        // Both cameras have version type 5 and new firmware, so every filter type is offered for
        // them.
        String hall = camera("Hall", "5", NEW_FIRMWARE), yard = camera("Yard", "5", NEW_FIRMWARE);
        // Exactly 24 hours back, so it can differ from the calendar previous day only across a
        // clock change.
        String today = DAY.format(new Date()), yesterday = DAY.format(new Date(System.currentTimeMillis() - 86400000L));
        event(hall, "WSNRQ", "", today + " 08:00:00", 30);
        event(hall, "WZDGZ", "Anna", today + " 09:00:00", 30);
        event(yard, "WPETS", "", today + " 10:00:00", 30);
        event(yard, "WCARS-1", "", yesterday + " 07:00:00", 20);
        event(hall, "WWPJK", "", yesterday + " 06:00:00", 20);
        // Only today's three events show by default; yesterday's two appear only after a day is
        // picked.
        openRemindTab(3);
        // Rows are listed newest first (10:00, 09:00, 08:00); the row of the event that carries a
        // face name shows that name instead of a type label.
        assertRows(s(R.string.pets_appear), "Anna", s(R.string.Intrusion));
        assertEquals("2-Yard", text(rowsView().getChildAt(0), R.id.tv_device_name));
        // The row time shows only the clock part, from the start to the start plus the event's 30
        // s.
        assertEquals("10:00:00 - 10:00:30", text(rowsView().getChildAt(0), R.id.tv_time));
        // Waits for the images of the third row to load, so the screenshot below includes them.
        assertTrue(TestEnv.waitUntil(() -> rowsView().getChildAt(2).<ImageView>findViewById(R.id.iv_move_news).getDrawable() != null
                && rowsView().getChildAt(2).<ImageView>findViewById(R.id.iv_ai_video).getDrawable() != null, 10000));
        TestEnv.savePng(main, "remind");

        // Entry 0 is "all cameras", followed by the cameras in the order they were added, so index
        // 2 is Yard.
        assertEquals(Arrays.asList(s(R.string.All_Camera), "Hall", "Yard"), choose(R.id.rl_all_camera, 2));
        assertRows(s(R.string.pets_appear));
        assertEquals("Yard", text(tab, R.id.tv_all_camera));

        // Yard stays selected, so picking yesterday leaves only Yard's event from that day.
        pickDay(yesterday);
        assertRows(s(R.string.vehicle_entering));
        // The day label drops the year and its dash, showing only MM-dd.
        assertEquals(yesterday.substring(5), text(tab, R.id.tv_time));

        // Back to all cameras while still on yesterday: both of yesterday's events, newest first.
        choose(R.id.rl_all_camera, 0);
        assertRows(s(R.string.vehicle_entering), s(R.string.Object_Monitoring));
        // Index 2 of the type list is Object_Monitoring (see allTypes in the next test), so only
        // the hall event stays.
        choose(R.id.rl_all_states, 2);
        assertRows(s(R.string.Object_Monitoring));
        assertEquals(s(R.string.Object_Monitoring), text(tab, R.id.tv_all_state));
        choose(R.id.rl_all_states, 0); // all events again, vehicles and pets among them
        assertRows(s(R.string.vehicle_entering), s(R.string.Object_Monitoring));
    }

    @Test
    public void pullToRefreshAndLoadMore() throws Exception {
        String hall = camera("Hall", "5", NEW_FIRMWARE);
        String today = DAY.format(new Date());
        // One event per minute from midnight: i becomes hour i/60 and minute i%60, so i = 125
        // gives " 02:05:00"; the last one is at 03:20, still today.
        for (int i = 0; i < 201; i++) {
            event(hall, "WSNRQ", "", today + String.format(Locale.US, " %02d:%02d:00", i / 60, i % 60), 30);
        }
        // A page holds 200 rows, so only the first page loads although 201 events exist.
        openRemindTab(200);
        RecyclerView rows = rowsView();
        // The load-more gesture only works when the list is at its end, so the last row is shown
        // first.
        rows.scrollToPosition(199);
        TestEnv.settle(200);
        // A drag upward from 300 to 100 at the end of the list asks for page 2, which brings the
        // 201st row.
        drag(tab.findViewById(R.id.swipeToLoadLayout), 300, 100); // pull up at the end: page 2
        assertTrue(TestEnv.waitUntil(() -> rows.getAdapter().getItemCount() == 201, 10000));

        // The new event is at 12:00, later than every other, so after the refresh it must be the
        // first row.
        TestEnv.CLOUD.addEvent(hall, "WZDGZ", "Ben", today + " 12:00:00", today + " 12:00:30");
        rows.scrollToPosition(0);
        TestEnv.settle(200);
        // A drag downward at the top reloads page 1, which drops the count back to 200 and puts
        // the new event first.
        drag(tab.findViewById(R.id.swipeToLoadLayout), 100, 300); // pull down at the top: page 1 again
        assertTrue(TestEnv.waitUntil(() -> rows.getAdapter().getItemCount() == 200
                && "Ben".equals(text(rows.getChildAt(0), R.id.tv_check_move)), 10000));
    }

    @Test
    public void vehicleAndPetFiltersOnlyForVersionType5AndUp() throws Exception {
        // Version type 3 on Old and 5 on New is what decides which event types each camera offers.
        String old = camera("Old", "3", NEW_FIRMWARE), fresh = camera("New", "5", NEW_FIRMWARE);
        String today = DAY.format(new Date());
        event(fresh, "WPETS", "", today + " 10:00:00", 30);
        event(old, "WSNRQ", "", today + " 09:00:00", 30);
        event(fresh, "WSNRQ", "", today + " 08:00:00", 30);
        openRemindTab(3);
        List<String> allTypes = Arrays.asList(s(R.string.All_objects), s(R.string.Intrusion), s(R.string.Object_Monitoring),
                s(R.string.recognition_face), s(R.string.vehicle_detection), s(R.string.pets_appear));

        // Index 1 of the camera list is Old, the first camera added.
        assertEquals(Arrays.asList(s(R.string.All_Camera), "Old", "New"), choose(R.id.rl_all_camera, 1));
        assertRows(s(R.string.Intrusion));
        // With Old chosen, the type list stops after the first four entries, without the vehicle
        // and pet types.
        assertEquals(allTypes.subList(0, 4), popup(R.id.rl_all_states)); // an old camera has no vehicle or pet events
        tab.findViewById(R.id.rl_all_states).performClick(); // the same trigger closes the list
        TestEnv.settle(100);
        assertFalse(SimcamMessageFilterDialog.with(main).isShow());

        // With all cameras chosen again, the list offers all six types, so index 5 selects pets.
        choose(R.id.rl_all_camera, 0);
        assertEquals(allTypes, choose(R.id.rl_all_states, 5));
        assertRows(s(R.string.pets_appear));
        // with pets chosen, the old camera is left out of the camera list; the pick is the camera shown
        assertEquals(Arrays.asList(s(R.string.All_Camera), "New"), choose(R.id.rl_all_camera, 1));
        assertEquals("New", text(tab, R.id.tv_all_camera));
        assertRows(s(R.string.pets_appear));
    }

    @Test
    public void newFirmwareClipPlaysDownloadsSharesAndIsDeleted() throws Exception {
        String hall = camera("Hall", "5", NEW_FIRMWARE);
        // Sets up a 30 s event that ended a few minutes ago, with recordings on the camera for it.
        String start = recentEvent(hall, "WZDGZ", "Anna");
        RecordVideoPlayActivity p = (RecordVideoPlayActivity) openClip(start, RecordVideoPlayActivity.class);
        // Before any download, the row's type icon has the highlight colour in its centre.
        assertEquals("not saved yet", iconColor(R.drawable.remind_news_adapter_iv_face_notification_highlight), iconColor(rowsView().getChildAt(0)));
        RecyclerView clips = p.findViewById(R.id.swipe_target);
        assertEquals("the clips where the alarm starts and ends", 2, clips.getAdapter().getItemCount());
        TextView current = p.findViewById(R.id.currentTimeTv);
        // The total time matches the event's 30 s; a current time of at least 1 s shows that
        // playback has started.
        assertTrue(TestEnv.waitUntil(() -> "00:30".equals(text(p, R.id.totalTimeTv)) && seconds(current) >= 1, 10000));

        p.findViewById(R.id.video_status).performClick(); // pause
        TestEnv.settle(500);
        // The time is read after half a second, once the pause has taken effect, and must not move
        // during the next 1.5 s.
        int paused = seconds(current);
        TestEnv.settle(1500);
        assertEquals(paused, seconds(current));
        p.findViewById(R.id.video_status).performClick(); // play on
        assertTrue(TestEnv.waitUntil(() -> seconds(current) > paused, 5000));
        SeekBar bar = p.findViewById(R.id.progressSB);
        // The x position for 20 s of 30 along the track inside the padding; with width 330 and 15
        // px padding on each side it is 15 + 300 * 20 / 30 = 215.
        drag(bar, bar.getPaddingLeft() + (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight()) * 20 / 30f);
        assertTrue(TestEnv.waitUntil(() -> seconds(current) >= 20, 5000));

        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        // The player mutes the music stream on start; the audio button unmutes it.
        assertTrue("the player starts muted", audio.isStreamMute(AudioManager.STREAM_MUSIC));
        p.findViewById(R.id.audio_status).performClick();
        assertFalse(audio.isStreamMute(AudioManager.STREAM_MUSIC));

        View download = ((TitleLayout) p.findViewById(R.id.tl_record_play)).getRightImageView();
        assertTrue("download after sound and picture came", TestEnv.waitUntil(download::isEnabled, 5000));
        download.performClick();
        assertTrue(TestEnv.waitUntil(() -> s(R.string.file_download_success).equals(ShadowToast.getTextOfLatestToast()), 10000));
        // Downloads are saved under the login name's folder as uid plus the event's end time
        // (start plus 30 s) in epoch milliseconds, with an .mp4 extension.
        File saved = new File(Environment.getExternalStorageDirectory(), "AI Camera/Record/" + account.loginName + "/"
                + hall + TIME.parse(plus(start, 30)).getTime() + ".mp4");
        // More than 100 kB, so the file holds real stream data and not just a header.
        assertTrue(saved.getPath(), saved.length() > 100 * 1000);
        assertArrayEquals("the clip's H.264 frames", SPS, Arrays.copyOf(Files.readAllBytes(saved.toPath()), 5));
        // Pausing and resuming the main screen makes the list bind its rows again, which re-checks
        // whether the clip has been saved.
        mainController.pause().resume(); // back on the list, the row shows the clip is saved
        // Once the file exists, the row icon's centre colour changes to the normal drawable's.
        assertTrue(TestEnv.waitUntil(() -> iconColor(rowsView().getChildAt(0)) == iconColor(R.drawable.remind_news_adapter_iv_face_notification_normal), 5000));

        p.findViewById(R.id.iv_share).performClick();
        ShadowAlertDialog platforms = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        // The share dialog lists the platforms in this order, so item 2 is Facebook.
        assertEquals(Arrays.asList("SinaWeibo", "Wechat", "Facebook", "Youtube"), Arrays.asList(platforms.getItems()).stream().map(String::valueOf).toList());
        platforms.clickOnItem(2);
        // Sharing starts a chooser that wraps the ACTION_SEND intent; its stream must point to the
        // saved file.
        Intent chooser = TestEnv.waitForStartedActivity(2000);
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(String.valueOf(send.getParcelableExtra(Intent.EXTRA_STREAM)).endsWith(saved.getName()));
        assertEquals(s(R.string.Share_Sucess), ShadowToast.getTextOfLatestToast());

        // A stored emergency number replaces the default one in the SOS dialer intent.
        UtilSharedPreference.saveString(app, "emergency_contact_number", "0123 456 789");
        sos(p, "tel:0123 456 789");

        // Delete removes the downloaded file and closes the player.
        p.findViewById(R.id.iv_delete).performClick();
        confirm(s(R.string.confirm_deletion));
        assertFalse(saved.exists());
        assertTrue(p.isFinishing());
    }

    @Test
    public void clipListShowsWhileTheCameraIsStillConnecting() throws Exception {
        String start = recentEvent(camera("Hall", "5", NEW_FIRMWARE), "WZDGZ", "Anna");
        // The event can fall on yesterday just after midnight, so the tab is opened on the event's
        // own day.
        openRemindTab(1, start.substring(0, 10));
        reported(uids.get(0));
        // held tells the test that the thread has taken the lock; answer lets the thread release
        // it.
        CountDownLatch held = new CountDownLatch(1), answer = new CountDownLatch(1);
        Thread slowCamera = new Thread(() -> {
            synchronized (SimSession.LOCK) { // every SDK call, the connect too, waits until the camera answers
                held.countDown();
                try {
                    // Capped at 30 s, so the thread ends even if the test fails before counting
                    // answer down.
                    answer.await(30, TimeUnit.SECONDS);
                } catch (InterruptedException ignored) {
                }
            }
        });
        slowCamera.start();
        // The player is opened only once the lock is held, so every camera call it makes has to
        // wait.
        held.await();
        RecordVideoPlayActivity p;
        try {
            p = (RecordVideoPlayActivity) openClip(0, RecordVideoPlayActivity.class);
            RecyclerView clips = p.findViewById(R.id.swipe_target);
            // Both clips are listed while every camera call is still blocked.
            assertTrue(TestEnv.waitUntil(() -> clips.getAdapter().getItemCount() == 2, 15000));
            assertTrue("the clips show before the camera answers", slowCamera.isAlive());
        } finally {
            // Released in finally, so the camera unblocks even when an assertion above fails.
            answer.countDown();
        }
        // After the camera answers, playback goes on to report the full 30 s.
        assertTrue(TestEnv.waitUntil(() -> "00:30".equals(text(p, R.id.totalTimeTv)), 10000));
    }

    @Test
    public void clipOfAnAlarmTypeTheListHasNoLabelForOpens() throws Exception {
        String hall = camera("Hall", "5", NEW_FIRMWARE);
        RecordVideoPlayActivity p = (RecordVideoPlayActivity) openClip(recentEvent(hall, "WYYLY", ""), RecordVideoPlayActivity.class);
        RecyclerView clips = p.findViewById(R.id.swipe_target);
        // The clip list draws both its rows as child views, not just counting them in the adapter.
        assertTrue(TestEnv.waitUntil(() -> clips.getChildCount() == 2, 5000));
    }

    @Test
    public void alarmListScreenFiltersByState() throws Exception {
        // Opens the standalone alarm list with empty device extras and index 2.
        Intent intent = new Intent(app, RemindActivity.class).putExtra("deviceId", "").putExtra("deviceName", "").putExtra("index", 2);
        ActivityController<RemindActivity> c = TestEnv.open(RemindActivity.class, intent);
        opened.add(c);
        // On this screen the state filter opens as a PopupWindow, not as the dialog the Remind tab
        // uses.
        c.get().findViewById(R.id.rl_all_states).performClick();
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        assertNotNull("the state list opens", popup);
        ListView rows = popup.getContentView().findViewById(R.id.listview);
        // This list offers four states.
        assertEquals(4, rows.getAdapter().getCount());
        // Entry 2 is Object_Monitoring; choosing it closes the popup and updates the label.
        rows.performItemClick(rows.getChildAt(2), 2, 2);
        assertFalse(popup.isShowing());
        assertEquals(s(R.string.Object_Monitoring), text(c.get(), R.id.tv_all_state));
    }

    @Test
    public void oldFirmwareClipIsFetchedAsAFileAndPlayed() throws Exception {
        // Version type 3 and old firmware, so the row opens RecordPlayActivity, which fetches the
        // clip as a whole file.
        String porch = camera("Porch", "3", OLD_FIRMWARE);
        String start = recentEvent(porch, "WSNRQ", "");
        RecordPlayActivity p = (RecordPlayActivity) openClip(start, RecordPlayActivity.class);
        // Old-firmware clips are cached in a shared VideoCache folder, not in a per-user folder,
        // under uid plus end time.
        File cached = new File(Environment.getExternalStorageDirectory(), "AI Camera/Record/VideoCache/" + porch + TIME.parse(plus(start, 30)).getTime() + ".mp4");
        assertTrue("the buttons work once the file is there", TestEnv.waitUntil(() -> p.findViewById(R.id.iv_sos).isEnabled(), 10000));
        // Waits until the file has data and the loading dialog has closed.
        assertTrue(TestEnv.waitUntil(() -> cached.length() > 0 && !ShadowDialog.getLatestDialog().isShowing(), 10000));
        assertArrayEquals(SPS, Arrays.copyOf(Files.readAllBytes(cached.toPath()), 5));

        // The cached file needs registered media info before ShadowMediaPlayer can prepare it; its
        // duration is 30000 ms.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(cached.getPath()), new ShadowMediaPlayer.MediaInfo(30000, 0));
        p.findViewById(R.id.video_status).performClick();
        assertTrue(TestEnv.waitUntil(() -> GSYVideoManager.instance().getPlayer() != null && GSYVideoManager.instance().getPlayer().isPlaying(), 5000));
        p.findViewById(R.id.video_status).performClick();
        assertFalse(GSYVideoManager.instance().getPlayer().isPlaying());
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        // Volume 0 sets up the silent case: the audio button then restores half the maximum
        // volume.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
        p.findViewById(R.id.audio_status).performClick(); // silent: sound on at half volume
        // Half the maximum, by integer division: a maximum of 15 gives 7.
        assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC) / 2, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertFalse(audio.isStreamMute(AudioManager.STREAM_MUSIC));
        p.findViewById(R.id.audio_status).performClick();
        assertTrue(audio.isStreamMute(AudioManager.STREAM_MUSIC));

        // An empty stored number makes SOS fall back to the app's default emergency number.
        UtilSharedPreference.saveString(app, "emergency_contact_number", "");
        sos(p, "tel:" + s(R.string.emergency_phone_number)); // no number set: the default one

        p.findViewById(R.id.iv_delete).performClick();
        confirm(s(R.string.confirm_deletion));
        assertFalse(cached.exists());
        assertTrue(p.isFinishing());
    }

    @Test
    public void missingClipNoCardOfflineCameraAndSecondDownloadAreRefused() throws Exception {
        // Four cameras, each set up below for one outcome: no recording, no card, offline, and one
        // with a file already downloaded.
        String noClip = camera("NoClip", "5", NEW_FIRMWARE), noCard = camera("NoCard", "5", NEW_FIRMWARE);
        String away = camera("Away", "5", NEW_FIRMWARE), done = camera("Done", "5", NEW_FIRMWARE);
        SimCameras.get(noCard).state.set("SD_STATE", "0");
        SimCameras.get(away).setOnline(false);
        String start = recentEvent(done, "WSNRQ", "");
        // The three failing cameras get an event at the same time as Done's, so every row points
        // at the same minute.
        for (String uid : new String[]{noClip, noCard, away}) TestEnv.CLOUD.addEvent(uid, "WSNRQ", "", start, plus(start, 30));
        // noClip's recordings are emptied, so its clip cannot be found.
        SimCameras.get(noClip).recordings.clear();
        // All four events fall on the same day, so four rows are listed.
        openRemindTab(4, start.substring(0, 10));
        // Away is offline and sends no status, so only the other three are waited for.
        for (String uid : new String[]{noClip, noCard, done}) reported(uid);

        String[] expected = {s(R.string.play_video_video_pull_failed_file_not_found), s(R.string.play_video_video_pull_failed_file_error),
                s(R.string.play_video_video_pull_failed)};
        String[] cameras = {noClip, noCard, away};
        for (int i = 0; i < cameras.length; i++) {
            // Clears earlier toasts, so the wait only matches the toast from this clip.
            ShadowToast.reset();
            // Away reported no status, and its row opens RecordPlayActivity while the first two
            // open RecordVideoPlayActivity.
            openClip(rowOf(cameras[i]), i < 2 ? RecordVideoPlayActivity.class : RecordPlayActivity.class);
            String want = expected[i];
            assertTrue(want + " / " + ShadowToast.getTextOfLatestToast(), TestEnv.waitUntil(() -> want.equals(ShadowToast.getTextOfLatestToast()), 10000));
        }

        File mine = new File(Environment.getExternalStorageDirectory(), "AI Camera/Record/" + account.loginName + "/"
                + done + TIME.parse(plus(start, 30)).getTime() + ".mp4");
        mine.getParentFile().mkdirs();
        // Writes a five-byte file at the exact download path, so the player finds the clip already
        // saved.
        Files.write(mine.toPath(), SPS);
        RecordVideoPlayActivity p = (RecordVideoPlayActivity) openClip(rowOf(done), RecordVideoPlayActivity.class);
        View download = ((TitleLayout) p.findViewById(R.id.tl_record_play)).getRightImageView();
        assertTrue(TestEnv.waitUntil(download::isEnabled, 10000));
        download.performClick();
        assertEquals(s(R.string.file_downloaded), ShadowToast.getTextOfLatestToast());
        // The length is still five bytes, so the existing file was left untouched.
        assertEquals(SPS.length, mine.length());
    }

    // ---- helpers

    private String s(int id) {
        return app.getString(id);
    }

    /** A camera of the account on the stand-in, on line with its firmware version. */
    private String camera(String name, String versionType, String firmware) {
        // Appending 17 zeros always leaves at least 20 characters to cut: a hex time of
        // "1a2b3c4d5e6f" gives "RMD1A2B3C4D5E6F00000".
        String uid = ("RMD" + Long.toHexString(System.nanoTime()) + "00000000000000000").substring(0, 20).toUpperCase();
        // Registers the camera to this account in the cloud and sets its version type.
        TestEnv.CLOUD.addCamera(uid, name, account.userId).versionType = versionType;
        // The simulated camera's password is derived from the uid and the account id, and its
        // "VER" state holds the firmware string.
        SimCameras.add(uid, Tools.tutukPassWord(uid, String.valueOf(account.userId))).state.set("VER", firmware);
        uids.add(uid);
        return uid;
    }

    private void event(String uid, String content, String face, String start, int seconds) throws Exception {
        TestEnv.CLOUD.addEvent(uid, content, face, start, plus(start, seconds));
    }

    private static String plus(String time, int seconds) throws Exception {
        // Adds seconds by going through epoch milliseconds, so the result rolls over minutes,
        // hours and days correctly: " 10:00:00" plus 30 gives " 10:00:30".
        return TIME.format(new Date(TIME.parse(time).getTime() + seconds * 1000L));
    }

    /** An alarm of 30 s that ended a few minutes ago, with the camera's recording of it; its start time. */
    private String recentEvent(String uid, String content, String face) throws Exception {
        // Epoch seconds at the start of the minute five minutes back: a time of 600,000,000 ms
        // gives (10000 - 5) * 60 = 599,700.
        long minute = (System.currentTimeMillis() / 60000 - 5) * 60;
        // Two recording entries a minute apart, for the minute the alarm starts and the next one;
        // the player lists both as clips.
        SimCameras.get(uid).recordings.put(minute, 1);
        SimCameras.get(uid).recordings.put(minute + 60, 0);
        // The start is the whole minute, so the event and its recordings line up exactly.
        String start = TIME.format(new Date(minute * 1000));
        event(uid, content, face, start, 30);
        return start;
    }

    /** MainActivity for the stored user with MQTT to the cameras, on the Remind tab once it lists n messages. */
    private void openRemindTab(int n) throws Exception {
        openRemindTab(n, DAY.format(new Date()));
    }

    /** The same, showing the given day (a recent event may fall on yesterday just after midnight). */
    private void openRemindTab(int n, String day) throws Exception {
        // MQTT is hosted before the main screen opens, because the cameras' status arrives over
        // it.
        TestEnv.hostMqtt();
        mainController = TestEnv.open(MainActivity.class, new Intent(app, MainActivity.class));
        opened.add(mainController);
        main = mainController.get();
        main.findViewById(R.id.main_rb_remind).performClick();
        // Only for today can the row count be checked at once; another day is loaded after it is
        // picked below.
        boolean today = day.equals(DAY.format(new Date()));
        assertTrue("messages listed", TestEnv.waitUntil(() -> {
            Fragment f = main.getSupportFragmentManager().findFragmentByTag(MainActivity.TAG_FRAGMENT_REMIND);
            // The fragment may not exist yet, so tab is looked up again on every poll.
            tab = f == null ? null : f.getView();
            // For a day other than today, only the tab's presence is awaited, because today's
            // count says nothing about that day.
            return tab != null && (!today || rowsView().getAdapter().getItemCount() == n);
        }, 15000));
        if (!today) {
            // Lets the first load of today settle before the calendar is opened.
            TestEnv.settle(1500);
            pickDay(day);
            assertTrue(TestEnv.waitUntil(() -> rowsView().getAdapter().getItemCount() == n, 10000));
        }
        TestEnv.settle(300);
    }

    /** The colour in the middle of a row's type icon, or of a drawable. */
    private static int iconColor(View row) {
        Drawable d = ((ImageView) row.findViewById(R.id.iv_move_news)).getDrawable();
        // Returns 0 while the image has not loaded yet, which never matches a real icon colour.
        if (d == null) return 0;
        // Renders the drawable into a 32x32 bitmap and reads the pixel at its centre.
        Bitmap b = Bitmap.createBitmap(32, 32, Bitmap.Config.ARGB_8888);
        d.setBounds(0, 0, 32, 32);
        d.draw(new Canvas(b));
        return b.getPixel(16, 16);
    }

    private int iconColor(int drawable) {
        // Decodes the resource at its own size and reads its centre pixel, for comparison with the
        // centre of the row's rendered icon.
        Bitmap b = BitmapFactory.decodeResource(app.getResources(), drawable);
        return b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
    }

    private RecyclerView rowsView() {
        return tab.findViewById(R.id.swipe_target);
    }

    private void assertRows(String... kinds) throws InterruptedException {
        List<String> want = Arrays.asList(kinds);
        List<String> got = new ArrayList<>();
        // Polls for up to 10 s, clearing got on each try, until the visible rows match and the
        // adapter holds no extra rows.
        boolean ok = TestEnv.waitUntil(() -> {
            got.clear();
            RecyclerView rows = rowsView();
            for (int i = 0; i < rows.getChildCount(); i++) got.add(text(rows.getChildAt(i), R.id.tv_check_move));
            return got.equals(want) && rows.getAdapter().getItemCount() == want.size();
        }, 10000);
        // On failure the message shows the expected and the last seen labels.
        assertTrue(want + " / " + got, ok);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static int seconds(TextView t) {
        // Reads "mm:ss" as seconds: "01:05" gives 65.
        String[] mmss = t.getText().toString().split(":");
        return Integer.parseInt(mmss[0]) * 60 + Integer.parseInt(mmss[1]);
    }

    /** Opens a filter list and returns its entries as shown. */
    private List<String> popup(int trigger) throws Exception {
        tab.findViewById(trigger).performClick();
        // Runs the pending main-looper tasks, so the dialog is showing before it is read.
        TestEnv.settle(0);
        ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.listView);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            MessageFiltrateBean b = (MessageFiltrateBean) list.getAdapter().getItem(i);
            // The camera list names devices; the other lists name alarm types.
            names.add(trigger == R.id.rl_all_camera ? b.getDeviceName() : b.getWaringName());
        }
        return names;
    }

    /** Opens a filter list, taps entry i and returns the entries that were shown. */
    private List<String> choose(int trigger, int i) throws Exception {
        List<String> names = popup(trigger);
        ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.listView);
        // A view for position i is created from the adapter, since the click handler may read it.
        list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
        TestEnv.settle(0);
        return names;
    }

    /** Opens the calendar, goes back a month if need be and taps the day. */
    private void pickDay(String day) throws Exception {
        tab.findViewById(R.id.rl_time).performClick();
        TestEnv.settle(0);
        Dialog d = ShadowDialog.getLatestDialog();
        Calendar c = Calendar.getInstance();
        c.setTime(DAY.parse(day));
        // Compares only the month with the current one, so at most one step back is taken.
        if (c.get(Calendar.MONTH) != Calendar.getInstance().get(Calendar.MONTH)) d.findViewById(R.id.toLastMonth).performClick();
        View decor = d.getWindow().getDecorView();
        // Measures the dialog 480 px wide and at most 800 px tall, then lays it out and draws it,
        // so MonthView has a size and has computed its cells before it is touched.
        decor.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.AT_MOST));
        decor.layout(0, 0, 480, decor.getMeasuredHeight());
        decor.draw(new Canvas(Bitmap.createBitmap(480, Math.max(1, decor.getMeasuredHeight()), Bitmap.Config.ARGB_8888)));
        MonthView month = find(decor, MonthView.class);
        // Columns start on Sunday (DAY_OF_WEEK 1), so a month that begins on a Wednesday (4)
        // starts in column 3, and day 10 falls in cell 12, which is column 5 of row 1.
        int firstColumn = dayOfWeekOfFirst(c) - 1, cell = firstColumn + c.get(Calendar.DAY_OF_MONTH) - 1;
        // The centre of that cell, in a grid of 7 columns and 6 rows.
        float x = (cell % 7 + 0.5f) * month.getWidth() / 7, y = (cell / 7 + 0.5f) * month.getHeight() / 6;
        long t = SystemClock.uptimeMillis();
        // A down and an up at the same point make one tap.
        month.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        month.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
        TestEnv.settle(0);
    }

    private static int dayOfWeekOfFirst(Calendar c) {
        // Cloned, so the caller's calendar keeps its day.
        Calendar first = (Calendar) c.clone();
        first.set(Calendar.DAY_OF_MONTH, 1);
        return first.get(Calendar.DAY_OF_WEEK);
    }

    private static <T extends View> T find(View v, Class<T> type) {
        // Depth-first search that returns the first view of the given type, or null when there is
        // none.
        if (type.isInstance(v)) return type.cast(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T found = find(((ViewGroup) v).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** A vertical drag over a view, from y0 to y1. */
    private static void drag(View v, float y0, float y1) throws Exception {
        // Four events over 150 ms, with one midpoint move, down the view's horizontal centre.
        long t = SystemClock.uptimeMillis();
        float x = v.getWidth() / 2f;
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y0, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x, (y0 + y1) / 2, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, x, y1, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, x, y1, 0));
        TestEnv.settle(0);
    }

    /** A tap on a seek bar at x. */
    private static void drag(SeekBar bar, float x) throws Exception {
        // A down and an up 50 ms apart at x, halfway down the bar.
        long t = SystemClock.uptimeMillis();
        float y = bar.getHeight() / 2f;
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        TestEnv.settle(0);
    }

    private int rowOf(String uid) {
        RecyclerView rows = rowsView();
        for (int i = 0; i < rows.getChildCount(); i++) {
            // Matches on the visible rows' device-id text only; a row scrolled out of view is not
            // found.
            if (uid.equals(text(rows.getChildAt(i), R.id.tv_device_id))) return i;
        }
        throw new AssertionError("no row of " + uid);
    }

    /** The Remind tab with the one recent message; its row opens the player. */
    private Activity openClip(String start, Class<? extends Activity> player) throws Exception {
        // Opens the tab on the event's day, which may be yesterday just after midnight.
        openRemindTab(1, start.substring(0, 10));
        reported(uids.get(0));
        return openClip(0, player);
    }

    /** Waits for the camera's status over MQTT, which gives the device list its firmware version. */
    private void reported(String uid) throws Exception {
        // String.valueOf turns a missing preference into "null", so the poll simply keeps waiting
        // instead of failing.
        assertTrue("status of " + uid, TestEnv.waitUntil(() -> String.valueOf(UtilSharedPreference.getStringValue(app, "DEVICEONLINE")).contains(uid), 10000));
        TestEnv.settle(300);
    }

    private Activity openClip(int row, Class<? extends Activity> player) throws Exception {
        // Taps the row, expects the given player to be started within 3 s, opens it from that
        // intent and records its controller for tearDown.
        rowsView().getChildAt(row).performClick();
        Intent next = TestEnv.waitForStartedActivity(3000);
        assertNotNull(next);
        assertEquals(player.getName(), next.getComponent().getClassName());
        ActivityController<? extends Activity> c = TestEnv.open(player, next);
        opened.add(c);
        return c.get();
    }

    /** SOS: the police dialog shows the number; its call button opens the dialer with it. */
    private void sos(Activity p, String tel) throws Exception {
        p.findViewById(R.id.iv_sos).performClick();
        // The dialog shows the number part of the tel URI: "tel:0123 456 789" gives "0123 456
        // 789".
        confirm(Uri.parse(tel).getSchemeSpecificPart());
        Intent dial = TestEnv.waitForStartedActivity(2000);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals(tel, dial.getData().toString());
    }

    /** Taps the confirm button of the app's confirmation dialog that shows this message. */
    private static void confirm(String message) throws Exception {
        // Reads the newest dialog, so the dialog being confirmed must be the last one shown.
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals(message, ((TextView) d.findViewById(R.id.tv_msg)).getText().toString());
        d.findViewById(R.id.sure).performClick();
        TestEnv.settle(0);
    }
}
