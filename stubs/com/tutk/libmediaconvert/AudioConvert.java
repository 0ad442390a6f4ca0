/* Stand-in for the SDK's native libmediaconvert audio converter: its codec ids. */
package com.tutk.libmediaconvert;

public class AudioConvert {
    public enum AudioCodec {
        AAC_RAW(134), AAC_ADTS(135), AAC_LATM(136), G711U(137), G711A(138), ADPCM(139), PCM(140), SPEEX(141),
        MP3(142), G726(143);

        public final int id;

        AudioCodec(int id) {
            this.id = id;
        }

        /** The codec with this SDK id, or null. */
        public static AudioCodec getAudioCodec(int id) {
            for (AudioCodec c : values()) {
                if (c.id == id) {
                    return c;
                }
            }
            return null;
        }
    }
}
