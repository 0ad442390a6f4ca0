/*
 * Encodes PCM audio to AAC-LC with Android MediaCodec at 8000 Hz mono and returns each packet
 * prefixed with a 7-byte ADTS header. initCodec must run before encode, which queues one input
 * chunk and returns at most one output packet, and stop releases the codec. Buffers always come
 * from the pre-21 getInputBuffers/getOutputBuffers arrays, which are fetched once at init.
 */
package com.tutk.encoder.util;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;

import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;

public class MediaCodecEncAAC
{
    /**
     * These must agree with freqIdx and chanCfg in addADTStoPacket, because the header is built
     * from those constants rather than from the codec's format.
     */
    private final static int KEY_SAMPLE_RATE = 8000; //采样率
    private final static int KEY_CHANNEL_COUNT = 1; //通道数

    public MediaCodec mediaCodec;


    private ByteBuffer[] inputBuffers;
    private ByteBuffer[] outputBuffers;
    private MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();

    public void initCodec()
    {
        try
        {
            mediaCodec = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_AUDIO_AAC);
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }

        MediaFormat format = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, KEY_SAMPLE_RATE, KEY_CHANNEL_COUNT);
        // Input size hint only; encode still copies whatever length it is given.
        format.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, 1024);
        format.setInteger(MediaFormat.KEY_BIT_RATE, 96000);
        format.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
        mediaCodec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        mediaCodec.start();
        inputBuffers = mediaCodec.getInputBuffers();
        outputBuffers = mediaCodec.getOutputBuffers();
        bufferInfo = new MediaCodec.BufferInfo();
    }

    /**
     * Returns the first packet ready in this call; a later one stays in the codec and is returned
     * by the next call. Returns an empty array if none was ready within 1 ms.
     */
    public byte[] encode(byte[] input)
    {
        byte[] chunkAudio = new byte[0];
        // The -1 timeout blocks until an input buffer is free; the limit call below throws
        // IllegalArgumentException when input is longer than the buffer's capacity, and nothing
        // here catches it.
        int inputBufferIndex = mediaCodec.dequeueInputBuffer(-1);
        if (inputBufferIndex >= 0)
        {
            ByteBuffer byteBuffer = inputBuffers[inputBufferIndex];
            ((Buffer) byteBuffer).clear();
            ((Buffer) byteBuffer).limit(input.length);
            byteBuffer.put(input);
            mediaCodec.queueInputBuffer(inputBufferIndex, 0, input.length, 0, 0);
        }

        // Waits up to 1000 µs for output; a packet produced later stays queued in the codec for
        // the next call.
        int outputBufferIndex = mediaCodec.dequeueOutputBuffer(bufferInfo, 1000);
        while (outputBufferIndex >= 0)
        {
            int outBitsSize = bufferInfo.size;
            // Codec-config buffers are released without rendering and skipped, so they never reach
            // the caller.
            if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0)
            {
                mediaCodec.releaseOutputBuffer(outputBufferIndex, false);
                outputBufferIndex = mediaCodec.dequeueOutputBuffer(bufferInfo, 1000);
                continue;
            }
            // 7 字节 ADTS 头 + AAC 数据
            int outPacketSize = outBitsSize + 7;
            ByteBuffer outBuffer = outputBuffers[outputBufferIndex];
            ((Buffer) outBuffer).position(bufferInfo.offset);
            ((Buffer) outBuffer).limit(bufferInfo.offset + outBitsSize);
            chunkAudio = new byte[outPacketSize];
            addADTStoPacket(chunkAudio, outPacketSize);
            outBuffer.get(chunkAudio, 7, outBitsSize);
            ((Buffer) outBuffer).position(bufferInfo.offset);
            mediaCodec.releaseOutputBuffer(outputBufferIndex, false);
            // Leaving after the first packet caps each call at one returned packet.
            break;
        }
        return chunkAudio;
    }

    /**
     * Fills the first 7 bytes of packet with an ADTS header without CRC, where packetLen is the
     * full length including the header. Example for packetLen 207: bytes 2 to 6 become 0x6C, 0x40,
     * 0x19, 0xFF, 0xFC.
     */
    private byte[] addADTStoPacket(byte[] packet, int packetLen)
    {
        // AAC LC
        int profile = 2;
        // 39=MediaCodecInfo.CodecProfileLevel.AACObjectELD;
        // samplingFrequencyIndex
        int freqIdx = 11;
        // MPEG-4 Audio Channel Configuration. 1 Channel front-center
        int chanCfg = 1;
        // 代表着一个音频数据块的开始，通过同步字数，告诉解码器可以从哪个位置开始解码
        packet[0] = (byte) 0xFF;
        // 高4位为同步字；ID 位为1，代表MPEG-2 AAC；layer 为0；protection_absent 为1
        packet[1] = (byte) 0xF9;
        // The top 2 bits hold the object type minus one (LC 2 becomes 1), and the next 4 hold the
        // sampling index, where 11 is the standard's 8000 Hz entry. A private bit of 0 follows,
        // and the lowest bit takes the channel configuration's high bit.
        packet[2] = (byte) (((profile - 1) << 6) + (freqIdx << 2) + (chanCfg >> 2));
        // The 13-bit frame length is split 2/8/3 over bytes 3, 4 and 5, so packetLen must not
        // exceed 8191 or it spills into neighbouring header bits.
        packet[3] = (byte) (((chanCfg & 3) << 6) + (packetLen >> 11));
        packet[4] = (byte) ((packetLen & 0x7FF) >> 3);
        // The low 5 bits here and the top 6 bits of byte 6 hold buffer fullness 0x7FF; byte 6's
        // last 2 bits, 0, mean one raw data block per frame.
        packet[5] = (byte) (((packetLen & 7) << 5) + 0x1F);
        packet[6] = (byte) 0xFC;
        return packet;
    }

    /**
     * Stops and releases the codec, then nulls the field, so a repeated call does nothing.
     */
    public void stop()
    {
        if (mediaCodec != null)
        {
            mediaCodec.stop();
            mediaCodec.release();
            mediaCodec = null;
        }
    }

}
