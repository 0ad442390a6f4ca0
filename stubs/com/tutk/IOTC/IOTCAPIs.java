/*
 * Stand-in for the camera SDK's native IOTC layer (IOTCAPIs): sessions to the simulated cameras of
 * com.tutk.IOTC.sim, found by UID in SimCameras, instead of peer-to-peer links over the network.
 */
package com.tutk.IOTC;

import com.tutk.IOTC.sim.SimCamera;
import com.tutk.IOTC.sim.SimCameras;
import com.tutk.IOTC.sim.SimSession;

public class IOTCAPIs {
    static final int IOTC_ER_UNLICENSE = -10, IOTC_ER_NOT_INITIALIZED = -12, IOTC_ER_INVALID_SID = -14,
            IOTC_ER_UNKNOWN_DEVICE = -15, IOTC_ER_EXCEED_MAX_SESSION = -18, IOTC_ER_SESSION_NO_FREE_CHANNEL = -31;
    static final int MAX_SESSIONS = 128;
    private static final SimSession[] sessions = new SimSession[MAX_SESSIONS];
    private static int initCount, nextSid;

    /** Counted: every call needs its IOTC_DeInitialize before the sessions are closed. */
    public static int IOTC_Initialize2(int udpPort) {
        synchronized (SimSession.LOCK) {
            initCount++;
            return 0;
        }
    }

    public static void IOTC_DeInitialize() {
        synchronized (SimSession.LOCK) {
            if (initCount > 0 && --initCount == 0) {
                for (int sid = 0; sid < MAX_SESSIONS; sid++) {
                    IOTC_Session_Close(sid);
                }
            }
        }
    }

    /** The SDK licence is never granted. */
    public static int TUTK_SDK_Set_License_Key(String key) {
        return IOTC_ER_UNLICENSE;
    }

    public static int IOTC_Get_SessionID() {
        synchronized (SimSession.LOCK) {
            if (initCount == 0) {
                return IOTC_ER_NOT_INITIALIZED;
            }
            for (int i = 0; i < MAX_SESSIONS; i++) {
                int sid = (nextSid + i) % MAX_SESSIONS;
                if (sessions[sid] == null) {
                    sessions[sid] = new SimSession(sid);
                    nextSid = sid + 1;
                    return sid;
                }
            }
            return IOTC_ER_EXCEED_MAX_SESSION;
        }
    }

    /** Connects a reserved session id to the camera with this UID; a failure releases the id. */
    public static int IOTC_Connect_ByUID_Parallel(String uid, int sid) {
        synchronized (SimSession.LOCK) {
            if (initCount == 0) {
                return IOTC_ER_NOT_INITIALIZED;
            }
            SimSession s = session(sid);
            if (s == null || s.camera != null) {
                return IOTC_ER_INVALID_SID;
            }
            SimCamera camera = uid == null ? null : SimCameras.get(uid);
            int result = camera == null ? IOTC_ER_UNKNOWN_DEVICE : camera.accept(s);
            if (result < 0) {
                sessions[sid] = null;
                return result;
            }
            return sid;
        }
    }

    /** Connecting is immediate here, so this only releases an id that is reserved but not connected. */
    public static void IOTC_Connect_Stop_BySID(int sid) {
        synchronized (SimSession.LOCK) {
            SimSession s = session(sid);
            if (s != null && s.camera == null) {
                sessions[sid] = null;
            }
        }
    }

    public static int IOTC_Session_Check(int sid, St_SInfo info) {
        synchronized (SimSession.LOCK) {
            SimSession s = session(sid);
            if (s == null || s.camera == null) {
                return IOTC_ER_INVALID_SID;
            }
            if (s.closeCode != 0) {
                return s.closeCode;
            }
            // 2: LAN, 0: peer to peer
            info.Mode = (byte) ("1".equals(s.camera.state.get("SET_LAN_MODE")) ? 2 : 0);
            return 0;
        }
    }

    public static void IOTC_Session_Close(int sid) {
        synchronized (SimSession.LOCK) {
            SimSession s = session(sid);
            if (s == null) {
                return;
            }
            sessions[sid] = null;
            if (s.camera != null) {
                s.camera.leave(s);
            }
            RDTAPIs.close(s);
            SimSession.LOCK.notifyAll();
        }
    }

    public static int IOTC_Session_Get_Free_Channel(int sid) {
        synchronized (SimSession.LOCK) {
            SimSession s = session(sid);
            if (s == null || s.camera == null || s.closeCode != 0) {
                return IOTC_ER_INVALID_SID;
            }
            for (int ch = 1; ch < SimSession.CHANNELS; ch++) {
                if (!s.channelOn[ch] && s.av[ch] == null && s.peer[ch] == null) {
                    s.channelOn[ch] = true;
                    return ch;
                }
            }
            return IOTC_ER_SESSION_NO_FREE_CHANNEL;
        }
    }

    public static void IOTC_Session_Channel_OFF(int sid, int channel) {
        synchronized (SimSession.LOCK) {
            SimSession s = session(sid);
            if (s != null && channel > 0 && channel < SimSession.CHANNELS) {
                s.channelOn[channel] = false;
            }
        }
    }

    /** The session with this id, connected or only reserved; null if there is none. */
    static SimSession session(int sid) {
        return sid >= 0 && sid < MAX_SESSIONS ? sessions[sid] : null;
    }
}
