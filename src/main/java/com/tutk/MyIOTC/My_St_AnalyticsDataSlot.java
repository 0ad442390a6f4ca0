/*
 * Plain data holder: a version, index, count and data size, plus arrays of timestamps, video and
 * audio byte counters and frame rates, each fixed at five slots when the object is built.
 */
package com.tutk.MyIOTC;

public class My_St_AnalyticsDataSlot {
	
	public  int version;
    public    int index;
    public    int timeStamp[]= new int[5];

    public    int count;
 
    public   int dataSize;

    
    public  int vDataByte[]= new int[5];
    public  int vSendByte[]= new int[5];
    public  int vDropByte[]= new int[5];
    public  int vResendByte[]= new int[5];

    public  int aDataByte[]= new int[5];
    public  int aSendByte[]= new int[5];
    public  int aDropByte[]= new int[5];
    public  int aResendByte[]= new int[5];

    public  int vFPS[]= new int[5];

    public  int aFPS[]= new int[5];
}
