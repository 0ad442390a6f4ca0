/*
 * Connects the activity's annotated view fields to views in its layout, and later clears them. The
 * one-argument constructor searches the window's decor view. The two-argument form looks up each
 * id under the given root and assigns the typed view straight into the activity's fields. unbind
 * releases every field and may run only once.
 */
package com.garnevan.aicamera.activity;

import android.view.View;
import android.widget.Switch;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.garnevan.aicamera.R;
import com.garnevan.aicamera.view.SeekBarIndicated;
import com.garnevan.aicamera.view.TitleLayout;

public class PictureAndSoundActivity_ViewBinding implements Unbinder {
    /**
     * Held until unbind; null afterwards marks the bindings as cleared.
     */
    private PictureAndSoundActivity target;

    @UiThread
    public PictureAndSoundActivity_ViewBinding(PictureAndSoundActivity target) {
        // The decor view holds the content set by setContentView, so this must run after the
        // layout is set.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public PictureAndSoundActivity_ViewBinding(PictureAndSoundActivity target, View source) {
        this.target = target;

        // findRequiredViewAsType throws, naming the quoted field, when the id is missing or the
        // view has another type, so a layout change shows up here at bind time.
        target.tl = Utils.findRequiredViewAsType(source, R.id.tl_picture_and_sound, "field 'tl'", TitleLayout.class);
        target.seekBarLuminance = Utils.findRequiredViewAsType(source, R.id.seek_bar_luminance, "field 'seekBarLuminance'", SeekBarIndicated.class);
        target.seekBarContrast = Utils.findRequiredViewAsType(source, R.id.seek_bar_contrast, "field 'seekBarContrast'", SeekBarIndicated.class);
        target.seekBarSaturation = Utils.findRequiredViewAsType(source, R.id.seek_bar_saturation, "field 'seekBarSaturation'", SeekBarIndicated.class);
        target.switchButtonMute = Utils.findRequiredViewAsType(source, R.id.switch_button_mute, "field 'switchButtonMute'", Switch.class);
        target.switchButtonVerticalFlip = Utils.findRequiredViewAsType(source, R.id.switch_button_vertical_flip, "field 'switchButtonVerticalFlip'", Switch.class);
        target.switchButtonHorizontalFlip = Utils.findRequiredViewAsType(source, R.id.switch_button_horizontal_flip, "field 'switchButtonHorizontalFlip'", Switch.class);
        target.switchButtonForcedColor = Utils.findRequiredViewAsType(source, R.id.switch_button_forced_color, "field 'switchButtonForcedColor'", Switch.class);
        target.switchButtonPedestrianTracking = Utils.findRequiredViewAsType(source, R.id.switch_button_pedestrian_tracking, "field 'switchButtonPedestrianTracking'", Switch.class);
    }

    @CallSuper
    @Override
    public void unbind() {
        PictureAndSoundActivity target = this.target;
        // A second unbind call throws instead of silently succeeding.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Nulling each field drops the activity's references to its views.
        target.tl = null;
        target.seekBarLuminance = null;
        target.seekBarContrast = null;
        target.seekBarSaturation = null;
        target.switchButtonMute = null;
        target.switchButtonVerticalFlip = null;
        target.switchButtonHorizontalFlip = null;
        target.switchButtonForcedColor = null;
        target.switchButtonPedestrianTracking = null;
    }
}
