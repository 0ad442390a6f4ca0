package com.garnevan.aicamera.base;

import java.net.URI;
import java.util.Arrays;
import java.util.List;

/**
 * Server addresses. setServerIPAddress picks the host chosen at login (or register); every request URL,
 * the MQTT broker and the address put into the pairing QR code follow it.
 */
public class BaseUrl {
    // Run settings: -Daicamera.server=http://127.0.0.1:18080 replaces the HTTP base URL, -Daicamera.mqtt=tcp://127.0.0.1:1883 the MQTT URL.
    private static final String PROP_SERVER = "aicamera.server";
    private static final String PROP_MQTT = "aicamera.mqtt";
    /** The login screen's first server, used while nothing has been chosen. */
    private static final String DEFAULT_IP = "203.0.113.10";
    /** The china_one addresses of the login and register pickers; the other regions are the Amazon servers. */
    private static final List<String> CHINA_SERVERS = Arrays.asList("203.0.113.30", "203.0.113.2");

    /** Download states of alarm clips (set on the beans with setStatus). */
    public static final String down = "down";
    public static final String nodown = "nodown";

    public static String sIPAddress;
    public static String sServerUrl;
    public static String sMqttUrl;
    public static String sQRCodeUrl;
    public static String userName = "app";
    public static String password = "app";

    static {
        setServerIPAddress(null);
    }

    public static void setServerIPAddress(String ipAddress) {
        sIPAddress = isEmpty(ipAddress) ? DEFAULT_IP : ipAddress.trim();
        String server = System.getProperty(PROP_SERVER);
        String mqtt = System.getProperty(PROP_MQTT);
        sServerUrl = isEmpty(server) ? "http://" + sIPAddress : trimSlash(server.trim());
        sMqttUrl = isEmpty(mqtt) ? "tcp://" + sIPAddress + ":1883" : mqtt.trim();
        String host = null;
        try {
            host = URI.create(sServerUrl).getHost();
        } catch (IllegalArgumentException ignored) {
        }
        sQRCodeUrl = host == null ? sIPAddress : host;
    }

    public static boolean isAmazonServer() {
        return !CHINA_SERVERS.contains(sIPAddress);
    }

    public static String getUrl(String path) {
        return sServerUrl + path;
    }

    /**
     * URL of a picture stored by the server: ip is the host the server names for it (empty = the API host),
     * userFile selects the folder of uploaded pictures (alarms, faces, shared photos) over the store icons.
     */
    public static String getImageUrl(String ip, String name, boolean userFile) {
        String base;
        if (isEmpty(ip) || !isEmpty(System.getProperty(PROP_SERVER))) {
            base = sServerUrl;
        } else {
            base = trimSlash(ip.contains("://") ? ip : "http://" + ip);
        }
        return base + (userFile ? "/upload/" : "/icon/") + name;
    }

    /** A new face id for a camera: its device id plus the creation time, unique per camera. */
    public static String getFld(String deviceId) {
        return deviceId + System.currentTimeMillis();
    }

    private static boolean isEmpty(String s) {
        return s == null || s.trim().isEmpty();
    }

    private static String trimSlash(String s) {
        return s.endsWith("/") ? s.substring(0, s.length() - 1) : s;
    }
}
