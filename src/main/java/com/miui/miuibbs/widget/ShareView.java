/*
 * Four-column grid of share targets. addAll appends ShareEntry items to the adapter, and the
 * adapter draws each one as an icon and a label from share_item. As a NoScrollGridView it grows
 * tall enough to show every row instead of scrolling.
 */
package com.miui.miuibbs.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.miui.miuibbs.R;
import com.miui.miuibbs.utility.ShareEntry;

import java.util.List;

/**
 * Grid of share targets, each shown with its icon and label, for the share dialog.
 */
public class ShareView extends NoScrollGridView {
    private static final int COLUMNS = 4;

    private ShareAdapter mAdapter;

    public ShareView(Context context) {
        // Passing null attrs keeps the column and adapter setup in one constructor.
        this(context, null);
    }

    public ShareView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setNumColumns(COLUMNS);
        mAdapter = new ShareAdapter(context);
        // The adapter is created once here, and addAll only appends to it, so entries pile up
        // across calls.
        setAdapter(mAdapter);
    }

    public void addAll(List<ShareEntry> entries) {
        mAdapter.addAll(entries);
    }

    private static class ShareAdapter extends ArrayAdapter<ShareEntry> {

        public ShareAdapter(Context context) {
            // Resource id 0 is never used, because getView inflates share_item itself.
            super(context, 0);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row is reused as it is; icon and title are both set again below, so
            // nothing from its old entry stays. share_item needs views with android.R.id.icon and
            // android.R.id.title.
            View view = convertView != null ? convertView
                    : LayoutInflater.from(getContext()).inflate(R.layout.share_item, parent, false);
            ShareEntry entry = getItem(position);
            ((ImageView) view.findViewById(android.R.id.icon)).setImageDrawable(entry.getIcon());
            ((TextView) view.findViewById(android.R.id.title)).setText(entry.getLabel());
            return view;
        }
    }
}
