package com.miui.miuibbs.fragment;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.miui.miuibbs.R;
import com.miui.miuibbs.provider.ForumStickyInfo;

import java.util.List;

/**
 * Sticky topics at the head of a forum. The list is the owner's, so the owner changes it and then
 * calls notifyDataSetChanged.
 */
public class ForumStickyAdapter extends ArrayAdapter<ForumStickyInfo> {

    public ForumStickyAdapter(Context context, List<ForumStickyInfo> stickyInfos) {
        super(context, 0, stickyInfos);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView
                : LayoutInflater.from(getContext()).inflate(R.layout.forum_sticky_item, parent, false);
        TextView title = (TextView) view.findViewById(R.id.sticky_title);
        title.setText(getItem(position).getTitle());
        return view;
    }
}
