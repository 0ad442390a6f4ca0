/*
 * Runs a per-channel software video decode loop: it drains the channel's frame queue, decodes each
 * frame with FFmpeg, and paces output against the queue depth and frame rate. When the buffered
 * backlog grows too large it drops P-frames until the next I-frame, reporting each dropped frame
 * to the decode-result listeners. Decoded output goes to a Surface built from the channel's
 * TextureView, to YUV or RGB listeners, or to both, depending on callbackMode. Each decoded frame
 * is also passed to the camera's frame, data and SDK listeners and, while recording, written to
 * the channel's recorder. The loop ends when stopDecoding clears the running flag or the channel
 * points threadDecVideo at another thread, after which the surface, recorder state and decoder are
 * released.
 */
package com.tutk.IOTC;

import android.view.Surface;

import com.tutk.IOTC.camera.InterfaceCtrl;
import com.tutk.ffmpeg.FFmpeg;
import com.tutk.utils.LogUtils;

import java.text.SimpleDateFormat;
import java.util.TimeZone;

/**
 * One instance serves one AVChannel of one Camera, and it keeps running only while it is that
 * channel's threadDecVideo.
 */
public class DecodeVideoThread extends Thread {
    private final String logTag = "IOTCamera_ThreadDecodeVideo";
    private final String debugTag = "Debug_ThreadDecodeVideo" + DecodeVideoThread.class.getSimpleName();
    /**
     * Chooses where decoded output goes when the decoder is opened: 1 for YUV callbacks, 3 for RGB
     * callbacks only, 2 for RGB callbacks plus the surface, anything else surface only. Modes 0
     * and 2 also render each frame.
     */
    private int callbackMode = 0;
    /**
     * Monitor the idle loop waits on for up to 4 ms, so stopDecoding can wake it at once.
     */
    private final Object lock = new Object();
    /**
     * Volatile because stopDecoding writes it from another thread while run reads it on each
     * iteration.
     */
    private volatile boolean running = true;
    private boolean ready = false;

    /**
     * Hold the timestamp and wall time of the last frame that reached the pacing step.
     */
    private int lastTimeStamp = 0;
    private long lastFrameTime = 0;
    /**
     * START means P-frames are being dropped until an I-frame or a codec 79 frame arrives. DEFAULT
     * means normal decoding.
     */
    private Camera.DecodeState decodeState = Camera.DecodeState.DEFAULT;
    private Camera camera = null;
    private AVChannel channel = null;

    public DecodeVideoThread(AVChannel channel, Camera camera) {
        this.channel = channel;
        this.camera = camera;
    }

    /**
     * Read when the decoder output is configured and again on every decoded frame for rendering
     * and callbacks.
     */
    public void setCallbackMode(int callbackMode) {
        this.callbackMode = callbackMode;
    }

    @Override
    public void run() {
        LogUtils.I(logTag, "AVChannel:" + channel.getChannel() + ",===ThreadSoftwareDecodeVideo start=== " + channel.getChannel());

        // Without a camera there are no listeners or counters to use, so the thread exits before
        // touching the decoder.
        if (this.camera == null) {
            LogUtils.E(logTag, "AVChannel:" + channel.getChannel() + "===ThreadSoftwareDecodeVideo mCamera==null exit===");
            return;
        }

        System.gc();
        InterfaceCtrl.OnDecoderYuvListener onDecoderYuvListener =
                null;
        if (this.camera != null) {
            // After this loop the variable holds the last registered YUV listener, or null if
            // there is none. That single listener is used for the whole life of the thread.
            for (int i = 0; i < this.camera.getDecoderYuvListeners().size(); i++) {
                onDecoderYuvListener = this.camera.getDecoderYuvListeners().get(i);
                LogUtils.I(logTag,
                        "AVChannel:" + channel.getChannel() + "---软解 onDecoderYuvListener---" + onDecoderYuvListener);
            }
        }
        InterfaceCtrl.OnDecoderRgbListener onRGBYuvListener =
                null;
        if (this.camera != null) {
            // Same selection as above: only the last registered RGB listener is kept.
            for (int i = 0; i < this.camera.getDecoderRgbListeners().size(); i++) {
                onRGBYuvListener = this.camera.getDecoderRgbListeners().get(i);
                LogUtils.I(logTag, "AVChannel:" + channel.getChannel() + "---软解 onDecoderRgbListener---" + onRGBYuvListener);
            }
        }

        // lastTimeStamp and the channel's per-second counter are reset as well, so frame-rate
        // measurement starts from zero on each run.
        camera.setVideoFrameCount(0);//清空FPS计算缓存
        lastTimeStamp = 0;
        channel.VideoFPS = 0;
        FFmpeg ffmpeg = new FFmpeg();
        AVFrame frameData;
        int frmSize;
        byte[] videoData = null;
        // Filled by decodeOneFrame with the decoded width at index 0 and the height at index 1.
        int imageSize[] = new int[2];
        final SimpleDateFormat fmTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss|SSS");
        fmTime.setTimeZone(TimeZone.getDefault());
        // Wall time of the last reset of the camera's interval and frame counts.
        long lastResetTime = 0;
        // Created from the TextureView's SurfaceTexture whenever the channel flags a view change.
        // It is released before being replaced and again at exit.
        Surface surface = null;
        // frame interval in ms, kept from the last known frame rate
        int perPfS = 0;
        // time the previous decode went over 32 ms
        int mDecodeTime = 0;

        while (running) {
            // Once a newer decode thread is installed on the channel, this one leaves the loop and
            // tears down.
            if (this != channel.threadDecVideo) {
                break;
            }
            int nSize = 0;
            if (channel != null && channel.VideoFrameQueue != null) {
                nSize = channel.VideoFrameQueue.getSize();
            }
            if (nSize > 0) {
                frameData = channel.VideoFrameQueue.dequeue();
                if (frameData != null) {
                    frmSize = frameData.getFrmSize();
                    // While dropping, each non-key frame is reported with decoded=false and
                    // skipped, without reaching the decoder or the pacing step.
                    if (decodeState == Camera.DecodeState.START) {
                        boolean isIFrame = frameData.isIFrame();
                        if (isIFrame || (frameData.getCodecId() == 79)) {
                            // dropping ends at the next I-frame or a codec 79 frame
                        } else {
                            if (camera.getDecodeResultListener() != null) {
                                camera.getDecodeResultListener().onDecodeResult(
                                        camera, channel.getChannel(),
                                        (int) frameData.getFrmNo(), frameData.getTimeStamp(),
                                        false, true, frameData.isIFrame(), true);
                            }
                            if (camera.getSimpleDecodeResultListener() != null) {
                                camera.getSimpleDecodeResultListener().onDecodeResult(
                                        camera, channel.getChannel(),
                                        (int) frameData.getFrmNo(),
                                        frameData.getTimeStamp(), false, true, isIFrame, true);
                            }
                            continue;
                        }
                    }
                    // perPfS keeps its last value when the frame rate falls to 0, so backlog
                    // estimates still use the last known interval.
                    if (channel.VideoAllFPS != 0) {
                        perPfS = 1000 / channel.VideoAllFPS;
                    }
                    int sleepTime = (nSize * perPfS);
                    int devUseTime = (camera.getTimeSync() == null ? 0 : camera.getTimeSync().getDeviceUseTime());
                    // The sync budget is one second plus the device's reported time, minus the
                    // queued backlog and one frame. Example: at 20 fps with 40 queued frames and a
                    // device time of 0, perPfS is 50, sleepTime is 2000 and syncTime is
                    // 1000-2000-50 = -1050.
                    int syncTime = 1000 + devUseTime - sleepTime - perPfS;
                    // In that example a P-frame meets all three checks, so it is skipped and
                    // dropping starts. An I-frame always passes and resets the state to DEFAULT.
                    if ((syncTime < 0) && !frameData.isIFrame() && (sleepTime > 1500)) {
                        decodeState = Camera.DecodeState.START;
                        LogUtils.I(debugTag, "AVChannel:" + channel.getChannel() + " ,每帧同步时间小于0，并且是P帧，视频缓存总时间大于1.5秒，就触发丢帧机制");
                        continue;
                    } else {
                        decodeState = Camera.DecodeState.DEFAULT;
                    }

                    // The decoder is reopened only when a surface texture exists and the channel
                    // marks the view as changed. The flag is cleared first so this runs once per
                    // change.
                    if ((channel.getmTextureView() != null) &&
                            (channel.getmTextureView().getSurfaceTexture() != null) && channel.ismIsChanged()) {
                        channel.setmIsChanged(false);
                        // An existing surface means the decoder is already running, so it is
                        // stopped and the old surface is released before reopening.
                        if (surface != null) {
                            ffmpeg.stopVideoDecode();
                            surface.release();
                        }
                        // The decoder is opened with the codec of whichever frame is current when
                        // the view changes.
                        ffmpeg.startVideoDecode(frameData.getCodecId());
                        LogUtils.I(logTag, "AVChannel:" + channel.getChannel() + ",---开始解码--- CodecId:" + frameData.getCodecId());
                        surface = new Surface(channel.getmTextureView().getSurfaceTexture());
                        // Mode 1 sends YUV output only when a YUV listener exists. With an RGB
                        // listener, mode 3 uses callbacks only and mode 2 uses callbacks plus the
                        // surface. In every other case output goes to the surface only.
                        if (onDecoderYuvListener != null && callbackMode == 1) {
                            ffmpeg.openDecodeCallback(1);
                        } else {
                            if (onRGBYuvListener != null) {
                                if (callbackMode == 3) {
                                    ffmpeg.openDecodeCallback(3);
                                } else if (callbackMode == 2) {
                                    ffmpeg.openDecodeCallback(2);
                                    ffmpeg.setSurface(surface);
                                } else {
                                    ffmpeg.setSurface(surface);
                                }
                            } else {
                                ffmpeg.setSurface(surface);
                            }
                        }

                    }

                    // Decoding without a view: the flag is consumed once, and the decoder is
                    // opened with the raw callbackMode and no surface.
                    if (camera.getNoMonitorFlag()) {
                        camera.setNoMonitorFlag(false);
                        ffmpeg.startVideoDecode(frameData.getCodecId());
                        ffmpeg.openDecodeCallback(callbackMode);
                        LogUtils.I(logTag, "AVChannel:" + channel.getChannel() + ",--开始解码 No Monitor--");
                    }

                    // Empty frames skip decoding, notification and recording, but their data is
                    // still released below.
                    if (frmSize > 0) {
                        long beginDate = System.currentTimeMillis();
                        // videoData is the decoded buffer later passed to the data listeners, the
                        // YUV listener, RGB mode 3 and the recorder.
                        videoData = ffmpeg.decodeOneFrame(frameData.frmData, frameData.frmData.length, imageSize);
                        channel.mVideoWith = imageSize[0];
                        channel.mVideoHeight = imageSize[1];
                        // The frame counts as decoded only when the decoder produced a positive
                        // width.
                        if (camera.getDecodeResultListener() != null) {  //通知上层UI进行线程处理
                            camera.getDecodeResultListener().onDecodeResult(
                                    camera, channel.getChannel(),
                                    (int) frameData.getFrmNo(), frameData.getTimeStamp(),
                                    channel.mVideoWith > 0, false, frameData.isIFrame(), true);
                        }
                        if (camera.getSimpleDecodeResultListener() != null) {
                            camera.getSimpleDecodeResultListener().onDecodeResult(
                                    camera, channel.getChannel(),
                                    (int) frameData.getFrmNo(),
                                    frameData.getTimeStamp(),
                                    channel.mVideoWith > 0, false, frameData.isIFrame(), true);
                        }

                        LogUtils.I(debugTag, "AVChannel:" + channel.getChannel() + ",解码宽 = " + channel.mVideoWith + ", 高 = " + channel.mVideoHeight);
                        // A zero width or height counts as a failed decode. Only the SDK listeners
                        // hear about it, with success false.
                        if (channel.mVideoWith > 0 && channel.mVideoHeight > 0) {

                            byte[] renderedData = null;
                            // Modes 0 and 2 render to the surface, and the returned buffer is what
                            // mode 2 hands to the RGB listener.
                            if (callbackMode == 0 || callbackMode == 2) {
                                renderedData = ffmpeg.renderFrame(null, null, null, 0, 0, true);
                            }

                            // A pending snapshot uses the current frame size. The request flag is
                            // cleared whether or not the snapshot succeeded, and completion
                            // listeners hear only about success.
                            if (channel.isSnapshot && (channel.mIHardSnapshot != null)) {
                                boolean b = channel.mIHardSnapshot.hardSnapshot(channel.snapPath, 1200000L, channel.mVideoWith, channel.mVideoHeight);
                                LogUtils.I(logTag, "AVChannel:" + channel.getChannel() + ",软解截图  getSimpleCameraListener:" + (camera.getSimpleCameraListener() == null) + "    OnSnapshotComplete()   b:" + b + ",   mVideoWith:" + channel.mVideoWith + "    mVideoHeight:" + channel.mVideoHeight);
                                if (b) {
                                    if (camera.getCameraListener() != null) {
                                        camera.getCameraListener().OnSnapshotComplete();
                                    }
                                    if (camera.getSimpleCameraListener() != null) {
                                        camera.getSimpleCameraListener().OnSnapshotComplete();
                                    }
                                }
                                channel.isSnapshot = false;
                            }

                            if (frameData != null) {
                                long decodeTime = System.currentTimeMillis() - beginDate;
                                // Pacing runs only when decoding took at most 32 ms and sync
                                // budget remains. Example: at 20 fps with 5 queued frames, perPfS
                                // is 50 and syncTime is 1000-250-50 = 700. With a 10 ms decode and
                                // no carried overrun, the sleep is 700/20-10 = 25 ms.
                                if (decodeTime <= 32) {
                                    if (syncTime > 0) {
                                        int mSleepTime;
                                        // With no current frame rate, the whole budget minus
                                        // decode time is used, but the clamp below still caps it
                                        // at perPfS.
                                        if (channel.VideoAllFPS == 0) {
                                            mSleepTime = syncTime - (int) decodeTime;
                                        } else {
                                            mSleepTime = syncTime / channel.VideoAllFPS - (int) decodeTime - mDecodeTime;
                                            mDecodeTime = 0;
                                        }
                                        // The sleep is clamped to 0..perPfS, so it never exceeds
                                        // one frame interval. While perPfS is still 0, no sleep
                                        // happens.
                                        if (mSleepTime < 0) mSleepTime = 0;
                                        else if (mSleepTime > perPfS) mSleepTime = perPfS;
                                        try {
                                            Thread.sleep(mSleepTime);
                                        } catch (InterruptedException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                } else {
                                    // A slow decode skips sleeping and carries its excess over 32
                                    // ms into the next paced frame. For example, a 45 ms decode
                                    // stores 13, which the next sleep subtracts before the value
                                    // is reset to 0.
                                    mDecodeTime = (int) decodeTime - 32;
                                }
                                lastFrameTime = System.currentTimeMillis();
                                lastTimeStamp = frameData.getTimeStamp();
                            }

                            // Per-channel and camera-wide counters advance only for frames that
                            // decoded to a positive size.
                            channel.VideoFPS++;
                            camera.setTotalFrameCount(camera.getTotalFrameCount() + 1);
                            camera.setVideoFrameCount(camera.getVideoFrameCount() + 1);

                            // Each listener list is locked on itself while it is iterated.
                            synchronized (camera.getRegisterIOTCListeners()) {
                                for (int i = 0; (i < camera.getRegisterIOTCListeners().size()) && (i < camera.getRegisterIOTCListeners().size()); i++)
                                    camera.getRegisterIOTCListeners().get(i).receiveFrameData(camera, channel.getChannel(), channel.mVideoWith, channel.mVideoHeight, frameData.isIFrame());
                            }
                            synchronized (camera.getSimpleRegisterIOTCListeners()) {
                                for (int i = 0; (i < camera.getSimpleRegisterIOTCListeners().size()) && (i < camera.getSimpleRegisterIOTCListeners().size()); i++)
                                    camera.getSimpleRegisterIOTCListeners().get(i).receiveFrameData(camera, channel.getChannel(), channel.mVideoWith, channel.mVideoHeight, frameData.isIFrame());
                            }
                            synchronized (camera.getRegisterVideoDataListeners()) {
                                for (int i = 0; i < camera.getRegisterVideoDataListeners().size(); i++)
                                    camera.getRegisterVideoDataListeners().get(i).onReceiveVideoData(camera, channel.getChannel(), frameData.frmData, videoData, frameData.getTimeStamp(), frameData.isIFrame());
                            }
                            synchronized (camera.getSimpleRegisterVideoDataListeners()) {
                                for (int i = 0; i < camera.getSimpleRegisterVideoDataListeners().size(); i++)
                                    camera.getSimpleRegisterVideoDataListeners().get(i).onReceiveVideoData(camera, channel.getChannel(), frameData.frmData, videoData, frameData.getTimeStamp(), frameData.isIFrame());
                            }
                            if (camera.getSimpleKYSDKListeners().size() > 0) {
                                for (int i = 0; (i < camera.getSimpleKYSDKListeners().size()) && (i < camera.getSimpleKYSDKListeners().size()); i++) {
                                    camera.getSimpleKYSDKListeners().get(i).TK_UpdateDecodedSuccess(camera, channel.getChannel(), frameData.isIFrame(), false, true);
                                }
                            }
                            // The YUV listener gets the decoded buffer on every decoded frame,
                            // whatever callbackMode is.
                            if (onDecoderYuvListener != null) {
                                onDecoderYuvListener.outputDecodeVideoYUVData(camera, videoData, channel.mVideoWith, channel.mVideoHeight, frameData.getTimeStamp(), channel.getChannel());
                            }
                            // Mode 3 forwards the decoded buffer and mode 2 the rendered one.
                            // Other modes send nothing to the RGB listener.
                            if (onRGBYuvListener != null) {
                                if (callbackMode == 3) {
                                    onRGBYuvListener.outputDecodeVideoRGBData(camera, videoData, channel.mVideoWith, channel.mVideoHeight, frameData.getTimeStamp(), channel.getChannel(), true);
                                } else if (callbackMode == 2) {
                                    onRGBYuvListener.outputDecodeVideoRGBData(camera, renderedData, channel.mVideoWith, channel.mVideoHeight, frameData.getTimeStamp(), channel.getChannel(), true);
                                }
                            }

                            long now = System.currentTimeMillis();
                            // The camera's frame and interval counts are cleared at most once a
                            // minute. The first decoded frame always triggers a reset, because
                            // lastResetTime starts at 0.
                            if (now - lastResetTime > 60 * 1000) {
                                camera.setIntervalCount(0);
                                camera.setVideoFrameCount(0);
                                lastResetTime = now;
                            }
                        } else {
                            if (camera.getSimpleKYSDKListeners().size() > 0) {
                                for (int i = 0; (i < camera.getSimpleKYSDKListeners().size()) && (i < camera.getSimpleKYSDKListeners().size()); i++)
                                    camera.getSimpleKYSDKListeners().get(i).TK_UpdateDecodedSuccess(camera, channel.getChannel(), frameData.isIFrame(), false, false);
                            }
                        }
                        // While recording, frames of codecs other than 79, 76, 81 and 82 are
                        // written to the recorder as received, encoded bytes.
                        if (camera.getRecorder(channel.getChannel()) != null) {
                            if (camera.getRecorder(channel.getChannel()).isRecording()) {
                                if (frameData.getCodecId() != 79 && frameData.getCodecId() != 76 && frameData.getCodecId() != 81 && frameData.getCodecId() != 82) {
                                    camera.getRecorder(channel.getChannel()).writeFrame(frameData.frmData, frmSize, frameData.isIFrame());
                                } else {
                                    // For codecs 79, 76, 81 and 82, the first frame while
                                    // recording starts FFmpeg's recorder and stores the result.
                                    // Later frames write the decoded buffer, and codec 79 frames
                                    // are always marked as key frames.
                                    if (!camera.getRecorder(channel.getChannel()).isRecorderStarted()) {
                                        boolean b = ffmpeg.isStratRecorder(true);
                                        camera.getRecorder(channel.getChannel()).setRecorderStarted(b);
                                    } else if (videoData != null) {
                                        if (frameData.getCodecId() == 79) {
                                            camera.getRecorder(channel.getChannel()).writeFrame(videoData, videoData.length, true);
                                        } else {
                                            camera.getRecorder(channel.getChannel()).writeFrame(videoData, videoData.length, frameData.isIFrame());
                                        }
                                    }
                                }
                            } else if ((frameData.getCodecId() == 79 || frameData.getCodecId() == 76 || frameData.getCodecId() == 81 || frameData.getCodecId() == 82) && camera.getRecorder(channel.getChannel()).isRecorderStarted()) {
                                // Once recording stops for those codecs, FFmpeg's recorder is
                                // stopped and the started flag is set to the inverse of the stop
                                // result.
                                boolean result = ffmpeg.isStratRecorder(false);
                                camera.getRecorder(channel.getChannel()).setRecorderStarted(!result);
                            }
                        }
                    }
                }
                // Drops the reference to the encoded bytes once the frame has been handled.
                if (frameData != null) {
                    frameData.frmData = null;
                }
            } else {
                // An empty queue turns READY into START, so the frames that follow are dropped
                // until an I-frame arrives.
                if (decodeState == Camera.DecodeState.READY) {
                    decodeState = Camera.DecodeState.START;
                }
                try {
                    synchronized (lock) {
                        // A short timed wait keeps polling the queue every few ms, and
                        // stopDecoding's notify ends it early.
                        lock.wait(4);
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
        // Teardown releases the surface, clears the recorder's started flag, and stops FFmpeg's
        // recorder and decoder. It then detaches the view and zeroes the size so the channel
        // reports no video.
        if (surface != null) {
            surface.release();
        }
        if (camera.getRecorder(channel.getChannel()) != null) {
            if (camera.getRecorder(channel.getChannel()).isRecorderStarted()) {
                camera.getRecorder(channel.getChannel()).setRecorderStarted(false);
            }
        }
        ffmpeg.isStratRecorder(false);
        ffmpeg.stopVideoDecode();
        channel.setmTextureView(null);
        channel.mVideoWith = 0;
        channel.mVideoHeight = 0;
        System.gc();

        LogUtils.I(logTag, "AVChannel:" + channel.getChannel() + ",===ThreadSoftwareDecodeVideo exit=== " + channel.getChannel());

    }

    /**
     * Only asks the loop to end: run finishes its current frame and tears down on its own thread.
     * The notify wakes an idle wait so exit does not sit out the 4 ms timeout.
     */
    public void stopDecoding() {
        running = false;
        synchronized (lock) {
            lock.notify();
        }
    }
}
