/*
 * Binds AI alert messages to RecyclerView rows. Each bind parses the start and end times into a
 * zero-padded "HH:mm:ss - HH:mm:ss" range and shows the device name, with its sort prefix when one
 * is set. It then maps the content code to a label and icon; the icon is the _normal variant when
 * the status equals BaseUrl.down and the _highlight variant otherwise. Each bind of a row whose
 * status differs from BaseUrl.down also posts a BroadcastReceiverMessageEvent on the default
 * EventBus, so rebinding while scrolling posts it again. The snapshot image is loaded through
 * Glide, the row click reports the bound position to the registered listener, and setRefreshList
 * swaps the whole list.
 */
package com.garnevan.aicamera.adapter;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.garnevan.aicamera.R;
import com.garnevan.aicamera.base.BaseUrl;
import com.garnevan.aicamera.bean.WarnMsgBean;
import com.garnevan.aicamera.eventBusEvent.BroadcastReceiverMessageEvent;
import com.garnevan.aicamera.listener.OnItemClickListener;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

/**
 * 类描述:AI信息的适配器
 */
public class NewsAdapter extends RecyclerView.Adapter<NewsAdapter.InfoViewHolder> {

    private Context context;


    private Map<Integer, Boolean> isCheckMap = new HashMap<Integer, Boolean>();

    private OnItemClickListener onItemClickListener;

    /**
     * May be null: getItemCount then returns 0, so onBindViewHolder is never called.
     */
    private List<WarnMsgBean.ImagesModelsBean> mList;
    private LayoutInflater inflater;

    public NewsAdapter(Context c, List<WarnMsgBean.ImagesModelsBean> l) {
        context = c;
        mList = l;
        inflater = LayoutInflater.from(context);

    }


    /**
     * Looks up its child views once, when the holder is created; later binds reuse the references.
     */
    class InfoViewHolder extends RecyclerView.ViewHolder {

        private ImageView iv_move_news;
        private TextView tv_check_move;
        private RelativeLayout layout_item;
        private TextView tv_device_name;
        private TextView tv_time;
        private ImageView iv_ai_video;
        private TextView tv_device_id;

        public InfoViewHolder(View itemView) {
            super(itemView);

            iv_move_news = itemView.findViewById(R.id.iv_move_news);
            iv_ai_video = itemView.findViewById(R.id.iv_ai_video);
            tv_time = itemView.findViewById(R.id.tv_time);
            tv_device_name = itemView.findViewById(R.id.tv_device_name);
            tv_check_move = itemView.findViewById(R.id.tv_check_move);
            layout_item = itemView.findViewById(R.id.layout_item);
            tv_device_id = itemView.findViewById(R.id.tv_device_id);

        }
    }

    @Override
    public InfoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Uses parent only to resolve layout params; RecyclerView attaches the view itself, so
        // attachToRoot is false.
        View v = inflater.inflate(R.layout.ai_info_item, parent, false);
        InfoViewHolder holder = new InfoViewHolder(v);
        return holder;
    }

    @Override
    public void onBindViewHolder(InfoViewHolder holder, int position) {


        String defaultVal = "";
        String content;
        String minute = "";
        String second;
        String endHour = "";
        String endMinute = "";
        String endSecond;

        // Parsing needs strings in the form yyyy-MM-dd HH:mm:ss; the formatter is created again on
        // every bind.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Calendar calendar;
        Date date;
        final WarnMsgBean.ImagesModelsBean itemBean = mList.get(position);

        String startTime = itemBean.getStartTime();
        String endTime = itemBean.getEndTime();
        content = itemBean.getFaceName();
        String hour;


        // A ParseException sets hour, minute and second to ""; the padding below turns each into
        // "0", so the row shows "0:0:0" for that half.
        try {
            date = formatter.parse(startTime);
            calendar = Calendar.getInstance();
            calendar.setTime(date);
            // HOUR_OF_DAY is in 0–23, so the range uses a 24-hour clock.
            hour = String.valueOf(calendar.get(Calendar.HOUR_OF_DAY));//获取时
            minute = String.valueOf(calendar.get(Calendar.MINUTE));//获取分
            second = String.valueOf(calendar.get(Calendar.SECOND));//获取秒
        } catch (ParseException e) {
            e.printStackTrace();
            hour = minute = second = defaultVal;
        }


        try {
            date = formatter.parse(endTime);
            calendar = Calendar.getInstance();
            calendar.setTime(date);
            endHour = String.valueOf(calendar.get(Calendar.HOUR_OF_DAY));//获取时
            endMinute = String.valueOf(calendar.get(Calendar.MINUTE));//获取分
            endSecond = String.valueOf(calendar.get(Calendar.SECOND));//获取秒
        } catch (ParseException e) {
            e.printStackTrace();
            endHour = endMinute = endSecond = defaultVal;
        }


        // Pads one-digit parts to two digits, so 9 becomes "09", while 12 is left as it is.
        if (hour.length() < 2) {
            hour = "0" + hour;
        }
        if (minute.length() < 2) {
            minute = "0" + minute;
        }
        if (second.length() < 2) {
            second = "0" + second;
        }
        if (endHour.length() < 2) {
            endHour = "0" + endHour;
        }
        if (endMinute.length() < 2) {
            endMinute = "0" + endMinute;
        }
        if (endSecond.length() < 2) {
            endSecond = "0" + endSecond;
        }


        //时间
        String string = hour + ":" + minute + ":" + second + " - " + endHour + ":" + endMinute + ":" + endSecond;
        // A start of 9:05:03 and an end of 10:15:00 display as "09:05:03 - 10:15:00".
        holder.tv_time.setText(string);

        //设备名称
        if (TextUtils.isEmpty(itemBean.getSort())) {
            holder.tv_device_name.setText(itemBean.getDeviceName());
        } else {
            // A sort of "3" and a device name of "Door" display as "3-Door".
            holder.tv_device_name.setText(itemBean.getSort() + "-" + itemBean.getDeviceName());
        }


        String check = itemBean.getContent();

        // The label and icon are cleared first because a recycled holder would otherwise keep the
        // previous row's label and icon when the code matches none of the branches.
        holder.tv_check_move.setText("");
        // Loading a null model through Glide cancels any earlier request on this view and clears
        // its image.
        Glide.with(context).load((String) null).into(holder.iv_move_news);

        // Both branches choose the same labels; they differ only in the drawable suffix and in the
        // event that the else branch posts.
        if (itemBean.getStatus().equals(BaseUrl.down)) {
            // Each content code maps to one label and one icon. For any other code, the label and
            // icon stay cleared.
            if (check.equals("WSNRQ") || check.equals("WSWYJ")) {
                holder.tv_check_move.setText(R.string.Intrusion);
                Glide.with(context).load(R.drawable.remind_news_adapter_iv_person_detected_normal).into(holder.iv_move_news);
            } else if (check.equals("WWPJK")) {
                holder.tv_check_move.setText(R.string.Object_Monitoring);
                Glide.with(context).load(R.drawable.remind_news_adapter_iv_object_monitoring_normal).into(holder.iv_move_news);
            } else if (check.equals("WZDGZ")) {

                // For this code, the face name is wrapped in a font-colour tag and rendered with
                // Html.fromHtml; a null or empty name shows the "unknown" string instead.
                String str1 = "<font color='#1ED2BB'>";
                String str2 = "</font>";
                String name = str1 + content + str2;

                if (null == content || content.isEmpty()) {
                    holder.tv_check_move.setText(context.getResources().getString(R.string.unknown));
                } else {
                    holder.tv_check_move.setText(Html.fromHtml(name));
                }

                Glide.with(context).load(R.drawable.remind_news_adapter_iv_face_notification_normal).into(holder.iv_move_news);
            } else if (check.equals("WCARS-0")) {

                holder.tv_check_move.setText(R.string.vehicle_exiting);
                Glide.with(context).load(R.drawable.remind_news_adapter_iv_car_normal).into(holder.iv_move_news);
            } else if (check.equals("WCARS-1")) {
                holder.tv_check_move.setText(R.string.vehicle_entering);
                Glide.with(context).load(R.drawable.remind_news_adapter_iv_car_normal).into(holder.iv_move_news);
            } else if (check.equals("WPETS")) {
                holder.tv_check_move.setText(R.string.pets_appear);
                Glide.with(context).load(R.drawable.remind_news_adapter_iv_pet_normal).into(holder.iv_move_news);
            }

        } else {
            // Posted every time such a row binds, so subscribers can receive the event several
            // times for the same message.
            BroadcastReceiverMessageEvent messageEvent = new BroadcastReceiverMessageEvent();
            messageEvent.setIsDown("down");
            EventBus.getDefault().post(messageEvent);

            if (check.equals("WSNRQ") || check.equals("WSWYJ")) {
                holder.tv_check_move.setText(R.string.Intrusion);
                Glide.with(context).load(R.drawable.remind_news_adapter_iv_person_detected_highlight).into(holder.iv_move_news);
            } else if (check.equals("WWPJK")) {
                holder.tv_check_move.setText(R.string.Object_Monitoring);
                Glide.with(context).load(R.drawable.remind_news_adapter_iv_object_monitoring_highlight).into(holder.iv_move_news);
            } else if (check.equals("WZDGZ")) {
                // Same face-name handling as the first branch; only the icon differs.
                String str1 = "<font color='#1ED2BB'>";
                String str2 = "</font>";
                String name = str1 + content + str2;
                if (null == content || content.isEmpty()) {
                    holder.tv_check_move.setText(context.getResources().getString(R.string.unknown));
                } else {
                    holder.tv_check_move.setText(Html.fromHtml(name));
                }
                Glide.with(context).load(R.drawable.remind_news_adapter_iv_face_notification_highlight).into(holder.iv_move_news);
            } else if (check.equals("WCARS-0")) {
                holder.tv_check_move.setText(R.string.vehicle_exiting);
                Glide.with(context).load(R.drawable.remind_news_adapter_iv_car_highlight).into(holder.iv_move_news);
            } else if (check.equals("WCARS-1")) {
                holder.tv_check_move.setText(R.string.vehicle_entering);
                Glide.with(context).load(R.drawable.remind_news_adapter_iv_car_highlight).into(holder.iv_move_news);
            } else if (check.equals("WPETS")) {
                holder.tv_check_move.setText(R.string.pets_appear);
                Glide.with(context).load(R.drawable.remind_news_adapter_iv_pet_highlight).into(holder.iv_move_news);
            }
        }

        // Concatenating with "" makes a null device id show as the text "null".
        holder.tv_device_id.setText(itemBean.getDeviceId() + "");

        //图片
        String imgUrl = BaseUrl.getImageUrl(itemBean.getImgAddress(), itemBean.getImageName(), true);
        // Passes true as the third argument, while MagicAdapter passes false; bg_new is shown
        // while the image loads, and dontAnimate skips Glide's transition into the loaded image.
        Glide.with(context).load(imgUrl).placeholder(context.getResources().getDrawable(R.drawable.bg_new)).dontAnimate().into(holder.iv_ai_video);


        // Reports the position passed to this bind, which matches the item only until the list
        // changes without a rebind.
        holder.layout_item.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onItemClickListener.onItemClick(v, position);

                    }
                }
        );

    }


    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return mList == null ? 0 : mList.size();
    }

    /**
     * Replaces the list reference and rebinds all rows, so each bound row whose status differs
     * from BaseUrl.down posts its event again.
     */
    public void setRefreshList(List<WarnMsgBean.ImagesModelsBean> list) {
        mList = list;
        notifyDataSetChanged();
    }


    /**
     * Read inside each row's click handler at click time, so registering it after binding still
     * takes effect.
     */
    public void setOnItemClickListener(OnItemClickListener listener) {

        onItemClickListener = listener;
    }


}
