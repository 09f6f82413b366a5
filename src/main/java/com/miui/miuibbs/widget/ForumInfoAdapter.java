package com.miui.miuibbs.widget;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.miui.miuibbs.R;
import com.miui.miuibbs.util.UiUtil;

/**
 * Rows of the my_forum, my_like and my_favorite tables: the topic title, its forum, its date and
 * its view and reply counts.
 */
public class ForumInfoAdapter extends CursorAdapter {

    public ForumInfoAdapter(Context context) {
        super(context, null, 0);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return LayoutInflater.from(context).inflate(R.layout.forum_info_item, parent, false);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        UiUtil.findTextViewById(view, R.id.topic_title).setText(getString(cursor, "title"));
        UiUtil.findTextViewById(view, R.id.topic_forum).setText(getString(cursor, "forum"));
        UiUtil.findTextViewById(view, R.id.topic_date).setText(getString(cursor, "dateline"));
        UiUtil.findTextViewById(view, R.id.topic_views).setText(getString(cursor, "views"));
        UiUtil.findTextViewById(view, R.id.topic_reply).setText(getString(cursor, "replies"));
    }

    private static String getString(Cursor cursor, String column) {
        int index = cursor.getColumnIndex(column);
        return index < 0 ? null : cursor.getString(index);
    }
}
