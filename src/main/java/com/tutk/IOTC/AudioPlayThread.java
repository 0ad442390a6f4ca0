/*
 * Plays camera audio on its own thread: run lazily creates a BufferedAudioTrack stored on the
 * shared Camera, then keeps polling queued frames from that track and hands each to
 * playAudioFrame, which writes it back to the track for output. The track and its initialized flag
 * live on the Camera, and initAudioTrack and releaseAudioTrack are synchronized on this thread
 * object and check that flag before building or tearing down. playAudioFrame also feeds frames to
 * an echo canceler while the camera is speaking and notifies listeners at most about once a
 * second. stopPlay ends the loop, after which run stops and releases the track.
 */
package com.tutk.IOTC;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import com.tutk.libSLC.AcousticEchoCanceler;
import com.tutk.utils.LogUtils;

public class AudioPlayThread extends Thread {
    private final String debugTag = "Debug_ThreadPlayAudio" + AudioPlayThread.class.getSimpleName();
    private final String logTag = "IOTCamera_ThreadPlayAudio";
    private Camera         camera = null;
    private AVChannel      channel= null;
    /**
     * Both loop flags are volatile so a stopPlay call from another thread is seen by the loop in
     * run.
     */
    private volatile boolean running= false;
    private volatile boolean stopRequested = false;

    /**
     * Records only whether this thread's own initAudioTrack call succeeded, unlike the camera-wide
     * flag that initAudioTrack and releaseAudioTrack consult.
     */
    private boolean        trackInitialized = false;
    private boolean        audioEnabled = false;
    private boolean        listening    = false;
    /**
     * Time of the last retStartListen notification, used to limit notifications to one per 1000
     * ms.
     */
    private long           lastNotifyTime = 0;
    /**
     * Raw flags handed to initAudioTrack: a channelFlag of 1 selects stereo and a formatFlag of 1
     * selects 16-bit PCM; any other value selects mono or 8-bit.
     */
    private int            sampleRate;
    private int            channelFlag;
    private int            formatFlag;

    public AudioPlayThread(Camera camera, AVChannel channel, int sampleRate, int channelFlag, int formatFlag) {
        this.camera = camera;
        this.channel = channel;
        this.sampleRate = sampleRate;
        this.channelFlag = channelFlag;
        this.formatFlag = formatFlag;
    }

    /**
     * Acts only when the camera flag is set; it stops and releases the track, drops the camera's
     * reference, then clears the flag so a later initAudioTrack can build a new track.
     */
    private synchronized void releaseAudioTrack() {
        if (camera.isAudioTrackInitialized()) {
            if (camera.getAudioTrack() != null) {
                camera.getAudioTrack().stop();
                camera.getAudioTrack().release();
                camera.setAudioTrack(null);
            }
            camera.setAudioTrackInitialized(false);
        }
    }

    /**
     * Does not interrupt the thread; the loop notices on its next check, at most one 4 ms sleep
     * later, and run then releases the track.
     */
    public void stopPlay() {
        this.stopRequested = true;
        this.running = false;
    }

    @Override
    public void run() {
        LogUtils.I(this.logTag,"---ThreadPlayAudio start---");
        running = true;

        BufferedAudioTrack.AudioFrame mAuFrame = null;
        while (running && !stopRequested)
        {
            if (!trackInitialized) {
                // initAudioTrack returns false when the camera already has an initialized track.
                // trackInitialized then stays false and init is tried again on the next pass.
                // clearFrames drops any frames queued before this thread's track began.
                trackInitialized = initAudioTrack(sampleRate, channelFlag, formatFlag);
                if (trackInitialized) {
                    camera.getAudioTrack().clearFrames();
                }
            }

            try{
                // If the camera has no track yet, this call throws, is caught below, and the loop
                // falls through to the 4 ms sleep and tries again.
                mAuFrame = camera.getAudioTrack().pollFrame();
            }
            catch (Exception exception)
            {
                mAuFrame = null;
                LogUtils.E(this.debugTag,"removeHead----getAudioBuffTime   mAuFrame==null:" + (mAuFrame==null));
                exception.printStackTrace();
            }

            if(mAuFrame==null){
                try {
                    // A short sleep keeps the loop from spinning while the queue is empty.
                    Thread.sleep(4);
                }catch (InterruptedException ie) { ie.printStackTrace(); }
                LogUtils.I(debugTag,"PlayAudio count < 0  no data");
                continue;
            }

            // Guards against the track being released elsewhere between the poll and the write.
            if(!camera.isAudioTrackInitialized()){
                LogUtils.E(this.logTag,"ThreadPlayAudio audioPlay ismInitAudioTrack:"+camera.isAudioTrackInitialized());
                continue;
            }
            /* 音频数据buffer超过1.5秒开始丢帧*/
            if(camera.getAudioTrack().getAudioBuffTime() > 1500)
            {
                // The polled frame is discarded unplayed; with, say, 1600 ms buffered, each pass
                // drops one frame while the reported buffer time stays above 1500 ms.
                LogUtils.I(debugTag," 超过1.5S开始丢帧");
                continue;
            }

            // isTalkBack is false here, so frames from this loop can go through the echo-canceler
            // path.
            playAudioFrame(mAuFrame.getData(), mAuFrame.getLength(), false);
        }
        releaseAudioTrack();
        LogUtils.I(this.logTag,"---ThreadPlayAudio end---");
    }

    public void setAudioEnabled(boolean val) {
        audioEnabled = val;
    }

    public void playAudioFrame(byte[] data, int length, boolean isTalkBack) {
        // audioEnabled starts false, so nothing is written or notified until setAudioEnabled(true)
        // is called.
        if (!audioEnabled) return;
        Camera mCamera = camera;
        if (mCamera == null || channel == null) {
            return;
        }
        // While speaking with an active recorder, the echo canceler is created once, opened with
        // the track's sample rate and 8 or 16 bits depending on whether the track uses 8-bit PCM,
        // and then given every played frame through Capture.
        if (mCamera.isSpeaking()) {
            if(mCamera.getAudioRecord() != null && !isTalkBack) {
                if (camera.getEchoCanceler() == null) {
                    camera.setEchoCanceler(new AcousticEchoCanceler());
                    camera.getEchoCanceler().Open(camera.getAudioTrack().getSampleRate(), (camera.getAudioTrack().getAudioFormat() == AudioFormat.ENCODING_PCM_8BIT ? 8 : 16));
                }
                camera.getEchoCanceler().Capture(data, length);
            }
        }

        listening = true;
        // With frames arriving every 40 ms, roughly one in every 25 frames triggers the listener
        // calls below.
        if(System.currentTimeMillis() - lastNotifyTime >1000) {
            this.lastNotifyTime = System.currentTimeMillis();
            for (int i = 0; i < camera.getIOTCListeners().size() && i < camera.getIOTCListeners().size(); ++i) {
                camera.getIOTCListeners().get(i).retStartListen(camera, channel.getChannel(), listening);
            }
            for (int i = 0; i < camera.getSimpleIOTCListeners().size() && i < camera.getSimpleIOTCListeners().size(); ++i) {
                camera.getSimpleIOTCListeners().get(i).retStartListen(camera, channel.getChannel(), listening);
            }
        }

        // The frame is written only when the camera still holds a track.
        if (camera.getAudioTrack() != null) {
            camera.getAudioTrack().write(data, 0, length);
        }
    }

    private synchronized boolean initAudioTrack(int sampleRate, int iChannels, int iDataBits){
        // Returning false here leaves the existing track in place; run keeps its own
        // trackInitialized false and retries on later passes.
        if(camera.isAudioTrackInitialized())
            return false;

        int channelConfiguration=(iChannels==1?AudioFormat.CHANNEL_OUT_STEREO:AudioFormat.CHANNEL_OUT_MONO);
        int audioEncoding=(iDataBits==1?AudioFormat.ENCODING_PCM_16BIT:AudioFormat.ENCODING_PCM_8BIT);

        int buffsize = AudioTrack.getMinBufferSize(sampleRate, channelConfiguration, audioEncoding);
        // An error from getMinBufferSize means the rate and format pair is rejected, so no track
        // is created.
        if (AudioTrack.ERROR_BAD_VALUE == buffsize||AudioTrack.ERROR==buffsize)
            return false;

        try {
            // ENCODING_PCM_16BIT has the value 2, so this logs 16 for 16-bit tracks and 8
            // otherwise.
            LogUtils.I(logTag, String.format("Audio Track : %s Hz , %d ch , %d format",sampleRate,channelConfiguration==AudioFormat.CHANNEL_OUT_MONO?1:2,audioEncoding==2?16:8));
            camera.setAudioTrack(new BufferedAudioTrack( AudioManager.STREAM_MUSIC, sampleRate, channelConfiguration, audioEncoding, buffsize, AudioTrack.MODE_STREAM) );
            LogUtils.I(logTag,"init AudioTrack with SampleRate:"+sampleRate+" "+(iDataBits==1?16:8)+"bit "+(iChannels==1?"Stereo":"Mono"));
        }
        catch(IllegalArgumentException ile) {
            ile.printStackTrace();
            // A constructor rejection leaves the camera flag false, so the next pass of run tries
            // again.
            return false;
        }

        camera.getAudioTrack().setStereoVolume(1.0f, 1.0f);
        camera.getAudioTrack().write(new byte[0], 0, 0);
        // The camera flag is set only after play succeeds, so releaseAudioTrack never tries to
        // stop a track that was never started.
        camera.getAudioTrack().play();

        camera.setAudioTrackInitialized(true);

        return true;
    }
}
