/*
 * Adds tap handling to the review view: a short tap on the video area slides the control layers
 * out or back in, while touches on a shown control layer are left to its children.
 * onInterceptTouchEvent claims the gesture at ACTION_DOWN when the point is in videoArea and
 * outside every shown layer. onTouchEvent then times the press, and a short one posts
 * MSG_SINGLE_CLICK to TouchEventHandler, which calls showOtherView with the opposite of
 * isShowOtherView. showOtherView picks the layers by isFullScreen and slides them with
 * TranslateAnimation, hiding each only when its slide-out ends.
 */
package com.garnevan.aicamera.view.CameraReview;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

import java.lang.ref.WeakReference;

public abstract class CameraReviewViewTouch extends CameraReviewViewBase {

    /**
     * 点击显示的控制层
     */
    private boolean isShowOtherView = true;

    /**
     * Has no initializer because initView assigns it while the base constructor is still running,
     * before this class's field initializers; an initializer here would overwrite the handler with
     * null.
     */
    protected TouchEventHandler mTouchEventHandler;
    /**
     * Copies made with MotionEvent.obtain, because the framework reuses the event objects it
     * passes in. The last up copy is compared with the next down.
     */
    private MotionEvent mCurrentEvent;
    private MotionEvent mPreviousUpEvent;

    private long actionDownTime;
    private long actionUpTime;

    private boolean isDoubleClick;

    public CameraReviewViewTouch(Context context) {
        super(context);
    }

    public CameraReviewViewTouch(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CameraReviewViewTouch(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void initView(View view) {
        super.initView(view);
        // Being clickable makes the framework onTouchEvent return true on ACTION_DOWN, so this
        // view keeps receiving the rest of the gesture. The handler binds to the looper of the
        // thread building the view.
        setClickable(true);
        mTouchEventHandler = new TouchEventHandler(this);
    }

    /**
     * Returns at once when already in the requested state, so repeated calls don't restart the
     * slides. Fullscreen moves the title, right column and ruler together, the regular layout only
     * the bottom bar; those fields must have been found in initView.
     */
    public void showOtherView(boolean isShow) {

        if (isShowOtherView == isShow) {
            return;
        }

        isShowOtherView = isShow;

        // Drops any pending MSG_OPEN_MOVE so at most one is queued; a fresh one is posted 500 ms
        // later, after the 300 ms slides.
        mTouchEventHandler.removeMessages(TouchEventHandler.MSG_OPEN_MOVE);

        if (isShow) {
            if (isFullScreen) {
                clickShowTopTitleLayout(300);
                clickShowRightControlLayout(300);
                clickShowVideoRulerControlLayout(300);
            } else {
                clickShowBottomControlLayout(300);
            }
        } else {
            if (isFullScreen) {
                clickHideTopTitleLayout(300);
                clickHideRightControlLayout(300);
                clickHideVideoRulerControlLayout(300);
            } else {
                clickHideBottomControlLayout(300);
            }
        }

        mTouchEventHandler.sendEmptyMessageDelayed(TouchEventHandler.MSG_OPEN_MOVE, 500);
    }


    /**
     * Sets the layer visible first so the slide-in is drawn; it starts one own height above its
     * place and ends at its laid-out position.
     */
    private void clickShowTopTitleLayout(long animationDuration) {
        topTitleLayout.setVisibility(View.VISIBLE);
        TranslateAnimation translateAnimation = new TranslateAnimation(
                Animation.RELATIVE_TO_PARENT, 0f, Animation.RELATIVE_TO_PARENT, 0f,
                Animation.RELATIVE_TO_SELF, -1.0f, Animation.RELATIVE_TO_SELF, 0f);
        translateAnimation.setDuration(animationDuration);
        topTitleLayout.startAnimation(translateAnimation);
    }

    /**
     * The layer stays visible while it slides up by its own height and is set GONE only in
     * onAnimationEnd, so it doesn't vanish before the slide finishes.
     */
    private void clickHideTopTitleLayout(long animationDuration) {
        TranslateAnimation translateAnimation = new TranslateAnimation(
                Animation.RELATIVE_TO_PARENT, 0f,
                Animation.RELATIVE_TO_PARENT, 0f,
                Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, -1.0f);
        translateAnimation.setDuration(animationDuration);
        topTitleLayout.startAnimation(translateAnimation);
        translateAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                topTitleLayout.setVisibility(GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    /**
     * Slides in from the right, starting offset by the parent's full width and ending at zero.
     */
    private void clickShowRightControlLayout(long animationDuration) {
        rightControlLayout.setVisibility(View.VISIBLE);
        TranslateAnimation translateAnimation = new TranslateAnimation(
                Animation.RELATIVE_TO_PARENT, 1f,
                Animation.RELATIVE_TO_PARENT, 0f,
                Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 0f);

        translateAnimation.setDuration(animationDuration);
        rightControlLayout.startAnimation(translateAnimation);
    }


    private void clickHideRightControlLayout(long animationDuration) {
        TranslateAnimation translateAnimation = new TranslateAnimation(
                Animation.RELATIVE_TO_PARENT, 0f,
                Animation.RELATIVE_TO_PARENT, 1f,
                Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 0f);

        translateAnimation.setDuration(animationDuration);
        rightControlLayout.startAnimation(translateAnimation);
        translateAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                rightControlLayout.setVisibility(GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }


    /**
     * Starts one own height below its place and rises into position.
     */
    private void clickShowBottomControlLayout(long animationDuration) {
        bottomControlLayout.setVisibility(View.VISIBLE);
        TranslateAnimation translateAnimation = new TranslateAnimation(
                Animation.RELATIVE_TO_PARENT, 0f, Animation.RELATIVE_TO_PARENT, 0f,
                Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0f);
        translateAnimation.setDuration(animationDuration);
        bottomControlLayout.startAnimation(translateAnimation);
    }

    private void clickHideBottomControlLayout(long animationDuration) {
        TranslateAnimation translateAnimation = new TranslateAnimation(
                Animation.RELATIVE_TO_PARENT, 0f,
                Animation.RELATIVE_TO_PARENT, 0f,
                Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 1.0f);
        translateAnimation.setDuration(animationDuration);
        bottomControlLayout.startAnimation(translateAnimation);
        translateAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                bottomControlLayout.setVisibility(GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    private void clickShowVideoRulerControlLayout(long animationDuration) {
        videoRulerControlLayout.setVisibility(View.VISIBLE);
        TranslateAnimation translateAnimation = new TranslateAnimation(
                Animation.RELATIVE_TO_PARENT, 0f,
                Animation.RELATIVE_TO_PARENT, 0f,
                Animation.RELATIVE_TO_SELF, 1.0f,
                Animation.RELATIVE_TO_SELF, 0f);
        translateAnimation.setDuration(animationDuration);
        videoRulerControlLayout.startAnimation(translateAnimation);
    }


    private void clickHideVideoRulerControlLayout(long animationDuration) {
        TranslateAnimation translateAnimation = new TranslateAnimation(
                Animation.RELATIVE_TO_PARENT, 0f,
                Animation.RELATIVE_TO_PARENT, 0f,
                Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 1.0f);
        translateAnimation.setDuration(animationDuration);
        videoRulerControlLayout.startAnimation(translateAnimation);
        translateAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                videoRulerControlLayout.setVisibility(GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }


    /**
     * Every branch returns the framework result, so the tap logic only observes events. At
     * ACTION_UP a press counts as a tap when isVideoLoading is false and it lasted at most 300 ms.
     * Down at 1000 and up at 1250 gives 250 and posts MSG_SINGLE_CLICK; up at 1400 gives 400 and
     * is treated as a long press with no toggle.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {

        if (event.getAction() == MotionEvent.ACTION_DOWN) {

            mCurrentEvent = MotionEvent.obtain(event);
            actionDownTime = System.currentTimeMillis();
            Log.d("onTouchEvent", "ACTION_DOWN  " + actionDownTime);

            // The first touch has no previous up copy, so the result is false.
            isDoubleClick = isDoubleClick(mPreviousUpEvent, mCurrentEvent);

        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {

        } else if (event.getAction() == MotionEvent.ACTION_UP) {

            mPreviousUpEvent = MotionEvent.obtain(event);
            actionUpTime = System.currentTimeMillis();
            Log.d("onTouchEvent", "ACTION_UP  " + actionUpTime);

            if (isVideoLoading) {
                Log.d("onTouchEvent", "正在加载视频中,不处理触摸事件");
                return super.onTouchEvent(event);
            }

            if (actionUpTime - actionDownTime > 300) {
                Log.d("onTouchEvent", "处理长按");
                return super.onTouchEvent(event);
            }

            Log.d("onTouchEvent", "处理单击");
            mTouchEventHandler.sendEmptyMessage(TouchEventHandler.MSG_SINGLE_CLICK);
        }

        return super.onTouchEvent(event);
    }

    /**
     * Control layers under the touch are checked first, so their buttons keep the gesture.
     * Otherwise an ACTION_DOWN inside a shown videoArea is intercepted, which routes the rest of
     * the gesture to this view's onTouchEvent.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {

        // Raw screen coordinates are read only on ACTION_DOWN. For other actions they stay 0, so
        // the hit tests below check the screen point (0, 0).
        int rawX = 0;
        int rawY = 0;

        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            rawX = (int) ev.getRawX();
            rawY = (int) ev.getRawY();
        }

        if (topTitleLayout != null && topTitleLayout.isShown() && isTouchPointInView(topTitleLayout, rawX, rawY)) {
            Log.d("onInterceptTouchEvent", "topTitleLayout 不拦截");
            return super.onInterceptTouchEvent(ev);
        }

        if (bottomControlLayout != null && bottomControlLayout.isShown() && isTouchPointInView(bottomControlLayout, rawX, rawY)) {
            Log.d("onInterceptTouchEvent", "bottomControlLayout 不拦截");
            return super.onInterceptTouchEvent(ev);
        }

        if (rightControlLayout != null && rightControlLayout.isShown() && isTouchPointInView(rightControlLayout, rawX, rawY)) {
            Log.d("onInterceptTouchEvent", "rightControlLayout 不拦截");
            return super.onInterceptTouchEvent(ev);
        }

        if (videoRulerControlLayout != null && videoRulerControlLayout.isShown() && isTouchPointInView(videoRulerControlLayout, rawX, rawY)) {
            Log.d("onInterceptTouchEvent", "videoRulerControlLayout 不拦截");
            return super.onInterceptTouchEvent(ev);
        }

        if (ev.getAction() == MotionEvent.ACTION_DOWN && videoArea != null && videoArea.isShown() && isTouchPointInView(videoArea, rawX, rawY)) {
            Log.d("onInterceptTouchEvent", "videoArea 拦截处理");
            return true;
        }

        return super.onInterceptTouchEvent(ev);
    }

    /**
     * Compares the on-screen position plus measured size with raw coordinates, edges included. A
     * view at (100, 200) measuring 50 by 40 spans to (150, 240), and the point (150, 240) counts
     * as inside; a null view is never hit.
     */
    private boolean isTouchPointInView(View view, int x, int y) {
        if (view == null) {
            return false;
        }
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        int left = location[0];
        int top = location[1];
        int right = left + view.getMeasuredWidth();
        int bottom = top + view.getMeasuredHeight();

        if (y >= top && y <= bottom && x >= left && x <= right) {
            return true;
        }

        return false;
    }

    /**
     * 是否是双击
     */
    private boolean isDoubleClick(MotionEvent firstUp, MotionEvent secondDown) {
        // The second down must come within 200 ms of the first up by event time and lie under 100
        // px away, checked as a squared distance below 10000. With dx 60 and dy 80 the sum is
        // exactly 10000, so this is not a double tap.
        if (null == firstUp || null == secondDown) {
            return false;
        }
        if (secondDown.getEventTime() - firstUp.getEventTime() > 200) {
            return false;
        }
        int firstUpX = (int) firstUp.getX();
        int secondDownX = (int) secondDown.getX();
        int deltaX = firstUpX - secondDownX;
        int firstUpY = (int) firstUp.getY();
        int secondDownY = (int) secondDown.getY();
        int deltaY = firstUpY - secondDownY;
        return deltaX * deltaX + deltaY * deltaY < 10000;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        Log.d("onTouchEvent", "onClick  ");
    }

    /**
     * Holds the view weakly so a queued message does not keep it in memory, and drops messages
     * once the view is gone. Only MSG_SINGLE_CLICK acts, flipping the layers through
     * showOtherView.
     */
    protected static class TouchEventHandler extends Handler {

        public static final int MSG_OPEN_MOVE = 0;
        /**
         * 单击
         */
        public static final int MSG_SINGLE_CLICK = 1;
        /**
         * 双击
         */
        public static final int MSG_DOUBLE_CLICK = 2;
        /**
         * 隐藏视频时间段提示
         */
        public static final int MSG_HIDE_SELECTED_TIME_TIPS = 3;

        private final WeakReference<CameraReviewViewTouch> mInstance;

        private TouchEventHandler(CameraReviewViewTouch cameraLiveView) {
            mInstance = new WeakReference<>(cameraLiveView);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            CameraReviewViewTouch videoPlayView = mInstance.get();
            if (videoPlayView == null) {
                return;
            }

            switch (msg.what) {
                case MSG_OPEN_MOVE:
                    break;
                case MSG_HIDE_SELECTED_TIME_TIPS:
                    break;
                case MSG_SINGLE_CLICK:
                    videoPlayView.showOtherView(!videoPlayView.isShowOtherView);
                    break;
                case MSG_DOUBLE_CLICK:
                    break;
            }

        }
    }

}
