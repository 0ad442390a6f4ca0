/*
 * Assigns CameraInfoActivity's eight @BindView fields from the view tree and nulls them on unbind.
 * ButterKnife.bind(this) in onCreate reaches the one-argument constructor, which searches the
 * window's decor view, so setContentView must come first.
 */
package com.garnevan.aicamera.activity;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.garnevan.aicamera.R;
import com.garnevan.aicamera.view.TitleLayout;

public class CameraInfoActivity_ViewBinding implements Unbinder {
  private CameraInfoActivity target;

  @UiThread
  public CameraInfoActivity_ViewBinding(CameraInfoActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public CameraInfoActivity_ViewBinding(CameraInfoActivity target, View source) {
    this.target = target;

    // Every field is required: a missing id makes its lookup throw, so the activity's layout must
    // contain all eight views.
    target.dev_type = Utils.findRequiredViewAsType(source, R.id.dev_type, "field 'dev_type'", TextView.class);
    target.wifi_network = Utils.findRequiredViewAsType(source, R.id.wifi_network, "field 'wifi_network'", TextView.class);
    target.firmware_version = Utils.findRequiredViewAsType(source, R.id.firmware_version, "field 'firmware_version'", TextView.class);
    target.ip_address = Utils.findRequiredViewAsType(source, R.id.ip_address, "field 'ip_address'", TextView.class);
    target.mac_address = Utils.findRequiredViewAsType(source, R.id.mac_address, "field 'mac_address'", TextView.class);
    target.rtsp_address = Utils.findRequiredViewAsType(source, R.id.rtsp_address, "field 'rtsp_address'", TextView.class);
    target.tv_version = Utils.findRequiredViewAsType(source, R.id.tv_version, "field 'tv_version'", TextView.class);
    target.tl_firmware_update = Utils.findRequiredViewAsType(source, R.id.tl_firmware_update, "field 'tl_firmware_update'", TitleLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CameraInfoActivity target = this.target;
    // target is cleared first, so a second call throws instead of touching the activity again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields drops the activity's references to these views.
    target.dev_type = null;
    target.wifi_network = null;
    target.firmware_version = null;
    target.ip_address = null;
    target.mac_address = null;
    target.rtsp_address = null;
    target.tv_version = null;
    target.tl_firmware_update = null;
  }
}
