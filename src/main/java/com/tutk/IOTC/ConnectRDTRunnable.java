/*
 * Creates an RDT channel over the camera's current session and tells the camera's RDT listeners
 * the outcome. With a session id of zero or more, it stores the RDT_Create result in the shared
 * RDTCtrl's rdtId and passes it to onCreateRDTResp. Otherwise it passes the session id to
 * onConnectIOTCError. Listeners are called while the listener list's monitor is held.
 */
package com.tutk.IOTC;

import com.tutk.IOTC.camera.InterfaceCtrl;
import com.tutk.utils.LogUtils;

class ConnectRDTRunnable implements Runnable {
	final RDTCtrl rdtCtrl;
	ConnectRDTRunnable(RDTCtrl rdtCtrl) { this.rdtCtrl = rdtCtrl; }
	public void run() {
		if (this.rdtCtrl.camera.getSessionId() >= 0) {
			// Whatever RDT_Create returns, negative or not, is stored in rdtId and passed to
			// listeners unchanged.
			this.rdtCtrl.rdtId = RDTAPIs.RDT_Create(
				this.rdtCtrl.camera.getSessionId(),
				this.rdtCtrl.readTimeout, this.rdtCtrl.createTimeout);
			LogUtils.I("RDTCtrl", "ConnectRDTRun --run--mChannelID:" + this.rdtCtrl.rdtId);
			InterfaceCtrl.SimpleIRegisterRDTListener listener = null;
			// Holding the list's monitor keeps this iteration from interleaving with other code
			// that locks the same list.
			synchronized (this.rdtCtrl.camera.getRdtListeners()) {
				for (int i=0;
				  i<this.rdtCtrl.camera.getRdtListeners().size() && i<this.rdtCtrl.camera.getRdtListeners().size(); i++) {
					listener = this.rdtCtrl.camera.getRdtListeners().get(i);
					LogUtils.I("RDTCtrl", "[ThreadRDTCreate]-listener = " + listener);
					if (listener != null) {
						listener.onCreateRDTResp(
							this.rdtCtrl.camera, this.rdtCtrl.rdtId);
					}
				}
			}
		} else {
			LogUtils.E("RDTCtrl", "[ThreadRDTCreate]-mSID = " +
				this.rdtCtrl.camera.getSessionId());
			InterfaceCtrl.SimpleIRegisterRDTListener listener = null;
			synchronized (this.rdtCtrl.camera.getRdtListeners()) {
				for (int i=0;
				  i<this.rdtCtrl.camera.getRdtListeners().size() && i<this.rdtCtrl.camera.getRdtListeners().size(); i++) {
					listener = this.rdtCtrl.camera.getRdtListeners().get(i);
					LogUtils.I("RDTCtrl", "[ThreadRDTCreate]-listener = " + listener);
					if (listener != null) {
						listener.onConnectIOTCError(
							this.rdtCtrl.camera, this.rdtCtrl.camera.getSessionId());
					}
				}
			}
		}
	}
}
