/*
 * Binds ChoiceDeviceActivity's title bar and recycler view from its layout and clears them on
 * unbind. The one-argument constructor searches the window's decor view. findRequiredViewAsType
 * reports the quoted field name if an id is missing or of the wrong type.
 */
package com.garnevan.aicamera.activity;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.garnevan.aicamera.R;
import com.garnevan.aicamera.view.TitleLayout;

public class ChoiceDeviceActivity_ViewBinding implements Unbinder {
  private ChoiceDeviceActivity target;

  @UiThread
  public ChoiceDeviceActivity_ViewBinding(ChoiceDeviceActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ChoiceDeviceActivity_ViewBinding(ChoiceDeviceActivity target, View source) {
    this.target = target;

    target.mTl = Utils.findRequiredViewAsType(source, R.id.tl_device, "field 'mTl'", TitleLayout.class);
    target.recyclerVie = Utils.findRequiredViewAsType(source, R.id.recyclerVie, "field 'recyclerVie'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ChoiceDeviceActivity target = this.target;
    // unbind may run only once; a second call throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTl = null;
    target.recyclerVie = null;
  }
}
