// Stand-in for haibin CalendarView: a plain month calendar (week bar + one MonthView) paged by code, with its select and month listeners.
package com.haibin.calendarview;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import java.util.HashMap;
import java.util.Map;

public class CalendarView extends FrameLayout {

    private static final int MIN_YEAR = 1971, MAX_YEAR = 2055;

    private final MonthView mMonthView;
    private final WeekBar mWeekBar;
    private final int mWeekStart;
    private int mYear, mMonth;
    private boolean mSingleMode;
    Calendar mSelected;
    private OnCalendarSelectListener mSelectListener;
    private OnMonthChangeListener mMonthChangeListener;

    public CalendarView(Context context) {
        this(context, null);
    }

    /**
     * Reads the library's XML attributes by name: month_view and week_bar_view (class names),
     * week_start_with, calendar_height, day_text_size and the text/theme colours.
     */
    public CalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        Map<String, String> a = new HashMap<>();
        for (int i = 0; attrs != null && i < attrs.getAttributeCount(); i++) {
            int res = attrs.getAttributeResourceValue(i, 0);
            String name = attrs.getAttributeName(i), value = attrs.getAttributeValue(i);
            if (res != 0 && name.endsWith("color")) value = String.format("#%08x", getResources().getColor(res));
            else if (res != 0 && (name.endsWith("height") || name.endsWith("size"))) value = getResources().getDimension(res) + "px";
            a.put(name, value);
        }
        mMonthView = a.containsKey("month_view") ? (MonthView) create(a.get("month_view"), context) : new MonthView(context);
        // Without a week_bar_view attribute, this stub shows no week bar at all, while the library
        // falls back to its own WeekBar with day labels.
        mWeekBar = a.containsKey("week_bar_view") ? (WeekBar) create(a.get("week_bar_view"), context) : null;
        String weekStart = a.get("week_start_with");
        mWeekStart = weekStart == null ? 1 : Integer.decode(weekStart);
        color(a.get("current_month_text_color"), mMonthView.mCurMonthTextPaint);
        color(a.get("other_month_text_color"), mMonthView.mOtherMonthTextPaint);
        color(a.get("scheme_text_color"), mMonthView.mSchemeTextPaint);
        color(a.get("selected_text_color"), mMonthView.mSelectTextPaint);
        color(a.get("current_day_text_color"), mMonthView.mCurDayTextPaint);
        color(a.get("selected_theme_color"), mMonthView.mSelectedPaint);
        if (a.containsKey("day_text_size")) mMonthView.setTextSize(dimension(a.get("day_text_size")));
        if (a.containsKey("calendar_height")) mMonthView.setItemHeight((int) dimension(a.get("calendar_height")));

        LinearLayout column = new LinearLayout(context);
        column.setOrientation(LinearLayout.VERTICAL);
        if (mWeekBar != null) {
            column.addView(mWeekBar, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            mWeekBar.onWeekStartChange(mWeekStart);
        }
        column.addView(mMonthView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addView(column, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        mMonthView.mParent = this;
        mYear = getCurYear();
        mMonth = getCurMonth();
        mSelected = new Calendar(mYear, mMonth, getCurDay());
        mMonthView.setup(mYear, mMonth, mWeekStart);
    }

    private static Object create(String className, Context context) {
        try {
            return Class.forName(className).getConstructor(Context.class).newInstance(context);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot create " + className, e);
        }
    }

    private static void color(String value, android.graphics.Paint paint) {
        if (value != null) paint.setColor(Color.parseColor(value));
    }

    /** "46.0dip", "15sp" or "30px" as pixels. */
    private float dimension(String value) {
        float n = Float.parseFloat(value.replaceAll("[^0-9.]", ""));
        if (value.endsWith("sp")) return n * getResources().getDisplayMetrics().scaledDensity;
        return value.endsWith("px") ? n : n * getResources().getDisplayMetrics().density;
    }

    public int getCurYear() {
        return java.util.Calendar.getInstance().get(java.util.Calendar.YEAR);
    }

    public int getCurMonth() {
        return java.util.Calendar.getInstance().get(java.util.Calendar.MONTH) + 1;
    }

    public int getCurDay() {
        return java.util.Calendar.getInstance().get(java.util.Calendar.DAY_OF_MONTH);
    }

    /** A day is selected only by a tap or scrollToCalendar, not by paging months. */
    public void setSelectSingleMode() {
        mSingleMode = true;
    }

    public void setOnCalendarSelectListener(OnCalendarSelectListener listener) {
        mSelectListener = listener;
    }

    public void setOnMonthChangeListener(OnMonthChangeListener listener) {
        mMonthChangeListener = listener;
    }

    /**
     * smoothScroll is ignored here and in scrollToNext, so the month changes at once; the
     * library's CalendarView animates the page turn when smoothScroll is true.
     */
    public void scrollToPre(boolean smoothScroll) {
        showMonth(mYear, mMonth - 1);
    }

    public void scrollToNext(boolean smoothScroll) {
        showMonth(mYear, mMonth + 1);
    }

    /** Shows the day's month and selects the day, reporting it with isClick false. */
    public void scrollToCalendar(int year, int month, int day) {
        Calendar c = new Calendar(year, month, day);
        if (c.year < MIN_YEAR || c.year > MAX_YEAR) {
            if (mSelectListener != null) mSelectListener.onCalendarOutOfRange(c);
            return;
        }
        select(c, false);
    }

    void onDayClick(Calendar c) {
        if (c.year < MIN_YEAR || c.year > MAX_YEAR) {
            if (mSelectListener != null) mSelectListener.onCalendarOutOfRange(c);
            return;
        }
        select(c, true);
    }

    private void select(Calendar c, boolean isClick) {
        mSelected = c;
        showMonth(c.year, c.month);
        c.currentMonth = true;
        mMonthView.invalidate();
        if (mWeekBar != null) mWeekBar.onDateSelected(c, mWeekStart, isClick);
        if (mSelectListener != null) mSelectListener.onCalendarSelect(c, isClick);
    }

    private void showMonth(int year, int month) {
        Calendar first = new Calendar(year, month, 1);
        if (first.year < MIN_YEAR || first.year > MAX_YEAR || (first.year == mYear && first.month == mMonth)) return;
        mYear = first.year;
        mMonth = first.month;
        mMonthView.setup(mYear, mMonth, mWeekStart);
        if (mMonthChangeListener != null) mMonthChangeListener.onMonthChange(mYear, mMonth);
        if (!mSingleMode && (mSelected == null || mSelected.year != mYear || mSelected.month != mMonth)) {
            // Default mode selects today in the current month, else the month's first day.
            boolean thisMonth = mYear == getCurYear() && mMonth == getCurMonth();
            select(new Calendar(mYear, mMonth, thisMonth ? getCurDay() : 1), false);
        }
    }

    public interface OnCalendarSelectListener {
        void onCalendarOutOfRange(Calendar calendar);

        void onCalendarSelect(Calendar calendar, boolean isClick);
    }

    public interface OnMonthChangeListener {
        void onMonthChange(int year, int month);
    }
}
