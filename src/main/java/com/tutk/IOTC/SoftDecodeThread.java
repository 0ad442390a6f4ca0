/*
 * Thread that, when started, logs the owner's AV channel and stops the display of the owner's
 * video monitor.
 */
package com.tutk.IOTC;

import com.tutk.utils.LogUtils;

class SoftDecodeThread extends Thread {

   final MediaDecodeThread owner;

   SoftDecodeThread(MediaDecodeThread owner) {
      this.owner = owner;
   }

   public void run() {
      super.run();
      LogUtils.E(this.owner.debugTag, "AVChannel:" + this.owner.videoMonitor.getmAVChannel() + ",MediaDecodeThread 切软解");
      this.owner.videoMonitor.stopDisplay();
   }
}
