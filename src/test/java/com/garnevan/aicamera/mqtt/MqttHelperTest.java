/*
 * Drives the MQTT helper against the broker with two simulated cameras answering. The test
 * registers itself on the default EventBus, so the reconnect event sets connected and each
 * incoming message, parsed as DeviceOnline JSON, lands in status keyed by UID. Both subscribers
 * run on the main thread, so they are reached only while waitFor pumps the main looper. Order
 * matters: the broker host is set and the cameras added before init, each topic is subscribed
 * before CHECK is published to it, and the finally block unregisters, disconnects and removes the
 * cameras whatever failed.
 */
package com.garnevan.aicamera.mqtt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.garnevan.aicamera.TestEnv;
import com.garnevan.aicamera.base.BaseApplication;
import com.garnevan.aicamera.base.BaseUrl;
import com.garnevan.aicamera.bean.DeviceOnline;
import com.garnevan.aicamera.eventBusEvent.MqttReconnectMessageEvent;
import com.garnevan.aicamera.utils.Tools;
import com.google.gson.Gson;
import com.tutk.IOTC.sim.SimCameras;

import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.function.BooleanSupplier;

/** MqttHelper on the broker, used as DeviceFragment uses it, with simulated cameras answering. */
@RunWith(RobolectricTestRunner.class)
public class MqttHelperTest {
    /**
     * Latest reported state per camera UID, written only by onMessage; a later answer for the same
     * UID replaces the earlier one.
     */
    private final Map<String, DeviceOnline> status = new HashMap<>();
    /**
     * Set by onReconnect; the test polls it instead of asking the helper whether it is connected.
     */
    private boolean connected;

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onReconnect(MqttReconnectMessageEvent event) {
        // Sticky delivery means a connect event posted before registration still reaches this
        // subscriber.
        connected = true;
        // Removing the sticky copy keeps it from being delivered again to a subscriber that
        // registers later.
        EventBus.getDefault().removeStickyEvent(event);
    }

    /** As DeviceFragment.messageEventBus: the payload is a DeviceOnline JSON. */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onMessage(MqttMessage msg) {
        // The payload's text is the JSON, so a malformed message would throw here on the main
        // thread.
        DeviceOnline d = new Gson().fromJson(msg.toString(), DeviceOnline.class);
        status.put(d.getUID(), d);
        EventBus.getDefault().removeStickyEvent(msg);
    }

    @Test
    public void camerasAnswerCheckAndPrivacy() throws Exception {
        TestEnv.hostMqtt();
        String a = uid(), b = uid();
        SimCameras.add(a, "pw");
        SimCameras.add(b, "pw");
        // Registered before init so the connect event and the first answers cannot be missed,
        // although sticky delivery would also replay them.
        EventBus.getDefault().register(this);
        try {
            // A random client id keeps this client from clashing with another connection that uses
            // the same broker.
            MqttHelper.getInstance().init(BaseApplication.getInstance(), BaseUrl.sMqttUrl, "test-" + uid(), BaseUrl.userName, BaseUrl.password);
            assertTrue("connected", waitFor(() -> connected));
            // Subscribing to /PUB/<uid> first is what lets the CHECK answer on that topic reach
            // onMessage.
            for (String uid : new String[]{a, b}) { // DeviceFragment.getMqtt
                MqttHelper.getInstance().subscribe("/PUB/" + uid, 2);
                MqttHelper.getInstance().publish(uid, "CHECK", false);
            }
            assertTrue("both answer CHECK", waitFor(() -> status.containsKey(a) && status.containsKey(b)));
            assertEquals("ONLINE", status.get(b).getSTATE());
            // YSGN reads "0" right after CHECK, so privacy starts off and the toggles below show a
            // real change.
            assertEquals("0", status.get(a).getYSGN());

            // The command carries the value 1 and the current 24-hour time; the camera answers
            // with a new state message.
            MqttHelper.getInstance().publish(a, "UGNKG,1,YSGN," + Tools.get24NowTime());
            assertTrue("privacy on", waitFor(() -> "1".equals(status.get(a).getYSGN())));
            // The camera's own state is checked too, so the change is known to have reached it and
            // not only the app side.
            assertEquals("1", SimCameras.get(a).state.get("YSGN"));
            MqttHelper.getInstance().publish(a, "UGNKG,0,YSGN," + Tools.get24NowTime());
            assertTrue("privacy off", waitFor(() -> "0".equals(status.get(a).getYSGN())));

            SimCameras.get(b).setOnline(false);
            // Dropping b's earlier entry means only a fresh answer could satisfy the wait below.
            status.remove(b);
            MqttHelper.getInstance().publish(b, "CHECK", false);
            // The short 1500 ms wait runs to its end when nothing comes; a false result proves
            // silence over that time.
            assertFalse("an offline camera is silent", waitFor(() -> status.containsKey(b), 1500));
        } finally {
            EventBus.getDefault().unregister(this);
            MqttHelper.getInstance().disconnect();
            SimCameras.remove(a);
            SimCameras.remove(b);
        }
    }

    private static String uid() {
        // "SIM" plus 32 hex digits is cut to 20 characters, leaving "SIM" and 17 upper-case hex
        // digits, for example SIM3F2A9C... with 20 characters in all.
        return ("SIM" + UUID.randomUUID().toString().replace("-", "")).substring(0, 20).toUpperCase();
    }

    private static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
        return waitFor(condition, 15000);
    }

    /**
     * Polls every 20 ms until the deadline and returns false on timeout instead of failing, so
     * callers choose between assertTrue and assertFalse.
     */
    private static boolean waitFor(BooleanSupplier condition, long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            // Runs main-looper tasks queued by EventBus from the MQTT thread; without it the MAIN
            // subscribers would never run and every wait would time out.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return true;
            Thread.sleep(20);
        }
        return false;
    }
}
