/*
 * Wraps android.util.Log with verbose, debug, info, warning and error methods, each in four forms:
 * message only or with an explicit tag, and either with or without a Throwable. Every method is
 * gated by sIsDebug, a compile-time false constant, so as written no call reaches Log. The forms
 * without a tag build one from the prefix and the caller's class, method and line.
 */
package com.garnevan.aicamera.utils;

import android.text.TextUtils;
import android.util.Log;

/**
 * Log日志打印
 */
public class LogUtils {

    /**
     * 是否输出日志标志
     */
    private static final boolean sIsDebug = false;

    /**
     * 自定义Tag前缀
     */
    private static String sTagPrefix = "AICamera_log_";

    public static void setCustomTag(String logTag) {
        // An empty or null tag keeps the current prefix instead of clearing it.
        sTagPrefix = TextUtils.isEmpty(logTag) ? sTagPrefix : logTag;
    }

    /**
     * 自动生成Tag
     */
    private static String generateTag() {
        return generateTag("");
    }

    /**
     * 自动生成Tag
     */
    private static String generateTag(String suffix) {
        // Frame 0 is this method, 1 the no-argument generateTag, 2 the logging method such as d,
        // and 3 its caller. Calling this overload by any other path shifts the frames and names
        // the wrong caller.
        StackTraceElement caller = new Throwable().getStackTrace()[3];
        String caller_class_name = caller.getClassName();
        String caller_full_class_name = caller_class_name.substring(caller_class_name.lastIndexOf(".") + 1);
        String caller_simple_class_name = String.format("%s.%s(L:%d)", caller_full_class_name, caller.getMethodName(), caller.getLineNumber());

        return TextUtils.isEmpty(sTagPrefix) ? caller_simple_class_name : sTagPrefix + suffix + ":" + caller_simple_class_name;
    }

    public static void v(String msg) {
        // Because sIsDebug is final and false, this body never runs, and neither does the stack
        // walk in generateTag.
        if (sIsDebug) {
            Log.v(generateTag(), msg);
        }
    }

    public static void v(String tag, String msg) {
        if (sIsDebug) {
            Log.v(tag, msg);
        }
    }

    public static void v(String msg, Throwable tr) {
        if (sIsDebug) {
            Log.v(generateTag(), msg, tr);
        }
    }

    public static void v(String tag, String msg, Throwable tr) {
        if (sIsDebug) {
            Log.v(tag, msg, tr);
        }
    }

    public static void d(String msg) {
        if (sIsDebug) {
            Log.d(generateTag(), msg);
        }
    }

    public static void d(String tag, String msg) {
        if (sIsDebug) {
            Log.d(tag, msg);
        }
    }

    public static void d(String msg, Throwable tr) {
        if (sIsDebug) {
            Log.d(generateTag(), msg, tr);
        }
    }

    public static void d(String tag, String msg, Throwable tr) {
        if (sIsDebug) {
            Log.d(tag, msg, tr);
        }
    }

    public static void i(String msg) {
        if (sIsDebug) {
            Log.i(generateTag(), msg);
        }
    }

    public static void i(String tag, String msg) {
        if (sIsDebug) {
            Log.i(tag, msg);
        }
    }

    public static void i(String msg, Throwable tr) {
        if (sIsDebug) {
            Log.i(generateTag(), msg, tr);
        }
    }

    public static void i(String tag, String msg, Throwable tr) {
        if (sIsDebug) {
            Log.i(tag, msg, tr);
        }
    }

    public static void w(String msg) {
        if (sIsDebug) {
            Log.w(generateTag(), msg);
        }
    }

    public static void w(String tag, String msg) {
        if (sIsDebug) {
            Log.w(tag, msg);
        }
    }

    public static void w(String msg, Throwable tr) {
        if (sIsDebug) {
            Log.w(generateTag(), msg, tr);
        }
    }

    public static void w(String tag, String msg, Throwable tr) {
        if (sIsDebug) {
            Log.w(tag, msg, tr);
        }
    }

    public static void e(String msg) {
        if (sIsDebug) {
            Log.e(generateTag(), msg);
        }
    }

    public static void e(String tag, String msg) {
        if (sIsDebug) {
            Log.e(tag, msg);
        }
    }

    public static void e(String msg, Throwable tr) {
        if (sIsDebug) {
            Log.e(generateTag(), msg, tr);
        }
    }

    public static void e(String tag, String msg, Throwable tr) {
        if (sIsDebug) {
            Log.e(tag, msg, tr);
        }
    }
}
