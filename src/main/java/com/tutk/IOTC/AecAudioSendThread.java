/*
 * Runs a background sender that takes queued PCM frames, encodes them with the camera's shared
 * audio codec and sends them as audio frames over an AV server opened on a free IOTC channel of
 * the camera's session. Other threads hand frames in through enqueue, and run drains them in
 * arrival order. Callers must use start, which sets the running flag before run begins. Setup
 * reports its result to both of the camera's listener lists through retStartChannel. stopThread
 * clears the flag, and run then performs the teardown itself: it releases the codec, stops the AV
 * server and switches the channel off.
 */
package com.tutk.IOTC;

import com.tutk.IOTC.camera.InterfaceCtrl;
import com.tutk.utils.LogUtils;

import java.util.ArrayList;

public class AecAudioSendThread extends Thread {
    private final String logTag = "IOTCamera_ThreadSendAudioForAEC";
    /**
     * Only start sets this true, and stopThread clears it. It is volatile so the loop in run sees
     * a stop request made on another thread.
     */
    private volatile boolean running = false;
    /**
     * -1 means no IOTC channel is held. Cleanup and stopThread act only when it is at least 0.
     */
    private int channelIndex = -1;
    private int audioSampleRate = 8000;
    /**
     * Replaced in run by the codec's mapping of the channel's sample rate, and shifted into the
     * flag byte of every frame header.
     */
    private int audioSampleCode = 3;
    private int avIndex = -1;
    private AVChannel avChannel = null;
    private byte[] encodeBuffer;
    /**
     * Shared between enqueue and the run loop, and guarded by its own monitor. Frames are taken
     * from index 0, so they are sent first in, first out.
     */
    private ArrayList<PendingAudioFrame> frameQueue = new ArrayList<>();
    private Camera camera = null;

    public AecAudioSendThread(AVChannel avChannel, Camera camera) {
        this.avChannel = avChannel;
        this.camera = camera;
    }

    /**
     * Appends to the tail of the queue. The run loop picks the frame up only once setup has
     * finished and while running is true.
     */
    public void enqueue(PendingAudioFrame audioFrame) {
        synchronized (this.frameQueue) {
            this.frameQueue.add(audioFrame);
        }
    }

    /**
     * 处理线程
     */
    @Override
    public void run() {
        super.run();
        LogUtils.I(this.logTag, "=== ThreadSendAudioForAEC start    mAVChannel:" + this.avChannel.getChannel());
        // With no session, every listener is told and the thread ends. IOTC listeners receive the
        // session id, while simple listeners receive channelIndex, which is still -1 at this
        // point.
        if (this.camera.getSessionId() < 0) {
            for (int i = 0; i < this.camera.getIOTCListeners().size() && i < this.camera.getIOTCListeners().size(); i++) {
                InterfaceCtrl.IRegisterIOTCListener listener = this.camera.getIOTCListeners().get(i);
                LogUtils.E(this.logTag, "[retStartChannel]-1-mSID = " + this.camera.getSessionId());
                listener.retStartChannel(this.camera, this.avChannel.getChannel(), this.camera.getSessionId());
            }
            for (int i = 0; i < this.camera.getSimpleIOTCListeners().size() && i < this.camera.getSimpleIOTCListeners().size(); i++) {
                InterfaceCtrl.SimpleIRegisterIOTCListener listener = this.camera.getSimpleIOTCListeners().get(i);
                LogUtils.E(this.logTag, "[retStartChannel]-2-chIndexForSendAudio = " + this.channelIndex);
                listener.retStartChannel(this.camera, this.avChannel.getChannel(), this.channelIndex);
            }
            LogUtils.I(this.logTag, "=== ThreadSendAudio exit because SID < 0 ===");
            return;
        }
        // A negative result means the session has no channel left. Listeners receive that negative
        // value before the thread exits.
        this.channelIndex = IOTCAPIs.IOTC_Session_Get_Free_Channel(this.camera.getSessionId());
        if (this.channelIndex < 0) {
            for (int i = 0; i < this.camera.getIOTCListeners().size() && i < this.camera.getIOTCListeners().size(); i++) {
                InterfaceCtrl.IRegisterIOTCListener listener = this.camera.getIOTCListeners().get(i);
                LogUtils.E(this.logTag, "[retStartChannel]-2-chIndexForSendAudio = " + this.channelIndex);
                listener.retStartChannel(this.camera, this.avChannel.getChannel(), this.channelIndex);
            }
            for (int i = 0; i < this.camera.getSimpleIOTCListeners().size() && i < this.camera.getSimpleIOTCListeners().size(); i++) {
                InterfaceCtrl.SimpleIRegisterIOTCListener listener = this.camera.getSimpleIOTCListeners().get(i);
                LogUtils.E(this.logTag, "[retStartChannel]-2-chIndexForSendAudio = " + this.channelIndex);
                listener.retStartChannel(this.camera, this.avChannel.getChannel(), this.channelIndex);
            }
            LogUtils.I(this.logTag, "=== ThreadSendAudio exit becuase no more channel for connection ===");
            return;
        }
        if (this.avChannel == null) {
            LogUtils.I(this.logTag, "=== ThreadSendAudio mAVChannel==null===");
            return;
        }
        // The channel's raw sample rate is mapped through the codec twice: once to the rate the
        // encoder uses and once to the code stored in frame headers.
        int sampleRate = this.avChannel.getSampleRate();
        this.audioSampleRate = this.camera.getAudioCodecHolder().audioCodecs.getSampleRate(sampleRate);
        this.audioSampleCode = this.camera.getAudioCodecHolder().audioCodecs.getSampleCode(sampleRate);
        // Sent with the channel index before avServStart2, so the index is already in use when the
        // server starts on it.
        this.camera.TK_sendIOCtrlToChannel(this.avChannel.getChannel(), 848, AVIOCTRLDEFs.SMsgAVIoctrlAVStream.parseContent(this.channelIndex));
        LogUtils.I(this.logTag, "start avServerStart(" + this.camera.getSessionId() + ", " + this.channelIndex + ") mAudioSample_rate = " + this.audioSampleRate + " mAudioSample = " + this.audioSampleCode);


        String viewAcc = new String();
        String viewPwd = new String();
        // The empty account and password are passed straight through to avServStart2 together with
        // the free channel.
        this.avIndex = AVAPIs.avServStart2(this.camera.getSessionId(), viewAcc, viewPwd, 10, 0, this.channelIndex);
        // Listeners are notified with the channel index, not avIndex, and before avIndex is
        // checked, so they hear of the channel even when the server start fails.
        for (int i = 0; i < this.camera.getIOTCListeners().size() && i < this.camera.getIOTCListeners().size(); i++) {
            InterfaceCtrl.IRegisterIOTCListener listener = this.camera.getIOTCListeners().get(i);
            LogUtils.E(this.logTag, "[retStartChannel]-2-chIndexForSendAudio = " + this.channelIndex);
            listener.retStartChannel(this.camera, this.avChannel.getChannel(), this.channelIndex);
        }
        for (int i = 0; i < this.camera.getSimpleIOTCListeners().size() && i < this.camera.getSimpleIOTCListeners().size(); i++) {
            InterfaceCtrl.SimpleIRegisterIOTCListener listener = this.camera.getSimpleIOTCListeners().get(i);
            LogUtils.E(this.logTag, "[retStartChannel]-2-chIndexForSendAudio = " + this.channelIndex);
            listener.retStartChannel(this.camera, this.avChannel.getChannel(), this.channelIndex);
        }
        // On failure only the channel is switched off, because no server is running. Both indices
        // are reset so later checks treat the thread as holding nothing.
        if (this.avIndex < 0) {
            LogUtils.I(this.logTag, "false avServerStart(" + this.camera.getSessionId() + ", " + this.channelIndex + ") : " + this.avIndex);
            if (this.channelIndex >= 0) {
                IOTCAPIs.IOTC_Session_Channel_OFF(this.camera.getSessionId(), this.channelIndex);
            }
            this.avIndex = -1;
            this.channelIndex = -1;
            return;
        }
        LogUtils.I(this.logTag, "true avServerStart(" + this.camera.getSessionId() + ", " + this.channelIndex + ") : " + this.avIndex);
        this.camera.getAudioCodecHolder().audioCodecs.setBufferSize(512, 512);
        LogUtils.E(this.logTag, "ThreadSendAudioFor Codec = " + this.avChannel.mAudioSpeakCodec);
        // If the encoder cannot be set up for the speak codec, listeners receive -99. The server
        // is stopped before its channel is switched off.
        if (!this.camera.getAudioCodecHolder().audioCodecs.initEncoder(this.avChannel.mAudioSpeakCodec, this.audioSampleRate, 1, 0)) {
            for (int i = 0; i < this.camera.getIOTCListeners().size() && i < this.camera.getIOTCListeners().size(); i++) {
                InterfaceCtrl.IRegisterIOTCListener listener = this.camera.getIOTCListeners().get(i);
                LogUtils.E(this.logTag, "[retStartChannel]-4-99");
                listener.retStartChannel(this.camera, this.avChannel.getChannel(), -99);
            }
            for (int i = 0; i < this.camera.getSimpleIOTCListeners().size() && i < this.camera.getSimpleIOTCListeners().size(); i++) {
                InterfaceCtrl.SimpleIRegisterIOTCListener listener = this.camera.getSimpleIOTCListeners().get(i);
                LogUtils.E(this.logTag, "[retStartChannel]-4-99");
                listener.retStartChannel(this.camera, this.avChannel.getChannel(), -99);
            }
            LogUtils.E(this.logTag, "Can not find this encode format ( " + this.avChannel.mAudioSpeakCodec + ")");
            AVAPIs.avServStop(this.avIndex);
            IOTCAPIs.IOTC_Session_Channel_OFF(this.camera.getSessionId(), this.channelIndex);
            this.avIndex = -1;
            this.channelIndex = -1;
            return;
        }
        // Sized from the codec only after the encoder is initialised, and reused for every frame.
        this.encodeBuffer = new byte[this.camera.getAudioCodecHolder().audioCodecs.getEncodeBufferSize()];
        // Each pass takes at most one frame. The lock is released before processAudio, so enqueue
        // is never blocked while a frame is encoded and sent.
        while (this.running) {
            PendingAudioFrame audioFrame = null;
            synchronized (this.frameQueue) {
                if (this.frameQueue.size() > 0) {
                    audioFrame = frameQueue.remove(0);
                }
            }
            if (audioFrame != null) {
                processAudio(audioFrame.data, audioFrame.length);
            }
        }
        // Teardown runs in reverse order of setup: codec, then AV server, then channel.
        this.camera.getAudioCodecHolder().audioCodecs.release();
        if (this.avIndex >= 0) {
            AVAPIs.avServStop(this.avIndex);
        }
        if (this.channelIndex >= 0) {
            IOTCAPIs.IOTC_Session_Channel_OFF(this.camera.getSessionId(), this.channelIndex);
        }
        this.avIndex = -1;
        this.channelIndex = -1;
        LogUtils.I(this.logTag, "===ThreadSendAudio exit=== mAVChannel:" + this.avChannel.getChannel());
    }

    /**
     * 开始线程
     */
    @Override
    public void start() {
        // The flag is set before the thread starts, so the first check in run's loop sees true.
        this.running = true;
        super.start();
    }

    /**
     * 停止线程
     */
    public void stopThread() {
        // Exits the AV server on this channel and sends the 849 ioctrl, but only when both the
        // session and the channel are valid. The loop then ends on its next check, and run does
        // the remaining cleanup.
        if (this.camera.getSessionId() >= 0 && this.channelIndex >= 0) {
            AVAPIs.avServExit(this.camera.getSessionId(), this.channelIndex);
            this.camera.TK_sendIOCtrlToChannel(this.avChannel.getChannel(), 849, AVIOCTRLDEFs.SMsgAVIoctrlAVStream.parseContent(this.channelIndex));
        }
        this.running = false;
    }

    /**
     * 音频发送帧
     * @param audioFormat
     * @param bytesBuffer
     * @param bytesSize
     */
    private void sendAudioFrame(int audioFormat, byte[] bytesBuffer, int bytesSize) {
        // Flag byte example: with audioSampleCode 3, (3 << 2) | 2 | 0 gives 14. Casting the
        // millisecond clock to int keeps only its low 32 bits as the timestamp.
        byte[] info = AVIOCTRLDEFs.SFrameInfo.parseContent((short)audioFormat, (byte) ((this.audioSampleCode << 2) | 2 | 0), (byte) 0, (byte) 0, (int) System.currentTimeMillis());
        AVAPIs.avSendAudioData(this.avIndex, bytesBuffer, bytesSize, info, 16);
    }

    /**
     * 处理回音消除数据
     * @param data
     * @param size
     */
    public void processAudio(byte[] data, int size) {
        // Skips null data, and sends only when encode reports a positive size. This method is
        // public, so other code can also call it directly without going through the queue.
        if (data != null && this.camera != null) {
            int encodeSize = this.camera.getAudioCodecHolder().audioCodecs.encode(data, size, this.encodeBuffer);
            if (encodeSize > 0) {
                sendAudioFrame(this.avChannel.mAudioSpeakCodec, this.encodeBuffer, encodeSize);
            }
        }
    }
}
