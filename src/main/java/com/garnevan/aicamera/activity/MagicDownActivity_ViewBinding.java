/*
 * Assigns MagicDownActivity's title bar and recycler view from its layout, searching the decor
 * view when no root is given, and nulls them in unbind, which throws if called twice.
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

public class MagicDownActivity_ViewBinding implements Unbinder {
  private MagicDownActivity target;

  @UiThread
  public MagicDownActivity_ViewBinding(MagicDownActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MagicDownActivity_ViewBinding(MagicDownActivity target, View source) {
    this.target = target;

    // Throws if either id is missing or has a different view type; the quoted text names the field
    // in that error.
    target.mTl = Utils.findRequiredViewAsType(source, R.id.tl_magic_down, "field 'mTl'", TitleLayout.class);
    target.recyclerVie = Utils.findRequiredViewAsType(source, R.id.recyclerVie, "field 'recyclerVie'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MagicDownActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing the reference is what makes a second unbind fail.
    this.target = null;

    target.mTl = null;
    target.recyclerVie = null;
  }
}
