/* Stand-in for the camera SDK's RDT status struct (RDT_Status_Check; the app reads none of it). */
package com.tutk.IOTC;

public class St_RDT_Status {
}
