/*
 * Sits between SwipeMenuListView and the caller's ListAdapter. Counts, items, ids, view types and
 * observers pass straight through. getView wraps each row in a SwipeMenuLayout whose buttons are
 * built once, by the list's SwipeMenuCreator, when the layout is first created. Recycled rows keep
 * their buttons and only get new content and texts through bind. The per-button texts live in a
 * SparseArray keyed by button index, and changing them or the enabling flag invalidates the list's
 * views so visible rows are bound again.
 */
package com.garnevan.aicamera.SwipeMenuListView;

import android.database.DataSetObserver;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.WrapperListAdapter;

import java.util.List;

/**
 * Wraps the list's own adapter: every row it returns is put into a SwipeMenuLayout together with
 * the menu the list's creator builds. Menu buttons can carry a text per row (setData) once
 * setEditMenuItemTextEnabled(true) is set.
 */
public class SwipeMenuAdapter implements WrapperListAdapter {
    private final ListAdapter adapter;
    private final SwipeMenuListView listView;
    /**
     * Maps a button index to its list of texts, indexed by row position.
     */
    private final SparseArray<List<String>> itemTexts = new SparseArray<>();
    private boolean editMenuItemTextEnabled;

    SwipeMenuAdapter(ListAdapter adapter, SwipeMenuListView listView) {
        this.adapter = adapter;
        this.listView = listView;
    }

    /**
     * Texts of menu button menuIndex, one per row position.
     */
    public void setData(int menuIndex, List<String> texts) {
        itemTexts.put(menuIndex, texts);
        // invalidateViews makes the list rebuild its visible rows, which runs bind again and picks
        // up the new texts.
        listView.invalidateViews();
    }

    public void setEditMenuItemTextEnabled(boolean enabled) {
        editMenuItemTextEnabled = enabled;
        listView.invalidateViews();
    }

    String getItemText(int menuIndex, int position) {
        List<String> texts = itemTexts.get(menuIndex);
        // Null gives the button an empty text. That happens when editing is off, when no list is
        // set for the button, or when the row lies past the end of its list.
        if (!editMenuItemTextEnabled || texts == null || position >= texts.size()) {
            return null;
        }
        return texts.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SwipeMenuLayout layout;
        // A recycled row keeps its buttons and passes its old content view to the wrapped adapter
        // for reuse.
        if (convertView instanceof SwipeMenuLayout) {
            layout = (SwipeMenuLayout) convertView;
            View content = adapter.getView(position, layout.getContentView(), parent);
            layout.setContentView(content);
        } else {
            // Each new row gets its own SwipeMenu. Without a creator the menu has no buttons, and
            // the row cannot be swiped.
            SwipeMenu menu = new SwipeMenu();
            if (listView.getMenuCreator() != null) {
                listView.getMenuCreator().create(menu);
            }
            layout = new SwipeMenuLayout(adapter.getView(position, null, parent), menu, listView);
        }
        // bind also scrolls the row closed, so a recycled row never shows up with its menu open.
        layout.bind(position, this);
        return layout;
    }

    @Override
    public ListAdapter getWrappedAdapter() {
        return adapter;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return adapter.areAllItemsEnabled();
    }

    @Override
    public boolean isEnabled(int position) {
        return adapter.isEnabled(position);
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        // Observers register on the wrapped adapter, so its data-change notifications reach the
        // list directly.
        adapter.registerDataSetObserver(observer);
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        adapter.unregisterDataSetObserver(observer);
    }

    @Override
    public int getCount() {
        return adapter.getCount();
    }

    @Override
    public Object getItem(int position) {
        return adapter.getItem(position);
    }

    @Override
    public long getItemId(int position) {
        return adapter.getItemId(position);
    }

    @Override
    public boolean hasStableIds() {
        return adapter.hasStableIds();
    }

    @Override
    public int getItemViewType(int position) {
        // View types come from the wrapped adapter, so a recycled SwipeMenuLayout is only offered
        // back for rows of the same type.
        return adapter.getItemViewType(position);
    }

    @Override
    public int getViewTypeCount() {
        return adapter.getViewTypeCount();
    }

    @Override
    public boolean isEmpty() {
        return adapter.isEmpty();
    }
}
