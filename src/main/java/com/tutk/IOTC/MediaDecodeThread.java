/*
 * Runs the hardware decoding loop for one AV channel: it takes AVFrames from the VideoMonitor's
 * frame list, feeds each accepted frame to the MediaCodec held by the MediaDecoder, and reads back
 * one output buffer per input. Decoded pixels go to YUV or RGB decoder listeners when one was
 * registered at start; otherwise the buffer is released to the codec's surface. P-frames are fed
 * only after an I-frame and only in unbroken frame-number order, and a backlog of more than 1.5
 * seconds switches to dropping P-frames until the next I-frame. Sleeps derived from the channel
 * frame rate and the queue length pace playback. After 3 input failures or 15 output try-again
 * results, the loop starts a SoftDecodeThread with this thread and exits.
 */
package com.tutk.IOTC;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.os.Build;
import android.os.SystemClock;

import com.tutk.IOTC.camera.InterfaceCtrl;
import com.tutk.libyuv.YuvUtils;
import com.tutk.utils.LogUtils;

import java.nio.ByteBuffer;

public class MediaDecodeThread extends Thread {
    /**
     * Tag for per-frame trace logs, including output error counts and the decoded format; logTag
     * below carries start and stop, exception and resolution logs.
     */
    final String debugTag = "Debug_MediaDecodeThread" + MediaDecodeThread.class.getSimpleName();

    private final String logTag = "IOTCamera_MediaDecodeThread";

    VideoMonitor videoMonitor = null;

    private MediaDecoder mediaCodecHolder = null;

    /**
     * Checked with == at the top of each loop pass; reaching it hands decoding to
     * SoftDecodeThread. The counter is reset only when an input buffer is queued successfully.
     */
    private final int maxInputErrors = 3;

    /**
     * Reaching this many output try-again results also triggers the software fallback. The counter
     * resets on any non-negative output index.
     */
    private final int maxOutputErrors = 15;

    /**
     * Volatile so the false written by stopDecoding on another thread is seen by the loop
     * condition.
     */
    private volatile boolean running = true;

    /**
     * Set by updateChannelSize to the camera's AVChannel whose number matches the monitor's.
     * Supplies VideoAllFPS for pacing and the channel number for listener calls.
     */
    private AVChannel channel = null;

    private int errorCount = 0;

    private int retryLimit = 5;

    /**
     * Overwritten on each convertToI420 call with separate copies of the Y, U and V planes.
     */
    private byte[] yPlane, uPlane, vPlane;

    /**
     * getCodec() is called on the holder at each use rather than cached, so the null checks in the
     * loop can skip work once the holder reports no codec.
     */
    public MediaDecodeThread(VideoMonitor videoMonitor, MediaDecoder mediaCodecHolder) {
        this.videoMonitor = videoMonitor;
        this.mediaCodecHolder = mediaCodecHolder;
    }

    /**
     * Each pass handles at most one frame. The queue is polled every 50 ms while it is empty. An
     * accepted frame is queued, one output buffer is dequeued and handled, and the thread sleeps
     * to keep pace. The loop ends when running is cleared or after the software fallback starts.
     */
    @Override
    public void run() {
        LogUtils.I(logTag, "AVChannel:" + videoMonitor.getmAVChannel() + "," + "===start DecodeThread===");
        // Captured once here. These locals decide for the whole run whether output buffers are
        // copied to memory, so listeners added later do not change that until a new thread runs.
        InterfaceCtrl.OnDecoderYuvListener onDecoderYuvListener = null;
        InterfaceCtrl.OnDecoderRgbListener onDecoderRgbListener = null;
        if (videoMonitor.getmCamera() != null) {
            // Each iteration overwrites the local, leaving the last registered YUV listener. It
            // serves only as a non-null flag, because the YUV callback below walks the full live
            // list.
            for (int i = 0; i < videoMonitor.getmCamera().getOnDecoderYuvListeners().size(); i++) {
                onDecoderYuvListener = videoMonitor.getmCamera().getOnDecoderYuvListeners().get(i);
                LogUtils.I(logTag, "AVChannel:" + videoMonitor.getmAVChannel() + "," + "---硬解 onDecoderYuvListener---" + onDecoderYuvListener);
            }
        }
        if (videoMonitor.getmCamera() != null) {
            // Keeps the last RGB listener. Unlike the YUV case, only this one instance ever
            // receives RGB frames.
            for (int i = 0; i < videoMonitor.getmCamera().getOnDecoderRgbListeners().size(); i++) {
                onDecoderRgbListener = videoMonitor.getmCamera().getOnDecoderRgbListeners().get(i);
                LogUtils.I(logTag, "AVChannel:" + videoMonitor.getmAVChannel() + "," + "---硬解 onDecoderRgbListener---" + onDecoderRgbListener);
            }
        }

        // Reused for every dequeueOutputBuffer call; its offset and size bound the bytes copied
        // from each output buffer.
        MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
        // Origin for the presentation-time wait. That wait blocks only while a buffer's
        // presentationTimeUs is ahead of the time elapsed since this point, and frames here are
        // queued with time 0.
        long startMs = System.currentTimeMillis();
        // Makes monitorIsReady fire only for the first output buffer this thread obtains.
        boolean firstTime = true;

        // Must run before the loop so that channel is set for the frame-rate math and the listener
        // calls that use channel.getChannel().
        updateChannelSize();

        int inputErrorCount = 0;
        int outputErrorCount = 0;
        // Starts true, so every P-frame is discarded until the first I-frame arrives.
        boolean isDropP = true;
        // Frame number of the last frame accepted. A P-frame is accepted only when its number is
        // exactly one more than this value.
        int youNo = 0;
        // Holds milliseconds per frame, not a rate: 1000 / VideoAllFPS with integer division, e.g.
        // 25 fps gives 40. It stays 0 while channel is null or VideoAllFPS is 0.
        int fps = 0;
        int preNo = 0;
        // Time by which the previous frame's output handling exceeded 32 ms; it is subtracted from
        // the next pacing sleep.
        int delayTime = 0;
        // Kept across passes, so when channel is null the previous sleep value is reused.
        int sleepdelayTime = 0;

        while (running) {
            // Checked before touching the queue, so a threshold reached in the previous pass stops
            // this loop at once and leaves the software thread as the only decoder.
            if (inputErrorCount == maxInputErrors
                    || outputErrorCount == maxOutputErrors) {
                SoftDecodeThread softDecodeThread = new SoftDecodeThread(MediaDecodeThread.this);
                softDecodeThread.start();
                break;
            }
            // An InterruptedException is only printed and the loop continues; interrupting the
            // thread does not stop it, only clearing running does.
            if (videoMonitor.getmFrmList().isEmpty()) {
                // 休眠
                try {
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            } else if (videoMonitor.getmFrmList().size() > 0) {
                // A null result skips the pass without any callback.
                AVFrame queueFrame = videoMonitor.dequeueFrame();
                if (queueFrame != null) {
                    LogUtils.I(debugTag, "AVChannel:" + videoMonitor.getmAVChannel() + ", No = " + queueFrame.getFrmNo() + ", isIFrame = " + queueFrame.isIFrame() + ", isDropP = " + isDropP);
                    // I-frames always pass this gate; P-frames pass only while not in drop mode.
                    if (queueFrame.isIFrame() || !isDropP) {
                        // Continuity check: with youNo 10, frame 11 is decoded, but frame 12 falls
                        // to the else branch, enters drop mode and waits for the next I-frame. An
                        // I-frame resets youNo to its own number.
                        if ((youNo + 1 == (int) queueFrame.getFrmNo()) || queueFrame.isIFrame()) {
                            youNo = (int) queueFrame.getFrmNo();
                            byte[] bytes = queueFrame.frmData;

                            // Recomputed per frame so that a change in VideoAllFPS takes effect
                            // immediately.
                            if (channel != null && channel.VideoAllFPS != 0)
                                fps = 1000 / channel.VideoAllFPS;
                            // Estimated duration of the backlog in milliseconds: 40 ms per frame
                            // with 30 queued frames gives 1200.
                            int mf = fps * videoMonitor.getmFrmList().size();

                            // Budget used for the drop check and, after decoding, as the base of
                            // the pacing sleep.
                            int sleepTime;

                            if (videoMonitor.getmCamera().getSyncClock() != null) {
                                // 1000 ms plus any sync-clock delay, minus the backlog and one
                                // frame. Example without a sync clock: fps 40 with 40 queued gives
                                // mf 1600 and sleepTime 1000 - 1600 - 40 = -640.
                                sleepTime = 1000 + videoMonitor.getmCamera().getSyncClock().getDelayMs() - mf - fps;
                            } else {
                                sleepTime = 1000 - mf - fps;
                            }

                            // A negative budget with over 1.5 s queued drops this P-frame. youNo
                            // has already advanced, no decode-result callback is sent, and drop
                            // mode keeps later P-frames out until an I-frame. I-frames are never
                            // dropped here.
                            if (sleepTime < 0 && !queueFrame.isIFrame() && mf > 1500) {
                                LogUtils.I(debugTag, "AVChannel:" + videoMonitor.getmAVChannel() + "," + "每帧同步时间小于0，并且是P帧，视频缓存总时间大于1.5秒，就触发丢帧机制");
                                isDropP = true;
                                continue;
                            }

                            // Clearing the flag lets following P-frames through the gate for as
                            // long as their numbers stay consecutive.
                            isDropP = false;

                            // With no codec, the frame is consumed with no callback and no error
                            // count.
                            if (mediaCodecHolder.getCodec() != null) {
                                int inIndex = 0;
                                try {
                                    // Waits up to one second (1,000,000 µs) for a free input
                                    // buffer. An IllegalStateException is treated as -1 and takes
                                    // the input-failure path below.
                                    inIndex = mediaCodecHolder.getCodec().dequeueInputBuffer(1000000L);
                                } catch (IllegalStateException e) {
                                    e.printStackTrace();
                                    LogUtils.E(logTag, "AVChannel:" + videoMonitor.getmAVChannel() + "," + "IllegalStateException dequeueInputBuffer " + e.getMessage());
                                    inIndex = -1;
                                }

                                if (inIndex >= 0) {
                                    ByteBuffer inputBuffer = null;
                                    // Before API 21 the buffer comes from the shared array and
                                    // keeps its old position, so it is cleared before writing.
                                    // getInputBuffer returns a buffer that is ready for writing.
                                    if (Build.VERSION.SDK_INT < 21) {
                                        inputBuffer = mediaCodecHolder.getCodec().getInputBuffers()[inIndex];
                                        inputBuffer.clear();
                                    } else {
                                        inputBuffer = mediaCodecHolder.getCodec().getInputBuffer(inIndex);
                                    }

                                    if (inputBuffer != null) {
                                        // The whole frame is copied. A frame larger than the
                                        // buffer's capacity throws BufferOverflowException, which
                                        // is not caught in this method.
                                        inputBuffer.put(bytes, 0, bytes.length);

                                        try {
                                            // Queued at offset 0 with presentation time 0 and no
                                            // flags. If this throws, the exception is only
                                            // printed, inputErrorCount is not reset, and the
                                            // output dequeue still runs.
                                            mediaCodecHolder.getCodec().queueInputBuffer(inIndex, 0, queueFrame.frmData.length, 0l, 0);
                                            inputErrorCount = 0;
                                        } catch (IllegalStateException e) {
                                            e.printStackTrace();
                                        }


                                        // With more than 20 frames queued there is no pause.
                                        // Otherwise a 10 ms pause gives the codec time before the
                                        // output is polled.
                                        long delayTimeMs = videoMonitor.getmFrmList().size() > 20 ? 0 : 10;

                                        SystemClock.sleep(delayTimeMs);

                                        // Start of the output-handling measurement that the pacing
                                        // step below compares against 32 ms.
                                        long startTime = System.currentTimeMillis();

                                        int outIndex = 0;

                                        try {
                                            // Waits up to 10 ms. On an exception the display is
                                            // stopped and the index becomes -1, the value of
                                            // MediaCodec.INFO_TRY_AGAIN_LATER, so the failure also
                                            // counts toward maxOutputErrors.
                                            outIndex = mediaCodecHolder.getCodec().dequeueOutputBuffer(bufferInfo, 10000L);
                                        } catch (IllegalStateException e) {
                                            e.printStackTrace();
                                            LogUtils.E(logTag, "AVChannel:" + videoMonitor.getmAVChannel() + "," + "IllegalStateException dequeueOutputBuffer " + e.getMessage());
                                            videoMonitor.stopDisplay();
                                            outIndex = -1;
                                        }

                                        // Only one output buffer is taken per input, and success
                                        // or failure is reported against the frame just queued.
                                        if (outIndex >= 0) {
                                            // Relies on channel having been set by
                                            // updateChannelSize, since channel.getChannel() is
                                            // passed to each listener.
                                            if (videoMonitor.getmCamera().getSimpleKYSDKListeners().size() > 0) {
                                                for (int pos = 0; (pos < videoMonitor.getmCamera().getSimpleKYSDKListeners().size() && pos < videoMonitor.getmCamera().getSimpleKYSDKListeners().size()); pos++) {
                                                    videoMonitor.getmCamera().getSimpleKYSDKListeners().get(pos).TK_UpdateDecodedSuccess(videoMonitor.getmCamera(), channel.getChannel(), queueFrame.isIFrame(), true, true);
                                                }
                                            }
                                            // Fires at most once per thread, and only when a
                                            // simple monitor listener is present at that moment.
                                            if (firstTime) {
                                                if (videoMonitor.getSimpleMonitorListener() != null)
                                                    videoMonitor.getSimpleMonitorListener().monitorIsReady(videoMonitor.getmAVChannel(), false);
                                                firstTime = false;
                                            }

                                            // The flag is set on the first successful output; it
                                            // is never reset here.
                                            if (!videoMonitor.isStartDecode())
                                                videoMonitor.setStartDecode(true);

                                            // Polls in 100 ms steps until the buffer's
                                            // presentation time, measured from startMs, is due.
                                            while (bufferInfo.presentationTimeUs / 1000 > System.currentTimeMillis() - startMs) {
                                                try {
                                                    sleep(100);
                                                } catch (InterruptedException e) {
                                                    e.printStackTrace();
                                                }
                                            }

                                            // 解码器已释放时跳过本帧后续处理
                                            outputHandling:
                                            {
                                                // Pixels are copied out only when a YUV or RGB
                                                // listener was captured at start; otherwise the else
                                                // branch hands the buffer to the codec for
                                                // rendering.
                                                if (onDecoderYuvListener != null || onDecoderRgbListener != null) {
                                                    ByteBuffer outputBuffer = null;
                                                    // API 21 and later fetch a single output buffer;
                                                    // older versions index the deprecated array.
                                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                                        outputBuffer = mediaCodecHolder.getCodec().getOutputBuffer(outIndex);
                                                    } else {
                                                        //noinspection deprecation
                                                        outputBuffer = mediaCodecHolder.getCodec().getOutputBuffers()[outIndex];
                                                    }
                                                    if (outputBuffer != null) {

                                                        // The limit covers offset plus size and the position
                                                        // starts at bufferInfo.offset, so only frame bytes are copied.
                                                        outputBuffer.limit(bufferInfo.offset + bufferInfo.size);
                                                        outputBuffer.position(bufferInfo.offset);

                                                        // The heap copy is what listeners receive, so it
                                                        // stays valid after the output buffer is released.
                                                        byte[] yuv = new byte[outputBuffer.remaining()];
                                                        outputBuffer.get(yuv);

                                                        // Checked after the copy but before the format
                                                        // query, which needs a live codec.
                                                        if (mediaCodecHolder.getCodec() == null) {
                                                            break outputHandling;
                                                        }
                                                        // The format is read again for each frame. Width and
                                                        // height come from KEY_WIDTH and KEY_HEIGHT without
                                                        // the crop adjustment that the format-change case
                                                        // applies.
                                                        MediaFormat mOutputFormat = mediaCodecHolder.getCodec().getOutputFormat();
                                                        int format = mOutputFormat.getInteger(MediaFormat.KEY_COLOR_FORMAT);
                                                        int mVideoWidth = mOutputFormat.getInteger(MediaFormat.KEY_WIDTH);
                                                        int mVideoHeight = mOutputFormat.getInteger(MediaFormat.KEY_HEIGHT);

                                                        LogUtils.I(debugTag, "AVChannel:" + videoMonitor.getmAVChannel() + ", format = " + format + ", width = " + mVideoWidth + ", height = " + mVideoHeight);

                                                        // Only YUV420SemiPlanar is repacked to planar I420;
                                                        // any other color format is passed on as the decoder
                                                        // produced it.
                                                        switch (format) {
                                                            case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar:
                                                                yuv = convertToI420(yuv, mVideoWidth, mVideoHeight);
                                                                break;
                                                        }

                                                        if (onDecoderRgbListener != null) {
                                                            // video callback RGB data here
                                                            byte[] rgba = new byte[mVideoWidth * mVideoHeight * 4];

                                                            // Converts the I420 data into an RGBA array of 4
                                                            // bytes per pixel, e.g. 1280 x 720 gives 3,686,400
                                                            // bytes.
                                                            YuvUtils.nativeI420ToArgb(yuv, yuv.length, mVideoWidth, mVideoHeight, rgba, 0, false);

                                                            // The RGB path takes precedence: when an RGB
                                                            // listener was captured, YUV listeners get no
                                                            // frames.
                                                            onDecoderRgbListener.outputDecodeVideoRGBData(videoMonitor.getmCamera(), rgba, mVideoWidth, mVideoHeight, queueFrame.getTimeStamp(), videoMonitor.getmAVChannel(), false);

                                                        } else if (onDecoderYuvListener != null && videoMonitor.getmCamera() != null) {
                                                            // video callback YUV data here
                                                            for (int i = 0; i < videoMonitor.getmCamera().getOnDecoderYuvListeners().size(); i++) {
                                                                // Walks the live list, so each YUV listener
                                                                // registered at this moment is called with the same
                                                                // array.
                                                                videoMonitor.getmCamera().getOnDecoderYuvListeners().get(i).outputDecodeVideoYUVData(videoMonitor.getmCamera(), yuv, mVideoWidth, mVideoHeight, queueFrame.getTimeStamp(), videoMonitor.getmAVChannel());
                                                            }
                                                        }

                                                        // Released without rendering, because the pixels
                                                        // were delivered to listeners instead.
                                                        mediaCodecHolder.getCodec().releaseOutputBuffer(outIndex, false);
                                                        outputBuffer.clear();
                                                    }
                                                } else {
                                                    // Renders to the codec's surface only when the
                                                    // buffer holds data (size != 0); an empty buffer is
                                                    // released without rendering.
                                                    if(mediaCodecHolder.getCodec() == null) break outputHandling;
                                                    mediaCodecHolder.getCodec().releaseOutputBuffer(outIndex, bufferInfo.size != 0);
                                                }

                                                // Pacing: if output handling took 32 ms or less,
                                                // sleep for what remains of this frame's budget. A
                                                // longer run is carried into delayTime for the next
                                                // frame.
                                                if (queueFrame != null) {
                                                    long times = System.currentTimeMillis() - startTime;
                                                    if (times <= 32) {
                                                        if (sleepTime > 0) {
                                                            if (channel != null && channel.VideoAllFPS == 0) {
                                                                // Without a frame rate, the full budget minus the
                                                                // handling time is used before clamping.
                                                                sleepdelayTime = sleepTime - (int) times;
                                                            } else if (channel != null) {
                                                                // Example: fps 40 and 5 queued give mf 200 and
                                                                // sleepTime 760; with VideoAllFPS 25, times 5 and
                                                                // delayTime 0 this gives 760 / 25 - 5 - 0 = 25 ms.
                                                                // The carried overrun is used once and then cleared.
                                                                sleepdelayTime = sleepTime / channel.VideoAllFPS - (int) times - delayTime;
                                                                delayTime = 0;
                                                            }
                                                            // Clamped to the range 0 to fps, so the sleep never
                                                            // exceeds one frame interval; with fps 0 it is
                                                            // always 0.
                                                            sleepdelayTime = sleepdelayTime < 0 ? 0 : sleepdelayTime > fps ? fps : sleepdelayTime;
                                                            try {
                                                                Thread.sleep(sleepdelayTime);
                                                            } catch (InterruptedException e) {
                                                                e.printStackTrace();
                                                            }
                                                        }
                                                    } else {
                                                        // Example: 50 ms of handling gives an overrun of 18
                                                        // ms, which shortens the next frame's sleep.
                                                        delayTime = (int) times - 32;
                                                    }
                                                }
                                                // A zero width means the size is not known yet, so
                                                // the codec's output format is read again.
                                                if (channel != null && channel.mVideoWith == 0)
                                                    updateChannelSize();

                                                System.gc();
                                                // Reported after output handling and the pacing
                                                // sleep, even when the block above exited early
                                                // because the codec was released.
                                                if (videoMonitor.getmDecodeListener() != null)
                                                    videoMonitor.getmDecodeListener().onDecodeResult(videoMonitor.getmCamera(), videoMonitor.getmAVChannel(), (int)queueFrame.getFrmNo(), queueFrame.getTimeStamp(), true, false, queueFrame.isIFrame(), false);
                                            }
                                            // Any non-negative output index resets the counter,
                                            // even if output handling stopped early.
                                            outputErrorCount = 0;
                                        } else {
                                            // Failure path: the frame is reported as not decoded,
                                            // then the negative index is classified.
                                            LogUtils.E(debugTag, "AVChannel:" + videoMonitor.getmAVChannel() + ", 解码失败，outIndex = " + outIndex);
                                            if (videoMonitor.getmDecodeListener() != null)
                                                videoMonitor.getmDecodeListener().onDecodeResult(videoMonitor.getmCamera(), videoMonitor.getmAVChannel(), (int)queueFrame.getFrmNo(), queueFrame.getTimeStamp(), false, false, queueFrame.isIFrame(), false);
                                            // Relies on channel being set, as in the success path;
                                            // the last flag here is false.
                                            if (videoMonitor.getmCamera().getSimpleKYSDKListeners().size() > 0) {
                                                for (int pos = 0; (pos < videoMonitor.getmCamera().getSimpleKYSDKListeners().size() && pos < videoMonitor.getmCamera().getSimpleKYSDKListeners().size()); pos++) {
                                                    videoMonitor.getmCamera().getSimpleKYSDKListeners().get(pos).TK_UpdateDecodedSuccess(videoMonitor.getmCamera(), channel.getChannel(), queueFrame.isIFrame(), true, false);
                                                }
                                            }
                                            // Only try-again results are counted. Other negative
                                            // codes, including a buffers-changed notice, fall to
                                            // default and change nothing.
                                            switch (outIndex) {
                                                case MediaCodec.INFO_TRY_AGAIN_LATER:
                                                    outputErrorCount++;
                                                    LogUtils.E(debugTag, "AVChannel:" + videoMonitor.getmAVChannel() + ", outputErrorCount   " + outputErrorCount);
                                                    break;
                                                // The format-change code arrives instead of a frame,
                                                // so the frame just queued was reported as failed
                                                // above.
                                                case MediaCodec.INFO_OUTPUT_FORMAT_CHANGED: // 格式改变
                                                    if(mediaCodecHolder.getCodec() == null) break;
                                                    MediaFormat mOutputFormat = mediaCodecHolder.getCodec().getOutputFormat();

                                                    int mVideoWidth = mOutputFormat.getInteger(MediaFormat.KEY_WIDTH);
                                                    int mVideoHeight = mOutputFormat.getInteger(MediaFormat.KEY_HEIGHT);

                                                    // Crop bounds are inclusive, so crop-left 0 and
                                                    // crop-right 1919 give a width of 1920; the same
                                                    // holds for the height.
                                                    if (mOutputFormat.containsKey("crop-left") && mOutputFormat.containsKey("crop-right")) {

                                                        mVideoWidth = mOutputFormat.getInteger("crop-right") + 1 - mOutputFormat.getInteger("crop-left");
                                                    }
                                                    if (mOutputFormat.containsKey("crop-top") && mOutputFormat.containsKey("crop-bottom")) {

                                                        mVideoHeight = mOutputFormat.getInteger("crop-bottom") + 1 - mOutputFormat.getInteger("crop-top");
                                                    }

                                                    // The cropped size is stored both on the monitor and
                                                    // on the camera channel with the monitor's number.
                                                    videoMonitor.setVideoWidth(mVideoWidth);
                                                    videoMonitor.setVideoHeight(mVideoHeight);

                                                    if (videoMonitor.getmCamera() != null) {
                                                        for (AVChannel ch : videoMonitor.getmCamera().getmAVChannels()) {
                                                            if (ch.getChannel() == videoMonitor.getmAVChannel()) {
                                                                ch.mVideoWith = mVideoWidth;
                                                                ch.mVideoHeight = mVideoHeight;
                                                                break;
                                                            }
                                                        }
                                                    }

                                                    String mMimeType = videoMonitor.getmMimeType();
                                                    // The result is a "WxH" string. If the stream
                                                    // exceeds either maximum, e.g. max 1920x1080 against
                                                    // 2560x1440, the display is stopped. A null result
                                                    // skips the check.
                                                    String value = MediaCodecSupport.getMaxResolution(mMimeType);
                                                    if (value != null) {
                                                        String modeWidth = value.substring(0, value.indexOf("x"));
                                                        String modeHeight = value.substring(value.indexOf("x") + 1, value.length());

                                                        LogUtils.I(logTag, " current " + videoMonitor.getVideoWidth() + "x" + videoMonitor.getVideoHeight() + " mMimeType " + mMimeType);
                                                        LogUtils.I(logTag, " Max " + modeWidth + "x" + modeHeight + " mMimeType " + mMimeType);

                                                        if (!(Integer.parseInt(modeWidth) >= videoMonitor.getVideoWidth() && Integer.parseInt(modeHeight) >= videoMonitor.getVideoHeight())) {
                                                            videoMonitor.stopDisplay();
                                                        }
                                                    }
                                                    break;
                                                default:
                                                    break;
                                            }
                                        }
                                    }
                                } else {
                                    // Input-buffer failure: waits 50 ms, reports the frame as
                                    // failed and counts toward maxInputErrors. The frame is not
                                    // retried.
                                    SystemClock.sleep(50);
                                    if (videoMonitor.getmDecodeListener() != null) {
                                        videoMonitor.getmDecodeListener().onDecodeResult(videoMonitor.getmCamera(), videoMonitor.getmAVChannel(), (int) queueFrame.getFrmNo(), queueFrame.getTimeStamp(), false, true, queueFrame.isIFrame(), false);
                                    }
                                    LogUtils.E(logTag, "AVChannel:" + videoMonitor.getmAVChannel() + "," + "IllegalStateException dequeueInputBuffer error ->");
                                    inputErrorCount++;
                                    if (videoMonitor.getmCamera().getSimpleKYSDKListeners().size() > 0) {
                                        for (int pos = 0; (pos < videoMonitor.getmCamera().getSimpleKYSDKListeners().size() && pos < videoMonitor.getmCamera().getSimpleKYSDKListeners().size()); pos++) {
                                            videoMonitor.getmCamera().getSimpleKYSDKListeners().get(pos).TK_UpdateDecodedSuccess(videoMonitor.getmCamera(), channel.getChannel(), queueFrame.isIFrame(), true, false);
                                        }
                                    }
                                }
                            }
                        }
                        else{
                            // Discontinuous P-frame: enters drop mode and notifies both
                            // camera-level result listeners. The call differs from the dropped-P
                            // case below only in its last argument, true here.
                            isDropP = true;
                            if (videoMonitor.getmCamera().getDecodeResultListener() != null) {
                                videoMonitor.getmCamera().getDecodeResultListener().onDecodeResult(videoMonitor.getmCamera(), videoMonitor.getmAVChannel(), (int) queueFrame.getFrmNo(), queueFrame.getTimeStamp(), false, true, queueFrame.isIFrame(), true);
                            }
                            if (videoMonitor.getmCamera().getSecondaryDecodeResultListener() != null) {
                                videoMonitor.getmCamera().getSecondaryDecodeResultListener().onDecodeResult(videoMonitor.getmCamera(), videoMonitor.getmAVChannel(), (int) queueFrame.getFrmNo(), queueFrame.getTimeStamp(), false, true, queueFrame.isIFrame(), true);
                            }
                            LogUtils.I(debugTag, "AVChannel:" + videoMonitor.getmAVChannel() + "---硬解丢不连续P帧---");
                        }
                    } else {
                        // P-frame that arrived while in drop mode: it is reported to both
                        // camera-level result listeners with a last argument of false, and drop
                        // mode stays on.
                        isDropP = true;
                        if (videoMonitor.getmCamera().getDecodeResultListener() != null) {
                            videoMonitor.getmCamera().getDecodeResultListener().onDecodeResult(videoMonitor.getmCamera(), videoMonitor.getmAVChannel(), (int) queueFrame.getFrmNo(), queueFrame.getTimeStamp(), false, true, queueFrame.isIFrame(), false);
                        }
                        if (videoMonitor.getmCamera().getSecondaryDecodeResultListener() != null) {
                            videoMonitor.getmCamera().getSecondaryDecodeResultListener().onDecodeResult(videoMonitor.getmCamera(), videoMonitor.getmAVChannel(), (int) queueFrame.getFrmNo(), queueFrame.getTimeStamp(), false, true, queueFrame.isIFrame(), false);
                        }
                        LogUtils.I(debugTag, "AVChannel:" + videoMonitor.getmAVChannel() + "---硬解丢P帧---");
                    }
                }
            }
        }

        // Reached after stopDecoding or after the software fallback starts.
        LogUtils.I(logTag, "AVChannel:" + videoMonitor.getmAVChannel() + "," + "===stop DecodeThread===");
    }

    /**
     * 更新 channel width & height
     */
    public void updateChannelSize() {
        // If the camera is null or no channel number matches, channel keeps its previous value.
        // When the codec is null, channel is still assigned but its size is left unchanged.
        if (videoMonitor.getmCamera() != null) {
            for (AVChannel ch : videoMonitor.getmCamera().getmAVChannels()) {
                if (ch.getChannel() == videoMonitor.getmAVChannel()) {
                    channel = ch;
                    if (mediaCodecHolder.getCodec() == null) break;
                    // Uses the raw KEY_WIDTH and KEY_HEIGHT without crop, unlike the format-change
                    // handling in run.
                    MediaFormat mOutputFormat = mediaCodecHolder.getCodec().getOutputFormat();
                    int mVideoWidth = mOutputFormat.getInteger(MediaFormat.KEY_WIDTH);
                    int mVideoHeight = mOutputFormat.getInteger(MediaFormat.KEY_HEIGHT);

                    channel.mVideoWith = mVideoWidth;
                    channel.mVideoHeight = mVideoHeight;

                    LogUtils.I(logTag, "MediaDecodeThread 1  mVideoWith = " + channel.mVideoWith + "   mVideoHeight:" + channel.mVideoHeight + "   getChannel：" + channel.getChannel());
                    break;
                }
            }
        }
    }

    /**
     * The loop sees this only at its next pass, so a frame in progress is finished first; running
     * is volatile.
     */
    public void stopDecoding() {
        // Only the flag is cleared; the thread is not interrupted, so it can take as long as the
        // current wait (up to one second on an input dequeue) before it exits.
        this.running = false;
    }

    /**
     * NV12 半平面数据转换为 I420 平面数据
     *
     * @param yuv         数据
     * @param imageWidth  宽
     * @param imageHeight 高
     */
    private byte[] convertToI420(byte[] yuv, int imageWidth, int imageHeight) {
        // Assumes tightly packed planes of width x height, since only those values drive the
        // indexing. Input shorter than ySize * 3 / 2 bytes throws ArrayIndexOutOfBoundsException.
        int ySize = imageWidth * imageHeight;
        byte[] NV12 = new byte[ySize * 3 / 2];
        System.arraycopy(yuv, 0, NV12, 0, ySize); // Y


        // De-interleaves UV pairs into a U plane then a V plane. For 4 x 2, ySize is 8: yuv[8] and
        // yuv[9] go to out[8] and out[10], and yuv[10] and yuv[11] go to out[9] and out[11].
        for (int i = 0; i < ySize / 2; i += 2) {
            NV12[ySize + i / 2] = yuv[ySize + i];
            NV12[ySize * 5 / 4 + i / 2] = yuv[ySize + i + 1];
        }

        // Fresh arrays are allocated each call; only the returned combined array is passed on to
        // listeners.
        yPlane = new byte[imageWidth * imageHeight];
        uPlane = new byte[imageWidth * imageHeight / 4];
        vPlane = new byte[imageWidth * imageHeight / 4];
        System.arraycopy(NV12, 0, yPlane, 0, ySize);// y
        System.arraycopy(NV12, ySize, uPlane, 0, ySize / 4);// u
        System.arraycopy(NV12, ySize + ySize / 4, vPlane, 0, ySize / 4);// v

        return NV12;
    }
}
