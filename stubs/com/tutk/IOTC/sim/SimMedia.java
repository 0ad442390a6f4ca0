/*
 * Stand-in for the media formats of the camera SDK's native codecs: the "encoded" video frame the
 * simulated cameras send (H.264-style NAL units whose slice carries a small raw I420 picture at 1/8
 * of the nominal size) and the audio sample codecs (G.711 A-law / u-law, IMA ADPCM, PCM).
 * The stand-in decoders (FFmpeg, YuvUtils, AudioDecoder, G711Code) use it.
 */
package com.tutk.IOTC.sim;

public final class SimMedia {
    /** Each side of the picture carried in a frame is the nominal size divided by this. */
    public static final int SCALE = 8;

    private SimMedia() {
    }

    /**
     * I-frames: SPS (NAL 0x67, "SIM" + size), PPS (0x68) and an IDR slice (0x65); other frames a
     * slice (0x41). The slice holds 'S','V', the nominal width and height (big-endian shorts) and
     * the picture.
     */
    public static byte[] encodeFrame(int width, int height, byte[] picture, boolean iFrame) {
        int head = iFrame ? 23 : 5;
        byte[] f = new byte[head + 6 + picture.length];
        int p = 0;
        if (iFrame) {
            p = nal(f, p, 0x67);
            f[p++] = 'S';
            f[p++] = 'I';
            f[p++] = 'M';
            p = size(f, p, width, height);
            p = nal(f, p, 0x68);
            f[p++] = (byte) 0xCE;
        }
        p = nal(f, p, iFrame ? 0x65 : 0x41);
        f[p++] = 'S';
        f[p++] = 'V';
        p = size(f, p, width, height);
        System.arraycopy(picture, 0, f, p, picture.length);
        return f;
    }

    private static int nal(byte[] f, int p, int type) {
        f[p + 3] = 1;
        f[p + 4] = (byte) type;
        return p + 5;
    }

    private static int size(byte[] f, int p, int w, int h) {
        f[p] = (byte) (w >> 8);
        f[p + 1] = (byte) w;
        f[p + 2] = (byte) (h >> 8);
        f[p + 3] = (byte) h;
        return p + 4;
    }

    public static int chromaSize(int w, int h) {
        return ((w + 1) / 2) * ((h + 1) / 2);
    }

    /**
     * Decodes a frame to an I420 picture of its nominal size (nearest-neighbour upscaling);
     * size[0] and size[1] get width and height. Data that is not such a frame gives null and 0x0.
     */
    public static byte[] decodeFrame(byte[] f, int len, int[] size) {
        size[0] = size[1] = 0;
        if (f == null || len < 11) {
            return null;
        }
        int p = (f[4] & 0x1f) == 7 ? 23 : 5;
        if (len < p + 6 || f[p] != 'S' || f[p + 1] != 'V') {
            return null;
        }
        int w = ((f[p + 2] & 0xff) << 8) | (f[p + 3] & 0xff);
        int h = ((f[p + 4] & 0xff) << 8) | (f[p + 5] & 0xff);
        int pw = w / SCALE, ph = h / SCALE;
        p += 6;
        if (pw <= 0 || ph <= 0 || len < p + pw * ph + 2 * chromaSize(pw, ph)) {
            return null;
        }
        byte[] out = new byte[w * h + 2 * chromaSize(w, h)];
        scale(f, p, pw, ph, out, 0, w, h);
        scale(f, p + pw * ph, (pw + 1) / 2, (ph + 1) / 2, out, w * h, (w + 1) / 2, (h + 1) / 2);
        scale(f, p + pw * ph + chromaSize(pw, ph), (pw + 1) / 2, (ph + 1) / 2,
                out, w * h + chromaSize(w, h), (w + 1) / 2, (h + 1) / 2);
        size[0] = w;
        size[1] = h;
        return out;
    }

    private static void scale(byte[] src, int so, int sw, int sh, byte[] dst, int dOff, int dw, int dh) {
        for (int y = 0; y < dh; y++) {
            int row = so + (y * sh / dh) * sw;
            for (int x = 0; x < dw; x++) {
                dst[dOff + y * dw + x] = src[row + x * sw / dw];
            }
        }
    }

    /** BT.601 I420 to ARGB pixels; swapUV reads the planes as YV12. */
    public static int[] i420ToArgb(byte[] yuv, int w, int h, boolean swapUV) {
        int cw = (w + 1) / 2, cs = chromaSize(w, h);
        int uo = w * h + (swapUV ? cs : 0), vo = w * h + (swapUV ? 0 : cs);
        int[] argb = new int[w * h];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int c = (y / 2) * cw + x / 2;
                int yy = (yuv[y * w + x] & 0xff) - 16, u = (yuv[uo + c] & 0xff) - 128, v = (yuv[vo + c] & 0xff) - 128;
                int r = clamp((298 * yy + 409 * v + 128) >> 8);
                int g = clamp((298 * yy - 100 * u - 208 * v + 128) >> 8);
                int b = clamp((298 * yy + 516 * u + 128) >> 8);
                argb[y * w + x] = 0xff000000 | (r << 16) | (g << 8) | b;
            }
        }
        return argb;
    }

    /** Writes ARGB pixels as R,G,B,A bytes, the memory order of an Android ARGB_8888 bitmap. */
    public static void argbToRgba(int[] argb, byte[] dst, int offset) {
        for (int i = 0; i < argb.length; i++) {
            int c = argb[i], o = offset + 4 * i;
            dst[o] = (byte) (c >> 16);
            dst[o + 1] = (byte) (c >> 8);
            dst[o + 2] = (byte) c;
            dst[o + 3] = (byte) (c >>> 24);
        }
    }

    static int clamp(int v) {
        return v < 0 ? 0 : Math.min(v, 255);
    }

    // ---- audio: codec ids as in the SDK (137 G711U, 138 G711A, 139 ADPCM, 140 PCM) ----

    /** Encodes 16-bit little-endian PCM; -1 for a codec this stand-in has no coder for. */
    public static int encodeAudio(int codec, Adpcm adpcm, byte[] pcm, int len, byte[] out) {
        int n = len / 2;
        switch (codec) {
            case 137:
            case 138:
                for (int i = 0; i < n; i++) {
                    int s = (short) ((pcm[2 * i] & 0xff) | (pcm[2 * i + 1] << 8));
                    out[i] = codec == 138 ? linearToAlaw(s) : linearToUlaw(s);
                }
                return n;
            case 139:
                return adpcm.encode(pcm, n, out);
            case 140:
                System.arraycopy(pcm, 0, out, 0, len);
                return len;
            default:
                return -1;
        }
    }

    /** Decodes to 16-bit little-endian PCM; -1 for a codec this stand-in has no coder for. */
    public static int decodeAudio(int codec, Adpcm adpcm, byte[] in, int len, byte[] out) {
        switch (codec) {
            case 137:
            case 138:
                for (int i = 0; i < len; i++) {
                    int s = codec == 138 ? alawToLinear(in[i]) : ulawToLinear(in[i]);
                    out[2 * i] = (byte) s;
                    out[2 * i + 1] = (byte) (s >> 8);
                }
                return 2 * len;
            case 139:
                return adpcm.decode(in, len, out);
            case 140:
                System.arraycopy(in, 0, out, 0, len);
                return len;
            default:
                return -1;
        }
    }

    public static byte linearToAlaw(int s) {
        int sign = s >= 0 ? 0xD5 : 0x55;
        int m = Math.min(Math.abs(s), 32635);
        int exp = 0;
        for (int v = m >> 8; v > 0 && exp < 7; v >>= 1) {
            exp++;
        }
        int mant = exp == 0 ? (m >> 4) & 0x0f : (m >> (exp + 3)) & 0x0f;
        return (byte) (((exp << 4) | mant) ^ sign);
    }

    public static int alawToLinear(byte a) {
        int v = (a ^ 0x55) & 0xff;
        int exp = (v >> 4) & 7, mant = v & 0x0f;
        int s = exp == 0 ? (mant << 4) + 8 : ((mant << 4) + 0x108) << (exp - 1);
        return (v & 0x80) != 0 ? s : -s;
    }

    public static byte linearToUlaw(int s) {
        int sign = s < 0 ? 0x80 : 0;
        int m = Math.min(Math.abs(s), 32635) + 0x84;
        int exp = 7;
        for (int mask = 0x4000; (m & mask) == 0 && exp > 0; mask >>= 1) {
            exp--;
        }
        int mant = (m >> (exp + 3)) & 0x0f;
        return (byte) ~(sign | (exp << 4) | mant);
    }

    public static int ulawToLinear(byte u) {
        int v = ~u & 0xff;
        int s = (((v & 0x0f) << 3) + 0x84) << ((v >> 4) & 7);
        return (v & 0x80) != 0 ? 0x84 - s : s - 0x84;
    }

    /** IMA ADPCM, 4 bits a sample, low nibble first; the state runs on from frame to frame. */
    public static final class Adpcm {
        private static final int[] INDEX = {-1, -1, -1, -1, 2, 4, 6, 8};
        private static final int[] STEP = new int[89];

        static {
            double s = 7;
            for (int i = 0; i < STEP.length; i++, s *= 1.1) {
                STEP[i] = Math.min((int) s, 32767);
            }
        }

        private int predictor, index;

        public void reset() {
            predictor = index = 0;
        }

        int encode(byte[] pcm, int samples, byte[] out) {
            for (int i = 0; i < samples; i++) {
                int s = (short) ((pcm[2 * i] & 0xff) | (pcm[2 * i + 1] << 8));
                int diff = s - predictor, code = diff < 0 ? 8 : 0;
                diff = Math.abs(diff);
                int step = STEP[index];
                for (int bit = 4; bit > 0; bit >>= 1, step >>= 1) {
                    if (diff >= step) {
                        code |= bit;
                        diff -= step;
                    }
                }
                step(code);
                out[i / 2] = (byte) ((i & 1) == 0 ? code : (out[i / 2] & 0x0f) | (code << 4));
            }
            return (samples + 1) / 2;
        }

        int decode(byte[] in, int len, byte[] out) {
            for (int i = 0; i < 2 * len; i++) {
                int s = step((in[i / 2] >> ((i & 1) * 4)) & 0x0f);
                out[2 * i] = (byte) s;
                out[2 * i + 1] = (byte) (s >> 8);
            }
            return 4 * len;
        }

        private int step(int code) {
            int step = STEP[index], diff = step >> 3;
            if ((code & 4) != 0) diff += step;
            if ((code & 2) != 0) diff += step >> 1;
            if ((code & 1) != 0) diff += step >> 2;
            predictor = Math.max(-32768, Math.min(32767, predictor + ((code & 8) != 0 ? -diff : diff)));
            index = Math.max(0, Math.min(88, index + INDEX[code & 7]));
            return predictor;
        }
    }
}
