/*
 * Draws a horizontal time ruler that scrolls under a fixed center marker and lets the user drag it
 * to pick a moment in recorded video. currentTimeMillis is the time at the view's center, and
 * getXByTime and getTimeByDistance convert between milliseconds and pixels using mScaleWidth
 * pixels per five-minute tick. Drawing, dragging and pinch zoom all go through those conversions.
 * Touch handling moves or rescales the ruler, then on finger up snaps the time into a recorded
 * span and reports it to the OnBarMoveListener. onMeasure must run before drawing, because it
 * loads the center bitmap and sets mWidth and mHeight.
 */
package com.garnevan.aicamera.view.VideoLineView;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Build;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.ColorInt;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import com.garnevan.aicamera.R;

import java.util.List;

public class VideoLineBar extends View {

    private final String TAG = VideoLineBar.class.getSimpleName();
    /**
     * SCALE_VALUE_MILLISECOND (300,000) is the unit that every time-to-pixel conversion divides
     * by.
     */
    private static final int SCALE_VALUE_SECONDS = 5 * 60;   // 5分钟刻度为单位
    private static final int SCALE_VALUE_MINUTE = SCALE_VALUE_SECONDS / 60;
    public static final int SCALE_VALUE_MILLISECOND = SCALE_VALUE_SECONDS * 1000;
    public static final int SCALE_COUNT = 12;                    //单位时间刻度数量
    private static final int ONE_HOUR_SECONDS = 3600;
    private static final int ONE_HOUR_MINUTE = ONE_HOUR_SECONDS / 60;
    private static final int ONE_HOUR_MILLISECOND = ONE_HOUR_SECONDS * 1000;
    public static final int ONE_HOUR_SCALE_COUNT = 1;
    private static final int ONE_MAX_SCALE_VALUE = ONE_HOUR_SECONDS * 1000;
    private static final int DEFAULT_SCALE_WIDTH = CUtils.dp2px(10);            //每个刻度间的间距设置
    private int scaleColor = Color.parseColor("#CCCCCC");
    private int scaleWidthBig = CUtils.dp2px(0.5f);       //刻度粗线的宽度
    private int scaleHeightBig = CUtils.dp2px(40);
    private Paint middleScalePaint = new Paint();
    private int scaleWidthMiddle = CUtils.dp2px(0.5f);    //刻度中线的宽度
    private int scaleHeightMiddle = CUtils.dp2px(25);
    private int scaleWidthSamll = CUtils.dp2px(0.5f);     //刻度细线的宽度
    private int scaleHeightSamll = CUtils.dp2px(10);
    private int upAndDownLineWidth = CUtils.dp2px(1);
    private int upAndDownLineColor = Color.parseColor("#CCCCCC");
    private int scaleTextColor = Color.parseColor("#747474");
    private int scaleTextSize = CUtils.sp2px(10);
    private Paint vedioAreaPaint = new Paint();
    private int vedioAreaColor = 0x336E9FFF;
    private RectF vedioAreaRect = new RectF();
    private Bitmap centerLineBitmap;

    private OnBarMoveListener onBarMoveListener;
    private Paint centerLinePaint;                  //当前刻度线
    private Paint bigScalePaint;                    //最粗的刻度线
    private Paint smallScalePaint;                  //最细的刻度线
    private TextPaint scaleTextPaint;               //刻度字体
    private Paint upAndDownLinePaint;               //刻度上下的线

    private float mStartX = 0;                      //上次触摸的 x轴
    private List<VideoInfo> videoInfoList;          //录制 video info
    private List<VideoInfo> videoEventList;       //事件 video info
    private int mWidth;
    private int mHeight;
    /**
     * Drags subtract from this value and are capped at the device clock; drawing places everything
     * relative to it.
     */
    private long currentTimeMillis;                 //刻度尺当前显示时间
    /**
     * False from finger down until it lifts, then true again; read through
     * isUpdateRealtimePosition().
     */
    private boolean isUpdateRealtimePosition = true;
    private float zoom = 0;                         //缩放值
    /**
     * Pixels per five-minute tick; onZooming changes it, and every position and drag conversion
     * reads it, so changing it rescales the whole ruler.
     */
    private float mScaleWidth = DEFAULT_SCALE_WIDTH + zoom;//每个刻度间的间距设置
    private float mScale;                           //放大因子
    private float beforeLength;                     //两触点距离
    private float afterLenght;                      //两触点距离

    public VideoLineBar(Context context) {
        this(context, null);
    }

    public VideoLineBar(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VideoLineBar(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public VideoLineBar(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    /**
     * Paints are built once here and reused on each draw; setScaleColor can recolor the tick
     * paints later.
     */
    private void init(Context context) {
        centerLinePaint = new Paint();
        centerLinePaint.setAntiAlias(true);

        //大刻度线
        bigScalePaint = new Paint();
        bigScalePaint.setAntiAlias(true);
        bigScalePaint.setColor(scaleColor);
        bigScalePaint.setStrokeWidth(scaleWidthBig);
        //中等刻度线
        middleScalePaint = new Paint();
        middleScalePaint.setAntiAlias(true);
        middleScalePaint.setColor(scaleColor);
        middleScalePaint.setStrokeWidth(scaleWidthMiddle);
        //小刻度线
        smallScalePaint = new Paint();
        smallScalePaint.setAntiAlias(true);
        smallScalePaint.setColor(scaleColor);
        smallScalePaint.setStrokeWidth(scaleWidthSamll);
        //刻度字体
        scaleTextPaint = new TextPaint();
        scaleTextPaint.setAntiAlias(true);
        scaleTextPaint.setColor(scaleTextColor);
        scaleTextPaint.setTextSize(scaleTextSize);

        //视频可播放区域
        vedioAreaPaint = new Paint();
        vedioAreaPaint.setAntiAlias(true);
        vedioAreaPaint.setColor(vedioAreaColor);

        //上下线
        upAndDownLinePaint = new Paint();
        upAndDownLinePaint.setAntiAlias(true);
        upAndDownLinePaint.setColor(upAndDownLineColor);
        upAndDownLinePaint.setStrokeWidth(upAndDownLineWidth);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // The marker bitmap is decoded on each measure pass and its height becomes the view
        // height, so a measure must precede drawing.
        centerLineBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.video_ruler_current_location_ic);
        mHeight = centerLineBitmap.getHeight();
        mWidth = (int) measureVideoLine(widthMeasureSpec);
        setMeasuredDimension(mWidth, mHeight);
    }

    /**
     * AT_MOST yields one tick width, EXACTLY the given width but at least one tick, and
     * UNSPECIFIED zero.
     */
    private float measureVideoLine(int measureSpec) {
        int specModel = MeasureSpec.getMode(measureSpec);
        int specWidth = MeasureSpec.getSize(measureSpec);
        float specResult;
        switch (specModel) {
            case MeasureSpec.AT_MOST:
                specResult = mScaleWidth;
                break;
            case MeasureSpec.EXACTLY:
                specResult = Math.max(specWidth, mScaleWidth);
                break;
            default:
                specResult = 0;
                break;
        }
        return specResult;
    }

    /**
     * Set when a second pointer lands and cleared on a new first touch, so the whole gesture
     * counts as a pinch once two fingers were down.
     */
    private boolean isDoubleTouch;
    /**
     * onZooming restores currentTimeMillis to this on each zoom step, and setCurrentTimeMillis
     * keeps it in step.
     */
    private long lastTimeMillis;    // 缩放之前的数值

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A plain getAction() comparison suffices for DOWN, MOVE and UP because those codes carry
        // no pointer index; pointer down and up below are masked because theirs do.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            Log.e(TAG, "setOnTouchListener----ACTION_DOWN");
            mStartX = event.getX();
            isDoubleTouch = false;
            isUpdateRealtimePosition = false;
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {      //拖动刻度尺
            Log.e(TAG, "setOnTouchListener----ACTION_MOVE");
            // Pinch only with exactly two pointers in a marked pinch; a third finger, or one
            // finger left after a pinch, falls to the drag branch.
            if (event.getPointerCount() == 2 && isDoubleTouch) {
                afterLenght = getDistance(event);               //获取两点的距离
                // Covers a pinch move that arrives with no baseline distance recorded.
                if (beforeLength == 0) {
                    beforeLength = afterLenght;
                }
                // Changes of 5 px or less are ignored and larger ones reset the baseline, so each
                // zoom step needs another 5 px of finger travel.
                if (Math.abs(afterLenght - beforeLength) > 5f) {
                    mScale = afterLenght / beforeLength;        //得到缩放倍数
                    beforeLength = afterLenght;
                    onZooming();                                //变焦
                    if (onBarMoveListener != null) {
                        onBarMoveListener.onBarMoving(currentTimeMillis, getVideoInfoBySelectedTime(currentTimeMillis));
                    }
                }
            } else {                                            //拖动
                // Moving right gives a positive distance and moves time earlier: at mScaleWidth 30
                // px, a 30 px drag right subtracts 300,000 ms. Updating mStartX each move means
                // only the increment since the last event counts.
                long exceedValue = getTimeByDistance(event.getX() - mStartX);
                mStartX = event.getX();
                currentTimeMillis -= exceedValue;
                // Dragging into the future stops at the device clock's time.
                if (currentTimeMillis > System.currentTimeMillis()) {
                    currentTimeMillis = System.currentTimeMillis();
                }
                invalidate();
                if (onBarMoveListener != null) {
                    onBarMoveListener.onDragBar(currentTimeMillis, getVideoInfoBySelectedTime(currentTimeMillis));
                }
            }
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            Log.e(TAG, "setOnTouchListener----ACTION_UP");
            isUpdateRealtimePosition = true;
            // A pinch ends with a moving callback and no snapping.
            if (isDoubleTouch) {
                if (onBarMoveListener != null) {
                    onBarMoveListener.onBarMoving(currentTimeMillis, getVideoInfoBySelectedTime(currentTimeMillis));
                }
                return true;
            }
            // With no span list the time is reported unchanged.
            if (videoInfoList == null) {
                if (onBarMoveListener != null) {
                    onBarMoveListener.onDragBarFinish(currentTimeMillis, getVideoInfoBySelectedTime(currentTimeMillis));
                }
                return true;
            }
            // A time inside a span stays put, and locationToTargetTime sends the finish callback.
            for (int i = 0; i < videoInfoList.size(); i++) {
                if (currentTimeMillis >= videoInfoList.get(i).getStartTimeMillis()
                        && currentTimeMillis < videoInfoList.get(i).getEndTimeMillis()) {
                    locationToTargetTime(currentTimeMillis, true);
                    return true;
                }
            }
            // Otherwise the time snaps, reading the list as sorted by start. Before the first span
            // it moves to that start, in a gap to the next span's start, and past the last span's
            // end but before now to the last span's start. Example: spans 10:00–10:10 and
            // 10:30–10:40, released at 10:20, go to 10:30. The first test reads index 0 only, so
            // it can only fire on the first pass.
            for (int i = 0; i < videoInfoList.size(); i++) {
                if (currentTimeMillis <= videoInfoList.get(0).getStartTimeMillis()) {
                    currentTimeMillis = videoInfoList.get(0).getStartTimeMillis();
                    locationToTargetTime(currentTimeMillis, true);
                    return true;
                } else if (i == videoInfoList.size() - 1) {
                    if (currentTimeMillis >= videoInfoList.get(i).getEndTimeMillis()
                            && currentTimeMillis < System.currentTimeMillis()) {
                        locationToTargetTime(videoInfoList.get(i).getStartTimeMillis(), true);
                        return true;
                    }
                } else {
                    if (currentTimeMillis >= videoInfoList.get(i).getEndTimeMillis()
                            && currentTimeMillis <= videoInfoList.get(i + 1).getStartTimeMillis()) {
                        currentTimeMillis = videoInfoList.get(i + 1).getStartTimeMillis();
                        locationToTargetTime(currentTimeMillis, true);
                        return true;
                    }
                }
            }
            // Nothing matched, for example a time at or past the device clock, so the time is
            // reported as is.
            if (onBarMoveListener != null) {
                onBarMoveListener.onDragBarFinish(currentTimeMillis, getVideoInfoBySelectedTime(currentTimeMillis));
            }
        } else if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_POINTER_DOWN) {
            Log.e(TAG, "setOnTouchListener----ACTION_POINTER_DOWN");
            if (event.getPointerCount() == 2) {
                Log.e(TAG, "setOnTouchListener----ACTION_POINTER_DOWN222222");
                // Captures the time and finger spacing when the second finger lands; zoom steps
                // measure against and restore these.
                lastTimeMillis = currentTimeMillis;
                beforeLength = getDistance(event);      //获取两点的距离
                isDoubleTouch = true;
                isUpdateRealtimePosition = false;
            }
        } else if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_POINTER_UP) {
            // When one of two fingers lifts, dragging resumes from the remaining finger's x so the
            // ruler doesn't jump: index 1 if index 0 lifted, else index 0.
            mStartX = event.getX(event.getActionIndex() == 0 ? 1 : 0);
        }
        return true;
    }

    /**
     * 处理变焦
     */
    private void onZooming() {
        // Each accepted pinch event moves the step a fixed 5 px whatever the finger travel; mScale
        // only decides the direction.
        if (mScale > 1.0f) {
            zoom += 5.0f;
        } else {
            zoom -= 5.0f;
        }
        // 限制缩放比例在一定范围内
        if (zoom <= -DEFAULT_SCALE_WIDTH * 0.8f || zoom >= DEFAULT_SCALE_WIDTH * 1.8f) {
            zoom = mScaleWidth - DEFAULT_SCALE_WIDTH;
            return;
        }
        // Restoring the time captured at pinch start makes zoom rescale around that moment instead
        // of drifting.
        currentTimeMillis = lastTimeMillis;//保持时间不变
        mScaleWidth = DEFAULT_SCALE_WIDTH + zoom;
        invalidate();
    }

    /**
     * 获取两点的距离
     */
    private float getDistance(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    /**
     * 获取时刻距离当前 距离 x
     */
    private float getXByTime(long timeMillis) {
        // 先求时刻对应的x坐标
        float xOfHourOneMillis = mScaleWidth / SCALE_VALUE_MILLISECOND;
        // Example: mWidth 1000 and mScaleWidth 30; a time 600,000 ms after the current one lands
        // at 500 + 60 = 560.
        long targetTimeDistance = timeMillis - currentTimeMillis;
        return mWidth / 2.0f + targetTimeDistance * xOfHourOneMillis;
    }

    /**
     * 距离算则时刻
     */
    private int getTimeByDistance(float distance) {
        // Inverse of getXByTime for a distance: 30 px at 30 px per tick gives 300,000 ms, rounded
        // to a whole millisecond.
        return Math.round(distance / (mScaleWidth / SCALE_VALUE_MILLISECOND));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Span fills go first so ticks, borders and the center marker draw over them; the two
        // recursive calls then lay ticks leftward and rightward from center.
        drawVedioArea(canvas);
        drawLine(canvas);
        drawScale(canvas, currentTimeMillis, mWidth / 2, true);
        drawScale(canvas, currentTimeMillis, mWidth / 2, false);
    }

    private void drawLine(Canvas canvas) {
        // Draws a center tick only if the current time sits on a tick boundary; the recursive
        // passes always start one boundary away.
        drawScale(canvas, currentTimeMillis, mWidth / 2);
        // Borders are offset by half the stroke width so the full stroke stays inside the view.
        canvas.drawLine(0, upAndDownLineWidth / 2, mWidth, upAndDownLineWidth / 2, upAndDownLinePaint);
        canvas.drawLine(0, mHeight - upAndDownLineWidth / 2, mWidth, mHeight - upAndDownLineWidth / 2, upAndDownLinePaint);
        //画中心线
        canvas.drawBitmap(centerLineBitmap, getWidth() / 2 - centerLineBitmap.getWidth() / 2, 0, centerLinePaint);
    }

    private void drawScale(Canvas canvas, long timeMillis, float x, boolean leftOrRight) {
        // Finds the next tick boundary on the requested side and its x, then recurses from there
        // until x leaves the view. Example: time 1,000,000 leaves remainder 100,000; left goes to
        // 900,000 at x minus the width of 100,000 ms, right to 1,200,000 at x plus the width of
        // 200,000 ms.
        long moduSize = timeMillis % SCALE_VALUE_MILLISECOND;
        long targetTimeMillis;
        float xPosition;
        // The time already sits on a boundary, so step a whole tick instead of landing on the same
        // time again.
        if (moduSize == 0) {
            targetTimeMillis = leftOrRight ? timeMillis - SCALE_VALUE_MILLISECOND : timeMillis + SCALE_VALUE_MILLISECOND;
            xPosition = leftOrRight ? x - mScaleWidth : x + mScaleWidth;
        } else {
            targetTimeMillis = leftOrRight ? timeMillis - moduSize : timeMillis - moduSize + SCALE_VALUE_MILLISECOND;
            float singeTimeWidth = mScaleWidth / SCALE_VALUE_MILLISECOND;
            xPosition = leftOrRight ? x - moduSize * singeTimeWidth
                    : x + (SCALE_VALUE_MILLISECOND - moduSize) * singeTimeWidth;
        }
        // Ends the recursion once off-screen; call depth per side is about half the view width
        // divided by mScaleWidth.
        if (xPosition < 0 || xPosition > mWidth) {
            return;
        }
        drawScale(canvas, targetTimeMillis, xPosition);
        drawScale(canvas, targetTimeMillis, xPosition, leftOrRight);
    }

    private void drawScale(Canvas canvas, long timeMillis, float x) {
        // The coarsest test matches first: an hour mark gets a big line, a half hour a middle
        // line, and any other five-minute multiple a small one. Times off these multiples draw
        // nothing.
        if (timeMillis % ONE_HOUR_MILLISECOND == 0) {   //大刻度线
            // Centers the tick vertically: mHeight 100, tick 40 and border 2 give 1 + 30 = 31, so
            // the line runs from 31 to 69.
            float bigScalePaddingTopAndBottom = upAndDownLineWidth / 2 + (mHeight - scaleHeightBig) / 2;
            canvas.drawLine(x, bigScalePaddingTopAndBottom, x, mHeight - bigScalePaddingTopAndBottom, bigScalePaint);
            // Paint settings are re-applied on each labelled tick, so a color from
            // setScaleTextColor shows on the next draw.
            scaleTextPaint.setAntiAlias(true);
            scaleTextPaint.setColor(scaleTextColor);
            scaleTextPaint.setTextSize(scaleTextSize);
            String text = VideoLineDateUtils.long2StringTime(timeMillis, "HH:mm");// 转换刻度时间
            canvas.drawText(text, x + CUtils.dp2px(5), mHeight - CUtils.dp2px(7), scaleTextPaint);
            // Labels equal to these strings also get the date, drawn near the top.
            if ("00:00".equals(text) || "23:30".equals(text)) {
                canvas.drawText(VideoLineDateUtils.long2StringTime(timeMillis, "yyyy-MM-dd")
                        , x + CUtils.dp2px(5), CUtils.dp2px(13), scaleTextPaint);
            }
        } else if (timeMillis % (ONE_HOUR_MILLISECOND / 2) == 0) {   //中刻度线
            float bigScalePaddingTopAndBottom = upAndDownLineWidth / 2 + (mHeight - scaleHeightMiddle) / 2;
            canvas.drawLine(x, bigScalePaddingTopAndBottom, x, mHeight - bigScalePaddingTopAndBottom, middleScalePaint);
            scaleTextPaint.setAntiAlias(true);
            scaleTextPaint.setColor(scaleTextColor);
            scaleTextPaint.setTextSize(scaleTextSize);
            String text = VideoLineDateUtils.long2StringTime(timeMillis, "HH:mm");// 转换刻度时间
            // Half-hour labels appear only when zoomed in past the default tick width.
            if (mScaleWidth > DEFAULT_SCALE_WIDTH) {
                canvas.drawText(text, x + CUtils.dp2px(5), mHeight - CUtils.dp2px(7), scaleTextPaint);
            }
        } else if (timeMillis % SCALE_VALUE_MILLISECOND == 0) {     //细刻度线
            float bigScalePaddingTopAndBottom = upAndDownLineWidth / 2 + (mHeight - scaleHeightSamll) / 2;
            canvas.drawLine(x, bigScalePaddingTopAndBottom, x, mHeight - bigScalePaddingTopAndBottom, smallScalePaint);
        }
    }

    /**
     * 绘制播放区域
     */
    private void drawVedioArea(Canvas canvas) {
        if (videoInfoList == null) {
            return;
        }
        for (VideoInfo info : videoInfoList) {
            long startTimeMillis = info.getStartTimeMillis();
            long endTimeMillis = info.getEndTimeMillis();
            // Empty or reversed spans draw nothing.
            if (endTimeMillis <= startTimeMillis) {
                continue;
            }
            float startX = getXByTime(info.getStartTimeMillis());// 录制开始坐标
            float endX = getXByTime(info.getEndTimeMillis());  // 录制结束坐标
            if (endX <= 0 && endX <= mWidth) {
                continue;
            }
            // The rectangle is clipped to the view's left and right edges and spans the full
            // height.
            vedioAreaRect.set(startX < 0 ? 0 : startX, 0, endX > mWidth ? mWidth : endX, mHeight);
            // Each entry's event type sets its fill color.
            vedioAreaColor = info.getEventColor();
            vedioAreaPaint.setColor(vedioAreaColor);
            canvas.drawRect(vedioAreaRect, vedioAreaPaint);
        }
    }

    /**
     * 选中时刻对应 videoInfo信息
     */
    private VideoInfo getVideoInfoBySelectedTime(long timeMillis) {
        if (videoInfoList == null) {
            return null;
        }
        for (int i = 0; i < videoInfoList.size(); i++) {
            // Returns the first matching entry, or null when the list is missing or nothing
            // matches.
            if (VideoLineDateUtils.isInnerVideoArea(videoInfoList.get(i), timeMillis)) {
                return videoInfoList.get(i);
            }
        }
        return null;
    }

    /**
     * 设置当前时间对应的毫秒
     */
    private void setCurrentTimeMillis(long timeMillis) {
        currentTimeMillis = timeMillis;
        // Keeping lastTimeMillis in step means a later pinch restores this time, not an older one.
        lastTimeMillis = currentTimeMillis;
        invalidate();
    }

    /**
     * 设置视频播放区域
     */
    public void setVideoInfoList(List<VideoInfo> infos) {
        videoInfoList = infos;
        invalidate();
    }

    public void setVideoInfoList(List<VideoInfo> videos, List<VideoInfo> alarms) {
        videoInfoList = videos;
        videoEventList = alarms;
        invalidate();
    }

    /**
     * 手动定位时间
     */
    public synchronized void locationToTargetTime(long targetTimeMillis, boolean resetOtherState) {
        // Only when resetOtherState is true does the listener get onDragBarFinish with the span at
        // the new time; touch-up snapping always passes true.
        setCurrentTimeMillis(targetTimeMillis);
        if (onBarMoveListener != null && resetOtherState) {
            onBarMoveListener.onDragBarFinish(targetTimeMillis, getVideoInfoBySelectedTime(targetTimeMillis));
        }
    }

    /**
     * 设置选中的时间刻度字体颜色
     */
    public void setScaleTextColor(@ColorInt int color) {
        this.scaleTextColor = color;
        invalidate();
    }

    /**
     * 设置刻度尺刻度颜色
     */
    public void setScaleColor(@ColorInt int color) {
        this.scaleColor = color;
        // Tick paints take the new color here, while the text color is applied to its paint during
        // drawing.
        bigScalePaint.setColor(color);
        middleScalePaint.setColor(color);
        smallScalePaint.setColor(color);
        invalidate();
    }

    /**
     * 是否开启实时进度更新
     */
    public boolean isUpdateRealtimePosition() {
        return isUpdateRealtimePosition;
    }

    /**
     * 获取当前时间毫秒数
     */
    public long getCurrentTimeMillis() {
        return currentTimeMillis;
    }

    public void setOnBarMoveListener(OnBarMoveListener onBarMoveListener) {
        this.onBarMoveListener = onBarMoveListener;
    }

}
