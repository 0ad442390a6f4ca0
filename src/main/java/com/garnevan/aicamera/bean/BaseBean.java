package com.garnevan.aicamera.bean;

/**
 * Common head of every server reply: is_success is 1 on success, errorCode is set (non-null) when
 * the session is no longer valid, and message carries the server's text for the user.
 */
public class BaseBean {
    private int is_success;
    private String errorCode;
    private String message;

    public int getIs_success() {
        return is_success;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public String getMessage() {
        return message;
    }
}
