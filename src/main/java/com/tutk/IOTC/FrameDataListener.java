/*
 * Turns camera frame callbacks into state changes and queued work on one VideoMonitor. The
 * software path sets the monitor's decode flags and tells its listener once that the channel is
 * ready. The MediaCodec path drops frames from other channels and picks a decoder type when the
 * monitor is stopped. It also counts frames in windows of about two seconds and queues each frame
 * for the monitor to decode.
 */
package com.tutk.IOTC;

import com.tutk.IOTC.camera.InterfaceCtrl;
import com.tutk.utils.LogUtils;

class FrameDataListener extends InterfaceCtrl.SimpleIRegisterIOTCListener{
    final VideoMonitor monitor;
    FrameDataListener(VideoMonitor monitor) {
        this.monitor = monitor;
    }

    @Override
    public void receiveFrameData(Camera camera, int avChannel, int avFrameCount,
                                 int avFrameSize, boolean isIframe) {
        if (!monitor.runSoftwareDecode) {
            monitor.runSoftwareDecode = true;
        }
        if (!monitor.startDecode) {
            monitor.startDecode = true;
        }
        // The decoding flag gates the readiness callback, so monitorIsReady fires on the first
        // frame seen while the flag is clear, not on every frame.
        if (!monitor.decoding) {
            monitor.decoding = true;
            if (null != monitor.getSimpleMonitorListener()) {
                monitor.getSimpleMonitorListener().monitorIsReady(monitor.getmAVChannel(), true);
            }
        }
    }

    @Override
    public void receiveFrameDataForMediaCodec(Camera camera, int avChannel, byte[] buf,
                                              int frameinfosize, int avFrameSize, byte[] averror, boolean isIframe, int codecId) {
        // The monitor shows a single channel, so frames for any other channel are logged and
        // discarded.
        if(monitor.avChannel != avChannel)  {
            LogUtils.E("VideoMonitor","[receiveFrameDataForMediaCodec]-mAvChannel != avChannel UID: "+ camera.getmDevUID() + ", this.mAvChannel: " +
                    monitor.avChannel + ", avChannel:" + avChannel);
            return;
        }

        if(monitor.stopped) {
        	// Pick the decoder mime type from the codec id; codecs 76, 79, 81 and 82 stop the display instead
        	switch (codecId) {
			case 80:
				monitor.mimeType = "video/hevc";
				break;
			case 76:
			case 79:
				// These codecs stop the display and drop the frame; stopped stays true, so the
				// next frame goes through this choice again.
				monitor.stopDisplay();
				return;
			case 81:
			case 82:
				monitor.stopDisplay();
				return;
			default:
				monitor.mimeType = "video/avc";
				break;
			}
        	// Clearing stopped before initMediaDecode means the decoder is built once per stop,
        	// and clearing runSoftwareDecode moves decoding to this MediaCodec path.
        	monitor.stopped = false;
            monitor.runSoftwareDecode = false;
        	monitor.initMediaDecode();
        }
        
        // When more than 2000 ms have passed since the last window began, the count moves to
        // snapshotIndex and a new window starts. For example, at 15 frames per second
        // snapshotIndex holds about 30.
        if((System.currentTimeMillis() - monitor.lastFrameTime) > 2000) { 
        	monitor.snapshotIndex = monitor.snapshotCount;
        	monitor.snapshotCount = 0;
        	monitor.lastFrameTime = System.currentTimeMillis();
        }
        monitor.snapshotCount += 1;
        AVFrame frame = new AVFrame(avFrameSize, (byte)0, averror, buf, frameinfosize);
        frame.receiveTime = System.currentTimeMillis();
        
        monitor.enqueueFrame(frame);
    }
}
