/*
 * Cursor adapter for the saved-topic tables: it starts with no cursor, so rows appear only once
 * the caller supplies one. newView inflates a row, and bindView fills it by reading columns by
 * name each time, decoding the forum name from JSON and turning the dateline into a relative time.
 */
package com.miui.miuibbs.widget;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.miui.miuibbs.R;
import com.miui.miuibbs.provider.BaseMessage;
import com.miui.miuibbs.util.FormatUtil;
import com.miui.miuibbs.util.UiUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Rows of the my_forum, my_like and my_favorite tables: the topic title, its forum, its date and
 * its view and reply counts.
 */
public class ForumInfoAdapter extends CursorAdapter {

    public ForumInfoAdapter(Context context) {
        // A null cursor and flags of 0 mean no automatic requery and no content observer is
        // registered.
        super(context, null, 0);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return LayoutInflater.from(context).inflate(R.layout.forum_info_item, parent, false);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        UiUtil.findTextViewById(view, R.id.topic_title).setText(BaseMessage.getCursorString(cursor, "title"));
        // The forum column holds the forum packed as a JSON object; the dateline is in seconds.
        String forum = BaseMessage.getCursorString(cursor, "forum");
        try {
            // A missing "name" key gives ""; if the JSON can't be parsed, forum keeps the raw
            // column text and shows it as is.
            forum = forum == null ? null : new JSONObject(forum).optString("name");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        UiUtil.findTextViewById(view, R.id.topic_forum).setText(forum);
        String dateline = BaseMessage.getCursorString(cursor, "dateline");
        // Seconds to milliseconds: "1500000000" becomes 1500000000000. Text that isn't a number
        // throws NumberFormatException out of bindView.
        UiUtil.findTextViewById(view, R.id.topic_date).setText(TextUtils.isEmpty(dateline) ? null
                : FormatUtil.formateRelativeTime(context, Long.valueOf(dateline) * 1000));
        // The counts are shown exactly as stored, without any number formatting.
        UiUtil.findTextViewById(view, R.id.topic_views).setText(BaseMessage.getCursorString(cursor, "views"));
        UiUtil.findTextViewById(view, R.id.topic_reply).setText(BaseMessage.getCursorString(cursor, "replies"));
    }
}
