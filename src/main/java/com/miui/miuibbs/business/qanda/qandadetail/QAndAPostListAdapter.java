/*
 * Backs the question-and-answer detail list with a flat list of Posts, whose itemType field
 * chooses one of four row layouts: 0 for an answer, 1 for the hot-answers header, 2 for the
 * all-replies header with a sort button, and 3 for an empty placeholder. getView sends each
 * position to the matching builder, which reuses convertView through a tag-held view holder.
 * Sorting, replying and liking are delegated back to the owning fragment. The fragment later calls
 * updateQAndAPostInfoView with the clicked row's info view to flip that post's like state in
 * place.
 */
package com.miui.miuibbs.business.qanda.qandadetail;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.miui.miuibbs.R;
import com.miui.miuibbs.provider.Post;
import com.miui.miuibbs.util.ActionUtil;
import com.miui.miuibbs.util.UiUtil;

import java.util.List;

/**
 * 问答详情页的adapter
 */
public class QAndAPostListAdapter extends BaseAdapter {

    /**
     * Holds the header row's views so recycled header rows skip findViewById.
     */
    public static class TitleViewHolder{
        Button btnSort;
        TextView tvTitle;
    }

    /**
     * Holds the answer row's views, stored as the row's tag.
     */
    public static class ItemViewHolder{
        ImageView ivAuthorAvatar;
        QAndAPostInfoView qAndAPostInfoView;
        FolderMessageView folderMessageView;
        ImageView ivBestMark;
        View vBottomLine;
    }

    private QAndADetailFragment mFragment;
    private List<Post> mDataList;

    public QAndAPostListAdapter(QAndADetailFragment fragment){
        mFragment = fragment;
    }

    @Override
    public int getCount() {
        // Reports 0 both when no list has been set and when it is empty.
        return mDataList != null && !mDataList.isEmpty()?mDataList.size():0;
    }

    @Override
    public Object getItem(int position) {
        // Returns null for any position outside the list instead of throwing.
        return (mDataList != null && position >= 0 && mDataList.size() > position)?mDataList.get(position):null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public int getItemViewType(int position) {
        // Out-of-range positions fall back to type 0, the answer row.
        return (mDataList != null && position >= 0 && mDataList.size() > position)?mDataList.get(position).itemType:0;
    }

    @Override
    public int getViewTypeCount() {
        // Must be greater than the largest itemType (3), because ListView keeps a separate recycle
        // pool per type and indexes them by that value.
        return 4;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final int tItemViewType = getItemViewType(position);
        // Type 3 is the empty-list placeholder; types 1 and 2 share one header layout.
        if(3 == getItemViewType(position)){
            return dealNoCommendView(convertView, parent);
        }
        else if(1 == tItemViewType || 2 == tItemViewType){
            return dealTitleView(position, convertView, parent, tItemViewType);
        }
        else if(getItemViewType(position) == 0){
            return dealItemView(position, convertView, parent);
        }
        return null;
    }

    private View dealNoCommendView(View convertView, ViewGroup parent){
        if(convertView == null){
            // The placeholder has no data, so a recycled view is returned as it is.
            return LayoutInflater.from(mFragment.getActivity()).inflate(R.layout.comment_list_empty, parent, false);

        }else{
            return convertView;
        }
    }

    private View dealTitleView(int position, View convertView, ViewGroup parent, int itemViewType) {
        TitleViewHolder tTitleViewHolder;
        if(convertView == null){
            convertView = LayoutInflater.from(mFragment.getActivity()).inflate(R.layout.q_and_a_post_sort_view, parent, false);
            tTitleViewHolder = new TitleViewHolder();
            tTitleViewHolder.tvTitle = (TextView)convertView.findViewById(R.id.tvTitle);
            tTitleViewHolder.btnSort = (Button)convertView.findViewById(R.id.btnSort);
            convertView.setTag(tTitleViewHolder);
        }
        else{
            tTitleViewHolder = (TitleViewHolder)convertView.getTag();
        }

        // Type 1 is the hot-answers header and hides the sort button. Type 2 shows it and lets the
        // fragment set its current sort state.
        if(1 == itemViewType){
            tTitleViewHolder.btnSort.setVisibility(View.GONE);
            tTitleViewHolder.tvTitle.setText(mFragment.getActivity().getString(R.string.hot_answers));
        }
        else{
            tTitleViewHolder.btnSort.setVisibility(View.VISIBLE);
            tTitleViewHolder.tvTitle.setText(mFragment.getActivity().getString(R.string.all_replies));
            mFragment.updatePostSortStatus(tTitleViewHolder.btnSort);
            tTitleViewHolder.btnSort.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mFragment.onClickBtnSort((Button)v);
                }
            });
        }

        return convertView;
    }

    private View dealItemView(int position, View convertView, ViewGroup parent){
        ItemViewHolder tItemViewHolder;
        if(convertView == null){
            convertView = LayoutInflater.from(mFragment.getActivity()).inflate(R.layout.item_forder_post_list, parent, false);
            tItemViewHolder = new ItemViewHolder();
            tItemViewHolder.ivAuthorAvatar = (ImageView)convertView.findViewById(R.id.avatar);
            tItemViewHolder.qAndAPostInfoView = (QAndAPostInfoView)convertView.findViewById(R.id.qAndAPostInfoView);
            tItemViewHolder.folderMessageView = (FolderMessageView)convertView.findViewById(R.id.folderMessageView);
            tItemViewHolder.ivBestMark = (ImageView)convertView.findViewById(R.id.ivBestMark);
            tItemViewHolder.vBottomLine = convertView.findViewById(R.id.vBottomLine);
            convertView.setTag(tItemViewHolder);
        }
        else{
            tItemViewHolder = (ItemViewHolder)convertView.getTag();
        }

        // The post is read fresh for each bind because convertView may still carry a different
        // post's data and listeners.
        final Post post = (Post)getItem(position);
        // Tags the avatar with the author id before loading it, so a recycled avatar view carries
        // the id of the post now bound to it.
        tItemViewHolder.ivAuthorAvatar.setTag(R.id.avatar_image_id, post.authorid);
        UiUtil.loadUserAvater(tItemViewHolder.ivAuthorAvatar, post.authorid);
        tItemViewHolder.qAndAPostInfoView.updatePost(post);
        // This tag is what updateQAndAPostInfoView reads back to find the post behind a like
        // click.
        tItemViewHolder.qAndAPostInfoView.setTag(post);
        tItemViewHolder.folderMessageView.updateData(post.msgSegments, post.comment, post.authorid);
        tItemViewHolder.ivAuthorAvatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActionUtil.viewHomePage(v.getContext(), post.authorid);
            }
        });
        tItemViewHolder.qAndAPostInfoView.setLikeCount(String.valueOf(post.likes));
        // The like styling is reapplied on every bind, so a recycled row never keeps styling from
        // another post.
        tItemViewHolder.qAndAPostInfoView.setLikeImageViewBackground(R.drawable.action_button_like_orange_bg) ;
        tItemViewHolder.qAndAPostInfoView.setAnimTextColor(R.color.color_main);
        tItemViewHolder.qAndAPostInfoView.initLikeStatus(post.isLiked());
        tItemViewHolder.qAndAPostInfoView.setOnReplyClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mFragment.reply(post.author, post.pid);
            }
        });
        // Captures the info view so the fragment gets back the exact view whose like was clicked.
        final QAndAPostInfoView tQAndAPostInfoView = tItemViewHolder.qAndAPostInfoView;
        tItemViewHolder.qAndAPostInfoView.setOnLikeClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mFragment.onClickItemLike(tQAndAPostInfoView);
            }
        });
        tItemViewHolder.ivBestMark.setVisibility(post.isBestAnswer()?View.VISIBLE:View.GONE);
        // INVISIBLE rather than GONE keeps the line's space, so row height stays the same whether
        // or not the line is drawn.
        tItemViewHolder.vBottomLine.setVisibility(post.hasBottomLine?View.VISIBLE:View.INVISIBLE);
        return convertView;
    }

    /**
     * Expects a view bound by dealItemView, whose tag is its Post. It toggles the post's like flag
     * and count; for example, 5 likes while liked become 4, and 0 likes while unliked become 1.
     */
    public void updateQAndAPostInfoView(QAndAPostInfoView qAndAPostInfoView){
        Post tItemPost = (Post)qAndAPostInfoView.getTag();
        if(tItemPost != null){
            boolean tIsPostLiked = !tItemPost.isLiked();
            tItemPost.isliked = tIsPostLiked?"1":"0";
            tItemPost.likes = tIsPostLiked
                    ?tItemPost.likes + 1:(tItemPost.likes-1 >= 0 ?tItemPost.likes -1 : 0);
            // The Post is always updated, but the view is redrawn only while attached. A detached
            // view picks up the new state when the row is next bound.
            if(qAndAPostInfoView.isAttachedToWindow()) {
                qAndAPostInfoView.updateLikeStatus();
                qAndAPostInfoView.setLikeCountTextColor(tIsPostLiked ? R.color.color_main : R.color.forum_head_today_post);
            }
        }
    }

    /**
     * Keeps the caller's list itself rather than a copy; notifyDataSetChanged is needed for the
     * change to appear.
     */
    public void setDataList(List<Post> dataList){
        mDataList = dataList;
    }
}
