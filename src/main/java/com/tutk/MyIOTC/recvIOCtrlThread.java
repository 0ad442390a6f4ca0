/*
 * Performs a single receive of one IOCtrl message on the camera's current AV channel and hands it
 * to every registered listener. run returns without receiving when the session id or AV index is
 * negative. The stop method blocks until run has returned.
 */
package com.tutk.MyIOTC;

import com.tutk.IOTC.AVAPIs;

public class recvIOCtrlThread extends Thread{

    private boolean recvIOCtrlThreadRun = false;
    private MyCamera camera;


    public recvIOCtrlThread(MyCamera camera){
        this.camera = camera;
    }
    @Override
    public void run() {
        super.run();
        recvIOCtrlThreadRun = true;
        int[] IOCtrlType = { 0 };
        byte[] IOCtrlBuf = new byte[1024];

        if (camera != null) {
            camera.getmIOTCListeners();
            int sessionId = camera.getmSID();
            if(sessionId<0) return;
            int avIndex = camera.getmAVIndex();
            if( avIndex< 0) return;
            int ret;
            // Timeout 0 with a 1024-byte buffer; a negative return dispatches nothing, and every
            // listener gets the same buffer instance and type value.
            if ((ret = AVAPIs.avRecvIOCtrl(avIndex, IOCtrlType, IOCtrlBuf, IOCtrlBuf.length, 0)) >= 0) {
                for(int i = 0;i < camera.getmIOTCListeners().size();i++){
                    ((MyIRegisterIOTCListener) camera.getmIOTCListeners().get(i)).receiveIOCtrlData(camera, avIndex, IOCtrlType[0], IOCtrlBuf);
                }
            }
        }
    }
    /**
     * 停止接收IOCtrl协议数据线程
     */
    public void setRecvIOCtrlThreadStop() {
        recvIOCtrlThreadRun = false;
        try {
            join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }
}
