/*
 * Stand-in for one RDT channel of the camera SDK's native layer: a reliable byte stream between the
 * app and a simulated camera on one IOTC channel of a session.
 */
package com.tutk.IOTC.sim;

import java.util.Arrays;

public class SimRdt {
    public final SimSession session;
    public final int channel;
    private byte[] toApp = new byte[0];
    private int readPos;

    public SimRdt(SimSession session, int channel) {
        this.session = session;
        this.channel = channel;
    }

    /** The camera's side: bytes it sends to the app (called with SimSession.LOCK held). */
    void send(byte[] data) {
        byte[] b = Arrays.copyOf(toApp, toApp.length + data.length);
        System.arraycopy(data, 0, b, toApp.length, data.length);
        toApp = b;
        SimSession.LOCK.notifyAll();
    }

    public int available() {
        return toApp.length - readPos;
    }

    /** The app's side: up to max bytes already received. */
    public int read(byte[] buf, int max) {
        int n = Math.min(max, available());
        System.arraycopy(toApp, readPos, buf, 0, n);
        readPos += n;
        return n;
    }

    /** The app's side: bytes written to the camera. */
    public void write(byte[] data) {
        session.camera.onRdt(this, data);
    }
}
