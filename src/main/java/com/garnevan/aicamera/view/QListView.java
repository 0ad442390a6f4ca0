/*
 * Measures itself as a ListView offered almost unlimited height, so its measured height covers all
 * of its rows rather than a fixed scrolling area.
 */
package com.garnevan.aicamera.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class QListView extends ListView {

    public QListView(Context context) {
        super(context);
    }

    public QListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public QListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Shifting right by two keeps the value within the size bits of a MeasureSpec, whose top
        // two bits hold the mode.
        int specModHeight = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST); //高度不受限制，显示全部条目
        super.onMeasure(widthMeasureSpec, specModHeight);
    }
}
