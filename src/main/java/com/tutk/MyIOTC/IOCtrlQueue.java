package com.tutk.MyIOTC;

import java.util.LinkedList;

/**
 * FIFO of IO control commands waiting for MyCamera's sendIOCtrlThread; every method locks the
 * queue, so producers and the sending thread can share it.
 */
public class IOCtrlQueue {
    private final LinkedList<IOCtrlSet> queue = new LinkedList<>();

    public synchronized void Enqueue(int avIndex, int type, byte[] data) {
        queue.addLast(new IOCtrlSet(avIndex, type, data));
    }

    /**
     * Returns null when the queue is empty.
     */
    public synchronized IOCtrlSet Dequeue() {
        return queue.isEmpty() ? null : queue.removeFirst();
    }

    public synchronized boolean isEmpty() {
        return queue.isEmpty();
    }

    public synchronized void removeAll() {
        queue.clear();
    }

    public static class IOCtrlSet {
        public int IOCtrlIndex;
        public int IOCtrlType;
        public byte[] IOCtrlBuf;

        public IOCtrlSet(int index, int type, byte[] buf) {
            IOCtrlIndex = index;
            IOCtrlType = type;
            IOCtrlBuf = buf;
        }
    }
}
