/*
 * Declares a package-private class with no fields, methods or behavior.
 */
package com.tutk.IOTC;

class EmptyHolder {
}
