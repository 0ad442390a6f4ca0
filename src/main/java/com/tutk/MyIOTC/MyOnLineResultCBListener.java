/*
 * Callback that receives a session ID with a byte array of result data.
 */
package com.tutk.MyIOTC;

public interface MyOnLineResultCBListener {
	
	public void onLineResultCB( int sid, byte[] arrayList);

}
