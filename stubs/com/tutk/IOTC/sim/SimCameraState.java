/*
 * Stand-in for a camera's settings as its firmware keeps them: one state object per simulated
 * camera, changed by the text commands the app sends (IOCtrl 800 and MQTT /SUB/<uid>) and reported
 * as the status JSON the app reads into bean.DeviceOnline.
 */
package com.tutk.IOTC.sim;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

public class SimCameraState {
    private static final String[] UISPC = {"LUMI", "CONT", "SATU", "FV", "FH"};
    private final Map<String, String> values = new LinkedHashMap<>();
    private final String uid;

    public SimCameraState(String uid) {
        this.uid = uid;
        reset();
    }

    /** Factory settings. The keys are those of bean.DeviceOnline, plus ALARM, PAN, the areas and TIMEZONE once set. */
    public synchronized void reset() {
        String[] kv = {"UID", uid, "STATE", "ONLINE", "YSGN", "0", "DEFE", "0", "LUMI", "50", "CONT", "50",
                "SATU", "50", "AUDIO", "0", "FV", "0", "FH", "0", "LED", "1", "VER", "20200601", "RES", "720",
                "PT", "0", "FC", "0", "SD_STATE", "1", "NFS", "0", "UTIME", "0", "RECORDTIME", "30",
                "RTSP", "rtsp://admin@127.0.0.1/live/" + uid, "CARSDEFE", "0", "PETSDEFE", "0",
                "USNWYJ_SHOW", "0", "UWPJK_SHOW", "0", "SET_ENCODE_H265", "0", "SET_LAN_MODE", "0", "OTA", "0",
                "ENNAME", "", "CNNAME", "", "ALARM", "0", "PAN", "0", "UWPJK_RECTANGLE", "", "USNWYJ_POLYGON", "",
                "CRIMINAL", "", "FACES", ""};
        values.clear();
        for (int i = 0; i < kv.length; i += 2) {
            values.put(kv[i], kv[i + 1]);
        }
    }

    public synchronized String get(String key) {
        return values.get(key);
    }

    public synchronized void set(String key, String value) {
        values.put(key, value);
    }

    public int getInt(String key) {
        try {
            return Integer.parseInt(get(key));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * Applies one text command. Returns the reply text: the status JSON after the change,
     * {"FACE_REPLY":"<fId>"} for a face upload, or null for a command the firmware does not know.
     */
    public synchronized String apply(String command) {
        try {
            return applyLocked(command);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private String applyLocked(String command) {
        String[] a = command.trim().split(",", -1);
        String v = a.length > 1 ? a[1] : "";
        String rest = command.indexOf(',') < 0 ? "" : command.substring(command.indexOf(',') + 1);
        switch (a[0]) {
            case "CHECK":
            case "RECON":
            case "FORMAT_SDCARD":
                break;
            case "RESET_ALL":
                reset();
                break;
            case "TURNOFF_LED":
                values.put("LED", "0".equals(v) ? "1" : "0");
                break;
            case "SETRECORDTIME":
                values.put("RECORDTIME", v);
                break;
            case "UTIME": // working hours "HH:mm-HH:mm", or "0" for all day
            case "TIMEZONE": // "GMT+hh:mm"
                values.put(a[0], v);
                break;
            case "TURNOFF_AUDIO":
                values.put("AUDIO", v);
                break;
            case "FORCE_RGB":
                values.put("FC", v);
                break;
            case "PTZ_TRACK":
                values.put("PT", v);
                break;
            case "CHANGE_RESOLUTION":
                values.put("RES", v);
                break;
            case "SET_ENCODE_H265":
            case "SET_LAN_MODE":
            case "UWPJK_SHOW":
            case "USNWYJ_SHOW":
                values.put(a[0], v);
                break;
            case "UISPC":
                int i = Integer.parseInt(v);
                if (i >= 0 && i < UISPC.length && a.length > 2) {
                    values.put(UISPC[i], a[2]);
                }
                break;
            case "UGNKG":
                values.put("YSGN", v);
                break;
            case "START_DEFENCES":
            case "CANCEL_DEFENCES":
                values.put("DEFE", a[0].startsWith("START") ? "1" : "0");
                break;
            case "START_PETSDEFE":
            case "CANCEL_PETSDEFE":
                values.put("PETSDEFE", a[0].startsWith("START") ? "1" : "0");
                break;
            case "START_CARSDEFE":
            case "CANCEL_CARSDEFE":
                values.put("CARSDEFE", a[0].startsWith("START") ? "1" : "0");
                break;
            case "ALARM":
                values.put("ALARM", "1".equals(values.get("ALARM")) ? "0" : "1");
                break;
            case "UYTKZ":
                // Pans (steps + 1) positions left or right, within -10..10.
                int pan = getInt("PAN") + ("L".equals(a.length > 2 ? a[2] : "") ? -1 : 1) * (Integer.parseInt(v) + 1);
                values.put("PAN", String.valueOf(Math.max(-10, Math.min(10, pan))));
                break;
            case "UWPJK_RECTANGLE":
            case "USNWYJ_POLYGON":
            case "CRIMINAL":
                values.put(a[0], rest);
                break;
            case "NFS":
                values.put("NFS", "ON".equals(v) && a.length > 2 ? a[2] : "0");
                break;
            case "SYS_UPDATE":
                values.put("VER", v);
                values.put("OTA", "1");
                break;
            case "MAGIC_LOADMEDOL":
                if (a.length > 4) {
                    values.put("ENNAME", a[3]);
                    values.put("CNNAME", a[4]);
                }
                break;
            case "FACE_LIST":
                values.put("FACES", a.length > 2 ? command.substring(command.indexOf(',', command.indexOf(',') + 1) + 1) : "");
                break;
            case "URLZP_DELETEFACE":
                values.put("FACES", removeFace(values.get("FACES"), v));
                break;
            case "URLZP_FACEFEATURE":
                String faces = removeFace(values.get("FACES"), v);
                values.put("FACES", faces.isEmpty() ? "\"" + v + "\"" : faces + ",\"" + v + "\"");
                return "{\"FACE_REPLY\":\"" + v + "\"}";
            default:
                return null;
        }
        return statusJson();
    }

    private static String removeFace(String faces, String fId) {
        StringBuilder b = new StringBuilder();
        for (String f : faces.split(",")) {
            if (!f.isEmpty() && !f.equals("\"" + fId + "\"") && !f.equals(fId)) {
                b.append(b.length() > 0 ? "," : "").append(f);
            }
        }
        return b.toString();
    }

    /** The status report: every value as a JSON string (the DeviceOnline shape). */
    public synchronized String statusJson() {
        return new JSONObject(values).toString();
    }

    /** The factory-reset report, {"UID":..,"EVENT":"resetALL","success":"1"}. */
    public String resetJson() {
        try {
            return new JSONObject().put("UID", uid).put("EVENT", "resetALL").put("success", "1").toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
