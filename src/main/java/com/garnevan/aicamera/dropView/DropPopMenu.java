/*
 * Builds the whole menu in code. A vertical LinearLayout holds the triangle, aligned to the end,
 * above a ListView fed by MenuAdapter, and that layout is the content of a focusable PopupWindow
 * 180 dp wide. Setters change shared fields and ask the adapter to rebind, so they work before or
 * after show. A row tap dismisses the window first, then hands that row's MenuItem to the
 * listener.
 */
package com.garnevan.aicamera.dropView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Drop-down menu under an anchor view: a small triangle pointing at the anchor above a list of
 * MenuItem rows (icon and "sort-title", or the title alone). A tap closes the menu and reports the row.
 */
public class DropPopMenu {

    /**
     * Receives the list view's own click arguments plus the MenuItem found at the tapped position.
     */
    public interface OnItemClickListener {
        void onItemClick(AdapterView<?> adapterView, View view, int position, long id, MenuItem menuItem);
    }

    private final Context context;
    private final PopupWindow popupWindow;
    private final TriangleView triangleView;
    private final ListView listView;
    /**
     * Private copy of the rows. MenuAdapter and the click handler both index into it, so a tapped
     * position always maps to the row that was drawn.
     */
    private final List<MenuItem> menuItems = new ArrayList<>();
    private final MenuAdapter adapter = new MenuAdapter();
    private OnItemClickListener onItemClickListener;
    private int itemTextColor = Color.BLACK;
    /**
     * Icons stay hidden until setIsShowIcon(true) is called.
     */
    private boolean isShowIcon;

    public DropPopMenu(Context context) {
        this.context = context;
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        triangleView = new TriangleView(context);
        // 16 x 8 dp. The end gravity and the 16 dp right margin place the tip near the popup's
        // right edge.
        root.addView(triangleView, new LinearLayout.LayoutParams(dp(16), dp(8)));
        ((LinearLayout.LayoutParams) triangleView.getLayoutParams()).gravity = Gravity.END;
        ((LinearLayout.LayoutParams) triangleView.getLayoutParams()).rightMargin = dp(16);
        listView = new ListView(context);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The popup field is read when a row is tapped, and by then the constructor has
                // assigned it.
                popupWindow.dismiss();
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(parent, view, position, id, menuItems.get(position));
                }
            }
        });
        root.addView(listView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        // The true argument makes the window focusable, so it takes key and touch input while
        // open.
        popupWindow = new PopupWindow(root, dp(180), ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // Transparent, so only the triangle and whatever background is set on the list are
        // visible.
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.setOutsideTouchable(true);
    }

    public void setTriangleIndicatorViewColor(int color) {
        // The new colour is used on the next draw, which invalidate requests.
        triangleView.paint.setColor(color);
        triangleView.invalidate();
    }

    public void setBackgroundResource(int resId) {
        listView.setBackgroundResource(resId);
    }

    public void setItemTextColor(int color) {
        itemTextColor = color;
        adapter.notifyDataSetChanged();
    }

    public void setIsShowIcon(boolean isShowIcon) {
        this.isShowIcon = isShowIcon;
        adapter.notifyDataSetChanged();
    }

    /**
     * Copies the given rows into the menu. A null list leaves the menu empty.
     */
    public void setMenuList(List<MenuItem> list) {
        menuItems.clear();
        if (list != null) {
            menuItems.addAll(list);
        }
        adapter.notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    /** Opens the menu below the anchor, right-aligned with it. */
    public void show(View anchor) {
        // The x offset is the anchor width minus the popup width. For example, a 300 px anchor and
        // a 540 px popup (180 dp at density 3) give -240, so the two right edges line up.
        popupWindow.showAsDropDown(anchor, anchor.getWidth() - popupWindow.getWidth(), 0);
    }

    private int dp(float value) {
        // Converts dp to whole pixels and truncates the result. For example, 16 dp at density
        // 2.625 gives 42.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, context.getResources().getDisplayMetrics());
    }

    private class MenuAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return menuItems.size();
        }

        @Override
        public Object getItem(int position) {
            return menuItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are recycled, so each visual property below is set again for every position.
            TextView textView = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
            MenuItem item = menuItems.get(position);
            // For example, sort "1" with title "Home" shows as "1-Home", while an empty or null
            // sort shows just "Home".
            textView.setText(TextUtils.isEmpty(item.getSort()) ? item.getItemTitle() : item.getSort() + "-" + item.getItemTitle());
            textView.setTextColor(itemTextColor);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            textView.setGravity(Gravity.CENTER_VERTICAL);
            textView.setPadding(dp(12), dp(10), dp(12), dp(10));
            textView.setCompoundDrawablePadding(dp(8));
            // Resource 0 clears the left icon, so a recycled row never keeps an icon from an
            // earlier row.
            textView.setCompoundDrawablesWithIntrinsicBounds(isShowIcon ? item.getIconResId() : 0, 0, 0, 0);
            return textView;
        }
    }

    private static class TriangleView extends View {
        final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Path path = new Path();

        TriangleView(Context context) {
            super(context);
            paint.setColor(Color.WHITE);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // The apex is at the top centre and the base runs along the bottom, so the triangle
            // points up at the anchor.
            path.reset();
            path.moveTo(getWidth() / 2f, 0);
            path.lineTo(getWidth(), getHeight());
            path.lineTo(0, getHeight());
            path.close();
            canvas.drawPath(path, paint);
        }
    }
}
