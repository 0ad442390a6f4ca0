/*
 * Stand-in for the cameras out on the network: the registry of simulated cameras the camera SDK
 * stand-in connects to by UID. Tests and the cloud stand-in add cameras here; the system property
 * "simcam.cameras" ("UID:password;UID:password") seeds it.
 */
package com.tutk.IOTC.sim;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class SimCameras {
    private static final Map<String, SimCamera> CAMERAS = new LinkedHashMap<>();
    private static boolean seeded;

    private SimCameras() {
    }

    /** Adds a camera, or gives the one with this UID a new password. */
    public static SimCamera add(String uid, String password) {
        synchronized (SimSession.LOCK) {
            SimCamera c = get(uid);
            if (c == null) {
                c = new SimCamera(uid, password);
                CAMERAS.put(uid, c);
            }
            c.password = password;
            return c;
        }
    }

    public static SimCamera get(String uid) {
        synchronized (SimSession.LOCK) {
            if (!seeded) {
                seeded = true;
                for (String entry : System.getProperty("simcam.cameras", "").split(";")) {
                    String[] p = entry.trim().split(":", 2);
                    if (p.length == 2 && !p[0].isEmpty()) {
                        CAMERAS.put(p[0], new SimCamera(p[0], p[1]));
                    }
                }
            }
            return CAMERAS.get(uid);
        }
    }

    /** Takes a camera off the network for good. */
    public static void remove(String uid) {
        synchronized (SimSession.LOCK) {
            SimCamera c = get(uid);
            if (c != null) {
                c.setOnline(false);
                CAMERAS.remove(uid);
            }
        }
    }

    public static List<SimCamera> all() {
        synchronized (SimSession.LOCK) {
            get("");
            return new ArrayList<>(CAMERAS.values());
        }
    }
}
