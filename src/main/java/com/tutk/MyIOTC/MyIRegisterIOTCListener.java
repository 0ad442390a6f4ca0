package com.tutk.MyIOTC;

import android.graphics.Bitmap;

/**
 * Listener for MyCamera session, channel, frame and IOCtrl events.
 */
public interface MyIRegisterIOTCListener {

	/**
	 * @param camera
	 * @param result
	 * 返回会话信息
	 */
	public void receiveSessionInfo(MyCamera camera, int result);
	
	/**
	 * @param camera
	 * @param avIndex
	 * @param result
	 * 返回通道信息
	 */
	public void receiveChannelInfo(MyCamera camera, int avIndex, int result);
	
	/**
	 * @param camera
	 * @param avIndex
	 * @param framInfo
	 * @param framCount
	 * @param inCompleteFrmCount
	 * @param extra1
	 * @param extra2
	 * 返回帧信息
	 */
	public void receiveFrameInfo(MyCamera camera, int avIndex, long framInfo, int framCount, int inCompleteFrmCount, int extra1, int extra2);
	
	/**
	 * @param camera
	 * @param avIndex
	 * @param int1
	 * @param arrFrameData
	 */
	public void receiveIOCtrlData(MyCamera camera, int avIndex, int int1, byte[] arrFrameData);
	
	/**
	 * @param camera
	 * @param avIndex
	 * @param bmp
	 */
	public void receiveFrameData(MyCamera camera, int avIndex, Bitmap bmp);
	
	/**
	 * Passes raw decoded frame bytes with their size, image format and frame number.
	 */
	public void receiveFrameFromDecode(MyCamera camera,int m_nChannel,byte[] arrFrameData,int width,int height,int imageFormate,int frmNo); //handler 处理回调
	
	public void receiveExtraInfo(MyCamera camera, int session, int channel, int what, int extra);
	
	/**
	 * Like receiveFrameData, but with the bitmap produced after GL processing.
	 */
	public void receiveFrameAfterGLData(MyCamera camera, int avIndex, Bitmap bmp);
}
