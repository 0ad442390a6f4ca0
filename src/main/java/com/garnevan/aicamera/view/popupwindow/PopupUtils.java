/*
 * Provides helpers for the download progress popup. One builds and shows the popup through XPopup;
 * the other pushes progress values into its circular progress view while the popup is on screen.
 */
package com.garnevan.aicamera.view.popupwindow;

import android.content.Context;

import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.core.BasePopupView;
import com.garnevan.aicamera.R;
import com.garnevan.aicamera.view.CricleProgressBarTextView;

public class PopupUtils {

    /**
     * 显示下载Popup
     */
    public static BasePopupView showSimcamDownloadProgressPopup(Context context, SimcamDownloadProgressPopupView.OnClickCancelListener onClickCancelListener){

        BasePopupView basePopupView = new SimcamDownloadProgressPopupView(context, onClickCancelListener);
        // The popup has a shadowed background, and touches outside it do not dismiss it.
        XPopup.Builder builder = new XPopup.Builder(context)
                .hasShadowBg(true)
                .dismissOnTouchOutside(false);

        // Returns the shown view so callers can keep it for progress updates and later dismissal.
        return builder.asCustom(basePopupView).show();
    }

    public static void setSimcamDownloadProgress(SimcamDownloadProgressPopupView simcamDownloadProgressPopupView, int progress, int maxProgress){
        // Does nothing when the popup is null or not showing, so updates arriving after dismissal
        // are dropped.
        if(simcamDownloadProgressPopupView != null && simcamDownloadProgressPopupView.isShow()) {
            CricleProgressBarTextView circleBarView = simcamDownloadProgressPopupView.findViewById(R.id.circleBarView);
            // Progress is set before the maximum.
            circleBarView.setProgressNum(progress);
            circleBarView.setMaxNum(maxProgress);
        }
    }
}
