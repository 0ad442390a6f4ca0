package com.tutk.utils;

import com.tutk.IOTC.IOTCAPIs;

/**
 * The SDK's start-up check: asks the SDK to accept its licence on a background thread and reports
 * the answer (10001 passed, otherwise the SDK's error) to the listener. The app carries no
 * licence key, so the SDK refuses.
 */
public class CheckTask {
    private final String uid;
    private final OnCheckListener listener;

    public CheckTask(String uid, OnCheckListener listener) {
        this.uid = uid;
        this.listener = listener;
    }

    public void execute(String... params) {
        new Thread(() -> {
            int ret = IOTCAPIs.TUTK_SDK_Set_License_Key("");
            LogUtils.I("CheckTask", "licence check for " + uid + " = " + ret);
            listener.result(ret >= 0 ? 10001 : ret, System.currentTimeMillis(),
                    ret >= 0 ? "licence accepted" : "licence refused");
        }, "CheckTask").start();
    }
}
