/*
 * Captures microphone PCM through an AudioRecord held on the Camera, then either passes the raw
 * frames to the camera's audio listeners or encodes each frame and sends it over an AV server
 * opened on a free IOTC channel. The AV server is started in one of three ways: avServStartEx with
 * the inner auth callback classes when Camera.isAVAPI3 is set, avServStart3 with the camera's auth
 * key when resend is set, and avServStart2 otherwise. Before encoding, processAudio can feed the
 * frame to an echo canceller stored on the Camera and run it through a noise suppressor. The
 * Camera's AudioRecord, echo canceller and codec holder are created or used here, and are released
 * and cleared when the loop ends. stopThread2 ends the capture loop.
 */
package com.tutk.IOTC;

import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.text.TextUtils;

import com.tutk.IOTC.camera.InterfaceCtrl;
import com.tutk.libSLC.AcousticEchoCanceler;
import com.tutk.utils.LogUtils;
import com.tutk.webrtc.NoiseSuppressor;

import java.util.ArrayList;

public class AudioSendThread extends Thread {
    private final String logTag = ("Debug_ThreadSendAudio" + AudioSendThread.class.getSimpleName());
    private final String threadName = "ThreadSendAudio";
    private AVChannel avChannel = null;
    private volatile boolean running = true;
    /**
     * Set from the result of NoiseSuppressor.init. While false, processAudio skips noise
     * suppression entirely.
     */
    private boolean noiseSuppressionEnabled = false;
    /**
     * Chooses the avServStart3 path on non-AVAPI3 builds, and sets in.resend to 1 on the
     * avServStartEx path.
     */
    private boolean resend = false;
    private final int defaultSampleRate = 8000;
    private int audioSampleRate = 8000;
    private int audioSampleCode = 3;
    private int avIndex = -1;
    private int channelIndex = -1;
    /**
     * A value of 0 or less means capture one codec frame per read. Any other value is used as the
     * read size in bytes.
     */
    private int captureSize;
    private Camera camera = null;

    /**
     * 噪声抑制（NS）器
     */
    private NoiseSuppressor noiseSuppressor = null;

    /**
     * 编码缓冲区
     */
    private byte[] encodeBuffer = null;

    /**
     * 音频范围的正限制
     */
    short positiveLimit = (short) (127 << 8);

    /**
     * 音频范围的负限制
     */
    short negativeLimit = (short)(-positiveLimit);

    /**
     * Setup steps follow in order: session check, free channel, 848 ioctrl, AV server start,
     * encoder, recorder, noise suppressor. Each failure before the recorder step reports to the
     * listeners and returns. After the capture loop, cleanup runs in the reverse order.
     */
    @Override
    public void run() {
        LogUtils.I(threadName, "=====" +threadName + " start ===");
        if (this.camera == null) {
            LogUtils.E(threadName, "===" +threadName + " mCamera==null exit===");
            return;
        }

        // Both listener lists receive the session id here. No return is needed, because all
        // further work sits in the else branch.
        if (this.camera.getSessionId() < 0) {
            for (int i = 0; i < this.camera.getIOTCListeners().size() && i < this.camera.getIOTCListeners().size(); i++) {
                this.camera.getIOTCListeners().get(i).retStartChannel(this.camera, this.avChannel.getChannel(), this.camera.getSessionId());
            }
            for (int i = 0; i < this.camera.getSimpleIOTCListeners().size() && i < this.camera.getSimpleIOTCListeners().size(); i++) {
                this.camera.getSimpleIOTCListeners().get(i).retStartChannel(this.camera, this.avChannel.getChannel(), this.camera.getSessionId());
            }
            LogUtils.I(threadName, "=== " +threadName + " exit because SID < 0 ===" + this.camera.getSessionId());
        } else {
            // running starts true, so a stopThread2 call before or during setup ends the loop as
            // soon as it is entered.
            // The free channel must be obtained before the 848 ioctrl, because that message tells
            // the device which channel to listen on.
            this.channelIndex = IOTCAPIs.IOTC_Session_Get_Free_Channel(this.camera.getSessionId());
            LogUtils.I(threadName, "SID = " + this.camera.getSessionId() + ", chIndexForSendAudio = " + this.channelIndex);
            // Listeners receive the negative channel result, and nothing else has been acquired
            // yet, so the thread can return without cleanup.
            if (this.channelIndex < 0) {
                for (int i = 0; i < this.camera.getIOTCListeners().size() && i < this.camera.getIOTCListeners().size(); i++) {
                    this.camera.getIOTCListeners().get(i).retStartChannel(this.camera, this.avChannel.getChannel(), this.channelIndex);
                }
                for (int i = 0; i < this.camera.getSimpleIOTCListeners().size() && i < this.camera.getSimpleIOTCListeners().size(); i++) {
                    this.camera.getSimpleIOTCListeners().get(i).retStartChannel(this.camera, this.avChannel.getChannel(), this.channelIndex);
                }
                LogUtils.E(threadName, "=== " +threadName + " exit becuase no more channel for connection ===");
                return;
            }
            if (this.avChannel == null) {
                LogUtils.E(threadName, "=== " +threadName + " mAVChannel==null===");
                return;
            }
            // The channel's sample rate is mapped to the rate the encoder uses and to the code
            // placed in every frame header.
            int sampleRate = this.avChannel.getSampleRate();
            this.audioSampleRate = this.camera.getAudioCodecHolder().audioCodecs.getSampleRate(sampleRate);
            this.audioSampleCode = this.camera.getAudioCodecHolder().audioCodecs.getSampleCode(sampleRate);
            this.camera.TK_sendIOCtrlToChannel(this.avChannel.getChannel(), 848, AVIOCTRLDEFs.SMsgAVIoctrlAVStream.parseContent(this.channelIndex));
            LogUtils.I(threadName, "start avServerStart(" + this.camera.getSessionId() + ", " + this.channelIndex + ") mAudioSample_rate = " + this.audioSampleRate + " mAudioSample = " + this.audioSampleCode);

            String viewAcc = new String();
            String viewPwd = new String();
            // Only the avServStartEx path uses a 30-second timeout and the inner auth handler
            // classes. The other two paths pass 10.
            if (Camera.isAVAPI3) {
                St_AVServStartInConfig in = new St_AVServStartInConfig();
                St_AVServStartOutConfig out = new St_AVServStartOutConfig();
                in.iotc_session_id = this.camera.getSessionId();
                in.iotc_channel_id = this.channelIndex;
                in.timeout_sec = 30;
                in.server_type = 0;
                if (this.resend) {
                    in.resend = 1;
                } else {
                    in.resend = 0;
                }
                in.security_mode = 2;
                // The library calls these handlers during authentication. Those that have to
                // supply a secret answer with camera.getAuthPassword().
                in.password_auth = new PasswordAuthHandler();
                in.token_auth = new TokenAuthHandler();
                in.token_request = new TokenRequestHandler();
                in.token_delete = new TokenDeleteHandler();
                in.identity_array_request = new IdentityArrayRequestHandler();
                in.ability_request = new AbilityRequestHandler();
                in.change_password_request = new ChangePasswordRequestHandler();
                this.avIndex = AVAPIs.avServStartEx(in, out);
            } else if (this.resend) {
                // The retransmission-capable start. The empty account and password strings are
                // passed as literals here, and the camera's auth key is added.
                this.avIndex = AVAPIs.avServStart3(this.camera.getSessionId(), "", "", 10, 0, this.channelIndex, this.camera.getAuthKey());
            } else {
                this.avIndex = AVAPIs.avServStart2(this.camera.getSessionId(),viewAcc, viewPwd, 10, 0, this.channelIndex);
            }
            LogUtils.I(this.logTag, "[AVAPIs.avServStart]-chIndexForSendAudio = " + this.channelIndex + ", avIndexForSendAudio = " + this.avIndex + " ,  mAudioSpeakCodec:" + this.avChannel.mAudioSpeakCodec);
            // Unlike the setup-failure notices above, listeners receive avIndex here. A negative
            // value tells them the server start failed.
            for (int i = 0; i < this.camera.getIOTCListeners().size() && i < this.camera.getIOTCListeners().size(); i++) {
                this.camera.getIOTCListeners().get(i).retStartChannel(this.camera, this.avChannel.getChannel(), this.avIndex);
            }
            for (int i = 0; i < this.camera.getSimpleIOTCListeners().size() && i < this.camera.getSimpleIOTCListeners().size(); i++) {
                this.camera.getSimpleIOTCListeners().get(i).retStartChannel(this.camera, this.avChannel.getChannel(), this.avIndex);
            }
            // Only the channel needs switching off, because no server is running.
            if (this.avIndex < 0) {
                if (this.channelIndex >= 0) {
                    IOTCAPIs.IOTC_Session_Channel_OFF(this.camera.getSessionId(), this.channelIndex);
                }
                this.avIndex = -1;
                this.channelIndex = -1;
                return;
            }
            this.camera.getAudioCodecHolder().audioCodecs.setBufferSize(512, 512);
            // A false result is reported to the listeners as -99. The server is then stopped
            // before its channel is switched off.
            boolean isInitAudioEncoder = this.camera.getAudioCodecHolder().audioCodecs.initEncoder(this.avChannel.mAudioSpeakCodec, this.audioSampleRate, 1, 0);
            if (!isInitAudioEncoder) {
                for (int i = 0; i < this.camera.getIOTCListeners().size() && i < this.camera.getIOTCListeners().size(); i++) {
                    this.camera.getIOTCListeners().get(i).retStartChannel(this.camera, this.avChannel.getChannel(), -99);
                }
                for (int i = 0; i < this.camera.getSimpleIOTCListeners().size() && i < this.camera.getSimpleIOTCListeners().size(); i++) {
                    this.camera.getSimpleIOTCListeners().get(i).retStartChannel(this.camera, this.avChannel.getChannel(), -99);
                }
                LogUtils.E(threadName, "Can not find this encode format ( " + this.avChannel.mAudioSpeakCodec + "), -99");
                AVAPIs.avServStop(this.avIndex);
                IOTCAPIs.IOTC_Session_Channel_OFF(this.camera.getSessionId(), this.channelIndex);
                this.avIndex = -1;
                this.channelIndex = -1;
                return;
            }
            /**
             * audioRecord音频采样util
             */
            if (this.camera.getAudioRecord() == null) {
                // Created only when the camera holds no recorder. It records from the microphone,
                // mono, 16-bit PCM (Android constants 16 and 2), with the platform's minimum
                // buffer size, and is started at once.
                this.camera.setAudioRecord(new AudioRecord(MediaRecorder.AudioSource.MIC, this.audioSampleRate, 16, 2, AudioRecord.getMinBufferSize(this.audioSampleRate, 16, 2)));
                this.camera.getAudioRecord().startRecording();
            }

            /**
             * 指定采集大小
             */
            byte[] inBuffer;
            // Example: with captureSize 0 and a codec frame size of 320, each read asks for 320
            // bytes.
            if (this.captureSize <= 0) {
                inBuffer = new byte[this.camera.getAudioCodecHolder().audioCodecs.getFrameSize()];
            } else {
                inBuffer = new byte[this.captureSize];
            }

            LogUtils.I(threadName, "captureSize = " + this.captureSize + ", inBuffer = " + inBuffer.length);
            this.encodeBuffer = new byte[this.camera.getAudioCodecHolder().audioCodecs.getEncodeBufferSize()];
            this.noiseSuppressor = new NoiseSuppressor();
            // The noise suppressor is set up for the rate the recorder actually uses, which can
            // differ from audioSampleRate.
            this.noiseSuppressionEnabled = this.noiseSuppressor.init(this.camera.getAudioRecord().getSampleRate());

            // isInitAudioEncoder is always true inside this loop, since a failed init returned
            // above.
            while (this.running) {
                if (isInitAudioEncoder) {
                    // Reads of 0 bytes or fewer, such as error codes, are dropped without any
                    // action.
                    int submittedBytes = this.camera.getAudioRecord().read(inBuffer, 0, inBuffer.length);
                    if (submittedBytes <= 0) {
                    } else if (this.camera.getAudioListener() != null || this.camera.getSimpleAudioListener() != null) {
                        if (this.camera.getAudioListener() != null) {
                            this.camera.getAudioListener().didSendAudioOutput(inBuffer, submittedBytes, this.avChannel.mAudioSpeakCodec, this.avChannel.getChannel());
                        }
                        if (this.camera.getSimpleAudioListener() != null) {
                            this.camera.getSimpleAudioListener().didSendAudioOutput(inBuffer, submittedBytes, this.avChannel.mAudioSpeakCodec, this.avChannel.getChannel());
                        }
                    } else {
                        // Passing false lets processAudio feed the frame to the echo canceller
                        // when that is enabled.
                        processAudio(inBuffer, submittedBytes, false);
                    }
                }
            }

            // The recorder and echo canceller are cleared on the Camera after release, so the next
            // sender thread creates fresh ones.
            this.noiseSuppressor.release();
            this.camera.getAudioCodecHolder().audioCodecs.release();
            if (this.camera.getAudioRecord() != null) {
                this.camera.getAudioRecord().stop();
                this.camera.getAudioRecord().release();
                this.camera.setAudioRecord(null);
            }
            if (this.camera.getAcousticEchoCanceler() != null) {
                this.camera.getAcousticEchoCanceler().close();
                this.camera.setAcousticEchoCanceler(null);
            }

            // The server is stopped before its channel is switched off, the reverse of the order
            // in which they were set up.
            if (this.avIndex >= 0) {
                AVAPIs.avServStop(this.avIndex);
            }
            if (this.channelIndex >= 0) {
                IOTCAPIs.IOTC_Session_Channel_OFF(this.camera.getSessionId(), this.channelIndex);
            }
            this.avIndex = -1;
            this.channelIndex = -1;
            LogUtils.I(threadName, "===" +threadName + " exit===");
        }
    }

    /**
     * 停止线程
     */
    public void stopThread2() {
        LogUtils.I(threadName, "=====" +threadName + "   stopThread() ===");
        // Exits the AV server on this channel and sends the 849 ioctrl only when both the session
        // and the channel are valid. Clearing running ends the loop, and run performs the
        // remaining cleanup.
        if (this.camera.getSessionId() >= 0 && this.channelIndex >= 0) {
            AVAPIs.avServExit(this.camera.getSessionId(), this.channelIndex);
            this.camera.TK_sendIOCtrlToChannel(this.avChannel.getChannel(), 849, AVIOCTRLDEFs.SMsgAVIoctrlAVStream.parseContent(this.channelIndex));
        }
        this.running = false;
    }

    /**
     * 音频发送帧
     * @param channel
     * @param data
     * @param size
     */
    private void sendAudioFrame(int channel, byte[] data, int size) {
        // The flag byte is (audioSampleCode << 2) | 2. For code 3 this gives 14.
        byte[] frameInfo = AVIOCTRLDEFs.SFrameInfo.parseContent((short)channel, (byte) ((this.audioSampleCode << 2) | 2 | 0), (byte) 0, (byte) 0, (int) System.currentTimeMillis());
        int avSendAudioDataRet = AVAPIs.avSendAudioData(this.avIndex, data, size, frameInfo, 16);
        // On the return code -20006, the send buffer is reset through avServResetBuffer with
        // arguments 1 and 30, and the result is only logged. The frame is not resent.
        if (avSendAudioDataRet == -20006) {
            LogUtils.E(threadName, "avServResetBuffer resetResult = " + AVAPIs.avServResetBuffer(this.avIndex, 1, 30) + ", chIndexForSendAudio = " + this.avIndex);
        }
    }

    /**
     * Logs the requesting account and returns 1 without using any of the passwords or the key.
     */
    private class ChangePasswordRequestHandler implements AVAPIs.avChangePasswordRequestFn {
        private ChangePasswordRequestHandler() { }

        @Override
        public int change_password_request(int avIndex, String account, String old_password, String new_password, String new_iotc_authkey) {
            LogUtils.I(threadName, " account = " + account);
            return 1;
        }
    }

    private class AbilityRequestHandler implements AVAPIs.avAbilityRequestFn {
        private AbilityRequestHandler() { }

        @Override
        public void ability_request(int avIndex, String[] request_ability) {
        }
    }

    private class IdentityArrayRequestHandler implements AVAPIs.avIdentityArrayRequestFn {
        private IdentityArrayRequestHandler() { }

        @Override
        public  void identity_array_request(int avIndex, ArrayList<St_AvIdentity> identity_array, int[] return_code) {
        }
    }

    /**
     * Returns 1 without acting on the token.
     */
    private class TokenDeleteHandler implements AVAPIs.avTokenDeleteFn {
        private TokenDeleteHandler() { }

        @Override
        public int token_delete(int avIndex, String token) {
            return 1;
        }
    }

    private class TokenRequestHandler implements AVAPIs.avTokenRequestFn {
        private TokenRequestHandler() { }

        @Override
        public int token_request(int avIndex, String new_iotc_username, String new_iotc_token, String[] request_token) {
            return 1;
        }
    }

    /**
     * Ignores the incoming token and always answers with the camera's auth password, returning 0.
     */
    private class TokenAuthHandler implements AVAPIs.avTokenAuthFn {
        private TokenAuthHandler() { }

        @Override
        public int token_auth(String iotc_token, String[] vn_token) {
            vn_token[0] = camera.getAuthPassword();
            return 0;
        }
    }

    /**
     * An empty user name gets an empty answer. Any other user gets the camera's auth password.
     * Either way the result is 0.
     */
    private class PasswordAuthHandler implements AVAPIs.avPasswordAuthFn {
        private PasswordAuthHandler() { }

        @Override
        public int password_auth(String iotc_user, String[] vn_token) {
            if (TextUtils.isEmpty(iotc_user) || vn_token == null) {
                vn_token[0] = "";
            } else {
                vn_token[0] = camera.getAuthPassword();
            }
            return 0;
        }
    }

    /**
     * 构造
     * @param avChannel
     * @param camera
     * @param resend
     * @param captureSize
     */
    public AudioSendThread(AVChannel avChannel, Camera camera, boolean resend, int captureSize) {
        // resend selects the retransmission server start. captureSize sets the bytes per
        // microphone read, and 0 or less means one codec frame.
        this.avChannel = avChannel;
        this.camera = camera;
        this.resend = resend;
        this.captureSize = captureSize;
    }

    private ArrayList<Object> arrayList = new ArrayList<>();

    /**
     * 处理编码音频并发送
     * @param data
     * @param size
     * @param removePlaybackSignal
     */
    public void processAudio(byte[] data, int size, boolean removePlaybackSignal) {
        // Feeds the echo canceller only when AEC is on, a playback track exists and the caller has
        // not set removePlaybackSignal. The canceller is opened lazily at the recorder's sample
        // rate, and with 8 bits when the recorder uses ENCODING_PCM_8BIT (3), otherwise 16.
        if (this.camera.isAecEnabled() && this.camera.getAudioTrack() != null && !removePlaybackSignal) {
            if (this.camera.getAcousticEchoCanceler() == null) {
                this.camera.setAcousticEchoCanceler(new AcousticEchoCanceler());
                this.camera.getAcousticEchoCanceler().Open(this.camera.getAudioRecord().getSampleRate(), this.camera.getAudioRecord().getAudioFormat() == 3 ? 8 : 16);
            }
            this.camera.getAcousticEchoCanceler().Play(data, size);
        }
        /**
         * 降噪（NS）
         */
        if (this.noiseSuppressionEnabled && !this.noiseSuppressor.process(data)) {
            // A false result from the noise suppressor drops this frame before encoding.
            return;
        }

        // The frame is encoded into the shared encodeBuffer and sent only when encode returns a
        // positive size.
        if (data != null) {
            int encodedSize = this.camera.getAudioCodecHolder().audioCodecs.encode(data, size, this.encodeBuffer);
            if (encodedSize > 0) {
                sendAudioFrame(this.avChannel.mAudioSpeakCodec, this.encodeBuffer, encodedSize);
            }
        }
    }
}
