/*
 * Renders feedback topics as list rows, reusing a recycled row or inflating feedback_list_item.
 * Each row shows subject, author and last-post time, hides the view counter, and shows a status
 * stamp. The stamp's background depends on whether Topic treats the stamp as archived.
 */
package com.miui.miuibbs;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.miui.miuibbs.provider.Topic;
import com.miui.miuibbs.util.FormatUtil;
import com.miui.miuibbs.util.UiUtil;

public class FeedbackListAdapter extends ArrayAdapter<Topic> {

    public FeedbackListAdapter(Context context) {
        // Passes 0 as the layout resource because getView inflates its own layout.
        super(context, 0);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewGroup itemView;

        if (convertView != null) {
            itemView = (ViewGroup) convertView;
        } else {
            itemView = (ViewGroup) LayoutInflater.from(getContext()).inflate(
                    R.layout.feedback_list_item, parent, false);
        }

        Topic entry = getItem(position);
        ((TextView) UiUtil.findViewById(itemView, R.id.subject)).setText(entry.subject);
        ((TextView) UiUtil.findViewById(itemView, R.id.author)).setText(entry.author);
        ((TextView) UiUtil.findViewById(itemView, R.id.date)).setText(
                entry.getLastpostString(getContext()));
        // The row layout has a view counter that feedback rows never show. Hiding it on every call
        // also resets a recycled row.
        UiUtil.findViewById(itemView, R.id.views).setVisibility(View.GONE);
        UiUtil.findViewById(itemView, R.id.ic_views).setVisibility(View.GONE);
        TextView statusView = (TextView) UiUtil.findViewById(itemView, R.id.status);
        statusView.setText(Topic.getStampString(getContext(), entry.stamp));
        // Both branches set a background, so a recycled row never keeps the previous topic's
        // status colour.
        statusView.setBackgroundResource(Topic.isArchievedFeedback(entry.stamp)
                ? R.drawable.feedback_status_archieved_bg
                : R.drawable.feedback_status_pending_bg);
        return itemView;
    }
}
