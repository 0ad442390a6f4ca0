/*
 * Watches a camera's session in the background and reports failures to the camera's registered
 * listeners. The thread first waits, one second at a time on the camera's lock, until some AV
 * channel has a non-negative AV index. It then checks the session every five seconds with
 * IOTC_Session_Check. On success it copies the reported mode into the camera. On failure it
 * records the result and sends it, with a status code, to both listener lists.
 */
package com.tutk.IOTC;

import com.tutk.IOTC.camera.InterfaceCtrl;
import com.tutk.utils.LogUtils;

public class CheckDevStatusThread extends Thread {
	private final String threadName = "IOTCamera_ThreadCheckDevStatus";
	private Camera camera = null;
	/**
	 * The flag is volatile so that a stopChecking call on another thread is seen by both loops.
	 */
	private volatile boolean running = true;
	private Object lock = new Object();
	
	public CheckDevStatusThread(Camera camera) {
		this.camera = camera;
	}
	
	/**
	 * The notify wakes only the five-second wait in the polling phase; the first phase sees the
	 * cleared flag within its one-second wait.
	 */
	public void stopChecking(){
		running = false;
		synchronized (lock) {
			lock.notify();
		}
	}
	@Override
	public void run() {
		if (camera == null) {
			LogUtils.E(threadName, "===ThreadCheckDevStatus mCamera==null exit===");
			return;
		}
		
		// This one object is reused for every check; IOTC_Session_Check fills it and only its Mode
		// is read.
		St_SInfo session = new St_SInfo();
		
		int nResult = -1;

		while (running) {
			int avIndex = -1;
			for (int i = 0; i < camera.getmAVChannels().size(); i++) {
				// The size is checked again because the list may shrink between the loop condition
				// and the get.
				if (camera.getmAVChannels().size() > i
						&& camera.getmAVChannels().get(i).getAVIndex() >= 0)
				{
					avIndex = camera.getmAVChannels().get(i).getAVIndex();
					break;
				}
			}
			// Any channel with a valid index ends the waiting phase; the index itself is not used
			// afterwards.
			if(avIndex>=0){
				break;
			}else{
				try {
					synchronized (camera.getLock()) {
					  camera.getLock().wait(1000);
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		}
		
		while (running) {

			// A negative session id skips the check but still waits out the five seconds below.
			if (camera.getSessionId() >= 0) {
				nResult = IOTCAPIs.IOTC_Session_Check(camera.getSessionId(), session);
				if (nResult >= 0) {
					if (camera.getMode() != session.Mode) {
						camera.setMode(session.Mode);
					}

				} else {
					// The failing result is stored on the camera before any listener is called.
					camera.setSessionResult(nResult);
					LogUtils.E(threadName, "[IOTCAPIs.IOTC_Session_Check]-result = "
							+ nResult + ", sid = " + camera.getSessionId());

					// -13 和 -23 上报状态 6，其余错误上报状态 8
					if(nResult == -13 || nResult == -23)
					{
						for (int i = 0; i < camera.getIRegisterIOTCListeners().size()
								&& i < camera.getIRegisterIOTCListeners().size(); i++) {
							InterfaceCtrl.IRegisterIOTCListener listener = camera
									.getIRegisterIOTCListeners().get(i);
							listener.debugSessionInfo(camera, nResult);
							listener.receiveSessionInfo(camera, 6);
						}

						for (int i = 0; i < camera.getSimpleIRegisterIOTCListeners().size()
								&& i < camera.getSimpleIRegisterIOTCListeners().size(); i++) {
							InterfaceCtrl.SimpleIRegisterIOTCListener listener = camera
									.getSimpleIRegisterIOTCListeners().get(i);

							listener.debugSessionInfo(camera, nResult);
							listener.receiveSessionInfo(camera, 6);
						}
					}
					else
					{
						for (int i = 0; i < camera.getIRegisterIOTCListeners().size()
								&& i < camera.getIRegisterIOTCListeners().size(); i++) {
							InterfaceCtrl.IRegisterIOTCListener listener = camera
									.getIRegisterIOTCListeners().get(i);
							listener.debugSessionInfo(camera, nResult);
							listener.receiveSessionInfo(camera, 8);
						}

						for (int i = 0; i < camera.getSimpleIRegisterIOTCListeners().size()
								&& i < camera.getSimpleIRegisterIOTCListeners().size(); i++) {
							InterfaceCtrl.SimpleIRegisterIOTCListener listener = camera
									.getSimpleIRegisterIOTCListeners().get(i);
							listener.debugSessionInfo(camera, nResult);
							listener.receiveSessionInfo(camera, 8);
						}
					}
				}
			}
			
			// A failed check does not end the loop, so a broken session is reported again every
			// five seconds until stopChecking is called.
			synchronized (lock) {
				try {
					lock.wait(5000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
		
		LogUtils.I(threadName, "===ThreadCheckDevStatus exit===");
	}
}
