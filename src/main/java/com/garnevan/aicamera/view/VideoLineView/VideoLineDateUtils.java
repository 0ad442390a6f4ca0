/*
 * Converts between epoch milliseconds, calendar fields and formatted strings for a timeline of
 * video clips, and maps times to five-minute scale positions. Every method is static and builds
 * its own Calendar or SimpleDateFormat on each call, so calls share no state. Field extraction and
 * day boundaries use the device's default time zone. The string conversions take an explicit
 * TimeZone or fall back to the default. getMaxScaleTime rounds a time to a whole hour and formats
 * it through long2StringTime. getScaleIndexByTime and getScaleValueByScaleIndex convert between an
 * offset from a day start and a count of five-minute steps.
 */
package com.garnevan.aicamera.view.VideoLineView;

import android.annotation.SuppressLint;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class VideoLineDateUtils {

    /**
     * 获取当前时间的毫秒值
     */
    public static long currentTimeMillis(){

        return Calendar.getInstance().getTimeInMillis();
    }

    /**
     * 获取当天开始的毫秒值
     */
    public static long getTodayStart(long currentTimeMillis){

        // Clears hour, minute, second and millisecond in the default time zone, so any time on a
        // given day maps to that day's local midnight.
        Calendar todayStart = Calendar.getInstance();
        todayStart.setTime(new Date(currentTimeMillis));
        todayStart.set(Calendar.HOUR_OF_DAY, 0);
        todayStart.set(Calendar.MINUTE, 0);
        todayStart.set(Calendar.SECOND, 0);
        todayStart.set(Calendar.MILLISECOND, 0);
        return todayStart.getTimeInMillis();
    }

    /**
     * 获取当天结束的毫秒值（当天最后一秒）
     * @return long
     */
    public static long getTodayEnd(long currentTimeMillis){
        // Adds 86,400,000 ms (24 hours) to the day start and steps back 1,000 ms, giving
        // 23:59:59.000 of the same day when the day is 24 hours long. Milliseconds within that
        // final second are not covered.
        return (getTodayStart(currentTimeMillis) + 86400000) - 1000;
    }

    /**
     * 获取时间的年
     * @return int
     */
    public static int getYear(long currentMethodTimeMillis){

        Calendar todayEnd = Calendar.getInstance();
        todayEnd.setTime(new Date(currentMethodTimeMillis));

        return todayEnd.get(Calendar.YEAR);
    }

    /**
     * 获取时间的月
     * @return int
     */
    public static int getMonth(long currentMethodTimeMillis){

        Calendar todayEnd = Calendar.getInstance();
        todayEnd.setTime(new Date(currentMethodTimeMillis));

        // Calendar.MONTH is zero-based, so January yields 0 and December yields 11.
        return todayEnd.get(Calendar.MONTH);
    }

    /**
     * 获取时间的日
     * @return int
     */
    public static int getDay(long currentMethodTimeMillis){

        Calendar todayEnd = Calendar.getInstance();
        todayEnd.setTime(new Date(currentMethodTimeMillis));

        return todayEnd.get(Calendar.DATE);
    }

    /**
     * 获取时间的时
     * @return int
     */
    public static int getHour(long currentMethodTimeMillis){

        Calendar todayEnd = Calendar.getInstance();
        todayEnd.setTime(new Date(currentMethodTimeMillis));

        return todayEnd.get(Calendar.HOUR_OF_DAY);
    }

    /**
     * 获取时间的分
     * @return int
     */
    public static int getMinute(long currentMethodTimeMillis){

        Calendar todayEnd = Calendar.getInstance();
        todayEnd.setTime(new Date(currentMethodTimeMillis));

        return todayEnd.get(Calendar.MINUTE);
    }

    /**
     * 获取时间的秒
     * @return int
     */
    public static int getSecond(long currentMethodTimeMillis){

        Calendar todayEnd = Calendar.getInstance();
        todayEnd.setTime(new Date(currentMethodTimeMillis));

        return todayEnd.get(Calendar.SECOND);
    }

    /**
     * 获取时间的毫秒
     * @return int
     */
    public static int getMillisecond(long currentMethodTimeMillis){

        Calendar todayEnd = Calendar.getInstance();
        todayEnd.setTime(new Date(currentMethodTimeMillis));

        return todayEnd.get(Calendar.MILLISECOND);
    }

    /**
     * 获取时间的秒 毫秒
     * @return int
     */
    public static int getSecondMillisecond(long currentMethodTimeMillis){

        Calendar todayEnd = Calendar.getInstance();
        todayEnd.setTime(new Date(currentMethodTimeMillis));

        // Packs seconds and milliseconds into one value from 0 to 59,999. For example,
        // 12:34:56.789 gives 56 * 1000 + 789 = 56,789.
        return todayEnd.get(Calendar.SECOND) * 1000 + todayEnd.get(Calendar.MILLISECOND);
    }

    /**
     * 获取时间的分 秒 毫秒
     * @return int
     */
    public static int getMinuteSecondMillisecond(long currentMethodTimeMillis){

        Calendar todayEnd = Calendar.getInstance();
        todayEnd.setTime(new Date(currentMethodTimeMillis));

        // Milliseconds since the start of the current hour. For example, 12:34:56.789 gives 34 *
        // 60,000 + 56,789 = 2,096,789.
        return todayEnd.get(Calendar.MINUTE) * 60 * 1000 + todayEnd.get(Calendar.SECOND) * 1000 + todayEnd.get(Calendar.MILLISECOND);
    }

    /**
     * 获取时间的时 分 秒 毫秒
     * @return int
     */
    public static int getHourMinuteSecondMillisecond(long currentMethodTimeMillis){

        Calendar todayEnd = Calendar.getInstance();
        todayEnd.setTime(new Date(currentMethodTimeMillis));

        // Milliseconds since local midnight, at most 86,399,999, which fits in an int. For
        // example, 01:02:03.004 gives 3,600,000 + 120,000 + 3,004 = 3,723,004.
        return todayEnd.get(Calendar.HOUR_OF_DAY) * 60 * 60 * 1000 + todayEnd.get(Calendar.MINUTE) * 60 * 1000 + todayEnd.get(Calendar.SECOND) * 1000 + todayEnd.get(Calendar.MILLISECOND);
    }

    /**
     * 根据当前的毫秒值 获取时间年月日
     * @return String
     */
    @SuppressLint("SimpleDateFormat")
    public static String getDateByCurrentTiem(long currentMethodTimeMillis){

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

        // Format accepts the long as a Number and treats it as epoch milliseconds, rendered in the
        // default time zone.
        return sdf.format(currentMethodTimeMillis);
    }

    /**
     * 获取刻度文字里面时间字符串值最大值
     * @return String
     */
    @SuppressLint("SimpleDateFormat")
    public static String getMaxScaleTime(long currentMethodTimeMillis, String dateFormat){

        Calendar timeCalendar = Calendar.getInstance();
        timeCalendar.setTime(new Date(currentMethodTimeMillis));
        // Minutes above 30 round up to the next hour, and minutes below 30 land on the current
        // hour's start; exactly 30 falls through unchanged. For example, 10:40 is shifted to 11:10
        // and truncated to 11:00, while 10:20 is truncated to 10:00.
        if(timeCalendar.get(Calendar.MINUTE) > 30){

            timeCalendar.setTime(new Date(currentMethodTimeMillis + 30 * 60 * 1000));
            timeCalendar.set(Calendar.YEAR, timeCalendar.get(Calendar.YEAR));
            timeCalendar.set(Calendar.MONTH, timeCalendar.get(Calendar.MONTH));
            timeCalendar.set(Calendar.DATE, timeCalendar.get(Calendar.DATE));
            timeCalendar.set(Calendar.HOUR_OF_DAY, timeCalendar.get(Calendar.HOUR_OF_DAY));
            // Only the sub-hour fields are cleared, so the shifted time keeps its hour, and a
            // shift across midnight also carries the date.
            timeCalendar.set(Calendar.MINUTE, 0);
            timeCalendar.set(Calendar.SECOND, 0);
            timeCalendar.set(Calendar.MILLISECOND, 0);

            return long2StringTime(timeCalendar.getTimeInMillis(), dateFormat);
        } else if (timeCalendar.get(Calendar.MINUTE) < 30){

            timeCalendar.setTime(new Date(currentMethodTimeMillis));
            timeCalendar.set(Calendar.YEAR, timeCalendar.get(Calendar.YEAR));
            timeCalendar.set(Calendar.MONTH, timeCalendar.get(Calendar.MONTH));
            timeCalendar.set(Calendar.DATE, timeCalendar.get(Calendar.DATE));
            timeCalendar.set(Calendar.HOUR_OF_DAY, timeCalendar.get(Calendar.HOUR_OF_DAY));
            timeCalendar.set(Calendar.MINUTE, 0);
            timeCalendar.set(Calendar.SECOND, 0);
            timeCalendar.set(Calendar.MILLISECOND, 0);

            return long2StringTime(timeCalendar.getTimeInMillis(), dateFormat);
        }

        // At exactly minute 30 the time is formatted as given, with no rounding.
        return long2StringTime(currentMethodTimeMillis, dateFormat);
    }

    /**
     * 根据秒获取对应的时间
     */
    public static String getTimeByCurrentSecond(int currentSecondTime){

        // Seconds are dropped and whole hours wrap modulo 24. For example, 3,725 seconds is 62
        // minutes, shown as "01:02"; 90,000 seconds is 25 hours, wrapped to "01:00".
        int minute = currentSecondTime / 60;
        int hours = minute / 60;
        int mim = minute % 60;
        if(hours >= 24){
            hours = hours % 24;
        }

        // Values below 10 get a leading zero, so both fields are always two digits.
        return (hours < 10 ? ("0" + hours) : hours) + ":" + (mim < 10 ? ("0" + mim) : mim);
    }

    /**
     * 根据秒位数获取对应的时间 刻度位数 * 10 = 秒数
     */
    public static String getTimeByCurrentHours(int currentHours){
        // Each scale step is 10 seconds, so 369 steps is 3,690 seconds, or 61 minutes, shown as
        // "01:01". The rest matches getTimeByCurrentSecond.
        int currentSecondTime = currentHours * 10;
        int minute = currentSecondTime / 60;
        int hours = minute / 60;
        int mim = minute % 60;
        if(hours >= 24){
            hours = hours % 24;
        }

        return (hours < 10 ? ("0" + hours) : hours) + ":" + (mim < 10 ? ("0" + mim) : mim);
    }

    /**
     *
     * 描述：String类型日期转换为long类型.
     *
     * @param strTime
     *            要转换的String类型的时间
     * @param formatType
     *            时间格式
     * @return long ; 毫秒
     */
    public static long string2LongTime(String strTime, String formatType)  {

        // Parses in the device's default time zone.
        return string2LongTime(strTime, formatType, TimeZone.getDefault());
    }

    /**
     *
     * 描述：String类型日期转换为long类型.
     *
     * @param strTime
     *            要转换的String类型的时间
     * @param formatType
     *            时间格式
     * @return long ; 毫秒
     */
    @SuppressLint("SimpleDateFormat")
    public static long string2LongTime(String strTime, String formatType, TimeZone timeZone) {

        Date date = null; // 定义时间类型
        // Created before parsing, so if parsing throws it still holds the current time, and that
        // time is what gets returned.
        Calendar calendar = Calendar.getInstance();
        try {
            SimpleDateFormat sdf = new SimpleDateFormat(formatType);
            sdf.setTimeZone(timeZone);
            // The formatter's zone decides how the wall-clock text maps to an instant. Setting the
            // calendar's zone afterward does not move the instant already set.
            date = sdf.parse(strTime); // 将字符串转换为时间类型
            calendar.setTime(date);
            calendar.setTimeZone(timeZone);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // On a ParseException the stack trace is printed and the current time is returned instead
        // of an error.
        return calendar.getTimeInMillis();  // 返回毫秒数
    }

    /**
     *
     * 方法描述：把time long值转化为String类型日期.
     *
     * @param time
     *            要转换的long类型的时间
     * @param formatType
     *            要转换的string类型的时间格式
     * @return String;把time long值转化为formatType格式的String类型日期
     */
    public static String long2StringTime(long time, String formatType) {

        // Formats in the device's default time zone.
        return long2StringTime(time, formatType, TimeZone.getDefault());
    }

    /**
     *
     * 方法描述：把time long值转化为String类型日期.
     *
     * @param time
     *            要转换的long类型的时间
     * @param formatType
     *            要转换的string类型的时间格式
     * @return String;把time long值转化为formatType格式的String类型日期
     */
    @SuppressLint("SimpleDateFormat")
    public static String long2StringTime(long time, String formatType, TimeZone timeZone) {

        SimpleDateFormat sdf = new SimpleDateFormat(formatType);
        sdf.setTimeZone(timeZone);
        // Treats the long as epoch milliseconds and renders it in the given zone, so the same
        // instant yields different text for different zones.
        return sdf.format(time);
    }

    /**
     * 判断是否包含异常时间
     */
    public static boolean isContainTime(VideoInfo videoInfo, long exceptionTimeStart, long exceptionTimeEnd){

        // True only when both the start and the end lie inside the video's range; one endpoint
        // inside is not enough.
        return isInnerVideoArea(videoInfo, exceptionTimeStart) && isInnerVideoArea(videoInfo, exceptionTimeEnd);
    }

    /**
     * 判断异常时间如果在当前的视频范围内
     */
    public static boolean isInnerVideoArea(VideoInfo videoInfo, long exceptionTime){

        // Both bounds are inclusive, so a time equal to the video's start or end counts as inside.
        return exceptionTime >= videoInfo.getStartTimeMillis() && exceptionTime <= videoInfo.getEndTimeMillis();
    }

    /**
     * 获取滑动的时间在当前按照时间根据5分钟划分的刻度的百分比
     */
    public static float getScaleIndexByTime(long mTodayStart, long mCurrentScrollTime){

        // Divides the offset from the day start by 300,000 ms (five minutes). For example, an
        // offset of one hour gives 3,600,000 / 300,000 = 12.0, and one of 1 h 2 min 30 s gives
        // 12.5. Times before the start give negative values.
        return (mCurrentScrollTime - mTodayStart) / 300_000f;
    }

    /**
     * 根据时间刻度的百分比确定出当前位置百分比对应的时间
     */
    public static long getScaleValueByScaleIndex(long timeStart, long perFloor){

        // Reverses getScaleIndexByTime for whole steps, using long arithmetic. For example, 12
        // steps adds 3,600,000 ms to timeStart.
        return timeStart + perFloor * 300_000;
    }

    /**
     * 判断时间是否在当前范围里面
     * @param dateValue 比较的时间
     * @param timeStart 时间范围的开始值
     * @param timeEnd 时间范围的结束值
     */
    public static boolean isInnerItemArea(long dateValue, long timeStart, long timeEnd){

        // Inclusive at both ends, like isInnerVideoArea.
        return dateValue >= timeStart && dateValue <= timeEnd;
    }

}
