/*
 * Static bindings to the native "ADPCMAndroid" library for encoding and encoder reset; a failed
 * load is only printed.
 */
package com.tutk.encoder.util;

public class EncADPCM
{
	static {
		try {
			System.loadLibrary("ADPCMAndroid");
		}
		catch (UnsatisfiedLinkError e) {
			System.out.println("loadLibrary(ADPCMAndroid)," + e.getMessage());
		}		
	}

	public static native int Encode(byte pAdpcmBuf[], int iDataLen, byte pRawBuf[]);
	public static native int ResetEncoder();
}
