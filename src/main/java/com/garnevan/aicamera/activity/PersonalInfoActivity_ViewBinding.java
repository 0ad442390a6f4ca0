/*
 * Looks up PersonalInfoActivity's title bar, avatar image, text rows and row layouts by id and
 * stores them in its fields; unbind clears them again. No click handlers are attached, so the only
 * state held here is the reference to the target.
 */
package com.garnevan.aicamera.activity;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.garnevan.aicamera.R;
import com.garnevan.aicamera.view.TitleLayout;
import com.garnevan.aicamera.view.XCRoundRectImageView;

public class PersonalInfoActivity_ViewBinding implements Unbinder {
  private PersonalInfoActivity target;

  @UiThread
  public PersonalInfoActivity_ViewBinding(PersonalInfoActivity target) {
    // Without an explicit root, the lookup uses the activity window's decor view as the root.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public PersonalInfoActivity_ViewBinding(PersonalInfoActivity target, View source) {
    this.target = target;

    // Each lookup throws, with the quoted field name in its message, if the id is missing or the
    // view is not of the stated type.
    target.tl_info = Utils.findRequiredViewAsType(source, R.id.tl_info, "field 'tl_info'", TitleLayout.class);
    target.iv_avatar = Utils.findRequiredViewAsType(source, R.id.iv_avatar, "field 'iv_avatar'", XCRoundRectImageView.class);
    // Some field names differ from their ids, for example account comes from tv_account, so the
    // ids listed here decide which view each field receives.
    target.account = Utils.findRequiredViewAsType(source, R.id.tv_account, "field 'account'", TextView.class);
    target.nickName = Utils.findRequiredViewAsType(source, R.id.tv_nickname, "field 'nickName'", TextView.class);
    target.psd = Utils.findRequiredViewAsType(source, R.id.tv_psd, "field 'psd'", TextView.class);
    target.exit = Utils.findRequiredViewAsType(source, R.id.tv_exit, "field 'exit'", TextView.class);
    target.tv_delete_data = Utils.findRequiredViewAsType(source, R.id.tv_delete_data, "field 'tv_delete_data'", TextView.class);
    target.avatarLayout = Utils.findRequiredViewAsType(source, R.id.avatarLayout, "field 'avatarLayout'", RelativeLayout.class);
    target.accountLayout = Utils.findRequiredViewAsType(source, R.id.accountLayout, "field 'accountLayout'", RelativeLayout.class);
    target.nickNameLayout = Utils.findRequiredViewAsType(source, R.id.nickNameLayout, "field 'nickNameLayout'", RelativeLayout.class);
    target.passwdLayout = Utils.findRequiredViewAsType(source, R.id.passwdLayout, "field 'passwdLayout'", RelativeLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PersonalInfoActivity target = this.target;
    // A second call finds target already null and throws, so unbind must run only once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling each field releases the views while the activity object itself may still be alive.
    target.tl_info = null;
    target.iv_avatar = null;
    target.account = null;
    target.nickName = null;
    target.psd = null;
    target.exit = null;
    target.tv_delete_data = null;
    target.avatarLayout = null;
    target.accountLayout = null;
    target.nickNameLayout = null;
    target.passwdLayout = null;
  }
}
