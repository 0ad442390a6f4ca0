/*
 * Lists the user's cameras as filter choices in a ListView, one spiner_item_layout1 row per camera
 * showing a camera label and its device id. setData replaces the list reference and redraws, and a
 * null list gives no rows.
 */
package com.garnevan.aicamera.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garnevan.aicamera.R;
import com.garnevan.aicamera.bean.DevicesAndSkillsBean;

import java.util.List;

/**
 * Camera choices of the beauty gallery filter: "sort-name" (or the name alone) and the device id.
 */
public class FragmentBeautyChooseCameraLvAdapter extends BaseAdapter {
    private Context context;
    private List<DevicesAndSkillsBean.SkillsBean> list;

    public FragmentBeautyChooseCameraLvAdapter(Context context, List<DevicesAndSkillsBean.SkillsBean> list) {
        this.context = context;
        this.list = list;
    }

    public void setData(List<DevicesAndSkillsBean.SkillsBean> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // The camera icon is set only when the row is inflated; a recycled row already carries
            // it.
            convertView = LayoutInflater.from(context).inflate(R.layout.spiner_item_layout1, parent, false);
            ((ImageView) convertView.findViewById(R.id.iv_line)).setImageResource(R.drawable.remind_popup_iv_camera);
        }
        // No holder is kept in the tag, so the text views are found by id on every call.
        DevicesAndSkillsBean.SkillsBean bean = list.get(position);
        // Sort "B" and name "Gate" give "B-Gate"; a null or empty sort leaves just "Gate".
        String name = TextUtils.isEmpty(bean.getSort()) ? bean.getDeviceName() : bean.getSort() + "-" + bean.getDeviceName();
        ((TextView) convertView.findViewById(R.id.tv_name)).setText(name);
        ((TextView) convertView.findViewById(R.id.tv_id)).setText(bean.getDeviceId());
        return convertView;
    }
}
