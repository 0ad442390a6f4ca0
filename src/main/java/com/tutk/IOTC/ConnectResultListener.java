/*
 * Handles the outcome of the check started by InitTask. It first cancels the init timeout. On a
 * passing code it initialises the IOTC layer and, if that succeeds, stores the check time and a
 * passed flag in preferences before calling the listener's success. Failing codes clear both
 * preferences and report the code through failure.
 */
package com.tutk.IOTC;

import com.tutk.utils.LogUtils;
import com.tutk.utils.OnCheckListener;
import com.tutk.utils.PreferenceUtils;

class ConnectResultListener implements OnCheckListener {

   final InitTask task;

   ConnectResultListener(InitTask task) {
      this.task = task;
   }

   public void result(int code, long time, String message) {
      LogUtils.I("IOTCamera", "code = " + code);

      // Called before any branch, for every code, including positive codes that match no branch
      // below.
      Camera.cancelInitTimeout();
      // Codes 10001 and 10002 take identical paths. When initIOTC returns a negative value, that
      // value is passed to failure instead of the check code.
      if (code == 10001) {
         int result = Camera.initIOTC();

         if (result >= 0) {
            PreferenceUtils.saveLong(this.task.context, Camera.KEY_CHECK_TIME, Camera.checkTime);
            PreferenceUtils.saveBoolean(this.task.context, Camera.KEY_CHECK_PASSED, true);
            if (this.task.listener != null) {
               this.task.listener.success();
            }
         } else if (this.task.listener != null) {
            this.task.listener.failure(result);
         }

      } else if (code == 10002) {

         int result = Camera.initIOTC();
         if (result >= 0) {
            PreferenceUtils.saveLong(this.task.context, Camera.KEY_CHECK_TIME, Camera.checkTime);
            PreferenceUtils.saveBoolean(this.task.context, Camera.KEY_CHECK_PASSED, true);
            if (this.task.listener != null) {
               this.task.listener.success();
            }
         } else if (this.task.listener != null) {
            this.task.listener.failure(result);
         }

      } else if (code == -10000) {
         PreferenceUtils.saveLong(this.task.context, Camera.KEY_CHECK_TIME, 0L);
         PreferenceUtils.saveBoolean(this.task.context, Camera.KEY_CHECK_PASSED, false);
         if (this.task.listener != null) {
            this.task.listener.failure(code);
         }
      } else if (code == -10003) {
         PreferenceUtils.saveLong(this.task.context, Camera.KEY_CHECK_TIME, 0L);
         PreferenceUtils.saveBoolean(this.task.context, Camera.KEY_CHECK_PASSED, false);
         if (this.task.listener != null) {
            this.task.listener.failure(code);
         }
      } else if (code < 0) {
         PreferenceUtils.saveLong(this.task.context, Camera.KEY_CHECK_TIME, 0L);
         PreferenceUtils.saveBoolean(this.task.context, Camera.KEY_CHECK_PASSED, false);
         if (this.task.listener != null) {
            this.task.listener.failure(code);
         }
      }

   }
}
