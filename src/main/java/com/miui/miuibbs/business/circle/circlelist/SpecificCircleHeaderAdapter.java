/*
 * Lists a circle's sticky posts with a toggle to collapse and expand them. mTotalStickyInfos holds
 * every post received, and mCurrentStickyInfos holds the posts shown now. setStickyInfos stores
 * the full list and starts collapsed, showing only the first entry. The toggle row on the first
 * cell switches between that single entry and the whole list, and changes its text and arrow to
 * match.
 */
package com.miui.miuibbs.business.circle.circlelist;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.miui.miuibbs.R;
import com.miui.miuibbs.provider.ForumStickyInfo;

import java.util.ArrayList;
import java.util.List;

public class SpecificCircleHeaderAdapter extends BaseAdapter {

    private Context mContext;
    private List<ForumStickyInfo> mTotalStickyInfos;
    private List<ForumStickyInfo> mCurrentStickyInfos;
    /**
     * True while the whole list is shown; it decides what a toggle tap does and which text and
     * arrow the first cell shows.
     */
    private boolean mIsSeeMoreHintMode;

    public SpecificCircleHeaderAdapter(Context context) {
        mContext = context;
        mTotalStickyInfos = new ArrayList<>();
        mCurrentStickyInfos = new ArrayList<>();
        mIsSeeMoreHintMode = false;
    }

    public void setStickyInfos(List<ForumStickyInfo> stickyInfos) {
        mTotalStickyInfos = stickyInfos;
        // A new list always starts in collapsed mode.
        seeFewerSticky();
    }

    private void seeFewerSticky() {
        mIsSeeMoreHintMode = false;
        // The same list object is cleared and refilled, so getCount and getItem always read one
        // instance.
        mCurrentStickyInfos.clear();
        if (null != mTotalStickyInfos && !mTotalStickyInfos.isEmpty()) {
            mCurrentStickyInfos.add(mTotalStickyInfos.get(0));
        }
        notifyDataSetChanged();
    }

    private void seeMoreSticky() {
        mIsSeeMoreHintMode = true;
        mCurrentStickyInfos.clear();
        // Copies the caller's items into the shown list; the list held in mTotalStickyInfos is not
        // changed here.
        mCurrentStickyInfos.addAll(mTotalStickyInfos);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mCurrentStickyInfos == null ? 0 : mCurrentStickyInfos.size();
    }

    @Override
    public ForumStickyInfo getItem(int position) {
        if (mCurrentStickyInfos != null && position >= 0 && position < mCurrentStickyInfos.size()) {
            return mCurrentStickyInfos.get(position);
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_specific_circle_sticky, parent, false);
            holder.tvTitle = (TextView) convertView.findViewById(R.id.tvStickyTitle);
            holder.tvSeeMoreSticky = (TextView) convertView.findViewById(R.id.tvSeeMoreSticky);
            holder.ivStickyArrow = (ImageView) convertView.findViewById(R.id.ivStickyArrow);
            holder.llSeeMoreSticky = (RelativeLayout) convertView.findViewById(R.id.llSeeMoreSticky);

            // Set once per inflated cell; it reads mIsSeeMoreHintMode at the moment of the tap, so
            // recycled cells toggle correctly without a new listener.
            holder.llSeeMoreSticky.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mIsSeeMoreHintMode) {
                        seeFewerSticky();
                    } else {
                        seeMoreSticky();
                    }
                }
            });

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        ForumStickyInfo tInfo = getItem(position);
        holder.tvTitle.setText(tInfo.getTitle());

        // The toggle shows only on the first cell, and only when there are two or more posts; with
        // three posts, collapsed mode shows one row with see_more_sticky, and expanded mode shows
        // three rows with hide_sticky on the first.
        if (position == 0 && mTotalStickyInfos.size() > 1) {
            holder.llSeeMoreSticky.setVisibility(View.VISIBLE);
            if (mIsSeeMoreHintMode) {
                holder.tvSeeMoreSticky.setText(R.string.hide_sticky);
                holder.ivStickyArrow.setImageResource(R.drawable.icon_arrow_up);
            } else {
                holder.tvSeeMoreSticky.setText(R.string.see_more_sticky);
                holder.ivStickyArrow.setImageResource(R.drawable.vip_detail_show_all_arrow_down);
            }
        } else {
            // Hidden explicitly, because a recycled view may come from position 0 with the toggle
            // still showing.
            holder.llSeeMoreSticky.setVisibility(View.GONE);
        }

        return convertView;
    }

    private class ViewHolder {
        TextView tvTitle;
        TextView tvSeeMoreSticky;
        ImageView ivStickyArrow;
        RelativeLayout llSeeMoreSticky;
    }
}
