/*
 * Declares static native bindings into the library loaded under the name "MNPCMSQE": sample-rate
 * converters between the 8k, 16k, 32k and 48k rates in their names, plus a processing engine
 * reached through a short handle. The handle-taking methods share whatever native state that
 * handle names; nothing on the Java side tracks it. Output buffers are typed Object, so Java does
 * no type check on them and the native side decides what it accepts.
 */
package com.tutk.pcmcsqe;

public class MNPCMCSQE {
	static
	{
		try
		{
			System.loadLibrary("MNPCMSQE");
		}
		catch (UnsatisfiedLinkError e)
		{
			// Only the message is printed to standard output and class initialization still
			// succeeds, so a missing library shows up later as an UnsatisfiedLinkError on the
			// first native call.
			System.out.println("loadLibrary(MNPCMSQE)," + e.getMessage());
		}
	}
		
    /**
     * Sizes are passed as short, so any length above 32767 cannot be expressed; the returned short
     * comes straight from native code.
     */
    public static native short ReSample16kto8k(byte[] SourceData, short SourceSize, Object DestinationData, short DestinationSize);
	public static native short ReSample8kto16k(byte[] SourceData, short SourceSize, Object DestinationData, short DestinationSize);
	public static native short ReSample16kto48k(byte[] SourceData, short SourceSize, Object DestinationData, short DestinationSize);
	public static native short ReSample48kto16k(byte[] SourceData, short SourceSize, Object DestinationData, short DestinationSize);
	public static native short ReSample8kto48k(byte[] SourceData, short SourceSize, Object DestinationData, short DestinationSize);
	public static native short ReSample48kto8k(byte[] SourceData, short SourceSize, Object DestinationData, short DestinationSize);
	public static native short ReSample8kto32k(byte[] SourceData, short SourceSize, Object DestinationData, short DestinationSize);
	public static native short ReSample32kto8k(byte[] SourceData, short SourceSize, Object DestinationData, short DestinationSize);
	public static native short ReSample16kto32k(byte[] SourceData, short SourceSize, Object DestinationData, short DestinationSize);
	public static native short ReSample32kto16k(byte[] SourceData, short SourceSize, Object DestinationData, short DestinationSize);
	public static native short ReSample48kto32k(byte[] SourceData, short SourceSize, Object DestinationData, short DestinationSize);
	public static native short ReSample32kto48k(byte[] SourceData, short SourceSize, Object DestinationData, short DestinationSize);
	
	/**
	 * Differs from the dynamic variant below only in taking nFixDelay.
	 */
	public static native short MNPCMCSqeInit(short handle, int nFs, int nFrameSize, int DynamicType, int nFixDelay, int EchoFlag);
	public static native short MNPCMCSqeDynamicInit(short handle, int nFs, int nFrameSize, int DynamicType, int EchoFlag);
	public static native short MNPCMCSqeFree(short handle);
	/**
	 * Both input frames are raw byte arrays, and the output goes into an Object whose type Java
	 * never checks.
	 */
	public static native short MNPCMCSqeProc(short handle, byte []AecFrame, byte []MicFrame, Object OutFrame);
	public static native short MNPCMCSqeProc_10ms(short handle, byte []AecFrame, byte []MicFrame, Object OutFrame);
	public static native short MNPCMCNsProc_10ms(short handle, byte []MicFrame, Object OutFrame);
	public static native short MNPCMCNsProc_20ms(short handle, byte []MicFrame, Object OutFrame);
	public static native short MNPCMCSqeSetInternalDataAddress(byte[] SqeLinearInMx, byte[] NsInMx, Object NsOutMx);
}
