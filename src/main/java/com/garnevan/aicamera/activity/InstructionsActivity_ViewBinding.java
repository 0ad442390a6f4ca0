/*
 * Connects InstructionsActivity's four view fields to views in a layout and clears them again. The
 * one-argument constructor searches the window's decor view. The two-argument constructor finds
 * each view by id and casts it to the field's type. ButterKnife's findRequiredViewAsType throws if
 * an id is missing or has another type. unbind may run once: it drops the target and nulls the
 * fields, and a second call throws IllegalStateException.
 */
package com.garnevan.aicamera.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.garnevan.aicamera.R;

public class InstructionsActivity_ViewBinding implements Unbinder {
    private InstructionsActivity target;

    @UiThread
    public InstructionsActivity_ViewBinding(InstructionsActivity target) {
        // Uses the whole window decor view as the search root, so the content view must already be
        // set.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public InstructionsActivity_ViewBinding(InstructionsActivity target, View source) {
        this.target = target;

        target.rl = Utils.findRequiredViewAsType(source, R.id.rl_instruction_root, "field 'rl'", RelativeLayout.class);
        target.viewPager = Utils.findRequiredViewAsType(source, R.id.vp_instruction, "field 'viewPager'", ViewPager.class);
        target.tv = Utils.findRequiredViewAsType(source, R.id.tv_text, "field 'tv'", ImageView.class);
        target.llDot = Utils.findRequiredViewAsType(source, R.id.ll_instruction_dot, "field 'llDot'", LinearLayout.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        InstructionsActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // The target is cleared before the fields, so a repeated unbind hits the null check above.
        this.target = null;

        target.rl = null;
        target.viewPager = null;
        target.tv = null;
        target.llDot = null;
    }
}
