/*
 * Turns a list of forum recommendation entries into list rows of five layouts: ads, votes, and
 * posts with no picture, one picture or several pictures. getItemViewType picks the layout for
 * each entry. getView inflates that layout once per new row, caches its child views in a
 * ForumListViewHolder stored as the row's tag, then binds the entry's data on every call. The
 * bug-forum flag switches the post header between an author-name-only form with a fallback stamp
 * and a full header with avatar, group and forum link. Ad rows skip post binding and pass the
 * entry's ad type and forum id to an AdView.
 */
package com.miui.miuibbs.fragment;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.miui.miuibbs.R;
import com.miui.miuibbs.activity.BbsActivity;
import com.miui.miuibbs.constant.Analytics;
import com.miui.miuibbs.provider.FirstPost;
import com.miui.miuibbs.provider.ForumRecommendInfo;
import com.miui.miuibbs.util.ActionUtil;
import com.miui.miuibbs.util.FormatUtil;
import com.miui.miuibbs.util.ImageUtils;
import com.miui.miuibbs.util.PreferencesUtil;
import com.miui.miuibbs.widget.AdView;
import com.miui.miuibbs.widget.CircleTransform;
import com.xiaomi.mistatistic.sdk.MiStatInterface;

import java.util.List;

public class SectionForumListAdapter extends BaseAdapter {

    /**
     * Must match the number of distinct values getItemViewType returns (0 to 4), because the list
     * recycles rows per type index.
     */
    private static final int TYPE_COUNT = 5;
    private static final int NONE_PICTURE_TYPE = 0;
    private static final int ONE_PICTURE_TYPE = 1;
    private static final int MORE_PICTURE_TYPE = 2;
    private static final int VOTE_TYPE = 3;
    private static final int AD_TYPE = 4;

    private Context mContext;
    private LayoutInflater mInflater;
    private List<ForumRecommendInfo> mInfos;
    /**
     * Read on every getView call, so a change through setBugForum affects only rows bound
     * afterwards; rows already on screen keep their old header until they are bound again.
     */
    private Boolean mIsBugForum;

    /**
     * The list is stored as given, not copied, so getCount and getItem reflect later changes the
     * caller makes to it.
     */
    public SectionForumListAdapter(Context context, List<ForumRecommendInfo> infos, boolean isBugForum) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        mInfos = infos;
        mIsBugForum = isBugForum;
    }

    @Override
    public int getCount() {
        return mInfos.size();
    }

    @Override
    public Object getItem(int position) {
        return mInfos.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an entry's id changes whenever entries before it are
        // added or removed.
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return TYPE_COUNT;
    }

    /**
     * Checks run in priority order: a non-null ad type wins even when voters are set, then a
     * non-empty voters string, then the first post's image count. For example 0 urls gives 0, 1
     * url gives 1, and 2 or 5 urls give 2. Non-ad, non-vote entries need a non-null first post
     * here.
     */
    @Override
    public int getItemViewType(int position) {
        int type;
        ForumRecommendInfo info = mInfos.get(position);
        FirstPost post = info.getFirstPost();
        if (info.getAdType() != null) {
            type = AD_TYPE;
        } else if (!TextUtils.isEmpty(info.getVoters())) {
            type = VOTE_TYPE;
        } else if (post.getImgUrls().length == 0) {
            type = NONE_PICTURE_TYPE;
        } else if (post.getImgUrls().length == 1) {
            type = ONE_PICTURE_TYPE;
        } else {
            type = MORE_PICTURE_TYPE;
        }
        return type;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ForumRecommendInfo info = (ForumRecommendInfo) getItem(position);
        ForumListViewHolder holder;
        // A new row gets only the holder fields its type uses; the others stay null. This works
        // because the list hands back a recycled row only to a position of the same view type.
        if (convertView == null) {
            holder = new ForumListViewHolder();
            switch (getItemViewType(position)) {
            case NONE_PICTURE_TYPE: {
                convertView = mInflater.inflate(R.layout.item_forum_none_picture, parent, false);
                break;
            }
            case ONE_PICTURE_TYPE: {
                convertView = mInflater.inflate(R.layout.item_forum_one_picture, parent, false);
                holder.singleImageView = (ImageView) convertView.findViewById(R.id.single_image);
                break;
            }
            case MORE_PICTURE_TYPE: {
                convertView = mInflater.inflate(R.layout.item_forum_more_picture, parent, false);
                holder.forumImageOne = (ImageView) convertView.findViewById(R.id.forum_image_one);
                holder.forumImageTwo = (ImageView) convertView.findViewById(R.id.forum_image_two);
                holder.forumImageThree = (ImageView) convertView.findViewById(R.id.forum_image_three);
                break;
            }
            case VOTE_TYPE: {
                convertView = mInflater.inflate(R.layout.item_forum_vote, parent, false);
                holder.voterLayout = (RelativeLayout) convertView.findViewById(R.id.vote_view);
                holder.voterNumber = (TextView) convertView.findViewById(R.id.voter_numbers);
                break;
            }
            case AD_TYPE: {
                convertView = mInflater.inflate(R.layout.item_ad, parent, false);
                ViewStub adLayout = (ViewStub) convertView.findViewById(R.id.ad_layout);
                // The AdView is inflated from its ViewStub only when the enable_thread_ad
                // preference (default true) and the channel check both pass; otherwise
                // holder.adView stays null and the ad branch below skips the update.
                if (PreferencesUtil.getDefaultPreferences(mContext).getBoolean("enable_thread_ad", true) && !"default channel".equals("english")) {
                    holder.adView = (AdView) adLayout.inflate();
                    holder.adView.init();
                }
                break;
            }
            default:
                break;
            }
            // The ad layout has none of these shared post views, so they are looked up only for
            // the four post layouts.
            if (getItemViewType(position) != AD_TYPE) {
                holder.avatar = (ImageView) convertView.findViewById(R.id.avatar);
                holder.name = (TextView) convertView.findViewById(R.id.name);
                holder.group = (TextView) convertView.findViewById(R.id.group);
                holder.forumName = (TextView) convertView.findViewById(R.id.forum_name);
                holder.headView = (RelativeLayout) convertView.findViewById(R.id.head_view);
                holder.forumTitle = (TextView) convertView.findViewById(R.id.forum_title);
                holder.forumSummary = (TextView) convertView.findViewById(R.id.forum_summary);
                holder.forumType = (TextView) convertView.findViewById(R.id.forum_type);
                holder.forumDateline = (TextView) convertView.findViewById(R.id.dateline);
                holder.forumViews = (TextView) convertView.findViewById(R.id.forum_views);
                holder.forumReplies = (TextView) convertView.findViewById(R.id.forum_replies);
            }
            // Storing the holder as the tag lets recycled rows skip every findViewById call above.
            convertView.setTag(holder);
        } else {
            holder = (ForumListViewHolder) convertView.getTag();
        }
        if (getItemViewType(position) != AD_TYPE) {
            // A new transform is built on each bind but only the non-bug branch uses it, to crop
            // the avatar.
            CircleTransform circleTransform = new CircleTransform(mContext);
            FirstPost firstPost = info.getFirstPost();
            String[] images = firstPost != null ? firstPost.getImgUrls() : null;
            switch (getItemViewType(position)) {
            case ONE_PICTURE_TYPE: {
                ImageUtils.loadImage(holder.singleImageView, images[0], R.drawable.solid_gray_line);
                break;
            }
            case MORE_PICTURE_TYPE: {
                // With exactly two images the third slot is made INVISIBLE, not GONE, so it keeps
                // its space and the first two keep their widths. With three or more, only the
                // first three urls are shown. The third slot is set VISIBLE again because a
                // recycled row may have hidden it.
                if (images.length == 2) {
                    ImageUtils.loadImage(holder.forumImageOne, images[0], R.drawable.solid_gray_line);
                    ImageUtils.loadImage(holder.forumImageTwo, images[1], R.drawable.solid_gray_line);
                    holder.forumImageThree.setVisibility(View.INVISIBLE);
                } else {// three or more pictures
                    ImageUtils.loadImage(holder.forumImageOne, images[0], R.drawable.solid_gray_line);
                    ImageUtils.loadImage(holder.forumImageTwo, images[1], R.drawable.solid_gray_line);
                    ImageUtils.loadImage(holder.forumImageThree, images[2], R.drawable.solid_gray_line);
                    holder.forumImageThree.setVisibility(View.VISIBLE);
                }
                break;
            }
            case VOTE_TYPE: {
                // The voter count string is formatted into the voter_numbers resource text.
                holder.voterLayout.setVisibility(View.VISIBLE);
                holder.voterNumber.setText(mContext.getString(R.string.voter_numbers, info.getVoters()));
                break;
            }
            default:
                break;
            }
            // In bug-forum mode the avatar header is hidden and the dateline field shows the
            // author name instead. The stamp falls back to the topic_stamp_minus_1 text, and the
            // view is selected only when that fallback is showing, so a selector can style the
            // unstamped case.
            if (mIsBugForum) {
                holder.headView.setVisibility(View.GONE);
                holder.forumDateline.setText(info.getUser().getName());
                holder.forumType.setVisibility(View.VISIBLE);
                holder.forumType.setText((info.getStamp() != null) && !(TextUtils.isEmpty(info.getStamp().getName())) ? info.getStamp().getName() : mContext.getString(R.string.topic_stamp_minus_1));
                holder.forumType.setSelected(holder.forumType.getText().toString().equals(mContext.getString(R.string.topic_stamp_minus_1)));
            } else {
                holder.headView.setVisibility(View.VISIBLE);
                // Placeholder 0 passes no drawable resource to load while the avatar loads.
                ImageUtils.loadTransformImage(holder.avatar, info.getUser().getAvatar(), 0, circleTransform);
                holder.avatar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The analytics key depends on whether the context's simple class name
                        // matches BbsActivity: CLICK_FORUM if it does, CLICK_SECTION if not. The
                        // user's home page opens either way.
                        if (mContext.getClass().getSimpleName().equals(BbsActivity.class.getSimpleName())) {
                            MiStatInterface.recordCountEvent(Analytics.Category.PERSONAL_HOMEPAGE, Analytics.Key.CLICK_FORUM);
                        } else {
                            MiStatInterface.recordCountEvent(Analytics.Category.PERSONAL_HOMEPAGE, Analytics.Key.CLICK_SECTION);
                        }
                        ActionUtil.viewHomePage(mContext, info.getUser().getId());
                    }
                });
                holder.name.setText(info.getUser().getName());
                holder.group.setText(info.getUser().getGroup().getName());
                // An empty forum name hides the label. The click listener is still attached, but
                // it acts only when the forum url is non-empty.
                if (TextUtils.isEmpty(info.getForum().getName())) {
                    holder.forumName.setVisibility(View.GONE);
                } else {
                    holder.forumName.setVisibility(View.VISIBLE);
                    holder.forumName.setText(info.getForum().getName());
                }
                holder.forumName.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!TextUtils.isEmpty(info.getForum().getUrl())) {
                            MiStatInterface.recordCountEvent(Analytics.Category.FORUM, Analytics.Key.CLICK_SECTION);
                            ActionUtil.viewUrl(mContext, info.getForum().getUrl());
                        }
                    }
                });
                // The last-post value is treated as seconds and scaled to milliseconds. The 1000L
                // forces long arithmetic, so a value like 1,700,000,000 becomes 1,700,000,000,000
                // instead of overflowing int.
                holder.forumDateline.setText(FormatUtil.formateRelativeTime(mContext, info.getLastpost() * 1000L));
                //type
                if (info.getStamp() != null && !TextUtils.isEmpty(info.getStamp().getName())) {
                    holder.forumType.setVisibility(View.VISIBLE);
                    holder.forumType.setText(info.getStamp().getName());
                } else {
                    holder.forumType.setVisibility(View.GONE);
                }
                // The selected state is cleared because a row bound in bug-forum mode may have set
                // it.
                holder.forumType.setSelected(false);
            }
            holder.forumTitle.setText(info.getTitle());
            //summary
            if (TextUtils.isEmpty(info.getReply())) {
                holder.forumSummary.setVisibility(View.GONE);
            } else {
                holder.forumSummary.setVisibility(View.VISIBLE);
                holder.forumSummary.setText(info.getReply());
            }
            holder.forumViews.setText(info.getViews());
            holder.forumReplies.setText(info.getReplies());
        } else {
            // This repeats the creation check and adds a null check, because a row inflated while
            // ads were disabled has no AdView.
            if (PreferencesUtil.getDefaultPreferences(mContext).getBoolean("enable_thread_ad", true) && !"default channel".equals("english") && (holder.adView != null)) {
                holder.adView.update(info.getAdType(), null, info.getFid());
            }
        }
        return convertView;
    }

    /**
     * Returns the flag that getView reads to choose the header variant.
     */
    public Boolean getBugForum() {
        return mIsBugForum;
    }

    /**
     * Rows already on screen keep their old header until the list binds them again.
     */
    public void setBugForum(Boolean isBugForum) {
        mIsBugForum = isBugForum;
    }
}
