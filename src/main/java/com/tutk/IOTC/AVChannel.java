/*
 * Per-channel state shared by the camera worker threads: the channel number, session index,
 * service type and sample rate, the IO-control and frame queues, references to the running
 * threads, the render view and statistics fields. Threads reach each other and their data through
 * one instance. AudioDecodeThread, for example, keeps looping only while this object's
 * threadDecodeAudio still points to it, so replacing or clearing that field ends it. avIndex,
 * sampleRate and serviceType go through synchronized accessors, while the public fields are read
 * and written directly with no locking.
 */
package com.tutk.IOTC;

import android.graphics.Bitmap;
import android.view.TextureView;

import com.tutk.utils.LogUtils;

public class AVChannel {
    private final String logTag = "AVChannel";
    /**
     * Both start at -1. The constructor sets the channel number and setAVIndex sets the index.
     * They are volatile so other threads see the newest value.
     */
    private volatile int channel = -1;
    private volatile int avIndex = -1;
    private long serviceType = -1;
    private int sampleRate = 0;
    public int VideoFPS = 0;
    public int VideoBPS = 0;
    public int VideoAllFPS = 0;
    public int mVideoWith = 0;
    public int mVideoHeight = 0;
    public boolean isSnapshot;
    public String snapPath;
    public Bitmap bitmapDVR;
    public int AudioBPS = 0;
    public int mVideoCodec = 0;
    public int mAudioListenerCodec = 0;
    public int mAudioSpeakCodec = 0;
    public int flowInfoInterval = 0;
    public LocalRecording mLocalRecording;

    public int videoFrmCount = 0;
    public long startRecvVideoTime = 0;

    private boolean hwDecode = false;
    private boolean listening = false;
    private boolean outputFrameData = false;
    private boolean outputAudioData = false;
    private boolean changed = false;
    private TextureView textureView = null;
    public AudioRecvThread threadOnlyRecvAudioData = null;
    public RecvVideoOnlyThread threadOnlyRecvVideoFrame = null;
    public StartDevThread threadStartDev = null;
    
    public IOCtrlRecvThread threadRecvIOCtrl = null;
    public SendIOCtrlThread threadSendIOCtrl;
    public AudioRecvThread2 threadRecvAudio = null;
    /**
     * Other code assigns these thread references. AudioDecodeThread compares itself against
     * threadDecodeAudio on every loop pass. It creates mThreadPlayAudio on its first decoded frame
     * when no audio listener or callback is registered.
     */
    public AudioDecodeThread threadDecodeAudio = null;
    public AudioPlayThread mThreadPlayAudio = null;
    public VideoRecvThread threadRecvVideo = null;
    public DecodeVideoThread threadDecVideo = null;
    public MediaCodecVideoRecvThread threadMediaCodecRecvVideo = null;
    public AudioSendThread mThreadSendAudio = null;
    public AecAudioSendThread mThreadSendAudioForAEC = null;

    public IOCtrlQueue IOCtrlQueue;
    public FrameQueue VideoFrameQueue;
    public FrameQueue AudioFrameQueue;
    /**
     * Each channel gets its own IO-control queue, video and audio frame queues and local recording
     * object, so no queue is shared between channels.
     */
    public AVChannel(int avChannel){
        channel = avChannel;
        serviceType = -1;
        flowInfoInterval = 0;
        AudioBPS = 0;
        VideoBPS = 0;
        VideoFPS = 0;
        IOCtrlQueue = new IOCtrlQueue();
        VideoFrameQueue = new FrameQueue();
        AudioFrameQueue = new FrameQueue();
        mLocalRecording = new LocalRecording();
    }

    protected void setOutputAudioData(boolean outputAudioData) {
        this.outputAudioData = outputAudioData;
    }

    protected void setOutputFrameData(boolean outputFrameData) {
        this.outputFrameData = outputFrameData;
    }

    public synchronized int getAVIndex() {
        return this.avIndex;
    }

    public int getChannel() {
        return this.channel;
    }

    public com.tutk.IOTC.IOCtrlQueue getIOCtrlQueue() {
        return this.IOCtrlQueue;
    }

    public synchronized int getSampleRate() {
        return this.sampleRate;
    }

    public synchronized long getServiceType() {
        return this.serviceType;
    }

    public TextureView getmTextureView() {
        return textureView;
    }

    public boolean isHwDecode() {
        return this.hwDecode;
    }

    public boolean isListening() {
        return this.listening;
    }

    public boolean isOutputAudioData() {
        return outputAudioData;
    }

    public boolean isOutputFrameData() {
        return outputFrameData;
    }

    public boolean ismIsChanged() {
        return changed;
    }

    public void registerHardSnapshot(IHardSnapshot iHardSnapshot) {
        this.mIHardSnapshot = iHardSnapshot;
    }

    /**
     * registerHardSnapshot sets this and unregisterHardSnapshot clears it. A null value means no
     * snapshot handler is registered.
     */
    public IHardSnapshot mIHardSnapshot;

    public synchronized void setAVIndex(int avIndex) {
        this.avIndex = avIndex;
    }

    public void setHwDecode(boolean hwDecode) {
        this.hwDecode = hwDecode;
    }

    public void setListening(boolean listening) {
        this.listening = listening;
    }

    public synchronized void setSampleRate(int sampleRate) {
        this.sampleRate = sampleRate;
    }

    public synchronized void setServiceType(long serviceType) {
        this.serviceType = serviceType;
        // Bit 4096 of the service type selects the talk codec id. serviceType 4096 has the bit set
        // and gives 139, and serviceType 0 gives 141. Each call recomputes the value, so the last
        // call wins.
        this.mAudioSpeakCodec = ((serviceType & 4096)  == 0 ? 141 : 139);
    }

    public void setTextureView(TextureView value) {
        // Unlike setmTextureView, this marks the view as changed. The flag stays true until
        // setmIsChanged(false) clears it.
        changed = true;
        textureView = value;
        LogUtils.I("VideoMonitor","setTextureView  .mIsChanged:"+changed);
    }

    public void setmIsChanged(boolean changed) {
        this.changed = changed;
    }

    public void setmTextureView(TextureView textureView) {
        this.textureView = textureView;
    }

    public void unregisterHardSnapshot() {
       mIHardSnapshot = null;
    }
}
