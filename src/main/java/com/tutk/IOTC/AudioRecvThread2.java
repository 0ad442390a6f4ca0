/*
 * Receives audio frames for one AV channel on its own thread. It waits on the camera's wait object
 * until the session id and AV index are valid, clears both the SDK audio buffer and the channel's
 * frame queue, and queues an AUDIOSTART control message. The loop then calls avRecvAudioData,
 * wraps each frame in an AVFrame on channel.AudioFrameQueue, and also passes raw data to simple
 * SDK listeners when the channel asks for audio output. When the loop ends, AUDIOSTOP is queued
 * and the camera's receive-audio state is set to 0.
 */
package com.tutk.IOTC;

import com.tutk.utils.LogUtils;

public class AudioRecvThread2 extends Thread {
    private final String logTag   = "IOTCamera_ThreadRecvAudio";
    private final String debugTag = "Debug_ThreadRecvAudio" + AudioRecvThread2.class.getSimpleName();
    /**
     * Each avRecvAudioData call reads at most this many bytes into a single reused buffer.
     */
    private final int    bufferSize   = 1280;
    
    private AVChannel  channel;
    private Camera     camera = null;
    private int        readSize    = 0;
    /**
     * Volatile so a stopReceiving call from another thread ends the loop.
     */
    private volatile boolean running = true;
    private boolean    outputEnabled = false;
    
    public AudioRecvThread2(AVChannel _mAVChannel, Camera _mCamera) {
        this.channel = _mAVChannel;
        this.camera = _mCamera;
    }

    public void stopReceiving() {
        this.running = false;
    }

    @Override
    public void run()
    {
        LogUtils.I(this.logTag,"=====ThreadRecvAudio   start ===mAVChannel:"+this.channel.getChannel());
        if (camera == null) {
            LogUtils.E(this.logTag,"===ThreadRecvAudio   mCamera==null     exit------------------");
            return;
        }
        /* 等待连接建立 */
        while (this.running && (camera.getSID() < 0 || channel.getAVIndex()<0)){
            try {
                // The 100 ms timeout makes the loop re-check the session and index even when
                // nobody notifies the wait object.
                synchronized (camera.getWaitObject()) {
                    camera.getWaitObject().wait(100);
                }
            }
            catch (Exception e){
                e.printStackTrace();
            }
        }

        // AudioBPS restarts from zero and grows by each frame's byte count below.
        channel.AudioBPS = 0;

        byte[] ioBuffer = new byte[bufferSize];
        byte[] frmInfoBuf = new byte[24];
        // One-element array used as an out parameter that receives the frame number.
        int[] frmNo = new int[1];

        if(camera.getSID() >= 0 && channel.getAVIndex() >= 0)
            AVAPIs.avClientCleanAudioBuf(channel.getAVIndex());

        if (channel == null || channel.AudioFrameQueue == null) {
            LogUtils.I(this.logTag,"mAVChannel.AudioFrameQueue==null   so===ThreadRecvAudio exit===");
            return;
        }

        // Dropping frames queued before this start keeps stale audio from being played.
        channel.AudioFrameQueue.clear();

        //开始接收音频请求
        if (running && camera.getSID() >= 0 && channel.getAVIndex() >= 0 && channel.getIOCtrlQueue()!=null ){
            // Asks the device to start sending audio; it is sent only while the session and AV
            // index are still valid.
            channel.getIOCtrlQueue().enqueue(channel.getAVIndex(), AVIOCTRLDEFs.IOTYPE_USER_IPCAM_AUDIOSTART, AVIOCTRLDEFs.SMsgAVIoctrlAVStream.parseContent(channel.getAVIndex()));
        }

        while(running) {
            // Once the channel references a different receiver thread, this one exits, so only the
            // current thread keeps reading for the channel.
            if (this != channel.threadRecvAudio )
                break;

            if (camera.getSID() >= 0 && channel.getAVIndex() >= 0 ) {
                readSize = AVAPIs.avRecvAudioData(channel.getAVIndex(), ioBuffer, ioBuffer.length, frmInfoBuf, frmInfoBuf.length, frmNo);
                LogUtils.I(debugTag,"=====avRecvAudioData   nReadSize:"+readSize+ ", channel = " + channel.getChannel() +"，  getAVIndex:" + channel.getAVIndex());
                if (readSize > 0) {
                    channel.AudioBPS += readSize;

                    // ioBuffer is reused on every read, so exactly readSize bytes are copied out;
                    // a 320-byte read yields a 320-byte frame.
                    byte[] newH = new byte[readSize];
                    System.arraycopy(ioBuffer, 0, newH, 0, readSize);

                    AVFrame mAVFrame = new AVFrame(frmNo[0], (byte)0, frmInfoBuf, newH, readSize);

                    if (channel != null) {
                        if (channel.AudioFrameQueue == null){
                            // Leaving the loop here still sends AUDIOSTOP and resets the receive
                            // state below.
                            break;
                        }

                        if (mAVFrame != null && mAVFrame.frmData != null && mAVFrame.frmData.length > 0) {
                            if (channel.isOutputAudioData()) {
                                for (int i = 0; i < camera.getSimpleSDKListeners().size() && i < camera.getSimpleSDKListeners().size(); ++i) {
                                    camera.getSimpleSDKListeners().get(i).TK_ReceiveAudioData(camera, channel.getChannel() ,frmInfoBuf, newH);
                                }
                            }
                            channel.AudioFrameQueue.enqueue(mAVFrame);
                        }
                    }
                    // After a successful read, the next read starts immediately with no sleep.
                    continue;
                }

                switch(readSize) {
                // A lost frame is logged and reading resumes at once.
                case AVAPIs.AV_ER_LOSED_THIS_FRAME:
                    LogUtils.E(debugTag,"avRecvAudioData returns AV_ER_LOSED_THIS_FRAME");
                    continue;
                case AVAPIs.AV_ER_DATA_NOREADY: // no data ready yet
                    try {
                        Thread.sleep(4);
                    }catch (InterruptedException ie) { ie.printStackTrace(); }
                    continue;
                }
                
                // Any other negative result is logged after a 33 ms back-off, and the loop keeps
                // trying.
                try {
                    Thread.sleep(33);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                LogUtils.E(debugTag,"avRecvAudioData returns " + readSize);
            }
        }

        // Tells the device to stop sending audio for this AV index.
        if(channel.getIOCtrlQueue()!=null)
            channel.getIOCtrlQueue().enqueue(channel.getAVIndex(), AVIOCTRLDEFs.IOTYPE_USER_IPCAM_AUDIOSTOP, AVIOCTRLDEFs.SMsgAVIoctrlAVStream.parseContent(channel.getAVIndex()));


        camera.setRecvAudioState(0);

        LogUtils.I(this.logTag,"===ThreadRecvAudio exit===");
    }

    public void setOutputEnabled(boolean val) {
        outputEnabled = val;
    }
}
