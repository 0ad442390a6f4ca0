/*
 * A thread that starts the AV client for one channel of a camera's IOTC session and retries until
 * it succeeds, hits a final error or is stopped. It waits on the camera's session lock until a
 * session id exists, then reports status 1 to both listener lists. It opens the client with
 * avClientStartEx when Camera.isAVAPI3 is set and with avClientStart2 otherwise. On success it
 * stores the index and service type and reports 2. Remote timeout and -20011 report 6 and end the
 * thread, -20009 reports 5 and ends it, and any other error reports 3 and retries after up to a
 * second. stopThread clears the flag, stops or exits the client, and wakes that pause.
 */
package com.tutk.IOTC;

import com.tutk.IOTC.camera.InterfaceCtrl;
import com.tutk.IOTC.camera.InterfaceCtrl.IRegisterIOTCListener;
import com.tutk.utils.LogUtils;

public class StartDevThread extends Thread {
    /**
     * Volatile so that stopThread's write on another thread ends the loop in run.
     */
    private volatile boolean running = true;
    private AVChannel avChannel = null;
    /**
     * Used only so stopThread can cut short the one-second pause between failed attempts.
     */
    private Object lock = new Object();
    
    private Camera camera = null;
    /**
     * Passed to the library only on the avClientStartEx path; the two-argument constructor leaves
     * it at 0.
     */
    private int authType = 0;
    private final String logTag = "IOTCamera_ThreadStartDev";

    public StartDevThread(AVChannel AVchannel, Camera mCamera) {
        super();
        this.avChannel = AVchannel;
        this.camera = mCamera;
    }
    
    public StartDevThread(AVChannel AVchannel, Camera mCamera, int authType) {
        super();
        this.avChannel = AVchannel;
        this.camera = mCamera;
        this.authType = authType;
    }

    /**
     * With an index already assigned it calls avClientStop on that index. Otherwise no client
     * exists yet, so it calls avClientExit with the session id and channel. The notify then ends
     * any retry pause at once.
     */
    public void stopThread() {
		running = false;
		if (avChannel.getAVIndex() >= 0) {
			AVAPIs.avClientStop(avChannel.getAVIndex());
			LogUtils.I(logTag,"ThreadStartDev Stop [AVAPIs.avClientStop]-avIndex = "+ avChannel.getAVIndex());
		} else {
			AVAPIs.avClientExit(camera.getSessionId(), avChannel.getChannel());
			LogUtils.I(logTag,"ThreadStartDev Stop [AVAPIs.avClientExit]-sid = "+ camera.getSessionId() + ", avChannel = " + avChannel.getChannel());
		}
		synchronized (lock) {
			lock.notify();
		}

	}

    @Override
    public void run() {
        if (camera == null) {
        	LogUtils.E(logTag, "===ThreadStartDev mCamera==null exit===");
            return;
        }
        
        if (avChannel == null) {
        	LogUtils.E(logTag, "===ThreadStartDev mAVChannel==null exit===");
            return;
        }
        
		int avIndex;
		while (running) {
            // With no session yet, it waits up to 100 ms on the session lock and loops, so the
            // running flag is checked again each time.
            if (camera.getSessionId() < 0) {
                try {
                    synchronized (camera.getSessionLock()) {
                    	camera.getSessionLock().wait(100);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                continue;
            }
            
            // Status 1 goes to both listener lists at the start of every attempt, before the start
            // call.
            for (int i = 0; i < camera.getIOTCListeners().size() && i < camera.getIOTCListeners().size(); i++) {
            	IRegisterIOTCListener l = camera.getIOTCListeners().get(i);
            	l.receiveChannelInfo(camera, avChannel.getChannel(), 1);
            }
			for(int j = 0 ; j < camera.getSimpleIOTCListeners().size() && j < camera.getSimpleIOTCListeners().size() ; j ++) 
			{	
				InterfaceCtrl.SimpleIRegisterIOTCListener simpleIOTCListener = camera.getSimpleIOTCListeners().get(j);
				simpleIOTCListener.receiveChannelInfo(camera, avChannel.getChannel(), 1);
			}
			
			// servType is an output argument of avClientStart2. It stays -1 on the avClientStartEx
			// path, where the service type is taken as 0.
			int[] servType = new int[] { -1 };
			boolean isAVAPI3 = Camera.isAVAPI3;
			long service = 0;
			
			LogUtils.I(logTag, "[ThreadStartDev]-isAVAPI3 = " + isAVAPI3 + ", authType = " + authType);
			if(isAVAPI3)
			{
				St_AVClientStartInConfig clientInConfig = new St_AVClientStartInConfig();
				St_AVClientStartOutConfig clientOutConfig = new St_AVClientStartOutConfig();
				clientInConfig.iotc_session_id = camera.getSessionId();
				clientInConfig.iotc_channel_id = avChannel.getChannel();
				clientInConfig.timeout_sec = 30;
				clientInConfig.account_or_identity = camera.getAccount();
				clientInConfig.password_or_token = camera.getPassword();
				clientInConfig.resend = 1;
				clientInConfig.security_mode = 0;
				clientInConfig.auth_type = authType;
				avIndex = AVAPIs.avClientStartEx(clientInConfig, clientOutConfig);
				service = 0;
			}
			else
			{
				avIndex = AVAPIs.avClientStart2(camera.getSessionId(), camera.getAccount(), camera.getPassword(), 
            		30, servType, avChannel.getChannel(), camera.getResend());
				service = servType[0];
            }
            
            // The index is stored on the channel before the listeners are told. Other code that
            // polls getAVIndex, such as SendIOCtrlThread, can then go ahead.
            if(avIndex >= 0) 
            {
            	LogUtils.I(logTag,"[AVAPIs.avClientStart]-result = "+ avIndex + ", sid = " + camera.getSessionId() 
            			+ ", servType = " + servType[0]
            	        + ", avChannel = " + avChannel.getChannel() + ", resend = " + camera.getResend()[0]);
            	
            	avChannel.setAVIndex(avIndex);
            	avChannel.setServiceType(service);
            	for (int i = 0; i < camera.getIOTCListeners().size() && i < camera.getIOTCListeners().size(); i++) {
                	IRegisterIOTCListener l = camera.getIOTCListeners().get(i);
                	l.debugChannelInfo(camera, avChannel.getChannel(), avIndex);
                	l.receiveChannelInfo(camera, avChannel.getChannel(), 2);
                }
    			for(int i = 0 ; i < camera.getSimpleIOTCListeners().size() && i < camera.getSimpleIOTCListeners().size() ; i ++) 
    			{	
    				InterfaceCtrl.SimpleIRegisterIOTCListener simpleIOTCListener = camera.getSimpleIOTCListeners().get(i);
    				simpleIOTCListener.debugChannelInfo(camera, avChannel.getChannel(), avIndex);
    				simpleIOTCListener.receiveChannelInfo(camera, avChannel.getChannel(), 2);
    			}                
            	break;
            }
            
            LogUtils.E(logTag,"[AVAPIs.avClientStart]-result = "+ avIndex + ", sid = " + camera.getSessionId()
            	    + ", servType = " + servType[0] + ", avChannel = "+ avChannel.getChannel() 
            	    + ", resend = " + camera.getResend()[0]);
            
            // With no listener in either list, the failure is not reported and the loop starts a
            // new attempt at once, with no pause.
            boolean flag = camera.getIOTCListeners().size() == 0 && camera.getSimpleIOTCListeners().size() == 0;
            if (flag) {
                LogUtils.E(logTag,"===ThreadStartDev   mIOTCListeners.size() == 0   ");
                continue;
            }
            
            // A remote timeout disconnect reports status 6 and ends the thread without retrying.
            if (avIndex == AVAPIs.AV_ER_REMOTE_TIMEOUT_DISCONNECT) {
            	for (int i = 0; i < camera.getIOTCListeners().size() && i < camera.getIOTCListeners().size(); i++) 
            	{
                	IRegisterIOTCListener l = camera.getIOTCListeners().get(i);
                	l.debugChannelInfo(camera, avChannel.getChannel(), avIndex);
                	l.receiveChannelInfo(camera, avChannel.getChannel(), 6);
                }
    			for(int i = 0 ; i < camera.getSimpleIOTCListeners().size() && i < camera.getSimpleIOTCListeners().size() ; i ++) 
    			{	
    				InterfaceCtrl.SimpleIRegisterIOTCListener simpleIOTCListener = camera.getSimpleIOTCListeners().get(i);
    				simpleIOTCListener.debugChannelInfo(camera, avChannel.getChannel(), avIndex);
    				simpleIOTCListener.receiveChannelInfo(camera, avChannel.getChannel(), 6);
    			}
            	break;
            } else if (avIndex == -20011) {
            	for (int i = 0; i < camera.getIOTCListeners().size() && i < camera.getIOTCListeners().size(); i++) 
            	{
                	IRegisterIOTCListener l = camera.getIOTCListeners().get(i);
                	l.debugChannelInfo(camera, avChannel.getChannel(), avIndex);
                	l.receiveChannelInfo(camera, avChannel.getChannel(), 6);
                }
    			for(int i = 0 ; i < camera.getSimpleIOTCListeners().size() && i < camera.getSimpleIOTCListeners().size() ; i ++) 
    			{	
    				InterfaceCtrl.SimpleIRegisterIOTCListener simpleIOTCListener = camera.getSimpleIOTCListeners().get(i);
    				simpleIOTCListener.debugChannelInfo(camera, avChannel.getChannel(), avIndex);
    				simpleIOTCListener.receiveChannelInfo(camera, avChannel.getChannel(), 6);
    			}
            	break;
            } else if (avIndex != -20009) {
            	for (int i = 0; i < camera.getIOTCListeners().size() && i < camera.getIOTCListeners().size(); i++) 
            	{
                	IRegisterIOTCListener l = camera.getIOTCListeners().get(i);
                	l.debugChannelInfo(camera, avChannel.getChannel(), avIndex);
                	l.receiveChannelInfo(camera, avChannel.getChannel(), 3);
                }
    			for(int i = 0 ; i < camera.getSimpleIOTCListeners().size() && i < camera.getSimpleIOTCListeners().size() ; i ++) 
    			{	
    				InterfaceCtrl.SimpleIRegisterIOTCListener simpleIOTCListener = camera.getSimpleIOTCListeners().get(i);
    				simpleIOTCListener.debugChannelInfo(camera, avChannel.getChannel(), avIndex);
    				simpleIOTCListener.receiveChannelInfo(camera, avChannel.getChannel(), 3);
    			}
            	try {
            		synchronized (lock) {
                        lock.wait(1000);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            	LogUtils.I(logTag, "===ThreadStartDev exit===");
            	continue;
            } else {
            	for (int i = 0; i < camera.getIOTCListeners().size() && i < camera.getIOTCListeners().size(); i++) 
            	{
                	IRegisterIOTCListener l = camera.getIOTCListeners().get(i);
                	l.debugChannelInfo(camera, avChannel.getChannel(), avIndex);
                	l.receiveChannelInfo(camera, avChannel.getChannel(), 5);
                }
    			for(int i = 0 ; i < camera.getSimpleIOTCListeners().size() && i < camera.getSimpleIOTCListeners().size() ; i ++) 
    			{	
    				InterfaceCtrl.SimpleIRegisterIOTCListener simpleIOTCListener = camera.getSimpleIOTCListeners().get(i);
    				simpleIOTCListener.debugChannelInfo(camera, avChannel.getChannel(), avIndex);
    				simpleIOTCListener.receiveChannelInfo(camera, avChannel.getChannel(), 5);
    			}
            	break;
            }
        }
    }
}
