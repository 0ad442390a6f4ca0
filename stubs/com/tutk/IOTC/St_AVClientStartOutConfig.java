/* Stand-in for the camera SDK's avClientStartEx output struct (the app reads none of it). */
package com.tutk.IOTC;

public class St_AVClientStartOutConfig {
}
