/*
 * Binds a list of search-result topics into a RecyclerView. Each row shows the topic's subject and
 * summary, plus a TopicInfoView fed with the topic and the forum array from setForums. setTopic
 * replaces the list and refreshes every row, while setForums only stores the array, so the new
 * array shows up when rows are next bound.
 */
package com.miui.miuibbs.search;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.miui.miuibbs.R;
import com.miui.miuibbs.provider.ForumNode;
import com.miui.miuibbs.provider.Topic;
import com.miui.miuibbs.util.ActionUtil;
import com.miui.miuibbs.util.UiUtil;
import com.miui.miuibbs.widget.TopicInfoView;

import java.util.ArrayList;
import java.util.List;

/**
 * Topics found by a search. A tap on a row opens its topic.
 */
public class SearchRecyclerAdapter extends RecyclerView.Adapter<SearchRecyclerAdapter.ViewHolder> {
    /**
     * Starts empty, so getItemCount returns 0 until the first setTopic call.
     */
    private List<Topic> mTopics = new ArrayList<Topic>();
    /**
     * Null until setForums is called, and passed as it stands to every row's TopicInfoView.
     */
    private ForumNode[] mForums;

    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView title;
        TextView summary;
        TopicInfoView topicInfoView;

        public ViewHolder(View view) {
            super(view);
            title = UiUtil.findTextViewById(view, R.id.topic_title);
            summary = UiUtil.findTextViewById(view, R.id.topic_summary);
            topicInfoView = (TopicInfoView) UiUtil.findViewById(view, R.id.topic_info_view);
        }
    }

    /**
     * Shows the given topics. The list is copied, so later changes to it need another call.
     */
    public void setTopic(List<Topic> topics) {
        mTopics = new ArrayList<Topic>(topics);
        notifyDataSetChanged();
    }

    /**
     * Nothing is refreshed here, so rows already on screen keep the old forums until they are
     * bound again; calling this before setTopic avoids that.
     */
    public void setForums(ForumNode[] forums) {
        mForums = forums;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.search_result_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final Topic topic = mTopics.get(position);
        holder.title.setText(topic.getSubject());
        holder.summary.setText(topic.getSummary());
        holder.topicInfoView.updateTopic(topic, true);
        holder.topicInfoView.updateForum(mForums, false);
        // A new listener is set on each bind because a recycled row may now show another position;
        // the final topic captured above ties the tap to this row's topic.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActionUtil.viewTopic(v.getContext(), topic.getTid(), null);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mTopics.size();
    }
}
