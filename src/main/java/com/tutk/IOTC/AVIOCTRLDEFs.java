package com.tutk.IOTC;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * IO control types the SDK threads send themselves, and the payloads they and the app build.
 * Every payload is little-endian, as the device reads it.
 */
public class AVIOCTRLDEFs {
    public static final int IOTYPE_USER_IPCAM_START = 0x01FF;
    public static final int IOTYPE_USER_IPCAM_STOP = 0x02FF;
    public static final int IOTYPE_USER_IPCAM_AUDIOSTART = 0x0300;
    public static final int IOTYPE_USER_IPCAM_AUDIOSTOP = 0x0301;

    static byte[] ints(int... values) {
        ByteBuffer buf = ByteBuffer.allocate(values.length * 4).order(ByteOrder.LITTLE_ENDIAN);
        for (int v : values) {
            buf.putInt(v);
        }
        return buf.array();
    }

    /**
     * The 16-byte frame header sent with each audio frame: codec id (2 bytes), flags, camera
     * index, online count, 7 reserved bytes, then the timestamp in ms at offset 12.
     */
    public static class SFrameInfo {
        public static byte[] parseContent(short codecId, byte flags, byte camIndex, byte onlineNum, int timestamp) {
            return ByteBuffer.allocate(16).order(ByteOrder.LITTLE_ENDIAN).putShort(codecId).put(flags)
                    .put(camIndex).put(onlineNum).put(new byte[7]).putInt(timestamp).array();
        }
    }

    /**
     * Start/stop of a stream on a channel: the channel and 4 reserved bytes.
     */
    public static class SMsgAVIoctrlAVStream {
        public static byte[] parseContent(int channel) {
            return ints(channel, 0);
        }
    }

    /**
     * Flow report (type 914): channel, frames received, frames lost, bytes expected, bytes
     * received and the time stamp, then 8 reserved bytes.
     */
    public static class SMsgAVIoctrlCurrentFlowInfo {
        public static byte[] parseContent(int channel, int totalFrames, int lostFrames, int expectedSize, int actualSize, int timestamp) {
            return ints(channel, totalFrames, lostFrames, expectedSize, actualSize, timestamp, 0, 0);
        }
    }

    /**
     * Asks for the audio format the device sends (type 810): the channel and 4 reserved bytes.
     */
    public static class SMsgAVIoctrlGetAudioOutFormatReq {
        public static byte[] parseContent(int channel) {
            return ints(channel, 0);
        }
    }

    /**
     * Answer to a flow info request (type 913): the channel and the report interval in seconds.
     */
    public static class SMsgAVIoctrlGetFlowInfoResp {
        public static byte[] parseContent(int channel, int interval) {
            return ints(channel, interval);
        }
    }

    /**
     * Asks for the stream settings (type 802): the channel and 4 reserved bytes.
     */
    public static class SMsgAVIoctrlGetStreamCtrlReq {
        public static byte[] parseContent(int channel) {
            return ints(channel, 0);
        }
    }
}
