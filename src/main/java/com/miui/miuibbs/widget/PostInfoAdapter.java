/*
 * Binds cursor rows to the post_info_item layout: newView inflates an empty row, and bindView
 * fills the text, a relative date and the topic title from the cursor's current row. The adapter
 * starts with no cursor, so it shows nothing until one is swapped or changed in. Flags 0 means it
 * requeries nothing and registers no content observer of its own.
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
import com.miui.miuibbs.provider.PostInfo;
import com.miui.miuibbs.util.FormatUtil;
import com.miui.miuibbs.util.UiUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Rows of the my_post table: the reply text, the title of the topic it belongs to, and its date.
 */
public class PostInfoAdapter extends CursorAdapter {

    public PostInfoAdapter(Context context) {
        super(context, null, 0);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        // attachToRoot is false because the list attaches the row itself; parent only supplies the
        // layout params.
        return LayoutInflater.from(context).inflate(R.layout.post_info_item, parent, false);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        UiUtil.findTextViewById(view, R.id.post_content).setText(
                cursor.getString(cursor.getColumnIndex(PostInfo.MESSAGE)));
        String dateline = cursor.getString(cursor.getColumnIndex(PostInfo.DATELINE));
        // The dateline column holds seconds, and the formatter takes milliseconds: "1400000000"
        // becomes 1400000000000. A null or empty value clears the date text.
        UiUtil.findTextViewById(view, R.id.topic_date).setText(TextUtils.isEmpty(dateline) ? null
                : FormatUtil.formateRelativeTime(context, Long.valueOf(dateline) * 1000));
        // The thread column holds the topic packed as a JSON object.
        String title = null;
        String thread = cursor.getString(cursor.getColumnIndex(PostInfo.THREAD));
        if (thread != null) {
            try {
                // optString gives an empty string when "title" is missing. A null thread or
                // unparsable JSON leaves title null, so a recycled row's old title is cleared
                // rather than kept.
                title = new JSONObject(thread).optString("title");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        UiUtil.findTextViewById(view, R.id.topic_title).setText(title);
    }
}
