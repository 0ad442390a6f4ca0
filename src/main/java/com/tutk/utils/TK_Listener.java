package com.tutk.utils;

/**
 * Callbacks of the SDK's start-up check: doInBackground when the check begins, then success or
 * failure with its code.
 */
public interface TK_Listener {
    void doInBackground();

    void success();

    void failure(int code);
}
