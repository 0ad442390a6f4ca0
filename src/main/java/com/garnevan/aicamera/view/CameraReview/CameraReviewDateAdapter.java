/*
 * Binds a list of long date values to a RecyclerView of day labels, shows each as month/day, and
 * highlights the entry that falls on the same calendar day as the selected date. Callers replace
 * the data through setDateList and move the highlight through setCurrentDate, and each call
 * triggers a full rebind. Taps are passed to an optional CommonOnItemClickListener along with the
 * position and the raw long value.
 */
package com.garnevan.aicamera.view.CameraReview;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.garnevan.aicamera.R;
import com.garnevan.aicamera.listener.CommonOnItemClickListener;
import com.garnevan.aicamera.view.VideoLineView.VideoLineDateUtils;

import java.util.List;

public class CameraReviewDateAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    /**
     * May be null, in which case getItemCount reports 0 and no row is bound.
     */
    private List<Long> dateList;
    /**
     * Stays 0 until setCurrentDate is called, and is formatted and compared the same way as any
     * list entry.
     */
    private long currentDate;
    private CommonOnItemClickListener commonOnItemClickListener;
    public CameraReviewDateAdapter(Context context, List<Long> dateList) {
        this.context = context;
        this.dateList = dateList;
    }
    public void setDateList(List<Long> dateList) {
        this.dateList = dateList;
        notifyDataSetChanged();
    }
    /**
     * A full notifyDataSetChanged is used because moving the highlight can change two rows at
     * once, the old match and the new one.
     */
    public void setCurrentDate(long currentDate){
        this.currentDate = currentDate;
        notifyDataSetChanged();
    }


    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(context).inflate(R.layout.view_camera_review_date_item,viewGroup,false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, final int position) {
        ViewHolder myViewHolder = (ViewHolder)viewHolder;
        // The label shows only MM/dd, while the highlight test below uses yyyy/MM/dd, so two
        // entries with the same label from different years never share the highlight.
        String dateString = VideoLineDateUtils.long2StringTime(dateList.get(position), "MM/dd");
        String currentDateString = VideoLineDateUtils.long2StringTime(currentDate, "yyyy/MM/dd");
        myViewHolder.date.setText(dateString);
        // Matching compares the formatted yyyy/MM/dd strings rather than the raw longs, so any time on
        // the same calendar day highlights the item.
        if(currentDateString.equals(VideoLineDateUtils.long2StringTime(dateList.get(position), "yyyy/MM/dd"))){
            myViewHolder.date.setTextColor(Color.parseColor("#4DD0D2"));
        }else{
            myViewHolder.date.setTextColor(Color.parseColor("#747474"));
        }
        // A new listener is attached on every bind, and the position is the one captured at bind
        // time. The listener field is read only at click time, so a listener set after binding
        // still receives clicks.
        myViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (commonOnItemClickListener != null){
                    commonOnItemClickListener.onCommonItemClick(v,position,dateList.get(position));
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return dateList == null ? 0 : dateList.size();
    }

    public void setCommonOnItemClickListener(CommonOnItemClickListener listener) {
        commonOnItemClickListener = listener;
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        private TextView date;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            date = itemView.findViewById(R.id.date);
        }
    }

}
