/*
 * Wraps a native audio encoder and decoder from libmediaconvert, which the outer constructor
 * creates together and exposes as public fields. Each side must be initialised with a numeric
 * codec ID before use. Init creates the native codec and records per-codec sizes that callers read
 * back through the getters to size their buffers: frame size and maximum output size for the
 * encoder, buffer size for the decoder. For codec 140 the encoder takes its sizes from
 * setFrameSizes, so that call must come before init. release frees the native object.
 */
package com.tutk.IOTC;

import com.tutk.libmediaconvert.AudioConvert;
import com.tutk.libmediaconvert.AudioDecoder;
import com.tutk.libmediaconvert.AudioEncoder;
import com.tutk.utils.LogUtils;

public class AudioCodecs {
    public AudioCodecs() {
        encoder = new Encoder();
        decoder = new Decoder();
    }
    public Encoder encoder;
    public Decoder decoder;

    /**
     * Holds the sizes chosen by the last init; getFrameSize and getMaxBufferSize return 0 until
     * init succeeds for a listed ID.
     */
    public class Encoder {
        private AudioEncoder encoder;

        public Encoder() {
            encoder = new AudioEncoder();
        }

        private int codecId;
        private int frameSize;
        private int maxBufferSize;

        /**
         * Defaults used only when init sees codec 140: frameSizeB becomes frameSize and frameSizeA
         * becomes maxBufferSize.
         */
        private int frameSizeA = 640;
        private int frameSizeB = 640;

        public void setFrameSizes(int sizeA, int sizeB) {
            // Has no validation and affects only a later init with codec 140.
            frameSizeA = sizeA;
            frameSizeB = sizeB;
        }

        public int getFrameSize() {
            return frameSize;
        }

        public int getMaxBufferSize() {
            return maxBufferSize;
        }

        /**
         * 采样率索引映射到实际采样率。
         */
        public int sampleRateFromIndex(int rateIndex) {
            // Indexes 0 to 8 map to fixed rates, for example 3 to 16000. Any other index, such as
            // 9 or -1, falls back to 8000, the same rate as index 0.
            switch (rateIndex)
            {
                case 0: return 8000;
                case 1: return 11000;
                case 2: return 12000;
                case 3: return 16000;
                case 4: return 22000;
                case 5: return 24000;
                case 6: return 32000;
                case 7: return 44000;
                case 8: return 48000;
                default: return 8000;
            }
        }

        /**
         * 校验采样率索引（0~8），无效时返回0。
         */
        public int clampSampleRateIndex(int rateIndex) {
            // Returns indexes 0 to 8 unchanged and maps anything else to 0. For example, 12
            // becomes 0, which sampleRateFromIndex turns into 8000.
            switch (rateIndex)
            {
                case 0:
                case 1:
                case 2:
                case 3:
                case 4:
                case 5:
                case 6:
                case 7:
                case 8:
                    return rateIndex;
                default:
                    return 0;
            }
        }

        /**
         * 按音频编码ID初始化编码器，并返回是否支持。
         */
        public boolean init(int audioEncodeId, int sampleRate, int sampleFmt, int channelFmt) {
            // The native encoder is created before the ID is checked, so create runs even when
            // init later returns false.
            encoder.create(AudioConvert.AudioCodec.getAudioCodec(audioEncodeId), sampleRate, sampleFmt, channelFmt);

            codecId = audioEncodeId;

            LogUtils.I("ThreadSendAudio", "[init]-codec = " + audioEncodeId
                    + ", sample_rate = " + sampleRate
                    + ", sample_fmt = " + sampleFmt + ", channel_fmt = " + channelFmt);

            // If the ID is not listed, init returns false before touching frameSize and
            // maxBufferSize, so they keep the values from any earlier init.
            switch (codecId) {
                case 134:
                case 135:
                case 136:
                {
                    frameSize = 512;
                    maxBufferSize = 65535;
                    break;
                }
                case 137:
                case 138:
                case 143:
                {
                    frameSize = 320;
                    maxBufferSize = 2048;
                    break;
                }
                case 139:
                {
                    frameSize = 640;
                    maxBufferSize = 160;
                    break;
                }
                case 140:
                {
                    // Uses the two sizes from setFrameSizes; with the defaults, both become 640.
                    frameSize = frameSizeB;
                    maxBufferSize = frameSizeA;
                    break;
                }
                case 141:
                {
                    frameSize = 320;
                    maxBufferSize = 38;
                    break;
                }
                default:
                    return false;
            }

            return true;
        }

        /**
         * 释放编码器资源。
         */
        public void release() {
            encoder.release();
        }

        /**
         * 将PCM数据编码到码流中。
         */
        public int encode(byte[] pcmData, int dataLength, byte[] encodeData) {
            // A null buffer returns 0 instead of reaching the native encoder. dataLength is passed
            // through unchecked.
            if (pcmData == null || encodeData == null) {
                return 0;
            }

            return encoder.encode(pcmData, dataLength, encodeData);
        }
    }

    public class Decoder {
        private AudioDecoder decoder;

        public Decoder() {
            decoder = new AudioDecoder();
        }

        private int bufferSize;

        /**
         * 获取解码缓冲区的建议大小。
         */
        public int getBufferSize() {
            return bufferSize;
        }

        /**
         * 释放解码器资源。
         */
        public void release() {
            decoder.release();
        }

        /**
         * 按编码ID初始化解码器。
         */
        public void init(int audioDecodeId, int sampleRate, int sampleFmt, int channelFmt) {
            // Creation happens before the size table, whatever the ID.
            decoder.create(AudioConvert.AudioCodec.getAudioCodec(audioDecodeId), sampleRate, sampleFmt, channelFmt);

            // There is no default branch, so an unlisted ID leaves bufferSize at its previous
            // value, which is 0 if never set. ID 142 is accepted here, although the encoder table
            // does not list it.
            switch (audioDecodeId)
            {
                case 134:
                case 135:
                case 136:
                {
                    bufferSize = 65535;
                    break;
                }
                case 137:
                case 138:
                case 143:
                {
                    bufferSize = 2048;
                    break;
                }
                case 139:
                {
                    bufferSize = 640;
                    break;
                }
                case 140:
                {
                    bufferSize = 65535;
                    break;
                }
                case 141:
                {
                    bufferSize = 320;
                    break;
                }
                case 142:
                {
                    bufferSize = 65535;
                    break;
                }
            }
        }

        /**
         * 解码码流数据。
         */
        public int decode(byte[] encodeData, int dataLength, byte[] pcmData) {
            // Unlike encode, there is no null check; the arguments go straight to the native
            // decoder.
            return decoder.decode(encodeData, dataLength, pcmData);
        }
    }
}
