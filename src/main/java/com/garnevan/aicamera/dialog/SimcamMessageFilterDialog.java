/*
 * Holds one shared XPopup filter popup anchored to a view. with() returns the shared object, and
 * setDialog wraps a new SimcamMessageFilterPopupView in a shadowed popup capped at 70% of screen
 * height. show, isShow and dismiss all act on that popup. with() keeps the first context until
 * dismiss() clears the shared instance, and show() does nothing until setDialog has built a popup,
 * so setDialog is needed again after each dismiss.
 */
package com.garnevan.aicamera.dialog;

import android.content.Context;
import android.view.View;

import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.core.BasePopupView;
import com.lxj.xpopup.interfaces.SimpleCallback;
import com.garnevan.aicamera.bean.MessageFiltrateBean;
import com.garnevan.aicamera.listener.CommonOnItemClickListener;
import com.garnevan.aicamera.net.NetWorkUtils;
import com.garnevan.aicamera.view.popupwindow.SimcamMessageFilterPopupView;

import java.util.List;

public class SimcamMessageFilterDialog {

    private static SimcamMessageFilterDialog instance;
    private Context mContext;
    private BasePopupView dialog;

    public static SimcamMessageFilterDialog with(Context context) {
        if (instance == null) {
            synchronized (SimcamMessageFilterDialog.class) {
                if (instance == null) {
                    instance = new SimcamMessageFilterDialog(context);
                }
            }
        }
        return instance;
    }

    private SimcamMessageFilterDialog(Context context) {
        this.mContext = context;
        // dialog is still null here, so this call only clears the static field. with() assigns the
        // new object right after, so the creation is not undone.
        dismiss();
    }

    //创建日期对话框
    public SimcamMessageFilterDialog setDialog(View view, int year, List<MessageFiltrateBean> dateList, String maxDate, String currentDate, SimpleCallback callBack, CommonOnItemClickListener onItemClickListener, int[] selectCalendar, SimcamMessageFilterPopupView.OnCalendarCallBack onCalendarListener) {
        SimcamMessageFilterPopupView simcamMessageFilterPopupView = new SimcamMessageFilterPopupView(mContext, year, dateList, maxDate, currentDate, onItemClickListener, selectCalendar, onCalendarListener);
        // The popup height is capped at 70% of screen height, e.g. 2000 px gives at most 1400 px.
        // The callback passed in receives the popup's lifecycle events.
        dialog = new XPopup.Builder(mContext)
                .hasShadowBg(true)
                .atView(view)
                .maxHeight((int) (NetWorkUtils.getScreenHeight(mContext) * 0.7))
                .setPopupCallback(callBack)
                .asCustom(simcamMessageFilterPopupView);
        return this;
    }

    public boolean isShow(){
        if(dialog != null && dialog.isShow()){
            return true;
        }
        return false;
    }


    //展示日期对话框
    public void show() {
        // Nothing happens when no popup has been built yet or when it is already showing.
        if (dialog != null && !dialog.isShow()) {
            dialog.show();
        }
    }


    //销毁对话框
    public void dismiss() {
        if (dialog != null && dialog.isShow()) {
            dialog.dismiss();
        }
        // With both fields cleared, the next with() creates a new object bound to the context
        // passed at that time.
        dialog = null;
        instance = null;
    }
}
