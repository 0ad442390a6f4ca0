/*
 * Robolectric tests that drive the camera playback screen end to end. Each test makes a cloud
 * account and a simulated camera whose recordings sit at fixed offsets from `first`, then goes
 * from the main screen's camera card through settings to the review activity. From there it
 * clicks, drags the ruler and polls the timeline view. Controllers opened on the way collect in
 * `opened` and are destroyed in reverse order after each test, and each simulated camera listed in
 * `uids` is removed. Waits poll through TestEnv.waitUntil for up to 15 s, and every click idles
 * the main looper so posted work runs before the assertions.
 */
package com.garnevan.aicamera.review;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.garnevan.aicamera.PhoneVideo;
import com.garnevan.aicamera.R;
import com.garnevan.aicamera.ShadowVideoSurface;
import com.garnevan.aicamera.TestEnv;
import com.garnevan.aicamera.activity.CameraReviewActivity;
import com.garnevan.aicamera.activity.MainActivity;
import com.garnevan.aicamera.activity.SettingActivity;
import com.garnevan.aicamera.utils.Tools;
import com.garnevan.aicamera.utils.UtilSharedPreference;
import com.garnevan.aicamera.view.CameraReview.CameraReviewView;
import com.garnevan.aicamera.view.VideoLineView.CUtils;
import com.garnevan.aicamera.view.VideoLineView.VideoInfo;
import com.garnevan.aicamera.view.VideoLineView.VideoLineBar;
import com.tutk.IOTC.sim.SimCamera;
import com.tutk.IOTC.sim.SimCameras;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.cloud.CloudServer;

/**
 * The camera's SD-card recordings on a timeline (CameraReviewActivity from the camera's
 * settings), played over the screen's own SDK session from a simulated camera.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CameraReviewTest {
    /**
     * Static so it keeps counting across tests; its last digit ends each uid, so two uids made in
     * the same nanosecond still differ.
     */
    private static int count;
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Kept in opening order so tearDown can close the newest screen first.
     */
    private final List<ActivityController<?>> opened = new ArrayList<>();
    private final List<String> uids = new ArrayList<>();
    private CloudServer.Account account;
    private SimCamera cam;
    /**
     * Start (UTC seconds) of the camera's first recording, an hour ago: 3 minutes in a row (motion in
     * the 2nd and 3rd), one more 20 minutes later, one 2 minutes ago and those it records from now on.
     */
    private long first;
    /**
     * The playback screen opened last; openPlayback replaces it, and a test that reopens the
     * screen destroys the earlier one itself.
     */
    private ActivityController<CameraReviewActivity> review;

    @Before
    public void setUp() {
        PhoneVideo.install();
        // Reports external storage as mounted, so the snapshot and recording folders that folder()
        // names can be written.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Clears sticky events before and after each test so one test's posts never reach another
        // test's screens.
        EventBus.getDefault().removeAllStickyEvents();
    }

    @After
    public void tearDown() {
        // Runs pending main-thread work before the screens are torn down.
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = opened.size() - 1; i >= 0; i--) {
            // Skips controllers a test already destroyed itself, since destroying an activity
            // twice breaks the controller's lifecycle.
            if (!opened.get(i).get().isDestroyed()) opened.get(i).pause().stop().destroy();
        }
        EventBus.getDefault().removeAllStickyEvents();
        for (String u : uids) SimCameras.remove(u);
    }

    @Test
    public void playsTheRecordingsFromTheTimeline() throws Exception {
        CameraReviewView view = openReview("0");
        List<VideoInfo> line = view.getVideoInfoList();
        // VideoInfo times are in milliseconds while `first` is in seconds, hence the factor 1000.
        assertEquals(first * 1000, line.get(0).getStartTimeMillis());
        assertEquals((first + 90) * 1000, line.get(1).getEndTimeMillis());
        assertEquals(1, line.get(1).getEventType()); // motion in the first half of the 2nd minute
        assertEquals(0, line.get(2).getEventType());
        // Index 5 is the recording 20 minutes on, so the first three minutes take entries 0 to 4.
        assertEquals((first + 1200) * 1000, line.get(5).getStartTimeMillis());
        waitPlaying(view, line.get(line.size() - 1).getStartTimeMillis()); // it plays the latest recording by itself

        // 90 s after `first`: the second half of the 2nd minute.
        long from = (first + 90) * 1000;
        drag(view.getVideoLineBar(), from); // the ruler moved back to the 2nd minute plays from there
        // Waiting for one second past the drop point proves frames keep moving the ruler on.
        waitPlaying(view, from + 1000);
        assertTrue(PhoneVideo.decodedFrames > 0);
        TestEnv.savePng(review.get(), "camera_review");

        click(view.findViewById(R.id.switchSpeedRl));
        assertEquals(review.get().getString(R.string.switch_speed_play_result_tips, 4), ShadowToast.getTextOfLatestToast());
        assertEquals("4X", text(view, R.id.switchSpeed));
        // Wall clock and ruler are sampled together; at 4x, 2000 ms should move the ruler about
        // 8000 ms, and the 1.5x bound leaves slack for slow frames while still ruling out 1x.
        long t0 = System.currentTimeMillis(), p0 = position(view);
        TestEnv.settle(2000);
        assertTrue("4x speed", position(view) - p0 > 1.5 * (System.currentTimeMillis() - t0));
        // Speeds cycle 1X, 4X, 16X, 1X, so two more clicks from 4X come back to 1X.
        click(view.findViewById(R.id.switchSpeedRl));
        click(view.findViewById(R.id.switchSpeedRl));
        assertEquals("1X", text(view, R.id.switchSpeed));

        click(view.findViewById(R.id.screenCapture));
        assertEquals(review.get().getString(R.string.tips_snapshot_ok), ShadowToast.getTextOfLatestToast());
        File[] shots = folder("Snapshot").listFiles();
        assertEquals(1, shots.length);
        Bitmap shot = BitmapFactory.decodeFile(shots[0].getPath());
        // The snapshot holds the full 1280-wide frame, not the view's size.
        assertEquals(1280, shot.getWidth());

        click(view.findViewById(R.id.screenRecord));
        assertEquals(View.VISIBLE, view.findViewById(R.id.screenRecordTime).getVisibility());
        TestEnv.settle(2500);
        click(view.findViewById(R.id.screenRecord));
        assertEquals(review.get().getString(R.string.txtRecorded), ShadowToast.getTextOfLatestToast());
        File[] clips = folder("Record").listFiles();
        assertEquals(1, clips.length);
        // 20000 bytes is the floor the test takes for at least a second of 720p video.
        assertTrue(clips[0].getName().endsWith(".mp4") && clips[0].length() > 20000); // 1 s or more of 720p frames

        click(view.findViewById(R.id.fullScreenSwitch));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, review.get().getRequestedOrientation());
        assertTrue((review.get().getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        // "+land" adds to the current qualifiers, so only the orientation changes.
        CameraReviewView full = rotate("+land");
        assertTrue(full.isFullScreen());
        assertEquals(line.size(), full.getVideoInfoList().size());
        // The landscape view must go on from at least where the portrait view had reached.
        waitPlaying(full, position(view));
        PhoneVideo.savePng(review.get(), "camera_review_fullscreen", 800, 480);
        review.get().onBackPressed(); // back leaves full screen only
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, review.get().getRequestedOrientation());
        assertFalse(rotate("+port").isFullScreen());
        assertFalse(review.get().isFinishing());
    }

    @Test
    public void recordingNeedsSpeed1KeepsTheSpeedAndTakesNoFileTwice() throws Exception {
        CameraReviewView view = openReview("0");
        // 30 s into the recording that starts 20 minutes after `first`.
        drag(view.getVideoLineBar(), (first + 1230) * 1000);
        waitPlaying(view, (first + 1231) * 1000);
        // One click sets 4X, and recording is then refused.
        click(view.findViewById(R.id.switchSpeedRl));
        click(view.findViewById(R.id.screenRecord));
        assertEquals(review.get().getString(R.string.multiple_cannot_record), ShadowToast.getTextOfLatestToast());
        click(view.findViewById(R.id.switchSpeedRl)); // 16x to the end of the camera's recording
        // first + 1259 is the last second of the minute that starts at first + 1200.
        assertTrue(waitFor(() -> position(view) >= (first + 1259) * 1000));
        click(view.findViewById(R.id.switchSpeedRl));
        assertEquals("1X", text(view, R.id.switchSpeed));

        click(view.findViewById(R.id.screenRecord));
        // While recording, a speed change is refused.
        click(view.findViewById(R.id.switchSpeedRl));
        assertEquals(review.get().getString(R.string.live_view_record_resolution_block), ShadowToast.getTextOfLatestToast());
        click(view.findViewById(R.id.screenRecord));
        assertEquals(review.get().getString(R.string.txtRecorded), ShadowToast.getTextOfLatestToast());
        // Play time has not moved since the last clip, so no second file is written.
        click(view.findViewById(R.id.screenRecord)); // the same play time: its file is there already
        assertEquals(review.get().getString(R.string.file_downloaded), ShadowToast.getTextOfLatestToast());
        assertEquals(1, folder("Record").listFiles().length);
    }

    @Test
    public void lanModeRefusesSnapshotAndRecordingAndTheControlsNeedAPlayingVideo() throws Exception {
        // "1" turns on the camera's LAN mode.
        CameraReviewView view = openReview("1");
        drag(view.getVideoLineBar(), (first + 30) * 1000);
        // Frames have not arrived yet, so the click is refused and the speed stays at 1X.
        click(view.findViewById(R.id.switchSpeedRl)); // still loading
        assertEquals(review.get().getString(R.string.unplay_click_tips), ShadowToast.getTextOfLatestToast());
        assertEquals("1X", text(view, R.id.switchSpeed));
        waitPlaying(view, (first + 31) * 1000);
        click(view.findViewById(R.id.screenCapture));
        assertEquals(review.get().getString(R.string.lan_mode_cannot_capture), ShadowToast.getTextOfLatestToast());
        click(view.findViewById(R.id.screenRecord));
        assertEquals(review.get().getString(R.string.lan_mode_cannot_record), ShadowToast.getTextOfLatestToast());
        // Neither folder may exist after the refusals.
        assertFalse(folder("Snapshot").exists() || folder("Record").exists());

        List<VideoInfo> line = view.getVideoInfoList(); // the last recording played to its end at 16x
        drag(view.getVideoLineBar(), line.get(line.size() - 1).getStartTimeMillis());
        waitPlaying(view, line.get(line.size() - 1).getStartTimeMillis());
        // Two clicks give 16X, so the last recording ends quickly.
        click(view.findViewById(R.id.switchSpeedRl));
        click(view.findViewById(R.id.switchSpeedRl));
        assertTrue(waitFor(() -> review.get().getString(R.string.playback_end).equals(text(view, R.id.videoInfoTv))));
        // Once playback has ended, nothing plays and recording is refused.
        click(view.findViewById(R.id.screenRecord));
        assertEquals(review.get().getString(R.string.unplay_click_tips), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void noNetworkNoCardAndAFormattedCardAreReported() throws Exception {
        SettingActivity settings = openSettings("0");
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        // Kept so the network can be given back after the offline check.
        NetworkInfo network = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        click(settings.findViewById(R.id.rl_camera_review));
        assertEquals(app.getString(R.string.no_net), ShadowToast.getTextOfLatestToast());
        // Within 300 ms no screen is started while offline.
        assertEquals(null, TestEnv.waitForStartedActivity(300));
        shadowOf(cm).setActiveNetworkInfo(network);

        cam.state.set("SD_STATE", "0"); // no card: an empty list
        click(settings.findViewById(R.id.rl_camera_review));
        CameraReviewView view = openPlayback();
        assertTrue(waitFor(() -> app.getString(R.string.play_video_video_pull_failed).equals(text(view, R.id.videoInfoTv))));
        assertTrue(view.getVideoInfoList().isEmpty());
        // Closed by hand so the next click opens a fresh screen; tearDown then skips it.
        review.pause().stop().destroy();

        cam.state.set("SD_STATE", "1");
        click(settings.findViewById(R.id.rl_camera_review));
        CameraReviewView again = openPlayback();
        assertTrue(waitFor(() -> !again.getVideoInfoList().isEmpty()));
        cam.command("FORMAT_SDCARD"); // the card is formatted after the list was read
        // The dragged-to time is still on the timeline read before the format, so the camera is
        // asked for a file it no longer has.
        drag(again.getVideoLineBar(), (first + 30) * 1000);
        assertTrue(waitFor(() -> app.getString(R.string.play_video_video_pull_failed_file_not_found).equals(text(again, R.id.videoInfoTv))));
    }

    @Test
    public void aZoneOfFiveAndAHalfHoursPlaysTheRecordingPicked() throws Exception {
        CameraReviewView view = openReview("0");
        // 5.5 hours in milliseconds: 5 × 3600000 + 1800000 = 19800000.
        long zone = 5 * 3600000L + 1800000L;
        List<VideoInfo> line = new ArrayList<>(); // the timeline of a list whose header gives the zone 5.5
        // Start, end, zone in hours and event type.
        line.add(new VideoInfo(first * 1000, (first + 60) * 1000, 5.5f, 0));
        view.setVideoInfoList(line, true); // the ruler goes to the recording and plays it
        // The ruler shows times shifted by the zone, so two seconds of play read as first * 1000 +
        // 2000 + 19800000.
        waitPlaying(view, (first + 2) * 1000 + zone);
    }

    @Test
    public void closingTheScreenWhileRecordingStopsItsTimer() throws Exception {
        CameraReviewView view = openReview("0");
        waitPlaying(view, first * 1000);
        click(view.findViewById(R.id.screenRecord));
        TextView time = view.findViewById(R.id.screenRecordTime);
        // Waits until the record timer has ticked at least once.
        assertTrue(waitFor(() -> !"00:00:00".equals(time.getText().toString())));
        review.pause().stop().destroy();
        // Taken after the destroy; 2.5 s later the text must be the same.
        String shown = time.getText().toString();
        TestEnv.settle(2500);
        assertEquals("no tick after the screen closed", shown, time.getText().toString());
    }

    // ---- helpers

    /** A new account with one camera on line holding the recordings, its settings opened from the main screen's card. */
    private SettingActivity openSettings(String lanMode) throws Exception {
        // nanoTime makes each login unique, so the tests share no account.
        account = TestEnv.CLOUD.addAccount("review" + System.nanoTime() + "@mail.test", "secret1");
        UtilSharedPreference.saveString(app, "USERNAME", account.loginName);
        UtilSharedPreference.saveInt(app, "USERUID", account.userId);
        UtilSharedPreference.saveString(app, "ACCOUNT", "");
        // nanoTime modulo 10^14 has at most 14 digits; times 10 plus the counter digit gives at
        // most 15, padded to 17, e.g. remainder 12345 and count 7 give "REV00000000000123457".
        String uid = String.format("REV%017d", System.nanoTime() % 100000000000000L * 10 + count++ % 10);
        uids.add(uid);
        TestEnv.CLOUD.addCamera(uid, "Porch", account.userId);
        // The camera's password comes from Tools.tutukPassWord over the uid and the owner's user
        // id.
        cam = SimCameras.add(uid, Tools.tutukPassWord(uid, String.valueOf(account.userId)));
        cam.state.set("SET_LAN_MODE", lanMode);
        // Now truncated to the whole minute, in seconds, minus an hour: at 10:17:42 this gives
        // 09:17:00.
        first = System.currentTimeMillis() / 60000 * 60 - 3600;
        cam.recordings.clear();
        // Keys are start seconds and values the event type of each recording; first + 3480 is 58
        // minutes on, two minutes before the rounded now.
        cam.recordings.put(first, 0);
        cam.recordings.put(first + 60, 1);
        cam.recordings.put(first + 120, 2);
        cam.recordings.put(first + 1200, 3);
        cam.recordings.put(first + 3480, 0);
        TestEnv.hostMqtt();
        ActivityController<MainActivity> main = TestEnv.open(MainActivity.class, new Intent(app, MainActivity.class));
        opened.add(main);
        RecyclerView list = main.get().findViewById(R.id.swipe_target);
        // String.valueOf turns a missing preference into "null" instead of failing contains.
        assertTrue("the camera is on line in the list", waitFor(() -> list.getChildCount() > 0
                && String.valueOf(UtilSharedPreference.getStringValue(app, "DEVICEONLINE")).contains(uid)));
        // Opens settings from the first card, the only camera on this account.
        click(list.getChildAt(0).findViewById(R.id.tv_setting));
        return open(SettingActivity.class).get();
    }

    /** Settings -> "Playback": the screen with the camera's timeline. */
    private CameraReviewView openReview(String lanMode) throws Exception {
        click(openSettings(lanMode).findViewById(R.id.rl_camera_review));
        CameraReviewView view = openPlayback();
        assertTrue("the timeline is filled", waitFor(() -> !view.getVideoInfoList().isEmpty()));
        return view;
    }

    /**
     * The playback screen the app started. Its video surface is made before the camera's answers
     * are handled, as on a phone, where the screen is shown long before the network answers.
     */
    private CameraReviewView openPlayback() throws Exception {
        // The app gets up to 3 s to start the screen.
        Intent next = TestEnv.waitForStartedActivity(3000);
        assertNotNull("a screen is opened", next);
        assertEquals(CameraReviewActivity.class.getName(), next.getComponent().getClassName());
        // Only created here so the surface exists before start and resume run.
        review = Robolectric.buildActivity(CameraReviewActivity.class, next).create();
        opened.add(review);
        CameraReviewView view = surface();
        review.start().postCreate(null).resume().visible();
        return view;
    }

    /** The video view's surface is there (the window reports it when the view is shown). */
    private CameraReviewView surface() {
        CameraReviewView view = review.get().findViewById(R.id.cameraReviewView);
        ((ShadowVideoSurface.Holder) view.getVideoPlayView().getHolder()).create();
        return view;
    }

    /** The phone turns as the screen asked: the activity keeps running and gets the new configuration. */
    private CameraReviewView rotate(String qualifiers) {
        RuntimeEnvironment.setQualifiers(qualifiers);
        // Passes the new configuration to the running activity rather than recreating it; the view
        // is then looked up again and its surface reported.
        review.configurationChange(app.getResources().getConfiguration());
        return surface();
    }

    /** The finger moves the ruler until its centre line is at the time, then lifts. */
    private static void drag(VideoLineBar bar, long toMillis) {
        // Ten dp on the ruler stand for SCALE_VALUE_MILLISECOND, so a target one scale unit
        // earlier than now moves the finger right by dp2px(10); later targets give a negative
        // offset.
        float px = (bar.getCurrentTimeMillis() - toMillis) * CUtils.dp2px(10) / (float) VideoLineBar.SCALE_VALUE_MILLISECOND;
        long t = SystemClock.uptimeMillis();
        // Down, move and up at the same height, 50 ms apart, with a single move that carries the
        // whole offset.
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100 + px, 10, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100 + px, 10, 0));
    }

    /** Frames arrive: the picture shows and the ruler has moved on to the time. */
    private void waitPlaying(CameraReviewView view, long atLeast) throws InterruptedException {
        // Playing means the loading tip is hidden, the video area is shown and the ruler has
        // reached the time.
        assertTrue("playing from " + atLeast, waitFor(() -> view.findViewById(R.id.videoLoadingTips).getVisibility() != View.VISIBLE
                && view.findViewById(R.id.videoArea).getVisibility() == View.VISIBLE && position(view) >= atLeast));
    }

    private static long position(CameraReviewView view) {
        return view.getVideoLineBar().getCurrentTimeMillis();
    }

    private File folder(String kind) {
        // External storage, then the app name, the kind and the account's login, so each test's
        // account has its own folders.
        return new File(Environment.getExternalStorageDirectory(), app.getString(R.string.app_name) + "/" + kind + "/" + account.loginName);
    }

    private <T extends Activity> ActivityController<T> open(Class<T> type) throws Exception {
        Intent next = TestEnv.waitForStartedActivity(3000);
        assertNotNull("a screen is opened", next);
        assertEquals(type.getName(), next.getComponent().getClassName());
        ActivityController<T> c = TestEnv.open(type, next);
        opened.add(c);
        return c;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** A click, then the main looper runs (Butter Knife takes one click per looper turn). */
    private static void click(View v) {
        v.performClick();
        // Idling lets Butter Knife accept the next click.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
        // Returns false once 15000 ms pass without the condition holding.
        return TestEnv.waitUntil(condition, 15000);
    }
}
