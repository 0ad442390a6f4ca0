/*
 * Holds control requests, each made of a channel, a type and a payload, in first-in first-out
 * order. The enqueue, isEmpty, clear and dequeue methods all lock the queue instance.
 */
package com.tutk.IOTC;

import com.tutk.utils.LogUtils;

import java.util.LinkedList;

public class IOCtrlQueue {

   private final String tag = "TUTK_IOTCamera_IOCtrlQueue";
   LinkedList<IOCtrlQueue.IOCtrlRequest> queue = new LinkedList();

   public synchronized void enqueue(int channel, int type, byte[] data) {
      this.queue.addLast(new IOCtrlRequest(channel, type, data));
      int size = this.queue.size();
      LogUtils.I("TUTK_IOTCamera_IOCtrlQueue", "Send 'IOTYPE_USER_IPCAM_START' type:" + type + "   listData:" + size);
   }

   public synchronized boolean isEmpty() {
      return this.queue.isEmpty();
   }

   public synchronized void clear() {
      if (!this.queue.isEmpty()) {
         this.queue.clear();
      }

   }

   /**
    * Returns null rather than throwing when the queue is empty, so callers can poll in a loop.
    */
   public synchronized IOCtrlQueue.IOCtrlRequest dequeue() {
      return this.queue.isEmpty() ? null : (IOCtrlQueue.IOCtrlRequest)this.queue.removeFirst();
   }

   public class IOCtrlRequest {

      public int channel;

      public int type;

      public byte[] data;

      public IOCtrlRequest(int channel, int type, byte[] data) {
         this.channel = channel;
         this.type = type;
         this.data = data;
      }
   }
}
