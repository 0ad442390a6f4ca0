package com.tutk.MyIOTC;

/**
 * RDT status: ACK timeouts and the byte counts queued for receive and send.
 */
public class My_St_RDT_Status {
	public short Timeout;///<传输包，在指定时间内未接收到ACK包的个数[no uint type for consistancy]
    public short TimeoutThreshold;///<短时间内传输包，未接收到ACK包超过一定个数，判定链接已断开 ([no uint type for consistancy] )
    public int BufSizeInRecvQueue;
    public int BufSizeInSendQueue;
}
