/*
 * A background thread that sends the queued IO-control requests of one AV channel. It first waits
 * until the camera has a session and the channel has an AV index, then sends one type 0xff control
 * carrying a four-byte zero. After that it polls the channel's queue every 50 ms, sends each
 * request, passes the result to both listener lists and logs it. stopThread clears the run flag
 * and calls avSendIOCtrlExit on the current index so the loops can end.
 */
package com.tutk.IOTC;

import com.tutk.IOTC.camera.InterfaceCtrl;
import com.tutk.IOTC.camera.InterfaceCtrl.IRegisterIOTCListener;
import com.tutk.utils.LogUtils;

public class SendIOCtrlThread extends Thread {	
    /**
     * Volatile so that a write from stopThread on another thread is seen by both loops in run.
     */
    private volatile boolean running = true;
    private AVChannel avChannel = null;
    
    private Camera camera = null;
    
    private final String debugTag = "Debug_ThreadSendIOCtrl" + MediaDecodeThread.class.getSimpleName();
    private final String logTag = "IOTCamera_ThreadSendIOCtrl";
    private final String hexChars = "0123456789ABCDEF";
    
    public SendIOCtrlThread(AVChannel AVchannel, Camera mCamera) {
        super();
        
        this.avChannel = AVchannel;
        camera = mCamera;
    }

    /**
     * The flag is cleared before the library call, so once the call returns the loops in run stop.
     * When no index has been assigned yet, there is nothing to exit.
     */
    public void stopThread() {
        running = false;
        int avIndex = avChannel.getAVIndex();
        if (avIndex >= 0) {
            LogUtils.I(logTag, "avSendIOCtrlExit(" + avIndex + ")");
            AVAPIs.avSendIOCtrlExit(avIndex);
        }
    }

    @Override
    public void run() {
        LogUtils.I(logTag, "=====ThreadSendIOCtrl   start ===");
        
        if (null == camera) {
            LogUtils.E(logTag, "===ThreadSendIOCtrl mCamera==null exit===");
            return;
        }
        
        // Waits up to one second at a time on the session lock; a notify on that lock ends the
        // wait early, and a timeout simply re-checks both conditions.
        while (running) {
            boolean flag = camera.getSessionId() >= 0
                    && avChannel.getAVIndex() >= 0;
            if (flag)
                break;
            
            try {
                synchronized (camera.getSessionLock()) {
                    camera.getSessionLock().wait(1000);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        
        // Both conditions are checked again because stopThread may have run during the wait; the
        // first message uses type 0xff with the int 0 packed as four little-endian bytes.
        if (running) {
            if (camera.getSessionId() >= 0
                    && avChannel.getAVIndex() >= 0) {
                AVAPIs.avSendIOCtrl(avChannel.getAVIndex(), 0xff, Packet.intToByteArray_Little(0), 4);
                LogUtils.I(logTag, "avSendIOCtrl(" + avChannel.getAVIndex() + ", 0x" + Integer.toHexString(0xff) + ", " + bytesToHex(Packet.intToByteArray_Little(0),4) + ")");
            }
        }
        
        while (running) {
            int avIndex = avChannel.getAVIndex();

            boolean flag = camera.getSessionId() >= 0
                    && avIndex >= 0
                    && !avChannel.getIOCtrlQueue().isEmpty();
            // With no session, no index or an empty queue, the thread sleeps 50 ms and checks
            // again.
            if (!flag) {
                try {
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                continue;
            }
            
            IOCtrlQueue.IOCtrlRequest ioCtrlRequest = avChannel.getIOCtrlQueue().dequeue();
            // A request dequeued after stopThread has cleared the flag is dropped without being
            // sent, and a null from dequeue is skipped.
            if(running && ioCtrlRequest != null)
            {
	            int result = AVAPIs.avSendIOCtrl(avChannel.getAVIndex(), ioCtrlRequest.type, ioCtrlRequest.data, ioCtrlRequest.data.length);
	            int i;
	            // Every send result, including a negative one, goes to each listener in both lists
	            // before it is logged.
	            for (i = 0; i < camera.getIOTCListeners().size() && i < camera.getIOTCListeners().size(); i++)
	            {
	        		IRegisterIOTCListener l = camera.getIOTCListeners().get(i);
	        		l.debugIOCtrlData(camera, avChannel.getAVIndex(), ioCtrlRequest.type, result, ioCtrlRequest.data);
	        	}
	            
	            for(i = 0 ; i < camera.getSimpleIOTCListeners().size() && i < camera.getSimpleIOTCListeners().size() ; i ++) 
				{	
					InterfaceCtrl.SimpleIRegisterIOTCListener simpleIOTCListener = camera.getSimpleIOTCListeners().get(i);
					simpleIOTCListener.debugIOCtrlData(camera, avChannel.getAVIndex(), ioCtrlRequest.type, result, ioCtrlRequest.data);
				}
	            
	            if (result >= 0)
	                LogUtils.I(logTag, "avSendIOCtrl(" + avChannel.getAVIndex() + ", 0x" + Integer.toHexString(ioCtrlRequest.type) + ", " + bytesToHex(ioCtrlRequest.data,ioCtrlRequest.data.length) + ")  return " + result);
	            else LogUtils.E(logTag, "avSendIOCtrl failed : " + result);
            }
        }
        LogUtils.I(logTag, "===ThreadSendIOCtrl exit===");
    }
    
    /**
     * Writes each byte as two uppercase hex digits and a space, and stops after length bytes. For
     * example, {0x0A, (byte)0xFF} with length 2 gives "0A FF ". A null array gives null.
     */
    private String bytesToHex(byte[] bytes, int length) {
    	if(bytes == null)
    		return null;
    	
    	int i;
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        
        i = 0;
        for (byte b : bytes) {
            sb.append("0123456789ABCDEF".charAt((b & 0xF0) >> 4));
            sb.append("0123456789ABCDEF".charAt((b & 0x0F)));
            sb.append(" ");

            i ++;
            if(i >= length)
            	break;
        }
        return sb.toString();
    }
}
