/*
 * onFinishInflate puts a click listener on each child present after inflation, and select marks
 * only the child at the given position as selected. A click selects first and then calls the
 * listener. Children added later from code get no listener.
 */
package com.miui.miuibbs.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * Row of tabs given as the children in the layout. A tap selects that tab, clears the others and
 * reports its position. The first tab starts selected.
 */
public class TabView extends LinearLayout {
    /**
     * Uses SimpleListView's listener type; the position is the child's index in this layout.
     */
    private SimpleListView.OnItemClickListener mOnItemClickListener;

    public TabView(Context context) {
        super(context);
    }

    public TabView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TabView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        for (int i = 0; i < getChildCount(); i++) {
            final int position = i;
            // Replaces any click listener set on the child elsewhere.
            getChildAt(i).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The selection changes before the listener runs, so the listener already sees
                    // the new tab selected.
                    select(position);
                    if (mOnItemClickListener != null) {
                        mOnItemClickListener.onItemClick(v, position);
                    }
                }
            });
        }
        // With no children the loop in select does nothing, so an empty layout is fine.
        select(0);
    }

    private void select(int position) {
        for (int i = 0; i < getChildCount(); i++) {
            // Setting selected on each child lets selector drawables and colors show which tab is
            // current.
            getChildAt(i).setSelected(i == position);
        }
    }

    public void setOnItemClickListener(SimpleListView.OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }
}
