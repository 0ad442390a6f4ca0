/*
 * Draws each day cell of a month grid for the haibin calendarview library: a filled circle behind
 * the selected day, and the day number in a paint chosen by selection, scheme, today and month
 * membership. onPreviewHook sizes the circle radius from the cell dimensions before the cells are
 * drawn, and onDrawSelected reads that radius. The scheme and loop-start hooks draw nothing.
 */
package com.garnevan.aicamera.view.calendar;

import android.content.Context;
import android.graphics.Canvas;
import android.view.View;

import com.haibin.calendarview.Calendar;
import com.haibin.calendarview.MonthView;

public class SimcamMessageMonthView extends MonthView {

    /**
     * Radius of the selection circle, recomputed in onPreviewHook from the current cell size.
     */
    private int mRadius;

    public SimcamMessageMonthView(Context context) {
        super(context);

        // 兼容硬件加速无效的代码
        setLayerType(View.LAYER_TYPE_SOFTWARE, mSelectedPaint);
    }

    /**
     * 此方法在巨大的循环中调用，所以不建议 new 对象
     * @param canvas 画布
     * @param calendar calendar含有当前的日期对象
     * @param x 日历卡x起点坐标，不建议修改x。
     * @param y 日历卡y起点坐标，不建议修改y。
     * @param hasScheme 是否时被标记的日期
     */
    @Override
    protected boolean onDrawSelected(Canvas canvas, Calendar calendar, int x, int y, boolean hasScheme) {
        // Centers the circle in the cell whose top-left corner is at x, y. The method returns
        // false, and onDrawScheme is empty in any case, so no scheme marker appears over a
        // selected day.
        canvas.drawCircle(x + mItemWidth / 2, y + mItemHeight / 2, mRadius, mSelectedPaint);
        return false;
    }

    /**
     * 绘制日期文字
     * @param canvas 画布
     * @param calendar 日历calendar
     * @param x x
     * @param y y
     * @param hasScheme 是否是被标记的日期
     * @param isSelected 是否选中
     */
    @Override
    protected void onDrawText(Canvas canvas, Calendar calendar, int x, int y, boolean hasScheme, boolean isSelected) {

        // The shared text baseline is offset by the cell's top edge.
        final float baseLine = mTextBaseLine + y;
        int cx = x + mItemWidth / 2;
        // Selection wins over scheme. Among unselected days, today's paint wins, then the
        // current-month paint, then the other-month paint.
        if (isSelected) {
            mSelectTextPaint.setFakeBoldText(false);
            canvas.drawText(String.valueOf(calendar.getDay()),
                    cx,
                    baseLine,
                    mSelectTextPaint);
        } else if (hasScheme) {
            // The paints are shared by every cell, so fake bold is cleared on each draw rather
            // than left over from a previous state.
            mCurDayTextPaint.setFakeBoldText(false);
            mSchemeTextPaint.setFakeBoldText(false);
            mOtherMonthTextPaint.setFakeBoldText(false);
            canvas.drawText(String.valueOf(calendar.getDay()), cx, baseLine,
                    calendar.isCurrentDay() ? mCurDayTextPaint :
                            calendar.isCurrentMonth() ? mSchemeTextPaint : mOtherMonthTextPaint);

        } else {

            mCurDayTextPaint.setFakeBoldText(false);
            mCurMonthTextPaint.setFakeBoldText(false);
            mOtherMonthTextPaint.setFakeBoldText(false);
            canvas.drawText(String.valueOf(calendar.getDay()), cx, baseLine,
                    calendar.isCurrentDay() ? mCurDayTextPaint :
                            calendar.isCurrentMonth() ? mCurMonthTextPaint : mOtherMonthTextPaint);
        }
    }

    /**
     * 方法中不适宜new Object()操作
     * @param canvas canvas
     * @param calendar 日历calendar
     * @param x 日历卡x起点坐标
     * @param y 日历卡y起点坐标
     */
    @Override
    protected void onDrawScheme(Canvas canvas, Calendar calendar, int x, int y) {

    }

    @Override
    protected void onLoopStart(int x, int y) {

    }

    @Override
    protected void onPreviewHook() {

        // The division happens before the multiplication. For example, a 120 by 100 cell gives 100
        // / 5 * 2 = 40, so the circle spans four fifths of the shorter side.
        mRadius = Math.min(mItemWidth, mItemHeight)/5*2;
    }
}
