/*
 * Connects SafetyDeviceListActivity to its title bar and swipe-menu list by finding both views
 * inside a root view and storing them in the activity's fields. unbind clears those fields and can
 * run only once.
 */
package com.garnevan.aicamera.activity;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.garnevan.aicamera.R;
import com.garnevan.aicamera.SwipeMenuListView.SwipeMenuListView;
import com.garnevan.aicamera.view.TitleLayout;

public class SafetyDeviceListActivity_ViewBinding implements Unbinder {
  private SafetyDeviceListActivity target;

  @UiThread
  public SafetyDeviceListActivity_ViewBinding(SafetyDeviceListActivity target) {
    // With no root given, the search starts at the window's decor view, so the activity's content
    // view must already be set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SafetyDeviceListActivity_ViewBinding(SafetyDeviceListActivity target, View source) {
    this.target = target;

    target.safetyTitle = Utils.findRequiredViewAsType(source, R.id.tl_safety, "field 'safetyTitle'", TitleLayout.class);
    target.safetyListView = Utils.findRequiredViewAsType(source, R.id.safetyListView, "field 'safetyListView'", SwipeMenuListView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SafetyDeviceListActivity target = this.target;
    // A second unbind throws here, because the first call set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.safetyTitle = null;
    target.safetyListView = null;
  }
}
