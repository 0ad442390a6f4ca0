/*
 * Runnable that starts an initialisation check for one UID. If there is a listener, it notifies it
 * and starts the init timeout. It then runs a CheckTask whose result goes to a
 * ConnectResultListener that reads this task's context and listener.
 */
package com.tutk.IOTC;

import android.content.Context;

import com.tutk.utils.CheckTask;
import com.tutk.utils.TK_Listener;

final class InitTask implements Runnable {

    final String uid;
    final TK_Listener listener;
    final Context context;

    InitTask(TK_Listener listener, String uid, Context context) {
        this.listener = listener;
        this.uid = uid;
        this.context = context;
    }

    public void run() {
        if (this.listener != null) {
            this.listener.doInBackground();
            Camera.startInitTimeout(this.listener);
        }

        CheckTask task = new CheckTask(this.uid, new ConnectResultListener(this));
        task.execute(new String[0]);
    }
}
