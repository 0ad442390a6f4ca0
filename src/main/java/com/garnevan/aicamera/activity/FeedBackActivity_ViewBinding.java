/*
 * Butter Knife view binding for FeedBackActivity. The constructors look up each bound id in the
 * given root view and assign the typed view to the activity's fields, and unbind clears those
 * fields again. Binding must come before any use of the fields, so onCreate binds right after
 * setContentView.
 */
package com.garnevan.aicamera.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.garnevan.aicamera.R;
import com.garnevan.aicamera.view.TitleLayout;

public class FeedBackActivity_ViewBinding implements Unbinder {
  private FeedBackActivity target;

  @UiThread
  public FeedBackActivity_ViewBinding(FeedBackActivity target) {
    // Uses the window's decor view as the root, so every id in the content layout can be found.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public FeedBackActivity_ViewBinding(FeedBackActivity target, View source) {
    this.target = target;

    // Each lookup fails if the id is missing or has another type, and the quoted field name shows
    // which binding failed.
    target.mTl = Utils.findRequiredViewAsType(source, R.id.tl_feedback, "field 'mTl'", TitleLayout.class);
    target.et_input = Utils.findRequiredViewAsType(source, R.id.et_input, "field 'et_input'", EditText.class);
    target.tv_tijiao = Utils.findRequiredViewAsType(source, R.id.tv_tijiao, "field 'tv_tijiao'", TextView.class);
    target.input_contact = Utils.findRequiredViewAsType(source, R.id.input_contact, "field 'input_contact'", EditText.class);
    target.input_model = Utils.findRequiredViewAsType(source, R.id.input_model, "field 'input_model'", EditText.class);
    target.input_version = Utils.findRequiredViewAsType(source, R.id.input_version, "field 'input_version'", EditText.class);
    target.feedBackIvOne = Utils.findRequiredViewAsType(source, R.id.feedBackIvOne, "field 'feedBackIvOne'", ImageView.class);
    target.feedbackDeleteOne = Utils.findRequiredViewAsType(source, R.id.feedbackDeleteOne, "field 'feedbackDeleteOne'", ImageView.class);
    target.feedbackDeleteTwo = Utils.findRequiredViewAsType(source, R.id.feedbackDeleteTwo, "field 'feedbackDeleteTwo'", ImageView.class);
    target.feedBackIvTwo = Utils.findRequiredViewAsType(source, R.id.feedBackIvTwo, "field 'feedBackIvTwo'", ImageView.class);
    target.mainLayout = Utils.findRequiredViewAsType(source, R.id.mainLayout, "field 'mainLayout'", RelativeLayout.class);
    target.contentLayout = Utils.findRequiredViewAsType(source, R.id.contentLayout, "field 'contentLayout'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    FeedBackActivity target = this.target;
    // A second unbind throws instead of passing silently, because the first call clears target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Setting every field to null drops the activity's references to its views.
    target.mTl = null;
    target.et_input = null;
    target.tv_tijiao = null;
    target.input_contact = null;
    target.input_model = null;
    target.input_version = null;
    target.feedBackIvOne = null;
    target.feedbackDeleteOne = null;
    target.feedbackDeleteTwo = null;
    target.feedBackIvTwo = null;
    target.mainLayout = null;
    target.contentLayout = null;
  }
}
