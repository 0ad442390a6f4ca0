/*
 * Connects DetectionActivity's annotated view fields and its onClick handler to the views of its
 * layout. The constructor looks up each required id and casts it to the field's type. For
 * clickable ids it installs a debouncing listener that forwards the click to target.onClick. The
 * view references kept here exist only so unbind can detach those listeners. unbind works once: it
 * clears the activity's view fields and every listener, and a second call throws
 * IllegalStateException.
 */
package com.garnevan.aicamera.activity;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Switch;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.garnevan.aicamera.R;
import com.garnevan.aicamera.view.TitleLayout;

public class DetectionActivity_ViewBinding implements Unbinder {
    /**
     * The activity whose fields are filled. unbind sets it to null, and that null is how a
     * repeated unbind is detected.
     */
    private DetectionActivity target;

    /**
     * Each clickable view is kept so unbind can remove its listener. The start monitor switch and
     * the two settings rows are held only here, because the activity has no field for them.
     */
    private View viewDetectionAreaDetection;
    private View viewAreaDetectionSettings;
    private View viewDisplayArea;
    private View viewPedestrianDetection;
    private View viewPetDetection;
    private View viewVehicleDetection;
    private View viewRegionalMonitorSettings;
    private View viewStartMonitor;

    @UiThread
    public DetectionActivity_ViewBinding(DetectionActivity target) {
        // Uses the window's decor view as the root, so ids are searched across the whole activity
        // layout.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public DetectionActivity_ViewBinding(final DetectionActivity target, View source) {
        this.target = target;

        View view;
        // A missing id, or a view of the wrong type, fails here with an error that names the
        // quoted field. This stops the activity from running with unbound views.
        target.title = Utils.findRequiredViewAsType(source, R.id.tl_intelligent_detection, "field 'title'", TitleLayout.class);
        view = Utils.findRequiredView(source, R.id.switch_pet_detection, "field 'switch_pet_detection' and method 'onClick'");
        target.switch_pet_detection = Utils.castView(view, R.id.switch_pet_detection, "field 'switch_pet_detection'", Switch.class);
        viewPetDetection = view;
        // The debouncing listener filters rapid repeat clicks before doClick forwards the view to
        // the shared onClick, which tells the views apart by id.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.switch_vehicle_detection, "field 'switch_vehicle_detection' and method 'onClick'");
        target.switch_vehicle_detection = Utils.castView(view, R.id.switch_vehicle_detection, "field 'switch_vehicle_detection'", Switch.class);
        viewVehicleDetection = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.switch_detection_area_detection, "field 'switch_detection_area_detection' and method 'onClick'");
        target.switch_detection_area_detection = Utils.castView(view, R.id.switch_detection_area_detection, "field 'switch_detection_area_detection'", Switch.class);
        viewDetectionAreaDetection = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.switch_display_area, "field 'switch_display_area' and method 'onClick'");
        target.switch_display_area = Utils.castView(view, R.id.switch_display_area, "field 'switch_display_area'", Switch.class);
        viewDisplayArea = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.switch_pedestrian_detection, "field 'switch_pedestrian_detection' and method 'onClick'");
        target.switch_pedestrian_detection = Utils.castView(view, R.id.switch_pedestrian_detection, "field 'switch_pedestrian_detection'", Switch.class);
        viewPedestrianDetection = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        // The two rows are looked up only so initData can hide them; they get no click listener.
        target.carDetection = Utils.findRequiredViewAsType(source, R.id.rl_vehicle_detection, "field 'carDetection'", RelativeLayout.class);
        target.petDetection = Utils.findRequiredViewAsType(source, R.id.rl_pet_detection, "field 'petDetection'", RelativeLayout.class);
        // For the next three ids only a listener is wired, and no activity field is assigned.
        view = Utils.findRequiredView(source, R.id.switch_start_monitor, "method 'onClick'");
        viewStartMonitor = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.rl_regional_monitor_settings, "method 'onClick'");
        viewRegionalMonitorSettings = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.rl_area_detection_settings, "method 'onClick'");
        viewAreaDetectionSettings = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        DetectionActivity target = this.target;
        // A second unbind fails here because the first one already cleared target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Clearing these fields drops the activity's references to its views. Any use of them
        // after unbind meets null.
        target.title = null;
        target.switch_pet_detection = null;
        target.switch_vehicle_detection = null;
        target.switch_detection_area_detection = null;
        target.switch_display_area = null;
        target.switch_pedestrian_detection = null;
        target.carDetection = null;
        target.petDetection = null;

        // Each listener is removed before its reference is dropped, so a later click cannot reach
        // the old activity through target.onClick.
        viewPetDetection.setOnClickListener(null);
        viewPetDetection = null;
        viewVehicleDetection.setOnClickListener(null);
        viewVehicleDetection = null;
        viewDetectionAreaDetection.setOnClickListener(null);
        viewDetectionAreaDetection = null;
        viewDisplayArea.setOnClickListener(null);
        viewDisplayArea = null;
        viewPedestrianDetection.setOnClickListener(null);
        viewPedestrianDetection = null;
        viewStartMonitor.setOnClickListener(null);
        viewStartMonitor = null;
        viewRegionalMonitorSettings.setOnClickListener(null);
        viewRegionalMonitorSettings = null;
        viewAreaDetectionSettings.setOnClickListener(null);
        viewAreaDetectionSettings = null;
    }
}
