/*
 * Shows a focusable drop-down list of skill model items, built the same way as the camera chooser
 * and reusing its layout and ListView id. The window, list and adapter are created once in the
 * constructor, and show, dismiss, the dismiss listener and refresh all act on them.
 */
package com.garnevan.aicamera.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.garnevan.aicamera.R;
import com.garnevan.aicamera.adapter.FragmentBeautyChooseSkillsLvAdapter;
import com.garnevan.aicamera.bean.DevicesAndSkillsBean;
import com.garnevan.aicamera.utils.Tools;

import java.util.List;

/**
 * 描述: 美颜-选择模式下拉菜单
 */
public class ChooseSkillsPopupWindow {

    private Context mContext;
    private PopupWindow mPopup;
    private FragmentBeautyChooseSkillsLvAdapter mAdapter;

    /**
     * 构造函数
     *
     * @param context  context
     * @param data     数据
     * @param listener listener
     */
    public ChooseSkillsPopupWindow(Context context, List<DevicesAndSkillsBean.SkillsBean.SkillModelsBean> data, AdapterView.OnItemClickListener listener, int requestCode) {
        mContext = context;
        init(data, listener, requestCode);
    }


    private void init(List<DevicesAndSkillsBean.SkillsBean.SkillModelsBean> data, AdapterView.OnItemClickListener listener, int requestCode) {
        View contentView = LayoutInflater.from(mContext).inflate(R.layout.fragment_beauty_choose_camera_popup_window, null);
        int pw = Tools.getScreenWidth(mContext);
        mPopup = new PopupWindow(contentView, pw - Tools.dp2px(mContext, 20), ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // Without a background drawable, older Android versions do not dismiss the popup on
        // outside touches or the back key.
        mPopup.setBackgroundDrawable(new ColorDrawable());
        ListView lv = contentView.findViewById(R.id.lv_choose_camera_popup_window);
        mAdapter = new FragmentBeautyChooseSkillsLvAdapter(mContext, data);
        lv.setAdapter(mAdapter);
        lv.setOnItemClickListener(listener);
        // The request code is stored as the list's tag so the click listener can recover it from
        // the AdapterView parent it is passed.
        lv.setTag(requestCode);
    }

    public void showAsDropDown(View anchor, int xOff, int yOff) {
        mPopup.showAsDropDown(anchor, xOff, yOff);
    }

    public void dismiss() {
        // The isShowing check makes dismiss a no-op when the popup is not on screen.
        if (mPopup != null && mPopup.isShowing()) {
            mPopup.dismiss();
        }
    }

    public void setOnDismissListener(final TextView tv) {
        // Setting a listener replaces any earlier one; on dismiss the text's icons become just the
        // grey down arrow on the right.
        mPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                tv.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.beauty_ic_arrow_down_gray, 0);
            }
        });
    }

    public void refreshData(List<DevicesAndSkillsBean.SkillsBean.SkillModelsBean> data) {
        // New data goes to the same adapter instead of rebuilding the popup.
        mAdapter.setData(data);
    }
}
