/*
 * Runs one connection attempt to a camera on its own thread and reports each stage to the camera's
 * two listener lists. It gets a session ID from IOTCAPIs, connects to the device's UID with it,
 * and stores the result on the camera. A zero or positive result sends state 2 and wakes a thread
 * waiting on the camera's connect lock. A negative result is turned into a state code and the
 * thread ends. The session ID is kept on the camera so stopConnect or stopThread, called from
 * another thread, can cancel the attempt while it is in progress.
 */
package com.tutk.IOTC;

import com.tutk.IOTC.camera.InterfaceCtrl.IRegisterIOTCListener;
import com.tutk.IOTC.camera.InterfaceCtrl.SimpleIRegisterIOTCListener;
import com.tutk.utils.LogUtils;

public class ConnectDevThread extends Thread
{
	private final String logTag = "IOTCamera_ThreadConnectDev";
	/**
	 * Set true when run starts and cleared by stopThread. It is read only in the loop condition,
	 * so clearing it does not cut short a pass that has already begun.
	 */
	private boolean running=false;
	/**
	 * Set by stopConnect and checked right after the connect call returns, so a stopped attempt
	 * exits without any error state being sent to listeners.
	 */
	private boolean stopRequested = false;
	private Object lock= new Object();
	private Camera camera = null;
	
    public ConnectDevThread(Camera camera)
    {
    	this.camera = camera;
    }

    /**
     * Cancels the attempt and suppresses error reporting. The camera's SID is zero or more only
     * between IOTC_Get_SessionID and the return of the parallel connect, so this stops only a
     * connect that is still pending. Setting it to -1 keeps a second stop call from stopping the
     * same SID again.
     */
    public void stopConnect() {
        this.stopRequested = true;

        if(this.camera.getSid()>=0){
        	IOTCAPIs.IOTC_Connect_Stop_BySID(this.camera.getSid());
        	LogUtils.I(logTag, "ThreadConnectDev stopConnect Stop [IOTCAPIs.IOTC_Connect_Stop_BySID]-sid = "+this.camera.getSid());
        	this.camera.setSid(-1);
        }
        
        synchronized (lock) {
        	lock.notify();
		}
    }
    
    /**
     * Cancels a pending connect by SID like stopConnect but clears running instead of setting
     * stopRequested. The failure code that the cancelled connect returns still goes through the
     * error mapping to the listeners.
     */
    public void stopThread() {
        this.running = false;
        
        if(this.camera.getSid()>=0){
        	IOTCAPIs.IOTC_Connect_Stop_BySID(this.camera.getSid());
        	LogUtils.I(logTag, "ThreadConnectDev Stop [IOTCAPIs.IOTC_Connect_Stop_BySID]-sid = "+this.camera.getSid());
        	this.camera.setSid(-1);
        }
        
        synchronized (lock) {
        	lock.notify();
		}
    }
    
    @Override
	public void run() {
		
    	running = true;
    	
    	if ( this.camera == null ) {
			LogUtils.E(logTag, "===ThreadConnectDev mCamera==null exit===");
			return;
		}
    	
		// Within this method each pass either breaks or leaves a zero-or-positive connect result
		// that fails this condition. The body therefore runs at most once per start.
		while ( running && this.camera.getConnectResult()<0) {
		
			// Sends state 1 before the attempt. The size is read again on each iteration and
			// guarded inside the loop, so a listener removed during a callback stops the loop
			// instead of causing an index error.
			for(int i=0;i<this.camera.getIotcListeners().size();i++){
				if(i>=this.camera.getIotcListeners().size())
					break;
				IRegisterIOTCListener listener = this.camera.getIotcListeners().get(i);
				listener.receiveSessionInfo(this.camera, 1);
			}
			
			for(int i=0;i<this.camera.getSimpleIotcListeners().size();i++){
				if(i>=this.camera.getSimpleIotcListeners().size())
					break;
				SimpleIRegisterIOTCListener listener = this.camera.getSimpleIotcListeners().get(i);
				listener.receiveSessionInfo(this.camera, 1);
			}
			
			// Stored on the camera, not in a local variable, so the stop methods can pass this SID
			// to IOTC_Connect_Stop_BySID while the connect below is blocked.
			this.camera.setSid(IOTCAPIs.IOTC_Get_SessionID());
			
			LogUtils.I(logTag, "[IOTCAPIs.IOTC_Get_SessionID]-sid = "+this.camera.getSid()+", uid = "+this.camera.getmDevUID());
			
			// If no session ID is available, the connect result keeps its earlier negative value
			// and the error branch below reports that value.
			if (this.camera.getSid() >= 0) {
				this.camera.setConnectResult(IOTCAPIs.IOTC_Connect_ByUID_Parallel(this.camera.getmDevUID(), this.camera.getSid()));
				// Cleared once the connect call returns, so later stop calls do not try to stop a
				// connect that has already finished.
				this.camera.setSid(-1);
			}
			
			// Checked before any result is reported, so a stopped attempt reaches no listener past
			// state 1.
			if(stopRequested){
				LogUtils.I(logTag, "isStopConnect---[IOTCAPIs.IOTC_Connect_ByUID_Parallel]-result = "+this.camera.getConnectResult()+", UID = "+this.camera.getmDevUID()+", SID = "+this.camera.getSid());
				break;
			}
			if (this.camera.getConnectResult() >= 0) {
				LogUtils.I(logTag, "[IOTCAPIs.IOTC_Connect_ByUID_Parallel]-result = "+this.camera.getConnectResult()+", UID = "+this.camera.getmDevUID()+", SID = "+this.camera.getSid());
									
				// On success each listener gets state 2 first and then the raw result through
				// debugSessionInfo. In the error branches the order is reversed.
				for(int i=0;i<this.camera.getIotcListeners().size();i++){
					if(i>=this.camera.getIotcListeners().size())
						break;
					IRegisterIOTCListener listener = this.camera.getIotcListeners().get(i);
					listener.receiveSessionInfo(this.camera, 2);
					listener.debugSessionInfo(this.camera, this.camera.getConnectResult());
				}
				
				for(int i=0;i<this.camera.getSimpleIotcListeners().size();i++){
					if(i>=this.camera.getSimpleIotcListeners().size())
						break;
					SimpleIRegisterIOTCListener listener = this.camera.getSimpleIotcListeners().get(i);
					listener.receiveSessionInfo(this.camera, 2);
					listener.debugSessionInfo(this.camera, this.camera.getConnectResult());
				}
				
				// notify must be called while holding the lock's monitor. It wakes only one thread
				// waiting on the camera's connect lock.
				synchronized (this.camera.getConnectLock()) {
					this.camera.getConnectLock().notify();
			    }
			} else {
				LogUtils.E(logTag, "[IOTCAPIs.IOTC_Connect_ByUID_Parallel]-result = "+this.camera.getConnectResult()+", UID = "+this.camera.getmDevUID()+", SID = "+this.camera.getSid());
				// Map the connect error code to a session state for the listeners
				if (this.camera.getConnectResult() == -22) {
					for(int i=0;i<this.camera.getIotcListeners().size();i++){
						if(i>=this.camera.getIotcListeners().size())
							break;
						IRegisterIOTCListener listener = this.camera.getIotcListeners().get(i);
						listener.debugSessionInfo(this.camera, this.camera.getConnectResult());
						listener.receiveSessionInfo(this.camera, 3);
					}
					
					for(int i=0;i<this.camera.getSimpleIotcListeners().size();i++){
						if(i>=this.camera.getSimpleIotcListeners().size())
							break;
						SimpleIRegisterIOTCListener listener = this.camera.getSimpleIotcListeners().get(i);
						listener.debugSessionInfo(this.camera, this.camera.getConnectResult());
						listener.receiveSessionInfo(this.camera, 3);
					}
				}else if (this.camera.getConnectResult() == -10) {
					for(int i=0;i<this.camera.getIotcListeners().size();i++){
						if(i>=this.camera.getIotcListeners().size())
							break;
						IRegisterIOTCListener listener = this.camera.getIotcListeners().get(i);
						listener.debugSessionInfo(this.camera, this.camera.getConnectResult());
						listener.receiveSessionInfo(this.camera, 9);
					}
					
					for(int i=0;i<this.camera.getSimpleIotcListeners().size();i++){
						if(i>=this.camera.getSimpleIotcListeners().size())
							break;
						SimpleIRegisterIOTCListener listener = this.camera.getSimpleIotcListeners().get(i);
						listener.debugSessionInfo(this.camera, this.camera.getConnectResult());
						listener.receiveSessionInfo(this.camera, 9);
					}
					
				} else if (this.camera.getConnectResult() == -13 || this.camera.getConnectResult() == -23) {
					for(int i=0;i<this.camera.getIotcListeners().size();i++){
						if(i>=this.camera.getIotcListeners().size())
							break;
						IRegisterIOTCListener listener = this.camera.getIotcListeners().get(i);
						listener.debugSessionInfo(this.camera, this.camera.getConnectResult());
						listener.receiveSessionInfo(this.camera, 6);
					}
					
					for(int i=0;i<this.camera.getSimpleIotcListeners().size();i++){
						if(i>=this.camera.getSimpleIotcListeners().size())
							break;
						SimpleIRegisterIOTCListener listener = this.camera.getSimpleIotcListeners().get(i);
						listener.debugSessionInfo(this.camera, this.camera.getConnectResult());
						listener.receiveSessionInfo(this.camera, 6);
					}
				}else if (this.camera.getConnectResult() == -15){
					for(int i=0;i<this.camera.getIotcListeners().size();i++){
						if(i>=this.camera.getIotcListeners().size())
							break;
						IRegisterIOTCListener listener = this.camera.getIotcListeners().get(i);
						listener.debugSessionInfo(this.camera, this.camera.getConnectResult());
						listener.receiveSessionInfo(this.camera, 4);
					}
					
					for(int i=0;i<this.camera.getSimpleIotcListeners().size();i++){
						if(i>=this.camera.getSimpleIotcListeners().size())
							break;
						SimpleIRegisterIOTCListener listener = this.camera.getSimpleIotcListeners().get(i);
						listener.debugSessionInfo(this.camera, this.camera.getConnectResult());
						listener.receiveSessionInfo(this.camera, 4);
					}
				}
				else if (this.camera.getConnectResult() == -40) {
					for(int i=0;i<this.camera.getIotcListeners().size();i++){
						if(i>=this.camera.getIotcListeners().size())
							break;
						IRegisterIOTCListener listener = this.camera.getIotcListeners().get(i);
						listener.debugSessionInfo(this.camera, this.camera.getConnectResult());
						listener.receiveSessionInfo(this.camera, 7);
					}
					
					for(int i=0;i<this.camera.getSimpleIotcListeners().size();i++){
						if(i>=this.camera.getSimpleIotcListeners().size())
							break;
						SimpleIRegisterIOTCListener listener = this.camera.getSimpleIotcListeners().get(i);
						listener.debugSessionInfo(this.camera, this.camera.getConnectResult());
						listener.receiveSessionInfo(this.camera, 7);
					}
				}
				else if (this.camera.getConnectResult() == -64) {
					for(int i=0;i<this.camera.getIotcListeners().size();i++){
						if(i>=this.camera.getIotcListeners().size())
							break;
						IRegisterIOTCListener listener = this.camera.getIotcListeners().get(i);
						listener.debugSessionInfo(this.camera, this.camera.getConnectResult());
						listener.receiveSessionInfo(this.camera, 10);
					}
					
					for(int i=0;i<this.camera.getSimpleIotcListeners().size();i++){
						if(i>=this.camera.getSimpleIotcListeners().size())
							break;
						SimpleIRegisterIOTCListener listener = this.camera.getSimpleIotcListeners().get(i);
						listener.debugSessionInfo(this.camera, this.camera.getConnectResult());
						listener.receiveSessionInfo(this.camera, 10);
					}
				}
				else if (this.camera.getConnectResult() == -48) {
					for(int i=0;i<this.camera.getIotcListeners().size();i++){
						if(i>=this.camera.getIotcListeners().size())
							break;
						IRegisterIOTCListener listener = this.camera.getIotcListeners().get(i);
						listener.debugSessionInfo(this.camera, this.camera.getConnectResult());
						listener.receiveSessionInfo(this.camera, 11);
					}
					
					for(int i=0;i<this.camera.getSimpleIotcListeners().size();i++){
						if(i>=this.camera.getSimpleIotcListeners().size())
							break;
						SimpleIRegisterIOTCListener listener = this.camera.getSimpleIotcListeners().get(i);
						listener.debugSessionInfo(this.camera, this.camera.getConnectResult());
						listener.receiveSessionInfo(this.camera, 11);
					}
				}
				else if (this.camera.getConnectResult() == -19 || this.camera.getConnectResult() == -42) {
					for(int i=0;i<this.camera.getIotcListeners().size();i++){
						if(i>=this.camera.getIotcListeners().size())
							break;
						IRegisterIOTCListener listener = this.camera.getIotcListeners().get(i);
						listener.debugSessionInfo(this.camera, this.camera.getConnectResult());
						listener.receiveSessionInfo(this.camera, 12);
					}
					
					for(int i=0;i<this.camera.getSimpleIotcListeners().size();i++){
						if(i>=this.camera.getSimpleIotcListeners().size())
							break;
						SimpleIRegisterIOTCListener listener = this.camera.getSimpleIotcListeners().get(i);
						listener.debugSessionInfo(this.camera, this.camera.getConnectResult());
						listener.receiveSessionInfo(this.camera, 12);
					}
				}
				else {
					for(int i=0;i<this.camera.getIotcListeners().size();i++){
						if(i>=this.camera.getIotcListeners().size())
							break;
						IRegisterIOTCListener listener = this.camera.getIotcListeners().get(i);
						listener.debugSessionInfo(this.camera, this.camera.getConnectResult());
						listener.receiveSessionInfo(this.camera, 8);
					}
					
					for(int i=0;i<this.camera.getSimpleIotcListeners().size();i++){
						if(i>=this.camera.getSimpleIotcListeners().size())
							break;
						SimpleIRegisterIOTCListener listener = this.camera.getSimpleIotcListeners().get(i);
						listener.debugSessionInfo(this.camera, this.camera.getConnectResult());
						listener.receiveSessionInfo(this.camera, 8);
					}
				}
				// A failed attempt ends the thread without a retry. Starting again needs a new
				// run.
				break;
			}
		}
		// Logged on every exit except the null-camera return, including after a success, a stop or
		// a failure.
		LogUtils.I(logTag, "===ThreadConnectDev exit===");
	}
}
