package com.tutk.MyIOTC;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.TimeZone;

/**
 * Payloads of the app's own IO control types (little-endian, as the device reads them).
 */
public class MyAVIOCTRLDEFs {

    /**
     * PTZ command (type 4097): control, speed, point, limit, aux and channel, then 2 reserved
     * bytes.
     */
    public static class SMsgAVIoctrlPtzCmd {
        public static byte[] parseContent(byte control, byte speed, byte point, byte limit, byte aux, byte channel) {
            return new byte[]{control, speed, point, limit, aux, channel, 0, 0};
        }
    }

    /**
     * Time sync (type 8196): channel, the phone's time in seconds since 1970 (UTC) and its time
     * zone offset in minutes, each a 4-byte int.
     */
    public static class SMsgAVIoctrlSyncTimeReq {
        public static byte[] parseConent(int channel) {
            long now = System.currentTimeMillis();
            int offsetMinutes = TimeZone.getDefault().getOffset(now) / 60000;
            return ByteBuffer.allocate(12).order(ByteOrder.LITTLE_ENDIAN)
                    .putInt(channel).putInt((int) (now / 1000)).putInt(offsetMinutes).array();
        }
    }
}
