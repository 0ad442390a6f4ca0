// Stand-in for haibin CalendarView's WeekBar: the row of week-day labels; subclasses add the label views.
package com.haibin.calendarview;

import android.content.Context;
import android.widget.LinearLayout;

public class WeekBar extends LinearLayout {

    public WeekBar(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
    }

    /** Called when a day is selected (by a tap when isClick is true). */
    protected void onDateSelected(Calendar calendar, int weekStart, boolean isClick) {
    }

    /** Called with the week's start day (1 Sunday, 2 Monday, 7 Saturday) when the bar is set up. */
    protected void onWeekStartChange(int weekStart) {
    }

    /** Column of the calendar's week day for the given week start. */
    protected int getViewIndexByCalendar(Calendar calendar, int weekStart) {
        return Calendar.column(calendar.week, weekStart);
    }
}
