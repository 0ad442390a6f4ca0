/*
 * Builds the week header for the calendar by inflating a row of day-name TextViews. It relabels
 * them when the first weekday changes and marks the column of the selected date. The last marked
 * column is remembered so only one child stays selected.
 */
package com.garnevan.aicamera.view.calendar;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.widget.TextView;

import com.haibin.calendarview.Calendar;
import com.haibin.calendarview.WeekBar;
import com.garnevan.aicamera.R;

public class SimcamMessageWeekBar extends WeekBar {

    /**
     * Column marked by the last selection. It starts at 0, so the first selection clears child 0.
     */
    private int mPreSelectedIndex;

    public SimcamMessageWeekBar(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.simcam_message_week_bar, this, true);

        setBackgroundColor(Color.WHITE);
    }

    /**
     * 日期选中事件，不可进行与业务无关的耗时操作
     */
    @Override
    protected void onDateSelected(Calendar calendar, int i, boolean isClick) {
        // The old column is cleared before the new one is set, so when both are the same column it
        // ends up selected.
        getChildAt(mPreSelectedIndex).setSelected(false);
        int index = getViewIndexByCalendar(calendar, i);
        getChildAt(index).setSelected(true);
        mPreSelectedIndex = index;
    }

    /**
     * 切换周起始日
     * @param weekStart 周起始
     */
    @Override
    protected void onWeekStartChange(int weekStart) {
        for (int i = 0; i < getChildCount(); i++) {
            TextView tv = (TextView) getChildAt(i);
            String week = getWeekString(i, weekStart);
            tv.setText(week);
        }
    }

    /**
     * A weekStart of 1 uses the array order as is. A value of 2 shifts it one forward, so column 0
     * shows weeks[1] and column 6 wraps to weeks[0]. Any other value shifts it one back, so column
     * 0 shows weeks[6]. The array is read from resources on every call.
     */
    private String getWeekString(int index, int weekStart) {
        String[] weeks = getContext().getResources().getStringArray(R.array.week_string_array);
        if (weekStart == 1)
            return weeks[index];
        else if (weekStart == 2)
            return weeks[index == 6 ? 0 : index + 1];
        else
            return weeks[index == 0 ? 6 : index - 1];
    }
}
