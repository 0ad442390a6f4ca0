/*
 * Stand-in for the camera SDK's native AV layer (AVAPIs): AV channels on the IOTC sessions of the
 * simulated cameras (com.tutk.IOTC.sim). An AV index is sid + IOTC channel * 128. The app is an AV
 * client of the camera on channel 0 (and on the channel of a record file), and an AV server for
 * talk-back on a free channel that the camera joins after IOCtrl 848.
 */
package com.tutk.IOTC;

import com.tutk.IOTC.sim.SimChannel;
import com.tutk.IOTC.sim.SimSession;

import java.util.ArrayList;
import java.util.Arrays;

public class AVAPIs {
    public static final int AV_ER_MEM_INSUFF = -20003;
    public static final int AV_ER_INVALID_SID = -20010;
    public static final int AV_ER_DATA_NOREADY = SimChannel.ER_DATA_NOREADY;
    public static final int AV_ER_INCOMPLETE_FRAME = -20013;
    public static final int AV_ER_LOSED_THIS_FRAME = -20014;
    public static final int AV_ER_SESSION_CLOSE_BY_REMOTE = -20015;
    public static final int AV_ER_REMOTE_TIMEOUT_DISCONNECT = -20016;
    private static final int AV_ER_INVALID_ARG = -20000, AV_ER_EXCEED_MAX_SIZE = -20006,
            AV_ER_WRONG_VIEWACCorPWD = -20009, AV_ER_TIMEOUT = -20011, AV_ER_SERVER_EXIT = -20017,
            AV_ER_CLIENT_EXIT = -20018, AV_ER_NOT_INITIALIZED = -20019, AV_ER_IOTC_CHANNEL_IN_USED = -20027;
    /** Service type the camera reports: bit 4096 = talk-back in ADPCM. */
    private static final int SERVICE_TYPE = 0x1000;
    private static int initCount;

    public interface avPasswordAuthFn {
        int password_auth(String account, String[] password);
    }

    public interface avTokenAuthFn {
        int token_auth(String token, String[] password);
    }

    public interface avTokenRequestFn {
        int token_request(int avIndex, String identity, String identityDescription, String[] token);
    }

    public interface avTokenDeleteFn {
        int token_delete(int avIndex, String token);
    }

    public interface avIdentityArrayRequestFn {
        void identity_array_request(int avIndex, ArrayList<St_AvIdentity> identities, int[] result);
    }

    public interface avAbilityRequestFn {
        void ability_request(int avIndex, String[] ability);
    }

    public interface avChangePasswordRequestFn {
        int change_password_request(int avIndex, String account, String oldPassword, String newPassword, String newAuthKey);
    }

    public static int avInitialize(int maxChannels) {
        synchronized (SimSession.LOCK) {
            initCount++;
            return maxChannels;
        }
    }

    public static void avDeInitialize() {
        synchronized (SimSession.LOCK) {
            if (initCount > 0 && --initCount == 0) {
                for (int sid = 0; sid < IOTCAPIs.MAX_SESSIONS; sid++) {
                    SimSession s = IOTCAPIs.session(sid);
                    if (s != null) {
                        Arrays.fill(s.av, null);
                    }
                }
                SimSession.LOCK.notifyAll();
            }
        }
    }

    /** The camera checks the password only; servType[0] gets its service type. */
    public static int avClientStart2(int sid, String account, String password, int timeoutSec, int[] servType,
                                     int channel, int[] resend) {
        // resend is never written in this stub, unlike the SDK, which reports in resend[0] whether
        // resend is on for the channel.
        int avIndex = start(sid, channel, timeoutSec, false, password);
        if (avIndex >= 0) {
            servType[0] = SERVICE_TYPE;
        }
        return avIndex;
    }

    public static int avClientStartEx(St_AVClientStartInConfig in, St_AVClientStartOutConfig out) {
        // The out config is left untouched here, unlike the SDK, which fills it with values such
        // as the service type and the resend flag.
        return start(in.iotc_session_id, in.iotc_channel_id, in.timeout_sec, false, in.password_or_token);
    }

    public static void avClientStop(int avIndex) {
        stop(avIndex, false);
    }

    /** Aborts an avClientStart that waits on this session and channel. */
    public static void avClientExit(int sid, int channel) {
        exit(sid, channel);
    }

    public static int avServStart2(int sid, String account, String password, int timeoutSec, int servType, int channel) {
        // account and password are ignored here, so any joining speaker is accepted, unlike the
        // SDK, where the server checks the client's credentials against them.
        return start(sid, channel, timeoutSec, true, null);
    }

    public static int avServStart3(int sid, String account, String password, int timeoutSec, int servType, int channel,
                                   String authKey) {
        return start(sid, channel, timeoutSec, true, null);
    }

    public static int avServStartEx(St_AVServStartInConfig in, St_AVServStartOutConfig out) {
        return start(in.iotc_session_id, in.iotc_channel_id, in.timeout_sec, true, null);
    }

    public static void avServStop(int avIndex) {
        stop(avIndex, true);
    }

    public static void avServExit(int sid, int channel) {
        exit(sid, channel);
    }

    public static int avServResetBuffer(int avIndex, int target, int timeoutMs) {
        // target and timeoutMs are ignored and no buffer is reset in this stub, unlike the SDK,
        // which clears the channel's pending send data; this only checks that the index is open.
        synchronized (SimSession.LOCK) {
            return channel(avIndex) == null ? AV_ER_INVALID_SID : 0;
        }
    }

    /**
     * Waits (up to timeoutSec) for the camera's side of the channel: it serves channel 0 itself,
     * other channels once it offers a record file on them; a server waits for its speaker to join.
     */
    private static int start(int sid, int channel, int timeoutSec, boolean server, String password) {
        synchronized (SimSession.LOCK) {
            if (initCount == 0) {
                return AV_ER_NOT_INITIALIZED;
            }
            SimSession s = IOTCAPIs.session(sid);
            if (s == null || s.camera == null) {
                return AV_ER_INVALID_SID;
            }
            if (channel < 0 || channel >= SimSession.CHANNELS) {
                return AV_ER_INVALID_ARG;
            }
            s.exit[channel] = false;
            long end = System.currentTimeMillis() + timeoutSec * 1000L;
            while (server ? s.peer[channel] != Boolean.TRUE : channel != 0 && !(s.peer[channel] instanceof byte[])) {
                if (s.exit[channel]) {
                    return server ? AV_ER_SERVER_EXIT : AV_ER_CLIENT_EXIT;
                }
                if (s.closeCode != 0 || IOTCAPIs.session(sid) != s) {
                    break;
                }
                if (!await(end)) {
                    return AV_ER_TIMEOUT;
                }
            }
            if (IOTCAPIs.session(sid) != s) {
                return AV_ER_INVALID_SID;
            }
            if (s.closeCode != 0) {
                return closed(s);
            }
            if (!server && !s.camera.password.equals(password)) {
                return AV_ER_WRONG_VIEWACCorPWD;
            }
            if (s.av[channel] != null) {
                return AV_ER_IOTC_CHANNEL_IN_USED;
            }
            s.av[channel] = new SimChannel(s, channel, server, server || channel == 0 ? null : (byte[]) s.peer[channel]);
            if (!server && channel != 0) {
                s.peer[channel] = null;
            }
            return sid + channel * IOTCAPIs.MAX_SESSIONS;
        }
    }

    private static void stop(int avIndex, boolean server) {
        synchronized (SimSession.LOCK) {
            SimChannel c = channel(avIndex);
            if (c != null && c.server == server) {
                c.session.av[c.channel] = null;
                SimSession.LOCK.notifyAll();
            }
        }
    }

    private static void exit(int sid, int channel) {
        synchronized (SimSession.LOCK) {
            SimSession s = IOTCAPIs.session(sid);
            if (s != null && channel >= 0 && channel < SimSession.CHANNELS) {
                s.exit[channel] = true;
                SimSession.LOCK.notifyAll();
            }
        }
    }

    public static int avSendIOCtrl(int avIndex, int type, byte[] data, int length) {
        synchronized (SimSession.LOCK) {
            SimChannel c = channel(avIndex);
            if (c == null) {
                return AV_ER_INVALID_SID;
            }
            if (c.session.closeCode != 0) {
                return closed(c.session);
            }
            if (length > 1024) {
                return AV_ER_EXCEED_MAX_SIZE;
            }
            if (data == null || length < 0 || length > data.length) {
                return AV_ER_INVALID_ARG;
            }
            c.session.camera.onIOCtrl(c, type, Arrays.copyOf(data, length));
            return 0;
        }
    }

    /** Sends never block here, so there is no send to release. */
    public static void avSendIOCtrlExit(int avIndex) {
    }

    /** Waits up to timeoutMs for an IOCtrl message from the camera; queued ones still arrive after it closed the session. */
    public static int avRecvIOCtrl(int avIndex, int[] type, byte[] buf, int maxSize, int timeoutMs) {
        synchronized (SimSession.LOCK) {
            long end = System.currentTimeMillis() + timeoutMs;
            while (true) {
                SimChannel c = channel(avIndex);
                if (c == null) {
                    return AV_ER_INVALID_SID;
                }
                int n = c.takeIOCtrl(type, buf, Math.min(maxSize, buf.length));
                if (n != -1) {
                    return n;
                }
                if (c.session.closeCode != 0) {
                    return closed(c.session);
                }
                if (!await(end)) {
                    return AV_ER_TIMEOUT;
                }
            }
        }
    }

    public static int avRecvFrameData2(int avIndex, byte[] buf, int bufSize, int[] outBufSize, int[] outFrmSize,
                                       byte[] frameInfo, int frameInfoSize, int[] outFrmInfoSize, int[] frmNo) {
        synchronized (SimSession.LOCK) {
            SimChannel c = channel(avIndex);
            if (c == null) {
                return AV_ER_INVALID_SID;
            }
            if (c.session.closeCode != 0) {
                return closed(c.session);
            }
            int[] sizes = new int[2];
            int n = c.recvVideo(buf, bufSize, sizes, frameInfo, frameInfoSize, outFrmInfoSize, frmNo);
            outBufSize[0] = sizes[0];
            outFrmSize[0] = sizes[1];
            return n;
        }
    }

    public static int avRecvAudioData(int avIndex, byte[] buf, int bufSize, byte[] frameInfo, int frameInfoSize, int[] frmNo) {
        synchronized (SimSession.LOCK) {
            SimChannel c = channel(avIndex);
            if (c == null) {
                return AV_ER_INVALID_SID;
            }
            if (c.session.closeCode != 0) {
                return closed(c.session);
            }
            return c.recvAudio(buf, bufSize, frameInfo, frameInfoSize, frmNo);
        }
    }

    /** Talk-back: the camera takes the frame while its speaker listens on the channel. */
    public static int avSendAudioData(int avIndex, byte[] data, int size, byte[] frameInfo, int frameInfoSize) {
        synchronized (SimSession.LOCK) {
            SimChannel c = channel(avIndex);
            if (c == null) {
                return AV_ER_INVALID_SID;
            }
            if (!c.server || data == null || size < 0) {
                return AV_ER_INVALID_ARG;
            }
            if (c.session.closeCode != 0) {
                return closed(c.session);
            }
            if (c.session.peer[c.channel] != Boolean.TRUE) {
                return AV_ER_CLIENT_EXIT;
            }
            c.session.camera.speakerFrames++;
            c.session.camera.speakerBytes += size;
            return 0;
        }
    }

    public static void avClientCleanBuf(int avIndex) {
        clean(avIndex, true, true);
    }

    public static void avClientCleanVideoBuf(int avIndex) {
        clean(avIndex, true, false);
    }

    public static void avClientCleanAudioBuf(int avIndex) {
        clean(avIndex, false, true);
    }

    private static void clean(int avIndex, boolean video, boolean audio) {
        synchronized (SimSession.LOCK) {
            SimChannel c = channel(avIndex);
            if (c != null) {
                c.dropBuffered(video, audio);
            }
        }
    }

    private static SimChannel channel(int avIndex) {
        SimSession s = IOTCAPIs.session(avIndex % IOTCAPIs.MAX_SESSIONS);
        int ch = avIndex / IOTCAPIs.MAX_SESSIONS;
        return avIndex < 0 || s == null || ch >= SimSession.CHANNELS ? null : s.av[ch];
    }

    private static int closed(SimSession s) {
        return s.closeCode == -22 ? AV_ER_SESSION_CLOSE_BY_REMOTE : AV_ER_REMOTE_TIMEOUT_DISCONNECT;
    }

    /** Waits on the lock until the deadline; false once it has passed or the thread is interrupted. */
    static boolean await(long end) {
        long left = end - System.currentTimeMillis();
        if (left <= 0) {
            return false;
        }
        try {
            SimSession.LOCK.wait(left);
            return true;
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return false;
        }
    }
}
