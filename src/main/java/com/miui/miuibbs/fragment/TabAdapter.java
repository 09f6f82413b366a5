package com.miui.miuibbs.fragment;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.miui.miuibbs.R;
import com.miui.miuibbs.provider.TabInfo;
import com.miui.miuibbs.util.ImageUtils;

/**
 * Grid of navigation tabs from the tab_list table: an icon over a name. A tap is handled by the
 * grid's owner, which reads the row's url.
 */
public class TabAdapter extends CursorAdapter {

    public TabAdapter(Context context) {
        // No cursor and flags 0: rows appear when the owner's loader calls changeCursor.
        super(context, null, 0);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return LayoutInflater.from(context).inflate(R.layout.tab_list_item, parent, false);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        TextView name = (TextView) view.findViewById(R.id.tab_name);
        ImageView icon = (ImageView) view.findViewById(R.id.tab_icon);
        name.setText(cursor.getString(cursor.getColumnIndex(TabInfo.NAME)));
        ImageUtils.loadImage(icon, cursor.getString(cursor.getColumnIndex(TabInfo.ICON)),
                R.drawable.loading_placeholder);
    }
}
