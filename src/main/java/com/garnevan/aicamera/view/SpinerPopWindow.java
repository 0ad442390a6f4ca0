/*
 * Shows a wrap-content popup listing the caller's objects, each row drawn with the fixed role_icon
 * and the item's toString text. The constructor stores list before init runs, because init skips
 * all setup when list is empty, and the adapter reads list for its count and rows.
 */
package com.garnevan.aicamera.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garnevan.aicamera.R;

import java.util.List;

public class SpinerPopWindow<T> extends PopupWindow {


    private Context mContext;
    private MyAdapter mAdapter;
    private LayoutInflater inflater;
    /**
     * Items of any type; each row shows the item's toString text.
     */
    private List<T> list;
    private ListView mListView;
    private RelativeLayout rl_view;
    
    public SpinerPopWindow(Context context, List<T> objects, AdapterView.OnItemClickListener clickListener, View.OnClickListener onClickListener) {
        super(context);
        inflater = LayoutInflater.from(context);
        this.list = objects;
        this.mContext = context;
        init(clickListener, onClickListener);
    }

    private void init(AdapterView.OnItemClickListener clickListener, View.OnClickListener onClickListener) {
        View view = inflater.inflate(R.layout.spiner_window_layout, null);
        // With an empty list no content view, background or listeners are set, so the popup has
        // nothing to show.
        if (list.size() > 0){
            setContentView(view);
            setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
            setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            // Focusable lets the popup take key input and focus from the window beneath it.
            setFocusable(true);
            ColorDrawable dw = new ColorDrawable(mContext.getResources().getColor(R.color.white));
            setBackgroundDrawable(dw);
            mListView = view.findViewById(R.id.listview);
            rl_view = view.findViewById(R.id.rl_view);
            mAdapter = new MyAdapter();
            mListView.setAdapter(mAdapter);
            // Row taps go to clickListener and taps on the rl_view container to onClickListener.
            mListView.setOnItemClickListener(clickListener);

            rl_view.setOnClickListener(onClickListener);

        }
    }

    
    private class MyAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int arg0) {
            return list.get(arg0);
        }

        @Override
        public long getItemId(int arg0) {
            // Row ids are the positions.
            return arg0;
        }
        
        public View getView(int position, View convertView, ViewGroup arg2) {
            
            ViewHolder holder;
            // A new row inflates spiner_item_layout and caches its icon and text views in a
            // ViewHolder tag; a recycled row takes them back from the tag.
            if (convertView == null) {
                holder=new ViewHolder();
                convertView=inflater.inflate(R.layout.spiner_item_layout,null);
                holder.iv = convertView.findViewById(R.id.iv_line);
                holder.tvName = convertView.findViewById(R.id.tv_name);
                convertView.setTag(holder);//绑定ViewHolder对象
            }
            else{
                holder=(ViewHolder)convertView.getTag();//取出ViewHolder对象
            }
            
            /**设置TextView显示的内容，即我们存放在动态数组中的数据*/
            holder.tvName.setText(getItem(position).toString());
            holder.tvName.setTextSize(14f);
            // Every row gets the same icon, whatever the item.
            holder.iv.setImageResource(R.drawable.role_icon);

            
            return convertView;
        }
        
    }
    
    private class ViewHolder {
        private TextView tvName;
        private ImageView iv;
    }

}
