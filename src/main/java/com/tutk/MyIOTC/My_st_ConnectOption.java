/*
 * Plain data holder for four integer connection option flags.
 */
package com.tutk.MyIOTC;

public class My_st_ConnectOption {
	public int  IsLowConnectionBandwidth;
	public int  IsParallel;
	public int  IsP2PRequestRoundRobin;
	public int  IsNotToCheckLanIpforP2P;		
}
