/*
 * Lists scanned Wi-Fi networks by SSID in a ListView and appends one extra row for entering an
 * account by hand. getCount adds that row, and getView recognises it as the last position and
 * gives it different text and a trailing arrow.
 */
package com.garnevan.aicamera.adapter;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garnevan.aicamera.R;

import java.util.List;

/**
 * WIFI列表adapter
 */

public class WifiAdapter extends BaseAdapter{
    /**
     * 上下文
     */
    private Context context;
    /**
     * 布局加载器
     */
    private LayoutInflater inflater;


    private List<ScanResult> mList;

    public WifiAdapter(Context context, List<ScanResult> list) {
        this.context = context;
        mList = list;
        inflater = LayoutInflater.from(context);
    }

    //最后一项为手动输入WIFI账号
    @Override
    public int getCount() {
        // Three scan results give four rows, the fourth being the manual entry; a null list gives
        // no rows at all, not even the manual one.
        return mList == null ? 0 : mList.size() + 1;
    }

    @Override
    public Object getItem(int position) {
        // Only positions below the list size map to a scan result; the manual row has no backing
        // item.
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {                                           //为每一个item分配id
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder v = null;                                                        //ViewHoder是下面自定义的
        if (convertView == null) {
            v = new ViewHolder();
            convertView = inflater.inflate(R.layout.wifi_item, parent, false);
            v.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            convertView.setTag(v);
        } else {
            v = (ViewHolder) convertView.getTag();                                 //将上一次的convertView中携带的数据取出。
        }



        // Both branches reset the compound drawables, so a recycled view that last held the manual
        // row loses its arrow when reused for a network.
        if (position < getCount() - 1) {
            v.tv_name.setText(mList.get(position).SSID);
            v.tv_name.setCompoundDrawablesWithIntrinsicBounds( 0, 0, 0, 0);
        } else {
            v.tv_name.setText(context.getString(R.string.manually_enter_wifi_account));
            v.tv_name.setCompoundDrawablesWithIntrinsicBounds( 0, 0, R.drawable.add_camera_work_hours_iv_arrow_gray, 0);
        }

        return convertView;
    }

    /**
     * 自定义Holder
     */
    public class ViewHolder {
        TextView tv_name;
    }

}
