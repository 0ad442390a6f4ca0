/* Stand-in for the SDK's native G.711 codec: A-law to 16-bit little-endian PCM. */
package com.tutk.g711.util;

import com.tutk.IOTC.sim.SimMedia;

public class G711Code {
    /** Decodes len A-law bytes from in[offset]; returns the PCM length (2 * len). */
    public static int decode(byte[] in, int offset, int len, byte[] out) {
        for (int i = 0; i < len; i++) {
            int s = SimMedia.alawToLinear(in[offset + i]);
            out[2 * i] = (byte) s;
            out[2 * i + 1] = (byte) (s >> 8);
        }
        return 2 * len;
    }
}
