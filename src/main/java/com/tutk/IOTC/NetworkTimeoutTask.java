/*
 * Timer task that, when run, reports failure code -1 to its listener and logs that initialisation
 * failed for lack of network. With a null listener it does nothing.
 */
package com.tutk.IOTC;

import com.tutk.utils.LogUtils;
import com.tutk.utils.TK_Listener;

import java.util.TimerTask;

final class NetworkTimeoutTask extends TimerTask {

    final TK_Listener listener;

    NetworkTimeoutTask(TK_Listener listener) {
        this.listener = listener;
    }

    public void run() {
        if (this.listener != null) {
            this.listener.failure(-1);
            LogUtils.I("IOTCamera", "无法访问网络，初始化失败");
        }

    }
}
