/*
 * Assigns SettingActivity's ten @BindView fields and routes the @OnClick ids to onViewClicked, in the form of the
 * other checked-in bindings; ButterKnife.bind(this) in onCreate finds it by name.
 */
package com.garnevan.aicamera.activity;

import android.view.View;
import android.widget.RadioButton;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.garnevan.aicamera.R;
import com.garnevan.aicamera.view.MumLoadingView;
import com.garnevan.aicamera.view.TitleLayout;

public class SettingActivity_ViewBinding implements Unbinder {
  /**
   * Eighteen ids whose views all forward clicks to onViewClicked; each must exist in the layout,
   * or findRequiredView throws. switch_button_led and the three recordTime ids are also bound
   * fields below.
   */
  private static final int[] CLICK_IDS = {R.id.rl_encode_format, R.id.rl_reset_wifi, R.id.rl_nas_hard_disk_config,
      R.id.rl_picture_and_sound, R.id.rl_camera_work_schedule, R.id.rl_firmware_update, R.id.rl_camera_info,
      R.id.rl_camera_intelligent_detection, R.id.rl_face_recognition, R.id.rl_camera_name, R.id.rl_network_timing,
      R.id.rl_restore_setting, R.id.rl_format_sd_card, R.id.rl_camera_review, R.id.switch_button_led,
      R.id.recordTime15s, R.id.recordTime30s, R.id.recordTime60s};

  /**
   * Null after unbind, so a second unbind throws.
   */
  private SettingActivity target;

  /**
   * Holds each clicked view at the same index as its id, so unbind can detach its listener.
   */
  private final View[] clickViews = new View[CLICK_IDS.length];

  @UiThread
  public SettingActivity_ViewBinding(SettingActivity target) {
    // Activity form: views are looked up in the window's decor view.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SettingActivity_ViewBinding(final SettingActivity target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is missing or the view has another type; the string
    // names the field in that message.
    target.titleLayout = Utils.findRequiredViewAsType(source, R.id.tl_setting, "field 'titleLayout'", TitleLayout.class);
    target.tvCameraName = Utils.findRequiredViewAsType(source, R.id.tv_camera_name, "field 'tvCameraName'", TextView.class);
    target.switchButtonLed = Utils.findRequiredViewAsType(source, R.id.switch_button_led, "field 'switchButtonLed'", Switch.class);
    target.update_firmware_tips = Utils.findRequiredViewAsType(source, R.id.update_firmware_tips, "field 'update_firmware_tips'", TextView.class);
    target.recordTime15s = Utils.findRequiredViewAsType(source, R.id.recordTime15s, "field 'recordTime15s'", RadioButton.class);
    target.recordTime30s = Utils.findRequiredViewAsType(source, R.id.recordTime30s, "field 'recordTime30s'", RadioButton.class);
    target.recordTime60s = Utils.findRequiredViewAsType(source, R.id.recordTime60s, "field 'recordTime60s'", RadioButton.class);
    target.tv_encode_type = Utils.findRequiredViewAsType(source, R.id.tv_encode_type, "field 'tv_encode_type'", TextView.class);
    target.camera_name_loadingview = Utils.findRequiredViewAsType(source, R.id.camera_name_loadingview, "field 'camera_name_loadingview'", MumLoadingView.class);
    target.encode_type_loadingview = Utils.findRequiredViewAsType(source, R.id.encode_type_loadingview, "field 'encode_type_loadingview'", MumLoadingView.class);

    for (int i = 0; i < CLICK_IDS.length; i++) {
      clickViews[i] = Utils.findRequiredView(source, CLICK_IDS[i], "method 'onViewClicked'");
      // The debouncing listener drops rapid repeat clicks on any of these views.
      clickViews[i].setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          // The clicked view is passed on, so onViewClicked tells the rows apart by their id.
          target.onViewClicked(p0);
        }
      });
    }
  }

  @Override
  @CallSuper
  public void unbind() {
    SettingActivity target = this.target;
    // Guards against unbinding twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.titleLayout = null;
    target.tvCameraName = null;
    target.switchButtonLed = null;
    target.update_firmware_tips = null;
    target.recordTime15s = null;
    target.recordTime30s = null;
    target.recordTime60s = null;
    target.tv_encode_type = null;
    target.camera_name_loadingview = null;
    target.encode_type_loadingview = null;

    // Listeners are removed before the views are dropped, so the views no longer reference target.
    for (int i = 0; i < clickViews.length; i++) {
      clickViews[i].setOnClickListener(null);
      clickViews[i] = null;
    }
  }
}
