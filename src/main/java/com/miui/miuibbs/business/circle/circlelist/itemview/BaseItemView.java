/*
 * Base for list-row holders that inflate a row layout once and then fill it from a
 * CircleRecommendInfo each time the row is reused. A subclass's newView must call initCommonView
 * before bindView runs, because dealCommonViews writes to the widget fields that initCommonView
 * looks up. The setters store the sort field, the hide-circle flag and the like callback, and
 * dealCommonViews reads them while binding, so they should be set first. dealCommonViews shows or
 * hides each shared widget from the data and wires clicks that open the author's home page, the
 * circle screen or the post.
 */
package com.miui.miuibbs.business.circle.circlelist.itemview;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import com.miui.miuibbs.R;
import com.miui.miuibbs.business.circle.circlelist.CircleListAdapter;
import com.miui.miuibbs.business.circle.circlelist.CircleRecommendInfo;
import com.miui.miuibbs.business.circle.circlelist.MostLikePost;
import com.miui.miuibbs.business.maintab.BbsActivity;
import com.miui.miuibbs.business.specificcircle.SpecificCircleActivity;
import com.miui.miuibbs.constant.Analytics;
import com.miui.miuibbs.util.ActionUtil;
import com.miui.miuibbs.util.BBSMiStatInterface;
import com.miui.miuibbs.util.FormatUtil;
import com.miui.miuibbs.util.GlideUtil;
import com.miui.miuibbs.util.ImageUtils;
import com.miui.miuibbs.util.StringUtils;
import com.miui.miuibbs.widget.CircleTransform;
import com.miui.miuibbs.widget.MostLikePostView;

public abstract class BaseItemView {
    /**
     * Widget references are filled by initCommonView and stay null until it runs; dealCommonViews
     * uses them directly, so binding must come after newView.
     */
    public ImageView ivAvatar;
    public TextView tvName;
    public ViewGroup vgHeadView;
    public TextView tvForumDateline;
    public TextView tvForumTitle;
    public TextView tvForumSummary;
    public TextView tvCircleType;
    public ImageView ivForumViews;
    public TextView tvForumViews;
    public ImageView ivForumReplies;
    public TextView tvForumReplies;
    public ImageView ivForumLikes;
    public TextView tvForumLikes;
    public ViewGroup vgTypeView;
    public MostLikePostView mostLikePostView;
    public ImageView ivVipIcon;
    public TextView tvVipLevel;
    public View vBottomLine;

    private CircleListAdapter.Callback mCallback;
    protected String mType;
    /**
     * Once setHideCircleType sets this, nothing in the class clears it, so the circle label stays
     * hidden for every later bind of this holder.
     */
    protected boolean mIsHideCircleType = false;

    /**
     * When this equals "dateline" the row shows info.dateline; any other value, null included,
     * shows info.lastpost.
     */
    private String mSortType;

    public abstract View newView(Context context, ViewGroup parent);

    public abstract void bindView(Context context, CircleRecommendInfo circleRecommendInfo);

    public void setType(String type) {
        this.mType = type;
    }

    public void setHideCircleType() {
        mIsHideCircleType = true;
    }

    public void setSortType(String sortType) {
        this.mSortType = sortType;
    }

    public void setCallBack(CircleListAdapter.Callback callBack) {
        this.mCallback = callBack;
    }

    /**
     * Keeps the last requested URL in a view tag, so rebinding a reused row with the same URL
     * skips a new load. A null view is ignored, but url must not be null because equals is called
     * on it.
     */
    public void loadImage(Context context, ImageView view, String url) {
        if (view != null && !url.equals(view.getTag(R.id.pseudo_topic_image_id))) {
            GlideUtil.loadDrawableImage(context, view, url);
            view.setTag(R.id.pseudo_topic_image_id, url);
        }
    }

    /**
     * Same check as the instance variant, plus a placeholder drawable; both share one tag id, so
     * each sees the other's last URL. Here the view must not be null either.
     */
    public static void loadImage(Context context, ImageView view, String url, int holderId) {
        if (!url.equals(view.getTag(R.id.pseudo_topic_image_id))) {
            GlideUtil.loadDrawableImage(context, view, url, holderId);
            view.setTag(R.id.pseudo_topic_image_id, url);
        }
    }

    /**
     * Every row layout passed here needs all these ids plus a ViewStub with id most_like_post.
     */
    void initCommonView(View root, Context context) {
        ivAvatar = (ImageView) root.findViewById(R.id.avatar);
        tvName = (TextView) root.findViewById(R.id.name);
        vgHeadView = (ViewGroup) root.findViewById(R.id.vgHeadView);
        tvForumTitle = (TextView) root.findViewById(R.id.forum_title);
        tvForumSummary = (TextView) root.findViewById(R.id.forum_summary);
        vgTypeView = (ViewGroup) root.findViewById(R.id.vgTypeView);
        tvCircleType = (TextView) root.findViewById(R.id.circle_type);
        tvForumDateline = (TextView) root.findViewById(R.id.dateline);
        ivForumViews = (ImageView) root.findViewById(R.id.iv_forum_views);
        tvForumViews = (TextView) root.findViewById(R.id.forum_views);
        ivForumReplies = (ImageView) root.findViewById(R.id.iv_forum_replies);
        tvForumReplies = (TextView) root.findViewById(R.id.forum_replies);
        ivForumLikes = (ImageView) root.findViewById(R.id.iv_forum_likes);
        tvForumLikes = (TextView) root.findViewById(R.id.forum_likes);

        // A ViewStub can be inflated only once and is then replaced in the hierarchy, so this must
        // run once per root; calling it again on the same root would not find the stub.
        ViewStub tViewStub = (ViewStub) root.findViewById(R.id.most_like_post);
        mostLikePostView = (MostLikePostView) tViewStub.inflate();
        mostLikePostView.init(context);

        ivVipIcon = (ImageView) root.findViewById(R.id.ivVipLevel);
        tvVipLevel = (TextView) root.findViewById(R.id.tvVipLevel);
        vBottomLine = root.findViewById(R.id.vBottomLine);
    }

    /**
     * Every branch below sets visibility in both directions because row views are reused, so a
     * GONE left from a previous item would otherwise carry over.
     */
    void dealCommonViews(final Context context, final CircleRecommendInfo info) {
        CircleTransform circleTransform = new CircleTransform(context);
        ImageUtils.loadTransformImage(ivAvatar, info.user.getAvatar(), R.drawable.avatar_placeholder, circleTransform);
        // The header, the avatar and the name each open the author's home page; only the avatar
        // click also records an analytics event.
        vgHeadView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActionUtil.viewHomePage(context, info.user.getId());
            }
        });

        ivAvatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Compares simple class names to tell whether the context is BbsActivity; the
                // click counts under CLICK_FORUM there and under CLICK_SECTION for any other
                // context.
                if (context.getClass().getSimpleName().equals(BbsActivity.class.getSimpleName())) {
                    BBSMiStatInterface.recordCountEvent(Analytics.Category.PERSONAL_HOMEPAGE, Analytics.Key.CLICK_FORUM);
                } else {
                    BBSMiStatInterface.recordCountEvent(Analytics.Category.PERSONAL_HOMEPAGE, Analytics.Key.CLICK_SECTION);
                }
                ActionUtil.viewHomePage(context, info.user.getId());
            }
        });

        tvName.setText(info.user.getName());

        tvName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActionUtil.viewHomePage(v.getContext(), info.user.getId());
            }
        });

        // The stored times are seconds; the 1000L literal makes the product a long, so a value
        // such as 1500000000 becomes 1500000000000 milliseconds without overflowing int.
        if ("dateline".equals(mSortType)) {
            tvForumDateline.setText(FormatUtil.formateRelativeTime(context, info.dateline * 1000L));
        } else {
            tvForumDateline.setText(FormatUtil.formateRelativeTime(context, info.lastpost * 1000L));
        }

        if (mIsHideCircleType || info.circle == null || TextUtils.isEmpty(info.circle.getName())) {
            tvCircleType.setVisibility(View.GONE);
        } else {
            tvCircleType.setVisibility(View.VISIBLE);
            tvCircleType.setText(info.circle.getName());
            // The listener captures this bind's info, so each bind replaces the previous item's
            // listener; the circle screen gets the id and name under the extras "id" and "name".
            vgTypeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent tIntent = new Intent(context, SpecificCircleActivity.class);
                    tIntent.putExtra("id", info.circle.getId());
                    tIntent.putExtra("name", info.circle.getName());
                    context.startActivity(tIntent);
                }
            });
        }

        // The hot-comment block is shown only when the item has a post with a non-empty message.
        if (info.mostLikePost == null || info.mostLikePost.getMessage() == null || info.mostLikePost.getMessage().isEmpty()) {
            mostLikePostView.setVisibility(View.GONE);
        } else {
            // The anonymous listeners below capture this final local, which shadows the field of
            // the same name.
            final MostLikePostView mostLikePostView = this.mostLikePostView;
            mostLikePostView.setVisibility(View.VISIBLE);
            mostLikePostView.setTag(info.mostLikePost);
            mostLikePostView.updateMostLikePostView(info.mostLikePost);
            mostLikePostView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //点击热评进入帖子并跳到评论区
                    Bundle tExtra = new Bundle();
                    tExtra.putBoolean("jump_hot_comment", true);
                    ActionUtil.viewUrl(context, info.url, 0, true, tExtra);
                }
            });

            mostLikePostView.getLikePostView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The like button does nothing without a callback. The post's state and count
                    // are flipped first, so isLiked() passed to the callback already holds the new
                    // state: an unliked post with 5 likes becomes liked with 6, and the callback
                    // receives true.
                    if (mCallback != null) {
                        updateMostLikePostView(mostLikePostView, info.mostLikePost);
                        mCallback.onLikeBtnClick(info.mostLikePost.tid, info.mostLikePost.pid, info.mostLikePost.isLiked());
                    }
                }
            });
        }

        if (info.hideBottomLine) {
            vBottomLine.setVisibility(View.GONE);
        } else {
            vBottomLine.setVisibility(View.VISIBLE);
        }

        // Clears any selected state left on the reused label.
        tvCircleType.setSelected(false);
        tvForumTitle.setText(info.title);
        if (TextUtils.isEmpty(info.reply)) {
            tvForumSummary.setVisibility(View.GONE);
        } else {
            tvForumSummary.setVisibility(View.VISIBLE);
            tvForumSummary.setText(info.reply);
        }

        // Counts arrive as strings; an empty value or exactly "0" hides both icon and text, and
        // any other string is shown as given.
        if (StringUtils.isEmpty(info.views) || "0".equals(info.views)) {
            ivForumViews.setVisibility(View.GONE);
            tvForumViews.setVisibility(View.GONE);
        } else {
            ivForumViews.setVisibility(View.VISIBLE);
            tvForumViews.setVisibility(View.VISIBLE);
            tvForumViews.setText(info.views);
        }

        if (StringUtils.isEmpty(info.replies) || "0".equals(info.replies)) {
            ivForumReplies.setVisibility(View.GONE);
            tvForumReplies.setVisibility(View.GONE);
        } else {
            ivForumReplies.setVisibility(View.VISIBLE);
            tvForumReplies.setVisibility(View.VISIBLE);
            tvForumReplies.setText(info.replies);
        }

        if (StringUtils.isEmpty(info.likes) || "0".equals(info.likes)) {
            ivForumLikes.setVisibility(View.GONE);
            tvForumLikes.setVisibility(View.GONE);
        } else {
            ivForumLikes.setVisibility(View.VISIBLE);
            tvForumLikes.setVisibility(View.VISIBLE);
            tvForumLikes.setText(info.likes);
        }

        setVipLevel(info.user.getLevel());
    }

    /**
     * Flips the like flag in place, stored as "1" or "0", and moves the count by one without going
     * below zero: liked with 3 likes becomes unliked with 2, liked with 0 becomes unliked with 0.
     * The view is refreshed only while attached to a window; the post object keeps the new state
     * either way, so the next bind shows it.
     */
    public void updateMostLikePostView(MostLikePostView mostLikePostView, MostLikePost tPost) {
        if (tPost != null) {
            boolean tIsLike = !tPost.isLiked();
            tPost.isLiked = tIsLike ? "1" : "0";
            tPost.likes = tIsLike ? tPost.getLikes() + 1 : (tPost.likes - 1 >= 0 ? tPost.likes - 1 : 0);
            if (mostLikePostView.isAttachedToWindow()) {
                mostLikePostView.updateLikeStatus(tIsLike, tPost.likes);
            }
        }
    }

    /**
     * Levels below 1 hide the badge. For a shown badge, the icon gets bottom padding equal to the
     * name's height minus its baseline, for example height 60 and baseline 48 give padding 12, so
     * the icon's bottom lines up with the text baseline.
     */
    private void setVipLevel(int vipLevel) {
        if (vipLevel < 1) {
            ivVipIcon.setVisibility(View.GONE);
            tvVipLevel.setVisibility(View.GONE);
        } else {
            tvVipLevel.setText(String.valueOf(vipLevel));
            ivVipIcon.setVisibility(View.VISIBLE);
            tvVipLevel.setVisibility(View.VISIBLE);
            // The measurement is posted so it runs after layout, when height and baseline are
            // known, and the padding is saved in the icon's tag so it is done once per holder; if
            // either value is not yet positive, the tag stays null and the next bind tries again.
            if (ivVipIcon.getTag() == null) {
                tvVipLevel.post(new Runnable() {
                    @Override
                    public void run() {
                        int tBaseline = tvName.getBaseline();
                        int tHeight = tvName.getHeight();
                        int tPaddingBottom = tHeight - tBaseline;
                        if (tBaseline > 0 && tPaddingBottom > 0) {
                            ivVipIcon.setPadding(0, 0, 0, tPaddingBottom);
                            ivVipIcon.setTag(tPaddingBottom);
                        }
                    }
                });
            }
        }
    }

}
