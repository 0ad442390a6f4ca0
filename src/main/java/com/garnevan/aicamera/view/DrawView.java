/*
 * Lets the user draw one of two shapes over the view, chosen by flag and active only while the
 * static LiveViewActivity.drawFlag is set. Flag 1 collects up to 8 tapped vertices into a polygon,
 * and flag 2 lets the user drag out a rectangle. onTouchEvent stores the points or drag ends,
 * reorders polygon vertices with SortPointsArr and asks for a redraw, then onDraw renders the
 * shape for the current flag. Finished rectangles go to an OnFollowRectListener, and polygon
 * vertices sit in a static list shared by every instance and returned by PolyPoint. When the view
 * is not selectable, single taps are reported as fractions of the view size instead.
 */
package com.garnevan.aicamera.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import com.garnevan.aicamera.activity.LiveViewActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 矩形选择跟随视图。
 */
public class DrawView extends View {

    private static final String TAG = "FollowRectView";

    //追踪上色
    private static final int COLOR_TRACKED = Color.WHITE;
    //未追踪上色
    private static final int COLOR_UNTRACKED = Color.WHITE;
    //线条宽度
    private static final int WIDTH_STROKE_DP = 2;
    //Polygon多边形画笔线条宽度
    private static final float PAINT_POLYGON_STROKE_WIDTH = 30.f;
    //未追踪效果路径效果：虚线
    private PathEffect mUnTrackedPathEffect = new DashPathEffect(new float[]{20, 20}, 0);
    //手势探测器
    private GestureDetector mGestureDetector;
    //Rect边界画笔
    private Paint mPaintrect;
    //数字画笔
    private Paint mPaintNumber;
    /**
     * Two units scaled by the display's scaledDensity; getSelectRectF uses it to keep clamped
     * edges half a stroke inside the view.
     */
    private float mPaintRectStrokeWidth;

    //是否已经追踪标志
    private boolean isTracking = false;
    //是否可选
    private boolean isSelectable = true;

    //追踪的矩形
    private RectF mTrackedRect;
    //未追踪的矩形
    private RectF mUnTrackedRectF;

    private Context mContext;
    /**
     * Cleared together with the polygon points by clean and cleanPol.
     */
    List<Line> mSuccessPath = new ArrayList<>();
    /**
     * Drawing mode as tested by onTouchEvent and onDraw: 1 is the polygon, 2 is the rectangle, and
     * any other value draws nothing.
     */
    private int flag = 0;

    //Rect选择监听器
    private OnFollowRectListener mListener;
    /**
     * Drag start and end in view pixels, created on first use and reused for later gestures.
     */
    private PointF mTouchStartPoint;
    private PointF mTouchEndPoint;
    //顶点坐标集合
    static ArrayList<Point> arrayList = new ArrayList<Point>();
    Point mNewPoint;

    public DrawView(Context context) {
        super(context);
        init();
    }

    public DrawView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public DrawView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public DrawView(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {
        // The listener reports single taps, which are used only when the view is not selectable.
        mGestureDetector = new GestureDetector(getContext(), mOnGestureListener);

        mPaintrect = new Paint();
        mPaintrect.setStyle(Paint.Style.STROKE);
        mPaintrect.setPathEffect(mUnTrackedPathEffect);
        // For example, this gives 6 pixels at a scaled density of 3. The rectangle branches of
        // onDraw set width 3 before drawing, so this value matters for clamping in getSelectRectF.
        mPaintRectStrokeWidth = (getContext().getResources().getDisplayMetrics().scaledDensity *
                WIDTH_STROKE_DP);
        mPaintrect.setStrokeWidth(mPaintRectStrokeWidth);

        mPaintNumber = new Paint();
        //设置图形的样式
        mPaintNumber.setStyle(Paint.Style.FILL);
        mPaintNumber.setAntiAlias(true);
        mPaintNumber.setTextAlign(Paint.Align.CENTER);
        mPaintNumber.setColor(Color.RED);
        // Vertex numbers are red, 24 pixels in text size, and centered horizontally on each
        // vertex.
        mPaintNumber.setTextSize(24.0F);
    }

    public void setSelectable(boolean selectable) {
        this.isSelectable = selectable;
    }

    public void setOnFollowRectListener(OnFollowRectListener listener) {
        mListener = listener;
    }

    public void setUnTrackedRectF(RectF rect) {
        // Any call, even with null, switches drawing to the untracked rectangle; a null argument
        // just keeps the previous one.
        isTracking = false;
        if (rect != null) {
            mUnTrackedRectF = rect;
        }
        postInvalidate();
    }

    public void setTrackedRect(RectF rect) {
        // A null rect still switches to tracked mode, and onDraw then draws nothing.
        isTracking = true;
        mTrackedRect = rect;
        postInvalidate();
    }

    public void setContext(Context context) {
        mContext = context;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // When selectable, raw touches build shapes. Otherwise, in rectangle mode only, touches go
        // to the gesture detector so taps can be reported.
        if (isSelectable) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    if (LiveViewActivity.drawFlag && flag == 1) {
                        // Taps beyond 8 vertices are ignored. Each accepted tap re-sorts the whole
                        // list, so the outline order depends on the vertex positions, not on the
                        // order of the taps.
                        if (arrayList.size() < 8) {
                            mNewPoint = new Point();
                            mNewPoint.set((int) event.getX(), (int) event.getY());
                            arrayList.add(mNewPoint);
                            SortPointsArr(arrayList);
                            invalidate();
                        }
                    } else if (LiveViewActivity.drawFlag && flag == 2) {
                        // A new drag reuses the same PointF objects, and the end point keeps its
                        // old value until the first move or release.
                        if (mTouchStartPoint == null) {
                            mTouchStartPoint = new PointF();
                        }
                        mTouchStartPoint.x = event.getX();
                        mTouchStartPoint.y = event.getY();
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    if (LiveViewActivity.drawFlag && flag == 2) {
                        if (mTouchEndPoint == null) {
                            mTouchEndPoint = new PointF();
                        }
                        mTouchEndPoint.x = event.getX();
                        mTouchEndPoint.y = event.getY();

                        // On release, a drag that moved away from its start point updates the
                        // rectangle and notifies the listener.
                        if (mTouchStartPoint != null
                                && !mTouchStartPoint.equals(mTouchEndPoint.x, mTouchEndPoint.y)) {
                            updateSelectRect();
                            if (mListener != null) {
                                mListener.onRectSelect(getSelectRectF(mTouchStartPoint, mTouchEndPoint));
                            }
                        }
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (LiveViewActivity.drawFlag && flag == 2) {
                        if (mTouchEndPoint == null) {
                            mTouchEndPoint = new PointF();
                        }
                        mTouchEndPoint.x = event.getX();
                        mTouchEndPoint.y = event.getY();
                        // Each move reshapes the rectangle live, but the listener is told only on
                        // release.
                        updateSelectRect();
                    }
                    break;
            }
        } else {
            if (LiveViewActivity.drawFlag && flag == 2) {
                mGestureDetector.onTouchEvent(event);
            }
        }

        // Returning true for every event keeps the rest of the gesture, including MOVE and UP,
        // coming to this view.
        return true;
    }

    //坐标排序方法
    private void SortPointsArr(ArrayList<Point> Peak) {

        // First an exchange sort orders the vertices by x, and by y when x is equal.
        int n = Peak.size();
        for (int i = 0; i < n; i++) {
            for (int j = i + 1; j < n; j++) {
                if (Peak.get(i).x > Peak.get(j).x) {
                    Collections.swap(Peak, i, j);
                } else if (Peak.get(i).x == Peak.get(j).x) {
                    if (Peak.get(i).y > Peak.get(j).y) {
                        Collections.swap(Peak, i, j);
                    }
                }
            }
        }

        // With three or more vertices, the middle ones are split by the line from the leftmost to
        // the rightmost vertex. Those with y no greater than the line come next in ascending x,
        // then the rightmost vertex, then the rest in descending x, so the loop runs right along
        // one side and back along the other. For example, (0,0), (5,0), (5,10), (10,10) give k 1
        // and b 0, so (5,0) goes first, (5,10) goes last, and the order becomes (0,0), (5,0),
        // (10,10), (5,10).
        if (Peak.size() >= 3) {
            ArrayList<Point> PeakUp = new ArrayList<Point>();
            ArrayList<Point> PeakLow = new ArrayList<Point>();

            // X:Peak.get(0).x->Peak.get(n-1).x; y=k*x+b;
            float k = (float) (Peak.get(n - 1).y - Peak.get(0).y) / (Peak.get(n - 1).x - Peak.get(0).x);// 线的斜率
            float b = Peak.get(0).y - k * Peak.get(0).x;
            Point pLeft = Peak.get(0);
            Point pRight = Peak.get(n - 1);
            for (int i = 1; i < n - 1; i++) {
                if (Peak.get(i).y <= (k * (Peak.get(i).x) + b)) {
                    PeakUp.add(Peak.get(i));
                } else {
                    PeakLow.add(Peak.get(i));
                }
            }

            // Peak is rebuilt in place, so the list passed in, the shared arrayList, holds the new
            // order.
            Peak.clear();
            Peak.add(pLeft);
            if (PeakUp.size() > 0) {
                for (int i = 0; i < PeakUp.size(); i++) {
                    Peak.add(PeakUp.get(i));
                }
            }
            Peak.add(pRight);
            if (PeakLow.size() > 0) {
                for (int i = PeakLow.size() - 1; i >= 0; i--) {
                    Peak.add(PeakLow.get(i));
                }
            }
        }
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    public int getFlag() {
        return flag;
    }

    public void clean() {
        // This also clears the activity's static drawFlag, so onDraw and the touch handlers do
        // nothing until it is set again.
        LiveViewActivity.drawFlag = false;
        arrayList.clear();
        postInvalidate();
        flag = 0;
        mUnTrackedRectF = null;
        mSuccessPath.clear();
    }

    public void cleanRect() {
        // Removes only the untracked rectangle; mTrackedRect and the tracking mode are left as
        // they are.
        mUnTrackedRectF = null;
        postInvalidate();
    }

    public void cleanPol() {
        // Removes the polygon but keeps the current flag.
        arrayList.clear();
        postInvalidate();
        mSuccessPath.clear();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (LiveViewActivity.drawFlag) {
            if (flag == 1) {
                Paint p = new Paint();
                p.setColor(Color.WHITE);
                p.setStyle(Paint.Style.FILL);
                // drawPoint sizes each vertex by the stroke width, so each one is drawn as a
                // 30-pixel dot.
                p.setStrokeWidth(PAINT_POLYGON_STROKE_WIDTH);

                Paint.FontMetrics fm = mPaintNumber.getFontMetrics();

                // Vertices and their 1-based numbers are drawn before the early return, so one or
                // two taps still show up.
                for (int i = 0; i < arrayList.size(); i++) {
                    canvas.drawPoint(arrayList.get(i).x, arrayList.get(i).y, p);

                    String strtext = String.valueOf(i + 1);
                    // Shifts the baseline so the digit's vertical center sits on the vertex: half
                    // the font height below it, minus the descent.
                    float y = arrayList.get(i).y + (fm.bottom - fm.top) / 2 - fm.bottom;
                    canvas.drawText(strtext, arrayList.get(i).x, y, mPaintNumber);
                }
                if (arrayList.size() < 3) {
                    return;
                }
                Paint paint = new Paint();
                paint.setAntiAlias(true);
                paint.setColor(Color.WHITE);
                paint.setStrokeWidth(3);
                paint.setStyle(Paint.Style.STROKE);
                Path path = new Path();
                // Each edge is its own subpath to the next vertex, and one more edge closes the
                // last vertex back to the first.
                for (int i = 0; i < arrayList.size() - 1; i++) {
                    path.moveTo(arrayList.get(i).x, arrayList.get(i).y);
                    path.lineTo(arrayList.get(i + 1).x, arrayList.get(i + 1).y);
                }
                path.moveTo(arrayList.get(arrayList.size() - 1).x, arrayList.get(arrayList.size() - 1).y);
                path.lineTo(arrayList.get(0).x, arrayList.get(0).y);
                canvas.drawPath(path, paint);

                // The vertices and numbers are drawn a second time so they sit on top of the
                // lines.
                for (int i = 0; i < arrayList.size(); i++) {
                    canvas.drawPoint(arrayList.get(i).x, arrayList.get(i).y, p);

                    String strtext = String.valueOf(i + 1);
                    float y = arrayList.get(i).y + (fm.bottom - fm.top) / 2 - fm.bottom;
                    canvas.drawText(strtext, arrayList.get(i).x, y, mPaintNumber);
                }
            } else if (flag == 2) {
                // A disabled view draws no rectangle.
                if (!isEnabled()) {
                    return;
                }
                if (isTracking) {
                    mPaintrect.setColor(COLOR_TRACKED);
                    // Both branches clear the dash effect set in init and draw a solid 3-pixel
                    // outline.
                    mPaintrect.setPathEffect(null);
                    mPaintrect.setAntiAlias(true);
                    mPaintrect.setStrokeWidth(3);
                    mPaintrect.setStyle(Paint.Style.STROKE);
                    if (mTrackedRect != null) {
                        canvas.drawRect(getDrawRect(mTrackedRect), mPaintrect);
                    }
                } else {
                    if (mUnTrackedRectF != null) {
                        mPaintrect.setColor(COLOR_UNTRACKED);
                        mPaintrect.setPathEffect(null);
                        mPaintrect.setStrokeWidth(3);
                        mPaintrect.setStyle(Paint.Style.STROKE);
                        canvas.drawRect(getDrawRect(mUnTrackedRectF), mPaintrect);
                    }
                }
            }
        }
    }

    private PointF getClickedPoint(final MotionEvent e) {
        // Coordinates are normalized to fractions of the view size; a tap at (540, 960) on a 1080
        // by 1920 view gives (0.5, 0.5).
        float x = e.getX() / getWidth();
        float y = e.getY() / getHeight();
        return new PointF(x, y);
    }

    /**
     * 更新选中矩形
     */
    private void updateSelectRect() {
        // Both ends are needed, so a move with no recorded start point does nothing.
        if (mTouchStartPoint == null || mTouchEndPoint == null) {
            return;
        }
        setUnTrackedRectF(getSelectRectF(mTouchStartPoint, mTouchEndPoint));
    }

    /**
     * 获取填充矩形。
     */
    private RectF getSelectRectF(PointF startPoint, PointF endPoint) {
        // Sorting the corners means a drag in any direction gives left no greater than right and
        // top no greater than bottom.
        float x1 = Math.min(startPoint.x, endPoint.x);
        float y1 = Math.min(startPoint.y, endPoint.y);
        float x2 = Math.max(startPoint.x, endPoint.x);
        float y2 = Math.max(startPoint.y, endPoint.y);
        // Edges outside the view are pulled to half a stroke inside it. For example, with a width
        // of 1080 and a 6-pixel stroke, a right edge of 1100 becomes 1077, while edges on or
        // inside the bounds stay as they are.
        if (x1 < 0) {
            x1 = mPaintRectStrokeWidth / 2;
        }
        if (y1 < 0) {
            y1 = mPaintRectStrokeWidth / 2;
        }
        if (x2 > getWidth()) {
            x2 = getWidth() - mPaintRectStrokeWidth / 2;
        }
        if (y2 > getHeight()) {
            y2 = getHeight() - mPaintRectStrokeWidth / 2;
        }
        return new RectF(x1, y1, x2, y2);
    }

    /**
     * 将RectF类型转为绘制矩形所需类型。
     */
    private Rect getDrawRect(RectF rectF) {
        // The casts truncate toward zero, so 10.9 becomes 10.
        return new Rect((int) rectF.left,
                (int) rectF.top,
                (int) rectF.right,
                (int) rectF.bottom);
    }

    private GestureDetector.SimpleOnGestureListener mOnGestureListener =
            new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onSingleTapConfirmed(MotionEvent e) {
                    Log.d(TAG, "onSingleTapConfirmed");
                    if (mListener != null) {
                        Log.d("回调", "3");
                        mListener.onRectClick(getClickedPoint(e));
                    }
                    return true;
                }
            };

    /**
     * Receives taps as view fractions from getClickedPoint and finished drags as pixel rectangles
     * from getSelectRectF.
     */
    public interface OnFollowRectListener {
        void onRectClick(final PointF point);

        void onRectSelect(final RectF rect);
    }

    //region Check lines
    private boolean isSuccessed(List<Line> lines) {

        // Every ordered pair is compared, so each pair is checked twice, and the first crossing
        // found returns false.
        for (int i = 0; i < lines.size(); i++) {
            for (int j = 0; j < lines.size(); j++) {
                if (i != j && isIntersect(lines.get(i), lines.get(j))) {
                    Log.e("lineCheck", "---------->> 有交叉！！");
                    return false;
                }
            }
        }
        return true;
    }

    /*判断是否相交*/
    public boolean isIntersect(Line first, Line second) {

        // Segments that share an endpoint, such as neighbouring polygon edges, never count as
        // crossing.
        if (first.isConnectLine(second)) {
            return false;
        }

        // This is the cross product of the two direction vectors. Zero means the segments are
        // parallel or collinear, which is reported as no crossing.
        double denominator = (first.endX - first.startX) * (second.endY - second.startY)
                - (first.endY - first.startY) * (second.endX - second.startX);
        if (denominator == 0.0) {
            return false;
        }

        // ua and ub are the positions of the meeting point along the first and second segment,
        // measured from start to end. When both are between 0 and 1, the segments themselves meet.
        // For example, (0,0)-(10,10) and (0,10)-(10,0) give a denominator of -200 and ua = ub =
        // 0.5, which is the midpoint.
        double ua = ((first.startY - second.startY) * (second.endX - second.startX)
                - (first.startX - second.startX) * (second.endY - second.startY)) / denominator;

        double ub = ((first.startY - second.startY) * (first.endX - first.startX)
                - (first.startX - second.startX) * (first.endY - first.startY)) / denominator;

        if (ua >= 0.0 && ua <= 1.0 && ub >= 0.0 && ub <= 1.0) {
            return true;
        }
        return false;
    }

    /**
     * Segment whose endpoints are ordered by x, so start has the smaller x; when x is equal, p2
     * becomes the start.
     */
    class Line {
        int startX;
        int startY;
        int endX;
        int endY;

        public Line(Point p1, Point p2) {
            if (p1.x < p2.x) {
                startX = p1.x;
                startY = p1.y;
                endX = p2.x;
                endY = p2.y;
            } else {
                startX = p2.x;
                startY = p2.y;
                endX = p1.x;
                endY = p1.y;
            }
        }

        /*判断是否有共同的端点*/
        public boolean isConnectLine(Line line) {
            // True if any endpoint of one segment equals any endpoint of the other, in any
            // pairing.
            return (startX == line.startX && startY == line.startY)
                    || (startX == line.endX && startY == line.endY)
                    || (endX == line.startX && endY == line.startY)
                    || (endX == line.endX && endY == line.endY);
        }
    }

    //endregion

    //region 得到点坐标
    public static ArrayList<Point> PolyPoint() {
        // Returns the static list itself, so callers see later taps and clears, and any change
        // they make is visible to every DrawView.
        return arrayList;
    }

    public RectF getRectF() {
        // Null before any drag and after clean or cleanRect.
        return mUnTrackedRectF;
    }
    //endregion
}
