/*
 * Binds the views of SettingNineLockActivity to its annotated fields and connects the
 * forget-gesture view to the activity's onClick. The constructor looks up each id under a root
 * view and fails if one is missing, and unbind() reverses every assignment. unbind() may run only
 * once per binding.
 */
package com.garnevan.aicamera.activity;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.garnevan.aicamera.R;
import com.garnevan.aicamera.view.NineLockTipsView;
import com.garnevan.aicamera.view.NineLockView;
import com.garnevan.aicamera.view.TitleLayout;

public class SettingNineLockActivity_ViewBinding implements Unbinder {
  /**
   * Held until unbind() so that the second call can detect that the bindings are already cleared.
   */
  private SettingNineLockActivity target;

  /**
   * Kept so that unbind() can detach the click listener it installed.
   */
  private View view7f0a0129;

  @UiThread
  public SettingNineLockActivity_ViewBinding(SettingNineLockActivity target) {
    // Uses the window's decor view as the search root, so the content view must already be set
    // before binding; onCreate does that before calling ButterKnife.bind.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SettingNineLockActivity_ViewBinding(final SettingNineLockActivity target, View source) {
    this.target = target;

    View view;
    // A required lookup throws when the id is absent, with the description string naming the field
    // in the message.
    target.titleLayout = Utils.findRequiredViewAsType(source, R.id.titleLayout, "field 'titleLayout'", TitleLayout.class);
    target.passwordIcon = Utils.findRequiredViewAsType(source, R.id.passwordIcon, "field 'passwordIcon'", NineLockTipsView.class);
    target.passwordTips = Utils.findRequiredViewAsType(source, R.id.passwordTips, "field 'passwordTips'", TextView.class);
    target.nineLockView = Utils.findRequiredViewAsType(source, R.id.nineLockView, "field 'nineLockView'", NineLockView.class);
    target.noTipCb = Utils.findRequiredViewAsType(source, R.id.noTipCb, "field 'noTipCb'", CheckBox.class);
    // forgetGesture is both a field and the click source, so it is found once and then cast,
    // instead of being looked up twice.
    view = Utils.findRequiredView(source, R.id.forgetGesture, "field 'forgetGesture' and method 'onClick'");
    target.forgetGesture = Utils.castView(view, R.id.forgetGesture, "field 'forgetGesture'", TextView.class);
    view7f0a0129 = view;
    // The debouncing listener drops taps that follow another tap too quickly, so one rapid double
    // tap opens the retrieval screen only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    SettingNineLockActivity target = this.target;
    // A second call throws here instead of clearing fields that are already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.titleLayout = null;
    target.passwordIcon = null;
    target.passwordTips = null;
    target.nineLockView = null;
    target.noTipCb = null;
    target.forgetGesture = null;

    // Removing the listener drops the reference to the activity held through the anonymous
    // listener.
    view7f0a0129.setOnClickListener(null);
    view7f0a0129 = null;
  }
}
