/*
 * Supplies rows of skill entries to an adapter view: each row shows an icon loaded by Glide from
 * the URL that BaseUrl.getImageUrl builds, plus a skill name, an abstract and a description, on
 * alternating background colours. The adapter holds the caller's list by reference and replaces it
 * as a whole through setRefresh, which asks the view to redraw. getView reuses row views through a
 * ViewHolder kept in each view's tag, so the child views are looked up only when a row is first
 * inflated.
 */
package com.garnevan.aicamera.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.garnevan.aicamera.R;
import com.garnevan.aicamera.base.BaseUrl;
import com.garnevan.aicamera.bean.AllSkillsBean;

import java.util.List;

/**
 * 类描述:适配器
 */
public class MagicAdapter extends BaseAdapter {

    /**
     * May be null: getCount reports zero rows then, so getView and getItem are not asked for any
     * position.
     */
    private List<AllSkillsBean.SkillsBean> list;
    private Context context;
    private LayoutInflater inflater;

    /**
     * The parameter is a raw List, so its element type is not checked here; a wrong element type
     * would fail only when getView reads an item.
     */
    public MagicAdapter(Context c, List l) {
        this.list = l;
        this.context = c;
        inflater = LayoutInflater.from(c);
    }

    /**
     * Swaps the list reference and notifies observers, so the view calls getCount and getView
     * again against the new list.
     */
    public void setRefresh(List<AllSkillsBean.SkillsBean> list) {
        this.list = list;
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public long getItemId(int position) {
        // The row index doubles as the id, so ids are not stable once the list is replaced.
        return position;
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {


        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();

            // Passing parent with attachToRoot false applies the parent's layout params from the
            // row XML without adding the row to the parent, which the adapter view does itself.
            convertView = inflater.inflate(R.layout.magic_item, parent, false);

            holder.iv_img = convertView.findViewById(R.id.iv_img);
            holder.tv_type = convertView.findViewById(R.id.tv_type);
            holder.tv_js = convertView.findViewById(R.id.tv_js);
            holder.tv_describe = convertView.findViewById(R.id.tv_describe);
            holder.layout_parent = convertView.findViewById(R.id.layout_parent);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }


        // Set on every bind because a recycled row may still carry the other colour; for example,
        // position 0 gets white and position 1 gets listview_color.
        if (position % 2 == 0) {
            //背景色改变
            holder.layout_parent.setBackgroundColor(context.getResources().getColor(R.color.white));
        } else {
            holder.layout_parent.setBackgroundColor(context.getResources().getColor(R.color.listview_color));
        }
        AllSkillsBean.SkillsBean monitorBean = list.get(position);

        // The third argument is false here, while NewsAdapter passes true for its alert images.
        String picUrl = BaseUrl.getImageUrl(monitorBean.getIconIp(), monitorBean.getIconName(), false);
        Glide.with(context).load(picUrl).into(holder.iv_img);
        // Concatenating with "" turns a null result into the text "null" instead of passing null
        // to setText.
        holder.tv_describe.setText(monitorBean.getDescription(context) + "");
        holder.tv_type.setText(monitorBean.getSkillName(context) + "");
        holder.tv_js.setText(monitorBean.getAbstracts() + "");


        return convertView;
    }

    public class ViewHolder {

        public ImageView iv_img;
        public TextView tv_type;
        public TextView tv_js;
        public TextView tv_describe;
        public RelativeLayout layout_parent;
    }

}
