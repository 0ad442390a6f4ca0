/*
 * Single static binding to the native "g711" library; a failed load is only printed, and
 * g711encode then throws UnsatisfiedLinkError.
 */
package com.tutk.encoder.util;

public class EncG711
{
		
	static {
		try {
			System.loadLibrary("g711");		
		}
		catch(UnsatisfiedLinkError e) {
			System.out.println("loadLibrary(G711)," + e.getMessage());
		}		
	}
		
	public static native int g711encode(byte pAdpcmBuf[], byte pRawBuf[], int iDataLen);
}
