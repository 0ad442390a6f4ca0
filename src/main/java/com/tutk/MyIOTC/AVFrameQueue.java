package com.tutk.MyIOTC;

import java.util.LinkedList;

/**
 * Thread-safe FIFO of frames that the MP4 muxer drains through its frame callbacks.
 */
public class AVFrameQueue {
    private final LinkedList<MyAVFrame> frames = new LinkedList<>();

    public synchronized int getCount() {
        return frames.size();
    }

    public synchronized MyAVFrame removeHead() {
        return frames.isEmpty() ? null : frames.removeFirst();
    }
}
