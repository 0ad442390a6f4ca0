/*
 * Callback that forwards a view together with the touch event it received.
 */
package com.garnevan.aicamera.listener;

import android.view.MotionEvent;
import android.view.View;

public interface TouchEventListener {
  void touchEvent(View v, MotionEvent event);
}
