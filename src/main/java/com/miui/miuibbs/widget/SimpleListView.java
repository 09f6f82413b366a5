/*
 * LinearLayout that shows one child per SimpleAdapter item, with no scrolling and no view reuse.
 * setAdapter moves the observer from the old adapter to the new one and builds the children. Each
 * later data change calls refreshViews, which removes all children and asks the adapter for a new
 * view per position. A tap reports the position the child was built for.
 */
package com.miui.miuibbs.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * Shows every item of a {@link SimpleAdapter} as a child, without scrolling or recycling, and
 * reports taps on them by position.
 */
public class SimpleListView extends LinearLayout {

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    private SimpleAdapter mAdapter;
    private OnItemClickListener mOnItemClickListener;

    /**
     * One observer instance is kept so that exactly this object can be unregistered from the
     * previous adapter.
     */
    private final DataSetObserver mDataSetObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            refreshViews();
        }
    };

    public SimpleListView(Context context) {
        super(context);
    }

    public SimpleListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SimpleListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setAdapter(SimpleAdapter adapter) {
        if (mAdapter != null) {
            // Without this the replaced adapter would still rebuild this view on its own changes.
            mAdapter.unregisterDataSetObserver(mDataSetObserver);
        }
        mAdapter = adapter;
        if (mAdapter != null) {
            mAdapter.registerDataSetObserver(mDataSetObserver);
        }
        // Builds the children at once; a null adapter leaves the view empty.
        refreshViews();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    private void refreshViews() {
        removeAllViews();
        if (mAdapter == null) {
            return;
        }
        for (int i = 0; i < mAdapter.getCount(); i++) {
            // A final copy lets each click listener keep its own position, e.g. the third child
            // always reports 2.
            final int position = i;
            View child = mAdapter.getView(this, position);
            // This replaces any click listener the adapter put on the child.
            child.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener field is read at click time, so a listener set after the
                    // children were built still gets the taps.
                    if (mOnItemClickListener != null) {
                        mOnItemClickListener.onItemClick(v, position);
                    }
                }
            });
            addView(child);
        }
    }
}
