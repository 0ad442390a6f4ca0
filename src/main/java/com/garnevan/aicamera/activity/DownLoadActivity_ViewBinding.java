/*
 * Fills DownLoadActivity's four bound view fields from a view tree and clears them again when
 * unbound.
 */
package com.garnevan.aicamera.activity;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.garnevan.aicamera.R;

public class DownLoadActivity_ViewBinding implements Unbinder {
  private DownLoadActivity target;

  @UiThread
  public DownLoadActivity_ViewBinding(DownLoadActivity target) {
    // Uses the window's decor view as the root, so the search covers the whole content view set in
    // onCreate.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public DownLoadActivity_ViewBinding(DownLoadActivity target, View source) {
    this.target = target;

    // Each lookup throws if the id is missing or has the wrong view type; the quoted field name
    // goes into that error message.
    target.iv_back = Utils.findRequiredViewAsType(source, R.id.iv_back, "field 'iv_back'", ImageView.class);
    target.btn_skill = Utils.findRequiredViewAsType(source, R.id.btn_skill, "field 'btn_skill'", TextView.class);
    target.btn_downLoad = Utils.findRequiredViewAsType(source, R.id.btn_downLoad, "field 'btn_downLoad'", TextView.class);
    target.contain = Utils.findRequiredViewAsType(source, R.id.contain, "field 'contain'", FrameLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    DownLoadActivity target = this.target;
    // target is cleared on the first call, so a second unbind throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.iv_back = null;
    target.btn_skill = null;
    target.btn_downLoad = null;
    target.contain = null;
  }
}
