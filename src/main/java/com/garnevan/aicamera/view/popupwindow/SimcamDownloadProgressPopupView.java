/*
 * Shows a centered popup holding a circular download progress view and a cancel button.
 * getImplLayoutId supplies the layout. onCreate wires the cancel button to the optional listener
 * and caches the progress view. Callers push progress through PopupUtils and react to cancel
 * through OnClickCancelListener.
 */
package com.garnevan.aicamera.view.popupwindow;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.lxj.xpopup.core.CenterPopupView;
import com.garnevan.aicamera.R;
import com.garnevan.aicamera.view.CricleProgressBarTextView;

public class SimcamDownloadProgressPopupView extends CenterPopupView {

    private Context context;
    private OnClickCancelListener onClickCancelListener;
    private CricleProgressBarTextView circleBarView;

    /**
     * Leaves the listener null, so the cancel button has no effect with this constructor.
     */
    public SimcamDownloadProgressPopupView(@NonNull Context context) {
        super(context);
        this.context = context;
    }

    public SimcamDownloadProgressPopupView(@NonNull Context context, OnClickCancelListener onClickCancelListener) {
        super(context);
        this.context = context;
        this.onClickCancelListener = onClickCancelListener;
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.simcam_download_activity;
    }

    @Override
    protected void onCreate() {
        super.onCreate();

        findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Cancel only notifies the listener; the popup is not dismissed here.
                if(onClickCancelListener != null){
                    onClickCancelListener.onCancel();

                }
            }
        });

        circleBarView = findViewById(R.id.circleBarView);
    }

    /**
     * Looks the button up on each call, so it is only usable after onCreate has inflated the
     * layout.
     */
    public TextView getCancelButton(){

        return findViewById(R.id.cancel);
    }

    /**
     * Callback run when the cancel button is tapped.
     */
    public interface OnClickCancelListener{
        public void onCancel();
    }
}
