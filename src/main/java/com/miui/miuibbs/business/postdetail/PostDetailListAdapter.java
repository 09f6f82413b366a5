/*
 * Turns the fragment's row list into list rows of four kinds: a placeholder, two title kinds and
 * post rows. getView picks the kind from each row's itemType and reuses convertView through a
 * holder stored in its tag. Title rows tie the sort button to the fragment. Post rows fill the
 * avatar, info view and message segments, and send reply and like taps back to the fragment. The
 * like toggle changes the bean that PostInfoView.updatePost tagged on the info view, so a row must
 * be bound before its like can be toggled.
 */
package com.miui.miuibbs.business.postdetail;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.miui.miuibbs.R;
import com.miui.miuibbs.util.ActionUtil;
import com.miui.miuibbs.util.UiUtil;
import com.miui.miuibbs.widget.MsgSegmentLinearView;

import java.util.List;

/**
 * Rows of the post detail page: posts (itemType 0), the hot and all-replies titles (1 and 2, the
 * second with the sort button) and the no-reply placeholder (3).
 */
public class PostDetailListAdapter extends BaseAdapter {

    /**
     * Views of a title row, kept in the row's tag so a reused row skips findViewById.
     */
    public static class TitleViewHolder {
        Button btnSort;
        TextView tvTitle;
    }

    /**
     * Views of a post row, kept in the row's tag in the same way.
     */
    public static class ItemViewHolder {
        ImageView ivAuthorAvatar;
        PostInfoView postInfoView;
        MsgSegmentLinearView msgSegmentLinearView;
    }

    private PostDetailFragment mFragment;
    /**
     * Null until setDataList is called; getCount and getItem treat null as an empty list.
     */
    private List<FolderPostBean> mDataList;

    public PostDetailListAdapter(PostDetailFragment fragment) {
        mFragment = fragment;
    }

    @Override
    public int getCount() {
        return mDataList != null && !mDataList.isEmpty() ? mDataList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // A position out of range gives null, and getItemViewType then falls back to type 0.
        return (mDataList != null && position >= 0 && mDataList.size() > position) ? mDataList.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public int getItemViewType(int position) {
        // A null row maps to 0, the post row kind.
        FolderPostBean tPost = (FolderPostBean) getItem(position);
        return tPost != null ? tPost.itemType : 0;
    }

    @Override
    public int getViewTypeCount() {
        // Above the largest itemType (3).
        return 4;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Example: itemType 2 goes to dealTitleView with the sort button shown, and itemType 0
        // goes to dealItemView.
        int tItemViewType = getItemViewType(position);
        if (tItemViewType == FolderPostBean.ITEM_TYPE_EMPTY) {
            // The placeholder has nothing to bind, so a reused view is returned as it is;
            // getViewTypeCount keeps views of other kinds from arriving here.
            return convertView != null ? convertView
                    : LayoutInflater.from(mFragment.getActivity()).inflate(R.layout.comment_list_empty, parent, false);
        } else if (tItemViewType == FolderPostBean.ITEM_TYPE_HOT_TITLE
                || tItemViewType == FolderPostBean.ITEM_TYPE_ALL_TITLE) {
            return dealTitleView(convertView, parent, tItemViewType);
        }
        return dealItemView(position, convertView, parent);
    }

    private View dealTitleView(View convertView, ViewGroup parent, int itemViewType) {
        TitleViewHolder tHolder;
        if (convertView == null) {
            // Both title kinds share this layout, so a reused view of either kind casts to
            // TitleViewHolder.
            convertView = LayoutInflater.from(mFragment.getActivity()).inflate(R.layout.q_and_a_post_sort_view, parent, false);
            tHolder = new TitleViewHolder();
            tHolder.tvTitle = (TextView) convertView.findViewById(R.id.tvTitle);
            tHolder.btnSort = (Button) convertView.findViewById(R.id.btnSort);
            convertView.setTag(tHolder);
        } else {
            tHolder = (TitleViewHolder) convertView.getTag();
        }
        if (itemViewType == FolderPostBean.ITEM_TYPE_HOT_TITLE) {
            // Each bind sets the button's visibility, because a reused view may have shown the
            // other title kind.
            tHolder.btnSort.setVisibility(View.GONE);
            tHolder.tvTitle.setText(R.string.hot_answers);
        } else {
            tHolder.btnSort.setVisibility(View.VISIBLE);
            tHolder.tvTitle.setText(R.string.all_replies);
            // The sort state is read from the fragment on every bind, so a reused row shows the
            // current order.
            mFragment.updatePostSortStatus(tHolder.btnSort);
            tHolder.btnSort.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mFragment.onClickBtnSort((Button) v);
                }
            });
        }
        return convertView;
    }

    private View dealItemView(int position, View convertView, ViewGroup parent) {
        ItemViewHolder tHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mFragment.getActivity()).inflate(R.layout.item_folder_post_detail, parent, false);
            tHolder = new ItemViewHolder();
            tHolder.ivAuthorAvatar = (ImageView) convertView.findViewById(R.id.avatar);
            tHolder.postInfoView = (PostInfoView) convertView.findViewById(R.id.postInfoView);
            tHolder.msgSegmentLinearView = (MsgSegmentLinearView) convertView.findViewById(R.id.msgSegmentLinearView);
            convertView.setTag(tHolder);
        } else {
            tHolder = (ItemViewHolder) convertView.getTag();
        }
        // tPost is captured by the listeners below, and each bind replaces them, so taps on a
        // reused row go to the post it now shows.
        final FolderPostBean tPost = (FolderPostBean) getItem(position);
        UiUtil.loadUserAvater(tHolder.ivAuthorAvatar, tPost.authorid);
        tHolder.ivAuthorAvatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActionUtil.viewHomePage(v.getContext(), tPost.authorid);
            }
        });
        // updatePost also tags the info view with this post, and updateQAndAPostInfoView reads
        // that tag back.
        tHolder.postInfoView.updatePost(tPost);
        tHolder.msgSegmentLinearView.fillSegment(tPost.msgSegments);
        tHolder.postInfoView.setOnReplyClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mFragment.reply(tPost.author);
            }
        });
        // The like acts on whichever post is tagged on the view when it is clicked.
        final PostInfoView tPostInfoView = tHolder.postInfoView;
        tHolder.postInfoView.setOnLikeClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mFragment.onClickItemLike(tPostInfoView);
            }
        });
        return convertView;
    }

    /**
     * Toggles the like of the post tagged on the view: isliked flips and likes moves by one, never
     * below 0. The fragment calls it again to undo a failed request.
     */
    public void updateQAndAPostInfoView(PostInfoView postInfoView) {
        // Example: a liked post with 0 likes becomes unliked with max(-1, 0) = 0, and an unliked
        // post with 4 likes becomes liked with 5.
        Object tTag = postInfoView.getTag();
        if (tTag instanceof FolderPostBean) {
            FolderPostBean tPost = (FolderPostBean) tTag;
            boolean tIsLiked = !tPost.isLiked();
            tPost.isliked = tIsLiked ? "1" : "0";
            tPost.likes = tIsLiked ? tPost.likes + 1 : Math.max(tPost.likes - 1, 0);
            // When the view is detached, only the bean changes, and the next bind shows the new
            // count.
            if (postInfoView.isAttachedToWindow()) {
                postInfoView.updateLikeStatus();
            }
        }
    }

    /**
     * Only the reference is stored; the list redraws when notifyDataSetChanged is called.
     */
    public void setDataList(List<FolderPostBean> dataList) {
        mDataList = dataList;
    }
}
