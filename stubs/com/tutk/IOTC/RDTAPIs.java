/*
 * Stand-in for the camera SDK's native RDT layer (RDTAPIs): reliable byte streams to the simulated
 * cameras (com.tutk.IOTC.sim) on an IOTC channel of a session, e.g. the record list after IOCtrl 512.
 */
package com.tutk.IOTC;

import com.tutk.IOTC.sim.SimRdt;
import com.tutk.IOTC.sim.SimSession;

import java.util.Arrays;

public class RDTAPIs {
    private static final int RDT_ER_NOT_INITIALIZED = -10000, RDT_ER_EXCEED_MAX_CHANNEL = -10002,
            RDT_ER_TIMEOUT = -10007, RDT_ER_INVALID_RDT_ID = -10008, RDT_ER_REMOTE_ABORT = -10010,
            RDT_ER_INVALID_ARG = -10014;
    private static final SimRdt[] channels = new SimRdt[128];
    private static int initCount, nextId;

    /** Counted like IOTC_Initialize2. */
    public static int RDT_Initialize() {
        synchronized (SimSession.LOCK) {
            initCount++;
            return 0;
        }
    }

    public static void RDT_DeInitialize() {
        synchronized (SimSession.LOCK) {
            if (initCount > 0 && --initCount == 0) {
                Arrays.fill(channels, null);
                SimSession.LOCK.notifyAll();
            }
        }
    }

    /** Waits up to timeoutMs for the camera to offer an RDT channel on this IOTC channel. */
    public static int RDT_Create(int sid, int timeoutMs, int channel) {
        synchronized (SimSession.LOCK) {
            if (initCount == 0) {
                return RDT_ER_NOT_INITIALIZED;
            }
            SimSession s = IOTCAPIs.session(sid);
            if (s == null || s.camera == null || channel < 0 || channel >= SimSession.CHANNELS) {
                return RDT_ER_INVALID_ARG;
            }
            long end = System.currentTimeMillis() + timeoutMs;
            while (!s.rdtPeer[channel]) {
                if (s.closeCode != 0 || IOTCAPIs.session(sid) != s) {
                    return RDT_ER_REMOTE_ABORT;
                }
                if (!AVAPIs.await(end)) {
                    return RDT_ER_TIMEOUT;
                }
            }
            for (int i = 0; i < channels.length; i++) {
                int id = (nextId + i) % channels.length;
                if (channels[id] == null) {
                    s.rdtPeer[channel] = false;
                    channels[id] = new SimRdt(s, channel);
                    nextId = id + 1;
                    return id;
                }
            }
            return RDT_ER_EXCEED_MAX_CHANNEL;
        }
    }

    public static void RDT_Destroy(int rdtId) {
        synchronized (SimSession.LOCK) {
            if (rdt(rdtId) != null) {
                channels[rdtId] = null;
                SimSession.LOCK.notifyAll();
            }
        }
    }

    /** Up to maxSize bytes the camera has sent, waiting up to timeoutMs for the first. */
    public static int RDT_Read(int rdtId, byte[] buf, int maxSize, int timeoutMs) {
        synchronized (SimSession.LOCK) {
            long end = System.currentTimeMillis() + timeoutMs;
            while (true) {
                SimRdt r = rdt(rdtId);
                if (r == null) {
                    return RDT_ER_INVALID_RDT_ID;
                }
                if (r.available() > 0) {
                    return r.read(buf, Math.min(maxSize, buf.length));
                }
                if (r.session.closeCode != 0) {
                    return RDT_ER_REMOTE_ABORT;
                }
                if (!AVAPIs.await(end)) {
                    return RDT_ER_TIMEOUT;
                }
            }
        }
    }

    public static int RDT_Write(int rdtId, byte[] buf, int size) {
        synchronized (SimSession.LOCK) {
            SimRdt r = rdt(rdtId);
            if (r == null) {
                return RDT_ER_INVALID_RDT_ID;
            }
            if (r.session.closeCode != 0) {
                return RDT_ER_REMOTE_ABORT;
            }
            r.write(Arrays.copyOf(buf, size));
            return size;
        }
    }

    /**
     * This stub leaves the status struct unfilled, unlike the SDK, which fills it with the
     * channel's state; here only the return value tells whether the RDT id is still open.
     */
    public static int RDT_Status_Check(int rdtId, St_RDT_Status status) {
        synchronized (SimSession.LOCK) {
            return rdt(rdtId) == null ? RDT_ER_INVALID_RDT_ID : 0;
        }
    }

    /** The session is gone: its RDT channels with it (called with the lock held). */
    static void close(SimSession s) {
        for (int i = 0; i < channels.length; i++) {
            if (channels[i] != null && channels[i].session == s) {
                channels[i] = null;
            }
        }
    }

    private static SimRdt rdt(int id) {
        return id >= 0 && id < channels.length ? channels[id] : null;
    }
}
