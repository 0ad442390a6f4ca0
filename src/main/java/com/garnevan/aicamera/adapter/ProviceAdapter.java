/*
 * Shows a RecyclerView of plain place-name strings, each row a TextView created in code. A click
 * on a row calls the registered OnItemClickListener with the view and the row's current adapter
 * position; with no listener set, clicks do nothing. The listener field is read at click time, so
 * it may be set after rows are bound.
 */
package com.garnevan.aicamera.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.garnevan.aicamera.R;
import com.garnevan.aicamera.listener.OnItemClickListener;

import java.util.List;

/**
 * Province (or city) names of the wanted-person region picker. A tap reports the row, whose id
 * is provice_layout, and its position.
 */
public class ProviceAdapter extends RecyclerView.Adapter<ProviceAdapter.MyViewHolder> {
    private Context context;
    private List<String> list;
    private OnItemClickListener mOnItemClickListener;

    public ProviceAdapter(Context context, List<String> list) {
        this.context = context;
        this.list = list;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.mOnItemClickListener = onItemClickListener;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        TextView textView = new TextView(context);
        // Every row carries this same id, and it reaches the listener with the clicked view.
        textView.setId(R.id.provice_layout);
        // 12dp of padding in pixels, e.g. 36 px at density 3.0.
        int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
        textView.setPadding(padding, padding, padding, padding);
        // A bare size is taken in sp, so it follows the user's font scale.
        textView.setTextSize(15);
        textView.setTextColor(Color.BLACK);
        textView.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT,
                RecyclerView.LayoutParams.WRAP_CONTENT));
        return new MyViewHolder(textView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {
        holder.textView.setText(list.get(position));
        holder.textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnItemClickListener != null) {
                    // The position is read when the click happens, not captured at bind time, so
                    // it stays right after items move. While the row is being removed it can be
                    // NO_POSITION (-1).
                    mOnItemClickListener.onItemClick(v, holder.getAdapterPosition());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return list == null ? 0 : list.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        TextView textView;

        MyViewHolder(View view) {
            super(view);
            textView = (TextView) view;
        }
    }
}
