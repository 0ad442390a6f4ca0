/*
 * Fields in an interface are implicitly public static final, so these four codes run 0 to 3.
 */
package net.ixbevel;

interface AudioEncodeType {

	public final int AUDIO_ENCODE_TYPE_G729  = 0;
	public final int AUDIO_ENCODE_TYPE_ADPCM = 1;
	public final int AUDIO_ENCODE_TYPE_G711  = 2;
	public final int AUDIO_ENCODE_TYPE_RAW   = 3;
}
