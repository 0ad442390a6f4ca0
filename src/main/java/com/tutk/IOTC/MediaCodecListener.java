package com.tutk.IOTC;

/**
 * Listener type that InterfaceCtrl.IMonitor.setMediaCodecListener takes (not the nested
 * InterfaceCtrl.MediaCodecListener); no monitor calls back through it yet.
 */
public interface MediaCodecListener {
}
