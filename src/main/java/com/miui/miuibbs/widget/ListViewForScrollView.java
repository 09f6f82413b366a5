package com.miui.miuibbs.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * ListView that measures all of its rows, so it can sit inside a ScrollView or a list header
 * without scrolling on its own: NoScrollListView under the name the forum header uses.
 */
public class ListViewForScrollView extends NoScrollListView {

    public ListViewForScrollView(Context context) {
        super(context);
    }

    public ListViewForScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ListViewForScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
