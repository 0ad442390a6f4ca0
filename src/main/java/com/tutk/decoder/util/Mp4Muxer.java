/*
 * Java side of a native MP4 writer loaded from the "Mp4Muxer" library. Mp4RecordStart and
 * Mp4RecordStop wrap the native start and stop and keep a started flag. Two public frame queues
 * feed the callback methods, each of which hands out the head frame of its queue. If the library
 * fails to load, the error is only printed, and the first native call then throws
 * UnsatisfiedLinkError.
 */
package com.tutk.decoder.util;

import android.util.Log;

import com.tutk.MyIOTC.AVFrameQueue;
import com.tutk.MyIOTC.MyAVFrame;

public class Mp4Muxer {
	private boolean mMuxerStart = false;

	static {
		try
		{
			System.loadLibrary("Mp4Muxer");		
		}
		catch(UnsatisfiedLinkError e)
		{
			System.out.println("loadLibrary(Mp4Muxer)," + e.getMessage());
		}	
	}
	
	public boolean GetMuxerStartStatus(){
		return mMuxerStart;
	}

	public AVFrameQueue videoFrameForMuxerQueue = new AVFrameQueue();
	public AVFrameQueue audioFrameForMuxerQueue = new AVFrameQueue();

	public Mp4Muxer() {
		mMuxerStart = false;
	}

	public native int MuxerStart(String strMp4Path, int iVideoWidth, int iVideoHeight, int iVideoFPS);
	public static native int MuserStop();

	/**
	 * Removes the head video frame and copies its bytes into data, returning its size, or 0 when
	 * the queue is empty; data must hold at least that many bytes or arraycopy throws.
	 */
	public int VideoGetFrameCallback(byte[] data) {
		if (videoFrameForMuxerQueue.getCount() > 0) {
			MyAVFrame frm = videoFrameForMuxerQueue.removeHead();
			System.arraycopy(frm.frmData, 0, data, 0, frm.getFrmSize());
			return frm.getFrmSize();
		} else
			return 0;
	}

	/**
	 * Same contract as VideoGetFrameCallback, applied to the audio queue.
	 */
	public int AudioFrameCallback(byte[] data) {
		if (audioFrameForMuxerQueue.getCount() > 0) {
			MyAVFrame frm = audioFrameForMuxerQueue.removeHead();
			System.arraycopy(frm.frmData, 0, data, 0, frm.getFrmSize());
			return frm.getFrmSize();
		} else
			return 0;
	} 	
	
	public void Mp4RecordStart(String strMp4Path, int iVideoWidth, int iVideoHeight, int iVideoFPS) {
		Log.d("Mp4Muxer", "Mp4RecordStart!");
		// The flag is set before the native start and is cleared again if that start fails.
		mMuxerStart = true;
		if (MuxerStart(strMp4Path, iVideoWidth, iVideoHeight, iVideoFPS) < 0) {
			mMuxerStart = false;
		}
	}

	/**
	 * The flag is cleared before the native stop, so GetMuxerStartStatus reports false even while
	 * that stop runs.
	 */
	public void Mp4RecordStop() {
		mMuxerStart = false;
		MuserStop();
	}	
}
