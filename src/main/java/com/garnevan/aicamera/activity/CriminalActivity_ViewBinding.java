/*
 * Links CriminalActivity's annotated view fields to views found by id in its layout, and clears
 * those fields again on unbind. The one-argument constructor searches the activity's window, and
 * the two-argument one searches any given root view.
 */
package com.garnevan.aicamera.activity;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.cardview.widget.CardView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.garnevan.aicamera.R;
import com.garnevan.aicamera.view.TitleLayout;

public class CriminalActivity_ViewBinding implements Unbinder {
    private CriminalActivity target;

    @UiThread
    public CriminalActivity_ViewBinding(CriminalActivity target) {
        // Uses the window's decor view as the search root, so the activity's content view must be
        // set first; CriminalActivity.onCreate calls setContentView before binding.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public CriminalActivity_ViewBinding(CriminalActivity target, View source) {
        this.target = target;

        // Every lookup is required: a missing id or a view of another type fails here at bind time
        // instead of leaving the field null.
        target.mTl = Utils.findRequiredViewAsType(source, R.id.tl_criminal, "field 'mTl'", TitleLayout.class);
        target.chose_device = Utils.findRequiredViewAsType(source, R.id.chose_device, "field 'chose_device'", TextView.class);
        target.chose_provice = Utils.findRequiredViewAsType(source, R.id.chose_provice, "field 'chose_provice'", TextView.class);
        target.chose_city = Utils.findRequiredViewAsType(source, R.id.chose_city, "field 'chose_city'", TextView.class);
        target.layout_one = Utils.findRequiredViewAsType(source, R.id.layout_one, "field 'layout_one'", CardView.class);
        target.layout_two = Utils.findRequiredViewAsType(source, R.id.layout_two, "field 'layout_two'", CardView.class);
        target.layout_three = Utils.findRequiredViewAsType(source, R.id.layout_three, "field 'layout_three'", CardView.class);
        target.tv_sure = Utils.findRequiredViewAsType(source, R.id.tv_sure, "field 'tv_sure'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        CriminalActivity target = this.target;
        // A second unbind fails because target is nulled on the first call; nulling each field
        // afterwards drops the activity's references to its views.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mTl = null;
        target.chose_device = null;
        target.chose_provice = null;
        target.chose_city = null;
        target.layout_one = null;
        target.layout_two = null;
        target.layout_three = null;
        target.tv_sure = null;
    }
}
