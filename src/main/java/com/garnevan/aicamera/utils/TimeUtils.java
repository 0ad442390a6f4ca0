package com.garnevan.aicamera.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/** Server times come as "yyyy-MM-dd HH:mm:ss" with an optional fraction ("2020-01-01 12:34:56.0"). */
public class TimeUtils {
    private static final String PATTERN = "yyyy-MM-dd HH:mm:ss";

    /** Today as yyyy-MM-dd. */
    public static String getNowTime() {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
    }

    /** The server time without its fraction of a second. */
    public static String getMyDate(String time) {
        if (time == null) {
            return null;
        }
        int dot = time.indexOf('.');
        return (dot > 0 ? time.substring(0, dot) : time).trim();
    }

    /** Milliseconds since the epoch of a yyyy-MM-dd HH:mm:ss time, as text ("" when unreadable). */
    public static String dateToStamp(String time) {
        Date date = parse(time);
        return date == null ? "" : String.valueOf(date.getTime());
    }

    /** YEAR, MONTH (1-12), DAY, HOUR, MIN, SECOND of each comma-separated time. */
    public static List<Map<String, Integer>> getTimes(String times) {
        List<Map<String, Integer>> list = new ArrayList<>();
        if (times == null) {
            return list;
        }
        for (String time : times.split(",")) {
            Date date = parse(getMyDate(time));
            if (date == null) {
                continue;
            }
            Calendar c = Calendar.getInstance();
            c.setTime(date);
            Map<String, Integer> map = new HashMap<>();
            map.put("YEAR", c.get(Calendar.YEAR));
            map.put("MONTH", c.get(Calendar.MONTH) + 1);
            map.put("DAY", c.get(Calendar.DAY_OF_MONTH));
            map.put("HOUR", c.get(Calendar.HOUR_OF_DAY));
            map.put("MIN", c.get(Calendar.MINUTE));
            map.put("SECOND", c.get(Calendar.SECOND));
            list.add(map);
        }
        return list;
    }

    private static Date parse(String time) {
        try {
            return time == null ? null : new SimpleDateFormat(PATTERN, Locale.US).parse(time);
        } catch (ParseException e) {
            return null;
        }
    }
}
