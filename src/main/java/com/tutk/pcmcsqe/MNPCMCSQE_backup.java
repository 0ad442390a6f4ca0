/*
 * Declares the same resampling and handle-based processing surface as MNPCMCSQE, but loads the
 * library under the name "MNPCMCSQE". Every output buffer here is a byte array, so Java checks its
 * type at the call. The init parameters carry different names from the other binding. A failed
 * load is printed and swallowed, so the class loads anyway and the first native call then throws
 * UnsatisfiedLinkError.
 */
package com.tutk.pcmcsqe;

public class MNPCMCSQE_backup {
	static
	{
		try
		{
			System.loadLibrary("MNPCMCSQE");
		}
		catch (UnsatisfiedLinkError e)
		{
			// Class initialization completes even when the load fails, so the error only surfaces
			// when a native method is called.
			System.out.println("loadLibrary(MNPCMCSQE)," + e.getMessage());
		}
	}
		
	/**
	 * Takes six arguments like the other binding's init, but the dynamic init below drops
	 * Interval.
	 */
	public static native short MNPCMCSqeInit(short handle, int FSample, int FrameSize, int Samples, int Interval, int pars);
	public static native short MNPCMCSqeFree(short handle);
	public static native short MNPCMCSqeProc(short handle, byte[] FarIn, byte[] NearIn, byte[] Out);
	public static native short MNPCMCSqeProc_10ms(short handle, byte[] FarIn, byte[] NearIn, byte[] Out);
	public static native short MNPCMCNsProc_10ms(short handle, byte[] NearIn, byte[] Out);
	public static native short MNPCMCNsProc_20ms(short handle, byte[] NearIn, byte[] Out);
	/**
	 * Unlike the other binding, the destination is declared byte[], so a wrong buffer type is
	 * rejected at compile time.
	 */
	public static native short ReSample16kto8k(byte[] SourceData, short SourceSize, byte[] DestinationData, short DestinationSize);
	public static native short ReSample8kto16k(byte[] SourceData, short SourceSize, byte[] DestinationData, short DestinationSize);
	public static native short ReSample16kto48k(byte[] SourceData, short SourceSize, byte[] DestinationData, short DestinationSize);
	public static native short ReSample48kto16k(byte[] SourceData, short SourceSize, byte[] DestinationData, short DestinationSize);
	public static native short ReSample8kto48k(byte[] SourceData, short SourceSize, byte[] DestinationData, short DestinationSize);
	public static native short ReSample48kto8k(byte[] SourceData, short SourceSize, byte[] DestinationData, short DestinationSize);
	public static native short ReSample8kto32k(byte[] SourceData, short SourceSize, byte[] DestinationData, short DestinationSize);
	public static native short ReSample32kto8k(byte[] SourceData, short SourceSize, byte[] DestinationData, short DestinationSize);
	public static native short ReSample16kto32k(byte[] SourceData, short SourceSize, byte[] DestinationData, short DestinationSize);
	public static native short ReSample32kto16k(byte[] SourceData, short SourceSize, byte[] DestinationData, short DestinationSize);
	public static native short ReSample48kto32k(byte[] SourceData, short SourceSize, byte[] DestinationData, short DestinationSize);
	public static native short ReSample32kto48k(byte[] SourceData, short SourceSize, byte[] DestinationData, short DestinationSize);
	public static native short MNPCMCSqeDynamicInit(short handle, int FSample, int FrameSize, int Samples, int pars);
	/**
	 * All three buffers are byte arrays here, whereas the other binding types the last one as
	 * Object.
	 */
	public static native short MNPCMCSqeSetInternalDataAddress(byte[] SqeLinearInMx, byte[] NsInMx, byte[] NsOutMx);
}
