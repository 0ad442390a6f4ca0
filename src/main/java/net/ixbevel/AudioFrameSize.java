/*
 * Each byte count equals 20 times the kHz value in its name, for example 32 × 20 = 640.
 */
package net.ixbevel;

interface AudioFrameSize {
	
	public static final int	AUDIO_FRAME_SIZE_8K		= 160;
	public static final int	AUDIO_FRAME_SIZE_16K	= 320;  
	public static final int	AUDIO_FRAME_SIZE_32K	= 640;
	public static final int	AUDIO_FRAME_SIZE_48K	= 960;
}
