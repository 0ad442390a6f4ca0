package com.garnevan.aicamera.utils;

import java.util.Locale;
import java.util.TimeZone;

public class TimeZoneUtils {

    /** The current offset of a time zone id as GMT+hh:mm / GMT-hh:mm, e.g. "Asia/Shanghai" gives GMT+08:00. */
    public static String createGmtOffsetString(String timeZoneId) {
        int offsetMinutes = TimeZone.getTimeZone(timeZoneId).getOffset(System.currentTimeMillis()) / 60000;
        char sign = offsetMinutes < 0 ? '-' : '+';
        offsetMinutes = Math.abs(offsetMinutes);
        return String.format(Locale.US, "GMT%c%02d:%02d", sign, offsetMinutes / 60, offsetMinutes % 60);
    }
}
