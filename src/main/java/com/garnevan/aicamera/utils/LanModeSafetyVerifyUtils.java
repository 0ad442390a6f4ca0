/*
 * Keeps the current user's local gesture and fingerprint verification settings as one JSON record
 * per user in a private SharedPreferences file, keyed by the USERUID value as a string. Each
 * setter reads the stored record through getLocalSafetyVerifyInfo, or starts a blank one if none
 * is stored. It changes only its own fields and writes the whole record back with apply, so fields
 * set by the other setters are kept. Getters read the same record and return empty, false or 0
 * when nothing is stored. Lockout times are stored as absolute deadlines and read back as the
 * milliseconds left.
 */
package com.garnevan.aicamera.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.garnevan.aicamera.bean.LocalSafetyVerifyInfo;

public class LanModeSafetyVerifyUtils {
    private static final String PREFERENCE_FILE_NAME = "LocalSafetyVerifyInfo";

    /**
     * Appends the decimal form of each element with no separator, so {1, 2, 3} becomes "123"; a
     * null array gives an empty string. saveGestureInfo stores this text as the gesture.
     */
    public static String convertPassword(int[] password) {
        if (password == null)
            return "";

        StringBuilder stringBuilder = new StringBuilder();
        for (int item : password) {
            stringBuilder.append(item);
        }

        return stringBuilder.toString();
    }

    /**
     * Loads the record stored under the current USERUID. It returns null when nothing or an empty
     * string is stored, which is also the state clearAllInfo leaves, and callers treat null as "no
     * settings yet".
     */
    private static LocalSafetyVerifyInfo getLocalSafetyVerifyInfo(Context context) {
        int userFlag = UtilSharedPreference.getIntValue(context, "USERUID");
        SharedPreferences preferences = context.getSharedPreferences(PREFERENCE_FILE_NAME, Context.MODE_PRIVATE);
        String info = preferences.getString(String.valueOf(userFlag), "");
        if (TextUtils.isEmpty(info))
            return null;

        return new Gson().fromJson(info, LocalSafetyVerifyInfo.class);
    }

    public static void saveGestureInfo(Context context, int[] gesture) {
        int userFlag = UtilSharedPreference.getIntValue(context, "USERUID");
        LocalSafetyVerifyInfo localSafetyVerifyInfo = getLocalSafetyVerifyInfo(context);
        if (localSafetyVerifyInfo == null)
            localSafetyVerifyInfo = new LocalSafetyVerifyInfo();

        // A null gesture turns gesture verification off and blanks the stored gesture but keeps
        // the ignore flag and the lockout deadline. A real gesture turns verification on, clears
        // the ignore flag and resets the gesture lockout to 0.
        if (gesture == null) {
            localSafetyVerifyInfo.setUserFlag(userFlag);
            localSafetyVerifyInfo.setGestureInfo("");
            localSafetyVerifyInfo.setOpenGgesture(false);
        } else {
            localSafetyVerifyInfo.setUserFlag(userFlag);
            localSafetyVerifyInfo.setGestureInfo(convertPassword(gesture));
            localSafetyVerifyInfo.setOpenGgesture(true);
            localSafetyVerifyInfo.setIgnoreGesture(false);
            localSafetyVerifyInfo.setGestureErrorResetTimeMillis(0);
        }

        // Writing under the same user key replaces the previous record. apply updates the
        // in-memory preferences at once and writes to disk in the background, so a read right
        // after sees the change.
        String jsonString = new Gson().toJson(localSafetyVerifyInfo);
        SharedPreferences.Editor editor = context.getSharedPreferences(PREFERENCE_FILE_NAME, Context.MODE_PRIVATE).edit();
        editor.putString(String.valueOf(userFlag), jsonString);
        editor.apply();
    }

    public static String getGestureInfo(Context context) {
        LocalSafetyVerifyInfo localSafetyVerifyInfo = getLocalSafetyVerifyInfo(context);
        if (localSafetyVerifyInfo == null)
            return "";

        return localSafetyVerifyInfo.getGestureInfo();
    }

    public static boolean isOpenGestureVerify(Context context) {
        LocalSafetyVerifyInfo localSafetyVerifyInfo = getLocalSafetyVerifyInfo(context);
        if (localSafetyVerifyInfo == null)
            return false;

        return localSafetyVerifyInfo.isOpenGgesture();
    }

    /**
     * Only the user id and the ignore flag change; the gesture, its on/off state and both
     * deadlines are carried over from the stored record.
     */
    public static void saveIgnoreGesture(Context context, boolean ignore) {
        int userFlag = UtilSharedPreference.getIntValue(context, "USERUID");
        LocalSafetyVerifyInfo localSafetyVerifyInfo = getLocalSafetyVerifyInfo(context);
        if (localSafetyVerifyInfo == null)
            localSafetyVerifyInfo = new LocalSafetyVerifyInfo();

        localSafetyVerifyInfo.setUserFlag(userFlag);
        localSafetyVerifyInfo.setIgnoreGesture(ignore);

        String jsonString = new Gson().toJson(localSafetyVerifyInfo);
        SharedPreferences.Editor editor = context.getSharedPreferences(PREFERENCE_FILE_NAME, Context.MODE_PRIVATE).edit();
        editor.putString(String.valueOf(userFlag), jsonString);
        editor.apply();
    }

    public static boolean isIgnoreGesture(Context context) {
        LocalSafetyVerifyInfo localSafetyVerifyInfo = getLocalSafetyVerifyInfo(context);
        if (localSafetyVerifyInfo == null)
            return false;

        return localSafetyVerifyInfo.isIgnoreGesture();
    }

    /**
     * Stores a deadline, not a duration: a resetTime of 30000 ms saved at clock 1000 stores 31000,
     * and getGestureErrorResetTimeMillis at clock 11000 then returns 20000.
     */
    public static void saveGestureErrorResetTime(Context context, long resetTime) {
        int userFlag = UtilSharedPreference.getIntValue(context, "USERUID");
        LocalSafetyVerifyInfo localSafetyVerifyInfo = getLocalSafetyVerifyInfo(context);
        if (localSafetyVerifyInfo == null)
            localSafetyVerifyInfo = new LocalSafetyVerifyInfo();

        localSafetyVerifyInfo.setUserFlag(userFlag);
        localSafetyVerifyInfo.setGestureErrorResetTimeMillis(System.currentTimeMillis() + resetTime);

        String jsonString = new Gson().toJson(localSafetyVerifyInfo);
        SharedPreferences.Editor editor = context.getSharedPreferences(PREFERENCE_FILE_NAME, Context.MODE_PRIVATE).edit();
        editor.putString(String.valueOf(userFlag), jsonString);
        editor.apply();
    }

    public static void saveFingerprintErrorResetTime(Context context, long resetTime) {
        int userFlag = UtilSharedPreference.getIntValue(context, "USERUID");
        LocalSafetyVerifyInfo localSafetyVerifyInfo = getLocalSafetyVerifyInfo(context);
        if (localSafetyVerifyInfo == null)
            localSafetyVerifyInfo = new LocalSafetyVerifyInfo();

        localSafetyVerifyInfo.setUserFlag(userFlag);
        localSafetyVerifyInfo.setFingerprintErrorResetTimeMillis(System.currentTimeMillis() + resetTime);

        String jsonString = new Gson().toJson(localSafetyVerifyInfo);
        SharedPreferences.Editor editor = context.getSharedPreferences(PREFERENCE_FILE_NAME, Context.MODE_PRIVATE).edit();
        editor.putString(String.valueOf(userFlag), jsonString);
        editor.apply();
    }

    /**
     * Returns the milliseconds left until the stored gesture deadline. It returns 0 when there is
     * no record, when the deadline is 0 or when it has passed, so any positive value means a wait
     * is still running.
     */
    public static long getGestureErrorResetTimeMillis(Context context) {
        LocalSafetyVerifyInfo localSafetyVerifyInfo = getLocalSafetyVerifyInfo(context);
        if (localSafetyVerifyInfo == null)
            return 0;

        long current = System.currentTimeMillis();
        if (current >= localSafetyVerifyInfo.getGestureErrorResetTimeMillis())
            return 0;

        return localSafetyVerifyInfo.getGestureErrorResetTimeMillis() - current;
    }

    /**
     * Works like the gesture countdown but reads the fingerprint deadline set by
     * saveFingerprintErrorResetTime.
     */
    public static long getFingerprintErrorResetTimeMillis(Context context) {
        LocalSafetyVerifyInfo localSafetyVerifyInfo = getLocalSafetyVerifyInfo(context);
        if (localSafetyVerifyInfo == null)
            return 0;

        long current = System.currentTimeMillis();
        if (current >= localSafetyVerifyInfo.getFingerprintErrorResetTimeMillis())
            return 0;

        return localSafetyVerifyInfo.getFingerprintErrorResetTimeMillis() - current;
    }

    public static void openFingerprintVerify(Context context, boolean openFingerprint) {
        int userFlag = UtilSharedPreference.getIntValue(context, "USERUID");
        LocalSafetyVerifyInfo localSafetyVerifyInfo = getLocalSafetyVerifyInfo(context);
        if (localSafetyVerifyInfo == null)
            localSafetyVerifyInfo = new LocalSafetyVerifyInfo();

        localSafetyVerifyInfo.setUserFlag(userFlag);
        localSafetyVerifyInfo.setOpenFingerprint(openFingerprint);

        String jsonString = new Gson().toJson(localSafetyVerifyInfo);
        SharedPreferences.Editor editor = context.getSharedPreferences(PREFERENCE_FILE_NAME, Context.MODE_PRIVATE).edit();
        editor.putString(String.valueOf(userFlag), jsonString);
        editor.apply();
    }

    public static boolean isOpenFingerprintVerify(Context context) {
        LocalSafetyVerifyInfo localSafetyVerifyInfo = getLocalSafetyVerifyInfo(context);
        if (localSafetyVerifyInfo == null)
            return false;

        return localSafetyVerifyInfo.isOpenFingerprint();
    }

    /**
     * Overwrites the current user's record with an empty string instead of removing the key.
     * getLocalSafetyVerifyInfo then returns null, so every getter returns its default and the next
     * save starts a fresh record.
     */
    public static void clearAllInfo(Context context) {
        int userFlag = UtilSharedPreference.getIntValue(context, "USERUID");
        SharedPreferences.Editor editor = context.getSharedPreferences(PREFERENCE_FILE_NAME, Context.MODE_PRIVATE).edit();
        editor.putString(String.valueOf(userFlag), "");
        editor.apply();
    }
}
