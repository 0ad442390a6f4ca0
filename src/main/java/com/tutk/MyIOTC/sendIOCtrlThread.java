/*
 * Drains the camera's IOCtrl queue on a background thread, sending each queued command over the
 * current AV channel. Nothing is sent if the session id or AV index is negative, or if the queue
 * is already empty when run starts. sendIOCtrlThreadStop blocks until run returns.
 */
package com.tutk.MyIOTC;

import android.util.Log;

import com.tutk.IOTC.AVAPIs;

public class sendIOCtrlThread extends Thread{

    private boolean sendIOCtrlThreadRun = false;
    private MyCamera camera;

    public sendIOCtrlThread(MyCamera camera){

        this.camera = camera;
    }

    @Override
    public void run() {
        super.run();
        sendIOCtrlThreadRun = true;
        if (camera != null) {
            camera.getmIOTCListeners();
            int sid=camera.getmSID();

            if(sid>=0){
                int avIndex = camera.getmAVIndex();
                if (avIndex >= 0) {

                    if(camera.getIOCtrlQueue().isEmpty())
                        return;
                    IOCtrlQueue.IOCtrlSet set;

                    // The loop ends when Dequeue returns null or the queue is empty after a send,
                    // so commands queued while sending are also sent.
                    do{
                        set = camera.getIOCtrlQueue().Dequeue();
                        if (set == null){
                            break;
                        }
                        Log.i("sendIOCtrlThread", ">>>>>>>>> to send command is:"+String.valueOf(set.IOCtrlType));
                        int result = AVAPIs.avSendIOCtrl(avIndex,  set.IOCtrlType, set.IOCtrlBuf, set.IOCtrlBuf.length);
                        // A result of zero or less triggers exactly one retry; the retry's result
                        // is only logged and the command is not requeued.
                        if(result <= 0){
                            result = AVAPIs.avSendIOCtrl(avIndex,  set.IOCtrlType, set.IOCtrlBuf, set.IOCtrlBuf.length);
                        }
                        Log.i("sendIOCtrlThread", ">>>>>>>>> send command result is:"+String.valueOf(result));
                    }while(!camera.getIOCtrlQueue().isEmpty());
                }
            }
        }
    }

    public void sendIOCtrlThreadStop() {
        sendIOCtrlThreadRun = false;
        try {
            join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }
}
