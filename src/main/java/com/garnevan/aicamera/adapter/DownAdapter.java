/*
 * Shows installed skills in a RecyclerView, one skill_item row per entry with the skill name, a
 * camera label and the skill icon. The icon is loaded through Glide from the address
 * BaseUrl.getImageUrl builds. The list is held by reference, and setRefresh replaces it whole and
 * redraws every row.
 */
package com.garnevan.aicamera.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.garnevan.aicamera.R;
import com.garnevan.aicamera.base.BaseUrl;
import com.garnevan.aicamera.bean.LoadListBean;

import java.util.List;

/**
 * Installed skills: the skill's icon and name and the camera it is installed on.
 */
public class DownAdapter extends RecyclerView.Adapter<DownAdapter.MyViewHolder> {
    private Context context;
    private List<LoadListBean.SkillsBean> list;

    public DownAdapter(Context context, List<LoadListBean.SkillsBean> list) {
        this.context = context;
        this.list = list;
    }

    public void setRefresh(List<LoadListBean.SkillsBean> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MyViewHolder(LayoutInflater.from(context).inflate(R.layout.skill_item, parent, false));
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        LoadListBean.SkillsBean bean = list.get(position);
        LoadListBean.SkillsBean.SkillModelBean skill = bean.getSkillModel();
        LoadListBean.SkillsBean.CameraModelBean camera = bean.getCameraModel();
        // A missing skill model leaves the name blank here, and no icon load is started below;
        // getSkillName is given the context to pick the text.
        holder.tv_type.setText(skill == null ? "" : skill.getSkillName(context));
        String cameraName = "";
        if (camera != null) {
            // The label is "sort-deviceName" when sort has text, so sort "A" and name "Door" give
            // "A-Door"; a null or empty sort gives "Door" alone.
            cameraName = TextUtils.isEmpty(camera.getSort()) ? camera.getDeviceName() : camera.getSort() + "-" + camera.getDeviceName();
        }
        holder.tv_js.setText(cameraName);
        if (skill != null) {
            // userFile is false, so the icon is taken from the /icon/ folder on the host the skill
            // names, or on the API host when that is empty.
            Glide.with(context).load(BaseUrl.getImageUrl(skill.getIconIp(), skill.getIconName(), false)).into(holder.iv_logo);
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the adapter can be built before data arrives.
        return list == null ? 0 : list.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        private ImageView iv_logo;
        private TextView tv_type;
        private TextView tv_js;

        public MyViewHolder(View view) {
            super(view);
            iv_logo = view.findViewById(R.id.iv_logo);
            tv_type = view.findViewById(R.id.tv_type);
            tv_js = view.findViewById(R.id.tv_js);
        }
    }
}
