/*
 * Binds the user's answers to a list, one row per MyAnswerItem showing the thread title, the
 * answer text, the forum name and a relative time. setAnswerItems swaps in a new list and redraws.
 * getView inflates the row layout only when no view is recycled and caches its four TextViews in a
 * ViewHolder stored as the view tag.
 */
package com.miui.miuibbs.business.myspace.myqanda;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.miui.miuibbs.R;
import com.miui.miuibbs.util.FormatUtil;

import java.util.ArrayList;
import java.util.List;

class AnswerListAdapter extends BaseAdapter {
  private List<MyAnswerItem> mAnswerList;
  private Context mContext;

  AnswerListAdapter(Context context) {
    mContext = context;
    mAnswerList = new ArrayList<>();
  }

  void setAnswerItems(List<MyAnswerItem> list) {
    // A null list is ignored and the current rows stay.
    if (list != null) {
      mAnswerList = list;
      notifyDataSetChanged();
    }
  }


  @Override
  public int getCount() {
    return mAnswerList == null || mAnswerList.isEmpty() ? 0 : mAnswerList.size();
  }

  @Override
  public MyAnswerItem getItem(int position) {
    // Out-of-range positions return null, and getView then returns the row without rebinding it.
    return mAnswerList == null || mAnswerList.isEmpty() || position < 0 || position >= mAnswerList.size() ? null : mAnswerList.get(position);
  }

  @Override
  public long getItemId(int position) {
    return position;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    ViewHolder tViewHolder;
    if (convertView == null) {
      convertView = LayoutInflater.from(mContext).inflate(R.layout.my_answer_list_item, parent, false);
      tViewHolder = new ViewHolder();
      // The row layout uses the platform ids title, message, text1 and text2 for its four fields.
      tViewHolder.tvTitle = (TextView) convertView.findViewById(android.R.id.title);
      tViewHolder.tvMessage = (TextView) convertView.findViewById(android.R.id.message);
      tViewHolder.tvForumName = (TextView) convertView.findViewById(android.R.id.text1);
      tViewHolder.tvDate = (TextView) convertView.findViewById(android.R.id.text2);
      convertView.setTag(tViewHolder);
    } else {
      tViewHolder = (ViewHolder) convertView.getTag();
    }

    MyAnswerItem tAnswerItem = getItem(position);

    if (tAnswerItem != null) {
      tViewHolder.tvTitle.setText(tAnswerItem.getThreadInfo().getTitle());
      tViewHolder.tvMessage.setText(tAnswerItem.getMessage());
      // Without a forum, the forum text is cleared so a recycled row does not keep what it showed
      // before.
      if (tAnswerItem.getThreadInfo().getForum() != null) {
        tViewHolder.tvForumName.setText(tAnswerItem.getThreadInfo().getForum().getName());
      } else {
        tViewHolder.tvForumName.setText(null);
      }
      // The dateline is read as seconds and scaled to milliseconds for the relative time, e.g. 90
      // becomes 90000.
      tViewHolder.tvDate.setText(FormatUtil.formateRelativeTime(mContext, FormatUtil.parseLong(tAnswerItem.getDateline()) * 1000));
    }

    return convertView;
  }

  private static class ViewHolder {
    TextView tvTitle;
    TextView tvMessage;
    TextView tvForumName;
    TextView tvDate;
  }
}
