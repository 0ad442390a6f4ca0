package com.garnevan.aicamera;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.eclipse.paho.android.service.MqttService;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import standin.camera.CameraMqtt;
import standin.cloud.CloudServer;

/** Shared test plumbing: the cloud stand-in on loopback, the looper, the started activities and the screen. */
public final class TestEnv {
    public static final CloudServer CLOUD = new CloudServer();

    static {
        try {
            System.setProperty("aicamera.server", CLOUD.start(0));
            System.setProperty("aicamera.mqtt", "tcp://127.0.0.1:1883");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private TestEnv() {
    }

    /** Runs the main looper (its clock keeping pace with real time) until the app starts an activity (network replies arrive on other threads). */
    public static Intent waitForStartedActivity(long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null) return next;
            Thread.sleep(20);
        }
        return null;
    }

    /** Runs the main looper for a while, so that replies from the stand-ins are delivered. */
    public static void settle(long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * MQTT for this test's application: the simulated cameras answer on the broker (started once),
     * and binding to Paho's MqttService reaches a real MqttService created here.
     */
    public static void hostMqtt() throws Exception {
        CameraMqtt.start(System.getProperty("aicamera.mqtt"));
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, MqttService.class);
        MqttService service = Robolectric.buildService(MqttService.class, intent).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MqttService.class), service.onBind(intent));
    }

    public static <T extends Activity> ActivityController<T> open(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup();
    }

    /** The texts and hints of the visible text views, in layout order. */
    public static List<String> texts(View root) {
        List<String> out = new ArrayList<>();
        collect(root, out);
        return out;
    }

    private static void collect(View v, List<String> out) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView) {
            TextView t = (TextView) v;
            if (t.getText().length() > 0) out.add(t.getText().toString());
            else if (t.getHint() != null && t.getHint().length() > 0) out.add("[" + t.getHint() + "]");
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) collect(g.getChildAt(i), out);
        }
    }

    /** Lays the window out at phone size and saves it as a PNG under target/screens/. */
    public static File savePng(Activity activity, String name) throws Exception {
        View decor = activity.getWindow().getDecorView();
        decor.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File file = new File("target/screens/" + name + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** Runs the main looper until the condition holds (replies from the stand-ins arrive on other threads); false on timeout. */
    public static boolean waitUntil(java.util.function.BooleanSupplier condition, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) return true;
            Thread.sleep(20);
        }
        return false;
    }

    /**
     * Android delivers an explicit broadcast to a receiver declared in the manifest; Robolectric's host registers
     * none. Registers one instance of each receiver the app's manifest declares, so such broadcasts reach them.
     */
    public static void hostReceivers() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        android.content.pm.PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(),
                android.content.pm.PackageManager.GET_RECEIVERS);
        for (android.content.pm.ActivityInfo r : info.receivers) {
            Object receiver = Class.forName(r.name).getDeclaredConstructor().newInstance();
            app.registerReceiver((android.content.BroadcastReceiver) receiver, new android.content.IntentFilter(),
                    r.exported ? android.content.Context.RECEIVER_EXPORTED : android.content.Context.RECEIVER_NOT_EXPORTED);
        }
    }

    /**
     * EventBus is one per process: screens that earlier tests left open stay registered on it and answer this
     * test's events (their device tab reloads on a login and publishes on this test's MQTT client). Call before
     * the test opens its first screen: unregisters them and drops the sticky events they left. Robolectric
     * empties the main looper after each test, so a camera thread's event queued for the main thread just before
     * an earlier test ended loses its message, and the bus would deliver no such event again; a new message
     * restarts that delivery.
     */
    @SuppressWarnings("unchecked")
    public static void dropEarlierSubscribers() throws Exception {
        org.greenrobot.eventbus.EventBus bus = org.greenrobot.eventbus.EventBus.getDefault();
        java.lang.reflect.Field subscribers = bus.getClass().getDeclaredField("typesBySubscriber");
        subscribers.setAccessible(true);
        for (Object s : new ArrayList<>(((java.util.Map<Object, ?>) subscribers.get(bus)).keySet())) bus.unregister(s);
        bus.removeAllStickyEvents();
        java.lang.reflect.Field poster = bus.getClass().getDeclaredField("mainThreadPoster");
        poster.setAccessible(true);
        android.os.Handler main = (android.os.Handler) poster.get(bus);
        main.sendMessage(main.obtainMessage());
    }

    /** This sandbox's cloud stand-in: test classes in another Robolectric sandbox have their own TestEnv. */
    private static final String SERVER = System.getProperty("aicamera.server");

    /** Points the app at this sandbox's cloud stand-in again, after another sandbox's TestEnv moved the property. */
    public static void useOwnCloud() {
        System.setProperty("aicamera.server", SERVER);
        com.garnevan.aicamera.base.BaseUrl.setServerIPAddress(null);
    }
}
