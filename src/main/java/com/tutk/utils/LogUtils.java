/*
 * Wraps android.util.Log behind one global switch: each call logs only while debug mode is on, and
 * the given tag always gets a fixed prefix.
 */
package com.tutk.utils;

import android.util.Log;

public class LogUtils {

	/**
	 * Prepended to every tag, so passing "Audio" produces the log tag "TUTK_Audio".
	 */
	private static final String	TAG			= "TUTK_";
	/**
	 * Starts false, so nothing is logged until setDebugMode(true) is called.
	 */
	private static boolean		isDebug		= false;

	public static boolean isDebugMode() {
		return isDebug;
	}

	public static void setDebugMode(boolean isDebug) {
		LogUtils.isDebug = isDebug;
	}
	
	public static void D(String tag, String msg) {
		
		if(isDebugMode() == true) {
			Log.d(TAG+tag, msg);
		}
	}
	
	public static void I(String tag, String msg) {
		
		if(isDebugMode() == true) {
			Log.i(TAG+tag, msg);
		}
	}
	
	public static void E(String tag, String msg) {
		
		if(isDebugMode() == true) {
			Log.e(TAG+tag, msg);
		}
	}
	
	public static void W(String tag, String msg) {
		
		if(isDebugMode() == true) {
			Log.w(TAG+tag, msg);
		}
	}
}
