/*
 * Fills grid cells with forum names: each cell reuses the recycled view when given, else inflates
 * the forum item layout, then shows the name of the forum at that position.
 */
package com.miui.miuibbs.search;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.miui.miuibbs.R;
import com.miui.miuibbs.provider.ForumNode;

/**
 * Forums found by a search, one name per grid cell.
 */
public class SearchGridAdapter extends ArrayAdapter<ForumNode> {

    public SearchGridAdapter(Context context) {
        // Resource 0 is never used, because getView inflates its own layout rather than
        // ArrayAdapter's.
        super(context, 0);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View root = (convertView != null) ? convertView :
                LayoutInflater.from(getContext()).inflate(R.layout.forum_item, parent, false);
        ForumNode forum = getItem(position);
        TextView textView = (TextView) root.findViewById(R.id.forum_item);
        textView.setText(forum.getName());
        return root;
    }
}
