/*
 * Bounded FIFO of AVFrames shared between threads, with every method synchronized on the queue. A
 * separate counter tracks the frame count. When the count exceeds maxSize, enqueue discards the
 * head frame plus any non-I-frames after it, up to the next I-frame, so playback resumes at a key
 * frame.
 */
package com.tutk.IOTC;

import com.tutk.utils.LogUtils;

import java.util.LinkedList;

public class FrameQueue {

    private final String tag = FrameQueue.class.getSimpleName();
	public volatile LinkedList<AVFrame> frames = new LinkedList<AVFrame>();
	private volatile int size = 0;
	private volatile int maxSize = 1500;

	public synchronized void setMaxSize(int length) {
		maxSize = length;
	}

	public synchronized void clear() {
		if(!frames.isEmpty()) {
			frames.clear();
		}
		size = 0;
	}

	public synchronized AVFrame dequeue() {
		if (size == 0)
			return null;
		else {
			AVFrame frm = frames.removeFirst();
			size--;
			return frm;
		}
	}

	public synchronized int getSize() {
		return size;
	}

	public synchronized void enqueue(AVFrame frame) {
		// The test is strictly greater-than, so with the default 1500 the first trim happens on
		// the 1502nd enqueue. The new frame is always appended afterwards.
		if(size > maxSize) {
			boolean first = true;
			while(!frames.isEmpty()) {
				AVFrame vf = frames.get(0);
				if(first) {
					if (vf.isIFrame()) {
						LogUtils.I(tag, "drop I frame");
					} else {
						LogUtils.I(tag, "drop p frame");
					}
					frames.removeFirst();
					size--;
				} else {
					if(vf.isIFrame()) {
						break;
					} else {
						LogUtils.I(tag, "drop p frame");
						frames.removeFirst();
						size--;
					}
				}
				first = false;
			}
		}

		frames.addLast(frame);
		size++;
	}
}
