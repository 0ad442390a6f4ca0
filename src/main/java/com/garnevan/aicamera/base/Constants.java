package com.garnevan.aicamera.base;

public class Constants {
    /** Account and default password of the camera's AV server login. */
    public static final String DEVICE_NAME = "admin";
    public static final String DEVICE_PWD = "admin";
    /** A face whose alarms are notified (FOCUS) or not (NO_FOCUS), as the server's flag. */
    public static final int FOCUS = 1;
    public static final int NO_FOCUS = 0;
    /** Live-view sound state: 5 = sound on, 6 = muted. */
    public static int CHOOSE = 5;
}
