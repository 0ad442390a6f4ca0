/*
 * Lists sub-accounts. Each row shows an avatar loaded by Glide, a coloured "sub account: login"
 * line and a device line that joins each device's optional sort prefix and name with commas. Rows
 * reuse their child views through a ViewHolder stored in the view tag. refreshList swaps the whole
 * list and redraws it. A click on a row is passed with its position to the listener registered
 * through setOnItemClickListener.
 */
package com.garnevan.aicamera.adapter;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.garnevan.aicamera.R;
import com.garnevan.aicamera.bean.ChildAccountBean;
import com.garnevan.aicamera.listener.OnItemClickListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 类描述: 属下账号列表
 */
public class MinAccountAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    /**
     * May be null: getCount then reports zero rows.
     */
    private List<ChildAccountBean.DataBean> list;
    private Context context;
    /**
     * Read when a row is clicked, not when it is bound, so a listener registered after binding
     * still receives clicks.
     */
    private OnItemClickListener onItemClickListener;

    public MinAccountAdapter(Context c, List<ChildAccountBean.DataBean> l) {
        context = c;
        list = l;
        inflater = LayoutInflater.from(c);

    }

    @Override
    public int getCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();

            // Inflated with a null parent, so the root layout params from the row XML are not
            // resolved against the list.
            convertView = inflater.inflate(R.layout.account_item, null, false);

            holder.iv_head = convertView.findViewById(R.id.iv_head);
            holder.tv_pw = convertView.findViewById(R.id.tv_pw);
            holder.tv_zh = convertView.findViewById(R.id.tv_zh);
            holder.layout_parent = convertView.findViewById(R.id.layout_parent);

            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        ChildAccountBean.DataBean bean = list.get(position);

        if (bean != null) {
            // The placeholder is shown while the image loads, and the same drawable is shown if
            // the load fails.
            Glide.with(context)
                    .load(bean.getHeadPortraitUrl())
                    .placeholder(context.getResources().getDrawable(R.drawable.face_placeholder_chart))
                    .error(context.getResources().getDrawable(R.drawable.face_placeholder_chart))
                    .into(holder.iv_head);
        }

        String a1 = context.getResources().getString(R.string.sub_account);
        String a2 = context.getString(R.string.space_colon_space);
        // The prefix is kept apart from the full text because its length marks where the first
        // colour span ends in setSpanType.
        String aimName = a1 + a2;
        String string = aimName + bean.getLoginName();
        // The device line is built only when at least one device exists; otherwise the else branch
        // shows the bare label.
        if (bean.getDevices() != null && bean.getDevices().size() > 0) {

            List<String> deviceNameList = new ArrayList<>();
            for (int i = 0; i < bean.getDevices().size(); i++) {
                // A name that is null, empty or the literal text "null" adds an empty entry, so
                // the join still has one slot per device; for example, names ["Cam", null] give
                // "Cam,".
                if (null == bean.getDevices().get(i).getDeviceName() || bean.getDevices().get(i).getDeviceName().length() == 0 || TextUtils.isEmpty(bean.getDevices().get(i).getDeviceName()) || bean.getDevices().get(i).getDeviceName().equals("null")) {
                    deviceNameList.add("");
                } else {
                    if (TextUtils.isEmpty(bean.getDevices().get(i).getSort())) {
                        deviceNameList.add(bean.getDevices().get(i).getDeviceName());
                    } else {
                        // A device with sort "2" and name "Cam" is shown as "2-Cam".
                        deviceNameList.add(bean.getDevices().get(i).getSort()+"-"+bean.getDevices().get(i).getDeviceName());
                    }
                }
            }
            String b1 = context.getResources().getString(R.string.device_name);
            String b2 = context.getResources().getString(R.string.space_colon_space);
            String aimName1 = b1 + b2;
            String name = aimName1 + getStr(deviceNameList);
            // The prefix passed is empty, so the first span covers nothing and the second span
            // colours the whole device line.
            setSpanType("", name, holder.tv_pw);

        } else {
            String b1 = context.getResources().getString(R.string.device_name);
            String b2 = context.getResources().getString(R.string.space_colon_space);
            String aimName1 = b1 + b2;
            // With no devices, only the label is set, as plain text without a span.
            holder.tv_pw.setText(aimName1);
        }

        setSpanType(aimName, string, holder.tv_zh);



        // A new listener is made on each bind because the captured position changes when a
        // recycled row is bound to another item.
        holder.layout_parent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemClickListener.onItemClick(v, position);
            }
        });


        return convertView;
    }

    /**
     * Marks two ranges, [0, prefix length) and [prefix length, end), each with a
     * ForegroundColorSpan; both use the same colour resource, so the whole text shows one colour.
     */
    private void setSpanType(String aimName, String string, TextView textView) {
        SpannableString spannableString = new SpannableString(string);
        //设置前缀前景色
        spannableString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.device_recycler_item_tv_camera_name_color)),
                0, aimName.length(),
                Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        //设置其余部分前景色
        spannableString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.device_recycler_item_tv_camera_name_color)),
                aimName.length(), spannableString.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        textView.setText(spannableString);
    }

    class ViewHolder {
        private ImageView iv_head;
        private TextView tv_zh;
        private TextView tv_pw;
        private RelativeLayout layout_parent;
    }

    /**
     * Replaces the list reference without copying it and redraws every row.
     */
    public void refreshList(List<ChildAccountBean.DataBean> l) {
        list = l;
        this.notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener l) {
        onItemClickListener = l;
    }

    /**
     * Appends each entry followed by a comma and then cuts off the last character; for example,
     * ["a","b"] builds "a,b," and returns "a,b". Empty entries leave adjacent commas (["", "b"]
     * gives ",b"), and a null or empty list returns "".
     */
    public static String getStr(List<String> list) {

        String str = "";
        if (list != null && list.size() > 0) {
            for (int i = 0; i < list.size(); i++) {
                str += list.get(i) + ",";
            }
            str = str.substring(0, str.length() - 1);
        }
        return str;
    }
}
