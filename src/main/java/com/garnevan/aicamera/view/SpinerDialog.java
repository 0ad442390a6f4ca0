/*
 * Builds a full-width dialog from spiner_window_layout and fills it either with a device list,
 * drawn by the inner adapter, or with a month calendar whose taps are published on EventBus. The
 * constructor copies its arguments into fields before calling init, and both init and the adapter
 * read those fields. In calendar mode the caller's event object is shared with the listener: each
 * tap writes a yyyy-MM-dd string into that same instance and posts it again. Separately,
 * showAsDropDown resizes and shows a PopupWindow passed in by the caller, leaving this dialog as
 * it is.
 */
package com.garnevan.aicamera.view;

import android.app.Dialog;
import android.graphics.Rect;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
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
import com.garnevan.aicamera.utils.MoreTitleUtils;
import com.garnevan.aicamera.utils.Tools;
import com.garnevan.aicamera.utils.WindowDispaly;

import java.text.ParseException;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

/**
 * Shows either a device list or a month calendar, picked by index, in this Dialog, which init
 * sets up and shows.
 */
public class SpinerDialog<T> extends Dialog {

    
    private MyAdapter mAdapter;
    private LayoutInflater inflater;
    /**
     * Rows of the list; each map is read through the keys "sort", "deviceName" and "deviceId", and
     * the list size sets the row count.
     */
    private List<Map<String,String>> list;
    private ListView mListView;
    private MaterialCalendarView calendarView;
    /**
     * Zero shows the list; any other value shows the calendar.
     */
    private int index;
    /**
     * Date to preselect as a yyyy-MM-dd string; an empty string preselects the current day.
     */
    private String time = "";
    private MainActivity mContext;
    private int y;
    /**
     * Background resource for each row, looked up by position, so it needs at least as many
     * entries as list.
     */
    private List<Integer> imageList;
    
    public SpinerDialog(MainActivity context, List<Map<String,String>> objects, AdapterView.OnItemClickListener clickListener, int index, String time, List<Integer> imageList, Object object, View.OnClickListener onClickListener, int y) {
        super(context, R.style.no_title);
        inflater = LayoutInflater.from(context);
        this.list = objects;
        this.mContext = context;
        this.index = index;
        this.imageList = imageList;
        this.time = time;
        this.y = y;
        // Runs last because init reads index, time and the list fields assigned just above.
        init(clickListener, object, onClickListener);
    }

    /**
     * Sets up and shows this no_title Dialog at once, so every construction pops a window on
     * screen. The list, calendar and outside-touch listeners are wired to that dialog's views.
     */
    private void init(AdapterView.OnItemClickListener clickListener, Object object, View.OnClickListener onClickListener) {

        final Dialog dialog = this;
        View view = LayoutInflater.from(mContext).inflate(R.layout.spiner_window_layout, null);
        dialog.setContentView(view);
        Window dialogWindow = dialog.getWindow();
        // Changes to lp only reach the window once setAttributes is called below.
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        RelativeLayout rl_view = view.findViewById(R.id.rl_view);
        RelativeLayout rl_calendarView = view.findViewById(R.id.rl_calendarView);
        View view01 = view.findViewById(R.id.view01);
        View view02 = view.findViewById(R.id.view02);
        view01.setVisibility(View.VISIBLE);
        dialog.setCanceledOnTouchOutside(true);

        lp.y = 100;

        // Width spans the screen width reported by Tools.
        lp.width = Tools.getScreenWidth(mContext);
        lp.height = -201;
        dialogWindow.setAttributes(lp);

        if (index == 0){
            mListView = view.findViewById(R.id.listview);
            mAdapter = new MyAdapter();
            mListView.setAdapter(mAdapter);
            mListView.setOnItemClickListener(clickListener);
            // Taps on the rl_view container go to the caller's onClickListener, while row taps go
            // to clickListener.
            rl_view.setOnClickListener(onClickListener);


            rl_view.setVisibility(View.VISIBLE);
            rl_calendarView.setVisibility(View.GONE);

        }else {
            rl_view.setVisibility(View.GONE);
            rl_calendarView.setVisibility(View.VISIBLE);
            rl_calendarView.setOnClickListener(onClickListener);
            calendarView = (MaterialCalendarView) view.findViewById(R.id.calendarView);
            calendarView.setVisibility(View.VISIBLE);
            // The state edits take effect together on commit: weeks start on Monday, selection is
            // limited to the fixed range, and the widget shows whole months.
            calendarView.state()
                    .edit()
                    .setFirstDayOfWeek(Calendar.MONDAY)
                    .setMinimumDate(CalendarDay.from(1980, 1, 1))
                    .setMaximumDate(CalendarDay.from(2050, 12, 12))
                    .setCalendarDisplayMode(CalendarMode.MONTHS)
                    .commit();
            calendarView.setSelectionColor(mContext.getResources().getColor(R.color.main_color));
            final Calendar calendar = Calendar.getInstance();
            // A non-empty time is parsed with the yyyy-MM-dd pattern; if parsing fails the stack
            // trace is printed and no date is preselected.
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
                        // The widget's month is offset by one here, so a month value of 2 becomes
                        // 3 and is written as "03" below.
                        int i1 = date.getMonth() + 1;
                        int i2 = date.getDay();
                        String start;
                        // Month and day each get a leading zero when below 10, so a four-digit
                        // year always yields the full yyyy-MM-dd width; a day of 5 becomes "-05"
                        // and a day of 15 stays "-15".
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

                        // Only these two event types receive the date; any other object is posted
                        // without change.
                        if (object instanceof MessageEvent2){
                            ((MessageEvent2)object).date = start;
                        }else if (object instanceof RemindFragmentDateSelectionMessageEvent){
                            ((RemindFragmentDateSelectionMessageEvent)object).date = start;
                        }

                        // Posts on every tap and nothing here dismisses the dialog, so subscribers
                        // may receive the same event instance several times.
                        EventBus.getDefault().post(object);
                    }

                }
            });
        }

        
        dialog.show();
        // Gravity is applied after show, on the window already on screen.
        dialogWindow.setGravity(Gravity.BOTTOM);

    }

    
    /**
     * Feeds the list mode from list and imageList, reusing row views through ViewHolder tags.
     */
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
            // A fresh row inflates spiner_item_layout1 and caches its three views in a ViewHolder
            // tag; a recycled row reads them back instead of searching again.
            if (convertView == null) {
                holder=new ViewHolder();
                convertView=inflater.inflate(R.layout.spiner_item_layout1,null);
                holder.tvName = convertView.findViewById(R.id.tv_name);
                holder.tv_id = convertView.findViewById(R.id.tv_id);
                holder.iv_line = convertView.findViewById(R.id.iv_line);
                convertView.setTag(holder);//绑定ViewHolder对象
            }
            else{
                holder=(ViewHolder)convertView.getTag();//取出ViewHolder对象
            }
            
            holder.iv_line.setBackgroundResource(imageList.get(position));
            /**设置TextView显示的内容，即我们存放在动态数组中的数据*/
            if (TextUtils.isEmpty(list.get(position).get("sort"))){
                // An empty or missing "sort" shows only the device name; otherwise sort is
                // prepended with no separator, so "A" and "Cam" display as "ACam".
                holder.tvName.setText(list.get(position).get("deviceName"));
            }else {
                holder.tvName.setText(list.get(position).get("sort") + list.get(position).get("deviceName") );
            }
            holder.tv_id.setText(list.get(position).get("deviceId"));
            holder.tvName.setTextSize(14f);

            
            return convertView;
        }
        
    }
    
    private class ViewHolder {
        private TextView tvName;
        private TextView tv_id;
        private ImageView iv_line;
    }

    /**
     * On API 24 and above, sizes the popup to fill the space from the anchor's visible bottom down
     * to the screen bottom. For example, 2340 - 400 gives 1940.
     */
    public void showAsDropDown(PopupWindow window ,View anchor, int xoff, int yoff, int gravity) {
        if (Build.VERSION.SDK_INT >= 24) {//7.0 以上

            Rect rect = new Rect();
            anchor.getGlobalVisibleRect(rect);
            // The starting -1 is always replaced by one of the branches below.
            int h = -1;
            //判断虚拟按键
            if (BarUtils.isShowNavBar(MainActivity.getInstance())){
                //判断缺口屏
                if (MoreTitleUtils.hasNotchScreen(MainActivity.getInstance())){
                    // Both notch branches compute the same height and differ only in their log
                    // text.
                    h = anchor.getResources().getDisplayMetrics().heightPixels - rect.bottom;
                    Log.e("xdx","isShow：hasNotchScreen");
                }else {
                    h = anchor.getResources().getDisplayMetrics().heightPixels - rect.bottom;
                    Log.e("xdx","isShow：NotchScreen");
                }
            }else {
                Log.e("xdx","isShow：" + BarUtils.isShowNavBar(MainActivity.getInstance()));

                // Without a navigation bar, the height comes from WindowDispaly.getRealHeight
                // instead of the display metrics.
                h = WindowDispaly.getRealHeight() - rect.bottom;
            }
            window.setHeight(h);
        }
        // Below API 24 the popup keeps whatever height it already had.
        window.showAsDropDown(anchor, xoff, yoff, gravity);
    }
}
