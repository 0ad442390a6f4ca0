/*
 * Each row is an item_contact view whose two text views are filled from the map keys "countryName"
 * and "countryCode". Rows are recycled through convertView. The list is held by reference, so the
 * caller owns any changes to it.
 */
package com.garnevan.aicamera.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garnevan.aicamera.R;

import java.util.ArrayList;
import java.util.Map;

/**
 * Common countries at the top of the area code list: name and code of each.
 */
public class CYBChangeCityListViewAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private ArrayList<Map<String, String>> list;

    public CYBChangeCityListViewAdapter(Context context, ArrayList<Map<String, String>> list) {
        this.inflater = LayoutInflater.from(context);
        this.list = list;
    }

    @Override
    public int getCount() {
        // A null list shows no rows, so getItem and getView are never called on it.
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
        // Recycled rows are reused as they are; both texts are overwritten below, so no stale
        // values remain.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_contact, parent, false);
        }
        Map<String, String> item = list.get(position);
        ((TextView) convertView.findViewById(R.id.tv_name)).setText(item.get("countryName"));
        ((TextView) convertView.findViewById(R.id.tv_code)).setText(item.get("countryCode"));
        return convertView;
    }
}
