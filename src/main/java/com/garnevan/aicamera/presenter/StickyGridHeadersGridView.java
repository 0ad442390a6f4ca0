package com.garnevan.aicamera.presenter;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * GridView that, when its adapter is a StickyGridHeadersSimpleAdapter, groups the items into
 * sections (consecutive items with the same header id): each section starts on a new row under a
 * full-width header row, and the header of the section at the top stays pinned there while it
 * scrolls. Item clicks report the adapter's own positions; header rows are not clickable.
 */
public class StickyGridHeadersGridView extends GridView {
    private int columns;
    private Sections sections;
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
    public void setNumColumns(int numColumns) {
        columns = numColumns;
        super.setNumColumns(numColumns);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (sections != null) {
            sections.items.unregisterDataSetObserver(sections.observer);
        }
        sections = adapter instanceof StickyGridHeadersSimpleAdapter ? new Sections((StickyGridHeadersSimpleAdapter) adapter) : null;
        super.setAdapter(sections != null ? sections : adapter);
    }

    @Override
    public void setOnItemClickListener(final OnItemClickListener listener) {
        super.setOnItemClickListener(listener == null ? null : new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                int item = sections == null ? position : sections.item(position);
                if (item >= 0) {
                    listener.onItemClick(parent, view, item, id);
                }
            }
        });
    }

    /**
     * The header of the given item's section, laid out at the grid's inner width (an item gone
     * from the adapter before it notified gives the last item's header).
     */
    private View header(int position) {
        header = sections.items.getHeaderView(Math.min(position, sections.items.getCount() - 1), header, this);
        int width = Math.max(0, getWidth() - getPaddingLeft() - getPaddingRight());
        header.measure(MeasureSpec.makeMeasureSpec(width, width > 0 ? MeasureSpec.EXACTLY : MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        header.layout(0, 0, header.getMeasuredWidth(), header.getMeasuredHeight());
        return header;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (sections == null || getChildCount() == 0 || sections.items.getCount() == 0) {
            return;
        }
        // Each visible header row gets its section's header drawn across the row.
        int nextHeaderTop = Integer.MAX_VALUE;
        for (int i = 0; i < getChildCount(); i++) {
            int cell = getFirstVisiblePosition() + i;
            if (sections.isHeaderRowStart(cell)) {
                View child = getChildAt(i);
                if (child.getTop() > getPaddingTop() && nextHeaderTop == Integer.MAX_VALUE) {
                    nextHeaderTop = child.getTop();
                }
                drawHeader(canvas, header(sections.sectionStart.get(cell)), child.getTop());
            }
        }
        // The top section's header stays pinned, pushed up by the next header as it arrives.
        View first = getChildAt(0);
        int cell = getFirstVisiblePosition();
        if (!sections.isHeaderRowStart(cell) || first.getTop() < getPaddingTop()) {
            View pinned = header(sections.sectionStart.get(cell));
            drawHeader(canvas, pinned, Math.min(getPaddingTop(), nextHeaderTop - pinned.getHeight()));
        }
    }

    private void drawHeader(Canvas canvas, View view, int top) {
        canvas.save();
        canvas.translate(getPaddingLeft(), top);
        view.draw(canvas);
        canvas.restore();
    }

    /**
     * The grid's cells: each section opens with a header row of empty cells, its items follow and
     * its last row is filled up with empty cells.
     */
    private class Sections extends BaseAdapter {
        final StickyGridHeadersSimpleAdapter items;
        private View lastItemView;
        static final int HEADER = -1;
        static final int FILLER = -2;
        /** Per cell: the item position, HEADER for a cell of a header row, FILLER for a cell filling up a last row. */
        final List<Integer> cellItem = new ArrayList<>();
        /** Per cell: the position of the first item of the cell's section. */
        final List<Integer> sectionStart = new ArrayList<>();
        final DataSetObserver observer = new DataSetObserver() {
            @Override
            public void onChanged() {
                build();
                notifyDataSetChanged();
            }

            @Override
            public void onInvalidated() {
                build();
                notifyDataSetInvalidated();
            }
        };

        Sections(StickyGridHeadersSimpleAdapter items) {
            this.items = items;
            items.registerDataSetObserver(observer);
            build();
        }

        private void build() {
            int perRow = Math.max(1, columns);
            cellItem.clear();
            sectionStart.clear();
            int start = 0;
            for (int p = 0; p < items.getCount(); p++) {
                if (p == 0 || items.getHeaderId(p) != items.getHeaderId(p - 1)) {
                    while (cellItem.size() % perRow != 0) {
                        add(FILLER, start);
                    }
                    start = p;
                    for (int i = 0; i < perRow; i++) {
                        add(HEADER, start);
                    }
                }
                add(p, start);
            }
        }

        private void add(int item, int start) {
            cellItem.add(item);
            sectionStart.add(start);
        }

        /** The cell's item; an item gone from the adapter before it notified counts as empty. */
        int item(int cell) {
            int item = cell >= 0 && cell < cellItem.size() ? cellItem.get(cell) : FILLER;
            return item < items.getCount() ? item : FILLER;
        }

        boolean isHeaderRowStart(int cell) {
            return item(cell) == HEADER && cell % Math.max(1, columns) == 0;
        }

        @Override
        public int getCount() {
            return cellItem.size();
        }

        @Override
        public Object getItem(int cell) {
            return item(cell) < 0 ? null : items.getItem(item(cell));
        }

        @Override
        public long getItemId(int cell) {
            return item(cell) < 0 ? -1 : items.getItemId(item(cell));
        }

        @Override
        public boolean areAllItemsEnabled() {
            return false;
        }

        @Override
        public boolean isEnabled(int cell) {
            return item(cell) >= 0 && items.isEnabled(item(cell));
        }

        @Override
        public int getViewTypeCount() {
            return items.getViewTypeCount() + 1;
        }

        @Override
        public int getItemViewType(int cell) {
            return item(cell) < 0 ? items.getViewTypeCount() : items.getItemViewType(item(cell));
        }

        @Override
        public View getView(int cell, View convertView, ViewGroup parent) {
            if (item(cell) >= 0) {
                lastItemView = items.getView(item(cell), convertView, parent);
                return lastItemView;
            }
            // GridView takes a row's height from its last cell, so the cells of a header row are as
            // tall as the header drawn over them, and the cells filling up a section's last row as
            // tall as the item before them in that row (already measured when these are made).
            View empty = convertView != null ? convertView : new View(getContext());
            int height;
            if (item(cell) == FILLER) {
                height = lastItemView == null ? 0 : lastItemView.getMeasuredHeight();
            } else {
                height = items.getCount() > 0 ? header(sectionStart.get(cell)).getMeasuredHeight() : 0;
            }
            empty.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
            return empty;
        }
    }
}
