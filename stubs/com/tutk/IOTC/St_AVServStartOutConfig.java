/* Stand-in for the camera SDK's avServStartEx output struct (the app reads none of it). */
package com.tutk.IOTC;

public class St_AVServStartOutConfig {
}
