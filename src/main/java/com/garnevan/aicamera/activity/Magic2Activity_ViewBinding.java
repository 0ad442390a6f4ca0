/*
 * Points Magic2Activity's nine annotated view fields at the views with matching ids and clears
 * them on unbind.
 */
package com.garnevan.aicamera.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.contrarywind.view.WheelView;
import com.garnevan.aicamera.R;
import com.garnevan.aicamera.view.TitleLayout;

public class Magic2Activity_ViewBinding implements Unbinder {
  private Magic2Activity target;

  @UiThread
  public Magic2Activity_ViewBinding(Magic2Activity target) {
    // Uses the window's decor view as the root, so the activity's content view must already be
    // set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public Magic2Activity_ViewBinding(Magic2Activity target, View source) {
    this.target = target;

    // The quoted text names the field in the error raised when the view is missing or has another
    // type.
    target.mTl = Utils.findRequiredViewAsType(source, R.id.tl_magic2, "field 'mTl'", TitleLayout.class);
    target.iv_head = Utils.findRequiredViewAsType(source, R.id.iv_head, "field 'iv_head'", ImageView.class);
    target.tv_detail = Utils.findRequiredViewAsType(source, R.id.tv_detail, "field 'tv_detail'", TextView.class);
    target.tv_sbNum = Utils.findRequiredViewAsType(source, R.id.tv_sbNum, "field 'tv_sbNum'", EditText.class);
    target.btn_down = Utils.findRequiredViewAsType(source, R.id.btn_down, "field 'btn_down'", TextView.class);
    target.wheelview = Utils.findRequiredViewAsType(source, R.id.wheelview, "field 'wheelview'", WheelView.class);
    target.picker_rel = Utils.findRequiredViewAsType(source, R.id.picker_rel, "field 'picker_rel'", RelativeLayout.class);
    target.picker_yes = Utils.findRequiredViewAsType(source, R.id.picker_yes, "field 'picker_yes'", TextView.class);
    target.picker_no = Utils.findRequiredViewAsType(source, R.id.picker_no, "field 'picker_no'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    Magic2Activity target = this.target;
    // A second unbind fails here because target was nulled the first time.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first marks the binding as used before the fields are nulled.
    this.target = null;

    target.mTl = null;
    target.iv_head = null;
    target.tv_detail = null;
    target.tv_sbNum = null;
    target.btn_down = null;
    target.wheelview = null;
    target.picker_rel = null;
    target.picker_yes = null;
    target.picker_no = null;
  }
}
