package com.garnevan.aicamera.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * Plain button used for the live view's stream quality switch.
 */
public class ButtonM extends Button {

    public ButtonM(Context context) {
        super(context);
    }

    public ButtonM(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ButtonM(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
