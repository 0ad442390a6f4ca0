// Stand-in for the SwipeToLoadLayout library: a plain layout hosting its swipe_target child, with pull-down to refresh and pull-up to load more.
package com.aspsine.swipetoloadlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

public class SwipeToLoadLayout extends FrameLayout {

    private OnRefreshListener mRefreshListener;
    private OnLoadMoreListener mLoadMoreListener;
    private boolean mRefreshing, mLoadingMore;
    private View mHeader, mTarget, mFooter;
    private float mDownY;

    public SwipeToLoadLayout(Context context) {
        this(context, null);
    }

    public SwipeToLoadLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mTarget = part("swipe_target", 0);
        if (mTarget == null && getChildCount() > 0) mTarget = getChildAt(0);
        mHeader = part("swipe_refresh_header", Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        mFooter = part("swipe_load_more_footer", Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
    }

    /** Finds the child with the library's id name; header and footer get a spinner if the layout has none. */
    private View part(String idName, int gravity) {
        int id = getResources().getIdentifier(idName, "id", getContext().getPackageName());
        View v = id == 0 ? null : findViewById(id);
        if (gravity == 0) return v;
        if (v == null) {
            v = new ProgressBar(getContext());
            addView(v, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        ((LayoutParams) v.getLayoutParams()).gravity = gravity;
        v.setVisibility(GONE);
        return v;
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        mRefreshListener = listener;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        mLoadMoreListener = listener;
    }

    /** true shows the header and then calls onRefresh (once per refresh); false hides it. */
    public void setRefreshing(boolean refreshing) {
        if (refreshing == mRefreshing) return;
        mRefreshing = refreshing;
        if (mHeader != null) mHeader.setVisibility(refreshing ? VISIBLE : GONE);
        if (refreshing && mRefreshListener != null) post(() -> {
            if (mRefreshing) mRefreshListener.onRefresh();
        });
    }

    /** true shows the footer and then calls onLoadMore (once per load); false hides it. */
    public void setLoadingMore(boolean loadingMore) {
        if (loadingMore == mLoadingMore) return;
        mLoadingMore = loadingMore;
        if (mFooter != null) mFooter.setVisibility(loadingMore ? VISIBLE : GONE);
        if (loadingMore && mLoadMoreListener != null) post(() -> {
            if (mLoadingMore) mLoadMoreListener.onLoadMore();
        });
    }

    /** A drag of 64dp at the top of the target starts a refresh; at its bottom, a load-more. */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) mDownY = ev.getY();
        if (ev.getActionMasked() != MotionEvent.ACTION_MOVE || mRefreshing || mLoadingMore || mTarget == null) return false;
        float dy = ev.getY() - mDownY, slop = 64 * getResources().getDisplayMetrics().density;
        if (dy > slop && mRefreshListener != null && !mTarget.canScrollVertically(-1)) {
            setRefreshing(true);
            return true;
        }
        if (-dy > slop && mLoadMoreListener != null && !mTarget.canScrollVertically(1)) {
            setLoadingMore(true);
            return true;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Swallows the rest of a gesture that started a refresh or load-more.
        return mRefreshing || mLoadingMore || super.onTouchEvent(event);
    }
}
