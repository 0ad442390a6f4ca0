/*
 * Stand-in for one AV channel of the camera SDK's native layer, seen from the app: the IOCtrl
 * messages the simulated camera sends back and the frames it streams on the channel (live video
 * and audio after IPCAM_START / AUDIOSTART, SD-card playback after 61441, a record file after 794).
 * Frames are made when the app asks for them, paced by the clock; all calls hold SimSession.LOCK.
 */
package com.tutk.IOTC.sim;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayDeque;
import java.util.Arrays;

public class SimChannel {
    public static final int ER_DATA_NOREADY = -20012;
    public static final int ER_BUFPARA_MAXSIZE_INSUFF = -20001;
    /** The device sends record files (IOCtrl 794) in chunks of this size; a shorter one is the last. */
    static final int FILE_CHUNK = 819200;
    private static final int FPS = SimCamera.FPS;
    /** Bytes of frames all cameras delivered to the app: what the phone's traffic counter sees. */
    public static volatile long deliveredBytes;

    public final SimSession session;
    public final int channel;
    /** True for the app's own AV server (talk-back); false for an AV client. */
    public final boolean server;
    final ArrayDeque<Object[]> ioctrl = new ArrayDeque<>();

    boolean live, audio;
    long liveT0, audioT0;
    int liveNo, audioNo;

    /** Playback: frames of recorded time from playStart (seconds); playTotal is -1 when none. */
    long playStart;
    int playTotal = -1, playNo, playBase, speed = 1;
    long playT0;
    boolean paused, download;
    String clipKey;

    byte[] file;
    int filePos, fileNo;

    public SimChannel(SimSession session, int channel, boolean server, byte[] file) {
        this.session = session;
        this.channel = channel;
        this.server = server;
        this.file = file;
    }

    void reply(int type, byte[] data) {
        ioctrl.add(new Object[]{type, data});
        SimSession.LOCK.notifyAll();
    }

    /** Takes the next IOCtrl message from the camera: its length, or -1 when none is queued. A message too big for buf is lost. */
    public int takeIOCtrl(int[] type, byte[] buf, int max) {
        Object[] m = ioctrl.poll();
        if (m == null) {
            return -1;
        }
        byte[] d = (byte[]) m[1];
        type[0] = (Integer) m[0];
        if (d.length > max) {
            return ER_BUFPARA_MAXSIZE_INSUFF;
        }
        System.arraycopy(d, 0, buf, 0, d.length);
        return d.length;
    }

    void startPlay(long start, int frames, int speed, boolean download, String clipKey) {
        playStart = start;
        playTotal = frames;
        this.speed = Math.max(1, speed);
        this.download = download;
        this.clipKey = clipKey;
        paused = false;
        rebase(0);
    }

    /** Restarts the playback clock at frame n (after a seek, pause or speed change). */
    void rebase(int n) {
        playNo = playBase = Math.max(0, Math.min(n, playTotal));
        audioNo = (int) ((long) playNo * 1000 / FPS / 40);
        playT0 = System.currentTimeMillis();
    }

    private int playDue(long now) {
        if (download) {
            return playTotal;
        }
        return paused ? playNo : (int) Math.min(playTotal, playBase + (now - playT0) * FPS * speed / 1000 + 1);
    }

    /** Drops what the app has not fetched yet: live video resumes at the latest I-frame. */
    public void dropBuffered(boolean video, boolean audio) {
        long now = System.currentTimeMillis();
        if (video) {
            skipLive(now);
        }
        if (audio && this.audio) {
            audioNo = Math.max(audioNo, (int) ((now - audioT0) / 40));
        }
    }

    private void skipLive(long now) {
        int due = (int) ((now - liveT0) * FPS / 1000) + 1;
        liveNo = Math.max(liveNo, (due - 1) / FPS * FPS);
    }

    public int recvVideo(byte[] buf, int bufSize, int[] outSize, byte[] info, int infoMax, int[] outInfo, int[] frmNo) {
        SimCamera cam = session.camera;
        long now = System.currentTimeMillis();
        byte[] data, fi;
        int no;
        if (file != null) {
            if (filePos >= file.length) {
                return ER_DATA_NOREADY;
            }
            no = fileNo++;
            data = Arrays.copyOfRange(file, filePos, Math.min(file.length, filePos + FILE_CHUNK));
            filePos += data.length;
            fi = cam.frameInfo(cam.videoCodec(), no == 0 ? 1 : 0, (int) now);
        } else if (playTotal >= 0) {
            if (playNo >= playDue(now)) {
                return ER_DATA_NOREADY;
            }
            no = playNo++;
            long ms = playStart * 1000 + no * 1000L / FPS;
            data = cam.videoFrame(ms, no, no % FPS == 0 || no == playBase);
            int q = no / 32767;
            fi = ByteBuffer.allocate(32).order(ByteOrder.LITTLE_ENDIAN).putShort(cam.videoCodec()).putInt((int) ms)
                    .putShort((short) (no % 32767)).putShort((short) cam.width()).putShort((short) cam.height())
                    .putInt(data.length).putShort((short) 0).put((byte) (q % 255)).put((byte) (q / 255)).putInt(0)
                    .putInt(FPS).putInt(no == playTotal - 1 ? 1 : 0).array();
        } else if (live && !"1".equals(cam.state.get("YSGN"))) {
            int due = (int) ((now - liveT0) * FPS / 1000) + 1;
            if (due - liveNo > FPS) {
                skipLive(now);
            }
            if (liveNo >= due) {
                return ER_DATA_NOREADY;
            }
            no = liveNo++;
            data = cam.videoFrame(now, no, no % FPS == 0);
            fi = cam.frameInfo(cam.videoCodec(), no % FPS == 0 ? 1 : 0, (int) now);
        } else {
            return ER_DATA_NOREADY;
        }
        return deliver(data, buf, bufSize, outSize, fi, info, infoMax, outInfo, frmNo, no);
    }

    public int recvAudio(byte[] buf, int bufSize, byte[] info, int infoMax, int[] frmNo) {
        SimCamera cam = session.camera;
        long now = System.currentTimeMillis();
        int due;
        if (playTotal >= 0) {
            // 40 ms frames follow the video played so far
            due = (int) ((long) playNo * 1000 / FPS / 40);
        } else if (audio && !"1".equals(cam.state.get("AUDIO"))) {
            due = (int) ((now - audioT0) / 40) + 1;
            if (due - audioNo > 25) {
                audioNo = due - 1;
            }
        } else {
            return ER_DATA_NOREADY;
        }
        if (audioNo >= due) {
            return ER_DATA_NOREADY;
        }
        int no = audioNo++;
        byte[] fi = cam.frameInfo((short) 138, 2, (int) now);
        return deliver(SimCamera.SILENCE, buf, bufSize, new int[2], fi, info, infoMax, new int[1], frmNo, no);
    }

    private static int deliver(byte[] data, byte[] buf, int bufSize, int[] outSize, byte[] fi, byte[] info,
                               int infoMax, int[] outInfo, int[] frmNo, int no) {
        frmNo[0] = no;
        outSize[0] = outSize[1] = data.length;
        if (data.length > Math.min(bufSize, buf.length)) {
            return ER_BUFPARA_MAXSIZE_INSUFF;
        }
        System.arraycopy(data, 0, buf, 0, data.length);
        deliveredBytes += data.length;
        outInfo[0] = Math.min(fi.length, Math.min(infoMax, info.length));
        System.arraycopy(fi, 0, info, 0, outInfo[0]);
        return data.length;
    }
}
