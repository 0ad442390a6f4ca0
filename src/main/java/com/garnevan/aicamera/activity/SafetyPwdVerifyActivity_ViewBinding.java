/*
 * Finds the five views of SafetyPwdVerifyActivity inside a root view, stores them in the
 * activity's fields, and sends clicks on the fingerprint and forgot-gesture texts to its onClick.
 * Both click listeners debounce, so rapid repeated taps are dropped. unbind nulls the fields,
 * removes both listeners, and may run only once, on the UI thread.
 */
package com.garnevan.aicamera.activity;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.garnevan.aicamera.R;
import com.garnevan.aicamera.view.NineLockView;
import com.garnevan.aicamera.view.TitleLayout;

public class SafetyPwdVerifyActivity_ViewBinding implements Unbinder {
  private SafetyPwdVerifyActivity target;

  /**
   * Kept only so that unbind can remove the click listener from this view.
   */
  private View fingerTvClickView;

  private View forgetGestureClickView;

  @UiThread
  public SafetyPwdVerifyActivity_ViewBinding(SafetyPwdVerifyActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SafetyPwdVerifyActivity_ViewBinding(final SafetyPwdVerifyActivity target, View source) {
    this.target = target;

    View view;
    target.titleLayout = Utils.findRequiredViewAsType(source, R.id.titleLayout, "field 'titleLayout'", TitleLayout.class);
    target.passwordTips = Utils.findRequiredViewAsType(source, R.id.passwordTips, "field 'passwordTips'", TextView.class);
    target.nineLockView = Utils.findRequiredViewAsType(source, R.id.nineLockView, "field 'nineLockView'", NineLockView.class);
    // Each required lookup throws if the id is not in the layout. The description string names the
    // field and method in that error.
    view = Utils.findRequiredView(source, R.id.fingerTv, "field 'fingerTv' and method 'onClick'");
    target.fingerTv = Utils.castView(view, R.id.fingerTv, "field 'fingerTv'", TextView.class);
    fingerTvClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.forgetGesture, "field 'forgetGesture' and method 'onClick'");
    target.forgetGesture = Utils.castView(view, R.id.forgetGesture, "field 'forgetGesture'", TextView.class);
    forgetGestureClickView = view;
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
    SafetyPwdVerifyActivity target = this.target;
    // A second unbind throws here, because the first call set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.titleLayout = null;
    target.passwordTips = null;
    target.nineLockView = null;
    target.fingerTv = null;
    target.forgetGesture = null;

    // The listeners hold the activity through target, so clearing them drops that reference from
    // views that may still exist.
    fingerTvClickView.setOnClickListener(null);
    fingerTvClickView = null;
    forgetGestureClickView.setOnClickListener(null);
    forgetGestureClickView = null;
  }
}
