/*
 * Worker thread that drains one channel's audio frame queue and sets up the camera's shared
 * decoder from the flags of the first usable frame. It decodes each frame into one reused PCM
 * buffer and passes the result to the channel's recorder when it is recording. The decoded audio
 * also goes either to the built-in playback path or to the registered audio output listener and
 * callback. While no audio is decoded, listeners are told at most once a second. The loop runs
 * until stopDecoding is called or the channel stops referencing this thread. It then releases the
 * camera's audio track, decoder and echo canceler. writeAudio is called from outside to write PCM
 * to the track and feed echo cancellation.
 */
package com.tutk.IOTC;

import android.media.AudioFormat;

import com.tutk.IOTC.camera.InterfaceCtrl;
import com.tutk.IOTC.camera.InterfaceCtrl.IRegisterIOTCListener;
import com.tutk.libSLC.AcousticEchoCanceler;
import com.tutk.utils.LogUtils;

import java.text.SimpleDateFormat;
import java.util.TimeZone;

public class AudioDecodeThread extends Thread {
    private final String logTag = "IOTCamera_ThreadDecodeAudio";    //  日志使用的tag
    private final String debugTag = "Debug_ThreadDecodeAudio" + AudioDecodeThread.class.getSimpleName();   // debug调试使用的tag
    private AVChannel avChannel = null;                                             // 当前的AVChannel下的音频线程
    private Camera camera = null;
    /**
     * Volatile, so stopDecoding from another thread ends the loop at its next condition check.
     */
    private volatile boolean running = false;                                      //  用来控制线程的执行
    /**
     * Passed to any AudioPlayThread this thread creates, and it gates writeAudio. Nothing is
     * written while it is false.
     */
    private boolean sendingAudio = false;                                           //  对讲使用
    /**
     * Reset to false at the start of each loop pass. Set true after a successful decode or a
     * writeAudio call, and its value is what listeners receive in retStartListen.
     */
    private boolean bRecvAudioData = false;                                         //  检查音频数据
    private long oldRecvAudioDataTimeTime = 0;
    public AudioDecodeThread(AVChannel avChannel, Camera camera) {
        this.avChannel = avChannel;
        this.camera = camera;
    }

    /**
     *  从音频队列取帧解码，并把PCM数据交给播放、录像和监听回调
     */
    @Override
    public void run() {
        LogUtils.I(logTag, "===ThreadDecodeAudio run===");
        // Without a camera there is no decoder, track or listener list to use, so the thread ends
        // before the cleanup code runs.
        if (camera == null) {
            LogUtils.E(logTag, "===ThreadDecodeAudio mCamera==null exit===");
            return;
        }
        System.gc();
        running = true;
        long oldReportTime = 0;
        new SimpleDateFormat("yyyy-MM-dd-HH mm:ss|SSS").setTimeZone(TimeZone.getDefault());
        boolean bInitAudio = false;

        byte[] baOut = null;
        int nSamplerate = 44100;    // 采样率
        int nDatabits = 1;          // 位数标志 0:8位 1:16位
        int nBits = 0;              // 位数
        int nChannel = 1;           // 声道标志 0:单声道 1:双声道

        boolean bFirst = true;

        // The identity check lets the owner replace threadDecodeAudio with a new thread, or null,
        // to stop this one without calling stopDecoding.
        while (running && this == avChannel.threadDecodeAudio) {
            // Controlling Video Thread Running State  控制视频线程运行状态
            bRecvAudioData = false;
            int audioFrameCount = avChannel != null && avChannel.AudioFrameQueue != null ? avChannel.AudioFrameQueue.getSize() : 0;
            if(audioFrameCount > 0){
                AVFrame avFrame = avChannel.AudioFrameQueue.dequeue();
                if(avFrame == null) {
                    LogUtils.I(debugTag, "ThreadDecodeAudio avFrame == null");
                    continue;
                }

                int nFrmSize = avFrame.getFrmSize();

                if(nFrmSize > 0) {                                   //  音频对的解码帧大小大于零,说明帧数据是有效数据
                    avChannel.mAudioListenerCodec = avFrame.getCodecId();  // 音频解码ID
                    // 第一帧时根据帧标志初始化音频参数和解码器
                    if (bFirst && camera.isAudioDecoderReady() != true && AVFrame.MediaCodecSupportCheck(avChannel.mAudioListenerCodec)) {
                        nSamplerate = AVFrame.getSamplerate(avFrame.getFlags());
                        //Spatial magnification is 0:8, 1:16
                        nDatabits = ((avFrame.getFlags() & 2) == 2) ? 1 : 0;
                        // 0:单声道 1:双声道
                        nChannel = (avFrame.getFlags() & 1);
                        int nChannelCount = (nChannel == 0) ? 1 : 2;
                        nBits = (nDatabits == 0) ? 8 : 16;
                        // 设置音频环境
                        if(camera.getRecorder(avChannel.getChannel()) != null) {
                            camera.getRecorder(avChannel.getChannel()).setAudioEnvironment(nSamplerate, nChannelCount, nBits);
                        }
                        // 判断初始化
                        bInitAudio = initAudio(nSamplerate, nChannel, nDatabits, avChannel.mAudioListenerCodec);
                        LogUtils.I(logTag, "ThreadDecodeAudio bInitAudio  == " + bInitAudio + " nSamplerate == " +nSamplerate+" nDatabits == "+nDatabits + " mAVChannel.mAudioListenerCodec == "+avChannel.mAudioListenerCodec);
                        // Allocated once from the decoder's buffer size and reused for every
                        // frame. Each decode overwrites it, so data handed out from it is only
                        // valid until the next frame.
                        baOut =new byte[camera.getAudioCodec().decoder.getBufferSize()];
                        int nOutBuf = baOut.length == 0 ? 0 : nChannelCount * nSamplerate * nBits / 8 / baOut.length;
                        // Leaving the loop here skips straight to the release code after it, which
                        // ends the thread.
                        if ( !bInitAudio || baOut.length ==0){
                            LogUtils.E(logTag, " LiveView bInitAudio == " + bInitAudio + " nOutBuf == " + (baOut ==null?" null ":"" +baOut.length));
                            break;
                        }
                        bFirst = false;
                    }
                    if (avFrame == null) {
                        continue;
                    }
                    byte[] baData = avFrame.frmData;
                    if (baData == null || baData.length <= 0){          // 针对可能解帧失败
                        continue;
                    }

                    // Frames that arrive when setup never succeeded are dropped. This keeps the
                    // decoder from running uninitialised.
                    if(!bInitAudio) {
                        LogUtils.E(logTag, "ThreadDecodeAudio audio bInitAudio:"+bInitAudio+"   mAudioListenerCodec:"+avChannel.mAudioListenerCodec+"   bFirst:"+bFirst);
                        continue;
                    }
                    // 拿到要解码的数据
                    int nAudioLen = camera.getAudioCodec().decoder.decode(avFrame.frmData, nFrmSize, baOut);
                    LogUtils.I(debugTag, "ThreadDecodeAudio audio decode len = " + nAudioLen + ", channel = " + avChannel.getChannel());

                    if (nAudioLen > 0) {
                        // video hw capture
                        if (camera.getRecorder(avChannel.getChannel()) != null) {
                            if (camera.getRecorder(avChannel.getChannel()).isRecording()) {  // 正在录像时把音频数据写入录像
                                //Frame number = frame length / (sample rate / 8000 * number of bits)
                                int nFrameNumCapture = (nAudioLen / (nSamplerate / 8000 * nBits));
                                camera.getRecorder(avChannel.getChannel()).recordAudioFrame(baOut, nAudioLen, nFrameNumCapture);
                            }
                        }
                        // Built-in playback is used only when neither an output listener nor a
                        // callback is registered. Otherwise the shared buffer goes to whichever of
                        // the two is set.
                        if(camera.getAudioOutputListener() == null && camera.getAudioOutputCallback() == null) {
                            // The play thread is created only once per channel. It inherits the
                            // current sendingAudio value; later changes reach it through
                            // setSendingAudio.
                            if(avChannel.mThreadPlayAudio == null){
                                // 新建子线程播放
                                avChannel.mThreadPlayAudio = new AudioPlayThread(camera, avChannel, nSamplerate, nChannel, nDatabits);
                                avChannel.mThreadPlayAudio.setAudioEnabled(this.sendingAudio);
                                avChannel.mThreadPlayAudio.start();
                            }

                            if(camera.getAudioTrack() != null) {
                                if(baOut.length < nAudioLen)
                                    continue;
                                // A copy is needed because the track keeps the queued frame while
                                // baOut is overwritten by the next decode.
                                byte[] baPlay = new byte[nAudioLen];
                                System.arraycopy(baOut, 0, baPlay, 0, nAudioLen);
                                camera.getAudioTrack().addFrame(new BufferedAudioTrack.AudioFrame(baPlay, nAudioLen));
                            }
                        }else {
                            if (camera.getAudioOutputListener() != null)
                                camera.getAudioOutputListener().didRecvAudioOutput(baOut, nAudioLen, avChannel.getChannel());
                            if (camera.getAudioOutputCallback() != null)
                                camera.getAudioOutputCallback().didRecvAudioOutput(baOut, nAudioLen, avChannel.getChannel());
                        }
                        long time = (nChannel == 0 ? 1 : 2) * nSamplerate * (nDatabits == 0 ? 8 : 16) / 8 / nAudioLen;
                        bRecvAudioData = true;
                    }
                }
                if (avFrame != null) {
                    avFrame.frmData = null;
                }

                // When a frame yields no audio, both listener lists are notified with the current
                // flag, throttled to once per second by oldReportTime.
                if(!bRecvAudioData && System.currentTimeMillis() - oldReportTime > 1000) {
                    oldReportTime = System.currentTimeMillis();
                    for (int i = 0; i < camera.getIOTCListeners().size() && i < camera.getIOTCListeners().size(); i++) {
                        IRegisterIOTCListener listener = camera.getIOTCListeners().get(i);
                        listener.retStartListen(camera, avChannel.getChannel(), bRecvAudioData);
                    }
                    for (int i = 0; i < camera.getSimpleIOTCListeners().size() && i < camera.getSimpleIOTCListeners().size(); i++) {
                        InterfaceCtrl.SimpleIRegisterIOTCListener listener = camera.getSimpleIOTCListeners().get(i);
                        listener.retStartListen(camera, avChannel.getChannel(), bRecvAudioData);
                    }
                }

            } else {
                //Is it streaming  是否在流动
                if (System.currentTimeMillis() - oldReportTime > 1000) {
                    oldReportTime = System.currentTimeMillis();
                    for (int i = 0; i < camera.getIOTCListeners().size() && i < camera.getIOTCListeners().size(); i++) {
                        IRegisterIOTCListener listener = camera.getIOTCListeners().get(i);
                        listener.retStartListen(camera, avChannel.getChannel(), bRecvAudioData);
                    }
                    for (int i = 0; i < camera.getSimpleIOTCListeners().size() && i < camera.getSimpleIOTCListeners().size(); i++) {
                        InterfaceCtrl.SimpleIRegisterIOTCListener listener = camera.getSimpleIOTCListeners().get(i);
                        listener.retStartListen(camera, avChannel.getChannel(), bRecvAudioData);
                    }
                }

                // The empty-queue branch sleeps 4 ms between polls so the loop does not spin, and
                // it also reports the current flag at most once a second.
                try {
                    sleep(4);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                LogUtils.E(debugTag, "ThreadDecodeAudio audio no Data");
            }
        }

        // Cleanup runs on every exit path after the camera check, whether from a stop request,
        // replacement of this thread or a failed setup.
        releaseAudio();     // 释放audio
        if(camera.getEchoCanceler() != null){     // 回声消除是针对对讲实现的 回声消除
            camera.getEchoCanceler().close();
            camera.setEchoCanceler((AcousticEchoCanceler) null);
        }

        LogUtils.I(logTag, "===ThreadDecodeAudio exit===");
    }


    /**
     * Synchronized with initAudio, so setup and release of the shared decoder cannot interleave on
     * this object. Nothing is released unless the camera's ready flag is set.
     */
    private synchronized void releaseAudio(){
        if(camera.isAudioDecoderReady()){
            if (camera.getAudioTrack() != null) {
                camera.getAudioTrack().stop();
                camera.getAudioTrack().release();
                camera.setAudioTrack((BufferedAudioTrack) null);
            }
            //release
            camera.getAudioCodec().decoder.release();
            camera.setAudioDecoderReady(false);
        }
    }

    public void stopDecoding() {
        running = false;
    }

    /**
     * Forwards the new value to an existing play thread. A thread created later picks it up when
     * it is started.
     */
    public void setSendingAudio(boolean value) {
        this.sendingAudio = value;
        AudioPlayThread t = avChannel.mThreadPlayAudio;
        if(t != null){
            t.setAudioEnabled(this.sendingAudio);
        }
    }

    /**
     *  write音频
     *  写入播放的音频数据，需要时同时交给回声消除
     *  @param inputBuffer 输入的buff
     *  @param len 输入的长度
     *  @param enforce 为true时不做回声消除
     */
    public void writeAudio(byte[] inputBuffer, int len, boolean enforce) {
        // Does nothing unless sending is enabled. Audio goes to echo cancellation only when AEC is
        // on, an audio recorder exists and enforce is false.
        if (sendingAudio && camera != null && avChannel != null) {

            if (camera.isAecEnabled() && camera.getAudioRecorder() != null && !enforce) {
                // The canceler is opened lazily with the audio track's sample rate. It uses 8 bits
                // when the track format is 8-bit PCM and 16 otherwise, and it stays open until the
                // decode loop exits.
                if (camera.getEchoCanceler() == null) {
                    camera.setEchoCanceler(new AcousticEchoCanceler());
                    camera.getEchoCanceler().Open(camera.getAudioTrack().getSampleRate(),
                            camera.getAudioTrack().getAudioFormat() == AudioFormat.ENCODING_PCM_8BIT ? 8 : 16);
                }
                camera.getEchoCanceler().Capture(inputBuffer, len);
            }
            bRecvAudioData = true;
            // oldRecvAudioDataTimeTime limits reporting to once a second, separately from the
            // decode loop's own timer.
            if(System.currentTimeMillis() - oldRecvAudioDataTimeTime > 1000) {
                oldRecvAudioDataTimeTime = System.currentTimeMillis();
                for (int i = 0; i < camera.getIOTCListeners().size() && i < camera.getIOTCListeners().size(); i++) {
                    IRegisterIOTCListener listener = camera.getIOTCListeners().get(i);
                    listener.retStartListen(camera, avChannel.getChannel(), bRecvAudioData);
                }
                for (int i = 0; i < camera.getSimpleIOTCListeners().size() && i < camera.getSimpleIOTCListeners().size(); i++) {
                    InterfaceCtrl.SimpleIRegisterIOTCListener listener = camera.getSimpleIOTCListeners().get(i);
                    listener.retStartListen(camera, avChannel.getChannel(), bRecvAudioData);
                }
            }
            camera.getAudioTrack().write(inputBuffer, 0, len);
        }
    }

    /**
     *  初始化音频
     *  比如采样率： nSamplerate
     *  比如声道： nChannel
     *  比如位数 ：nDatabits
     *
     */
    private synchronized boolean initAudio(int nSamplerate, int nChannel, int nDatabits, int codecId) {
        // Only the first call after release initialises the decoder. Any call made while the
        // camera reports it ready returns false.
        if (!camera.isAudioDecoderReady()) {
            camera.getAudioCodec().decoder.init(codecId, nSamplerate, nDatabits, nChannel);
            return true;
        }
        return false;
    }
}
