/*
 * Shows a focusable drop-down list of camera items in a PopupWindow as wide as the screen less
 * 20dp, with height wrapping its content. The constructor builds the window, list and adapter
 * once, and the show, dismiss, dismiss-listener and refresh calls all work on that same window and
 * adapter.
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
import com.garnevan.aicamera.adapter.FragmentBeautyChooseCameraLvAdapter;
import com.garnevan.aicamera.bean.DevicesAndSkillsBean;
import com.garnevan.aicamera.utils.Tools;

import java.util.List;

/**
 * 描述: 美颜-选择相机下拉菜单
 */
public class ChooseCameraPopupWindow {

    private Context mContext;
    private PopupWindow mPopup;
    private FragmentBeautyChooseCameraLvAdapter mAdapter;

    /**
     * 构造函数
     *
     * @param context  context
     * @param data     数据自适应层
     * @param listener 点击事件
     */
    public ChooseCameraPopupWindow(Context context, List<DevicesAndSkillsBean.SkillsBean> data, AdapterView.OnItemClickListener listener, int requestCode) {
        mContext = context;
        init(data, listener, requestCode);
    }


    private void init(List<DevicesAndSkillsBean.SkillsBean> data, AdapterView.OnItemClickListener listener, int requestCode) {
        View contentView = LayoutInflater.from(mContext).inflate(R.layout.fragment_beauty_choose_camera_popup_window, null);
        int pw = Tools.getScreenWidth(mContext);
        // Width is in pixels: if 20dp converts to 60 px on a 1080 px screen, the window is 1020 px
        // wide.
        mPopup = new PopupWindow(contentView, pw - Tools.dp2px(mContext, 20), ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // A non-null background lets the popup close on outside touches and the back key on older
        // Android versions.
        mPopup.setBackgroundDrawable(new ColorDrawable());
        ListView lv = contentView.findViewById(R.id.lv_choose_camera_popup_window);
        mAdapter = new FragmentBeautyChooseCameraLvAdapter(mContext, data);
        lv.setAdapter(mAdapter);
        lv.setOnItemClickListener(listener);
        // A listener shared by several popups can read this tag from the AdapterView it receives
        // to tell them apart.
        lv.setTag(requestCode);
    }

    public void showAsDropDown(View anchor, int xOff, int yOff) {
        mPopup.showAsDropDown(anchor, xOff, yOff);
    }

    public void dismiss() {
        if (mPopup != null && mPopup.isShowing()) {
            mPopup.dismiss();
        }
    }

    public void setOnDismissListener(final TextView tv) {
        mPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Puts the grey down arrow back as the right icon of the given text and clears its
                // other compound drawables.
                tv.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.beauty_ic_arrow_down_gray, 0);
            }
        });
    }

    public void refreshData(List<DevicesAndSkillsBean.SkillsBean> data) {
        mAdapter.setData(data);
    }
}
