/*
 * Binds and clears the two views of a PlayVideoRecyclerAdapter row holder. The constructor looks
 * both views up in the row view and assigns them to the holder's fields, and unbind later sets
 * those fields back to null, so unbind may run only once per binding.
 */
package com.garnevan.aicamera.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.garnevan.aicamera.R;

public class PlayVideoRecyclerAdapter$MyViewHolder_ViewBinding implements Unbinder {
  private PlayVideoRecyclerAdapter.MyViewHolder target;

  @UiThread
  public PlayVideoRecyclerAdapter$MyViewHolder_ViewBinding(PlayVideoRecyclerAdapter.MyViewHolder target,
      View source) {
    this.target = target;

    target.tvVideoInfo = Utils.findRequiredViewAsType(source, R.id.tv_video_info, "field 'tvVideoInfo'", TextView.class);
    target.ivVideoThumbnail = Utils.findRequiredViewAsType(source, R.id.iv_video_thumbnail, "field 'ivVideoThumbnail'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PlayVideoRecyclerAdapter.MyViewHolder target = this.target;
    // If unbind is called a second time, target is already null, so it throws instead of passing
    // silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvVideoInfo = null;
    target.ivVideoThumbnail = null;
  }
}
