/*
 * Fills a ListView with followed faces, reusing the sblist_item device-row layout to show the
 * person's name, the role name and the first face photo. Row views are recycled through a
 * ViewHolder kept in the view's tag, so the layout changes below are made only once, when a row is
 * first inflated. refreshList swaps the list reference and asks the list to redraw.
 */
package com.garnevan.aicamera.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.garnevan.aicamera.R;
import com.garnevan.aicamera.base.BaseUrl;
import com.garnevan.aicamera.bean.SpecialFaceBean;

import java.util.List;

/**
 * Followed faces of a camera: the first face photo, the person's name and role.
 */
public class FocusAdapter extends BaseAdapter {
    private Context context;
    private List<SpecialFaceBean.FocusModelsBean> list;

    public FocusAdapter(Context context, List<SpecialFaceBean.FocusModelsBean> list) {
        this.context = context;
        this.list = list;
    }

    public void refreshList(List<SpecialFaceBean.FocusModelsBean> list) {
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
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.sblist_item, parent, false);
            holder = new ViewHolder();
            holder.iv_logo = convertView.findViewById(R.id.iv_logo);
            holder.tv_shebeihao = convertView.findViewById(R.id.tv_shebeihao);
            holder.tv_sort = convertView.findViewById(R.id.tv_sort);
            // Hidden once at inflation; a recycled row keeps it hidden because the same inflated
            // view comes back as convertView.
            convertView.findViewById(R.id.et_num).setVisibility(View.GONE);
            // The device row's layout: the role takes the place of the (hidden) name field, on the right.
            holder.tv_sort.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            holder.tv_sort.setGravity(Gravity.END);
            holder.tv_sort.setTextColor(0xFF999999);
            convertView.setTag(holder);
        } else {
            // A recycled row brings back its holder from the tag, so the findViewById lookups are
            // skipped.
            holder = (ViewHolder) convertView.getTag();
        }
        SpecialFaceBean.FocusModelsBean bean = list.get(position);
        holder.tv_shebeihao.setText(bean.getFocusName());
        holder.tv_sort.setText(bean.getRoleName());
        List<SpecialFaceBean.FocusModelsBean.FocusImageModelsBean> images = bean.getFocusImageModels();
        // Only the first face image is shown. Its URL points into the /upload/ folder (userFile
        // true), and the placeholder is drawn while it loads.
        if (images != null && images.size() > 0) {
            Glide.with(context).load(BaseUrl.getImageUrl(images.get(0).getFaceImgIp(), images.get(0).getFaceImgName(), true))
                    .placeholder(R.drawable.face_placeholder_chart).into(holder.iv_logo);
        } else {
            // With no images the placeholder itself goes through Glide rather than
            // setImageResource. Glide's into replaces any request still pending on this recycled
            // ImageView, so a late photo from an earlier row cannot land here.
            Glide.with(context).load(R.drawable.face_placeholder_chart).into(holder.iv_logo);
        }
        return convertView;
    }

    class ViewHolder {
        ImageView iv_logo;
        TextView tv_shebeihao;
        TextView tv_sort;
    }
}
