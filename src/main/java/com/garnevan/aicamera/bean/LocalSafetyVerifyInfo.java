/*
 * Holds one user's local security-check settings: the fingerprint and gesture switches, the stored
 * gesture, whether gesture setup prompts are skipped, and the end times of the lockouts after
 * repeated wrong attempts. It holds values only; callers set and read them.
 */
package com.garnevan.aicamera.bean;

/**
 * 本地存储的 验证信息
 */
public class LocalSafetyVerifyInfo {


    /**
     * Tells which user these settings belong to; it defaults to 0 until set.
     */
    private int userFlag;//当前是哪个用户
    private boolean isOpenFingerprint;//是否开启指纹校验
    private boolean isOpenGgesture;//是否开启手势校验
    /**
     * Never exposed as null: the setter stores "" for null and the getter maps a null field to "",
     * so callers can compare it without a null check.
     */
    private String gestureInfo;//手势信息

    private boolean isIgnoreGesture;//是否忽略设置手势相关弹窗
    /**
     * An absolute end time in milliseconds, not a length of time. Its default of 0 lies in the
     * past for any current clock reading, so it places no wait until a real value is set.
     */
    private long gestureErrorResetTimeMillis;//用户手势错误次数后需要等待的  结束时间
    private long fingerprintErrorResetTimeMillis;//用户指纹错误次数后需要等待的  结束时间


    public int getUserFlag() {
        return userFlag;
    }

    public void setUserFlag(int userFlag) {
        this.userFlag = userFlag;
    }

    public boolean isOpenFingerprint() {
        return isOpenFingerprint;
    }

    public void setOpenFingerprint(boolean openFingerprint) {
        isOpenFingerprint = openFingerprint;
    }

    public boolean isOpenGgesture() {
        return isOpenGgesture;
    }

    public void setOpenGgesture(boolean openGgesture) {
        isOpenGgesture = openGgesture;
    }

    public String getGestureInfo() {
        return gestureInfo == null ? "" : gestureInfo;
    }

    public void setGestureInfo(String gestureInfo) {
        this.gestureInfo = gestureInfo == null ? "" : gestureInfo;
    }

    public boolean isIgnoreGesture() {
        return isIgnoreGesture;
    }

    public void setIgnoreGesture(boolean ignoreGesture) {
        isIgnoreGesture = ignoreGesture;
    }

    public long getGestureErrorResetTimeMillis() {
        return gestureErrorResetTimeMillis;
    }

    public void setGestureErrorResetTimeMillis(long gestureErrorResetTimeMillis) {
        this.gestureErrorResetTimeMillis = gestureErrorResetTimeMillis;
    }

    public long getFingerprintErrorResetTimeMillis() {
        return fingerprintErrorResetTimeMillis;
    }

    public void setFingerprintErrorResetTimeMillis(long fingerprintErrorResetTimeMillis) {
        this.fingerprintErrorResetTimeMillis = fingerprintErrorResetTimeMillis;
    }
}
