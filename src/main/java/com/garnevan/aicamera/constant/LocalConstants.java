/*
 * Holds string constants whose literal values act as fixed keys, loosely grouped: server and
 * region settings, account and stream details, live-view drawing prompts, and short uppercase
 * device setting names. As static final Strings they are inlined where used, so the exact spelling
 * and case of each value, not the constant's name, is what other code matches on.
 */
package com.garnevan.aicamera.constant;

/**
 * 本地常量配置
 */
public class LocalConstants {
    /**
     * 服务器ID
     */
    public static final String SERVER_ID = "server_id";
    /**
     * 服务器IP地址
     */
    public static final String SERVER_IP_ADDRESS = "server_ip_address";
    /**
     * 时间区名字
     */
    public static final String TIME_ZONE_NAME = "timeZoneName";
    /**
     * 时区ID
     */
    public static final String TIME_ZONE_ID = "timeZoneId";
    /**
     * 国家名
     */
    public static final String COUNTRY_NAME = "countryName";

    public static final String COUNTRY_NAME_CN = "countryCodeCN";
    /**
     * 国家代码
     */
    public static final String COUNTRY_CODE = "countryCode";
    /**
     * 当前语言
     */
    public static final String CURRENT_LANGUAGE = "current_language";
    /**
     * 紧急联系电话
     */
    public static final String EMERGENCY_CONTACT_NUMBER = "emergency_contact_number";
    /**
     * Values here mix snake_case and camelCase, so a new key must copy the stored spelling
     * exactly; changing a value's case makes it a different key.
     */
    public static final String TUTK_ACC = "tutk_aac";
    public static final String TUTK_PWD = "tutk_pwd";
    public static final String RTSP_ADDRESS = "rtsp_address";
    public static final String DEVICE_ID = "deviceId";
    public static final String DEVICE_NAME = "deviceName";
    public static final String IMG_ADDRESS = "imgAddress";
    public static final String TIME = "time";
    public static final String START_TIME = "startTime";
    public static final String END_TIME = "endTime";
    public static final String STATUS = "status";
    public static final String CONTENT = "content";
    public static final String RECORDTIME = "record_time";
    /**
     * LAN_MODE and ENCODE_FORMAT keep uppercase values, unlike their snake_case neighbours; a
     * lowercase spelling would not match them.
     */
    public static final String LAN_MODE = "LAN_MODE";
    public static final String ENCODE_FORMAT = "ENCODE_FORMAT";
    /**
     * These three keys differ only in the area type named in the middle, so each stands for its
     * own entry and they cannot be swapped.
     */
    public static final String LIVE_VIEW_DRAW_PERSON_DETECTING_AREA_INSTRUCTION = "live_view_draw_person_detecting_area_instruction";
    public static final String LIVE_VIEW_DRAW_OBJECT_MONITORING_AREA_INSTRUCTION = "live_view_draw_object_monitoring_area_instruction";
    public static final String LIVE_VIEW_DRAW_GESTURE_AREA_INSTRUCTION = "live_view_draw_gesture_area_instruction";
    public static final String NICK_NAME = "nick_name";
    public static final String FCM_PUSH_TOKEN = "fcm_push_token";
    public static final String COVER_BITMAP = "cover_bitmap";
    public static final String DEVICE_UPDATE = "device_update";
    /**
     * 固件最新版本
     */
    public static final String FIRMWARE_LATEST_VERSION = "firmware_latest_version";

    /**
     * 固件版本类型
     */
    public static final String VERSION_TYPE = "version_type";
    public static final String COVER_UUID = "cover_uuid";
    public static final String COVER_UID = "cover_uid";
    public static final String COVER_CHANNEL = "cover_channel";
    public static final String IS_LIVE = "is_live";
    public static final String FRAGMENT_INDEX = "fragment_index";
    public static final String NOTIFICATION_EXTRA = "notification_extra";

    /**
     * Several values from here on equal DeviceInfo field names: sort, DEFE, CARSDEFE and PETSDEFE,
     * then VER, VO, FH, FV, PT, FC, LUMI, UTIME, SATU, CONT, NFS and LED below.
     */
    public static final String SORT = "sort";
    public static final String DEFE = "DEFE";
    public static final String CARSDEFE = "CARSDEFE";
    public static final String PETSDEFE = "PETSDEFE";

    public static final String VER = "VER";
    public static final String VO = "VO";
    public static final String FH = "FH";
    public static final String FV = "FV";
    public static final String PT = "PT";
    public static final String FC = "FC";

    /**
     * MUTE has no matching DeviceInfo field, and RTSP below is uppercase while the DeviceInfo
     * field is named rtsp.
     */
    public static final String MUTE = "MUTE";
    public static final String LUMI = "LUMI";
    public static final String UTIME = "UTIME";
    public static final String SATU = "SATU";
    public static final String CONT = "CONT";

    public static final String NFS = "NFS";
    public static final String LED = "LED";
    public static final String RTSP = "RTSP";

    /**
     * Camel-case values equal to the private articleMonitor and armingArea fields of DeviceInfo.
     */
    public static final String ARTICLEMONITOR = "articleMonitor";
    public static final String ARMINGAREA = "armingArea";

    /**
     * 没有网络盘错误标识符字串
     */
    public static final String NAS_NETWORK_DISK_ERROR_FLAG = "[err]";

}
