package com.tutk.utils;

/**
 * Receives the outcome of a CheckTask: the result code, the time of the check and a message.
 */
public interface OnCheckListener {
    void result(int code, long time, String message);
}
