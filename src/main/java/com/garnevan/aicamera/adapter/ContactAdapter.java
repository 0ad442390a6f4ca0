/*
 * Supplies the two row kinds of an indexed list from the indexablerv library. Title rows show an
 * index string, and content rows show a UserEntity's country and area code. The library decides
 * where titles go and calls the matching create and bind methods; this class only inflates the
 * layouts and fills the text views.
 */
package com.garnevan.aicamera.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.garnevan.aicamera.R;
import com.garnevan.aicamera.bean.UserEntity;

import me.yokeyword.indexablerv.IndexableAdapter;

public class ContactAdapter extends IndexableAdapter<UserEntity> {
    private LayoutInflater mInflater;
    private Context context;

    public ContactAdapter(Context context) {
        this.context=context;
        mInflater = LayoutInflater.from(context);
    }

    @Override public RecyclerView.ViewHolder onCreateTitleViewHolder(ViewGroup parent) {
        View view = mInflater.inflate(R.layout.item_index_contact, parent, false);
        return new IndexVH(view);
    }
    @Override public RecyclerView.ViewHolder onCreateContentViewHolder(ViewGroup parent) {
        View view = mInflater.inflate(R.layout.item_contact, parent, false);
        return new ContentVH(view);
    }
    @Override public void onBindTitleViewHolder(RecyclerView.ViewHolder holder, String indexTitle) {
        // The cast relies on the library pairing title binds with holders made by
        // onCreateTitleViewHolder; content binds are paired with ContentVH in the same way.
        IndexVH indexVH = (IndexVH) holder;
        indexVH.tv.setText(indexTitle);
    }
    @Override public void onBindContentViewHolder(RecyclerView.ViewHolder holder, UserEntity entity) {
        ContentVH contentVH = (ContentVH) holder;
        contentVH.tvName.setText(entity.getCountry());
        contentVH.tvCode.setText(entity.getAreacode());
    }

    /**
     * Holds the index label looked up once when the title row is created.
     */
    private class IndexVH extends RecyclerView.ViewHolder {
        TextView tv;
        public IndexVH(View itemView) {
            super(itemView);
            tv = (TextView) itemView.findViewById(R.id.tv_index);
        }
    }
    private class ContentVH extends RecyclerView.ViewHolder {
        TextView tvName, tvCode;
        public ContentVH(View itemView) {
            super(itemView);
            tvName = itemView.findViewById(R.id.tv_name);
            tvCode = itemView.findViewById(R.id.tv_code);
        }
    }
}
