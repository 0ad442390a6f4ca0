/*
 * Callback reporting a monitor request's type, result and size.
 */
package com.tutk.MyIOTC;

public interface MRegisterMonitiorListener {
	
	//注册监听回调函数，返回监听状态
	public void receiveMonitorInfo(int nReqType, int nResult, int nSize);

}
