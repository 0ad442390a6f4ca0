/*
 * Stand-in for the camera SDK's AVFrame: one received frame with the fields of its 16-byte
 * FRAMEINFO header (codec id, flags, camera index, viewers on line, reserved, timestamp).
 */
package com.tutk.IOTC;

public class AVFrame {
    private static final int[] SAMPLE_RATES = {8000, 11025, 12000, 16000, 22050, 24000, 32000, 44100, 48000};
    private final long frmNo;
    private final short codecId;
    private final int flags;
    private final byte onlineNum;
    private final int timestamp;
    private final int frmSize;
    public byte[] frmData;
    public long receiveTime;

    public AVFrame(long frmNo, byte frmState, byte[] frmInfo, byte[] frmData, int frmSize) {
        this.frmNo = frmNo;
        this.codecId = parseCodecId(frmInfo);
        this.flags = frmInfo[2] & 0xff;
        this.onlineNum = parseOnlineNum(frmInfo);
        this.timestamp = Packet.byteArrayToInt_Little(frmInfo, 12);
        this.frmData = frmData;
        this.frmSize = frmSize;
    }

    public static short parseCodecId(byte[] frmInfo) {
        return Packet.byteArrayToShort_Little(frmInfo, 0);
    }

    /** Flag bit 0 marks an I-frame. */
    public static boolean parseIfIFrame(byte[] frmInfo) {
        return (frmInfo[2] & 1) == 1;
    }

    public static byte parseOnlineNum(byte[] frmInfo) {
        return frmInfo[4];
    }

    /** Audio flags: sample-rate index << 2 | 16-bit << 1 | stereo. */
    public static int getSamplerate(int flags) {
        int i = (flags & 0xff) >> 2;
        return i < SAMPLE_RATES.length ? SAMPLE_RATES[i] : 8000;
    }

    /** Whether the audio decoder handles this codec (G.711 u/A-law, ADPCM, PCM). */
    public static boolean MediaCodecSupportCheck(int codecId) {
        return codecId >= 137 && codecId <= 140;
    }

    public long getFrmNo() {
        return frmNo;
    }

    public short getCodecId() {
        return codecId;
    }

    public int getFlags() {
        return flags;
    }

    public byte getOnlineNum() {
        return onlineNum;
    }

    public int getTimeStamp() {
        return timestamp;
    }

    public int getFrmSize() {
        return frmSize;
    }

    public boolean isIFrame() {
        return (flags & 1) == 1;
    }
}
