/*
 * Plain data holder for device status: counts, state and error code.
 */
package com.tutk.MyIOTC;

public class My_st_DeviceStInfo {
	public int newConnected;
	public int connectedSessionNum;
	public int state;
	public int errCode;
}
