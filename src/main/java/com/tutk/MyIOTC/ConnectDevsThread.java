/*
 * Connects one camera in three steps on the caller's thread: reserve a session ID, connect that
 * session to the camera's UID, then start an AV client with the camera's account and password.
 * Each ID that succeeds is stored on the MyCamera, and each failure posts a ConnectEvent naming
 * the failed step to the default EventBus and stops there.
 */
package com.tutk.MyIOTC;

import android.content.Context;

import com.garnevan.aicamera.eventBusEvent.ConnectEvent;
import com.garnevan.aicamera.utils.LogUtils;
import com.tutk.IOTC.AVAPIs;
import com.tutk.IOTC.IOTCAPIs;

import org.greenrobot.eventbus.EventBus;

public class ConnectDevsThread {
	/**
	 * A null camera makes this a no-op with no event, and success posts nothing, so listeners hear
	 * only about failures.
	 */
	public static void connect(MyCamera camera,Context con)
	{
		  if(camera != null)
	       	{
	       		int tmpSID = IOTCAPIs.IOTC_Get_SessionID();
	       		LogUtils.e("Tutk","IOTC_Get_SessionID...tmpSID="+tmpSID);
	       		if (tmpSID < 0)
	       		{
		    	       	if(tmpSID == -18)
		    	       	{	
		    	       		EventBus.getDefault().post(new ConnectEvent("SessionID reach Maximum"));
		    	       	}else
		    	       	{
		    	       		EventBus.getDefault().post(new ConnectEvent("SessionID"));
		    	       	}
	    	       	   return;
	    	       	}
	        	  int   msid =IOTCAPIs.IOTC_Connect_ByUID_Parallel(camera.getUID(), tmpSID);

	 	         LogUtils.e("Tutk","IOTC_Connect_ByUID_Parallel...msid="+msid);

	 	         if(msid >= 0)
	 	         {

	 	          // The session ID is stored before the AV client starts, so it stays on the
	 	          // camera even if avClientStart2 fails.
	 	          camera.setmSID(msid);

	 	          int[] serv = new int[1];
	 	          int[] resend = new int[1];
	 	          
	 	         int mAVIndex = AVAPIs.avClientStart2(msid, camera.getmAcc(), camera.getPassword(),30, serv, 0, resend);

	 	          LogUtils.e("Tutk","avClientStart2...mAVIndex="+mAVIndex);

	 	          if (mAVIndex >= 0)
	 	          { 
	 	        	  camera.setmAVIndex(mAVIndex);
	 	          }else
	 	          {
	 	        	  if(mAVIndex == -20009)
	 	        	  {
	 	        		 EventBus.getDefault().post(new ConnectEvent("ClientStart wrong pwd"));
	 	        		 
	 	        	  }else
	 	        	  {
	 	        		  EventBus.getDefault().post(new ConnectEvent("ClientStart"));
	 	        		  
	 	        	  }
	 	          }
	 	          
	 	         }else
	 	         {
	 	        	EventBus.getDefault().post(new ConnectEvent("ConnectByUID"));
	 	         }
	       	}
	}

}
