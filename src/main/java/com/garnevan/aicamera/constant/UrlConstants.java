/*
 * Fixed request-parameter names plus one parameter value, "android"; each static final String is
 * inlined where it is used, so the spelling and case here are exactly what those sites use.
 */
package com.garnevan.aicamera.constant;

public class UrlConstants {
    public static final String URL_PARAMS_KEY_TO = "to";
    /** 用户id */
    public static final String URL_PARAMS_KEY_USERID = "userId";
    /** 客户端使用的版本号 */
    public static final String URL_PARAMS_KEY_USEVERSIONNO = "useVersionNo";
    public static final String URL_PARAMS_KEY_VERSION_TYPE = "versionType";
    public static final String URL_PARAMS_KEY_SYSTYPE = "sysType";
    public static final String URL_PARAMS_KEY_PHONENUMBER = "phoneNumber";
    public static final String URL_PARAMS_KEY_TIMESTAMP = "timeStamp";
    public static final String URL_PARAMS_KEY_SIGN = "sign";

    public static final String URL_PARAMS_KEY_PUSH_REGISTER_ID = "registerId";

    public static final String URL_PARAMS_VALUE_ANDROID = "android";

}
