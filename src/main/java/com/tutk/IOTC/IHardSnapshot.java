package com.tutk.IOTC;

/**
 * Snapshot hook of a channel. The view gets callBackGetSnapshot for each decoded frame; the decode
 * threads ask hardSnapshot to write the current picture as JPEG. Only a holder that has the picture
 * (Camera's wrapper around a bound VideoMonitor) can do that, so the default refuses.
 */
public interface IHardSnapshot {
    void callBackGetSnapshot(byte[] yuvData, int dataLength);

    default boolean hardSnapshot(String path, long maxBytes, int width, int height) {
        return false;
    }
}
