/*
 * Shows a drop-down popup that, depending on uiType, lists devices, lists message types, or shows
 * a month calendar. onCreate copies the source list into a display list and drops entries that do
 * not fit the current event or device version. It then binds the remaining entries to a ListView
 * whose clicks report the filtered item. In calendar mode, arrow buttons page through months and
 * the title tracks the shown month. A day selection reports zero-padded year, month and day
 * strings through OnCalendarCallBack. The title fields are shared by the month-change and select
 * listeners.
 */
package com.garnevan.aicamera.view.popupwindow;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.haibin.calendarview.Calendar;
import com.haibin.calendarview.CalendarView;
import com.lxj.xpopup.impl.PartShadowPopupView;
import com.garnevan.aicamera.R;
import com.garnevan.aicamera.bean.MessageFiltrateBean;
import com.garnevan.aicamera.listener.CommonOnItemClickListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 设备AI消息类型过滤器
 */

public class SimcamMessageFilterPopupView extends PartShadowPopupView {

    private String TAG = SimcamMessageFilterPopupView.class.getSimpleName();

    // 设备筛选
    public static final int UI_TYPE_DEVICE = 1;
    // 设备消息类型筛选
    public static final int UI_TYPE_WARING = 2;
    // 选择日期
    public static final int UI_TYPE_CALENDAR = 3;

    /**
     * Decides which part of the layout is visible and how list rows are bound. It defaults to
     * device mode.
     */
    private int uiType = UI_TYPE_DEVICE;
    private Context context;
    /**
     * 数据源
     */
    private List<MessageFiltrateBean> dataList;
    /**
     * Filtered copy of dataList that is both displayed and indexed by clicks, so list positions
     * refer to this list, not the source.
     */
    private List<MessageFiltrateBean> dataShowList;
    private String curDeviceVersionType;
    private String curEvent;
    private CommonOnItemClickListener onItemClickListener;
    /**
     * Year, month and day to open the calendar on; the array must hold exactly three values.
     */
    private int[] curSelectYearMonthDay;

    /**
     * Year, month and day last shown in the title. They are written by the initial setup and by
     * both calendar listeners.
     */
    private int titleYear;
    private int titleMonth;
    private int titleDay;
    private OnCalendarCallBack onCalendarCallBack;

    public SimcamMessageFilterPopupView(@NonNull Context context) {
        super(context);
        this.context = context;
    }

    public SimcamMessageFilterPopupView(@NonNull Context context, int uiType, List<MessageFiltrateBean> dataList, String curDeviceVersionType, String curEvent, CommonOnItemClickListener onItemClickListener, int[] curSelectYearMonthDay, OnCalendarCallBack onCalendarCallBack) {
        super(context);
        this.context = context;
        this.uiType = uiType;
        this.dataList = dataList;
        this.dataShowList = new ArrayList<>();
        this.curDeviceVersionType = curDeviceVersionType;
        this.curEvent = curEvent;
        this.onItemClickListener = onItemClickListener;
        this.curSelectYearMonthDay = curSelectYearMonthDay;
        this.onCalendarCallBack = onCalendarCallBack;
    }


    @Override
    protected int getImplLayoutId() {
        return R.layout.simcam_popup_message_filtrate;
    }

    @Override
    protected void onCreate() {
        super.onCreate();

        // Copies the source list, so the removals below leave the caller's list untouched.
        if(dataShowList != null && dataList != null){
            dataShowList.addAll(dataList);
        }

        if(uiType == UI_TYPE_DEVICE){
            // curEvent must be non-null in device mode. For these two event values, devices whose
            // version type parses below 5 are removed; blank version types are kept.
            if(curEvent.equals("WCARS-0,WCARS-1") || curEvent.equals("WPETS")){
                for(int i = 0;i < dataShowList.size();i++){
                    String type = dataShowList.get(i).getVersionType();
                    // Version types must be numeric text, or parseInt throws.
                    if(!TextUtils.isEmpty(type) && Integer.parseInt(type) < 5){
                        dataShowList.remove(i);
                        // Stepping back after a removal makes the loop recheck the element that
                        // shifted into index i. For example, removing b from [a,b,c] moves c into
                        // b's slot, and c is then checked.
                        i--;
                    }
                }
            }
        } else if(uiType == UI_TYPE_WARING){
            // A blank device version type skips this filter and shows every type. A version below
            // 5 removes the two event types; in that case every item's warning type must be
            // non-null.
            if(!TextUtils.isEmpty(curDeviceVersionType) && Integer.parseInt(curDeviceVersionType) < 5) {
                for (int i = 0; i < dataShowList.size(); i++) {
                    String type = dataShowList.get(i).getWaringType();
                    if (type.equals("WCARS-0,WCARS-1") || type.equals("WPETS")) {
                        dataShowList.remove(i);
                        i--;
                    }
                }
            }
        }

        ListView listView = findViewById(R.id.listView);
        SelectMessageListAdapter selectMessageListAdapter = new SelectMessageListAdapter(context, dataShowList);
        listView.setAdapter(selectMessageListAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                if(onItemClickListener != null){
                    // The position comes from the adapter over dataShowList, so the item passed on
                    // is the filtered entry.
                    onItemClickListener.onCommonItemClick(view, position, dataShowList.get(position));
                }
            }
        });

        LinearLayout calendarLayout = findViewById(R.id.calendarLayout);
        CalendarView calendarView = findViewById(R.id.calendarView);
        TextView textYearMonth = findViewById(R.id.textYearMonth);
        ImageView toLastMonth = findViewById(R.id.toLastMonth);
        ImageView toNextMonth = findViewById(R.id.toNextMonth);

        // The arrows page the calendar by one month with animation, and the month-change listener
        // then updates the title.
        toLastMonth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                calendarView.scrollToPre(true);
            }
        });

        toNextMonth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                calendarView.scrollToNext(true);
            }
        });

        calendarView.setSelectSingleMode();

        calendarView.setOnMonthChangeListener(new CalendarView.OnMonthChangeListener() {
            @Override
            public void onMonthChange(int year, int month) {

                titleYear = year;
                titleMonth = month;

                // Months are zero-padded to two digits, so 3 becomes "03".
                String monthStr = String.valueOf(titleMonth);
                if(monthStr.length() == 1){
                    monthStr = "0" + monthStr;
                }

                textYearMonth.setText(context.getString(R.string.message_calendar_year_month, String.valueOf(titleYear), monthStr));
            }
        });

        calendarView.setOnCalendarSelectListener(new CalendarView.OnCalendarSelectListener() {
            @Override
            public void onCalendarOutOfRange(Calendar calendar) {

            }

            // The title shows only year and month, while the day goes to the callback, padded in
            // the same way, so 5 becomes "05".
            @Override
            public void onCalendarSelect(Calendar calendar, boolean isClick) {

                titleYear = calendar.getYear();
                titleMonth = calendar.getMonth();
                titleDay = calendar.getDay();

                String monthStr = String.valueOf(titleMonth);
                if(monthStr.length() == 1){
                    monthStr = "0" + monthStr;
                }

                String dayStr = String.valueOf(titleDay);
                if(dayStr.length() == 1){
                    dayStr = "0" + dayStr;
                }

                textYearMonth.setText(context.getString(R.string.message_calendar_year_month, String.valueOf(titleYear), monthStr));
                // The callback field is read when the event fires, so a callback set later through
                // setCalendarCallBack takes effect.
                if(onCalendarCallBack != null){
                    onCalendarCallBack.onCalendarSelect(String.valueOf(titleYear), monthStr, dayStr, isClick);
                }
            }
        });

        // The title starts at today's year and month, before any scrolling.
        titleYear = calendarView.getCurYear();
        titleMonth = calendarView.getCurMonth();
        titleDay = calendarView.getCurDay();

        String monthStr = String.valueOf(titleMonth);
        if(monthStr.length() == 1){
            monthStr = "0" + monthStr;
        }

        textYearMonth.setText(context.getString(R.string.message_calendar_year_month, String.valueOf(titleYear), monthStr));

        // The listeners are registered above first, so the title and callback can follow any
        // selection this scroll produces. A wrong array length is only logged, and the calendar
        // stays on today.
        if(curSelectYearMonthDay.length == 3){
            calendarView.scrollToCalendar(curSelectYearMonthDay[0], curSelectYearMonthDay[1], curSelectYearMonthDay[2]);
        } else {
            Log.e(TAG, "当前选中的年月日组合成的数组 length() 必须是 3 ");
        }

        // Any other uiType leaves both views at their layout defaults.
        if(uiType == UI_TYPE_DEVICE || uiType == UI_TYPE_WARING){
            listView.setVisibility(View.VISIBLE);
            calendarLayout.setVisibility(View.GONE);
        } else if(uiType == UI_TYPE_CALENDAR){
            listView.setVisibility(View.GONE);
            calendarLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The adapter reads the enclosing uiType to decide which icon and name to bind.
     */
    class SelectMessageListAdapter extends BaseAdapter {

        private Context context;
        private List<MessageFiltrateBean> dataList;

        SelectMessageListAdapter(Context context, List<MessageFiltrateBean> dataList){
            this.context = context;
            this.dataList = dataList;
        }

        @Override
        public int getCount() {

            // A null list counts as empty.
            return dataList == null ? 0 : dataList.size();
        }

        @Override
        public Object getItem(int position) {

            return dataList.get(position);
        }

        @Override
        public long getItemId(int position) {

            return position;
        }

        class ViewHolder{
            ImageView imageView;
            TextView textView;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder viewHolder = null;
            // A new row gets a holder stored in its view tag; a recycled row takes its holder back
            // from the tag.
            if(convertView == null){

                convertView = LayoutInflater.from(context).inflate(R.layout.simcam_popup_message_filtrate_item, parent, false);
                viewHolder = new ViewHolder();
                convertView.setTag(viewHolder);
            } else {

                viewHolder = (ViewHolder) convertView.getTag();
            }

            // The child views are looked up on every bind, including for recycled rows.
            viewHolder.textView = convertView.findViewById(R.id.textView);
            viewHolder.imageView = convertView.findViewById(R.id.imageView);

            // In calendar mode rows are left unbound, since the list is hidden in that mode.
            if(uiType == UI_TYPE_DEVICE){
                viewHolder.imageView.setImageResource(dataList.get(position).getDeviceIcon());
                viewHolder.textView.setText(dataList.get(position).getDeviceName());
            } else if(uiType == UI_TYPE_WARING){
                viewHolder.imageView.setImageResource(dataList.get(position).getWaringIcon());
                viewHolder.textView.setText(dataList.get(position).getWaringName());
            }


            return convertView;
        }
    }

    /**
     * Replaces the callback. The select listener reads this field on each event.
     */
    public void setCalendarCallBack(OnCalendarCallBack onCalendarCallBack){
        this.onCalendarCallBack = onCalendarCallBack;
    }

    /**
     * Receives the picked date as strings, with month and day zero-padded to two digits, plus the
     * library's isClick flag.
     */
    public interface OnCalendarCallBack{

        public void onCalendarSelect(String year, String month, String day, boolean isClick);
    }

}
