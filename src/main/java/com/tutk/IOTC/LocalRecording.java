/*
 * Writes H.264 frames and, where possible, AAC audio into one MP4 through a muxer that is opened
 * lazily. start only arms the recorder and stores the limits. The muxer, and for 8000 Hz mono also
 * the AAC encoder, are created in openMuxer on the first key frame passed to writeFrame, using the
 * SPS/PPS kept by setParserBuffer. So setParserBuffer and setAudioEnvironment must run before that
 * key frame to take effect. Video and audio samples are stamped in microseconds from the moment
 * the muxer starts, and stop releases both so a new start is possible.
 */
package com.tutk.IOTC;

import android.media.MediaCodec;
import android.media.MediaFormat;

import com.tutk.MyIOTC.GetSPSAndPPSFromByteData;
import com.tutk.decoder.util.BaseMuxer;
import com.tutk.encoder.util.MediaCodecEncAAC;
import com.tutk.utils.LogUtils;

import java.nio.ByteBuffer;

/**
 * Records one channel to an MP4 file. The receive threads hand it each key frame's SPS/PPS, the
 * decode threads the H.264 frames and the decoded PCM. The file starts at the first key frame
 * after start; audio is added as AAC when the stream is 8 kHz mono and an AAC encoder exists.
 */
public class LocalRecording {
    private final String tag = "LocalRecording";
    private volatile boolean recording = false;
    /**
     * Set only by setRecorderStarted and cleared by stop; isActive needs both this and recording.
     */
    private volatile boolean recorderStarted = false;
    private String path;
    private int width;
    private int height;
    private long maxMillis;
    private long startMillis;
    private long startNanos;
    private byte[] sps;
    private byte[] pps;
    private int sampleRate;
    private int channelCount;
    private BaseMuxer muxer;
    private MediaCodecEncAAC aacEncoder;
    private final MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();

    public synchronized boolean start(String path, int width, int height, long maxMillis) {
        if (recording || path == null) {
            return false;
        }
        this.path = path;
        this.width = width > 0 ? width : 1280;
        this.height = height > 0 ? height : 720;
        // A non-positive limit becomes Long.MAX_VALUE, so the elapsed-time check in writeFrame
        // never fires.
        this.maxMillis = maxMillis > 0 ? maxMillis : Long.MAX_VALUE;
        // The limit counts from start, not from the first written frame, so time spent waiting for
        // a key frame counts against it.
        startMillis = System.currentTimeMillis();
        recording = true;
        return true;
    }

    public synchronized void stop() {
        recording = false;
        recorderStarted = false;
        if (muxer != null) {
            muxer.release();
            muxer = null;
        }
        if (aacEncoder != null) {
            aacEncoder.stop();
            aacEncoder = null;
        }
    }

    public boolean isRecording() {
        return recording;
    }

    public boolean isRecorderStarted() {
        return recorderStarted;
    }

    public void setRecorderStarted(boolean started) {
        recorderStarted = started;
    }

    /**
     * True while re-encoded frames (codecs the file cannot take as they are) should be written.
     */
    public boolean isActive() {
        return recording && recorderStarted;
    }

    public synchronized void setAudioEnvironment(int sampleRate, int channelCount, int bits) {
        this.sampleRate = sampleRate;
        this.channelCount = channelCount;
    }

    /**
     * Keeps the SPS and PPS of a key frame for the video track's format.
     */
    public void setParserBuffer(byte[] keyFrame) {
        // The parser leaves its result in static fields shared by every caller, so the lock on its
        // class keeps two channels from reading each other's values. Clearing the fields first
        // means a frame without both SPS and PPS keeps the previously stored pair instead of
        // copying stale fields.
        synchronized (GetSPSAndPPSFromByteData.class) {
            GetSPSAndPPSFromByteData.SPS = null;
            GetSPSAndPPSFromByteData.PPS = null;
            GetSPSAndPPSFromByteData.get(keyFrame);
            if (GetSPSAndPPSFromByteData.SPS != null && GetSPSAndPPSFromByteData.PPS != null) {
                sps = GetSPSAndPPSFromByteData.SPS;
                pps = GetSPSAndPPSFromByteData.PPS;
            }
        }
    }

    public synchronized void writeFrame(byte[] data, int length, boolean isIFrame) {
        if (!recording || data == null || length <= 0) {
            return;
        }
        if (System.currentTimeMillis() - startMillis > maxMillis) {
            LogUtils.I(tag, "time limit reached, " + path + " closed");
            stop();
            return;
        }
        if (muxer == null) {
            // Frames before the first key frame are dropped, so the file begins with a frame a
            // decoder can start from.
            if (!isIFrame) {
                return;
            }
            openMuxer();
        }
        // The time stamp is microseconds since openMuxer: a frame 40 ms after the muxer started
        // gets 40000. The shared info object is reused, and since this method is synchronized no
        // other call changes it in between.
        info.set(0, length, (System.nanoTime() - startNanos) / 1000, isIFrame ? MediaCodec.BUFFER_FLAG_KEY_FRAME : 0);
        muxer.writeSampleData(ByteBuffer.wrap(data, 0, length), info, true);
    }

    /**
     * The frame count is not needed: the time stamp is taken when the PCM arrives.
     */
    public synchronized void recordAudioFrame(byte[] pcm, int length, int frameCount) {
        if (muxer == null || aacEncoder == null || pcm == null) {
            return;
        }
        try {
            // The encoder's input buffers may be as small as 512 bytes.
            for (int offset = 0; offset < length; offset += 512) {
                byte[] chunk = new byte[Math.min(512, length - offset)];
                System.arraycopy(pcm, offset, chunk, 0, chunk.length);
                byte[] aac = aacEncoder.encode(chunk);
                // An empty result means the encoder had no output ready for that chunk, so nothing
                // is written.
                if (aac.length > 0) {
                    MediaCodec.BufferInfo audioInfo = new MediaCodec.BufferInfo();
                    audioInfo.set(0, aac.length, (System.nanoTime() - startNanos) / 1000, 0);
                    muxer.writeSampleData(ByteBuffer.wrap(aac), audioInfo, false);
                }
            }
        } catch (RuntimeException e) {
            // After this, aacEncoder is null, so later calls return at the first check while video
            // frames are still written.
            LogUtils.E(tag, "audio encoding failed, recording video only: " + e);
            aacEncoder.stop();
            aacEncoder = null;
        }
    }

    private void openMuxer() {
        muxer = new BaseMuxer(path);
        MediaFormat video = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, width, height);
        if (sps != null && pps != null) {
            video.setByteBuffer("csd-0", ByteBuffer.wrap(sps));
            video.setByteBuffer("csd-1", ByteBuffer.wrap(pps));
        }
        muxer.addVideoTrack(video);
        // In any other audio format no encoder is created, and recordAudioFrame returns early
        // because aacEncoder stays null.
        if (sampleRate == 8000 && channelCount == 1) {
            try {
                MediaCodecEncAAC encoder = new MediaCodecEncAAC();
                encoder.initCodec();
                aacEncoder = encoder;
                MediaFormat audio = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, 8000, 1);
                audio.setInteger(MediaFormat.KEY_IS_ADTS, 1);
                // Fixed codec-specific data supplied for this 8000 Hz mono ADTS track.
                audio.setByteBuffer("csd-0", ByteBuffer.wrap(new byte[]{(byte) 0x15, (byte) 0x88}));
                muxer.addAudioTrack(audio);
            } catch (RuntimeException e) {
                // The failure is only logged, and the muxer is still started below with its video
                // track.
                LogUtils.E(tag, "no AAC encoder, recording video only: " + e);
            }
        }
        // Tracks are added before the muxer starts. startNanos is taken afterwards, so the first
        // time stamps are close to zero.
        muxer.startMuxer();
        startNanos = System.nanoTime();
    }
}
