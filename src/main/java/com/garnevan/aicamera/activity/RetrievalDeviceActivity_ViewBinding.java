/*
 * Connects RetrievalDeviceActivity's annotated fields and click handler to views in its layout,
 * and undoes that on unbind. The one-argument constructor searches the window's decor view. Each
 * required lookup fails if an id is missing or a view has the wrong type. Both buttons forward
 * taps to the activity's shared onClick. Their views are kept in fields so unbind can detach the
 * listeners, and unbind clears every bound field and may run only once.
 */
package com.garnevan.aicamera.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.garnevan.aicamera.R;
import com.garnevan.aicamera.view.TitleLayout;

public class RetrievalDeviceActivity_ViewBinding implements Unbinder {
  private RetrievalDeviceActivity target;

  /**
   * Keeps the GetCodeTv view so unbind can remove its click listener.
   */
  private View view7f0a0007;

  /**
   * Keeps the retrievalNext view so unbind can remove its click listener.
   */
  private View view7f0a0285;

  @UiThread
  public RetrievalDeviceActivity_ViewBinding(RetrievalDeviceActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public RetrievalDeviceActivity_ViewBinding(final RetrievalDeviceActivity target, View source) {
    this.target = target;

    View view;
    target.retrievalTitle = Utils.findRequiredViewAsType(source, R.id.tl_retrieval, "field 'retrievalTitle'", TitleLayout.class);
    target.retrievalTv = Utils.findRequiredViewAsType(source, R.id.retrievalTv, "field 'retrievalTv'", TextView.class);
    target.inputCode = Utils.findRequiredViewAsType(source, R.id.inputCode, "field 'inputCode'", EditText.class);
    view = Utils.findRequiredView(source, R.id.GetCodeTv, "field 'GetCodeTv' and method 'onClick'");
    target.GetCodeTv = Utils.castView(view, R.id.GetCodeTv, "field 'GetCodeTv'", TextView.class);
    view7f0a0007 = view;
    // The debouncing listener drops a tap that arrives while an earlier click is still being
    // handled. This limits repeated sendCode requests from double taps.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.retrievalNext, "field 'retrievalNext' and method 'onClick'");
    target.retrievalNext = Utils.castView(view, R.id.retrievalNext, "field 'retrievalNext'", TextView.class);
    view7f0a0285 = view;
    // Routes to the same onClick, which tells the two buttons apart by view id.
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
    RetrievalDeviceActivity target = this.target;
    // A null target means unbind already ran, so a second call throws instead of silently passing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.retrievalTitle = null;
    target.retrievalTv = null;
    target.inputCode = null;
    target.GetCodeTv = null;
    target.retrievalNext = null;

    // Removing the listeners drops their references to the activity held through the captured
    // target.
    view7f0a0007.setOnClickListener(null);
    view7f0a0007 = null;
    view7f0a0285.setOnClickListener(null);
    view7f0a0285 = null;
  }
}
