package com.miui.miuibbs.utility;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.List;

/**
 * Adapter for a grid whose last row is padded with empty cells, so every row is full.
 */
public class GridAdapter extends ArrayAdapter<GridEntry> {
    private int mNumColumns = 1;

    public GridAdapter(Context context, int resource) {
        super(context, resource);
    }

    public void setNumColumns(int numColumns) {
        mNumColumns = numColumns > 0 ? numColumns : 1;
    }

    /**
     * Adds empty cells until the count is a multiple of the column count.
     */
    public void fillGrid() {
        while (getCount() % mNumColumns != 0) {
            add(new GridEntry(null));
        }
    }

    public void fillAll(List<GridEntry> entries) {
        setNotifyOnChange(false);
        clear();
        addAll(entries);
        fillGrid();
        notifyDataSetChanged();
    }

    @Override
    public boolean isEnabled(int position) {
        return getItem(position).object != null;
    }

    /**
     * Hides the cell's children for an empty filler and returns true; otherwise shows them and
     * returns false, so the caller binds the entry.
     */
    protected boolean handleEntry(ViewGroup itemView, int position) {
        boolean empty = getItem(position).object == null;
        for (int i = 0; i < itemView.getChildCount(); i++) {
            itemView.getChildAt(i).setVisibility(empty ? View.INVISIBLE : View.VISIBLE);
        }
        return empty;
    }
}
