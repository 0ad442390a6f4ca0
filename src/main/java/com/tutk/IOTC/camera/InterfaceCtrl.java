/*
 * Groups the callback contracts used between the camera layer and its callers: snapshot
 * completion, monitor zoom and clicks, decoded YUV or RGB frames, per-channel stream statistics,
 * audio in and out, RDT transfer results and IOTC signalling events. Nine of the interfaces have a
 * matching Simple class whose methods are all empty, so a caller can extend it and override only
 * the events it needs. These types share no state, and the only values defined are the two delay
 * constants in IMonitor. Many callbacks carry the Camera and a channel id, which lets one listener
 * tell its sources apart.
 */
package com.tutk.IOTC.camera;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;

import com.tutk.IOTC.Camera;
import com.tutk.rdt.FaceInfo;

import java.util.List;

/**
 * Has no fields or methods of its own and only namespaces the nested types, so callers refer to
 * them as InterfaceCtrl.Name.
 */
public class InterfaceCtrl
{
	/**
	 * Only signals completion: no path, image or status is passed, so a listener that needs the
	 * result must track which snapshot it asked for.
	 */
	public interface CameraListener
	{
		void OnSnapshotComplete();
	}
	
	/**
	 * No-op base: extend it and override OnSnapshotComplete rather than implementing the interface
	 * directly.
	 */
	public static class SimpleCameraListener implements CameraListener
	{

		@Override
		public void OnSnapshotComplete() {
			
		}
		
	}
	
	public interface OnPlaySuccessListener
    {
        void onSuccess(int channelId);
    }
	
	/**
	 * Callbacks from the video view: a scale level, a tap, and readiness of a channel together
	 * with whether pinch zoom is supported on it.
	 */
	public interface MonitorListener
	{
		void returnScaleLevel(float f);
		
		void OnClick();
		
		void monitorIsReady(int channelId, boolean isSupportPinchZoomMode);
	}
	
	/**
	 * Besides the three MonitorListener no-ops it declares callBackSetSnapshot and exPTZ, which
	 * are reachable only through a SimpleMonitorListener reference and not through the
	 * MonitorListener type.
	 */
	public static class SimpleMonitorListener implements MonitorListener
	{

		@Override
		public void returnScaleLevel(float f) {
			
		}

		@Override
		public void OnClick() {
			
		}

		@Override
		public void monitorIsReady(int channelId, boolean isSupportPinchZoomMode) {
			
		}

		public void callBackSetSnapshot() {
		}

		public void exPTZ(boolean ptz) {
		}
		
	}
	
	/**
	 * Distinct from com.tutk.IOTC.MediaCodecListener, which IMonitor.setMediaCodecListener takes,
	 * so an instance of this nested type cannot be passed there.
	 */
	public interface MediaCodecListener
	{
		void zoomSurface(float level);
		
		void Unavailable();
		
		void monitorIsReady();
	}
	
	/**
	 * Distinct from com.tutk.IOTC.MonitorClickListener, which IMonitor.SetOnMonitorClickListener
	 * takes; its OnClick has the same shape as the one in MonitorListener.
	 */
	public interface MonitorClickListener {
        void OnClick();
    }
	
	public interface IMonitor
	{
	    /**
	     * Interface fields are implicitly public static final, so these are constants shared by
	     * every IMonitor; the software value is ten times the hardware one.
	     */
	    final int SOFTWARE_DECODE_ALLOW_DELAYTIME = 1500;
        final int HARDWARE_DECODE_ALLOW_DELAYTIME = 150;
        
        void resetCodec();
        void cleanFrameQueue();
        void snapshot(String snapshotSrc);
        void setMaxZoom(float level);
        void setMediaCodecListener(com.tutk.IOTC.MediaCodecListener listener);
        void enableDither(boolean enable);
        void SetOnMonitorClickListener(com.tutk.IOTC.MonitorClickListener mcl);
        void setOnGestureListener(GestureDetector gd);
        void setMonitorBackgroundColor(int backgroundColor);
        void attachCamera(Camera Ca, int channelId);
        void deattachCamera();
        void HorizontalScrollTouch(View v, MotionEvent event);
        void callSurfaceChange();
	}
	
    public interface OnDisplayYuvListener
    {
        public void displayYUV420pDataInit(TextureView mTextureview);
    }
    
    /**
     * 视频回调
     *
     */
    public interface OnDecoderYuvListener
    {
        /**
         * Receives each decoded frame as raw bytes along with its width, height, timestamp and
         * channel; the size is needed to interpret the buffer.
         */
        public void outputDecodeVideoYUVData(Camera camera, byte[] yuvData, int width, int height, long time, int channelId);
    }

    public interface OnDecoderRgbListener
    {
        /**
         * Same role as the YUV callback, but for RGB output, with isInTime as an extra per-frame
         * flag.
         */
        public void outputDecodeVideoRGBData(Camera ca, byte[] rgb, int width, int height,
                                             long timestamp, int channelId, boolean isInTime);
    }
    
    public interface KYSDKListener
    {
        /**
         * Periodic stream statistics for one channel: session mode, video size, frame rate,
         * video and audio bit rates in kbit/s, online viewer count, received and incomplete
         * frame counts, and whether the channel decodes in hardware.
         */
        public void TK_DecodeVideoFramInfo(String uid, int channel, int sessionMode, int width, int height, int fps,
                                           int videoKbps, int audioKbps, int onlineNum, int frameCount, int incompleteFrameCount, boolean isHwDecode);
        /**
         * The payload and its info bytes arrive as two separate arrays, for audio here and for
         * video frames in the next callback.
         */
        public void TK_ReceiveAudioData(Camera camera, int channelId, byte[] data, byte[] info);
        public void TK_ReceiveFrameData(Camera camera, int channelId, byte[] data, byte[] info);
        /**
         * Reports for each frame whether it was a key frame, whether hardware decoding was used,
         * and whether decoding succeeded.
         */
        public void TK_UpdateDecodedSuccess(Camera camera, int channelId, boolean isIFrame, boolean isHwDecode, boolean decoded);
    }
    
    /**
     * All four callbacks are no-ops; override only the statistics or data hooks needed.
     */
    public static class SimpleKYSDKListener implements KYSDKListener
	{

		@Override
		public void TK_DecodeVideoFramInfo(String uid, int channel, int sessionMode, int width, int height, int fps,
				int videoKbps, int audioKbps, int onlineNum, int frameCount, int incompleteFrameCount, boolean isHwDecode) {
			
		}

		@Override
		public void TK_ReceiveAudioData(Camera camera, int channelId, byte[] data, byte[] info) {
			
		}

		@Override
		public void TK_ReceiveFrameData(Camera camera, int channelId, byte[] data, byte[] info) {
			
		}

		@Override
		public void TK_UpdateDecodedSuccess(Camera camera, int channelId, boolean isIFrame, boolean isHwDecode, boolean decoded) {
			
		}
		
	}
    
    /**
     * 音频回调
     *
     */
    public interface OnAudioListener
    {
        /**
         * Receive and send are split into two callbacks, and only the send callback carries a
         * channel.
         */
        public void didRecvAudioOutput(byte[] data, int length, int sampleRate);
        public void didSendAudioOutput(byte[] data, int length, int channel, int sampleRate);
    }
    
    public static class SimpleOnAudioListener implements OnAudioListener
	{

		@Override
		public void didRecvAudioOutput(byte[] data, int length, int sampleRate) {
			
		}

		@Override
		public void didSendAudioOutput(byte[] data, int length, int channel, int sampleRate) {
			
		}
		
	}

    /**
     * 通过回调函数的形式，传输会话信息，帧信息，以及帧的详细数据
     */
    public interface IRegisterVideoDataListener
    {
        /**
         * Parameters bind by position, not name, so the Simple implementation naming its boolean
         * sampleRateBool where this interface says isKeyFrame does not affect callers.
         */
        public void onReceiveVideoData(Camera camera, int channelId, byte[] videobuf, byte[] extraInfo, long extraData, boolean sampleRate);
        public void onRecvAudioData(Camera camera, int channelId, int sampleRate, long extraData, byte[] headBuf);
        public void onRecvVideoFrame(Camera camera, int channelId, int sampleRate, long extraData, boolean isKeyFrame, byte[] extraDatabuf);
    }
    
    public static class SimpleIRegisterVideoDataListener implements IRegisterVideoDataListener
	{

		@Override
		public void onReceiveVideoData(Camera camera, int channelId,
				byte[] videobuf, byte[] extraInfo, long extraData, boolean sampleRate) {
			
		}

		@Override
		public void onRecvAudioData(Camera camera, int channelId,
				int sampleRate, long extraData, byte[] headBuf) {
			
		}

		@Override
		public void onRecvVideoFrame(Camera camera, int channelId,
				int sampleRate, long extraData, boolean sampleRateBool,
				byte[] extraDatabuf) {
			
		}
		
	}
    
    public interface OnDecodeListener
    {
        /**
         * Per-frame decode outcome: frame number and timestamp, plus flags for decoded, dropped,
         * key frame and isAllowCode.
         */
        public void onDecodeResult(Camera camera, int channel, int frameNo, long timeStatmep, boolean isDecoded, boolean isDropped, boolean isIFrame, boolean isAllowCode);
    }
    
    public static class SimpleOnDecodeListener implements OnDecodeListener
	{

		@Override
		public void onDecodeResult(Camera camera, int channel,
				int frameNo, long timeStatmep, boolean isDecoded,
				boolean isDropped, boolean isIFrame, boolean isAllowCode) {
			
		}
		
	}

    /**
     * Each RDT step reports back through its own callback with an int response, and downloads
     * report progress, an error, or a list of FaceInfo.
     */
    public interface IRegisterRDTListener
    {
        public void onCreateRDTResp(Camera camera, int respond);
        public void onInitRDTResp(Camera camera, int respond);
        public void onDestroyRDTResp(Camera camera, int respond);
        public void onCreateExitRDTResp(Camera camera, int respond);
        public void onConnectIOTCError(Camera camera, int error);
        public void onUploadResp(Camera camera, int respond);
        public void onDownloadProgress(int u32Length);
        public void onDownloadError();
        public void onDownloadSuccess(List<FaceInfo> faceLists);
    }
    
    /**
     * No-op base for all nine RDT callbacks.
     */
    public static class SimpleIRegisterRDTListener implements IRegisterRDTListener
	{

		@Override
		public void onCreateRDTResp(Camera camera, int respond) {
			
		}

		@Override
		public void onInitRDTResp(Camera camera, int respond) {
			
		}

		@Override
		public void onDestroyRDTResp(Camera camera, int respond) {
			
		}

		@Override
		public void onCreateExitRDTResp(Camera camera, int respond) {
			
		}

		@Override
		public void onConnectIOTCError(Camera camera, int error) {
			
		}

		@Override
		public void onUploadResp(Camera camera, int respond) {
			
		}

		@Override
		public void onDownloadProgress(int u32Length) {
			
		}

		@Override
		public void onDownloadError() {
			
		}

		@Override
		public void onDownloadSuccess(List<FaceInfo> faceLists) {
			
		}
		
	}

    /**
     * 信令的回调
     */
    public interface IRegisterIOTCListener
    {

        // 监控的参数
        public void retStartListen(Camera camera, int Result, java.lang.Boolean listen);

        // 相应的通道的连接信息
        void receiveChannelInfo(Camera camera, int channelId, int UserIdflag);

        // 处理不同信息类型的内容变化
        void receiveFrameData(Camera camera, int sessionChannel, int avChannel, int millisecond, boolean flag);

        // 处理帧数据信息
        void receiveFrameInfo(Camera camera, int channelId, long bitRate, int Framerate, int Onlineum, int extra1, int extra2);

        // 向会话层注入的会话信息
        void receiveSessionInfo(Camera camera, int resultType);

        // 处理收到的json片段信息
        void receiveIOCtrlData(Camera camera, int sessionChannel, int avChannel, byte[] dataBuf);

        // 处理开始的会话信息
        void retStartChannel(Camera camera, int sessionChannel, int avChanne);

        // 回调函数，使用mediacodec硬解码
        void receiveFrameDataForMediaCodec(Camera camera, int u32ChannelID, byte[] buf, int width, int hight, byte[] byteArry, boolean yBool, int timeStamp);

        /**
         * These debug callbacks mirror the arguments of the session, channel and IOCtrl callbacks
         * above, with debugIOCtrlData also carrying an IOCtrlType.
         */
        void debugSessionInfo(Camera camera, int resultType);

        void debugChannelInfo(Camera camera, int resultType, int avChannel);

        void debugIOCtrlData(Camera camera, int sessionChannel, int avChannel, int IOCtrlType, byte[] dataArry);
    }
    
    /**
     * Eleven empty overrides; extend it and override only the signalling events of interest.
     */
    public static class SimpleIRegisterIOTCListener implements IRegisterIOTCListener
	{

		/**
		 * listen is a boxed Boolean, so unlike the other flags in this file it can be null.
		 */
		@Override
		public void retStartListen(Camera camera, int Result,
				Boolean listen) {
			
		}

		@Override
		public void receiveChannelInfo(Camera camera, int channelId,
				int UserIdflag) {
			
		}

		@Override
		public void receiveFrameData(Camera camera, int sessionChannel,
				int avChannel, int millisecond, boolean flag) {
			
		}

		@Override
		public void receiveFrameInfo(Camera camera, int channelId,
				long bitRate, int Framerate, int Onlineum, int extra1, int extra2) {
			
		}

		@Override
		public void receiveSessionInfo(Camera camera, int resultType) {
			
		}

		@Override
		public void receiveIOCtrlData(Camera camera, int sessionChannel,
				int avChannel, byte[] dataBuf) {
			
		}

		@Override
		public void retStartChannel(Camera camera, int sessionChannel, int avChanne) {
			
		}

		@Override
		public void receiveFrameDataForMediaCodec(Camera camera,
				int u32ChannelID, byte[] buf, int width, int hight,
				byte[] byteArry, boolean yBool, int timeStamp) {
			
		}

		@Override
		public void debugSessionInfo(Camera camera, int resultType) {
			
		}

		@Override
		public void debugChannelInfo(Camera camera, int resultType, int avChannel) {
			
		}

		@Override
		public void debugIOCtrlData(Camera camera, int sessionChannel,
				int avChannel, int IOCtrlType, byte[] dataArry) {
			
		}
		
	}
    
    /**
     * Delivers a byte buffer tagged with a position index.
     */
    public interface IRegisterFrameInfoListener
    {
        public void frameDataInfo(int position, byte[] bbuff);
    }
    
    public static class SimpleIRegisterFrameInfoListener implements IRegisterFrameInfoListener
	{

		@Override
		public void frameDataInfo(int position, byte[] bbuff) {
			
		}
		
	}

}
