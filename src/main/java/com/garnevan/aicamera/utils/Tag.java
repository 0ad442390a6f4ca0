/*
 * Constant tag strings shared across the program, one per subsystem name.
 */
package com.garnevan.aicamera.utils;

public class Tag {

    public static final String TUTK = "Tutk";
    public static final String NETWORK = "Network";
}
