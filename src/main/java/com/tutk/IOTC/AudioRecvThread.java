/*
 * Receives the audio of one AV channel of a Camera on its own thread and hands each frame to the
 * camera's two lists of registered video-data listeners. run waits for a session id and an AV
 * index, clears the SDK's audio buffer and enqueues an audio-start IO control. It then polls
 * avRecvAudioData until it is stopped or replaced as the channel's threadOnlyRecvAudioData. On
 * exit it enqueues audio-stop and resets the camera's receive-audio state; stopReceiving, called
 * from another thread, only clears the volatile running flag.
 */
package com.tutk.IOTC;

import com.tutk.utils.LogUtils;

public class AudioRecvThread extends Thread {
	private final String logTag = "IOTCamera_ThreadOnlyRecvAudioData";
    private final int bufferSize = 1280;
    private int lastResult = 0;
    /**
     * Volatile because stopReceiving clears it from another thread while run keeps testing it.
     */
    private volatile boolean running = true;
    private boolean unused = false;
    private AVChannel avChannel = null;
	private Camera camera = null;
	
	public AudioRecvThread(AVChannel avChannel,Camera mCamera){
        this.avChannel = avChannel;
		this.camera = mCamera;
	}

    // Asks the receive loop to stop
    public void stopReceiving() { this.running = false; }
	
	@Override
	public void run() {

		LogUtils.I(logTag, "=====ThreadOnlyRecvAudioData   start ===");  

		if (camera == null)
		{
			LogUtils.E(logTag, "===ThreadOnlyRecvAudioData   mCamera==null     exit------------------");
			return;
		}
		
		// Waits in 100 ms steps until both indexes are valid or a stop is requested. A notify on
		// camera.getSessionLock() ends a wait early.
		while (running && (camera.getSessionId() < 0 || avChannel.getAVIndex() < 0)) {
			try {
				synchronized (camera.getSessionLock()) {
					camera.getSessionLock().wait(100);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		// Resets the channel's audio byte counter before this thread starts receiving.
		avChannel.AudioBPS = 0;

        byte[] frameData = new byte[bufferSize];
        byte[] avFrameData = new byte[24];
        int[] frameNumber = new int [1];

		// Audio buffered before this start is dropped only when both indexes are valid, since the
		// wait above may also have ended on a stop request.
		if( camera.getSessionId() >= 0 && avChannel.getAVIndex() >= 0 ) {
			//Clean Audio Playback Data
			AVAPIs.avClientCleanAudioBuf(avChannel.getAVIndex());
		}
        if(avChannel == null) {
			LogUtils.I(logTag, "mAVChannel.AudioFrameQueue==null   so===ThreadRecvAudio exit===");              
			return;
        }

		if(running && camera.getSessionId() >= 0 && avChannel.getAVIndex() >= 0 ) {
			if(avChannel.getIOCtrlQueue() != null) {
				// Asks the device to start sending audio; the payload carries the AV index, where
				// the video thread's start command carries the channel number.
				avChannel.getIOCtrlQueue().enqueue(avChannel.getAVIndex(), AVIOCTRLDEFs.IOTYPE_USER_IPCAM_AUDIOSTART,
						AVIOCTRLDEFs.SMsgAVIoctrlAVStream.parseContent(avChannel.getAVIndex()));
			}
		}

		// The loop also ends once the channel's threadOnlyRecvAudioData refers to a different
		// thread, so replacing the thread stops this one without calling stopReceiving(). While either index
		// is invalid, the loop spins without sleeping.
		while (running && this == avChannel.threadOnlyRecvAudioData) {
			if( camera.getSessionId() < 0 || avChannel.getAVIndex() < 0 ) {
				continue;
			}
			
			lastResult = AVAPIs.avRecvAudioData(avChannel.getAVIndex(), frameData,
					frameData.length, avFrameData, avFrameData.length,
					frameNumber);

            // A positive result is the frame's byte count; the frame is copied into an array of
            // exactly that length, so listeners never hold the reused 1280-byte receive buffer.
            if( lastResult > 0 ) {
				byte[] tempData;
	            tempData = new byte[lastResult];
	            System.arraycopy(frameData, 0, tempData, 0, lastResult);
	            AVFrame frame = new AVFrame(frameNumber[0], (byte)0, avFrameData, tempData, lastResult);
	            LogUtils.I("robin","=====avRecvAudioData   AVFrame ==    FrmNo:"+frame.getFrmNo()+"  TimeStamp:"+frame.getTimeStamp());    
	            if(frame.frmData != null && frame.frmData.length > 0){
					synchronized (camera.getRegisterVideoDataListeners()) {
						for (int i = 0; i < camera.getRegisterVideoDataListeners().size(); i++) {
							camera.getRegisterVideoDataListeners().get(i).onRecvAudioData(camera, avChannel.getChannel(), frameNumber[0], frame.getTimeStamp(), tempData);
						}
					}
	
					synchronized(camera.getSimpleRegisterVideoDataListeners()) {
						for (int i = 0; i < camera.getSimpleRegisterVideoDataListeners().size() ; i++) {
							camera.getSimpleRegisterVideoDataListeners().get(i).onRecvAudioData(camera, avChannel.getChannel(), frameNumber[0], frame.getTimeStamp(), tempData);
						}
					}
	            }else{
	            	  LogUtils.I(logTag, "avRecvAudioData frame.frmData==null  || frame.frmData.length <= 0");
				}  
          }
			else if (lastResult == AVAPIs.AV_ER_DATA_NOREADY) {

				// No data yet: a 4 ms pause keeps the poll from running flat out.
				try {
					Thread.sleep(4);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			else if (lastResult == AVAPIs.AV_ER_LOSED_THIS_FRAME) {
				// A lost frame is only logged, and the next receive follows at once.
				LogUtils.I(logTag, "avRecvAudioData returns AV_ER_LOSED_THIS_FRAME");
			} else {
				// Any other result backs off 33 ms, longer than the no-data pause, and then logs
				// the code.
				try {
					Thread.sleep(33);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				LogUtils.I(logTag, "avRecvAudioData returns " + lastResult);
			}
		}

		// Audio-stop is sent whether the loop ended through stopReceiving or through replacement
		// as the channel's audio thread.
		if(avChannel.getIOCtrlQueue() != null ) {
			avChannel.getIOCtrlQueue().enqueue(avChannel.getAVIndex(), AVIOCTRLDEFs.IOTYPE_USER_IPCAM_AUDIOSTOP,
					AVIOCTRLDEFs.SMsgAVIoctrlAVStream.parseContent(avChannel.getAVIndex()));
		}
		camera.setRecvAudioState(0);
		LogUtils.I(logTag, "===ThreadOnlyRecvAudioData exit===");
	}
}
