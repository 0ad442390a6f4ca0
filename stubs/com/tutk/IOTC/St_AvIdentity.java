/* Stand-in for the camera SDK's AV identity struct (passed to avIdentityArrayRequestFn only). */
package com.tutk.IOTC;

public class St_AvIdentity {
}
