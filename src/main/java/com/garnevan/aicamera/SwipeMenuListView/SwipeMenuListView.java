/*
 * Decides for each gesture whether a touch drags a row or goes to the normal ListView.
 * dispatchTouchEvent records the down point and row on ACTION_DOWN, and may swallow the whole
 * gesture to close an open row. onInterceptTouchEvent takes moves away from the row's children
 * once they form a horizontal swipe. onTouchEvent then cancels the list's own tracking and scrolls
 * the touched SwipeMenuLayout, clamped between closed and fully open. On release the row snaps
 * open or shut.
 */
package com.garnevan.aicamera.SwipeMenuListView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * ListView whose rows reveal a menu of buttons (built by the SwipeMenuCreator) when swiped to the
 * left; swiping right or touching elsewhere closes it. A button click reports the row position,
 * the row's menu and the button index to the OnMenuItemClickListener.
 */
public class SwipeMenuListView extends ListView {
    private SwipeMenuCreator menuCreator;
    private OnMenuItemClickListener onMenuItemClickListener;
    private OnSwipeListener onSwipeListener;
    private SwipeMenuAdapter swipeMenuAdapter;
    /**
     * Distance in pixels a finger must move before it counts as a drag. A swipe must exceed it
     * horizontally.
     */
    private final int touchSlop;
    private float downX, downY;
    /**
     * Adapter position under the ACTION_DOWN point, or INVALID_POSITION when no row is there.
     */
    private int touchPosition = INVALID_POSITION;
    /**
     * The row's offset when the swipe began, so dragging an already open row continues from its
     * open position.
     */
    private int startScroll;
    private boolean swiping;
    /**
     * True for the rest of a gesture whose down only closed an open row. All of that gesture's
     * events are consumed without reaching the list.
     */
    private boolean swallowGesture;
    private SwipeMenuLayout touchLayout;
    /**
     * Row last left open by a swipe.
     */
    private SwipeMenuLayout openLayout;

    public SwipeMenuListView(Context context) {
        this(context, null);
    }

    public SwipeMenuListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // The list itself only ever receives the wrapper, and a null adapter clears both.
        swipeMenuAdapter = adapter == null ? null : new SwipeMenuAdapter(adapter, this);
        super.setAdapter(swipeMenuAdapter);
    }

    public SwipeMenuAdapter getSwipeMenuAdapter() {
        return swipeMenuAdapter;
    }

    public void setMenuCreator(SwipeMenuCreator menuCreator) {
        this.menuCreator = menuCreator;
    }

    SwipeMenuCreator getMenuCreator() {
        return menuCreator;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        this.onMenuItemClickListener = listener;
    }

    OnMenuItemClickListener getOnMenuItemClickListener() {
        return onMenuItemClickListener;
    }

    public void setOnSwipeListener(OnSwipeListener listener) {
        this.onSwipeListener = listener;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
            downY = ev.getY();
            swiping = false;
            swallowGesture = false;
            touchPosition = pointToPosition((int) downX, (int) downY);
            // Subtracting the first visible position turns the adapter position into a child
            // index.
            View row = touchPosition == INVALID_POSITION ? null : getChildAt(touchPosition - getFirstVisiblePosition());
            touchLayout = row instanceof SwipeMenuLayout ? (SwipeMenuLayout) row : null;
            // A touch outside the open row's buttons only closes that row.
            if (openLayout != null && openLayout.isOpen()
                    && !(touchLayout == openLayout && downX >= openLayout.getWidth() - openLayout.getMenuWidth())) {
                // The buttons occupy the row's last getMenuWidth() pixels, for example x from 780
                // on in a 1080-wide row with a 300-wide menu. A down anywhere else closes the row
                // and consumes the gesture, so it cannot also click or scroll.
                openLayout.close();
                openLayout = null;
                swallowGesture = true;
            }
        }
        if (swallowGesture) {
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Once a move qualifies, the list takes the gesture from the row's children, and the
        // following moves arrive in onTouchEvent.
        if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && isHorizontalSwipe(ev)) {
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                if (!swiping && isHorizontalSwipe(ev)) {
                    swiping = true;
                    // touchLayout is not null here, because isHorizontalSwipe requires it.
                    startScroll = touchLayout.getScrollX();
                    // The list itself stops tracking this touch (no scroll, click or long press).
                    MotionEvent cancel = MotionEvent.obtain(ev);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.onTouchEvent(cancel);
                    cancel.recycle();
                    if (onSwipeListener != null) {
                        onSwipeListener.onSwipeStart(touchPosition);
                    }
                }
                if (swiping) {
                    // Moving left raises the offset. From closed, a 120-pixel drag to the left
                    // gives 120, then the result is clamped between 0 and the menu width.
                    int scroll = (int) (startScroll + downX - ev.getX());
                    touchLayout.scrollTo(Math.max(0, Math.min(scroll, touchLayout.getMenuWidth())), 0);
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (swiping) {
                    swiping = false;
                    // Past half of the menu's width the row opens, otherwise it closes.
                    if (touchLayout.getScrollX() > touchLayout.getMenuWidth() / 2) {
                        touchLayout.open();
                        // openLayout is set only here. A row swiped shut leaves it unchanged, and
                        // the next down's isOpen check then finds the row closed.
                        openLayout = touchLayout;
                    } else {
                        touchLayout.close();
                    }
                    if (onSwipeListener != null) {
                        onSwipeListener.onSwipeEnd(touchPosition);
                    }
                    // The release is consumed, so the list does not turn it into a click.
                    return true;
                }
                break;
        }
        return super.onTouchEvent(ev);
    }

    private boolean isHorizontalSwipe(MotionEvent ev) {
        float dx = ev.getX() - downX;
        float dy = ev.getY() - downY;
        // A swipe needs a row with buttons, movement beyond the touch slop, and at least twice as
        // much horizontal as vertical movement. dx 40 with dy 15 qualifies if the slop is below
        // 40; dx 40 with dy 25 does not.
        return touchLayout != null && touchLayout.getMenuWidth() > 0
                && Math.abs(dx) > touchSlop && Math.abs(dx) > 2 * Math.abs(dy);
    }

    public interface OnMenuItemClickListener {
        /**
         * Returning true keeps the row open after the click; false closes it.
         */
        boolean onMenuItemClick(int position, SwipeMenu menu, int index);
    }

    /**
     * Both callbacks get the touched row's adapter position: onSwipeStart when a move first
     * qualifies, and onSwipeEnd on release.
     */
    public interface OnSwipeListener {
        void onSwipeStart(int position);

        void onSwipeEnd(int position);
    }
}
