/*
 * Connects FirmwareUpdateActivity's bound fields and its update button click to views in the
 * layout, and clears them again on unbind. The constructor looks up each id under the source view
 * and fails if a required view is missing or has the wrong type. It routes btn_update clicks
 * through a debounced listener to onViewClicked. unbind works once; a second call throws.
 */
package com.garnevan.aicamera.activity;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.garnevan.aicamera.R;
import com.garnevan.aicamera.view.TitleLayout;

import pl.droidsonroids.gif.GifImageView;

public class FirmwareUpdateActivity_ViewBinding implements Unbinder {
  private FirmwareUpdateActivity target;

  /**
   * Kept so that unbind can detach the click listener after target's fields are cleared.
   */
  private View btnUpdateView;

  @UiThread
  public FirmwareUpdateActivity_ViewBinding(FirmwareUpdateActivity target) {
    // Uses the activity's decor view as the lookup root, so setContentView must already have run,
    // as it does in onCreate before ButterKnife.bind.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public FirmwareUpdateActivity_ViewBinding(final FirmwareUpdateActivity target, View source) {
    this.target = target;

    target.tl = Utils.findRequiredViewAsType(source, R.id.tl_firmware_update, "field 'tl'", TitleLayout.class);
    target.ivNewVersion = Utils.findRequiredViewAsType(source, R.id.iv_new_version, "field 'ivNewVersion'", ImageView.class);
    target.tvNewVersion = Utils.findRequiredViewAsType(source, R.id.tv_new_version, "field 'tvNewVersion'", TextView.class);
    target.tvVersionStatus = Utils.findRequiredViewAsType(source, R.id.tv_version_status, "field 'tvVersionStatus'", TextView.class);
    target.gifImageView = Utils.findRequiredViewAsType(source, R.id.gifImageView, "field 'gifImageView'", GifImageView.class);
    target.tvVersion = Utils.findRequiredViewAsType(source, R.id.tv_version, "field 'tvVersion'", TextView.class);
    View view;
    view = Utils.findRequiredView(source, R.id.btn_update, "field 'btnUpdate' and method 'onViewClicked'");
    target.btnUpdate = Utils.castView(view, R.id.btn_update, "field 'btnUpdate'", Button.class);
    btnUpdateView = view;
    // The debouncing listener filters out rapid repeated clicks before forwarding to
    // onViewClicked.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    FirmwareUpdateActivity target = this.target;
    // target is nulled first, so any later unbind call hits the exception above.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tl = null;
    target.ivNewVersion = null;
    target.tvNewVersion = null;
    target.tvVersionStatus = null;
    target.gifImageView = null;
    target.tvVersion = null;
    target.btnUpdate = null;

    // Removes the listener so the view no longer holds a reference back to the activity.
    btnUpdateView.setOnClickListener(null);
    btnUpdateView = null;
  }
}
