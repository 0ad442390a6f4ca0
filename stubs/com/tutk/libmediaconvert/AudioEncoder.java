/* Stand-in for the SDK's native libmediaconvert audio encoder (G.711, ADPCM and PCM; others fail with -1). */
package com.tutk.libmediaconvert;

import com.tutk.IOTC.sim.SimMedia;

public class AudioEncoder {
    private final SimMedia.Adpcm adpcm = new SimMedia.Adpcm();
    private int codec = -1;

    public void create(AudioConvert.AudioCodec codec, int sampleRate, int sampleFormat, int channelFormat) {
        this.codec = codec == null ? -1 : codec.id;
        adpcm.reset();
    }

    /** Encodes 16-bit PCM; returns the encoded length, or -1. */
    public int encode(byte[] pcm, int length, byte[] out) {
        return SimMedia.encodeAudio(codec, adpcm, pcm, length, out);
    }

    public void release() {
        codec = -1;
    }
}
