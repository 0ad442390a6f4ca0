/*
 * Draws a square grid of circles, 3 by 3 by default, that mirrors a nine-point lock pattern.
 * onMeasure makes the view square and precomputes the radius and circle centres; onDraw fills each
 * circle whose 1-based number is in the array given to showPasswordIcon and outlines the rest.
 * When the error flag is set, every circle uses the error colour. resetPasswordIcon clears both,
 * so all circles are outlined in the normal colour. Colours come from the NineLockTipsView
 * styleable attributes, read only outside edit mode.
 */
package com.garnevan.aicamera.view;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import com.garnevan.aicamera.R;

import java.util.ArrayList;

public class NineLockTipsView extends View {
    private Paint mPaint;//画笔
    private int mWidth ,mHeight;//九宫格总宽高
    private int circleColor ,circleSelectedColor ,errorColor;//普通、选中、错误背景色
    private ArrayList<RectF> mListRectFs;//矩形的集合
    private ArrayList<Point> mListCircle;//圆点集合
    /**
     * Cells per side; the radius and every centre computed in onMeasure derive from it.
     */
    private int mCount = 3;//默认为3*3
    private float mRadius;//圆的半径
    private boolean isError = false;//是否错误
    /**
     * 1-based circle numbers to fill in row-major order, 1 to 9 for the default grid; null means
     * none.
     */
    private int[] result;

    public NineLockTipsView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        //初始化属性
        initAttr(context,attrs);
        //初始化画笔
        init();
    }

    public NineLockTipsView(Context context) {
        this(context,null);
    }

    public NineLockTipsView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * 初始化属性
     */
    private void initAttr(Context context,AttributeSet attrs){
        // In the layout editor the attribute lookup is skipped, leaving all three colours at 0.
        if(!isInEditMode()){
            //1.拿到属性
            TypedArray array=context.obtainStyledAttributes(attrs ,R.styleable.NineLockTipsView);
            //2.拿到普通背景色
            circleColor = array.getColor(0,0xff0000ff);
            //3.拿到选中背景色
            circleSelectedColor = array.getColor(1,0xff000000);
            //4.拿到错误背景色
            errorColor = array.getColor(2,0xffff0000);
            //5.回收
            array.recycle();
        }
    }

    /**
     * 初始化
     */
    private void init() {
        //1.矩形集合
        mListRectFs =new ArrayList<>();
        //2.圆点集合
        mListCircle =new ArrayList<>();
        //3.创建画笔
        mPaint =new Paint();
        //4.抗锯齿
        mPaint.setAntiAlias(true);
        //5.线宽
        mPaint.setStrokeWidth(2);
    }

    /*
     * 布局绘制*/
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawAll_Circle(canvas);
    }

    /**
     * 绘制九个点
     */
    private void drawAll_Circle(Canvas canvas){

        // Circles are visited in the row-major order onMeasure added them, so index i matches
        // pattern number i + 1.
        for (int i = 0; i < mListCircle.size(); i++) {
            Point point = mListCircle.get(i);
            // A null or empty result draws every circle outlined, as the no-match branch does.
            if (result != null && result.length > 0) {
                if (contains(result, i + 1)) {
                    // FILL_AND_STROKE fills the circle and also paints the 2px stroke around its
                    // edge.
                    mPaint.setStyle(Paint.Style.FILL_AND_STROKE);
                    mPaint.setColor(isError ? errorColor: circleSelectedColor);
                    canvas.drawCircle(point.x, point.y, mRadius, mPaint);
                }else {
                    mPaint.setStyle(Paint.Style.STROKE);
                    mPaint.setColor(isError ? errorColor: circleColor);
                    canvas.drawCircle(point.x, point.y, mRadius, mPaint);
                }
            }else {
                mPaint.setStyle(Paint.Style.STROKE);
                mPaint.setColor(isError ? errorColor: circleColor);
                canvas.drawCircle(point.x, point.y, mRadius, mPaint);
            }
        }
    }
    /**
     * Linear scan; duplicates are harmless, and numbers outside 1 to mCount squared never match.
     */
    private boolean contains(int[] result, int index) {
        for (int item : result) {
            if (item == index) {
                return true;
            }
        }
        return false;
    }

    /**
     * 测量
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // The smaller base-measured side is the fallback, used only for an UNSPECIFIED spec.
        int widthAndHeightForSquare = Math.min(getMeasuredWidth(), getMeasuredHeight());
        mWidth = getViewSize(widthAndHeightForSquare, widthMeasureSpec);
        mHeight = getViewSize(widthAndHeightForSquare, heightMeasureSpec);
        // Both sides take the smaller value, so the view is always square.
        mWidth = mHeight = Math.min(mWidth, mHeight);

        // Each side is split into 3 * mCount + 1 radius units, two per circle, one per gap and one
        // at the end; e.g. a 300px side with mCount 3 gives a radius of 30.
        mRadius = (1.0f * mWidth / (mCount * 3 + 1));

        // Cleared so a repeated measure pass does not add a second grid.
        mListRectFs.clear();
        mListCircle.clear();
        //计算矩阵的位置点
        for (int i = 0; i < mCount; i++) {
            for (int j = 0; j < mCount; j++) {
                // The circle's bounding square, spanning radius units 3j+1 to 3j+3 across and 3i+1
                // to 3i+3 down.
                RectF tempF = new RectF(mRadius * (j * 3 + 1), mRadius * (i * 3 + 1), mRadius * (j * 3 + 3), mRadius * (i * 3 + 3));
                mListRectFs.add(tempF);

                // Centres sit 3 units apart starting at 2 units: with radius 30 the first row is
                // at x 60, 150 and 240. The cast applies to mRadius before multiplying, so a
                // fractional radius moves centres slightly.
                Point tempPoint = new Point((int) mRadius * (j * 3 + 2), (int) mRadius * (i * 3 + 2));
                mListCircle.add(tempPoint);
            }
        }

        setMeasuredDimension(mWidth, mHeight);
    }
    private int getViewSize(int defaultSize, int measureSpec) {

        // AT_MOST and EXACTLY keep the spec's size; only UNSPECIFIED uses defaultSize.
        int mode = MeasureSpec.getMode(measureSpec);
        //View想要显示的空间大小
        int size = MeasureSpec.getSize(measureSpec);
        //View的大小
        switch (mode) {
            case MeasureSpec.AT_MOST:break;
            case MeasureSpec.UNSPECIFIED:size = defaultSize;break;
            case MeasureSpec.EXACTLY:
            default:break;
        }
        return size;
    }

    /**
     * Uses the system density rather than the view's context and rounds half away from zero, e.g.
     * 1.3 dp at density 3.0 gives 4.4, cast to 4, and -1.3 gives -4.
     */
    private int dp2px(float num){
       //原始公式：(dips+0.5)*density    高端写法：dpValue * Resources.getSystem().getDisplayMetrics().density + (dpValue >= 0 ? 0.5f : -0.5f);
      return   (int) (Resources.getSystem().getDisplayMetrics().density *num+((num >=0)?1:-1)*0.5f);
    }

    /**
     * 展示密码的内容
     * @param result 需要显示的点，传1-9
     * @param isError 是否解锁失败
     */
    public void showPasswordIcon(int[] result, boolean isError){
        // The array is stored by reference, so later changes to it show at the next redraw.
        this.result = result;
        this.isError = isError;
        invalidate();//动态调用onDraw方法
    }
    /**
     * Returns every circle to an outline in the normal colour.
     */
    public void  resetPasswordIcon() {
        result = null;
        isError = false;
        invalidate();//动态调用onDraw方法
    }

}
