/*
 * Holds one audio frame's payload together with a sequence number and a size, both of which
 * default to zero.
 */
package net.ixbevel;

class AudioFrame {
	
	public short sFrameSeq;   
	public short sFrameSize;   
	public byte data[];
	
	/**
	 * Codes 1 to 4 pick a buffer size and any other value falls back to the 16K size, so
	 * AudioFrame(3) gets 640 bytes while AudioFrame(0) gets 320.
	 */
	public AudioFrame(int nPerFrameSize) {
		
	    switch (nPerFrameSize) 
	    {
	    case 1:
	    	data = new byte[AudioFrameSize.AUDIO_FRAME_SIZE_8K];  // 160
	    	break;
	    case 2:
	    	data = new byte[AudioFrameSize.AUDIO_FRAME_SIZE_16K];  // 320
	    	break;
	    case 3:
	    	data = new byte[AudioFrameSize.AUDIO_FRAME_SIZE_32K];	// 640
	    	break;
	    case 4:
	    	data = new byte[AudioFrameSize.AUDIO_FRAME_SIZE_48K];	// 960
	    	break;
	    default:
	    	data = new byte[AudioFrameSize.AUDIO_FRAME_SIZE_16K];
	    	break;
	    }
	}

}
