/*
 * Receives IO control messages for one channel on its own thread. After waiting for a valid
 * session id and AV index, it calls avRecvIOCtrl in a loop; each message is copied to an
 * exact-length array, and types 811 and 912 are handled here first. Type 811 updates the matching
 * channel's speak codec and sample rate, and 912 stores a flow-info interval and replies with type
 * 913. Each received message, handled or not, is then passed to both IOTC listener lists; failed
 * reads cause a 100 ms sleep.
 */
package com.tutk.IOTC;

import com.tutk.utils.LogUtils;

import java.util.List;

public class IOCtrlRecvThread extends Thread {
    private final String logTag   = "IOTCamera_ThreadRecvIOCtrl";
    private final String debugTag = "Debug_ThreadRecvIOCtrl" + IOCtrlRecvThread.class.getSimpleName();
    /**
     * Timeout value passed to each avRecvIOCtrl call.
     */
    private final int recvTimeout = 10000;

    private volatile boolean    running    = true;
    private AVChannel  channel = null;
    private Camera     camera  = null;


    public IOCtrlRecvThread(AVChannel _mAVChannel, Camera _mCamera) {
        this.channel = _mAVChannel;
        this.camera = _mCamera;
    }

    public void stopReceiving() {
        this.running = false;
    }

    @Override
    public void run() {
        LogUtils.I(this.logTag, "=====ThreadRecvIOCtrl   start ===");
        if (camera == null) {
            LogUtils.E(this.logTag, "===ThreadRecvIOCtrl mCamera==null exit===");
            return;
        }

        while (running && (camera.getSID() < 0 || channel.getAVIndex() < 0)) {
            try {
                synchronized (camera.getWaitObject()) {
                    // Re-checks the session and index at least once a second even without a
                    // notify.
                    camera.getWaitObject().wait(1000);
                }
            } catch (Exception e){
                e.printStackTrace();
            }
        }

        while (running) {
            if(camera.getSID() >= 0 && channel.getAVIndex() >= 0 ){
            int[] ioType = new int[1];
            // Fresh buffers each pass; a message is read into at most 1024 bytes.
            byte[] ioBuffer = new byte[1024];

            int n = AVAPIs.avRecvIOCtrl(channel.getAVIndex(), ioType, ioBuffer, ioBuffer.length, recvTimeout);
            if (n >= 0) {
                // Logs only the n received bytes as hex.
                LogUtils.I(this.logTag, "avRecvIOCtrl(" + channel.getAVIndex() + ", 0x" + Integer.toHexString(ioType[0]) + ", " + bytesToHex(ioBuffer, n) +  ")");
                byte[] newH = new byte[n];
                System.arraycopy(ioBuffer, 0, newH, 0, n);
                switch(ioType[0]) {
                    case 811: // audio output format response
                        // Needs 9 bytes: a little-endian channel number at 0, a codec id at 4 and
                        // a sample byte at 8; a shorter message skips this step but still reaches
                        // the listeners below.
                        if (n < 9) {
                            LogUtils.E(this.logTag, "IOTYPE_USER_IPCAM_GETAUDIOOUTFORMAT_RESP length " + n + " too short");
                            break;
                        }
                        int chID = Packet.byteArrayToInt_Little(newH, 0);
                        int codeID = Packet.byteArrayToInt_Little(newH, 4);
                        byte code_sample = newH[8];
                        LogUtils.I(this.logTag, "IOTYPE_USER_IPCAM_GETAUDIOOUTFORMAT_RESP---   format:" + codeID + ",  sample:" + code_sample +"  channel:"+chID+"  mAVChannel:"+channel.getChannel());               
                        List<AVChannel> mAVChannels = camera.getmAVChannels();
                        // Only the first channel whose number equals chID is updated; if none
                        // match, nothing changes.
                        for (AVChannel avChannel: mAVChannels){
                            if (avChannel.getChannel()==chID){
                                avChannel.mAudioSpeakCodec = codeID;
                                avChannel.setSampleRate(code_sample);
                                break;
                            }
                        }
                        break;
                    case 912: // flow info request; answered with 913
                        // Needs 8 bytes: a little-endian channel number at 0 and an interval at 4.
                        if (n < 8) {
                            LogUtils.E(this.logTag, "flow info request length " + n + " too short");
                            break;
                        }
                        chID = Packet.byteArrayToInt_Little(newH, 0);                 
                        int interval = Packet.byteArrayToInt_Little(newH, 4);
                        mAVChannels = camera.getmAVChannels();
                        for (AVChannel avChannel: mAVChannels){
                            if (avChannel.getChannel()==chID){
                                avChannel.flowInfoInterval = interval;
                                // The reply is sent on this thread's own channel number, while its
                                // payload carries chID and the stored interval.
                                camera.TK_sendIOCtrlToChannel(channel.getChannel(), 913, 
                                        AVIOCTRLDEFs.SMsgAVIoctrlGetFlowInfoResp.parseContent(chID, avChannel.flowInfoInterval));
                                break;
                            }
                        }
						break;

					default:
						break;
					}

                // Listeners get every received message, including the types handled above and
                // payloads too short to parse.
                for (int i = 0; i < camera.getIOTCListeners().size() && i < camera.getIOTCListeners().size(); ++i) {
                    camera.getIOTCListeners().get(i).receiveIOCtrlData(camera, channel.getChannel(), ioType[0], newH);
                }

                for (int i = 0; i < camera.getSimpleIOTCListeners().size() && i < camera.getSimpleIOTCListeners().size(); ++i) {
                    camera.getSimpleIOTCListeners().get(i).receiveIOCtrlData(camera, channel.getChannel(), ioType[0], newH);
                }

            } else{
                // A negative result, including a timed-out read, waits 100 ms before the next
                // attempt.
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            }
        }

        LogUtils.I(this.logTag,"===ThreadRecvIOCtrl exit===");
    }

    private final String hexDigits = "0123456789ABCDEF";
    private StringBuilder hexBuilder;
    /**
     * Emits two uppercase hex digits and a space per byte and stops after len bytes; bytes 0x0A
     * and 0xFF with len 2 give "0A FF ", and len 0 gives an empty string.
     */
    private String bytesToHex(byte[] data, int len) {
        if (data == null) return null;
        hexBuilder = new StringBuilder(data.length*2);
        int i = 0;
        for (byte b: data) {
            if (i >= len) break;
            // Masking before the shift keeps a negative byte in range, so 0xFF yields 0xF0, then
            // 15, which maps to 'F'.
            int pos = b&0xF0;
            pos >>= 4;
            hexBuilder.append(hexDigits.charAt(pos)).append(hexDigits.charAt(b&0x0F)).append(" ");
            if (++i >= len) break;
        }
        return hexBuilder.toString();
    }
}
