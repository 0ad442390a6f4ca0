/*
 * Stand-in for one IOTC session of the camera SDK's native layer: the link between the app and a
 * simulated camera, with its 32 IOTC channels. All sessions, channels and cameras are guarded by
 * LOCK, and every blocking SDK call waits on it.
 */
package com.tutk.IOTC.sim;

public class SimSession {
    public static final Object LOCK = new Object();
    public static final int CHANNELS = 32;

    public final int sid;
    /** Null while the id is only reserved (IOTC_Get_SessionID). */
    public SimCamera camera;
    /** 0 while usable; the IOTC error code once the camera side ended it. */
    public int closeCode;
    public final boolean[] channelOn = new boolean[CHANNELS];
    /** The app's AV endpoints, one per IOTC channel. */
    public final SimChannel[] av = new SimChannel[CHANNELS];
    /** What the camera offers on a channel: a record file (byte[]) or its speaker client (TRUE). */
    public final Object[] peer = new Object[CHANNELS];
    /** Channels on which the camera waits for an RDT channel (after IOCtrl 512). */
    public final boolean[] rdtPeer = new boolean[CHANNELS];
    /** avClientExit / avServExit requests that abort a waiting start. */
    public final boolean[] exit = new boolean[CHANNELS];

    public SimSession(int sid) {
        this.sid = sid;
    }

    /** Ends the session from the camera side (called with LOCK held). */
    void closeByCamera(int code) {
        closeCode = code;
        LOCK.notifyAll();
    }
}
