/* Stand-in for the camera SDK's IOTC session info struct: only the connection mode the app reads. */
package com.tutk.IOTC;

public class St_SInfo {
    /** 0: peer to peer, 1: relay, 2: LAN. */
    public byte Mode;
}
