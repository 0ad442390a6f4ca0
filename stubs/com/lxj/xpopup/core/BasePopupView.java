// Stand-in for XPopup's BasePopupView: the popup content view, shown in a plain Dialog over an optional shadow.
package com.lxj.xpopup.core;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;

import com.lxj.xpopup.interfaces.SimpleCallback;

public abstract class BasePopupView extends FrameLayout {

    /** Options set through XPopup.Builder. */
    public static class PopupInfo {
        public boolean hasShadowBg = true;
        public boolean dismissOnTouchOutside = true;
        public View atView;
        public int maxHeight;
        public SimpleCallback callback;
    }

    public PopupInfo popupInfo = new PopupInfo();
    private Dialog mDialog;
    private boolean mCreated;

    public BasePopupView(Context context) {
        super(context);
        // Taps on the content must not reach the shadow behind it.
        setClickable(true);
    }

    /** Layout inflated into the popup before onCreate. */
    protected int getImplLayoutId() {
        return 0;
    }

    /** Called once, after the layout is inflated, on the first show. */
    protected void onCreate() {
    }

    /** Adds this view to the dialog's root and sizes the window: centred by default. */
    protected void attachTo(FrameLayout root, Window window) {
        root.addView(this, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, android.view.Gravity.CENTER));
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    public BasePopupView show() {
        if (isShow()) return this;
        if (!mCreated) {
            mCreated = true;
            if (getImplLayoutId() != 0) LayoutInflater.from(getContext()).inflate(getImplLayoutId(), this, true);
            onCreate();
            if (popupInfo.callback != null) popupInfo.callback.onCreated();
        }
        if (getParent() != null) ((ViewGroup) getParent()).removeView(this);
        FrameLayout root = new FrameLayout(getContext());
        if (popupInfo.hasShadowBg) root.setBackgroundColor(0x7F000000);
        root.setOnClickListener(v -> {
            if (popupInfo.dismissOnTouchOutside) dismiss();
        });
        mDialog = new Dialog(getContext());
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setContentView(root);
        Window window = mDialog.getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setDimAmount(0f);
        attachTo(root, window);
        mDialog.setOnDismissListener(d -> {
            if (popupInfo.callback != null) popupInfo.callback.onDismiss();
        });
        mDialog.show();
        return this;
    }

    public boolean isShow() {
        return mDialog != null && mDialog.isShowing();
    }

    public void dismiss() {
        if (mDialog != null) mDialog.dismiss();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int max = popupInfo.maxHeight;
        if (max > 0 && (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED || MeasureSpec.getSize(heightMeasureSpec) > max)) {
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(max, MeasureSpec.AT_MOST);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
