/*
 * Connects UsageInstructionActivity to its layout. The constructor looks up the title bar and the
 * four text entries, assigns the title bar to the activity's field and gives each entry a
 * debounced listener that forwards to target.onClick. The found views are kept in fields so that
 * unbind can detach their listeners and drop every reference to the activity, which it may do only
 * once.
 */
package com.garnevan.aicamera.activity;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.garnevan.aicamera.R;
import com.garnevan.aicamera.view.TitleLayout;

public class UsageInstructionActivity_ViewBinding implements Unbinder {
  private UsageInstructionActivity target;

  /**
   * Each of these four fields holds one clickable entry so that unbind can remove its listener
   * later.
   */
  private View view7f0a03dc;

  private View view7f0a03a6;

  private View view7f0a0410;

  private View view7f0a03ba;

  @UiThread
  public UsageInstructionActivity_ViewBinding(UsageInstructionActivity target) {
    // The one-argument form searches the window's whole decor view, so it only works after the
    // activity has set its content view.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public UsageInstructionActivity_ViewBinding(final UsageInstructionActivity target, View source) {
    this.target = target;

    View view;
    // The findRequiredView variants throw if the id is absent, naming the field or method in the
    // message, so a layout without these views fails here rather than on first use.
    target.tlUsageInstruction = Utils.findRequiredViewAsType(source, R.id.tl_usage_instruction, "field 'tlUsageInstruction'", TitleLayout.class);
    view = Utils.findRequiredView(source, R.id.tv_first, "method 'onClick'");
    view7f0a03dc = view;
    // DebouncingOnClickListener ignores further clicks until the main thread re-enables it, so a
    // fast double tap opens one screen, not two.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_Agreement, "method 'onClick'");
    view7f0a03a6 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_private, "method 'onClick'");
    view7f0a0410 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_common_problems, "method 'onClick'");
    view7f0a03ba = view;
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
    UsageInstructionActivity target = this.target;
    // A second unbind throws, because target is cleared on the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tlUsageInstruction = null;

    // Removing the listeners breaks the views' hold on the anonymous classes that reference
    // target.
    view7f0a03dc.setOnClickListener(null);
    view7f0a03dc = null;
    view7f0a03a6.setOnClickListener(null);
    view7f0a03a6 = null;
    view7f0a0410.setOnClickListener(null);
    view7f0a0410 = null;
    view7f0a03ba.setOnClickListener(null);
    view7f0a03ba = null;
  }
}
