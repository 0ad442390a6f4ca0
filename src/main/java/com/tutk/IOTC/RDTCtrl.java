package com.tutk.IOTC;

import java.io.File;

/**
 * State of one RDT transfer on a camera's session, shared by ConnectRDTRunnable (create) and
 * DownloadRunnable (read into buffer, then write to filePath).
 */
class RDTCtrl {
    final Camera camera;
    int rdtId = -1;
    int readTimeout = 10000;
    int createTimeout = 10000;
    int chunkSize = 1024;
    int totalSize;
    int remaining;
    int downloadResult;
    volatile boolean downloading;
    byte[] chunk;
    byte[] buffer;
    File filePath;

    RDTCtrl(Camera camera) {
        this.camera = camera;
    }
}
