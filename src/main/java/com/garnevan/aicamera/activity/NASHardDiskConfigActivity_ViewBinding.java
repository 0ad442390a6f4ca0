/*
 * Assigns NASHardDiskConfigActivity's view fields from its layout and routes clicks on the address
 * field to onViewClicked; unbind undoes both. The one-argument constructor searches the activity
 * window's decor view, and the other constructor searches any root view it is given.
 */
package com.garnevan.aicamera.activity;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.Switch;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.garnevan.aicamera.R;
import com.garnevan.aicamera.view.ClearEditText;
import com.garnevan.aicamera.view.TitleLayout;

public class NASHardDiskConfigActivity_ViewBinding implements Unbinder {
    private NASHardDiskConfigActivity target;

    /**
     * Kept so that unbind can remove the click listener installed on the address field.
     */
    private View etNasAddressClickView;

    @UiThread
    public NASHardDiskConfigActivity_ViewBinding(NASHardDiskConfigActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public NASHardDiskConfigActivity_ViewBinding(final NASHardDiskConfigActivity target, View source) {
        this.target = target;

        View view;
        target.tl = Utils.findRequiredViewAsType(source, R.id.tl_nas_hard_disk_config, "field 'tl'",
                TitleLayout.class);
        // If the id is missing, findRequiredView throws, and the description string names the
        // field and method in the error.
        view = Utils.findRequiredView(source, R.id.et_nas_address, "field 'etNasAddress' and method 'onViewClicked'");
        target.etNasAddress = Utils.castView(view, R.id.et_nas_address, "field 'etNasAddress'", ClearEditText.class);
        etNasAddressClickView = view;
        // ButterKnife's debouncing listener drops rapid repeat clicks before they reach
        // onViewClicked.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onViewClicked(clickedView);
            }
        });
        // Each of these lookups throws if the id is missing or the view has a different type.
        target.switchButtonNas = Utils.findRequiredViewAsType(source, R.id.switch_button_nas, "field 'switchButtonNas'", Switch.class);
        target.etNasUsername = Utils.findRequiredViewAsType(source, R.id.et_nas_username, "field 'etNasUsername'", ClearEditText.class);
        target.etNasPwd = Utils.findRequiredViewAsType(source, R.id.et_nas_pwd, "field 'etNasPwd'", ClearEditText.class);
        target.llNasUsernamePwd = Utils.findRequiredViewAsType(source, R.id.ll_nas_username_pwd, "field 'llNasUsernamePwd'", LinearLayout.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        NASHardDiskConfigActivity target = this.target;
        // Bindings can be cleared only once; a second call finds target null and throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.tl = null;
        target.etNasAddress = null;
        target.switchButtonNas = null;
        target.etNasUsername = null;
        target.etNasPwd = null;
        target.llNasUsernamePwd = null;

        // Removing the listener drops the anonymous listener's reference to the activity.
        etNasAddressClickView.setOnClickListener(null);
        etNasAddressClickView = null;
    }
}
