// Stand-in for indexablerv's IndexableHeaderAdapter: extra rows shown above the indexed entries.
package me.yokeyword.indexablerv;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public abstract class IndexableHeaderAdapter<T> {

    final String mIndex, mIndexTitle;
    final List<T> mDatas;

    /** index is the letter in the index bar; a null indexTitle shows no title row. */
    public IndexableHeaderAdapter(String index, String indexTitle, List<T> datas) {
        mIndex = index;
        mIndexTitle = indexTitle;
        mDatas = datas == null ? new ArrayList<T>() : datas;
    }

    /** View type of the content rows; must differ from the layout's own types (Integer.MAX_VALUE and MAX_VALUE - 1). */
    public abstract int getItemViewType();

    public abstract RecyclerView.ViewHolder onCreateContentViewHolder(ViewGroup parent);

    public abstract void onBindContentViewHolder(RecyclerView.ViewHolder holder, T entity);
}
