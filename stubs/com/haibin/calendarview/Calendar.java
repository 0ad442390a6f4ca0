// Stand-in for haibin CalendarView's Calendar: one day cell of the month grid.
package com.haibin.calendarview;

public class Calendar {

    int year, month, day;
    /** Day of week, 0 = Sunday. */
    int week;
    boolean currentDay, currentMonth;

    Calendar(int year, int month, int day) {
        java.util.Calendar c = java.util.Calendar.getInstance();
        c.clear();
        c.set(year, month - 1, day);
        this.year = c.get(java.util.Calendar.YEAR);
        this.month = c.get(java.util.Calendar.MONTH) + 1;
        this.day = c.get(java.util.Calendar.DAY_OF_MONTH);
        this.week = c.get(java.util.Calendar.DAY_OF_WEEK) - 1;
        java.util.Calendar now = java.util.Calendar.getInstance();
        currentDay = this.year == now.get(java.util.Calendar.YEAR) && this.month == now.get(java.util.Calendar.MONTH) + 1
                && this.day == now.get(java.util.Calendar.DAY_OF_MONTH);
    }

    public int getYear() {
        return year;
    }

    public int getMonth() {
        return month;
    }

    public int getDay() {
        return day;
    }

    public boolean isCurrentDay() {
        return currentDay;
    }

    /** True when the day belongs to the month the grid shows. */
    public boolean isCurrentMonth() {
        return currentMonth;
    }

    /** Grid column of a week day (0 = Sunday) when weeks start on weekStart (1 Sunday, 2 Monday, 7 Saturday). */
    static int column(int week, int weekStart) {
        if (weekStart == 2) return week == 0 ? 6 : week - 1;
        if (weekStart == 7) return week == 6 ? 0 : week + 1;
        return week;
    }

    boolean sameDay(Calendar o) {
        return o != null && o.year == year && o.month == month && o.day == day;
    }
}
