/*
 * Builds a full-screen, transparent popup from spiner_window_layout that shows either a device
 * list or a month calendar, chosen by index once in the constructor. In list mode the inner
 * adapter reads list and imageList by position; in calendar mode each tapped date is formatted as
 * yyyy-MM-dd, written into the caller's event object and posted on EventBus, so that object is
 * shared with every later tap. The constructor assigns all fields before init, since init reads
 * them. The two showAsDropDown methods adjust a popup's height to the space under an anchor before
 * showing it, and getViewHeight measures a view's natural height.
 */
package com.garnevan.aicamera.view;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.text.TextUtils;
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

import androidx.annotation.NonNull;

import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.CalendarMode;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;
import com.prolificinteractive.materialcalendarview.OnDateSelectedListener;
import com.garnevan.aicamera.R;
import com.garnevan.aicamera.activity.MainActivity;
import com.garnevan.aicamera.eventBusEvent.MessageEvent2;
import com.garnevan.aicamera.eventBusEvent.RemindFragmentDateSelectionMessageEvent;
import com.garnevan.aicamera.utils.BarUtils;
import com.garnevan.aicamera.utils.Tools;
import com.garnevan.aicamera.utils.WindowDispaly;

import java.text.ParseException;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class SpinerPopWindow2<T> extends PopupWindow {

    
    private MyAdapter mAdapter;
    private LayoutInflater inflater;
    private List<Map<String,String>> list;
    private ListView mListView;
    private MaterialCalendarView calendarView;
    /**
     * Zero selects the list; any other value selects the calendar.
     */
    private int index;
    /**
     * yyyy-MM-dd date to preselect; an empty string preselects today.
     */
    private String time = "";
    private Context mContext;

    /**
     * Row background resources by position; may be null or empty, in which case rows keep their
     * layout default.
     */
    private List<Integer> imageList;


    public SpinerPopWindow2(Context context, List<Map<String,String>> objects, AdapterView.OnItemClickListener clickListener, int index, String time, List<Integer> imageList, Object object, View.OnClickListener onClickListener) {
        super(context);
        inflater = LayoutInflater.from(context);
        this.list = objects;
        this.mContext = context;
        this.index = index;
        this.imageList = imageList;
        this.time = time;

        // init runs last because it reads the fields assigned above.
        init(clickListener, object, onClickListener);
    }

    private void init(AdapterView.OnItemClickListener clickListener, Object object, View.OnClickListener onClickListener) {
        View view = inflater.inflate(R.layout.spiner_window_layout, null);
        RelativeLayout rl_view = view.findViewById(R.id.rl_view);
        RelativeLayout rl_calendarView = view.findViewById(R.id.rl_calendarView);
        View view01 = view.findViewById(R.id.view01);
        View view02 = view.findViewById(R.id.view02);
        view01.setVisibility(View.VISIBLE);

        this.setTouchable(true);
        // Outside touches are enabled, and color 0 below is a fully transparent background that
        // gives the popup a drawable without a visible fill.
        this.setOutsideTouchable(true);
        this.setFocusable(true);

        this.setBackgroundDrawable(new ColorDrawable(0));

        // Both dimensions match the parent; showAsDropDown(View) may replace the height on API 24.
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);

        if (index == 0){
            setContentView(view);
            this.setFocusable(true);
            mListView = view.findViewById(R.id.listview);
            mAdapter = new MyAdapter();
            mListView.setAdapter(mAdapter);
            mListView.setOnItemClickListener(clickListener);
            // Taps on the rl_view container go to onClickListener, row taps to clickListener.
            rl_view.setOnClickListener(onClickListener);


            rl_view.setVisibility(View.VISIBLE);
            rl_calendarView.setVisibility(View.GONE);

        }else {
            setContentView(view);
            this.setFocusable(true);
            rl_view.setVisibility(View.GONE);
            rl_calendarView.setVisibility(View.VISIBLE);
            rl_calendarView.setOnClickListener(onClickListener);
            calendarView = (MaterialCalendarView) view.findViewById(R.id.calendarView);
            calendarView.setVisibility(View.VISIBLE);
            // Edits apply together on commit: Monday-first weeks, the fixed selectable range, and
            // a month view.
            calendarView.state()
                    .edit()
                    .setFirstDayOfWeek(Calendar.MONDAY)
                    .setMinimumDate(CalendarDay.from(1980, 1, 1))
                    .setMaximumDate(CalendarDay.from(2050, 12, 12))
                    .setCalendarDisplayMode(CalendarMode.MONTHS)
                    .commit();
            calendarView.setSelectionColor(mContext.getResources().getColor(R.color.device_recycler_item_tv_camera_magic_color));
            final Calendar calendar = Calendar.getInstance();
            // A non-empty time is parsed as yyyy-MM-dd; on ParseException the stack trace is
            // printed and nothing is preselected.
            if (!time.equals("")){
                try {
                    calendarView.setSelectedDate(Tools.stringToDate(time,"yyyy-MM-dd"));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }else {
                calendarView.setSelectedDate(calendar.getTime());
            }

            calendarView.setOnDateChangedListener(new OnDateSelectedListener() {
                @Override
                public void onDateSelected(@NonNull MaterialCalendarView widget, @NonNull CalendarDay date, boolean selected) {
                    if (date != null){
                        int i = date.getYear();
                        // Adds one to the widget's month, so a value of 10 becomes 11 and needs no
                        // zero padding, while 8 becomes 9 and is written "09".
                        int i1 = date.getMonth() + 1;
                        int i2 = date.getDay();
                        String start;
                        if (i1 < 10){
                            start = i + "-" + "0" + i1;
                        }else {
                            start = i + "-" + i1;
                        }

                        if (i2 < 10){
                            start = start + "-0" + i2;
                        }else {
                            start = start + "-" + i2;
                        }

                        // Only these two event types get the date field set; other objects are
                        // posted as they are.
                        if (object instanceof MessageEvent2){
                            ((MessageEvent2)object).date = start;
                        }else if (object instanceof RemindFragmentDateSelectionMessageEvent){
                            ((RemindFragmentDateSelectionMessageEvent)object).date = start;
                        }

                        // Posts on every tap without dismissing the popup.
                        EventBus.getDefault().post(object);
                    }

                }
            });
        }
    }

    public void showAsDropDown(View anchor) {
        // Only on API level 24 exactly is the height reset, to the display-metrics height minus
        // the anchor's visible bottom, e.g. 1920 - 300 = 1620 pixels.
        if(Build.VERSION.SDK_INT==24){//7.0
            Rect rect = new Rect();
            anchor.getGlobalVisibleRect(rect);
            int h = anchor.getResources().getDisplayMetrics().heightPixels - rect.bottom;
            setHeight(h);
        }
        super.showAsDropDown(anchor);
    }

    /**
     * Resizes and shows the PopupWindow passed in, not this one, and only from API 24 on; below
     * that it is shown with its own height.
     */
    public void showAsDropDown(PopupWindow window ,View anchor, int xoff, int yoff, int gravity) {
        if (Build.VERSION.SDK_INT >= 24) {//7.0 以上

            Rect rect = new Rect();
            anchor.getGlobalVisibleRect(rect);
            int h = -1;

            //判断虚拟按键
            if (BarUtils.isShowNavBar(MainActivity.getInstance())){
                // The display metrics height leaves out the visible navigation bar.
                h = anchor.getResources().getDisplayMetrics().heightPixels - rect.bottom;
            }else {
                // Without a navigation bar the height uses WindowDispaly.getRealHeight, so a real
                // height of 2400 and an anchor bottom of 500 give 1900.
                h = WindowDispaly.getRealHeight() - rect.bottom;
            }
            window.setHeight(h);
        }

        window.showAsDropDown(anchor, xoff, yoff, gravity);
    }

    /**
     * Measuring with UNSPECIFIED on both axes lets the view report its natural height with no
     * parent limits; the call also overwrites the view's measured size.
     */
    public int getViewHeight(View view) {
        int w = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        int h = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        view.measure(w, h);
        return view.getMeasuredHeight();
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
            return arg0;
        }
        
        public View getView(int position, View convertView, ViewGroup arg2) {
            
            ViewHolder holder;
            if (convertView == null) {
                holder=new ViewHolder();
                // A new row inflates spiner_item_layout1 and caches its three views in a
                // ViewHolder tag; a recycled row reads them back.
                convertView=inflater.inflate(R.layout.spiner_item_layout1,null);
                holder.tvName = convertView.findViewById(R.id.tv_name);
                holder.tv_id = convertView.findViewById(R.id.tv_id);
                holder.iv_line = convertView.findViewById(R.id.iv_line);
                convertView.setTag(holder);//绑定ViewHolder对象
            }
            else{
                holder=(ViewHolder)convertView.getTag();//取出ViewHolder对象
            }


            // Backgrounds are set only when imageList has entries; a non-empty imageList still
            // needs one entry per position.
            if (imageList != null && imageList.size() > 0){
                holder.iv_line.setBackgroundResource(imageList.get(position));
            }

            // Rows are filled only when list has entries; an empty or null "sort" shows only the
            // device name, otherwise sort is prepended with no separator.
            if (list != null && list.size() > 0){
                /**设置TextView显示的内容，即我们存放在动态数组中的数据*/
                if (TextUtils.isEmpty(list.get(position).get("sort"))){
                    holder.tvName.setText(list.get(position).get("deviceName"));
                }else {
                    holder.tvName.setText(list.get(position).get("sort") + list.get(position).get("deviceName") );
                }
                holder.tv_id.setText(list.get(position).get("deviceId"));
            }


            holder.tvName.setTextSize(14f);

            
            return convertView;
        }
        
    }
    
    private class ViewHolder {
        private TextView tvName;
        private TextView tv_id;
        private ImageView iv_line;
    }

}
