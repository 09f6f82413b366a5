/*
 * An ArrayAdapter of Topic items that fills one search_result_item row per position, reusing the
 * recycled row view when the list passes one in. Each row shows the topic's subject and summary,
 * and its TopicInfoView gets the topic and the forum array last passed to setForums.
 */
package com.miui.miuibbs.search.utility;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.miui.miuibbs.R;
import com.miui.miuibbs.provider.ForumNode;
import com.miui.miuibbs.provider.Topic;
import com.miui.miuibbs.util.UiUtil;
import com.miui.miuibbs.widget.TopicInfoView;

public class SearchResultAdapter extends ArrayAdapter<Topic> {

  private ForumNode[] mForums;

  public SearchResultAdapter(Context context) {
    super(context, 0);
  }

  /**
   * Only stores the array and does not refresh the list, so rows already shown pick it up on their
   * next getView call.
   */
  public void setForums(ForumNode[] forums) {
    mForums = forums;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    View view;
    if (convertView == null) {
    	view = LayoutInflater.from(getContext()).inflate(R.layout.search_result_item, parent, false);
    } else {
    	view = convertView;
    }
    final Topic topic = getItem(position);
    // A null item leaves the row as inflated or recycled, so a reused row keeps the previous
    // topic's text.
    if (topic != null) {
      UiUtil.findTextViewById(view, R.id.topic_title).setText(topic.getSubject());
      UiUtil.findTextViewById(view, R.id.topic_summary).setText(topic.getSummary());
      TopicInfoView topicInfoView = (TopicInfoView) UiUtil.findViewById(view, R.id.topic_info_view);
      topicInfoView.updateTopic(topic, true);
      topicInfoView.updateForum(mForums, false);
    }
    return view;
  }
}
