/*
 * Stand-in for one IP camera as the app meets it through the camera SDK: identified by UID and
 * password, it keeps its settings (SimCameraState) and an SD card of 1-minute recordings, answers
 * the IOCtrl commands of the app and makes the pictures it streams (colour bars, its clock and a
 * frame counter, shaped by its settings).
 */
package com.tutk.IOTC.sim;

import com.garnevan.aicamera.utils.MqttEncryptUtils;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SimCamera {
    public static final int FPS = 15;
    /** IOTC error codes with which the camera ends sessions: closed by it, or gone from the net. */
    static final int CLOSED_BY_REMOTE = -22, REMOTE_TIMEOUT = -23;
    /** The IOTC channel this firmware serves record files on after IOCtrl 794. */
    static final int FILE_CHANNEL = 5;
    static final int MAX_SESSIONS = 8;
    /** 40 ms of silence at 8 kHz in G.711 A-law, the camera's audio. */
    static final byte[] SILENCE = new byte[320];
    private static final int[][] BARS = {{235, 128, 128}, {210, 16, 146}, {170, 166, 16}, {145, 54, 34},
            {106, 202, 222}, {81, 90, 240}, {41, 240, 110}, {16, 128, 128}};
    private static final int[] GLYPHS = {0x7B6F, 0x2C97, 0x73E7, 0x73CF, 0x5BC9, 0x79CF, 0x79EF, 0x7249, 0x7BEF, 0x7BCF, 0x0410};

    static {
        SimMedia.encodeAudio(138, null, new byte[640], 640, SILENCE);
    }

    public final String uid;
    public volatile String password;
    public final SimCameraState state;
    /** The SD card: start second (UTC) of each 1-minute recording -> motion flags (bit 0 first half, bit 1 second). */
    public final TreeMap<Long, Integer> recordings = new TreeMap<>();
    final List<SimSession> sessions = new ArrayList<>();
    private boolean online = true;
    private long recordedTo;
    /** Clock and zone as the app last set them (IOCtrl 0x2004): camera time minus host time, minutes east of UTC (null: the host's). */
    public volatile long clockOffsetMs;
    public volatile Integer zoneMinutes;
    /** Talk-back audio received from the app. */
    public int speakerFrames;
    public long speakerBytes;

    public SimCamera(String uid, String password) {
        this.uid = uid;
        this.password = password;
        state = new SimCameraState(uid);
        // A day of recordings before it was added, with a few gaps and some motion.
        Random r = new Random(uid.hashCode());
        recordedTo = System.currentTimeMillis() / 60000 * 60;
        for (long t = recordedTo - 24 * 3600; t < recordedTo; t += 60) {
            if (r.nextInt(100) >= 3) {
                recordings.put(t, r.nextInt(100) < 15 ? 1 + r.nextInt(3) : 0);
            }
        }
    }

    public boolean isOnline() {
        synchronized (SimSession.LOCK) {
            return online;
        }
    }

    /** Off line the camera drops its sessions and stops recording; back on line it records again. */
    public void setOnline(boolean on) {
        synchronized (SimSession.LOCK) {
            syncRecordings();
            online = on;
            state.set("STATE", on ? "ONLINE" : "OFFLINE");
            if (on) {
                recordedTo = System.currentTimeMillis() / 60000 * 60;
            } else {
                closeSessions(REMOTE_TIMEOUT);
            }
        }
    }

    /** A session to the camera: 0, or the IOTC error (-19 not found, -48 too many sessions). Holds LOCK. */
    public int accept(SimSession s) {
        if (!online) {
            return -19;
        }
        if (sessions.size() >= MAX_SESSIONS) {
            return -48;
        }
        s.camera = this;
        sessions.add(s);
        return 0;
    }

    /** The app closed the session (called with LOCK held). */
    public void leave(SimSession s) {
        sessions.remove(s);
    }

    private void closeSessions(int code) {
        for (SimSession s : sessions) {
            s.closeByCamera(code);
        }
        sessions.clear();
    }

    /**
     * Runs a text command (as sent over IOCtrl 800 or MQTT) and returns the camera's reply text, or
     * null when it has none. RECON drops the camera off line to wait for new Wi-Fi settings;
     * RESET_ALL restores the settings and reboots it, dropping its sessions.
     */
    public String command(String text) {
        synchronized (SimSession.LOCK) {
            String reply = state.apply(text);
            String name = text.trim().split(",")[0];
            if (name.equals("FORMAT_SDCARD")) {
                recordings.clear();
                recordedTo = System.currentTimeMillis() / 60000 * 60;
            } else if (name.equals("RECON")) {
                setOnline(false);
            } else if (name.equals("RESET_ALL")) {
                reply = state.resetJson();
                closeSessions(CLOSED_BY_REMOTE);
            }
            return reply;
        }
    }

    /**
     * Recovers a command sent the app's way (MqttHelper.publishTutk: Base64, then
     * MqttEncryptUtils.encrypt with the UID as key). The cipher moves characters within 4-character
     * blocks, so encrypting a probe of distinct characters shows where each one went. Text that
     * is not such a cipher is returned as it is.
     */
    public static String decryptCommand(String cipher, String uid) {
        if (cipher.length() > 1 && uid.length() > 2 && cipher.charAt(0) == uid.charAt(2) && (cipher.length() - 1) % 4 == 0) {
            try {
                char[] probe = new char[cipher.length() - 1];
                for (int i = 0; i < probe.length; i++) {
                    probe[i] = (char) (0x100 + i);
                }
                String moved = MqttEncryptUtils.encrypt(new String(probe), uid);
                char[] plain = new char[probe.length];
                for (int i = 0; i < probe.length; i++) {
                    plain[moved.charAt(i + 1) - 0x100] = cipher.charAt(i + 1);
                }
                return new String(Base64.getDecoder().decode(new String(plain)), StandardCharsets.UTF_8);
            } catch (RuntimeException e) {
                // not a cipher of this camera
            }
        }
        return cipher;
    }

    // ---- IOCtrl and RDT (called with SimSession.LOCK held) ----

    public void onIOCtrl(SimChannel c, int type, byte[] d) {
        SimSession s = c.session;
        int ch = d.length >= 4 ? d[0] & 0xff | (d[1] & 0xff) << 8 : -1;
        switch (type) {
            case 0x1FF: // IPCAM_START
                c.live = true;
                c.liveT0 = System.currentTimeMillis();
                c.liveNo = 0;
                break;
            case 0x2FF: // IPCAM_STOP: live video and playback
                c.live = false;
                c.playTotal = -1;
                break;
            case 0x300: // AUDIOSTART
                c.audio = true;
                c.audioT0 = System.currentTimeMillis();
                c.audioNo = 0;
                break;
            case 0x301: // AUDIOSTOP
                c.audio = false;
                break;
            case 0x320: // text command; the reply goes back as 0x321
                String reply = command(decryptCommand(new String(d, StandardCharsets.UTF_8).trim(), uid));
                if (reply != null) {
                    c.reply(0x321, reply.getBytes(StandardCharsets.UTF_8));
                }
                break;
            case 0x322: // GETSTREAMCTRL -> channel, quality (1 max .. 5 min)
                int res = state.getInt("RES");
                c.reply(0x323, ints(Math.max(ch, 0), res >= 1080 ? 1 : res >= 720 ? 2 : 4));
                break;
            case 0x32A: // GETAUDIOOUTFORMAT -> channel, codec (ADPCM), sample rate 8 kHz, 16 bit, mono
                c.reply(0x32B, ByteBuffer.allocate(12).order(ByteOrder.LITTLE_ENDIAN)
                        .putInt(Math.max(ch, 0)).putInt(139).put((byte) 0).put((byte) 1).array());
                break;
            case 0x350: // SPEAKERSTART on the channel the app serves
            case 0x351: // SPEAKERSTOP
                if (ch > 0 && ch < SimSession.CHANNELS) {
                    s.peer[ch] = type == 0x350 ? Boolean.TRUE : null;
                }
                break;
            case 512: // record list: wait for an RDT channel on the channel named in {"channel":"0"}
                Matcher m = Pattern.compile("\"channel\"\\s*:\\s*\"?(\\d+)").matcher(new String(d, StandardCharsets.UTF_8));
                if (m.find() && Integer.parseInt(m.group(1)) < SimSession.CHANNELS) {
                    s.rdtPeer[Integer.parseInt(m.group(1))] = true;
                }
                break;
            case 0x31A: // RECORD_PLAYCONTROL
                recordFile(c, d);
                break;
            case 0xF001:
                play(c, d);
                break;
            case 0xF003: // {"sessionid":..,"speed":n}
                Matcher sp = Pattern.compile("\"speed\"\\s*:\\s*(\\d+)").matcher(new String(d, StandardCharsets.UTF_8));
                if (sp.find() && c.playTotal >= 0) {
                    c.rebase(c.playNo);
                    c.speed = Math.max(1, Integer.parseInt(sp.group(1)));
                }
                break;
            case 0x2004: // SyncTimeReq: channel, UTC seconds, minutes east of UTC
                if (d.length >= 12) {
                    ByteBuffer t = ByteBuffer.wrap(d).order(ByteOrder.LITTLE_ENDIAN);
                    clockOffsetMs = (t.getInt(4) & 0xFFFFFFFFL) * 1000 - System.currentTimeMillis();
                    zoneMinutes = t.getInt(8);
                }
                break;
            default: // flow info, ...
                break;
        }
        SimSession.LOCK.notifyAll();
    }

    void onRdt(SimRdt r, byte[] d) {
        if (d.length >= 4 && ByteBuffer.wrap(d).order(ByteOrder.LITTLE_ENDIAN).getInt() == 6) {
            r.send(recordList());
        }
    }

    /**
     * Header (6, length, count, time zone in hours as float) and 16-byte records: start, 60 s, motion,
     * for the minutes recorded in full (the one in progress is not listed yet). The starts are UTC
     * seconds, so the zone is 0: the app adds it to place them on its time line.
     */
    private byte[] recordList() {
        syncRecordings();
        Map<Long, Integer> done = sdCard() ? recordings.headMap(System.currentTimeMillis() / 1000 - 60, true) : new TreeMap<>();
        int n = done.size();
        ByteBuffer b = ByteBuffer.allocate(16 + 16 * n).order(ByteOrder.LITTLE_ENDIAN);
        b.putInt(6).putInt(16 * n).putInt(n).putFloat(0f);
        for (Map.Entry<Long, Integer> e : done.entrySet()) {
            b.putInt(e.getKey().intValue()).put((byte) 60).put(e.getValue().byteValue()).put(new byte[10]);
        }
        return b.array();
    }

    /**
     * 61441, 36 bytes: [0] 2 = timeline (text at 4: start in epoch seconds, [28] speed) or 1 = event
     * clip (text: yyyyMMddHHmmss, [24] position in seconds, [28] 1 play / 100 download); [32] 1 pauses.
     * A new playback is answered by 61442: result (0 ok, 1 no file, 3 read error), time, channel,
     * codec, begin, end and length in seconds. A timeline pause or resume (no text) has no answer.
     */
    private void play(SimChannel c, byte[] d) {
        if (d.length < 36) {
            return;
        }
        String text = new String(d, 4, 20, StandardCharsets.US_ASCII).trim();
        int at = d[24] & 0xff, opt = d[28] & 0xff;
        boolean timeline = d[0] == 2, pause = d[32] == 1;
        if (timeline ? text.isEmpty() : c.playTotal >= 0 && text.equals(c.clipKey)) {
            if (c.playTotal >= 0) {
                c.rebase(timeline ? c.playNo : at * FPS);
                c.paused = pause;
            }
            return;
        }
        long start = timeline ? parseLong(text) : clipTime(text);
        long end = sdCard() ? recordedEnd(start) : -1;
        int seconds = (int) Math.max(0, end - start);
        if (!timeline) {
            seconds = Math.min(seconds, state.getInt("RECORDTIME"));
        }
        int result = !sdCard() ? 3 : seconds <= 0 ? 1 : 0;
        c.reply(0xF002, ints(result, (int) start, c.channel, videoCodec(), (int) start, (int) (start + seconds), seconds));
        if (result == 0) {
            c.startPlay(start, seconds * FPS, timeline ? opt : 1, !timeline && opt == 100, timeline ? null : text);
            c.rebase(timeline ? 0 : at * FPS);
            c.paused = pause;
        }
    }

    /**
     * 794 with command 16 (start) and the time at 12 (year, month, day, weekday, hour, minute,
     * second): the clip is served as one file on FILE_CHANNEL and answered by 795 (16, channel or -1).
     */
    private void recordFile(SimChannel c, byte[] d) {
        if (d.length < 20 || d[4] != 16) {
            return;
        }
        int year = (d[12] & 0xff) | (d[13] & 0xff) << 8;
        if (year < 1970 || year > 2100) {
            year = (d[12] & 0xff) << 8 | (d[13] & 0xff);
        }
        Calendar cal = Calendar.getInstance();
        cal.clear();
        cal.set(year, d[14] - 1, d[15], d[17], d[18], d[19]);
        long start = cal.getTimeInMillis() / 1000;
        long end = sdCard() ? recordedEnd(start) : -1;
        int seconds = (int) Math.min(Math.max(0, end - start), state.getInt("RECORDTIME"));
        if (seconds > 0) {
            ByteArrayOutputStream f = new ByteArrayOutputStream();
            for (int n = 0; n < seconds * FPS; n++) {
                byte[] frame = videoFrame(start * 1000 + n * 1000L / FPS, n, n % FPS == 0);
                f.write(frame, 0, frame.length);
            }
            c.session.peer[FILE_CHANNEL] = f.toByteArray();
        }
        c.reply(0x31B, ints(16, seconds > 0 ? FILE_CHANNEL : -1, 0));
    }

    private long clipTime(String text) {
        if (!text.matches("\\d{14}")) {
            return -1;
        }
        Calendar cal = Calendar.getInstance();
        cal.clear();
        cal.set(Integer.parseInt(text.substring(0, 4)), Integer.parseInt(text.substring(4, 6)) - 1,
                Integer.parseInt(text.substring(6, 8)), Integer.parseInt(text.substring(8, 10)),
                Integer.parseInt(text.substring(10, 12)), Integer.parseInt(text.substring(12, 14)));
        return cal.getTimeInMillis() / 1000;
    }

    private long zoneMs(long t) {
        Integer z = zoneMinutes;
        return z != null ? z * 60000L : TimeZone.getDefault().getOffset(t);
    }

    private static long parseLong(String s) {
        try {
            return Long.parseLong(s);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private boolean sdCard() {
        return "1".equals(state.get("SD_STATE"));
    }

    /** While on line with a card the camera records every minute up to the current one. */
    private void syncRecordings() {
        long minute = System.currentTimeMillis() / 60000 * 60;
        if (online && sdCard()) {
            for (long t = recordedTo; t <= minute; t += 60) {
                recordings.putIfAbsent(t, 0);
            }
            recordedTo = Math.max(recordedTo, minute + 60);
        }
    }

    /** End (seconds) of the unbroken recording that holds second t, or -1 if none does. */
    long recordedEnd(long t) {
        syncRecordings();
        Long k = recordings.floorKey(t);
        if (k == null || k + 60 <= t) {
            return -1;
        }
        while (recordings.containsKey(k + 60)) {
            k += 60;
        }
        return Math.min(k + 60, System.currentTimeMillis() / 1000);
    }

    // ---- frames ----

    int width() {
        int res = state.getInt("RES");
        return res >= 1080 ? 1920 : res >= 720 ? 1280 : 640;
    }

    int height() {
        return width() * 9 / 16;
    }

    short videoCodec() {
        return (short) ("1".equals(state.get("SET_ENCODE_H265")) ? 80 : 78);
    }

    /** FRAMEINFO: codec, flags, camera index, viewers on line, reserved, timestamp (16 bytes). */
    byte[] frameInfo(short codec, int flags, int timestamp) {
        return ByteBuffer.allocate(16).order(ByteOrder.LITTLE_ENDIAN).putShort(codec).put((byte) flags).put((byte) 0)
                .put((byte) sessions.size()).put(new byte[7]).putInt(timestamp).array();
    }

    byte[] videoFrame(long timeMs, int counter, boolean iFrame) {
        return SimMedia.encodeFrame(width(), height(), picture(width() / SimMedia.SCALE, height() / SimMedia.SCALE, timeMs, counter), iFrame);
    }

    /** Colour bars (order from the UID, moved by the pan), a running line, the clock and the frame counter. */
    byte[] picture(int w, int h, long timeMs, int counter) {
        int cw = (w + 1) / 2, chh = (h + 1) / 2, cs = cw * chh;
        byte[] p = new byte[w * h + 2 * cs];
        int shift = state.getInt("PAN") * w / 20 + (uid.hashCode() & 7) * w / 8, lumi = state.getInt("LUMI") - 50;
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int[] bar = BARS[Math.floorMod((x + shift) * 8 / w, 8)];
                p[y * w + x] = (byte) SimMedia.clamp((x == counter % w ? 235 : bar[0]) + lumi);
                if (y % 2 == 0 && x % 2 == 0) {
                    p[w * h + (y / 2) * cw + x / 2] = (byte) bar[1];
                    p[w * h + cs + (y / 2) * cw + x / 2] = (byte) bar[2];
                }
            }
        }
        long local = timeMs + clockOffsetMs + zoneMs(timeMs);
        int sec = (int) Math.floorMod(local / 1000, 86400L), scale = Math.max(1, h / 45);
        text(p, w, h, String.format("%02d:%02d:%02d", sec / 3600, sec / 60 % 60, sec % 60), 2, 2, scale);
        text(p, w, h, String.valueOf(counter), 2, 3 + 6 * scale, scale);
        if ("1".equals(state.get("FV")) || "1".equals(state.get("FH"))) {
            boolean v = "1".equals(state.get("FV")), hz = "1".equals(state.get("FH"));
            flip(p, 0, w, h, v, hz);
            flip(p, w * h, cw, chh, v, hz);
            flip(p, w * h + cs, cw, chh, v, hz);
        }
        return p;
    }

    /** Digits and ':' in a 3x5 font, white on a black box. */
    private static void text(byte[] p, int w, int h, String s, int x0, int y0, int scale) {
        int cw = (w + 1) / 2, cs = SimMedia.chromaSize(w, h);
        for (int y = y0 - 1; y < Math.min(h, y0 + 5 * scale + 1); y++) {
            for (int x = x0 - 1; x < Math.min(w, x0 + 4 * scale * s.length()); x++) {
                p[y * w + x] = 16;
                p[w * h + (y / 2) * cw + x / 2] = p[w * h + cs + (y / 2) * cw + x / 2] = (byte) 128;
            }
        }
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            int g = c == ':' ? GLYPHS[10] : GLYPHS[c - '0'];
            for (int gy = 0; gy < 5 * scale; gy++) {
                for (int gx = 0; gx < 3 * scale; gx++) {
                    int x = x0 + 4 * scale * i + gx, y = y0 + gy;
                    if (x < w && y < h && (g >> (14 - (gy / scale) * 3 - gx / scale) & 1) != 0) {
                        p[y * w + x] = (byte) 235;
                    }
                }
            }
        }
    }

    private static void flip(byte[] p, int off, int w, int h, boolean vertical, boolean horizontal) {
        byte[] src = Arrays.copyOfRange(p, off, off + w * h);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                p[off + y * w + x] = src[(vertical ? h - 1 - y : y) * w + (horizontal ? w - 1 - x : x)];
            }
        }
    }

    private static byte[] ints(int... v) {
        ByteBuffer b = ByteBuffer.allocate(4 * v.length).order(ByteOrder.LITTLE_ENDIAN);
        for (int i : v) {
            b.putInt(i);
        }
        return b.array();
    }
}
