// Stand-in for XPopup's PartShadowPopupView: a popup dropping down below the atView, with the shadow only under it.
package com.lxj.xpopup.impl;

import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.lxj.xpopup.core.BasePopupView;

public class PartShadowPopupView extends BasePopupView {

    public PartShadowPopupView(Context context) {
        super(context);
    }

    @Override
    protected void attachTo(FrameLayout root, Window window) {
        root.addView(this, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP));
        int top = 0;
        if (popupInfo.atView != null) {
            int[] loc = new int[2];
            popupInfo.atView.getLocationOnScreen(loc);
            // This stub always drops the popup below the atView, whereas the library's
            // PartShadowPopupView opens upward when the atView sits low on the screen.
            top = loc[1] + popupInfo.atView.getHeight();
        }
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.gravity = Gravity.TOP;
        lp.y = top;
        window.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
        window.setAttributes(lp);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, getResources().getDisplayMetrics().heightPixels - top);
    }
}
