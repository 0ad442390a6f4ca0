/*
 * Shows a RecyclerView list of warning entries, each row with a thumbnail loaded by Glide and a
 * two-colour line made of a time and a warning label. onCreateViewHolder inflates a row whose
 * holder is bound by ButterKnife and wired to forward clicks to the listener from
 * setOnItemClickListener. onBindViewHolder fills that row from the list entry, and setRefreshList
 * swaps the whole list and redraws every row.
 */
package com.garnevan.aicamera.adapter;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.garnevan.aicamera.R;
import com.garnevan.aicamera.base.BaseUrl;
import com.garnevan.aicamera.bean.PlayVideoWarnMsgBean;
import com.garnevan.aicamera.listener.OnItemClickListener;

import java.util.List;

//播放视频预警信息列表适配器
public class PlayVideoRecyclerAdapter extends RecyclerView.Adapter<PlayVideoRecyclerAdapter.MyViewHolder>{

    private Context mContext;
    private List<PlayVideoWarnMsgBean.ListImagesBean> mList;
    private OnItemClickListener mOnItemClickListener;

    public PlayVideoRecyclerAdapter(Context context, List<PlayVideoWarnMsgBean.ListImagesBean> list){
        mContext = context;
        mList = list;
    }

    /**
     * The given list becomes the backing data by reference, and a null list is accepted because
     * getItemCount reports zero for it.
     */
    public void setRefreshList(List<PlayVideoWarnMsgBean.ListImagesBean> list){
        mList = list;
        this.notifyDataSetChanged();
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.activity_play_video_recycler_item_layout, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {

        PlayVideoWarnMsgBean.ListImagesBean listImagesBean = mList.get(position);

        //加载缩略图
        Glide.with(mContext).load(BaseUrl.getImageUrl(listImagesBean.getImgAddress(),listImagesBean.getImgName(),true)).into(holder.ivVideoThumbnail);

        //截取时间部分（空格之后、第一个"."之前）
        String createTime = listImagesBean.getCreateTime();
        // The create time must hold a space followed by a time with a dot before the fraction: for
        // "X 12:34:56.0", createTime_str[1] is "12:34:56.0" and time becomes "12:34:56". Without a
        // space, index 1 does not exist and the bind throws.
        String[] createTime_str = createTime.split(" ");
        String time = createTime_str[1].split("\\.")[0];

        //warnderTp的值；信息内容
        String warnderTp = listImagesBean.getContent();
        // Stays 0 when the content matches none of the codes below; the label is then left
        // empty.
        int resId = 0;

        // Codes are compared exactly and case-sensitively, and the first two codes share one
        // label; getContent must not return null, or equals throws.
        if (warnderTp.equals("WSNRQ") || warnderTp.equals("WSWYJ")) {
            resId = R.string.Intrusion;
        } else if (warnderTp.equals("WWPJK")) {
            resId = R.string.Object_Monitoring;
        } else if (warnderTp.equals("WZDGZ")) {
            resId = R.string.recognition_face;
        } else if (warnderTp.equals("WCARS-0")) {
            resId = R.string.vehicle_exiting;
        } else if (warnderTp.equals("WCARS-1")) {
            resId = R.string.vehicle_entering;
        } else if (warnderTp.equals("WPETS")) {
            resId = R.string.pets_appear;
        }

        // The ternary keeps getString from being called with 0, which is not a valid resource id.
        SpannableString spannableString = getSpannableString(time, mContext.getString(R.string.play_video_warn_msg_space), resId != 0 ? mContext.getString(resId) : "");

        holder.tvVideoInfo.setText(spannableString);
    }

    //设置时间和信息的内容样式
    private SpannableString getSpannableString(String str, String spaceStr, String warnTpStr){
        // Only the two outer segments are coloured and the spacer keeps the default colour: for
        // time "12:34:56" (8 chars) and a 2-char spacer, black covers 0 to 8 and the content
        // colour covers 10 to the end. An empty label makes the second span zero length.
        String result = str + spaceStr + warnTpStr;
        SpannableString spannableString = new SpannableString(result);

        ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(ContextCompat.getColor(mContext,R.color.black));
        spannableString.setSpan(foregroundColorSpan,0,str.length(),Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

        ForegroundColorSpan foregroundColorSpan1 = new ForegroundColorSpan(ContextCompat.getColor(mContext,R.color.play_video_warn_content_tv_color));
        spannableString.setSpan(foregroundColorSpan1,str.length() + spaceStr.length(),result.length(),Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

        return spannableString;

    }

    @Override
    public int getItemCount() {
        return mList == null ? 0 : mList.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder{

        @BindView(R.id.tv_video_info)
        TextView tvVideoInfo;
        @BindView(R.id.iv_video_thumbnail)
        ImageView ivVideoThumbnail;

        public MyViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            // The position is read at click time through getAdapterPosition, so a row that moved
            // after binding reports its current index. The listener is also looked up at click
            // time, so it may be set after rows exist.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnItemClickListener != null){
                        mOnItemClickListener.onItemClick(v,getAdapterPosition());
                    }
                }
            });
        }
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener){
        this.mOnItemClickListener = onItemClickListener;
    }

}
