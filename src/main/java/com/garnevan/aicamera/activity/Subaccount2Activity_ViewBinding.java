/*
 * ButterKnife binding for Subaccount2Activity. The constructor looks up each view by id under a
 * root view and assigns it to the matching activity field, and unbind sets those fields back to
 * null.
 */
package com.garnevan.aicamera.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.garnevan.aicamera.R;
import com.garnevan.aicamera.view.TitleLayout;

public class Subaccount2Activity_ViewBinding implements Unbinder {
  private Subaccount2Activity target;

  @UiThread
  public Subaccount2Activity_ViewBinding(Subaccount2Activity target) {
    // With only the activity given, the window's decor view is the search root, so setContentView
    // must already have run.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public Subaccount2Activity_ViewBinding(Subaccount2Activity target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is missing or the view has another type; the quoted
    // field name is used in that error.
    target.mTl = Utils.findRequiredViewAsType(source, R.id.tl_login, "field 'mTl'", TitleLayout.class);
    target.regist_layout = Utils.findRequiredViewAsType(source, R.id.regist_layout, "field 'regist_layout'", RelativeLayout.class);
    target.username = Utils.findRequiredViewAsType(source, R.id.username, "field 'username'", EditText.class);
    target.pwd = Utils.findRequiredViewAsType(source, R.id.pwd, "field 'pwd'", EditText.class);
    target.next = Utils.findRequiredViewAsType(source, R.id.next, "field 'next'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    Subaccount2Activity target = this.target;
    // unbind may run only once; a second call throws because target is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTl = null;
    target.regist_layout = null;
    target.username = null;
    target.pwd = null;
    target.next = null;
  }
}
