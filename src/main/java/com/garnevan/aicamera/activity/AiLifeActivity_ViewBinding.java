/*
 * Looks up the five views that AiLifeActivity marks with @BindView, stores them in its fields, and
 * clears them again on unbind; ButterKnife.bind(this) reaches this class through the one-argument
 * constructor.
 */
package com.garnevan.aicamera.activity;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.garnevan.aicamera.R;
import com.garnevan.aicamera.view.TitleLayout;

public class AiLifeActivity_ViewBinding implements Unbinder {
  private AiLifeActivity target;

  @UiThread
  public AiLifeActivity_ViewBinding(AiLifeActivity target) {
    // Searches from the window's decor view, so the content view must be set before binding.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public AiLifeActivity_ViewBinding(AiLifeActivity target, View source) {
    this.target = target;

    // Each lookup fails with an exception if the id is not in the view tree.
    target.mTl = Utils.findRequiredViewAsType(source, R.id.tl_feedback, "field 'mTl'", TitleLayout.class);
    target.tv_echo = Utils.findRequiredViewAsType(source, R.id.tv_echo, "field 'tv_echo'", TextView.class);
    target.tv_google = Utils.findRequiredViewAsType(source, R.id.tv_google, "field 'tv_google'", TextView.class);
    target.tv_ifttt = Utils.findRequiredViewAsType(source, R.id.tv_ifttt, "field 'tv_ifttt'", TextView.class);
    target.ifttt_enter_bt = Utils.findRequiredViewAsType(source, R.id.ifttt_enter_bt, "field 'ifttt_enter_bt'", RelativeLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    AiLifeActivity target = this.target;
    // A second unbind throws because target is nulled on the first call, which also means this
    // object no longer refers to the activity.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTl = null;
    target.tv_echo = null;
    target.tv_google = null;
    target.tv_ifttt = null;
    target.ifttt_enter_bt = null;
  }
}
