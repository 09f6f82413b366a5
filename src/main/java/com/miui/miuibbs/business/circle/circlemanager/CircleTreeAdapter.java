/*
 * Binds a flat list of CircleTreeInfo rows to a list view, where each row's mType picks one of
 * three layouts: a category title, a board entry with icon, name, description, follow button and
 * drag handle, or an empty placeholder. The list reference is kept as given, so remove and insert
 * change the caller's list too and then refresh. Each follow button carries its CircleTreeInfo in
 * its tag; a tap goes to the activity's onClickFollowBtn, and updateTextView later flips that
 * item's following flag and restyles the button. Sort mode and new-thread mode hide the follow
 * button, and sort mode shows the drag handle.
 */
package com.miui.miuibbs.business.circle.circlemanager;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.miui.miuibbs.R;
import com.miui.miuibbs.util.ImageUtils;
import com.miui.miuibbs.util.UiUtil;
import com.miui.miuibbs.widget.CircleTransform;

import java.util.List;

public class CircleTreeAdapter extends BaseAdapter {

    public static final String TAG = CircleTreeAdapter.class.getSimpleName();

    private CircleManagerActivity mActivity;
    /**
     * Rows in display order; a null list and an empty list both count as zero rows.
     */
    public List<CircleTreeInfo> mCircleTreeInfos;
    private boolean mIsSortMode;
    /**
     * When true every board row hides its follow button, whatever the sort mode.
     */
    private boolean mIsNewThread;

    public CircleTreeAdapter(CircleManagerActivity activity,boolean isNewThread) {
        this.mActivity = activity;
        this.mIsNewThread = isNewThread;
    }

    public void setCircleTreeInfos(List<CircleTreeInfo> circleTreeInfos) {
        mCircleTreeInfos = circleTreeInfos;
        notifyDataSetChanged();
    }

    /**
     * Reads the item from the tag set in dealNormalView and inverts its following flag in place,
     * so model and button stay in step; a null view or a view without a tag is ignored. For
     * example an item with following true becomes false and the button gets the unfollowing
     * background, label and color.
     */
    public void updateTextView(TextView textView) {
        if (textView == null) {
            return;
        }

        CircleTreeInfo tInfo = (CircleTreeInfo) textView.getTag();
        if (tInfo == null) {
            return;
        }

        tInfo.following = !tInfo.getFollowing();
        changeColorAndBackground(tInfo.following, textView);
    }

    /**
     * Rebinds all rows so follow buttons and drag handles switch visibility.
     */
    public void setSortEnabled(boolean enabled) {
        mIsSortMode = enabled;
        notifyDataSetChanged();
    }

    /**
     * Acts on the shared list by index and refreshes at once; position must lie within the list or
     * List.remove throws.
     */
    public void remove(int position)
    {
        this.mCircleTreeInfos.remove(position);
        notifyDataSetChanged();
    }

    /**
     * Position may range from 0 to the list size, where the size appends at the end.
     */
    public void insert(CircleTreeInfo item, int position)
    {
        this.mCircleTreeInfos.add(position, item);
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The view type decides which layout is built; since the adapter reports three types, the
        // list view only hands back a recycled view inflated for the same type, so the holder
        // casts below match.
        int tType = getItemViewType(position);

        if (tType == CircleTreeInfo.ITEM_TITLE) {
            convertView = dealTitleView(position, convertView, parent);
        } else if (tType == CircleTreeInfo.ITEM_NORMAL) {
            convertView = dealNormalView(position, convertView, parent);
        } else if (tType == CircleTreeInfo.ITEM_EMPTY) {
            convertView = dealEmptyView(convertView, parent);
        }

        return convertView;
    }

    /**
     * Sets background, label and text color together for the given state; used both when binding a
     * row and after a follow toggle.
     */
    public void changeColorAndBackground(boolean isFollow, TextView tvFollowing) {
        if (isFollow) {
            tvFollowing.setBackgroundResource(R.drawable.bg_circle_tree_following);
            tvFollowing.setText(R.string.circle_tree_following);
            tvFollowing.setTextColor(mActivity.getResources().getColor(R.color.circle_tree_following_text_color));
        } else {
            tvFollowing.setBackgroundResource(R.drawable.bg_circle_tree_unfollowing);
            tvFollowing.setText(R.string.circle_tree_unfollowing);
            tvFollowing.setTextColor(mActivity.getResources().getColor(R.color.circle_tree_unfollowing_text_color));
        }
    }

    private View dealEmptyView(View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mActivity).inflate(R.layout.item_circle_empty, parent, false);
        }
        return convertView;
    }

    private View dealTitleView(int position, View convertView, ViewGroup parent) {
        ViewHolder tViewHolder;

        if (convertView == null) {
            tViewHolder = new ViewHolder();
            convertView = LayoutInflater.from(mActivity).inflate(R.layout.item_circle_tree_category,
                    parent, false);

            tViewHolder.tvName = (TextView) UiUtil.findViewById(convertView, R.id.circle_tree_category);

            // The holder is kept on the row so a recycled row skips the view lookups.
            convertView.setTag(tViewHolder);
        } else {
            tViewHolder = (ViewHolder) convertView.getTag();
        }

        CircleTreeInfo tInfo = getItem(position);

        if (tInfo != null) {
            tViewHolder.tvName.setText(tInfo.getName());
        }

        return convertView;
    }

    private View dealNormalView(int position, View convertView, ViewGroup parent) {
        ViewHolder tViewHolder;
        if (convertView == null) {
            tViewHolder = new ViewHolder();

            convertView = LayoutInflater.from(mActivity).inflate(R.layout.item_circle_tree_details,
                    parent, false);

            tViewHolder.ivIcon = (ImageView) UiUtil.findViewById(convertView, R.id.avatar);
            tViewHolder.tvName = (TextView) UiUtil.findViewById(convertView, R.id.circle_tree_title);
            tViewHolder.tvDescription = (TextView) UiUtil.findViewById(convertView, R.id.circle_tree_description);
            tViewHolder.tvFollowing = (TextView) UiUtil.findViewById(convertView, R.id.circle_tree_following);
            tViewHolder.ivDragHandle = (ImageView) UiUtil.findViewById(convertView, R.id.ivDragHandle);
            tViewHolder.vBottomLine = UiUtil.findViewById(convertView, R.id.vBottomLine);

            convertView.setTag(tViewHolder);
        } else {
            tViewHolder = (ViewHolder) convertView.getTag();
        }

        CircleTreeInfo tInfo = getItem(position);


        if (tInfo != null) {
            CircleTransform circleTransform = new CircleTransform(mActivity);
            ImageUtils.loadTransformImage(tViewHolder.ivIcon, tInfo.getIcon(), R.drawable.avatar_placeholder, circleTransform);
            tViewHolder.tvName.setText(tInfo.getName());
            tViewHolder.tvDescription.setText(tInfo.getDescription());
            tViewHolder.tvFollowing
                .setText(tInfo.getFollowing() ? mActivity
                    .getResources().getString(
                    R.string.circle_tree_following) : mActivity.getResources()
                    .getString(R.string.circle_tree_unfollowing));
            // The item is kept on the button so updateTextView can tell which item to flip after
            // the click.
            tViewHolder.tvFollowing.setTag(tInfo);
            // Visibility is set on every bind because a recycled row keeps the previous row's
            // state; for example in sort mode the button is hidden and the handle shown.
            tViewHolder.tvFollowing.setVisibility(mIsNewThread || mIsSortMode ? View.GONE : View.VISIBLE);
            tViewHolder.ivDragHandle.setVisibility(mIsSortMode ? View.VISIBLE : View.GONE);

            changeColorAndBackground(tInfo.following, tViewHolder.tvFollowing);

            final ViewHolder holder = tViewHolder;
            tViewHolder.tvFollowing.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passes the button itself, which carries its item in the tag.
                    mActivity.onClickFollowBtn(holder.tvFollowing);
                }
            });

            // Both branches are needed because a recycled row would otherwise keep the line state
            // of another position.
            if (tInfo.mHideBottomLine) {
                tViewHolder.vBottomLine.setVisibility(View.GONE);
            } else {
                tViewHolder.vBottomLine.setVisibility(View.VISIBLE);
            }
        }

        return convertView;
    }

    @Override
    public int getItemViewType(int position) {
        // Returns the item's mType, which must be 0, 1 or 2 to stay below getViewTypeCount.
        return getItem(position).mType;
    }

    @Override
    public int getViewTypeCount() {
        return 3;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public CircleTreeInfo getItem(int position) {
        // A missing list or an out-of-range position gives null instead of throwing.
        return mCircleTreeInfos != null && position >= 0
                && position < mCircleTreeInfos.size() ? mCircleTreeInfos.get(position) : null;
    }

    @Override
    public int getCount() {
        return mCircleTreeInfos != null && !mCircleTreeInfos.isEmpty() ? mCircleTreeInfos.size() : 0;
    }

    public class ViewHolder {
        ImageView ivIcon;
        TextView tvName;
        TextView tvDescription;
        TextView tvFollowing;
        ImageView ivDragHandle;
        View vBottomLine;
    }
}
