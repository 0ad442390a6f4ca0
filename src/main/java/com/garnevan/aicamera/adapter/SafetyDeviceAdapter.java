/*
 * Feeds a ListView of devices from a list of QueryUniquelyBean.DataBean, each row showing a fixed
 * phone icon and the terminal name. It reuses the sblist_item layout, hides that layout's sort
 * label and edit field, and recycles rows through a ViewHolder stored in the view's tag.
 * refreshList swaps the list and redraws.
 */
package com.garnevan.aicamera.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.garnevan.aicamera.R;
import com.garnevan.aicamera.bean.QueryUniquelyBean;

import java.util.List;

/**
 * 安全设备List adapter
 */

public class SafetyDeviceAdapter extends BaseAdapter {
    /**
     * 上下文
     */
    public Context context;
    /**
     * 布局加载器
     */
    private LayoutInflater inflater;


    private List<QueryUniquelyBean.DataBean> mList;

    public SafetyDeviceAdapter(Context context, List<QueryUniquelyBean.DataBean> list) {
        this.context = context;
        mList = list;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return mList == null ? 0 : mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {                                           //为每一个item分配id
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder v = null;                                                        //ViewHoder是下面自定义的
        // A new row is inflated and its four views are looked up once; a recycled row gets them
        // back from its tag, which avoids repeated findViewById calls.
        if (convertView == null) {
            v = new ViewHolder();
            // The row is inflated without a parent, so the root layout_ attributes in sblist_item
            // are not turned into layout parameters.
            convertView = inflater.inflate(R.layout.sblist_item, null, false);
            v.et_num = (EditText) convertView.findViewById(R.id.et_num);
            v.tv_shebeihao = (TextView) convertView.findViewById(R.id.tv_shebeihao);
            v.tv_sort = (TextView) convertView.findViewById(R.id.tv_sort);
            v.iv_logo = (ImageView) convertView.findViewById(R.id.iv_logo);
            convertView.setTag(v);
        } else {
            v = (ViewHolder) convertView.getTag();                                 //将上一次的convertView中携带的数据取出。
        }

        QueryUniquelyBean.DataBean dataBean = mList.get(position);

        // Visibility and icon are set on every bind because a recycled view keeps whatever state
        // its last use left.
        v.tv_sort.setVisibility(View.GONE);
        v.et_num.setVisibility(View.GONE);
        v.iv_logo.setImageResource(R.drawable.safety_phone);
        v.tv_shebeihao.setText(dataBean.getTerminalName().toString());
        return convertView;
    }

    /**
     * 刷新安全设备列表
     */
    public void refreshList(List<QueryUniquelyBean.DataBean> list) {
        // The passed list becomes the adapter's data by reference; a null list shows zero rows
        // through getCount.
        mList = list;
        notifyDataSetChanged();
    }

    class ViewHolder {
        private ImageView iv_logo;
        private TextView tv_shebeihao;
        private TextView tv_sort;
        private EditText et_num;
    }
}
