/*
 * End-to-end tests of LiveViewActivity against a SimCamera registered for a fresh cloud account.
 * Each test logs in through LoginActivity, waits for the camera's card to report ONLINE, and opens
 * the live view, either from the card or through Settings and Detection. The steps act on views,
 * popups and raw touch events. They then check what reached the camera through camera.state keys
 * such as RES, ALARM, PAN and the area strings, or check files written to external storage.
 * openMain sets account, uid and camera, and the tests read them. opened records each controller
 * that next created, so close can destroy them newest first and remove the simulated camera.
 */
package com.garnevan.aicamera.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.garnevan.aicamera.R;
import com.garnevan.aicamera.TestEnv;
import com.garnevan.aicamera.activity.DetectionActivity;
import com.garnevan.aicamera.activity.LiveViewActivity;
import com.garnevan.aicamera.activity.LoginActivity;
import com.garnevan.aicamera.activity.MainActivity;
import com.garnevan.aicamera.activity.SettingActivity;
import com.garnevan.aicamera.fragment.DeviceFragment;
import com.garnevan.aicamera.utils.Tools;
import com.garnevan.aicamera.utils.UtilSharedPreference;
import com.tutk.IOTC.VideoMonitor;
import com.tutk.IOTC.sim.SimCamera;
import com.tutk.IOTC.sim.SimCameras;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import standin.cloud.CloudServer;

/** The live view opened from a camera card (and from the detection settings) on a simulated camera. */
@RunWith(RobolectricTestRunner.class)
public class LiveViewTest {
    /**
     * count++ % 10 fills the last digit of each uid, so uids made at close nanoTime values still
     * differ.
     */
    private static int count;
    /**
     * Controllers in the order next opened them. Index 0 is the MainActivity that card() reads,
     * because LoginActivity is opened outside next and is never added.
     */
    private final List<ActivityController<?>> opened = new ArrayList<>();
    private CloudServer.Account account;
    private String uid;
    private SimCamera camera;

    @After
    public void close() {
        // Destroys newest first, so a live view goes before the screens under it; activities the
        // test already destroyed are skipped.
        for (int i = opened.size() - 1; i >= 0; i--) {
            ActivityController<?> c = opened.get(i);
            if (!c.get().isDestroyed()) c.pause().stop().destroy();
        }
        // Sticky EventBus events would otherwise be delivered to the next test's subscribers. The
        // camera is removed only if openMain got as far as making a uid.
        EventBus.getDefault().removeAllStickyEvents();
        if (uid != null) SimCameras.remove(uid);
    }

    @Test
    public void liveVideoPlaysInLandscapeWithSpeedAndTheFirstTimeGuide() throws Exception {
        LiveViewActivity live = openLiveView(false, true);
        // Landscape is read from the orientation the activity declares, not from the current
        // configuration.
        assertEquals(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE,
                live.getPackageManager().getActivityInfo(live.getComponentName(), 0).screenOrientation);
        // The camera was added as Hall, and the jump label reads 1-Hall.
        assertEquals("1-Hall", text(live, R.id.tv_jump));
        assertEquals(live.getString(R.string.live_view_stream_quality_high), text(live, R.id.qualitychange_bt));

        // The first time, the gesture guide covers the video; "no longer remind" keeps it away.
        PopupWindow guide = popup();
        assertEquals(live.getString(R.string.init_gesture_tips), text(guide.getContentView(), R.id.tv_instruction));
        // Saves the guide, drawn over the video, as target/screens/live_view_guide.png.
        screen(live, "live_view_guide");
        guide.getContentView().findViewById(R.id.ctv_no_longer_remind).performClick();
        guide.getContentView().findViewById(R.id.btn_confirm).performClick();
        assertFalse(guide.isShowing());
        // Confirming with the box ticked stores true under this preference key.
        assertTrue(UtilSharedPreference.getBooleanValue(live, "live_view_draw_gesture_area_instruction"));

        // The speed label counts what arrives; once it is above 0 the loading animation goes.
        assertTrue("speed shown", TestEnv.waitUntil(() -> speed(live) > 0, 5000));
        assertEquals(View.GONE, live.findViewById(R.id.iv_video_loading).getVisibility());
        // While the quality label reads high, the simulated camera's video decodes 1280 pixels
        // wide.
        assertEquals(1280, ((VideoMonitor) live.findViewById(R.id.monitor)).getVideoWidth());
        File png = screen(live, "live_view");
        java.awt.image.BufferedImage picture = ImageIO.read(png);
        boolean shown = false;
        // Samples y=240 from x=100 to 700 every 50 px. Masking with 0xffffff drops alpha, so any
        // pixel that is not black counts as video drawn.
        for (int x = 100; x <= 700 && !shown; x += 50) shown = (picture.getRGB(x, 240) & 0xffffff) != 0; // across the bars
        assertTrue("video in the middle of the screen", shown);

        // Back leaves the last picture on the card and as its thumbnail file.
        live.findViewById(R.id.btn_local_back_video).performClick();
        assertTrue(live.isFinishing());
        // The thumbnail path is external storage / app name / Thumbnail / login / uid /
        // Thumbnail.png. The test polls for up to 10 s because the file appears after back.
        File thumbnail = new File(Environment.getExternalStorageDirectory(), live.getString(R.string.app_name) + "/Thumbnail/" + account.loginName + "/" + uid + "/Thumbnail.png");
        assertTrue("thumbnail", TestEnv.waitUntil(thumbnail::exists, 10000));
        // The card's Snapshot bitmap must take the last 1280-wide frame.
        assertTrue("card picture", TestEnv.waitUntil(() -> DeviceFragment.DeviceList.get(0).Snapshot.getWidth() == 1280, 10000));
    }

    @Test
    public void snapshotIsSavedForTheUserWithItsToast() throws Exception {
        LiveViewActivity live = openLiveView(false, true);
        live.findViewById(R.id.imgSnapshot).performClick();
        File folder = new File(Environment.getExternalStorageDirectory(), live.getString(R.string.app_name) + "/Snapshot/" + account.loginName);
        // The folder is listed only after the success toast has shown, with up to 8 s allowed.
        assertTrue("toast", TestEnv.waitUntil(() -> live.getString(R.string.tips_snapshot_ok).equals(ShadowToast.getTextOfLatestToast()), 8000));
        File[] files = folder.listFiles();
        assertEquals(1, files.length);
        // The name pattern is IMG_, eight date digits, an underscore, six time digits and .jpg.
        assertTrue(files[0].getName(), files[0].getName().matches("IMG_\\d{8}_\\d{6}\\.jpg"));
        assertEquals(1280, ImageIO.read(files[0]).getWidth());

        // Without an SD card nothing is written.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        live.findViewById(R.id.imgSnapshot).performClick();
        // The refusal toast is checked right after the click, with no settle.
        assertEquals(live.getString(R.string.tips_no_sdcard), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void recordingStartsAndStopsIntoTheRecordFolder() throws Exception {
        LiveViewActivity live = openLiveView(false, true);
        live.findViewById(R.id.imgGallery).performClick();
        // imgGallery toggles recording, and the rlayout_reconding badge shows while a recording
        // runs.
        assertEquals(View.VISIBLE, live.findViewById(R.id.rlayout_reconding).getVisibility());
        TestEnv.settle(2500);
        live.findViewById(R.id.imgGallery).performClick();
        TestEnv.settle(500);
        assertEquals(live.getString(R.string.txtRecorded), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, live.findViewById(R.id.rlayout_reconding).getVisibility());
        File[] files = new File(Environment.getExternalStorageDirectory(), live.getString(R.string.app_name) + "/Record/" + account.loginName).listFiles();
        assertEquals(1, files.length);
        assertTrue(files[0].getName(), files[0].getName().matches("MP4_\\d{8}_\\d{6}\\.mp4"));
        // About 2.5 s of recording must produce more than 1000 bytes.
        assertTrue("recorded " + files[0].length(), files[0].length() > 1000);
    }

    @Test
    public void talkingStreamsThePhoneMicrophoneToTheCamera() throws Exception {
        LiveViewActivity live = openLiveView(false, false);
        // The first-time guide popup is closed before any control is used.
        dismissGuide();
        live.findViewById(R.id.cbSpeak).performClick();
        // speakerFrames counts the audio frames the simulated camera has received; more than 5
        // within 8 s means audio is flowing.
        assertTrue("the camera's speaker gets audio", TestEnv.waitUntil(() -> camera.speakerFrames > 5, 8000));
        live.findViewById(R.id.cbSpeak).performClick();
        // The first 500 ms lets frames already sent arrive; after that the count must stay the
        // same over the next 500 ms.
        TestEnv.settle(500);
        int frames = camera.speakerFrames;
        TestEnv.settle(500);
        assertEquals("the speaker stopped", frames, camera.speakerFrames);
    }

    @Test
    public void resolutionChangesAndIsRefusedWhileRecording() throws Exception {
        LiveViewActivity live = openLiveView(false, true);
        live.findViewById(R.id.qualitychange_bt).performClick();
        android.widget.ListView list = listIn(popup().getContentView());
        // Three quality options; item 2 switches to FHD, as the toast below confirms.
        assertEquals(3, list.getAdapter().getCount());
        // performItemClick with no view, position 2 and id 2 runs the list's item click handler.
        list.performItemClick(null, 2, 2);
        assertEquals(live.getString(R.string.live_view_switching_to_fhd_please_wait), ShadowToast.getTextOfLatestToast());
        // Both the camera's RES setting and the decoded width of 1920 must change, within 8 s.
        assertTrue("the camera streams 1080p", TestEnv.waitUntil(() -> "1080".equals(camera.state.get("RES"))
                && ((VideoMonitor) live.findViewById(R.id.monitor)).getVideoWidth() == 1920, 8000));
        // The label moves from high to super, the name for 1080p.
        assertEquals(live.getString(R.string.live_view_stream_quality_super), text(live, R.id.qualitychange_bt));

        // Starts a recording; while it runs, the quality button refuses with a toast and RES stays
        // at 1080.
        live.findViewById(R.id.imgGallery).performClick();
        live.findViewById(R.id.qualitychange_bt).performClick();
        assertEquals(live.getString(R.string.live_view_record_resolution_block), ShadowToast.getTextOfLatestToast());
        assertEquals("1080", camera.state.get("RES"));
        // Stops the recording again before the test ends.
        live.findViewById(R.id.imgGallery).performClick();
    }

    @Test
    public void sirenSoundsAfterConfirmingAndShowsTheCameraState() throws Exception {
        LiveViewActivity live = openLiveView(false, false);
        dismissGuide();
        ImageView siren = live.findViewById(R.id.iv_warning);
        siren.performClick();
        // Turning the siren on needs this confirm popup; turning it off below does not.
        PopupWindow confirm = popup();
        confirm.getContentView().findViewById(R.id.tv_sure).performClick();
        // The icon is matched by the drawable resource it was created from, and the camera gets up
        // to 15 s to answer.
        assertTrue("siren on", TestEnv.waitUntil(() -> shadowOf(siren.getDrawable()).getCreatedFromResId() == R.drawable.simcam_alarm_open_ic, 15000));
        assertEquals("1", camera.state.get("ALARM"));
        siren.performClick(); // on: no confirmation
        assertTrue("siren off", TestEnv.waitUntil(() -> shadowOf(siren.getDrawable()).getCreatedFromResId() == R.drawable.bj_red, 15000));
        assertEquals("0", camera.state.get("ALARM"));

        // Not while talking.
        live.findViewById(R.id.cbSpeak).performClick();
        siren.performClick();
        assertEquals(live.getString(R.string.specking_alerts), ShadowToast.getTextOfLatestToast());
        live.findViewById(R.id.cbSpeak).performClick();
    }

    @Test
    public void swipesPanTheCameraAndTapsToggleTheMenus() throws Exception {
        LiveViewActivity live = openLiveView(false, false);
        dismissGuide();
        // A third of the 1280-pixel video or less is one step: 400 px to the left.
        swipe(live, 600, 200);
        // Each pan is checked through the camera's PAN value, polled for up to 8 s.
        assertTrue("panned left", TestEnv.waitUntil(() -> "-2".equals(camera.state.get("PAN")), 8000));
        // 500 px to the right is two steps.
        swipe(live, 150, 650);
        assertTrue("panned right", TestEnv.waitUntil(() -> "1".equals(camera.state.get("PAN")), 8000));
        // Under 50 px is a tap: the menus hide and come back.
        swipe(live, 400, 420);
        assertEquals(View.INVISIBLE, live.findViewById(R.id.bottoMenuLayout).getVisibility());
        // A second tap brings the menus back, and PAN stays at 1 because taps do not pan.
        swipe(live, 400, 400);
        assertEquals(View.VISIBLE, live.findViewById(R.id.topMenuLayout).getVisibility());
        assertEquals("1", camera.state.get("PAN"));
    }

    @Test
    public void intrusionAreaIsDrawnFromTheDetectionSettings() throws Exception {
        LiveViewActivity draw = openDetectionDrawing(R.id.rl_area_detection_settings);
        // In drawing mode the live view hides its bottom menu.
        assertEquals(View.GONE, draw.findViewById(R.id.bottoMenuLayout).getVisibility());
        assertEquals(draw.getString(R.string.live_view_dialog_draw_shape_instruction_person_detecting_new),
                text(popup().getContentView(), R.id.tv_instruction));
        dismissGuide();

        // Two points are not an area.
        tap(draw, 200, 120);
        tap(draw, 600, 120);
        draw.findViewById(R.id.iv_tijiao).performClick();
        assertEquals(draw.getString(R.string.live_view_activity_commit_motion_detection_area_prompt), ShadowToast.getTextOfLatestToast());
        // A third point, at (400,360), closes a triangle that can be sent.
        tap(draw, 400, 360);
        screen(draw, "live_view_intrusion_area");
        draw.findViewById(R.id.iv_tijiao).performClick();
        // Taps at (200,120), (600,120) and (400,360) in the 800x480 view give x 0.25, 0.75, 0.5
        // and y 0.25, 0.25, 0.75. These follow a leading 0 and the point count 3.
        assertTrue("sent", TestEnv.waitUntil(() -> !camera.state.get("USNWYJ_POLYGON").isEmpty(), 8000));
        // The points in outline order, as fractions of the 800x480 view: x values, then y values.
        assertEquals("0,3,0.25,0.75,0.5,0.25,0.25,0.75", camera.state.get("USNWYJ_POLYGON"));
        assertTrue("the screen closes", draw.isFinishing());
    }

    @Test
    public void detectionSettingsDrawTheWholePictureAndTheObjectRectangle() throws Exception {
        LiveViewActivity draw = openDetectionDrawing(R.id.rl_area_detection_settings);
        dismissGuide();
        // spreadScreenIv selects the whole picture, and its panel shows after 100 ms.
        draw.findViewById(R.id.spreadScreenIv).performClick();
        TestEnv.settle(100);
        assertEquals(View.VISIBLE, draw.findViewById(R.id.spreadScreenRl).getVisibility());
        draw.findViewById(R.id.iv_tijiao).performClick();
        assertTrue("sent", TestEnv.waitUntil(() -> !camera.state.get("USNWYJ_POLYGON").isEmpty(), 8000));
        // The four corners give x 0,1,1,0 and then y 0,0,1,1, after 0 and the count 4.
        assertEquals("0,4,0.0,1.0,1.0,0.0,0.0,0.0,1.0,1.0", camera.state.get("USNWYJ_POLYGON"));
        assertTrue(draw.isFinishing());

        // The object-watch row opens the rectangle drawing; nothing drawn gets its prompt.
        opened.get(opened.size() - 2).get().findViewById(R.id.rl_regional_monitor_settings).performClick();
        draw = next(LiveViewActivity.class);
        assertEquals(draw.getString(R.string.live_view_dialog_draw_shape_instruction_object_monitoring_new),
                text(popup().getContentView(), R.id.tv_instruction));
        dismissGuide();
        // The rectangle drawing hides the whole-picture button.
        assertEquals(View.GONE, draw.findViewById(R.id.spreadScreenIv).getVisibility());
        draw.findViewById(R.id.iv_tijiao).performClick();
        assertEquals(draw.getString(R.string.live_view_activity_commit_object_monitoring_area_prompt), ShadowToast.getTextOfLatestToast());
        // A drag from the centre (400,240) to the corner (800,480) of the 800x480 view.
        drag(draw, 400, 240, 800, 480);
        draw.findViewById(R.id.iv_tijiao).performClick();
        assertTrue("sent", TestEnv.waitUntil(() -> !camera.state.get("UWPJK_RECTANGLE").isEmpty(), 8000));
        // The order is x1, x2, y1, y2: 400/800 and 800/800, then 240/480 and 480/480.
        assertEquals("0.5,1.0,0.5,1.0", camera.state.get("UWPJK_RECTANGLE"));
        assertTrue(draw.isFinishing());
    }

    @Test
    public void objectRectangleIsDrawnInTheLiveView() throws Exception {
        LiveViewActivity live = openLiveView(false, false);
        dismissGuide();
        // iv_paint starts rectangle drawing inside the live view itself, which shows its own
        // guide.
        live.findViewById(R.id.iv_paint).performClick();
        dismissGuide();
        assertEquals(View.VISIBLE, live.findViewById(R.id.myTestView).getVisibility());
        live.findViewById(R.id.iv_tijiao).performClick();
        assertEquals(live.getString(R.string.live_view_activity_commit_object_monitoring_area_prompt), ShadowToast.getTextOfLatestToast());

        drag(live, 100, 60, 300, 300);
        screen(live, "live_view_object_rectangle");
        live.findViewById(R.id.iv_tijiao).performClick();
        assertTrue("sent", TestEnv.waitUntil(() -> !camera.state.get("UWPJK_RECTANGLE").isEmpty(), 8000));
        // 100/800, 300/800, 60/480 and 300/480 give 0.125, 0.375, 0.125 and 0.625.
        assertEquals("0.125,0.375,0.125,0.625", camera.state.get("UWPJK_RECTANGLE"));
        // After sending, the drawing layer hides and the bottom menu returns; the live view stays
        // open.
        assertEquals(View.GONE, live.findViewById(R.id.myTestView).getVisibility());
        assertEquals(View.VISIBLE, live.findViewById(R.id.bottoMenuLayout).getVisibility());
    }

    @Test
    public void theCardNeedsTheNetworkAndTheCameraPermission() throws Exception {
        MainActivity home = openMain(false);
        android.net.ConnectivityManager cm = (android.net.ConnectivityManager) home.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        // The active network is saved, removed so the card refuses with the no_net toast, and then
        // put back.
        android.net.NetworkInfo network = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        card(0).findViewById(R.id.iv_fullscreen).performClick();
        assertEquals(home.getString(R.string.no_net), ShadowToast.getTextOfLatestToast());
        shadowOf(cm).setActiveNetworkInfo(network);

        // The camera permission is asked for; refused, a dialog explains it and nothing opens.
        card(0).findViewById(R.id.iv_fullscreen).performClick();
        TestEnv.settle(100);
        org.robolectric.shadows.ShadowActivity.PermissionsRequest request = shadowOf(home).getLastRequestedPermission();
        assertEquals(Manifest.permission.CAMERA, request.requestedPermissions[0]);
        // The denial goes straight to the activity's result callback, the way the system reports a
        // refused request.
        home.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{android.content.pm.PackageManager.PERMISSION_DENIED});
        TestEnv.settle(100);
        androidx.appcompat.app.AlertDialog dialog = (androidx.appcompat.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The negative button dismisses the explanation.
        dialog.getButton(android.content.DialogInterface.BUTTON_NEGATIVE).performClick();
        TestEnv.settle(300);
        // Drains every activity start queued since then and checks that none is the live view; an
        // intent with no component counts as not the live view.
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            assertNotEquals(LiveViewActivity.class.getName(), i.getComponent() == null ? null : i.getComponent().getClassName());
        }
    }

    @Test
    public void subAccountsCannotDrawAreasOrPan() throws Exception {
        LiveViewActivity live = openLiveView(true, false);
        dismissGuide();
        // The drawing row is hidden; its buttons refuse anyway.
        assertEquals(View.GONE, live.findViewById(R.id.rl_tuxiang).getVisibility());
        // Both drawing buttons answer a sub-account with the not_support toast and leave the
        // drawing layer hidden.
        live.findViewById(R.id.iv_choose).performClick();
        assertEquals(live.getString(R.string.not_support), ShadowToast.getTextOfLatestToast());
        live.findViewById(R.id.iv_paint).performClick();
        assertEquals(live.getString(R.string.not_support), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, live.findViewById(R.id.myTestView).getVisibility());
        swipe(live, 600, 200);
        TestEnv.settle(1000);
        // The same 400 px swipe that pans for the owner leaves PAN at 0 after a second.
        assertEquals("0", camera.state.get("PAN"));
    }

    // ---- the way there ----

    /** Logs in (the owner, or a sub-account given the camera), opens the card's full-screen view and waits for video. */
    private LiveViewActivity openLiveView(boolean sub, boolean sdCard) throws Exception {
        // External storage is set to mounted only when asked; otherwise its state is left as it
        // was.
        if (sdCard) ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        openMain(sub);
        // Both permissions are granted before the card opens the live view, so no permission
        // request comes in between.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        card(0).findViewById(R.id.iv_fullscreen).performClick();
        LiveViewActivity live = next(LiveViewActivity.class);
        VideoMonitor monitor = live.findViewById(R.id.monitor);
        // Returns only once the monitor reports a video width, which means frames are decoding; up
        // to 10 s.
        assertTrue("video", TestEnv.waitUntil(() -> monitor.getVideoWidth() > 0, 10000));
        return live;
    }

    private MainActivity openMain(boolean sub) throws Exception {
        // A new login for each call, made unique by nanoTime, with the password that is typed at
        // the login screen.
        account = TestEnv.CLOUD.addAccount("live" + System.nanoTime(), "pw123456");
        // The uid is LIVE followed by 16 zero-padded digits. For example, nanoTime % 10^12 =
        // 123456789012 and count 3 give 1234567890123, written as LIVE0001234567890123.
        uid = String.format("LIVE%016d", System.nanoTime() % 1000000000000L * 10 + count++ % 10);
        // The camera's password is built from the uid and the owner's userId. It is computed
        // before a sub-account replaces account.
        camera = SimCameras.add(uid, Tools.tutukPassWord(uid, String.valueOf(account.userId)));
        TestEnv.CLOUD.addCamera(uid, "Hall", account.userId);
        // For a sub-account, account becomes a second login whose pId names the owner and which is
        // granted this uid. That login is the one that signs in.
        if (sub) {
            CloudServer.Account owner = account;
            account = TestEnv.CLOUD.addAccount("livesub" + System.nanoTime(), "pw123456");
            account.pId = String.valueOf(owner.userId);
            account.granted.add(uid);
        }
        TestEnv.dropEarlierSubscribers();
        TestEnv.hostMqtt();
        UtilSharedPreference.saveString(RuntimeEnvironment.getApplication(), "FIRST", "FIRST");
        Activity login = TestEnv.open(LoginActivity.class, new Intent()).get();
        ((EditText) login.findViewById(R.id.username)).setText(account.loginName);
        ((EditText) login.findViewById(R.id.pwd)).setText("pw123456");
        login.findViewById(R.id.login).performClick();
        MainActivity main = next(MainActivity.class);
        // Waits up to 15 s for the first card to report ONLINE. Later steps assume this camera is
        // entry 0 of DeviceList.
        assertTrue("the camera reports on line", TestEnv.waitUntil(() -> !DeviceFragment.DeviceList.isEmpty()
                && "ONLINE".equals(DeviceFragment.DeviceList.get(0).getSTATE()), 15000));
        TestEnv.settle(200);
        return main;
    }

    /** From the camera card's settings, the intelligent detection screen and its drawing row. */
    private LiveViewActivity openDetectionDrawing(int row) throws Exception {
        openMain(false);
        card(0).findViewById(R.id.tv_setting).performClick();
        // Each next call waits for the activity the previous click started and opens it.
        next(SettingActivity.class).findViewById(R.id.rl_camera_intelligent_detection).performClick();
        next(DetectionActivity.class).findViewById(row).performClick();
        return next(LiveViewActivity.class);
    }

    /** Opens the screen the app started last, as the system would (a live view in landscape, its monitor given its surface). */
    @SuppressWarnings("unchecked")
    private <T extends Activity> T next(Class<T> type) throws Exception {
        // Waits up to 10 s for the next started intent, which must target type.
        Intent intent = TestEnv.waitForStartedActivity(10000);
        assertNotNull(type.getSimpleName() + " opened", intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // The qualifiers change before the controller creates the activity, so the live view lays
        // out at 800x480 landscape. That is the size the drawing fractions are measured against.
        if (type == LiveViewActivity.class) RuntimeEnvironment.setQualifiers("w800dp-h480dp-land");
        ActivityController<T> c = TestEnv.open(type, intent);
        opened.add(c);
        if (type == LiveViewActivity.class) {
            // Robolectric gives a TextureView no surface (it has no hardware layer); this is the
            // call the platform makes once the window is first drawn.
            VideoMonitor monitor = c.get().findViewById(R.id.monitor);
            // Hands the monitor a SurfaceTexture with texture name 0 at its laid-out size.
            monitor.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), monitor.getWidth(), monitor.getHeight());
        }
        return c.get();
    }

    private View card(int position) {
        // Lays out MainActivity's window at 480x800 so the RecyclerView binds its items;
        // findViewHolderForAdapterPosition returns null for items that are not laid out.
        MainActivity home = (MainActivity) opened.get(0).get();
        androidx.recyclerview.widget.RecyclerView list = home.findViewById(R.id.swipe_target);
        View decor = home.getWindow().getDecorView();
        decor.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 480, 800);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    // ---- what the user does on the screen ----

    private static PopupWindow popup() {
        // Returns the latest popup the application saw; it must exist and still be showing.
        PopupWindow p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertNotNull("a popup", p);
        assertTrue("the popup shows", p.isShowing());
        return p;
    }

    private static android.widget.ListView listIn(View v) {
        // A depth-first search for the first ListView in the tree, v included; it returns null
        // when there is none.
        if (v instanceof android.widget.ListView) return (android.widget.ListView) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                android.widget.ListView l = listIn(((ViewGroup) v).getChildAt(i));
                if (l != null) return l;
            }
        }
        return null;
    }

    private static void dismissGuide() throws Exception {
        // The guide popup gets 100 ms to appear, then its confirm button closes it.
        TestEnv.settle(100);
        popup().getContentView().findViewById(R.id.btn_confirm).performClick();
    }

    private static void swipe(Activity a, float fromX, float toX) {
        // A horizontal gesture along y=240: down, one move to the midpoint, then up. For example,
        // 600 to 200 moves through 400.
        long t = SystemClock.uptimeMillis();
        touch(a, t, MotionEvent.ACTION_DOWN, fromX, 240);
        touch(a, t, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 240);
        touch(a, t, MotionEvent.ACTION_UP, toX, 240);
    }

    private static void tap(Activity a, float x, float y) {
        // Down and up at the same point with no move between them.
        long t = SystemClock.uptimeMillis();
        touch(a, t, MotionEvent.ACTION_DOWN, x, y);
        touch(a, t, MotionEvent.ACTION_UP, x, y);
    }

    private static void drag(Activity a, float x1, float y1, float x2, float y2) {
        // The drag jumps to the end point in a single move, then lifts there.
        long t = SystemClock.uptimeMillis();
        touch(a, t, MotionEvent.ACTION_DOWN, x1, y1);
        touch(a, t, MotionEvent.ACTION_MOVE, x2, y2);
        touch(a, t, MotionEvent.ACTION_UP, x2, y2);
    }

    private static void touch(Activity a, long downTime, int action, float x, float y) {
        // All events of a gesture share downTime; eventTime is the current uptime, and metaState
        // is 0.
        MotionEvent e = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, x, y, 0);
        a.dispatchTouchEvent(e);
        // Returns the obtained event to the pool once dispatch has returned.
        e.recycle();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static double speed(Activity a) {
        // The K/s suffix is stripped and the rest is parsed as a number.
        return Double.parseDouble(text(a, R.id.tv_speed).replace("K/s", ""));
    }

    /**
     * The screen as the phone shows it. Robolectric draws no TextureView content, so the picture
     * the monitor shows is drawn in its place, under the views that lie over it; then any popup.
     */
    private static File screen(Activity a, String name) throws Exception {
        View decor = a.getWindow().getDecorView();
        Bitmap shot = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(shot);
        // The view tree is drawn first; the monitor's area comes out without video.
        decor.draw(c);
        VideoMonitor monitor = a.findViewById(R.id.monitor);
        int[] at = new int[2];
        monitor.getLocationInWindow(at);
        // The frame comes from the first camera's Snapshot. When that is null, the monitor's area
        // is left as drawn.
        Bitmap video = DeviceFragment.CameraList.get(0).Snapshot(a, null);
        if (video != null) {
            c.drawBitmap(video, null, new Rect(at[0], at[1], at[0] + monitor.getWidth(), at[1] + monitor.getHeight()), null);
        }
        // Walks from the monitor up to the decor. At each level, the siblings after it in child
        // order lie on top, so they are redrawn over the video at their window positions.
        for (View v = monitor; v != decor; v = (View) v.getParent()) {
            ViewGroup g = (ViewGroup) v.getParent();
            for (int i = g.indexOfChild(v) + 1; i < g.getChildCount(); i++) {
                View over = g.getChildAt(i);
                // Only VISIBLE views are redrawn.
                if (over.getVisibility() != View.VISIBLE) continue;
                over.getLocationInWindow(at);
                c.save();
                c.translate(at[0], at[1]);
                over.draw(c);
                c.restore();
            }
        }
        PopupWindow p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        if (p != null && p.isShowing()) {
            View root = p.getContentView().getRootView();
            // A popup width or height that is not positive, as with MATCH_PARENT or WRAP_CONTENT,
            // is replaced by the full screen size.
            root.measure(View.MeasureSpec.makeMeasureSpec(p.getWidth() > 0 ? p.getWidth() : shot.getWidth(), View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(p.getHeight() > 0 ? p.getHeight() : shot.getHeight(), View.MeasureSpec.EXACTLY));
            root.layout(0, 0, root.getMeasuredWidth(), root.getMeasuredHeight());
            c.save();
            // The popup is centred; for example, a 400x200 popup on 800x480 lands at (200,140).
            c.translate((shot.getWidth() - root.getWidth()) / 2f, (shot.getHeight() - root.getHeight()) / 2f);
            root.draw(c);
            c.restore();
        }
        // The path is relative to the working directory; the PNG is written at quality 100 and its
        // File is returned.
        File file = new File("target/screens/" + name + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
