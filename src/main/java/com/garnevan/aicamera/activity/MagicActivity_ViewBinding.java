/*
 * Assigns MagicActivity's view fields from the views in its layout, and clears them again later.
 * The one-argument constructor searches the window's decor view and hands off to the two-argument
 * constructor, which finds each id and casts it to the field's declared type. unbind nulls the
 * same fields and works only once. The fields are assigned directly, so in MagicActivity they must
 * be visible to this class.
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
import com.garnevan.aicamera.view.MyListView;
import com.garnevan.aicamera.view.TitleLayout;
import com.youth.banner.Banner;

public class MagicActivity_ViewBinding implements Unbinder {
  /**
   * Kept so that unbind can reach the fields; a null value marks the bindings as already cleared.
   */
  private MagicActivity target;

  @UiThread
  public MagicActivity_ViewBinding(MagicActivity target) {
    // The decor view is the root of the whole window, so any id in the content view can be found;
    // the activity must already have called setContentView, or the lookups fail.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MagicActivity_ViewBinding(MagicActivity target, View source) {
    // The target is stored before any lookup, but a failed lookup throws out of the constructor,
    // so no usable binding object is returned.
    this.target = target;

    // Each lookup throws if the id is absent or the view cannot be assigned to the given class;
    // the quoted text names the field in that error. Removing or retyping any of these ids in the
    // layout breaks construction.
    target.mTl = Utils.findRequiredViewAsType(source, R.id.tl_magic, "field 'mTl'", TitleLayout.class);
    target.input_search = Utils.findRequiredViewAsType(source, R.id.et_search, "field 'input_search'", EditText.class);
    target.top_layout = Utils.findRequiredViewAsType(source, R.id.top_layout, "field 'top_layout'", RelativeLayout.class);
    target.bottom_layout = Utils.findRequiredViewAsType(source, R.id.bottom_layout, "field 'bottom_layout'", LinearLayout.class);
    target.listView = Utils.findRequiredViewAsType(source, R.id.listView, "field 'listView'", MyListView.class);
    target.banner = Utils.findRequiredViewAsType(source, R.id.banner, "field 'banner'", Banner.class);
    // The m1 to m4 layout ids feed the pets, elderly, child and security fields, so the field
    // names do not follow the id names. A change to either side must keep these pairs together.
    target.llPets = Utils.findRequiredViewAsType(source, R.id.m1_layout, "field 'llPets'", LinearLayout.class);
    target.ivPets = Utils.findRequiredViewAsType(source, R.id.iv_magic_pets, "field 'ivPets'", ImageView.class);
    target.tvPets = Utils.findRequiredViewAsType(source, R.id.tv_magic_pets, "field 'tvPets'", TextView.class);
    target.llElderly = Utils.findRequiredViewAsType(source, R.id.m2_layout, "field 'llElderly'", LinearLayout.class);
    target.ivElderly = Utils.findRequiredViewAsType(source, R.id.iv_magic_elderly, "field 'ivElderly'", ImageView.class);
    target.tvElderly = Utils.findRequiredViewAsType(source, R.id.tv_magic_elderly, "field 'tvElderly'", TextView.class);
    target.llChild = Utils.findRequiredViewAsType(source, R.id.m3_layout, "field 'llChild'", LinearLayout.class);
    target.ivChild = Utils.findRequiredViewAsType(source, R.id.iv_magic_child, "field 'ivChild'", ImageView.class);
    target.tvChild = Utils.findRequiredViewAsType(source, R.id.tv_magic_child, "field 'tvChild'", TextView.class);
    target.llSecurity = Utils.findRequiredViewAsType(source, R.id.m4_layout, "field 'llSecurity'", LinearLayout.class);
    target.ivSecurity = Utils.findRequiredViewAsType(source, R.id.iv_magic_security, "field 'ivSecurity'", ImageView.class);
    target.tvSecurity = Utils.findRequiredViewAsType(source, R.id.tv_magic_security, "field 'tvSecurity'", TextView.class);
    // These four text views are numbered like the m1 to m4 layouts, one per row.
    target.m1_skillTypeId = Utils.findRequiredViewAsType(source, R.id.m1_skillTypeId, "field 'm1_skillTypeId'", TextView.class);
    target.m2_skillTypeId = Utils.findRequiredViewAsType(source, R.id.m2_skillTypeId, "field 'm2_skillTypeId'", TextView.class);
    target.m3_skillTypeId = Utils.findRequiredViewAsType(source, R.id.m3_skillTypeId, "field 'm3_skillTypeId'", TextView.class);
    target.m4_skillTypeId = Utils.findRequiredViewAsType(source, R.id.m4_skillTypeId, "field 'm4_skillTypeId'", TextView.class);
    target.layout_top = Utils.findRequiredViewAsType(source, R.id.layout_top, "field 'layout_top'", LinearLayout.class);
    target.iv_pic = Utils.findRequiredViewAsType(source, R.id.iv_pic, "field 'iv_pic'", ImageView.class);
    target.list_Layout = Utils.findRequiredViewAsType(source, R.id.list_Layout, "field 'list_Layout'", LinearLayout.class);
    target.recommended_layout = Utils.findRequiredViewAsType(source, R.id.recommended_layout, "field 'recommended_layout'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MagicActivity target = this.target;
    // A second call fails loudly instead of doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The reference is dropped first, so any later call hits the check above.
    this.target = null;

    // After this, every bound field in the activity is null, so code that runs after unbind must
    // not touch them.
    target.mTl = null;
    target.input_search = null;
    target.top_layout = null;
    target.bottom_layout = null;
    target.listView = null;
    target.banner = null;
    target.llPets = null;
    target.ivPets = null;
    target.tvPets = null;
    target.llElderly = null;
    target.ivElderly = null;
    target.tvElderly = null;
    target.llChild = null;
    target.ivChild = null;
    target.tvChild = null;
    target.llSecurity = null;
    target.ivSecurity = null;
    target.tvSecurity = null;
    target.m1_skillTypeId = null;
    target.m2_skillTypeId = null;
    target.m3_skillTypeId = null;
    target.m4_skillTypeId = null;
    target.layout_top = null;
    target.iv_pic = null;
    target.list_Layout = null;
    target.recommended_layout = null;
  }
}
