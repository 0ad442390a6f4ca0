/*
 * Declares native resamplers and a handle-based processing engine as instance methods, so calls go
 * through an object rather than the class. Handles and sizes are int here, and the rate pairs
 * include a 44k rate. The library is loaded with no catch, so a load failure stops class
 * initialization itself.
 */
package net.ixbevel;

public class MCSQE {
	/**
	 * If loading fails, the UnsatisfiedLinkError propagates out of class initialization and the
	 * class cannot be used afterwards.
	 */
	static
	{
		System.loadLibrary("MNPCMCSQE");
	}
	
	// Init
	public native short cntSqeInit(int handle, int FSample, int FrameSize, int FixDelay, int Interval, int pars);

	// Exit
	public native short cntSqeExit(int handle);

	// Sub-SQE 
    public native short cntSqeProc(int handle, byte[] FarIn, byte[] NearIn, byte[] Out);
	
    /**
     * Source and destination sizes are int here, unlike the short sizes in the pcmcsqe bindings.
     */
    public native short ReSample16kto8k(byte[] SourceData, int SourceSize, byte[] DestinationData, int DestinationSize);
    public native short ReSample8kto16k(byte[] SourceData, int SourceSize, byte[] DestinationData, int DestinationSize);
    /**
     * Only this binding offers a 44k rate, and only in pairs with 8k and 16k.
     */
    public native short ReSample16kto44k(byte[] SourceData, int SourceSize, byte[] DestinationData, int DestinationSize);
    public native short ReSample44kto16k(byte[] SourceData, int SourceSize, byte[] DestinationData, int DestinationSize);
    public native short ReSample16kto48k(byte[] SourceData, int SourceSize, byte[] DestinationData, int DestinationSize);
    public native short ReSample48kto16k(byte[] SourceData, int SourceSize, byte[] DestinationData, int DestinationSize);
    public native short ReSample44kto8k(byte[] SourceData, int SourceSize, byte[] DestinationData, int DestinationSize);
    public native short ReSample48kto8k(byte[] SourceData, int SourceSize, byte[] DestinationData, int DestinationSize);
    public native short ReSample8kto44k(byte[] SourceData, int SourceSize, byte[] DestinationData, int DestinationSize);
    /**
     * Unlike the pcmcsqe bindings, this one has no 32k conversions.
     */
    public native short ReSample8kto48k(byte[] SourceData, int SourceSize, byte[] DestinationData, int DestinationSize);
}
