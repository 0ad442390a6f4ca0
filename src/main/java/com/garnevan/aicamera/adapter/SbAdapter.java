/*
 * Lists cameras in a ListView, each row showing a fixed camera icon, an optional sort prefix and
 * the device name in an editable field. Rows are recycled through a ViewHolder kept in the view's
 * tag. Each bind refreshes the texts, stores the row position in the edit field's tag and
 * reapplies an input filter. When the user presses done in that field, MyOnEditorActionListener
 * reads the tag back and passes the position and current text to the listener from
 * setCommonOnItemClickListener.
 */
package com.garnevan.aicamera.adapter;

import android.content.Context;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.garnevan.aicamera.R;
import com.garnevan.aicamera.bean.GetDeviceIdBean;
import com.garnevan.aicamera.filter.TextInputFilter;
import com.garnevan.aicamera.listener.CommonOnItemClickListener;

import java.util.List;

/**
 * 设备列表
 */

public class SbAdapter extends BaseAdapter {
    /**
     * 上下文
     */
    private Context context;
    /**
     * 布局加载器
     */
    private LayoutInflater inflater;

    /**
     * 摄像机集合
     */
    private List<GetDeviceIdBean.CameraModelsBean> list;

    /**
     * 自定义监听器
     */
    private CommonOnItemClickListener mCommonOnItemClickListener;

    public SbAdapter(Context context, List<GetDeviceIdBean.CameraModelsBean> list) {
        this.context = context;
        this.list = list;
        inflater = LayoutInflater.from(context);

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
    public long getItemId(int position) {                                           //为每一个item分配id
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder v = null;                                                        //ViewHoder是下面自定义的
        if (convertView == null) {
            v = new ViewHolder();
            convertView = inflater.inflate(R.layout.sblist_item, null, false);
            v.et_num = (EditText) convertView.findViewById(R.id.et_num);
            v.tv_shebeihao = (TextView) convertView.findViewById(R.id.tv_shebeihao);
            v.tv_sort = (TextView) convertView.findViewById(R.id.tv_sort);
            v.iv_logo = (ImageView) convertView.findViewById(R.id.iv_logo);
            // The editor listener is attached once per inflated row, not on every bind. It finds
            // the current item through the tag that getView sets, so a recycled row needs no new
            // listener.
            v.et_num.setOnEditorActionListener(new MyOnEditorActionListener());     //设备名EditText输入监听器
            convertView.setTag(v);
        } else {
            v = (ViewHolder) convertView.getTag();                                 //将上一次的convertView中携带的数据取出。
        }

        GetDeviceIdBean.CameraModelsBean cameraModelsBean = list.get(position);

        v.iv_logo.setImageResource(R.drawable.remind_popup_iv_camera);
        v.tv_shebeihao.setText(context.getString(R.string.device_name)+context.getString(R.string.space_colon_space));
        v.et_num.setText(cameraModelsBean.getDeviceName());
        // A sort value such as "A" is shown as "A-" before the name. An empty or null sort clears
        // the label, so a recycled row does not keep an old prefix.
        if (TextUtils.isEmpty(cameraModelsBean.getSort())) {
            v.tv_sort.setText("");
        } else {
            v.tv_sort.setText(cameraModelsBean.getSort() + "-");
        }

        // This must be set on every bind, because a recycled EditText would otherwise still carry
        // the position of the item it last showed.
        v.et_num.setTag(position);                                                  //标记当前EditText的index
        // A new TextInputFilter built with 10 and the context replaces the field's filters on each
        // bind.
        v.et_num.setFilters(new InputFilter[]{new TextInputFilter(10,context)});       //设置输入过滤器
        return convertView;
    }

    /**
     * 自定义Holder
     */
    class ViewHolder {
        private ImageView iv_logo;
        private TextView tv_shebeihao;
        private TextView tv_sort;
        private EditText et_num;
    }

    /**
     * 设备列表adapter刷新
     */
    public void refreshList(List<GetDeviceIdBean.CameraModelsBean> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    /**
     * 通过该方法设置自定义监听器
     */
    public void setCommonOnItemClickListener(CommonOnItemClickListener onItemClickListener) {
        this.mCommonOnItemClickListener = onItemClickListener;
    }

    //设备名EditText输入监听类
    class MyOnEditorActionListener implements TextView.OnEditorActionListener {

        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            // Only the done action is forwarded; any other actionId is ignored.
            if (actionId == EditorInfo.IME_ACTION_DONE) {           //actionId:监听的按下的是哪个键  EditorInfo.IME_ACTION_DONE：‘完成’按钮

                // Unboxes the Integer position that getView stored on this field.
                int index = (int) v.getTag();
                if (mCommonOnItemClickListener != null) {
                    mCommonOnItemClickListener.onCommonItemClick(v, index, v.getText());
                }
            }
            // Returning false leaves the action unconsumed, so the field's default done handling
            // still runs.
            return false;
        }
    }
}
