/*
 * Plain holder for AV link status values such as round-trip time, bandwidth and loss rate.
 */
package com.tutk.MyIOTC;

public class My_St_AvStatus {
	public int AvVersion;
	public int RoundTripTime;
	public int InFlight;
	public int BandWidth;
	public int LastBw;
	public int LastCwnd;
	public int LostRate;
	public int LastRtt;
	public int MinRTT;
	

}
