/*
 * Lists the skills installed on the chosen camera as filter choices, one spiner_item_layout row
 * per skill showing its name in the context's language. setData swaps the list reference and
 * redraws the ListView, and a null list shows nothing.
 */
package com.garnevan.aicamera.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garnevan.aicamera.R;
import com.garnevan.aicamera.bean.DevicesAndSkillsBean;

import java.util.List;

/**
 * Skill choices of the beauty gallery filter (the skills installed on the chosen camera).
 */
public class FragmentBeautyChooseSkillsLvAdapter extends BaseAdapter {
    private Context context;
    private List<DevicesAndSkillsBean.SkillsBean.SkillModelsBean> list;

    public FragmentBeautyChooseSkillsLvAdapter(Context context, List<DevicesAndSkillsBean.SkillsBean.SkillModelsBean> list) {
        this.context = context;
        this.list = list;
    }

    public void setData(List<DevicesAndSkillsBean.SkillsBean.SkillModelsBean> list) {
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
        // A row is inflated only when none is offered for reuse. The name is set on every call, so
        // a recycled row shows the skill at its new position.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.spiner_item_layout, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.tv_name)).setText(list.get(position).getSkillName(context));
        return convertView;
    }
}
