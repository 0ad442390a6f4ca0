/*
 * The list is untyped and each element is shown through String.valueOf, so any object can be an
 * item. Rows are plain TextViews built in code; recycled rows keep the style set when they were
 * made.
 */
package com.garnevan.aicamera.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * Rows of the list dialog: each item's text, centred.
 */
public class DialogAdapter extends BaseAdapter {
    private Context context;
    private List list;

    public DialogAdapter(Context context, List list) {
        this.context = context;
        this.list = list;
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
        // This adapter has one row type and every row it builds is a TextView, so the cast holds
        // for recycled views.
        TextView textView = (TextView) convertView;
        if (textView == null) {
            textView = new TextView(context);
            // Padding of 14 dp in pixels, e.g. 42 px at density 3.
            int padding = (int) (14 * context.getResources().getDisplayMetrics().density);
            textView.setPadding(padding, padding, padding, padding);
            textView.setGravity(Gravity.CENTER);
            // The single-argument setTextSize uses sp units.
            textView.setTextSize(16);
            textView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                    AbsListView.LayoutParams.WRAP_CONTENT));
        }
        // A null element is shown as the text "null".
        textView.setText(String.valueOf(list.get(position)));
        return textView;
    }
}
