/*
 * Shows skills in a RecyclerView, each row with an icon fetched by Glide from a URL built by
 * BaseUrl, a name and an abstract. Rows alternate between white and the list colour by position. A
 * click on a row's parent layout is sent, with the bound position, to the listener set through
 * setOnItemClickListener. setRefresh replaces the list and redraws all rows.
 */
package com.garnevan.aicamera.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.garnevan.aicamera.R;
import com.garnevan.aicamera.base.BaseUrl;
import com.garnevan.aicamera.bean.SkillsByTypeBean;
import com.garnevan.aicamera.listener.OnItemClickListener;

import java.util.List;

/**
 * 技能模块
 */

public class SkillAdapter extends RecyclerView.Adapter<SkillAdapter.MyViewHolder> {
    /**
     * 上下文
     */
    private Context context;
    /**
     * 布局加载器
     */
    private LayoutInflater inflater;
    /**
     * 监听器接口
     */
    private OnItemClickListener mOnItemClickListener;

    /**
     * 技能列表集合
     */
    private List<SkillsByTypeBean.SkillsBean> list;

    /**
     * The raw List is stored unchecked, so its elements are cast to SkillsBean only when
     * onBindViewHolder reads them.
     */
    public SkillAdapter(Context context, List list) {
        this.context = context;
        this.list = list;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        MyViewHolder myViewHolder = new MyViewHolder(inflater.inflate(R.layout.skill_item, parent, false));
        return myViewHolder;
    }

    @Override
    public void onBindViewHolder(MyViewHolder myViewHolder, final int position) {
        // Even positions get white and odd positions the list colour, so position 0 is white and
        // position 1 is tinted. Both branches set a colour, so a recycled row never keeps a stale
        // one.
        if (position % 2 == 0) {
            myViewHolder.layout_parent.setBackgroundColor(context.getResources().getColor(R.color.white));      //设置背景色
        } else {
            myViewHolder.layout_parent.setBackgroundColor(context.getResources().getColor(R.color.listview_color));
        }

        SkillsByTypeBean.SkillsBean skillsBean = list.get(position);

        // Concatenating with "" turns a null name or abstract into the text "null" rather than
        // throwing.
        myViewHolder.tv_type.setText(""+skillsBean.getSkillName(context));
        myViewHolder.tv_js.setText(""+skillsBean.getAbstracts());//描述

        //加载图标
        String imageUrl = BaseUrl.getImageUrl(skillsBean.getIconIp(), skillsBean.getIconName(), false);
        Glide.with(context).load(imageUrl).into(myViewHolder.iv_logo);

        // A new listener replaces the previous one on every bind and reports the position captured
        // at that bind. It calls mOnItemClickListener with no null check, so
        // setOnItemClickListener has to be called before any row is clicked.
        myViewHolder.layout_parent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mOnItemClickListener.onItemClick(v, position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return list == null ? 0 : list.size();
    }

    /**
     * 刷新技能列表
     */
    public void setRefresh(List<SkillsByTypeBean.SkillsBean> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    //自定义ViewHolder类
    public class MyViewHolder extends RecyclerView.ViewHolder {

        private ImageView iv_logo;
        private ImageView iv_download;
        private TextView tv_type;
        private TextView tv_js;
        private RelativeLayout layout_parent;

        public MyViewHolder(View view) {
            super(view);

            iv_logo = (ImageView) view.findViewById(R.id.iv_logo);
            iv_download = (ImageView) view.findViewById(R.id.iv_download);
            tv_type = (TextView) view.findViewById(R.id.tv_type);
            tv_js = (TextView) view.findViewById(R.id.tv_js);
            layout_parent = (RelativeLayout) view.findViewById(R.id.layout_parent);

        }
    }

    //对外暴露的监听器设置方法
    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.mOnItemClickListener = onItemClickListener;
    }
}
