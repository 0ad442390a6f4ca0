/*
 * Static bindings to the native "SpeexAndroid" library; Encode takes 16-bit short samples rather
 * than bytes, and a failed load is only printed.
 */
package com.tutk.encoder.util;

public class EncSpeex
{
	static {
		try {
			System.loadLibrary("SpeexAndroid");	
		}
		catch(UnsatisfiedLinkError e) {
			System.out.println("loadLibrary(SpeexAndroid)," + e.getMessage());
		}
	}
	
	public static native int Encode(short pAdpcmBuf[], int iDataLen, byte pRawBuf[]);
    public static native int InitEncoder(int iQuality);
    public static native int UninitEncoder();
}
