/*
 * Copies the SPS and PPS units, start codes included, from an H.264 buffer into static fields
 * shared by all callers, and flags an I-frame when the unit after the PPS has type 5.
 */
package com.tutk.MyIOTC;

public class GetSPSAndPPSFromByteData {
 public static byte[] SPS;
 public static byte[] PPS;
 public static int lengthSPS;
 public static int lengthPPS;
 public static boolean findIframe; 
 public static boolean Iframe;
 
 public static void get(byte[] src){
	 int i=0;
	 int k=0;
	  int ii=0;
	 // The break at the end of this loop stops it after i = 0, so only a buffer that begins 00 00
	 // 00 01 67 matches; for example, a PPS found at index 12 gives lengthSPS 12.
	 for(i=0;i<src.length-5;i++){ //找SPS
	 if(src[i] == 0x0 && src[i+1] == 0x0 && src[i+2] == 0x0 && src[i+3] == 0x1 && src[i+4]==0x67){
	  
	  for(k=i+1; k<src.length-5; k++){
	   if(src[k] == 0x0 && src[k+1] == 0x0 && src[k+2] == 0x0 && src[k+3] == 0x1 && src[k+4]==0x68){
	    SPS = new byte[k-i];
	    lengthSPS = k-i;
	    System.arraycopy(src,i,SPS,0,k-i);
	  
	    for(ii=k;ii<src.length-4;ii++){
	     if(src[ii] == 0x0 && src[ii+1] == 0x0 && src[ii+2] == 0x0 && src[ii+3] == 0x1 && ii>k){
	      PPS = new byte[ii-k];
	      lengthPPS = ii-k;
	      System.arraycopy(src,k,PPS,0,ii-k);
	      int e = (src[ii+4] & 0x1F);
	      if(e==5)
	      {
	       Iframe=true;
	       findIframe=true;
	      }
	      break;
	     }
	    }
	   }
	  }
	 }
	 //只在数据开头找SPS
	 break;
	}
	}
}
