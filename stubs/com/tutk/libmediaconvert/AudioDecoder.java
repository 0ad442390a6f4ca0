/* Stand-in for the SDK's native libmediaconvert audio decoder (G.711, ADPCM and PCM; others fail with -1). */
package com.tutk.libmediaconvert;

import com.tutk.IOTC.sim.SimMedia;

public class AudioDecoder {
    private final SimMedia.Adpcm adpcm = new SimMedia.Adpcm();
    private int codec = -1;

    public void create(AudioConvert.AudioCodec codec, int sampleRate, int sampleFormat, int channelFormat) {
        this.codec = codec == null ? -1 : codec.id;
        adpcm.reset();
    }

    /** Decodes to 16-bit PCM; returns the PCM length, or -1. */
    public int decode(byte[] data, int length, byte[] pcm) {
        return SimMedia.decodeAudio(codec, adpcm, data, length, pcm);
    }

    public void release() {
        codec = -1;
    }
}
