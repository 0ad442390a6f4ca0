/*
 * Fills AreaCodeActivity's two @BindView fields from the view tree and nulls them on unbind;
 * ButterKnife.bind(this) uses the one-argument constructor, which searches the window's decor
 * view.
 */
package com.garnevan.aicamera.activity;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.garnevan.aicamera.R;
import com.garnevan.aicamera.view.TitleLayout;

import me.yokeyword.indexablerv.IndexableLayout;

public class AreaCodeActivity_ViewBinding implements Unbinder {
  private AreaCodeActivity target;

  @UiThread
  public AreaCodeActivity_ViewBinding(AreaCodeActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public AreaCodeActivity_ViewBinding(AreaCodeActivity target, View source) {
    this.target = target;

    // Each lookup fails with an exception if its id is not in the view tree.
    target.indexableLayout = Utils.findRequiredViewAsType(source, R.id.indexableLayout, "field 'indexableLayout'", IndexableLayout.class);
    target.tl_areacode = Utils.findRequiredViewAsType(source, R.id.tl_areacode, "field 'tl_areacode'", TitleLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    AreaCodeActivity target = this.target;
    // Unbinding twice throws, because the first call has already nulled target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.indexableLayout = null;
    target.tl_areacode = null;
  }
}
