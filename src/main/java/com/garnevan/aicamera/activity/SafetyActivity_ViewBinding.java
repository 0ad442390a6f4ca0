/*
 * Connects SafetyActivity's view fields to the views in its layout and sends clicks on the four
 * tappable views to its onClick. The constructor looks each view up under a root view and casts it
 * into the matching activity field. It also keeps the clickable views in its own fields so their
 * listeners can be removed later. unbind reverses all of this and may run only once.
 */
package com.garnevan.aicamera.activity;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Switch;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.garnevan.aicamera.R;
import com.garnevan.aicamera.view.TitleLayout;

public class SafetyActivity_ViewBinding implements Unbinder {
  private SafetyActivity target;

  private View safetyDeviceRlView;
  private View fingerSwitchView;
  private View gestureSwitchView;
  private View safetyModifyGestureRlView;

  @UiThread
  public SafetyActivity_ViewBinding(SafetyActivity target) {
    // With only an activity given, the lookup root is the window's decor view, so binding must
    // happen after setContentView has filled it.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SafetyActivity_ViewBinding(final SafetyActivity target, View source) {
    this.target = target;

    View view;
    target.safetyTitle = Utils.findRequiredViewAsType(source, R.id.tl_safety, "field 'safetyTitle'", TitleLayout.class);
    // The lookup throws when the id is missing from the layout. The description string names the
    // field and method for that error message.
    view = Utils.findRequiredView(source, R.id.safetyDeviceRl, "field 'safetyDeviceRl' and method 'onClick'");
    target.safetyDeviceRl = Utils.castView(view, R.id.safetyDeviceRl, "field 'safetyDeviceRl'", RelativeLayout.class);
    safetyDeviceRlView = view;
    // DebouncingOnClickListener ignores clicks that follow one another too quickly, so a fast
    // double tap reaches onClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.fingerSwitch, "field 'fingerSwitch' and method 'onClick'");
    target.fingerSwitch = Utils.castView(view, R.id.fingerSwitch, "field 'fingerSwitch'", Switch.class);
    fingerSwitchView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.gestureSwitch, "field 'gestureSwitch' and method 'onClick'");
    target.gestureSwitch = Utils.castView(view, R.id.gestureSwitch, "field 'gestureSwitch'", Switch.class);
    gestureSwitchView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.safetyModifyGestureRl, "field 'safetyModifyGestureRl' and method 'onClick'");
    target.safetyModifyGestureRl = Utils.castView(view, R.id.safetyModifyGestureRl, "field 'safetyModifyGestureRl'", RelativeLayout.class);
    safetyModifyGestureRlView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    SafetyActivity target = this.target;
    // A second unbind fails fast instead of clearing state that is already gone.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.safetyTitle = null;
    target.safetyDeviceRl = null;
    target.fingerSwitch = null;
    target.gestureSwitch = null;
    target.safetyModifyGestureRl = null;

    // Removing the listeners stops the views from holding a reference back to the activity.
    safetyDeviceRlView.setOnClickListener(null);
    safetyDeviceRlView = null;
    fingerSwitchView.setOnClickListener(null);
    fingerSwitchView = null;
    gestureSwitchView.setOnClickListener(null);
    gestureSwitchView = null;
    safetyModifyGestureRlView.setOnClickListener(null);
    safetyModifyGestureRlView = null;
  }
}
