/*
 * Shows the user's questions in a list, one row per MyQuestionItem with title, forum name and
 * relative post time. setQuestionDataList swaps the data list in, and getView builds the rows.
 * Inflated rows are reused through a ViewHolder kept in the view's tag.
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

/**
 * 用于 我的问答--我的提问的适配器
 */

class QuestionListAdapter extends BaseAdapter {
    private Context mContext;
    private List<MyQuestionItem> mQuestionList;

    QuestionListAdapter(Context context) {
        mContext = context;
        mQuestionList = new ArrayList<>();
    }

    void setQuestionDataList(List<MyQuestionItem> dataList) {
        if (dataList != null) {
            // The given list is kept by reference, so the presenter's list, which grows with each
            // page, shows after the next notifyDataSetChanged; a null argument keeps the current
            // list.
            mQuestionList = dataList;
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return mQuestionList != null && !mQuestionList.isEmpty() ? mQuestionList.size() : 0;
    }

    @Override
    public MyQuestionItem getItem(int position) {
        // Returns null for an out-of-range position or an empty list instead of throwing.
        return ((mQuestionList != null && !mQuestionList.isEmpty() && position >= 0 && position < mQuestionList.size()) ? mQuestionList.get(position) : null);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder tViewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.my_question_list_item, parent, false);
            tViewHolder = new ViewHolder();
            // The row layout must provide TextViews with the platform ids title, text1 and text2.
            tViewHolder.tvTitle = (TextView) convertView.findViewById(android.R.id.title);
            tViewHolder.tvForumName = (TextView) convertView.findViewById(android.R.id.text1);
            tViewHolder.tvDate = (TextView) convertView.findViewById(android.R.id.text2);
            convertView.setTag(tViewHolder);
        } else {
            tViewHolder = (ViewHolder) convertView.getTag();
        }

        MyQuestionItem tQuestion = getItem(position);
        if (tQuestion != null) {
            tViewHolder.tvTitle.setText(tQuestion.getTitle());
            if (tQuestion.getForum() != null) {
                tViewHolder.tvForumName.setText(tQuestion.getForum().getName());
            } else {
                tViewHolder.tvForumName.setText(null);
            }
            // getDateline gives seconds as a string, which is parsed back and multiplied into
            // milliseconds; for example 90 becomes 90000.
            tViewHolder.tvDate.setText(FormatUtil.formateRelativeTime(mContext,FormatUtil.parseLong(tQuestion.getDateline()) * 1000));         //后台反了秒级时间戳
        }
        return convertView;
    }

    public static class ViewHolder {
        TextView tvTitle;
        TextView tvForumName;
        TextView tvDate;
    }
}
