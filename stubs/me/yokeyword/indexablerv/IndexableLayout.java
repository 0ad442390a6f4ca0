// Stand-in for indexablerv's IndexableLayout: a RecyclerView of header rows and letter-grouped entries, with a letter bar on the right.
package me.yokeyword.indexablerv;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

@SuppressWarnings({"unchecked", "rawtypes"})
public class IndexableLayout extends FrameLayout {

    private static final int TYPE_TITLE = Integer.MAX_VALUE, TYPE_CONTENT = Integer.MAX_VALUE - 1;

    private static class Row {
        int type, original;
        String title;
        Object item;
        IndexableHeaderAdapter header;
    }

    private final RecyclerView mRecycler;
    private final LinearLayout mBar;
    private TextView mOverlay;
    private LinearLayoutManager mLayoutManager;
    private IndexableAdapter mAdapter;
    private final List<IndexableHeaderAdapter> mHeaders = new ArrayList<>();
    private final List<Row> mRows = new ArrayList<>();
    private final Map<String, Integer> mLetters = new LinkedHashMap<>();
    private int mCompareMode;

    public IndexableLayout(Context context) {
        this(context, null);
    }

    public IndexableLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Only a plain list is built here: unlike indexablerv's IndexableLayout, no group title
        // sticks to the top of the list while it scrolls.
        mRecycler = new RecyclerView(context);
        mLayoutManager = new LinearLayoutManager(context);
        mRecycler.setLayoutManager(mLayoutManager);
        addView(mRecycler, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mBar = new LinearLayout(context);
        mBar.setOrientation(LinearLayout.VERTICAL);
        mBar.setGravity(Gravity.CENTER);
        addView(mBar, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, Gravity.END));
        mBar.setOnTouchListener((v, e) -> {
            int n = mBar.getChildCount();
            if (n == 0 || mBar.getHeight() == 0) return false;
            int first = mBar.getChildAt(0).getTop(), span = mBar.getChildAt(n - 1).getBottom() - first;
            int i = span <= 0 ? 0 : Math.max(0, Math.min(n - 1, (int) ((e.getY() - first) * n / span)));
            String letter = ((TextView) mBar.getChildAt(i)).getText().toString();
            mLayoutManager.scrollToPositionWithOffset(mLetters.get(letter), 0);
            boolean down = e.getActionMasked() != MotionEvent.ACTION_UP && e.getActionMasked() != MotionEvent.ACTION_CANCEL;
            if (mOverlay != null) {
                mOverlay.setText(letter);
                mOverlay.setVisibility(down ? VISIBLE : GONE);
            }
            return true;
        });
    }

    public void setLayoutManager(LinearLayoutManager layoutManager) {
        mLayoutManager = layoutManager;
        mRecycler.setLayoutManager(layoutManager);
    }

    public void setAdapter(IndexableAdapter adapter) {
        mAdapter = adapter;
        adapter.mLayout = this;
        mRecycler.setAdapter(new RowAdapter());
        rebuild();
    }

    public void addHeaderAdapter(IndexableHeaderAdapter header) {
        mHeaders.add(header);
        rebuild();
    }

    /** 0 sorts entries by their initial only (keeping their order within a letter), 1 by the whole index field. */
    public void setCompareMode(int mode) {
        mCompareMode = mode;
        rebuild();
    }

    /** Shows the touched letter large in the middle of the list. */
    public void setOverlayStyle_Center() {
        if (mOverlay != null) return;
        mOverlay = new TextView(getContext());
        float d = getResources().getDisplayMetrics().density;
        mOverlay.setTextSize(36);
        mOverlay.setTextColor(0xFFFFFFFF);
        mOverlay.setGravity(Gravity.CENTER);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(0x99000000);
        bg.setCornerRadius(8 * d);
        mOverlay.setBackground(bg);
        mOverlay.setVisibility(GONE);
        addView(mOverlay, new LayoutParams((int) (72 * d), (int) (72 * d), Gravity.CENTER));
    }

    private static String letterOf(String field) {
        char c = field == null || field.trim().isEmpty() ? '#' : Character.toUpperCase(field.trim().charAt(0));
        return c >= 'A' && c <= 'Z' ? String.valueOf(c) : "#";
    }

    // Rows are regrouped at once on the calling thread, so they are ready when setAdapter,
    // setDatas or addHeaderAdapter returns, while indexablerv sorts the entries off the main
    // thread and shows them later.
    void rebuild() {
        mRows.clear();
        mLetters.clear();
        for (IndexableHeaderAdapter h : mHeaders) {
            if (h.mIndex != null && !h.mIndex.isEmpty()) mLetters.put(h.mIndex, mRows.size());
            if (h.mIndexTitle != null) mRows.add(row(TYPE_TITLE, h.mIndexTitle, null, -1, null));
            for (Object item : h.mDatas) mRows.add(row(h.getItemViewType(), null, item, -1, h));
        }
        if (mAdapter != null) {
            List<IndexableEntity> datas = mAdapter.mDatas;
            List<Integer> order = new ArrayList<>();
            for (int i = 0; i < datas.size(); i++) {
                // The index field is copied unchanged as its pinyin, where indexablerv converts
                // Chinese text to pinyin; so here a field that starts with a Chinese character
                // gets "#" from letterOf and is placed in the last group, while the library files
                // it under the initial of its pinyin.
                datas.get(i).setFieldPinyinIndexBy(datas.get(i).getFieldIndexBy());
                order.add(i);
            }
            Collections.sort(order, (a, b) -> {
                String la = letterOf(datas.get(a).getFieldIndexBy()), lb = letterOf(datas.get(b).getFieldIndexBy());
                if (!la.equals(lb)) return la.equals("#") ? 1 : lb.equals("#") ? -1 : la.compareTo(lb);
                if (mCompareMode != 1) return 0;
                return String.valueOf(datas.get(a).getFieldIndexBy()).compareToIgnoreCase(String.valueOf(datas.get(b).getFieldIndexBy()));
            });
            String last = null;
            for (int i : order) {
                String letter = letterOf(datas.get(i).getFieldIndexBy());
                if (!letter.equals(last)) {
                    if (!mLetters.containsKey(letter)) mLetters.put(letter, mRows.size());
                    mRows.add(row(TYPE_TITLE, letter, null, -1, null));
                    last = letter;
                }
                mRows.add(row(TYPE_CONTENT, null, datas.get(i), i, null));
            }
        }
        mBar.removeAllViews();
        int pad = (int) (4 * getResources().getDisplayMetrics().density);
        for (String letter : mLetters.keySet()) {
            TextView tv = new TextView(getContext());
            tv.setText(letter);
            tv.setTextSize(12);
            tv.setPadding(pad, 0, pad, 0);
            mBar.addView(tv);
        }
        if (mRecycler.getAdapter() != null) mRecycler.getAdapter().notifyDataSetChanged();
    }

    private static Row row(int type, String title, Object item, int original, IndexableHeaderAdapter header) {
        Row r = new Row();
        r.type = type;
        r.title = title;
        r.item = item;
        r.original = original;
        r.header = header;
        return r;
    }

    private class RowAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @Override
        public int getItemViewType(int position) {
            return mRows.get(position).type;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == TYPE_TITLE) return mAdapter.onCreateTitleViewHolder(parent);
            if (viewType == TYPE_CONTENT) return mAdapter.onCreateContentViewHolder(parent);
            for (IndexableHeaderAdapter h : mHeaders) {
                if (h.getItemViewType() == viewType) return h.onCreateContentViewHolder(parent);
            }
            throw new IllegalStateException("unknown view type " + viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            Row r = mRows.get(position);
            if (r.type == TYPE_TITLE) {
                mAdapter.onBindTitleViewHolder(holder, r.title);
            } else if (r.header != null) {
                r.header.onBindContentViewHolder(holder, r.item);
            } else {
                mAdapter.onBindContentViewHolder(holder, (IndexableEntity) r.item);
                holder.itemView.setOnClickListener(v -> {
                    if (mAdapter.mContentClickListener != null) {
                        mAdapter.mContentClickListener.onItemClick(v, r.original, holder.getAdapterPosition(), r.item);
                    }
                });
            }
        }

        @Override
        public int getItemCount() {
            return mRows.size();
        }
    }
}
