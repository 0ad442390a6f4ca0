/*
 * Lists server regions in a RecyclerView, where each entry is a map and its "serverName" value is
 * the row text. Rows are white-backed TextViews made in code with the service_layout id. A click
 * passes the view and the row's current adapter position to the registered OnItemClickListener, if
 * any. The listener is read at click time, so it may be set after binding.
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
import java.util.Map;

/**
 * Server regions of the login/register server picker ("serverName" of each entry). A tap reports
 * the row, whose id is service_layout, and its position.
 */
public class ServerAdapter extends RecyclerView.Adapter<ServerAdapter.MyViewHolder> {
    private Context context;
    private List<Map<String, String>> list;
    private OnItemClickListener mOnItemClickListener;

    public ServerAdapter(Context context, List<Map<String, String>> list) {
        this.context = context;
        this.list = list;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.mOnItemClickListener = onItemClickListener;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        TextView textView = new TextView(context);
        textView.setId(R.id.service_layout);
        // 12dp of padding in pixels, e.g. 24 px at density 2.0.
        int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
        textView.setPadding(padding, padding, padding, padding);
        textView.setTextSize(15);
        textView.setTextColor(Color.BLACK);
        // The white background makes each row opaque over whatever lies behind the list.
        textView.setBackgroundColor(Color.WHITE);
        textView.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT,
                RecyclerView.LayoutParams.WRAP_CONTENT));
        return new MyViewHolder(textView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {
        // An entry without a "serverName" key yields null, which the TextView shows as empty text.
        holder.textView.setText(list.get(position).get("serverName"));
        holder.textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnItemClickListener != null) {
                    // getAdapterPosition is read at click time so it stays right after items move;
                    // it can be NO_POSITION (-1) while the row is being removed.
                    mOnItemClickListener.onItemClick(v, holder.getAdapterPosition());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, giving no rows.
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
