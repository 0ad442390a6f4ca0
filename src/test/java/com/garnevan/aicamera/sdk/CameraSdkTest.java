/*
 * Runs the TUTK camera layer against simulated cameras the way the app's screens use it. It covers
 * connection states reported to an app-style listener and to the device tab's sticky event, text
 * commands that change one camera and come back as replies, and a preview player that turns video
 * into bitmaps. Each camera is added to SimCameras with a password derived from its UID and a
 * fixed user id, then connected through connect(). tearDown stops and disconnects every camera and
 * removes it from SimCameras around shutting the IOTC layer down. Tests wait by polling lists the
 * listener fills.
 */
package com.garnevan.aicamera.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.garnevan.aicamera.TestEnv;
import com.garnevan.aicamera.base.Constants;
import com.garnevan.aicamera.eventBusEvent.BaseEventBusMsgEvent;
import com.garnevan.aicamera.eventBusEvent.ChangeConnectStateMessageEvent;
import com.garnevan.aicamera.eventBusEvent.DeviceFragmentRetrieveVideosMessageEvent;
import com.garnevan.aicamera.eventBusEvent.LiveViewActivityDisplayMessageEvent;
import com.garnevan.aicamera.eventBusEvent.LiveViewActivityToggleResolutionMessageEvent;
import com.garnevan.aicamera.mqtt.MqttHelper;
import com.garnevan.aicamera.utils.Tools;
import com.tutk.IOTC.Camera;
import com.tutk.IOTC.VideoMonitor;
import com.tutk.IOTC.sim.SimCameras;
import com.tutk.MyIOTC.MyCamera;
import com.tutk.MyIOTC.MyIRegisterIOTCListener;
import com.tutk.MyIOTC.VideoPlayer;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

/** The camera SDK layer as the device tab, its card player and the live view drive it, on simulated cameras. */
@RunWith(RobolectricTestRunner.class)
public class CameraSdkTest {
    /**
     * Fixed user id from which every simulated camera's password is derived with
     * Tools.tutukPassWord.
     */
    private static final String USER_ID = "4711";
    /**
     * Supplies the last digit of each UID, so UIDs made one after another in the same nanosecond
     * still differ.
     */
    private static int count;
    /**
     * Every MyCamera a test builds, stopped and disconnected in tearDown.
     */
    private final List<MyCamera> cameras = new ArrayList<>();
    /**
     * UIDs added to SimCameras, removed again in tearDown.
     */
    private final List<String> uids = new ArrayList<>();
    private Application app;

    @Before
    public void setUp() throws Exception {
        TestEnv.dropEarlierSubscribers();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        for (MyCamera c : cameras) {
            // Each camera's channel 0 is stopped and its session closed before TK_unInitIOTC shuts
            // the layer down.
            c.TK_stop(0);
            c.TK_disconnect();
        }
        Camera.TK_unInitIOTC();
        for (String uid : uids) SimCameras.remove(uid);
        // Clears sticky events so this test's connection state and pictures do not reach the next
        // test.
        EventBus.getDefault().removeAllStickyEvents();
    }

    @Test
    public void twoCamerasConnectAndAWrongPasswordOrUnknownUidGetsItsState() throws Exception {
        Heard front = connect(addCamera()), back = connect(addCamera());
        // Session and channel: 1 connecting, then 2 connected, to the app's listener and the device tab.
        assertTrue("front connects", TestEnv.waitUntil(() -> front.sessions.contains(2) && front.channels.contains(2), 5000));
        assertTrue("back connects", TestEnv.waitUntil(() -> back.sessions.contains(2) && back.channels.contains(2), 5000));
        for (Heard h : new Heard[]{front, back}) {
            assertEquals(List.of(1, 2), h.sessions);
            assertTrue(h.camera.isSessionConnected());
            assertTrue(h.camera.TK_isChannelConnected(0));
        }
        // Each camera gets its own session id.
        assertNotEquals(front.camera.getmSID(), back.camera.getmSID());
        // The sticky state event holds the latest state; with both cameras up it is 2.
        assertEquals(2, EventBus.getDefault().getStickyEvent(ChangeConnectStateMessageEvent.class).state);

        // A wrong password opens the session but the channel is refused: 5, which the device tab shows as
        // "wrong password". An unknown UID gets no session: 4, "unknown device".
        Heard wrong = connect(uids.get(0), "0123456789abcdef");
        assertTrue("wrong password", TestEnv.waitUntil(() -> wrong.sessions.contains(2) && wrong.channels.contains(5), 5000));
        assertEquals(List.of(1, 2), wrong.sessions);
        assertFalse(wrong.camera.TK_isChannelConnected(0));
        // A fresh UID never added to SimCameras, with the password that is valid for the front
        // camera.
        Heard unknown = connect(uid(), Tools.tutukPassWord(uids.get(0), USER_ID));
        assertTrue("unknown UID", TestEnv.waitUntil(() -> unknown.sessions.contains(4), 5000));
        assertEquals(List.of(1, 4), unknown.sessions);
        assertFalse(unknown.camera.isSessionConnected());
        // The failed lookup replaces the sticky state, now 4.
        assertEquals(4, EventBus.getDefault().getStickyEvent(ChangeConnectStateMessageEvent.class).state);
        assertTrue("the others stay connected", front.camera.TK_isChannelConnected(0) && back.camera.TK_isChannelConnected(0));
    }

    @Test
    public void textCommandsChangeEachCameraAndTheirRepliesReachTheListeners() throws Exception {
        Heard front = connect(addCamera()), back = connect(addCamera());
        // As the settings screen turns the LED off, and the device card turns privacy on.
        send(front, "TURNOFF_LED,1");
        assertTrue("LED off", TestEnv.waitUntil(() -> "0".equals(SimCameras.get(front.uid).state.get("LED")), 5000));
        // The reply carries the camera's new LED value.
        assertEquals("0", reply(front).getString("LED"));
        // The same change arrives as a sticky "deviceStatue" event whose JSON names the camera by
        // UID.
        BaseEventBusMsgEvent sticky = EventBus.getDefault().getStickyEvent(BaseEventBusMsgEvent.class);
        assertEquals("deviceStatue", sticky.getType());
        JSONObject status = (JSONObject) sticky.getObject();
        assertEquals(front.uid, status.getString("UID"));
        assertEquals("0", status.getString("LED"));

        // The privacy command carries the phone's current time in 24-hour form from
        // Tools.get24NowTime.
        send(back, "UGNKG,1,YSGN," + Tools.get24NowTime());
        assertTrue("privacy on", TestEnv.waitUntil(() -> "1".equals(SimCameras.get(back.uid).state.get("YSGN")), 5000));
        assertEquals("1", reply(back).getString("YSGN"));
        // Each command changes only its own camera: back's LED and front's privacy flag keep their
        // values.
        assertEquals("1", SimCameras.get(back.uid).state.get("LED"));
        assertEquals("0", SimCameras.get(front.uid).state.get("YSGN"));
    }

    @Test
    public void videoArrivesAsPicturesThoughTheLicenceIsRefused() throws Exception {
        // The live view checks the licence before it connects; the check is refused and it goes on.
        MyCamera.checkLicenseKey(app);
        // getBoolean defaults to true here, so false proves the refused check was written to the
        // SDK's preferences.
        assertFalse(app.getSharedPreferences("tutk_sdk", 0).getBoolean(Camera.KEY_CHECK_PASSED, true));

        String uid = addCamera();
        MyCamera camera = new MyCamera(app, "Hall", uid, Constants.DEVICE_NAME, Tools.tutukPassWord(uid, USER_ID));
        cameras.add(camera);
        Shown shown = new Shown();
        EventBus.getDefault().register(shown);
        try {
            // As a camera card plays its preview.
            VideoPlayer player = new VideoPlayer(app);
            player.setPlayerView(new VideoMonitor(app));
            // Plays channel 0 into a VideoMonitor that is attached to no screen.
            player.startPlay(camera, 0, camera.getUUID(), uid);
            // Waits up to 10 s for the first display event and a resolution event reporting 720.
            assertTrue("first picture", TestEnv.waitUntil(() -> shown.displayed && shown.height == 720, 10000));
            Bitmap picture = camera.Snapshot(app, uid);
            assertEquals(1280, picture.getWidth());
            assertEquals(720, picture.getHeight());
            Set<Integer> bars = new HashSet<>();
            // Samples the middle row at x = 80, 240, …, 1200, the centres of eight 160 px bands;
            // at least 7 distinct colours must appear.
            for (int x = 80; x < 1280; x += 160) bars.add(picture.getPixel(x, 360));
            assertTrue("the camera's colour bars (one may be under its running line)", bars.size() >= 7);

            // Stopping leaves the last picture for the card.
            player.stopPlayAndReleaseMonitor();
            // Decoding the sticky event's bytes checks they form a complete image 1280 px wide.
            byte[] png = EventBus.getDefault().getStickyEvent(DeviceFragmentRetrieveVideosMessageEvent.class).photos;
            assertEquals(1280, BitmapFactory.decodeByteArray(png, 0, png.length).getWidth());
            // Stopping the player also ends the camera's session.
            assertFalse(camera.isSessionConnected());
        } finally {
            // Unregistered in finally, so a failed assertion does not leave it receiving events in
            // later tests.
            EventBus.getDefault().unregister(shown);
        }
    }

    // ---- cameras ----

    private String addCamera() {
        String uid = uid();
        SimCameras.add(uid, Tools.tutukPassWord(uid, USER_ID));
        uids.add(uid);
        return uid;
    }

    private static String uid() {
        // The UID is "SDKT" plus 16 zero-padded digits: nanoTime mod 10^12, times 10, plus count
        // mod 10. For 123456789012 and count 3 that gives "SDKT0001234567890123". The number has
        // at most 13 digits, so the padding always fills the 16.
        return String.format("SDKT%016d", System.nanoTime() % 1000000000000L * 10 + count++ % 10);
    }

    private Heard connect(String uid) {
        // Uses the correct password for the UID, derived as for every simulated camera.
        return connect(uid, Tools.tutukPassWord(uid, USER_ID));
    }

    /** As the device tab's cards connect a camera (DeviceRecycleAdapter.GetTutkStatue), with a listener of the app's kind. */
    private Heard connect(String uid, String password) {
        MyCamera camera = new MyCamera(app, "Cam", uid, Constants.DEVICE_NAME, password);
        cameras.add(camera);
        Heard heard = new Heard(camera, uid);
        // Both listeners are registered before TK_connect so the very first state is heard.
        camera.registerIOTCListener(heard);
        camera.TK_registerIOTCListener(camera.mSimpleIRegisterIOTCListener);
        camera.TK_connect(camera.getUID(), camera.getmAcc(), camera.getPassword());
        // Starts channel 0, whose result arrives through receiveChannelInfo.
        camera.TK_start(0);
        return heard;
    }

    private static void send(Heard h, String command) {
        // The command text is built by MqttHelper.publishTutk for this UID and sent as bytes on
        // channel 0 with I/O type 800.
        h.camera.TK_sendIOCtrlToChannel(0, 800, MqttHelper.getInstance().publishTutk(command, h.uid, true).getBytes());
    }

    /** The last text-command reply (0x321) the camera's listener heard. */
    private static JSONObject reply(Heard h) throws Exception {
        assertTrue("reply", TestEnv.waitUntil(() -> !h.replies.isEmpty(), 5000));
        // Returns the newest reply parsed as JSON; earlier replies stay in the list but are
        // ignored.
        return new JSONObject(h.replies.get(h.replies.size() - 1));
    }

    /** What one camera's MyIRegisterIOTCListener hears. */
    private static class Heard implements MyIRegisterIOTCListener {
        final MyCamera camera;
        final String uid;
        /**
         * Copy-on-write lists, so the test can poll them while callbacks may still append, without
         * ConcurrentModificationException.
         */
        final List<Integer> sessions = new CopyOnWriteArrayList<>(), channels = new CopyOnWriteArrayList<>();
        final List<String> replies = new CopyOnWriteArrayList<>();

        Heard(MyCamera camera, String uid) {
            this.camera = camera;
            this.uid = uid;
        }

        @Override
        public void receiveSessionInfo(MyCamera camera, int result) {
            // Skips a result equal to the previous one, so repeated reports of one state appear
            // once and exact lists such as [1, 2] or [1, 4] can be asserted.
            if (sessions.isEmpty() || sessions.get(sessions.size() - 1) != result) sessions.add(result);
        }

        @Override
        public void receiveChannelInfo(MyCamera camera, int avIndex, int result) {
            // Every channel result is kept, repeats included.
            channels.add(result);
        }

        @Override
        public void receiveIOCtrlData(MyCamera camera, int avIndex, int type, byte[] data) {
            // Only text-command replies are kept, decoded as UTF-8; String.trim also drops
            // trailing NUL bytes, since it removes every character up to U+0020.
            if (type == MyCamera.IOTYPE_TEXT_COMMAND_RESP) replies.add(new String(data, StandardCharsets.UTF_8).trim());
        }

        /**
         * The frame callbacks stay empty; these tests check only states and replies.
         */
        @Override
        public void receiveFrameInfo(MyCamera camera, int avIndex, long bitRate, int frameRate, int onlineNum, int frameCount, int incomplete) {
        }

        @Override
        public void receiveFrameData(MyCamera camera, int avIndex, Bitmap bmp) {
        }

        @Override
        public void receiveFrameFromDecode(MyCamera camera, int channel, byte[] frame, int width, int height, int format, int frameNo) {
        }

        @Override
        public void receiveExtraInfo(MyCamera camera, int session, int channel, int what, int extra) {
        }

        @Override
        public void receiveFrameAfterGLData(MyCamera camera, int avIndex, Bitmap bmp) {
        }
    }

    /** What the live view hears from MyCamera's video listener: the first picture and its height. */
    public static class Shown {
        /**
         * Volatile because event delivery and the polling in the test may run on different
         * threads.
         */
        volatile boolean displayed;
        volatile int height;

        @Subscribe
        public void onDisplay(LiveViewActivityDisplayMessageEvent e) {
            displayed = true;
        }

        @Subscribe
        public void onResolution(LiveViewActivityToggleResolutionMessageEvent e) {
            height = e.videoWidth; // the live view reads it as the height (SD_HEIGHT, HD_HEIGHT, FHD_HEIGHT)
        }
    }
}
