package com.garnevan.aicamera.presenter;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;

/**
 * GridView that, when its adapter is a StickyGridHeadersSimpleAdapter, keeps the header of the
 * first visible item's section pinned above the grid (a top padding of the header's height is
 * reserved for it). Item positions stay those of the adapter.
 */
public class StickyGridHeadersGridView extends GridView {
    private View header;

    public StickyGridHeadersGridView(Context context) {
        super(context);
    }

    public StickyGridHeadersGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StickyGridHeadersGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        ListAdapter adapter = getAdapter();
        if (!(adapter instanceof StickyGridHeadersSimpleAdapter) || adapter.getCount() == 0) {
            return;
        }
        int position = Math.min(Math.max(getFirstVisiblePosition(), 0), adapter.getCount() - 1);
        header = ((StickyGridHeadersSimpleAdapter) adapter).getHeaderView(position, header, this);
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        header.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        header.layout(0, 0, width, header.getMeasuredHeight());
        if (getPaddingTop() < header.getMeasuredHeight()) {
            setPadding(getPaddingLeft(), header.getMeasuredHeight(), getPaddingRight(), getPaddingBottom());
        }
        canvas.save();
        canvas.translate(getPaddingLeft(), 0);
        header.draw(canvas);
        canvas.restore();
    }
}
