/*
 * Holds two children: the adapter's row view, measured to the full row width, and a horizontal
 * LinearLayout of buttons as tall as that row, laid out from the row's right edge outward. Opening
 * and closing only change scrollX between 0 and the buttons' measured width, which lets
 * SwipeMenuListView drag the row to any offset in between. Each button is a TextView with the
 * item's background and icon. Its text and the row position are set by bind, which the adapter
 * calls each time the row is reused.
 */
package com.garnevan.aicamera.SwipeMenuListView;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

/**
 * One row of a SwipeMenuListView: the adapter's row view, with the menu buttons laid out just past
 * its right edge. Opening scrolls the row left by the menu's width so the buttons show.
 */
class SwipeMenuLayout extends ViewGroup {
    private View contentView;
    private final LinearLayout menuView;
    private final SwipeMenuListView listView;
    /**
     * Row position from the last bind, reported when a button is clicked.
     */
    private int position;

    SwipeMenuLayout(View contentView, SwipeMenu menu, SwipeMenuListView listView) {
        super(listView.getContext());
        this.listView = listView;
        this.contentView = contentView;
        addView(contentView);
        Context context = getContext();
        menuView = new LinearLayout(context);
        menuView.setOrientation(LinearLayout.HORIZONTAL);
        List<SwipeMenuItem> items = menu.getMenuItems();
        for (int i = 0; i < items.size(); i++) {
            SwipeMenuItem item = items.get(i);
            TextView button = new TextView(context);
            button.setGravity(Gravity.CENTER);
            button.setBackground(item.getBackground());
            if (item.getIcon() != 0) {
                // The icon is placed above the text as the top compound drawable.
                button.setCompoundDrawablesWithIntrinsicBounds(0, item.getIcon(), 0, 0);
            }
            // The button's index in the menu, which getItemText also uses to look up its text.
            final int index = i;
            button.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener and position are read at click time, so a recycled row reports
                    // the row it currently shows.
                    SwipeMenuListView.OnMenuItemClickListener listener = SwipeMenuLayout.this.listView.getOnMenuItemClickListener();
                    // As in a menu, the row closes unless the listener returns true.
                    if (listener == null || !listener.onMenuItemClick(position, menu, index)) {
                        close();
                    }
                }
            });
            // Each button gets the item's width in pixels, so after measuring, the menu's width is
            // the sum of those widths.
            menuView.addView(button, new LinearLayout.LayoutParams(item.getWidth(), LayoutParams.MATCH_PARENT));
        }
        addView(menuView);
    }

    View getContentView() {
        return contentView;
    }

    void setContentView(View view) {
        if (view != contentView) {
            removeView(contentView);
            contentView = view;
            // Adding at index 0 keeps the content as the first child, where the constructor put
            // it.
            addView(contentView, 0);
        }
    }

    void bind(int position, SwipeMenuAdapter adapter) {
        this.position = position;
        for (int i = 0; i < menuView.getChildCount(); i++) {
            String text = adapter.getItemText(i, position);
            ((TextView) menuView.getChildAt(i)).setText(text == null ? "" : text);
        }
        // Clears any swipe offset left over from the row's previous use.
        scrollTo(0, 0);
    }

    int getMenuWidth() {
        // Zero before the first measure pass, and zero for a menu without buttons.
        return menuView.getMeasuredWidth();
    }

    boolean isOpen() {
        // Any offset above zero counts as open, including a partial one during a drag.
        return getScrollX() > 0;
    }

    void open() {
        scrollTo(getMenuWidth(), 0);
    }

    void close() {
        scrollTo(0, 0);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        ViewGroup.LayoutParams lp = contentView.getLayoutParams();
        int lpHeight = lp == null ? LayoutParams.WRAP_CONTENT : lp.height;
        // The content takes exactly the row width. Its height follows its own layout params and
        // wraps when it has none.
        contentView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                getChildMeasureSpec(heightMeasureSpec, 0, lpHeight));
        int height = contentView.getMeasuredHeight();
        // Buttons are measured at their own widths and at the content's exact height.
        menuView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = getMeasuredWidth();
        contentView.layout(0, 0, width, contentView.getMeasuredHeight());
        // The menu starts at x = width. At scrollX 0 it is past the right edge; at scrollX equal
        // to the menu width it fills the right end of the visible row.
        menuView.layout(width, 0, width + menuView.getMeasuredWidth(), menuView.getMeasuredHeight());
    }
}
