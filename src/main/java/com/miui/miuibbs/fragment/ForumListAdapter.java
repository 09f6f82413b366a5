/*
 * Shows a list of forum threads backed by a cursor, picking one of five row layouts for each row:
 * advertisement, vote, or a thread with zero, one or several pictures. getItemViewType classifies
 * a row by building a ForumRecommendInfo from the cursor. newView inflates the layout for that
 * class and stores a matching holder in the view's tag. bindView classifies the row again, reads
 * the holder back from the tag and fills it: avatar, author, section, title, summary, stamp,
 * relative time and counters, plus click listeners that record an analytics event before opening a
 * home page or section URL.
 */
package com.miui.miuibbs.fragment;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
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

/**
 * A CursorAdapter whose view type and layout both come from the same classification. Because of
 * this, a recycled row always carries the holder class that bindView casts its tag to.
 */
public class ForumListAdapter extends CursorAdapter{
    /**
     * Type codes are 0 to 4 with no gaps, as the ListView recycler needs. Each one selects a
     * layout in newView and a branch in bindView.
     */
    private static final int NONE_PICTURE_TYPE = 0;
    private static final int ONE_PICTURE_TYPE = 1;
    private static final int MORE_PICTURE_TYPE = 2;
    private static final int VOTE_TYPE = 3;
    private static final int AD_TYPE = 4;
    /**
     * Must stay one more than the largest type code. A new type needs a new code below this value,
     * and this value must grow with it, or the recycler may index out of range.
     */
    private static final int TYPE_COUNT = 5;
    /**
     * Starts with no cursor and flags 0, so the adapter registers no content observer and does not
     * requery. A cursor has to be supplied later, through swapCursor or changeCursor, before any
     * rows appear.
     */
    public ForumListAdapter(Context context) {
        super(context, null, 0);
    }

    /**
     * Tells the ListView how many recycle pools to keep: one per layout, so a convertView is only
     * reused for a row of the same type.
     */
    @Override
    public int getViewTypeCount() {
        return TYPE_COUNT;
    }

    /**
     * Decides the layout for the row the cursor currently points at, checking in a fixed order. An
     * ad type wins first, then a non-empty voters value, then the number of image URLs in the
     * first post. For example, adType null, voters "" and three image URLs gives
     * MORE_PICTURE_TYPE. The same data with one URL gives ONE_PICTURE_TYPE.
     */
    private int getItemViewType(Cursor cursor) {
        // Default covers exactly one image URL, the only count the branches below leave unchanged.
        int type = ONE_PICTURE_TYPE;
        ForumRecommendInfo forumRecommendInfo = new ForumRecommendInfo(cursor);
        FirstPost firstPost = forumRecommendInfo.getFirstPost();
        // Checked before the vote and picture tests, so an ad row is never classified by its first
        // post.
        if (forumRecommendInfo.getAdType() != null) {
            type = AD_TYPE;
        } else if (!TextUtils.isEmpty(forumRecommendInfo.getVoters())) {
            type = VOTE_TYPE;
        } else if (firstPost.getImgUrls().length==0) {
            type = NONE_PICTURE_TYPE;
        } else if (firstPost.getImgUrls().length != 1) {
            type = MORE_PICTURE_TYPE;
        }
        return type;
    }

    /**
     * Public overload used by ListView. It moves the cursor to the position and delegates, so it
     * agrees with the type newView and bindView compute from the same cursor row.
     */
    @Override
    public int getItemViewType(int position) {
        // CursorAdapter.getItem positions the shared cursor on this row and returns that cursor,
        // which the private overload then reads.
        Cursor cursor = (Cursor) getItem(position);
        return getItemViewType(cursor);
    }

    /**
     * Called only when no recycled view of this type exists. It inflates the layout, looks up each
     * child once and keeps them in a type-specific holder, so bindView avoids findViewById.
     */
    @Override
    public View newView(final Context context, Cursor cursor, ViewGroup parent) {
        int type = getItemViewType(cursor);
        View view = null;
        switch (type) {
            case AD_TYPE:
                view = LayoutInflater.from(context).inflate(R.layout.item_ad, parent, false);
                ViewHolderAd holderAd = new ViewHolderAd();
                // The ad layout sits behind a ViewStub. It is inflated only when the condition
                // below holds, so rows without an ad view stay light.
                ViewStub adContainer = (ViewStub) view.findViewById(R.id.ad_layout);
                // enable_thread_ad defaults to true when the preference was never written. When
                // the whole condition is false, holderAd.adView stays null.
                if (PreferencesUtil.getDefaultPreferences(mContext).getBoolean(
                    "enable_thread_ad", true)
                    && !"default channel".equals("english")) {
                    holderAd.adView = (AdView) adContainer.inflate();
                    // init runs once per inflated ad view. Later rows that recycle this view only
                    // call update from bindView.
                    holderAd.adView.init();
                }
                // The holder is stored even when adView is null, so the cast in bindView always
                // succeeds and the null check there decides whether anything is shown.
                view.setTag(holderAd);
                break;
            case VOTE_TYPE:
                // The vote layout has the same children as the no-picture layout plus
                // voter_numbers.
                view = LayoutInflater.from(context).inflate(R.layout.item_forum_vote, parent, false);
                ViewHolderVote viewHolderVote = new ViewHolderVote();
                viewHolderVote.avatar = (ImageView) view.findViewById(R.id.avatar);
                viewHolderVote.name = (TextView) view.findViewById(R.id.name);
                viewHolderVote.group = (TextView) view.findViewById(R.id.group);
                viewHolderVote.forumName = (TextView) view.findViewById(R.id.forum_name);
                viewHolderVote.forumTitle = (TextView) view.findViewById(R.id.forum_title);
                viewHolderVote.forumSummary = (TextView) view.findViewById(R.id.forum_summary);
                viewHolderVote.forumType = (TextView) view.findViewById(R.id.forum_type);
                viewHolderVote.forumDateline = (TextView) view.findViewById(R.id.dateline);
                viewHolderVote.forumViews = (TextView) view.findViewById(R.id.forum_views);
                viewHolderVote.forumReplies = (TextView) view.findViewById(R.id.forum_replies);
                viewHolderVote.voterNumber = (TextView) view.findViewById(R.id.voter_numbers);
                view.setTag(viewHolderVote);
                break;
            case NONE_PICTURE_TYPE:
                view = LayoutInflater.from(context).inflate(R.layout.item_forum_none_picture, parent, false);
                ViewHolderNonePicture viewHolderNonePicture = new ViewHolderNonePicture();
                viewHolderNonePicture.avatar = (ImageView) view.findViewById(R.id.avatar);
                viewHolderNonePicture.name = (TextView) view.findViewById(R.id.name);
                viewHolderNonePicture.group = (TextView) view.findViewById(R.id.group);
                viewHolderNonePicture.forumName = (TextView) view.findViewById(R.id.forum_name);
                viewHolderNonePicture.forumTitle = (TextView) view.findViewById(R.id.forum_title);
                viewHolderNonePicture.forumSummary = (TextView) view.findViewById(R.id.forum_summary);
                viewHolderNonePicture.forumType = (TextView) view.findViewById(R.id.forum_type);
                viewHolderNonePicture.forumDateline = (TextView) view.findViewById(R.id.dateline);
                viewHolderNonePicture.forumViews = (TextView) view.findViewById(R.id.forum_views);
                viewHolderNonePicture.forumReplies = (TextView) view.findViewById(R.id.forum_replies);
                view.setTag(viewHolderNonePicture);
                break;
            case ONE_PICTURE_TYPE:
                view = LayoutInflater.from(context).inflate(R.layout.item_forum_one_picture, parent, false);
                ViewHolderOnePicture viewHolderOnePicture = new ViewHolderOnePicture();
                viewHolderOnePicture.avatar = (ImageView) view.findViewById(R.id.avatar);
                viewHolderOnePicture.name = (TextView) view.findViewById(R.id.name);
                viewHolderOnePicture.group = (TextView) view.findViewById(R.id.group);
                viewHolderOnePicture.forumName = (TextView) view.findViewById(R.id.forum_name);
                viewHolderOnePicture.forumTitle = (TextView) view.findViewById(R.id.forum_title);
                viewHolderOnePicture.forumSummary = (TextView) view.findViewById(R.id.forum_summary);
                // The only child that sets the one-picture holder apart from the no-picture
                // holder.
                viewHolderOnePicture.singleImageView = (ImageView) view.findViewById(R.id.single_image);
                viewHolderOnePicture.forumType = (TextView) view.findViewById(R.id.forum_type);
                viewHolderOnePicture.forumDateline = (TextView) view.findViewById(R.id.dateline);
                viewHolderOnePicture.forumViews = (TextView) view.findViewById(R.id.forum_views);
                viewHolderOnePicture.forumReplies = (TextView) view.findViewById(R.id.forum_replies);
                view.setTag(viewHolderOnePicture);
                break;
            case MORE_PICTURE_TYPE:
                view = LayoutInflater.from(context).inflate(R.layout.item_forum_more_picture, parent, false);
                ViewHolderMorePicture viewHolderMorePicture = new ViewHolderMorePicture();
                viewHolderMorePicture.avatar = (ImageView) view.findViewById(R.id.avatar);
                viewHolderMorePicture.name = (TextView) view.findViewById(R.id.name);
                viewHolderMorePicture.group = (TextView) view.findViewById(R.id.group);
                viewHolderMorePicture.forumName = (TextView) view.findViewById(R.id.forum_name);
                viewHolderMorePicture.forumTitle = (TextView) view.findViewById(R.id.forum_title);
                viewHolderMorePicture.forumSummary = (TextView) view.findViewById(R.id.forum_summary);
                // Three fixed image slots. bindView fills two or three of them depending on how
                // many URLs the first post has.
                viewHolderMorePicture.forumImageOne = (ImageView) view.findViewById(R.id.forum_image_one);
                viewHolderMorePicture.forumImageTwo = (ImageView) view.findViewById(R.id.forum_image_two);
                viewHolderMorePicture.forumImageThree = (ImageView) view.findViewById(R.id.forum_image_three);
                viewHolderMorePicture.forumType = (TextView) view.findViewById(R.id.forum_type);
                viewHolderMorePicture.forumDateline = (TextView) view.findViewById(R.id.dateline);
                viewHolderMorePicture.forumViews = (TextView) view.findViewById(R.id.forum_views);
                viewHolderMorePicture.forumReplies = (TextView) view.findViewById(R.id.forum_replies);
                view.setTag(viewHolderMorePicture);
                break;
        }
        return view;
    }

    /**
     * Fills a view that is new or recycled. The tag cast is valid because the type is recomputed
     * from this cursor row, and that recomputed type always matches the layout newView built.
     * Every visibility and listener is set on both branches, since a recycled view keeps whatever
     * state the previous row left.
     */
    @Override
    public void bindView(final View view, final Context context, final Cursor cursor) {
        // Created once per bind and captured by the click listeners below, so a click acts on the
        // row bound most recently to this view.
        final ForumRecommendInfo forumRecommendInfo = new ForumRecommendInfo(cursor);
        int type = getItemViewType(cursor);
        // Passed to every avatar load so avatars are drawn as circles.
        CircleTransform circleTransform = new CircleTransform(context);
        switch (type) {
            case AD_TYPE:
                ViewHolderAd holderAd = (ViewHolderAd) view.getTag();
                // Repeats the inflate condition from newView and also requires adView to be
                // non-null. If the preference changed after the view was created, a view without
                // an inflated stub is simply left as it is.
                if (PreferencesUtil.getDefaultPreferences(mContext).getBoolean(
                        "enable_thread_ad", true)
                        && !"default channel".equals("english") && holderAd.adView != null) {
                    holderAd.adView.update(forumRecommendInfo.getAdType(), null, null);
                }
                break;
            case VOTE_TYPE:
                ViewHolderVote holderViewVote = (ViewHolderVote) view.getTag();
                // voter_numbers is a format string; the voters value is substituted into it.
                holderViewVote.voterNumber.setText(mContext.getString(R.string.voter_numbers, forumRecommendInfo.getVoters()));
                // Placeholder resource 0 is passed for the avatar, unlike the gray drawable used
                // for post images.
                ImageUtils.loadTransformImage(holderViewVote.avatar, forumRecommendInfo.getUser().getAvatar(), 0, circleTransform);
                // Setting a new listener on each bind replaces the previous row's listener on a
                // recycled view.
                holderViewVote.avatar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The analytics key depends on the hosting context. It is CLICK_FORUM when
                        // the adapter's context is a BbsActivity, matched by simple class name,
                        // and CLICK_SECTION otherwise.
                        if (mContext.getClass().getSimpleName().equals(BbsActivity.class.getSimpleName())) {
                            MiStatInterface.recordCountEvent(Analytics.Category.PERSONAL_HOMEPAGE, Analytics.Key.CLICK_FORUM);
                        } else {
                            MiStatInterface.recordCountEvent(Analytics.Category.PERSONAL_HOMEPAGE, Analytics.Key.CLICK_SECTION);
                        }
                        ActionUtil.viewHomePage(mContext, forumRecommendInfo.getUser().getId());
                    }
                });
                holderViewVote.name.setText(forumRecommendInfo.getUser().getName());
                holderViewVote.group.setText(forumRecommendInfo.getUser().getGroup().getName());
                // An empty section name hides the label. Otherwise it is made visible again,
                // because a recycled view may have been hidden by an earlier row.
                if (TextUtils.isEmpty(forumRecommendInfo.getForum().getName())) {
                    holderViewVote.forumName.setVisibility(View.GONE);
                } else {
                    holderViewVote.forumName.setVisibility(View.VISIBLE);
                    holderViewVote.forumName.setText(forumRecommendInfo.getForum().getName());
                }
                // The click is ignored when the section URL is empty, and no analytics event is
                // recorded then.
                holderViewVote.forumName.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (!TextUtils.isEmpty(forumRecommendInfo.getForum().getUrl())) {
                            MiStatInterface.recordCountEvent(Analytics.Category.FORUM, Analytics.Key.CLICK_SECTION);
                            ActionUtil.viewUrl(mContext, forumRecommendInfo.getForum().getUrl());
                        }
                    }
                });
                holderViewVote.forumTitle.setText(forumRecommendInfo.getTitle());
                // The reply text is shown as the summary line and is hidden when it is empty.
                if (TextUtils.isEmpty(forumRecommendInfo.getReply())) {
                    holderViewVote.forumSummary.setVisibility(View.GONE);
                } else {
                    holderViewVote.forumSummary.setVisibility(View.VISIBLE);
                    holderViewVote.forumSummary.setText(forumRecommendInfo.getReply());
                }
                // The stamp label is hidden when the stamp is missing or unnamed; the null check
                // comes first so getName is never called on null.
                if (forumRecommendInfo.getStamp() == null
                        || TextUtils.isEmpty(forumRecommendInfo.getStamp().getName())) {
                    holderViewVote.forumType.setVisibility(View.GONE);
                } else {
                    holderViewVote.forumType.setVisibility(View.VISIBLE);
                    holderViewVote.forumType.setText(forumRecommendInfo.getStamp().getName());
                }
                // lastpost is in seconds and is converted to milliseconds. The long literal keeps
                // the product in long arithmetic, so 1,500,000,000 becomes 1,500,000,000,000
                // without int overflow.
                holderViewVote.forumDateline.setText(FormatUtil.formateRelativeTime(
                        mContext, forumRecommendInfo.getLastpost() * 1000L));
                holderViewVote.forumViews.setText(forumRecommendInfo.getViews());
                holderViewVote.forumReplies.setText(forumRecommendInfo.getReplies());
                break;
            case NONE_PICTURE_TYPE:
                ViewHolderNonePicture holderViewNonePicture = (ViewHolderNonePicture) view.getTag();
                // The no-picture branch repeats the vote branch field for field, minus the voter
                // count.
                ImageUtils.loadTransformImage(holderViewNonePicture.avatar, forumRecommendInfo.getUser().getAvatar(), 0, circleTransform);
                holderViewNonePicture.avatar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (mContext.getClass().getSimpleName().equals(BbsActivity.class.getSimpleName())) {
                            MiStatInterface.recordCountEvent(Analytics.Category.PERSONAL_HOMEPAGE, Analytics.Key.CLICK_FORUM);
                        } else {
                            MiStatInterface.recordCountEvent(Analytics.Category.PERSONAL_HOMEPAGE, Analytics.Key.CLICK_SECTION);
                        }
                        ActionUtil.viewHomePage(mContext, forumRecommendInfo.getUser().getId());
                    }
                });
                holderViewNonePicture.name.setText(forumRecommendInfo.getUser().getName());
                holderViewNonePicture.group.setText(forumRecommendInfo.getUser().getGroup().getName());
                if (TextUtils.isEmpty(forumRecommendInfo.getForum().getName())) {
                    holderViewNonePicture.forumName.setVisibility(View.GONE);
                } else {
                    holderViewNonePicture.forumName.setVisibility(View.VISIBLE);
                    holderViewNonePicture.forumName.setText(forumRecommendInfo.getForum().getName());
                }
                holderViewNonePicture.forumName.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (!TextUtils.isEmpty(forumRecommendInfo.getForum().getUrl())) {
                            MiStatInterface.recordCountEvent(Analytics.Category.FORUM, Analytics.Key.CLICK_SECTION);
                            ActionUtil.viewUrl(mContext, forumRecommendInfo.getForum().getUrl());
                        }
                    }
                });
                holderViewNonePicture.forumTitle.setText(forumRecommendInfo.getTitle());
                if (TextUtils.isEmpty(forumRecommendInfo.getReply())) {
                    holderViewNonePicture.forumSummary.setVisibility(View.GONE);
                } else {
                    holderViewNonePicture.forumSummary.setVisibility(View.VISIBLE);
                    holderViewNonePicture.forumSummary.setText(forumRecommendInfo.getReply());
                }
                if (forumRecommendInfo.getStamp() == null
                        || TextUtils.isEmpty(forumRecommendInfo.getStamp().getName())) {
                    holderViewNonePicture.forumType.setVisibility(View.GONE);
                } else {
                    holderViewNonePicture.forumType.setVisibility(View.VISIBLE);
                    holderViewNonePicture.forumType.setText(forumRecommendInfo.getStamp().getName());
                }
                holderViewNonePicture.forumDateline.setText(FormatUtil.formateRelativeTime(
                        mContext, forumRecommendInfo.getLastpost() * 1000L));
                holderViewNonePicture.forumViews.setText(forumRecommendInfo.getViews());
                holderViewNonePicture.forumReplies.setText(forumRecommendInfo.getReplies());
                break;
            case ONE_PICTURE_TYPE:
                ViewHolderOnePicture holderViewOnePicture = (ViewHolderOnePicture) view.getTag();
                // Index 0 exists because this type is only chosen when the first post has exactly
                // one image URL. The gray line drawable shows while the image loads.
                ImageUtils.loadImage(holderViewOnePicture.singleImageView, forumRecommendInfo.getFirstPost().getImgUrls()[0], R.drawable.solid_gray_line);
                ImageUtils.loadTransformImage(holderViewOnePicture.avatar, forumRecommendInfo.getUser().getAvatar(), 0, circleTransform);
                holderViewOnePicture.avatar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (mContext.getClass().getSimpleName().equals(BbsActivity.class.getSimpleName())) {
                            MiStatInterface.recordCountEvent(Analytics.Category.PERSONAL_HOMEPAGE, Analytics.Key.CLICK_FORUM);
                        } else {
                            MiStatInterface.recordCountEvent(Analytics.Category.PERSONAL_HOMEPAGE, Analytics.Key.CLICK_SECTION);
                        }
                        ActionUtil.viewHomePage(mContext, forumRecommendInfo.getUser().getId());
                    }
                });
                holderViewOnePicture.name.setText(forumRecommendInfo.getUser().getName());
                holderViewOnePicture.group.setText(forumRecommendInfo.getUser().getGroup().getName());
                if (TextUtils.isEmpty(forumRecommendInfo.getForum().getName())) {
                    holderViewOnePicture.forumName.setVisibility(View.GONE);
                } else {
                    holderViewOnePicture.forumName.setVisibility(View.VISIBLE);
                    holderViewOnePicture.forumName.setText(forumRecommendInfo.getForum().getName());
                }
                holderViewOnePicture.forumName.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (!TextUtils.isEmpty(forumRecommendInfo.getForum().getUrl())) {
                            MiStatInterface.recordCountEvent(Analytics.Category.FORUM, Analytics.Key.CLICK_SECTION);
                            ActionUtil.viewUrl(mContext, forumRecommendInfo.getForum().getUrl());
                        }
                    }
                });
                holderViewOnePicture.forumTitle.setText(forumRecommendInfo.getTitle());
                if (TextUtils.isEmpty(forumRecommendInfo.getReply())) {
                    holderViewOnePicture.forumSummary.setVisibility(View.GONE);
                } else {
                    holderViewOnePicture.forumSummary.setVisibility(View.VISIBLE);
                    holderViewOnePicture.forumSummary.setText(forumRecommendInfo.getReply());
                }
                if (forumRecommendInfo.getStamp() == null
                        || TextUtils.isEmpty(forumRecommendInfo.getStamp().getName())) {
                    holderViewOnePicture.forumType.setVisibility(View.GONE);
                } else {
                    holderViewOnePicture.forumType.setVisibility(View.VISIBLE);
                    holderViewOnePicture.forumType.setText(forumRecommendInfo.getStamp().getName());
                }
                holderViewOnePicture.forumDateline.setText(FormatUtil.formateRelativeTime(
                        mContext, forumRecommendInfo.getLastpost() * 1000L));
                holderViewOnePicture.forumViews.setText(forumRecommendInfo.getViews());
                holderViewOnePicture.forumReplies.setText(forumRecommendInfo.getReplies());
                break;
            case MORE_PICTURE_TYPE:
                ViewHolderMorePicture holderViewMorePicture = (ViewHolderMorePicture) view.getTag();
                // MORE_PICTURE_TYPE guarantees at least two URLs. Exactly two fill two slots;
                // three or more fill all three, and any URLs after the third are not shown.
                if (forumRecommendInfo.getFirstPost().getImgUrls().length == 2) {
                    ImageUtils.loadImage(holderViewMorePicture.forumImageOne, forumRecommendInfo.getFirstPost().getImgUrls()[0], R.drawable.solid_gray_line);
                    ImageUtils.loadImage(holderViewMorePicture.forumImageTwo, forumRecommendInfo.getFirstPost().getImgUrls()[1], R.drawable.solid_gray_line);
                    // INVISIBLE rather than GONE keeps the third slot's space, so the first two
                    // images keep the same width as in three-image rows.
                    holderViewMorePicture.forumImageThree.setVisibility(View.INVISIBLE);
                } else {
                    ImageUtils.loadImage(holderViewMorePicture.forumImageOne, forumRecommendInfo.getFirstPost().getImgUrls()[0], R.drawable.solid_gray_line);
                    ImageUtils.loadImage(holderViewMorePicture.forumImageTwo, forumRecommendInfo.getFirstPost().getImgUrls()[1], R.drawable.solid_gray_line);
                    ImageUtils.loadImage(holderViewMorePicture.forumImageThree, forumRecommendInfo.getFirstPost().getImgUrls()[2], R.drawable.solid_gray_line);
                    // Reset to visible because this view may be recycled from a two-image row that
                    // hid the third slot.
                    holderViewMorePicture.forumImageThree.setVisibility(View.VISIBLE);
                }
                ImageUtils.loadTransformImage(holderViewMorePicture.avatar, forumRecommendInfo.getUser().getAvatar(), 0, circleTransform);
                holderViewMorePicture.avatar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (mContext.getClass().getSimpleName().equals(BbsActivity.class.getSimpleName())) {
                            MiStatInterface.recordCountEvent(Analytics.Category.PERSONAL_HOMEPAGE, Analytics.Key.CLICK_FORUM);
                        } else {
                            MiStatInterface.recordCountEvent(Analytics.Category.PERSONAL_HOMEPAGE, Analytics.Key.CLICK_SECTION);
                        }
                        ActionUtil.viewHomePage(mContext, forumRecommendInfo.getUser().getId());
                    }
                });
                holderViewMorePicture.name.setText(forumRecommendInfo.getUser().getName());
                holderViewMorePicture.group.setText(forumRecommendInfo.getUser().getGroup().getName());
                if (TextUtils.isEmpty(forumRecommendInfo.getForum().getName())) {
                    holderViewMorePicture.forumName.setVisibility(View.GONE);
                } else {
                    holderViewMorePicture.forumName.setVisibility(View.VISIBLE);
                    holderViewMorePicture.forumName.setText(forumRecommendInfo.getForum().getName());
                }
                holderViewMorePicture.forumName.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (!TextUtils.isEmpty(forumRecommendInfo.getForum().getUrl())) {
                            MiStatInterface.recordCountEvent(Analytics.Category.FORUM, Analytics.Key.CLICK_SECTION);
                            ActionUtil.viewUrl(mContext, forumRecommendInfo.getForum().getUrl());
                        }
                    }
                });
                holderViewMorePicture.forumTitle.setText(forumRecommendInfo.getTitle());
                if (TextUtils.isEmpty(forumRecommendInfo.getReply())) {
                    holderViewMorePicture.forumSummary.setVisibility(View.GONE);
                } else {
                    holderViewMorePicture.forumSummary.setVisibility(View.VISIBLE);
                    holderViewMorePicture.forumSummary.setText(forumRecommendInfo.getReply());
                }
                if (forumRecommendInfo.getStamp() == null
                        || TextUtils.isEmpty(forumRecommendInfo.getStamp().getName())) {
                    holderViewMorePicture.forumType.setVisibility(View.GONE);
                } else {
                    holderViewMorePicture.forumType.setVisibility(View.VISIBLE);
                    holderViewMorePicture.forumType.setText(forumRecommendInfo.getStamp().getName());
                }
                holderViewMorePicture.forumDateline.setText(FormatUtil.formateRelativeTime(
                        mContext, forumRecommendInfo.getLastpost() * 1000L));
                holderViewMorePicture.forumViews.setText(forumRecommendInfo.getViews());
                holderViewMorePicture.forumReplies.setText(forumRecommendInfo.getReplies());
                break;
            // Unreachable with the current classification, which only returns the five handled
            // codes.
            default:
                break;
        }
    }
    /**
     * Holders cache each layout's child views so binding avoids repeated lookups. Each one is
     * stored as the row view's tag in newView and read back in bindView.
     */
    private class ViewHolderNonePicture {
        private ImageView avatar;
        private TextView name;
        private TextView group;
        private TextView forumName;
        private TextView forumTitle;
        private TextView forumSummary;
        private TextView forumType;
        private TextView forumDateline;
        private TextView forumViews;
        private TextView forumReplies;
    }
    private class ViewHolderOnePicture {
        private ImageView avatar;
        private TextView name;
        private TextView group;
        private TextView forumName;
        private TextView forumTitle;
        private TextView forumSummary;
        private ImageView singleImageView;
        private TextView forumType;
        private TextView forumDateline;
        private TextView forumViews;
        private TextView forumReplies;
    }
    private class ViewHolderMorePicture {
        private ImageView avatar;
        private TextView name;
        private TextView group;
        private TextView forumName;
        private TextView forumTitle;
        private TextView forumSummary;
        private ImageView forumImageOne;
        private ImageView forumImageTwo;
        private ImageView forumImageThree;
        private TextView forumType;
        private TextView forumDateline;
        private TextView forumViews;
        private TextView forumReplies;
    }

    /**
     * Same fields as the no-picture holder plus the voter count label.
     */
    private class ViewHolderVote {
        private ImageView avatar;
        private TextView name;
        private TextView group;
        private TextView forumName;
        private TextView forumTitle;
        private TextView forumSummary;
        private TextView forumType;
        private TextView forumDateline;
        private TextView forumViews;
        private TextView forumReplies;
        private TextView voterNumber;
    }
    /**
     * adView is null when the ad stub was not inflated because the preference or channel condition
     * failed in newView.
     */
    private class ViewHolderAd {
        private AdView adView;
    }
}
