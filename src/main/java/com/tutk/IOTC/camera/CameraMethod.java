/*
 * Declares, with no implementation, the operations a camera object offers. They cover connecting
 * by UID and credentials, starting and stopping numbered AV channels, and registering listeners
 * for audio, frames, decoded images, session state and RDT data. They also cover showing,
 * snapshotting and recording video, sending and receiving audio with echo cancellation, and an RDT
 * session. Every member is abstract, so the class holds no state and enforces no call order
 * itself; all behaviour comes from subclasses.
 */
package com.tutk.IOTC.camera;

import com.tutk.IOTC.camera.InterfaceCtrl.OnDecoderRgbListener;
import com.tutk.IOTC.camera.InterfaceCtrl.OnDecoderYuvListener;
import com.tutk.IOTC.camera.InterfaceCtrl.OnDisplayYuvListener;
import com.tutk.IOTC.camera.InterfaceCtrl.SimpleCameraListener;
import com.tutk.IOTC.camera.InterfaceCtrl.SimpleIRegisterFrameInfoListener;
import com.tutk.IOTC.camera.InterfaceCtrl.SimpleIRegisterIOTCListener;
import com.tutk.IOTC.camera.InterfaceCtrl.SimpleIRegisterRDTListener;
import com.tutk.IOTC.camera.InterfaceCtrl.SimpleIRegisterVideoDataListener;
import com.tutk.IOTC.camera.InterfaceCtrl.SimpleKYSDKListener;
import com.tutk.IOTC.camera.InterfaceCtrl.SimpleOnAudioListener;
import com.tutk.IOTC.camera.InterfaceCtrl.SimpleOnDecodeListener;

public abstract class CameraMethod 
{
	public abstract int TK_getAudioOutputCodecId(int avChannel);
	
	public abstract int TK_getAVChannelCount();
	
	public abstract void TK_disconnect();
	
	/**
	 * Takes the device UID and a user name and password as plain strings.
	 */
	public abstract void TK_connect(String uid,String user,String pwd);
	
	public abstract void TK_start(int avChannel);
	
	public abstract void TK_start(int avChannel,int serviceType);
	
	public abstract boolean TK_isSessionConnected();
	
	public abstract boolean TK_isChannelConnected(int avChannel);
	
	public abstract void TK_stop(int avChannel);
	
	/**
	 * Replaces a single audio listener. The matching unregister takes no argument, unlike the
	 * list-style registrations below, which name the listener to remove and return a boolean.
	 */
	public abstract void TK_registerAudioListener(SimpleOnAudioListener onAudioListener);
	
	public abstract void TK_unregisterAudioListener();
	
	public abstract int TK_getFreeChannelCommand();
	
	/**
	 * Register and unregister methods that return boolean come in matched pairs, each taking the
	 * same listener type.
	 */
	public abstract boolean TK_registerKYSDKListeners(SimpleKYSDKListener listener);
	
	public abstract boolean TK_unregisterKYSDKListeners(SimpleKYSDKListener listener);
	
	public abstract void TK_setCameraListener(SimpleCameraListener cameraListener);
	
	public abstract long TK_getServiceTypeOfChannel(int avChannel);
	
	public abstract int TK_getVideoCodecId(int avChannel);
	
	public abstract int TK_getAudioInputCodecId(int avChannel);
	
	public abstract boolean TK_registerYuvListener(OnDecoderYuvListener onDeccoderYuvListener);
	
	public abstract boolean TK_unRegisterYuvListener(OnDecoderYuvListener onDeccoderYuvListener);
	
	public abstract boolean TK_registerRgbListener(OnDecoderRgbListener onDecoderRgbListener);
	
	public abstract boolean TK_unRegisterRgbListener(OnDecoderRgbListener onDecoderRgbListener);
	
	public abstract boolean TK_registerDisplayYuvListener(OnDisplayYuvListener onDisplayYuvListener);
	
	public abstract boolean TK_unRegisterDisplayYuvListener(OnDisplayYuvListener onDisplayYuvListener);
	
	public abstract void TK_registerFrameInfoListener(SimpleIRegisterFrameInfoListener listener);
	public abstract void TK_unRegisterFrameInfoListener();
	
	public abstract boolean TK_setSnapshotByCurrentBitmap(int avChannel,String fileName, long dotimestemp);
	
	public abstract void TK_setSnapshot(int avChannel,String filename);
	
	/**
	 * Recording takes a file path, an H.264 flag, a width and a timestamp. The audio-free variant
	 * shares this signature, and stopping is addressed by a recording channel number.
	 */
	public abstract boolean TK_startRecordingForChannel(String filePath,boolean h264Flag,int width,long timeStamp);
	
	public abstract boolean TK_startRecordingWithoutAudio(String filePath,boolean h264Flag,int width,long timeStamp);
	
	public abstract boolean TK_stopRecording(int recordchannel);
	
	/**
	 * The three show variants, with YUV, plain and RGB output, share one parameter list: channel,
	 * frame-info output, audio-thread need and visibility.
	 */
	public abstract void TK_startShowWithYUV(int avChannel, boolean outputFrameInfo, boolean needAudioThread, boolean isShow);
	
	public abstract void TK_startShow(int avChannel, boolean outputFrameInfo, boolean needAudioThread,boolean isShow);
	
	
	public abstract void TK_startShowWithRGB(int avChannel, boolean outputFrameInfo, boolean needAudioThread, boolean isShow);
	
	public abstract void TK_stopShow(int avChannel);
	
	/**
	 * Overload with no channel argument, next to the per-channel stopShow.
	 */
	public abstract void TK_stopShow();
	
	public abstract void TK_startRecvFrame(int avChannel,boolean isFirstFrameOut);
	
	public abstract void TK_stopRecvFrame(int avChannel);
	
	public abstract void TK_startRecvAudio(int avChannel);
	
	public abstract void TK_stopRecvAudio(int avChannel);
	
	
	public abstract void TK_startSendAudioChannel(int avChannel);
	
	
	public abstract void TK_stopSendAudioChannel(int avChannel);
	
	/**
	 * The AEC playback call takes the buffer, its length, the channel and an intercom flag. The
	 * send call takes a count of bytes to read and a punch flag.
	 */
	public abstract void TK_playAECAudio(byte[] audioBuffer,int buflen,int avChannel,boolean is_intercom);
	
	public abstract void TK_sendAecAudio(int avChannel,byte[] data,int countToRead,boolean is_punch);
	
	public abstract void TK_setAcousticEchoCancelerDelaySize(int avChannel,int size);
	
	public abstract void TK_setAudioInputCodecId(int avChannel,int writeId);
	
	public abstract void TK_sendIOCtrlToChannel(int avChannel, int IOCtrlType, byte[] IOCtrlData);
	
	public abstract void TK_startSoundToPhone(int avChannel, boolean isPlayNow);
	
	public abstract void TK_stopSoundToPhone(int avChannel);
	
	public abstract void TK_startSoundToDevice(int avChannel,boolean add_ts);
	
	/**
	 * Overload that adds an int mode to the timestamp flag.
	 */
	public abstract void TK_startSoundToDevice(int avChannel,boolean add_ts,int mode);
	
	public abstract void TK_stopSoundToDevice(int avChannel);
	
	public abstract void TK_setOutputAudioData(int avChannel,boolean outputAudioData);
	
	public abstract void TK_setOutputFrameData(int avChannel,boolean outputAudioData);
	
	public abstract void TK_downloadData(String device_path,int channel);
	
	//RDT_SESSIE 
	public abstract void TK_connectRDT(int sessionid);
	
	public abstract void TK_readRDT(String message);
	
	public abstract void TK_writeRDT(byte data[]);
	
	public abstract void TK_createExitRDT();
	
	public abstract void TK_exitRDT();
	
	public abstract void TK_initRDT();
	
	public abstract void TK_destroyRDT();
	
	public abstract boolean TK_registerRDTListener(SimpleIRegisterRDTListener listener);
	
	public abstract boolean TK_unRegisterRDTListener(SimpleIRegisterRDTListener listener);
	
	public abstract boolean TK_registerIOTCListener(SimpleIRegisterIOTCListener listener);
	
	public abstract boolean TK_unregisterIOTCListener(SimpleIRegisterIOTCListener listener);
	
	public abstract boolean TK_registerVideoDataListeners(SimpleIRegisterVideoDataListener listener);
	
	public abstract boolean TK_unregisterVideoDataListeners(SimpleIRegisterVideoDataListener listener);
	
	public abstract void TK_startAcousticEchoCanceler();
	
	public abstract void TK_stopAcousticEchoCanceler();
	
	public abstract void TK_setOnDecodeListener(SimpleOnDecodeListener listener);
	
	/**
	 * Takes a session id like TK_connectRDT but is declared apart from the other RDT methods.
	 */
	public abstract void TK_createRDT(int sessionid);
}
