package com.tutk.MyIOTC;

/**
 * One encoded frame waiting in an AVFrameQueue for the MP4 muxer.
 */
public class MyAVFrame {
    public byte[] frmData;

    public int getFrmSize() {
        return frmData == null ? 0 : frmData.length;
    }
}
