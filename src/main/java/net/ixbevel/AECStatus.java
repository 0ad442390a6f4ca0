/*
 * Gives integer codes 0, 1 and 2 to the start, pause and resume states.
 */
package net.ixbevel;

interface AECStatus {
	
	public static final int	AEC_STATUS_START		= 0;
	public static final int	AEC_STATUS_PAUSE	 	= 1;
	public static final int	AEC_STATUS_RESUME      	= 2;
}
