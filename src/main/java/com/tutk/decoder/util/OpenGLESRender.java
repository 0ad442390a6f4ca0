/*
 * Static entry points into the native "OpenGLESRender" library; its load is not caught, so a
 * missing library makes class initialization fail on first use.
 */
package com.tutk.decoder.util;

public class OpenGLESRender
{
	static 
	{
		System.loadLibrary("OpenGLESRender");	
	}
	
	public static native void init(int width, int height);

	public static native void changeLayout(int width, int height);

	public static native void drawFrame(byte[] byYuv, int mode);

	public static native void release();

}
