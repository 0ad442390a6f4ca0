/*
 * Builds the stream quality choice list from an array of string resource ids, one centred TextView
 * per entry made in code. setCurrentPosition records the current entry and redraws. getView gives
 * that row the highlight colour and every other row white.
 */
package com.garnevan.aicamera.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.garnevan.aicamera.R;

/**
 * Stream quality choices of the live view (string resource ids); the current one is highlighted.
 */
public class LiveViewToggleResolutionListAdapter extends BaseAdapter {
    private Context context;
    private int[] texts;
    /**
     * Starts at 0, so the first entry is highlighted until setCurrentPosition is called.
     */
    private int currentPosition;

    public LiveViewToggleResolutionListAdapter(Context context, int[] texts) {
        this.context = context;
        this.texts = texts;
    }

    public void setCurrentPosition(int currentPosition) {
        this.currentPosition = currentPosition;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return texts.length;
    }

    @Override
    public Object getItem(int position) {
        return texts[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView textView = (TextView) convertView;
        if (textView == null) {
            textView = new TextView(context);
            // 10dp of padding turned into pixels: at density 2.0 this is 20 px, at 1.5 it is 15.
            int padding = (int) (10 * context.getResources().getDisplayMetrics().density);
            textView.setPadding(padding, padding, padding, padding);
            textView.setGravity(Gravity.CENTER);
            textView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                    AbsListView.LayoutParams.WRAP_CONTENT));
        }
        textView.setText(texts[position]);
        // The colour is set on every bind, so a recycled row drops the highlight when it moves to
        // another position.
        textView.setTextColor(position == currentPosition
                ? ContextCompat.getColor(context, R.color.device_recycler_item_tv_camera_magic_color) : Color.WHITE);
        return textView;
    }
}
