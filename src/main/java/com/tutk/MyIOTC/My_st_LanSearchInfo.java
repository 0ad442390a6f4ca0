/*
 * Plain holder for one LAN search result: UID bytes, IP bytes, port.
 */
package com.tutk.MyIOTC;

public class My_st_LanSearchInfo {
	public byte[] UID=null;
	public byte[] IP=null;
	public int port=0;
}
