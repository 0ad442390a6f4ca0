// Stand-in for haibin CalendarView's MonthView: draws a 6×7 grid of days through the overridable hooks and reports taps to its CalendarView.
package com.haibin.calendarview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class MonthView extends View {

    protected Paint mCurMonthTextPaint = textPaint(0xFF333333);
    protected Paint mOtherMonthTextPaint = textPaint(0xFFE1E1E1);
    protected Paint mSchemeTextPaint = textPaint(0xFF333333);
    protected Paint mSelectTextPaint = textPaint(0xFFFFFFFF);
    protected Paint mCurDayTextPaint = textPaint(0xFFFF0000);
    protected Paint mSelectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected int mItemHeight;
    protected int mItemWidth;
    protected float mTextBaseLine;

    CalendarView mParent;
    final List<Calendar> mItems = new ArrayList<>();

    public MonthView(Context context) {
        super(context);
        mSelectedPaint.setStyle(Paint.Style.FILL);
        mSelectedPaint.setColor(0xFF4A90E2);
        setTextSize(15 * getResources().getDisplayMetrics().scaledDensity);
        setItemHeight((int) (46 * getResources().getDisplayMetrics().density));
    }

    private static Paint textPaint(int color) {
        Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
        p.setTextAlign(Paint.Align.CENTER);
        p.setColor(color);
        return p;
    }

    void setTextSize(float px) {
        for (Paint p : new Paint[]{mCurMonthTextPaint, mOtherMonthTextPaint, mSchemeTextPaint, mSelectTextPaint, mCurDayTextPaint}) {
            p.setTextSize(px);
        }
        setItemHeight(mItemHeight);
    }

    void setItemHeight(int height) {
        mItemHeight = height;
        Paint.FontMetrics m = mCurMonthTextPaint.getFontMetrics();
        mTextBaseLine = mItemHeight / 2f - m.descent + (m.bottom - m.top) / 2;
        requestLayout();
    }

    /** Fills the grid for year/month; the first column is the week's start day (1 Sunday, 2 Monday, 7 Saturday). */
    void setup(int year, int month, int weekStart) {
        mItems.clear();
        Calendar first = new Calendar(year, month, 1);
        int start = 1 - Calendar.column(first.week, weekStart);
        for (int i = 0; i < 42; i++) {
            Calendar c = new Calendar(year, month, start + i);
            c.currentMonth = c.month == month;
            mItems.add(c);
        }
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), 6 * mItemHeight);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mItems.isEmpty()) return;
        mItemWidth = (getWidth() - getPaddingLeft() - getPaddingRight()) / 7;
        onPreviewHook();
        for (int i = 0; i < mItems.size(); i++) {
            int x = getPaddingLeft() + (i % 7) * mItemWidth, y = (i / 7) * mItemHeight;
            Calendar c = mItems.get(i);
            boolean selected = mParent != null && c.sameDay(mParent.mSelected);
            onLoopStart(x, y);
            // hasScheme is always false and onDrawScheme is never called, since this stub keeps no
            // scheme dates; the library draws scheme marks for days set through its scheme-date
            // methods.
            if (selected) onDrawSelected(canvas, c, x, y, false);
            onDrawText(canvas, c, x, y, false, selected);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_UP && mItemWidth > 0 && mParent != null) {
            int col = (int) ((event.getX() - getPaddingLeft()) / mItemWidth), row = (int) (event.getY() / mItemHeight);
            if (col >= 0 && col < 7 && row >= 0 && row < 6) {
                performClick();
                mParent.onDayClick(mItems.get(row * 7 + col));
            }
        }
        return true;
    }

    protected void onPreviewHook() {
    }

    protected void onLoopStart(int x, int y) {
    }

    /** Draws the selection mark; returning true would let a scheme mark be drawn over it. */
    protected boolean onDrawSelected(Canvas canvas, Calendar calendar, int x, int y, boolean hasScheme) {
        canvas.drawCircle(x + mItemWidth / 2f, y + mItemHeight / 2f, Math.min(mItemWidth, mItemHeight) * 0.4f, mSelectedPaint);
        return false;
    }

    protected void onDrawScheme(Canvas canvas, Calendar calendar, int x, int y) {
    }

    protected void onDrawText(Canvas canvas, Calendar calendar, int x, int y, boolean hasScheme, boolean isSelected) {
        Paint p = isSelected ? mSelectTextPaint : calendar.isCurrentDay() ? mCurDayTextPaint
                : calendar.isCurrentMonth() ? mCurMonthTextPaint : mOtherMonthTextPaint;
        canvas.drawText(String.valueOf(calendar.getDay()), x + mItemWidth / 2f, mTextBaseLine + y, p);
    }
}
