/*
 * Receives the video frames of one AV channel for hardware decoding, queues them in
 * MediaCodecMonitor.VideoFrameQueue and passes them to the camera's listeners, recorder and
 * snapshot hook. run waits for a session id and AV index, optionally clears the SDK buffer and
 * enqueues IPCAM_START. It then loops on avRecvFrameData2, reporting bitrate and frame rates about
 * once a second and logging a 10-second average. On exit it clears the channel's video size and
 * enqueues IPCAM_STOP. stopReceiving blocks until run has set running, so it must come after the
 * thread has started.
 */
package com.tutk.IOTC;

import com.tutk.libmediaconvert.VideoDecoder;
import com.tutk.utils.LogUtils;

public class MediaCodecVideoRecvThread extends Thread {
	private final String debugTag = "Debug_ThreadMediaCodecRecvVideo" + MediaCodecVideoRecvThread.class.getSimpleName();
	private final String logTag = "IOTCamera_ThreadMediaCodecRecvVideo";
	private AVChannel avChannel = null;
	/**
	 * Set by run and cleared by stopReceiving on another thread; volatile so each loop test sees
	 * the change.
	 */
	private volatile boolean running = false;
	private boolean startCommandDisabled = false;
	private boolean stopCommandDisabled = false;

	/**
	 * When set, run discards the frames the SDK buffered before this start.
	 */
	private boolean cleanBufOnStart = false;
	private boolean dropPFrames = false;

	private boolean ipcamStarted = false;
	private Camera camera = null;

	// When set, every frame that is not an I-frame is dropped
	public void setIFrameOnly(Boolean dropPFrames) {
		this.dropPFrames = dropPFrames;
	}

	public MediaCodecVideoRecvThread(AVChannel avChannel, boolean cleanBufOnStart, Camera mCamera) {
		this.avChannel = avChannel;
		this.cleanBufOnStart = cleanBufOnStart;
		this.camera = mCamera;
	}

	// Waits until the receive loop is running, then asks it to stop
	public void stopReceiving() {
		// Waiting for running to become true keeps an early stop from being overwritten by run's
		// own running = true; with a null camera run exits without setting it, so the camera check
		// keeps this from waiting forever.
		while(running == false && camera != null) {
			try {
				Thread.sleep(500);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		running = false;
	}

	@Override
	public void run() {
		LogUtils.I(logTag, "===ThreadMediaCodecRecvVideo start===");
		if (camera == null)
		{
			LogUtils.E(logTag, "===ThreadMediaCodecRecvVideo mCamera==null exit===");
			return;
		}
		System.gc();
		running = true;

		// Waits in 100 ms steps until both indexes are valid or a stop is requested. Waiting on
		// camera.getSessionLock() lets a notify on that object wake the loop early.
		while (running && (camera.getSessionId() < 0 || avChannel.getAVIndex() < 0)) {
			try {
				synchronized (camera.getSessionLock()) {
					camera.getSessionLock().wait(100);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		avChannel.VideoBPS = 0;

		// Receive buffer of 1,024,000 bytes; its length is the limit passed to avRecvFrameData2.
		byte[] frameData = new byte[1024 * 1000];
		byte[] avFrameData = new byte[24];
		int[] outBufSize = new int[1];
		int[] getFrmIndex = new int[1];
		long lastStatisticsTime = System.currentTimeMillis();
		long lastCheckTime = System.currentTimeMillis();
		int[] frameSize = new int[1];
		int[] frameNumber = new int[1];
		long prev_frameno = 268435455L;
		int frameCount = 0;
		int incompleteFrameCount = 0;
		int prevTotalFrameCount = 0;
		short nCodecId = 0;
		byte OnlineNum = 0;

		new VideoDecoder();

        camera.setVideoQueuedCount(0);

		// The channel's audio frame queue is emptied at each video start.
		avChannel.AudioFrameQueue.clear();

		if( camera.getSessionId() >= 0 && avChannel.getAVIndex() >= 0 ) {
			//Clean All Video Playback Data
			if (cleanBufOnStart)
				AVAPIs.avClientCleanBuf(avChannel.getAVIndex());
		}

		// Sending the start command records its time in the camera, and the 10-second average
		// below counts from camera.getIpCamStartTime().
		if (running && camera.getSessionId() >= 0 && avChannel.getAVIndex() >= 0 && startCommandDisabled == false) {
			LogUtils.I(logTag, "Send 'IOTYPE_USER_IPCAM_START' command. AVIndex = " + avChannel.getAVIndex());
			camera.setStartCommandTime(System.currentTimeMillis());
			lastCheckTime = camera.getIpCamStartTime();
			if(avChannel.getIOCtrlQueue() != null){
				avChannel.getIOCtrlQueue().enqueue(avChannel.getAVIndex(), AVIOCTRLDEFs.IOTYPE_USER_IPCAM_START,
						AVIOCTRLDEFs.SMsgAVIoctrlAVStream.parseContent(avChannel.getChannel()));
			}
			ipcamStarted = true;
		}
		// Total frame count behind VideoAllFPS, restarted for each run.
		avChannel.videoFrmCount=0;
		while (running)
		{
			if (camera.getSessionId() >= 0 && avChannel.getAVIndex() >= 0) {
				long thistimeMillis = System.currentTimeMillis();
				//每秒统计一次帧率信息
				if (thistimeMillis - lastStatisticsTime > 1000) {
					lastStatisticsTime = thistimeMillis;
					// Average since the first frame: e.g. 300 frames over 10 whole seconds gives
					// 30; before a full second has passed time is 0 and VideoAllFPS keeps its old
					// value.
					int time = (int)(lastStatisticsTime-avChannel.startRecvVideoTime)/1000;
					if (time!=0){
						avChannel.VideoAllFPS =avChannel.videoFrmCount/time;
					}

					//Notify current frame information
					for (int i = 0; i < camera.getIOTCListeners().size() ; i++) {
						// The size is checked again so a list that shrinks between the loop test
						// and get does not throw.
						if (i < camera.getIOTCListeners().size())
						{
							// Bitrate in kbit: bytes counted since the last report times 8 over
							// 1024, e.g. 128000 bytes gives 1000.
							camera.getIOTCListeners().get(i).receiveFrameInfo(camera, avChannel.getChannel(), 
									(avChannel.AudioBPS + avChannel.VideoBPS) * 8 / 1024, 
									avChannel.VideoFPS, OnlineNum, frameCount, incompleteFrameCount);
						}
					}
					//最主要是这里的回调
					for (int i = 0; i < camera.getSimpleIOTCListeners().size() ; i++) {
						if (i < camera.getSimpleIOTCListeners().size())
						{
							//将帧率信息，帧基础信息回调
							camera.getSimpleIOTCListeners().get(i).receiveFrameInfo(camera, avChannel.getChannel(), 
									(avChannel.AudioBPS + avChannel.VideoBPS) * 8 / 1024, 
									avChannel.VideoFPS, OnlineNum, frameCount, incompleteFrameCount);
						}
					}
					if (camera.getKYSDKListeners().size() > 0)
					{
						// The session mode is fetched only when at least one KYSDK listener
						// exists.
						St_SInfo sSInfo = new St_SInfo();
						IOTCAPIs.IOTC_Session_Check(camera.getMSID(), sSInfo);
						for (int i = 0 ; i < camera.getKYSDKListeners().size();i++) {
							camera.getKYSDKListeners().get(i).TK_DecodeVideoFramInfo(camera.getmDevUID(), avChannel.getChannel(), sSInfo.Mode, 
									avChannel.mVideoWith, avChannel.mVideoHeight, avChannel.VideoFPS,
									avChannel.VideoBPS * 8 / 1024, avChannel.AudioBPS * 8 / 1024,
									OnlineNum, frameCount, incompleteFrameCount,avChannel.isHwDecode());
						}
					}

					// The counters restart so the next report covers only the next interval.
					avChannel.AudioBPS = 0;
					avChannel.VideoBPS = 0;
					avChannel.VideoFPS = 0;
				}
				int result = AVAPIs.avRecvFrameData2(avChannel.getAVIndex(), frameData, frameData.length, outBufSize,
						frameSize, avFrameData, avFrameData.length, getFrmIndex, frameNumber);
				LogUtils.I(debugTag, "[AVAPIs.avRecvFrameData2]-mAVChannel: " + avChannel.getChannel() + ", nReadSize: " + result+"，  nCodecId:"+nCodecId);
				// A non-negative result is the frame's byte count; negative values are SDK error
				// codes handled further down.
				if(result >= 0){
					//总帧数增加
					avChannel.videoFrmCount++;
					if (avChannel.startRecvVideoTime==0){
						//开始接受视频的时间
						avChannel.startRecvVideoTime = System.currentTimeMillis();
					}
					if (camera.getFrameDataListener() != null)
					{
						camera.getFrameDataListener().frameDataInfo(avChannel.getChannel(), avFrameData);
					}
					if (camera.getSimpleFrameDataListener() != null)
					{
						camera.getSimpleFrameDataListener().frameDataInfo(avChannel.getChannel(), avFrameData);
					}

					//视频记录值
					avChannel.VideoBPS += outBufSize[0];
					frameCount++;

					nCodecId = AVFrame.parseCodecId(avFrameData);
					avChannel.mVideoCodec = nCodecId;
					OnlineNum = AVFrame.parseOnlineNum(avFrameData);

					//仅显示I帧
					boolean isIFrame;
					// In I-frame-only mode a non-I-frame is reported as dropped and skipped before
					// any copy; isIFrame is assigned only when dropPFrames is set and is false
					// inside this branch.
					if(dropPFrames && !(isIFrame = AVFrame.parseIfIFrame(avFrameData))) {
						if(camera.getDecodeResultListener() != null) {
							// Offset 12 of the frame header holds the timestamp.
							camera.getDecodeResultListener().onDecodeResult(camera, avChannel.getChannel(), frameNumber[0],
								Packet.byteArrayToInt_Little(avFrameData, 12), false, true, isIFrame, false);
						}
						if(camera.getSimpleDecodeResultListener() != null) {
							camera.getSimpleDecodeResultListener().onDecodeResult(camera, avChannel.getChannel(), frameNumber[0],
								Packet.byteArrayToInt_Little(avFrameData, 12), false, true, isIFrame, false);
						}
						continue;
					}
					//当前帧数据的副本
					byte[] videoDataArr;
					try{
						// On OutOfMemoryError the frame is skipped after a GC request, though it
						// is already counted in frameCount and VideoBPS.
						videoDataArr = new byte[result];
					}catch (OutOfMemoryError e){
						LogUtils.E(logTag, "Thread:" + getName() + ", OutOfMemoryError:" + e);
						System.gc();
						continue;
					}
					//copy 数组
					System.arraycopy(frameData, 0, videoDataArr, 0, result);

					//解析出真正数据,自己的结构体
					AVFrame tempFrame = new AVFrame(frameNumber[0], (byte) 0, avFrameData, videoDataArr, result);

					if (avChannel.isOutputFrameData()) {
						for (int i = 0; i < camera.getKYSDKListeners().size() ; i++) {
							if (i < camera.getKYSDKListeners().size()) {
								camera.getKYSDKListeners().get(i).TK_ReceiveFrameData(camera, avChannel.getChannel(), avFrameData, videoDataArr);
							}
						}
					}

					//这里是判断关键帧
					boolean IsIFrame = AVFrame.parseIfIFrame(avFrameData);
					// Each I-frame is handed to the channel's recorder as parser input, whatever
					// its codec.
					if (IsIFrame && camera.getRecorder(avChannel.getChannel()) != null)
					{
						camera.getRecorder(avChannel.getChannel()).setParserBuffer(videoDataArr);
					}

					// Only these codec ids reach the queue, listeners and snapshot; a frame with
					// any other id ends after the recorder step.
					if (nCodecId == 78
							|| nCodecId == 80
							|| nCodecId == 76
							|| nCodecId == 81
							|| nCodecId == 82
							|| nCodecId == 79
					 	){
						boolean isIFrameTmp = AVFrame.parseIfIFrame(avFrameData);
						// A non-I-frame must follow the last queued number: with prev_frameno 41,
						// P-frame 43 is dropped and prev_frameno stays 41, so the following
						// P-frames are dropped too until an I-frame restarts the chain. Codec 79
						// skips this check.
						if (isIFrameTmp == false && frameNumber[0] != (prev_frameno + 1L) && nCodecId != 79) {
							LogUtils.I(debugTag, "Incorrect frame no("+ frameNumber[0] + ")" + ", prev:" + prev_frameno +" -> drop frame");

							if (camera.getDecodeResultListener() != null)
								camera.getDecodeResultListener().onDecodeResult(camera, avChannel.getChannel(), frameNumber[0], Packet.byteArrayToInt_Little(avFrameData, 12), false, true, AVFrame.parseIfIFrame(avFrameData), false);
							if (camera.getSimpleDecodeResultListener() != null)
								camera.getSimpleDecodeResultListener().onDecodeResult(camera, avChannel.getChannel(), frameNumber[0], Packet.byteArrayToInt_Little(avFrameData, 12), false, true, AVFrame.parseIfIFrame(avFrameData), false);
						} else {
							prev_frameno = frameNumber[0];
							avChannel.VideoFPS++;
							// Counts frames handed to the decoder queue.
							camera.setVideoQueuedCount(camera.getVideoQueuedCount() + 1);
							//放入队列
							MediaCodecMonitor.VideoFrameQueue.enqueue(tempFrame);



							for (int i = 0; i < camera.getIOTCListeners().size() ; i++) {
								// 核心回调
								//参数：camera-当前摄像机 videoDataArr 视频帧 result 帧长度 frameNumber[0] 帧号 avFrameData 帧基本信息数据 IsIFrame true是i帧
								if (i < camera.getIOTCListeners().size()) {
									camera.getIOTCListeners().get(i).receiveFrameDataForMediaCodec(camera, avChannel.getChannel(), videoDataArr,
											result, frameNumber[0], avFrameData,IsIFrame, nCodecId);
								}
							}

							for (int i = 0; i < camera.getSimpleIOTCListeners().size() ; i++) {
								if (i < camera.getSimpleIOTCListeners().size())
								{
									camera.getSimpleIOTCListeners().get(i).receiveFrameDataForMediaCodec(camera, avChannel.getChannel(), videoDataArr,
											result, frameNumber[0], avFrameData, IsIFrame, nCodecId);
								}
							}

							if (camera.getRecorder(avChannel.getChannel()) != null) {
								if (camera.getRecorder(avChannel.getChannel()).isRecording()) {
									if (nCodecId == 78
											|| nCodecId == 80) {
										// Only codec ids 78 and 80 are recorded, written from the
										// receive buffer with result bytes and the I-frame flag.
										camera.getRecorder(avChannel.getChannel()).writeFrame(frameData, result, AVFrame.parseIfIFrame(avFrameData));

									}

								}
							}
						}


						//视频数据回调
						synchronized (camera.getRegisterVideoDataListeners()) {
							// These callbacks sit outside the drop check, so they also get frames
							// the numbering check dropped.
							for (int i = 0; i < camera.getRegisterVideoDataListeners().size(); i++) {
								camera.getRegisterVideoDataListeners().get(i).onReceiveVideoData(camera, avChannel.getChannel(), videoDataArr, null,
										Packet.byteArrayToInt_Little(avFrameData, 12), AVFrame.parseIfIFrame(avFrameData));
							}
						}

						//视频数据回调的另一种形式
						synchronized (camera.getSimpleRegisterVideoDataListeners()) {
							for (int i = 0; i < camera.getSimpleRegisterVideoDataListeners().size(); i++) {
								camera.getSimpleRegisterVideoDataListeners().get(i).onReceiveVideoData(camera, avChannel.getChannel(), videoDataArr, null,
										Packet.byteArrayToInt_Little(avFrameData, 12), AVFrame.parseIfIFrame(avFrameData));
							}
						}

						// 这里是硬快照
						if(avChannel.isSnapshot) {
							// A pending request is cleared once a hook exists, whether or not
							// hardSnapshot succeeded; listeners hear of it only on success, with
							// 1200000 passed as the byte limit.
							if(avChannel.mIHardSnapshot != null) {

								if (avChannel.mIHardSnapshot.hardSnapshot(avChannel.snapPath, 1200000L, avChannel.mVideoWith, avChannel.mVideoHeight))
								{
									if (camera.getCameraListener() != null) {
										camera.getCameraListener().OnSnapshotComplete();
									}
									if (camera.getSimpleCameraListener() != null) {
										camera.getSimpleCameraListener().OnSnapshotComplete();
									}
								}
								avChannel.isSnapshot = false;
							}
						}



					}

				}
				else if (result == AVAPIs.AV_ER_DATA_NOREADY) {
					try {
						// No data yet: pause 4 ms, and like the next case skip the 10-second
						// average below.
						Thread.sleep(4L);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					continue;
				}
				else if (result == -20001) {
					// This code is retried at once, with no pause and no average check.
					continue;
				}
				else if (result == AVAPIs.AV_ER_MEM_INSUFF || result == AVAPIs.AV_ER_LOSED_THIS_FRAME) {
					// Both count as incomplete frames, which the 10-second average subtracts.
					frameCount++;
					incompleteFrameCount++;
				}
				else if (result != AVAPIs.AV_ER_INCOMPLETE_FRAME) {
					// Other errors pause 4 ms; an incomplete frame is retried at once without
					// being counted.
					try {
						Thread.sleep(4L);
					} catch (Exception e) {
					}
				}
			}

			
			long nowtime = System.currentTimeMillis();
			if ((nowtime - lastCheckTime) > 10*1000L )
			{
				// E.g. 600 frames with 10 incomplete gives 590; with 290 at the last check, 300
				// frames over 10000 ms log an average of 30.
				int totalframe =frameCount-incompleteFrameCount;
				int nowFrameCount = totalframe - prevTotalFrameCount;
				prevTotalFrameCount = totalframe;
				long FPS_ = nowFrameCount*1000L/(nowtime - lastCheckTime);
				lastCheckTime = nowtime;

				LogUtils.I(logTag, "Average FPS:" + FPS_ + "------in this 10 seconds.");
				LogUtils.I(logTag, "Frame count:" + frameCount + ",Incomplete Frame:" + incompleteFrameCount+ ",(in this 10 seconds)");
			}
		}

		// The channel's video size is cleared so later reports don't carry this stream's
		// dimensions.
		avChannel.mVideoWith=0;
		avChannel.mVideoHeight=0;

		// The stop command is sent only while both indexes are still valid and stopping is not
		// disabled.
		if( camera.getSessionId() >= 0 && avChannel.getAVIndex() >= 0 && stopCommandDisabled == false) {
			LogUtils.I(logTag, "Send 'IOTYPE_USER_IPCAM_STOP' command.");
			if(avChannel.getIOCtrlQueue() != null){
				avChannel.getIOCtrlQueue().enqueue(avChannel.getAVIndex(), AVIOCTRLDEFs.IOTYPE_USER_IPCAM_STOP,
						AVIOCTRLDEFs.SMsgAVIoctrlAVStream.parseContent(avChannel.getChannel()));
			}
		}
		LogUtils.I(logTag, "===ThreadMediaCodecRecvVideo exit===");
	}
}
