/*
 * Turns rows of a recommendation cursor into list items of four layouts: a large picture, one
 * small picture, a strip of two or three pictures, or an ad slot. Each row is wrapped in
 * IndexRecommendInfo and its ad type and image field decide the layout; both newView and bindView
 * repeat that decision on the same row. newView inflates the layout once and caches its child
 * views in a holder kept as the view's tag. bindView reads that holder back and fills it, so it
 * depends on the list reusing a row view only for rows of the same type.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.miui.miuibbs.R;
import com.miui.miuibbs.provider.IndexRecommendInfo;
import com.miui.miuibbs.util.ImageUtils;
import com.miui.miuibbs.util.PreferencesUtil;
import com.miui.miuibbs.widget.AdView;

/**
 * Rows with an ad type go to the ad slot. Otherwise the image field is read as either "@" followed
 * by one address, or one or more addresses joined by CR LF pairs.
 */
public class IndexRecommendAdapter extends CursorAdapter {

    /**
     * The adapter starts with no cursor and shows nothing until one is swapped in. Flags 0 means
     * it does not register a content observer, so changed data shows only once a new cursor is
     * given to it.
     */
    public IndexRecommendAdapter(Context context) {
        super(context, null, 0);
    }

    /**
     * The four type values run 0 to 3 with no gaps, as the list requires every value from
     * getItemViewType to lie below getViewTypeCount. TYPE_COUNT is therefore 4.
     */
    private static final int BIG_PICTURE_TYPE = 0;
    private static final int ONE_PICTURE_TYPE = 1;
    private static final int MORE_PICTURE_TYPE = 2;
    public static final int AD_TYPE = MORE_PICTURE_TYPE + 1;
    private static final int TYPE_COUNT = AD_TYPE + 1;

    @Override
    public int getViewTypeCount() {
        return TYPE_COUNT;
    }

    private int getItemViewType(Cursor cursor) {
        IndexRecommendInfo indexRecommendInfo = new IndexRecommendInfo(cursor);
        // an image value starting with "@" marks a single small picture
        int type = ONE_PICTURE_TYPE;
        if(indexRecommendInfo.getAdType() != null) {
            type = AD_TYPE;
        } else {
            if (!indexRecommendInfo.getImage().startsWith("@")) {
                // The regex splits on each CR LF pair, and split drops trailing empty parts. So
                // "x\r\n" yields one part and stays a big picture, while "\r\nx" yields an empty
                // first part and the address, and counts as more pictures.
                if (indexRecommendInfo.getImage().split("\\r\\n").length > 1) {
                    type = MORE_PICTURE_TYPE;
                } else {
                    type = BIG_PICTURE_TYPE;
                }
            }
        }
        return type;
    }

    @Override
    public int getItemViewType(int position) {
        // CursorAdapter.getItem moves the shared cursor to this position and returns it, so the
        // overload below reads that row.
        Cursor cursor = (Cursor) getItem(position);
        return getItemViewType(cursor);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        int type = getItemViewType(cursor);
        View view = null;
        switch (type){
            case BIG_PICTURE_TYPE:
                view = LayoutInflater.from(context).inflate(R.layout.item_recommend_big_picture, parent, false);
                ViewHolderBigPicture viewHolderBigPicture = new ViewHolderBigPicture();
                viewHolderBigPicture.forumTitle = (TextView) view.findViewById(R.id.forum_title);
                viewHolderBigPicture.forumSummary = (TextView) view.findViewById(R.id.forum_summary);
                viewHolderBigPicture.forumImage = (ImageView) view.findViewById(R.id.forum_image);
                viewHolderBigPicture.forumType = (TextView) view.findViewById(R.id.forum_type);
                viewHolderBigPicture.linearLayout = (LinearLayout) view.findViewById(R.id.forum_info);
                viewHolderBigPicture.forumAuthorName = (TextView) view.findViewById(R.id.forum_author_name);
                viewHolderBigPicture.forumViews = (TextView) view.findViewById(R.id.forum_views);
                viewHolderBigPicture.forumReplies = (TextView) view.findViewById(R.id.forum_replies);
                view.setTag(viewHolderBigPicture);
                break;
            case ONE_PICTURE_TYPE:
                view = LayoutInflater.from(context).inflate(R.layout.item_recommend_one_picture, parent, false);
                ViewHolderOnePicture viewHolderOnePicture = new ViewHolderOnePicture();
                viewHolderOnePicture.forumTitle = (TextView) view.findViewById(R.id.forum_title);
                viewHolderOnePicture.forumImage = (ImageView) view.findViewById(R.id.forum_image);
                viewHolderOnePicture.forumType = (TextView) view.findViewById(R.id.forum_type);
                viewHolderOnePicture.linearLayout = (LinearLayout) view.findViewById(R.id.forum_info);
                viewHolderOnePicture.forumAuthorName = (TextView) view.findViewById(R.id.forum_author_name);
                viewHolderOnePicture.forumViews = (TextView) view.findViewById(R.id.forum_views);
                viewHolderOnePicture.forumReplies = (TextView) view.findViewById(R.id.forum_replies);
                view.setTag(viewHolderOnePicture);
                break;
            case MORE_PICTURE_TYPE:
                view = LayoutInflater.from(context).inflate(R.layout.item_recommend_more_picture, parent, false);
                ViewHolderMorePicture viewHolderMorePicture = new ViewHolderMorePicture();
                viewHolderMorePicture.forumTitle = (TextView) view.findViewById(R.id.forum_title);
                viewHolderMorePicture.forumSummary = (TextView) view.findViewById(R.id.forum_summary);
                viewHolderMorePicture.forumImageOne = (ImageView) view.findViewById(R.id.forum_image_one);
                viewHolderMorePicture.forumImageTwo = (ImageView) view.findViewById(R.id.forum_image_two);
                viewHolderMorePicture.forumImageThree = (ImageView) view.findViewById(R.id.forum_image_three);
                viewHolderMorePicture.forumType = (TextView) view.findViewById(R.id.forum_type);
                viewHolderMorePicture.linearLayout = (LinearLayout) view.findViewById(R.id.forum_info);
                viewHolderMorePicture.forumAuthorName = (TextView) view.findViewById(R.id.forum_author_name);
                viewHolderMorePicture.forumViews = (TextView) view.findViewById(R.id.forum_views);
                viewHolderMorePicture.forumReplies = (TextView) view.findViewById(R.id.forum_replies);
                view.setTag(viewHolderMorePicture);
                break;
            // The ad layout holds a ViewStub. It is inflated into an AdView and initialised only
            // while the "enable_thread_ad" preference is on, which is its default when unset.
            // Otherwise the holder's adView stays null and bindView skips the row.
            case AD_TYPE:
                view = LayoutInflater.from(context).inflate(R.layout.item_ad, parent, false);
                ViewHolderAd viewHolderAd = new ViewHolderAd();
                ViewStub adViewStub = (ViewStub) view.findViewById(R.id.ad_layout);
                if (PreferencesUtil.getDefaultPreferences(mContext).getBoolean("enable_thread_ad", true)
                        && !"default channel".equals("english")) {
                    viewHolderAd.adView = (AdView) adViewStub.inflate();
                    viewHolderAd.adView.init();
                }
                view.setTag(viewHolderAd);
                break;
            default:
                break;
        }
        return view;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        IndexRecommendInfo indexRecommendInfo = new IndexRecommendInfo(cursor);
        int type = getItemViewType(cursor);
        switch (type){
            case BIG_PICTURE_TYPE:
                ViewHolderBigPicture viewHolderBigPicture = (ViewHolderBigPicture) view.getTag();
                viewHolderBigPicture.forumTitle.setText(indexRecommendInfo.getName());
                if(TextUtils.isEmpty(indexRecommendInfo.getSummary())){
                    viewHolderBigPicture.forumSummary.setVisibility(View.GONE);
                }else {
                    viewHolderBigPicture.forumSummary.setVisibility(View.VISIBLE);
                    viewHolderBigPicture.forumSummary.setText(indexRecommendInfo.getSummary());
                }
                ImageUtils.loadImage(viewHolderBigPicture.forumImage, indexRecommendInfo.getImage(),
                        R.drawable.solid_gray_line);
                // Each link in the chain of thread, stamp and stamp name can be missing. The label
                // is shown only when all three are present and the name is not empty.
                if (indexRecommendInfo.getThread() == null || indexRecommendInfo.getThread().getStamp() == null
                        || TextUtils.isEmpty(indexRecommendInfo.getThread().getStamp().getName())) {
                    viewHolderBigPicture.forumType.setVisibility(View.GONE);
                } else {
                    viewHolderBigPicture.forumType.setVisibility(View.VISIBLE);
                    viewHolderBigPicture.forumType.setText(indexRecommendInfo.getThread().getStamp().getName());
                }
                // The author line groups the author, view count and reply count. All three are
                // written only when an author name exists, and the whole group is hidden
                // otherwise.
                if(TextUtils.isEmpty(indexRecommendInfo.getAuthorName())){
                    viewHolderBigPicture.linearLayout.setVisibility(View.GONE);
                }else {
                    viewHolderBigPicture.linearLayout.setVisibility(View.VISIBLE);
                    viewHolderBigPicture.forumAuthorName.setText(indexRecommendInfo.getAuthorName());
                    viewHolderBigPicture.forumViews.setText(indexRecommendInfo.getViews());
                    viewHolderBigPicture.forumReplies.setText(indexRecommendInfo.getReplies());
                }
                break;
            case ONE_PICTURE_TYPE:
                ViewHolderOnePicture viewHolderOnePicture = (ViewHolderOnePicture) view.getTag();
                viewHolderOnePicture.forumTitle.setText(indexRecommendInfo.getName());
                // Drops the leading "@" that chose this type, so only the address is loaded. For
                // example, "@x" loads "x".
                ImageUtils.loadImage(viewHolderOnePicture.forumImage, indexRecommendInfo.getImage().substring(1),
                        R.drawable.solid_gray_line);
                if (indexRecommendInfo.getThread() == null || indexRecommendInfo.getThread().getStamp() == null
                        || TextUtils.isEmpty(indexRecommendInfo.getThread().getStamp().getName())) {
                    viewHolderOnePicture.forumType.setVisibility(View.GONE);
                } else {
                    viewHolderOnePicture.forumType.setVisibility(View.VISIBLE);
                    viewHolderOnePicture.forumType.setText(indexRecommendInfo.getThread().getStamp().getName());
                }
                if(TextUtils.isEmpty(indexRecommendInfo.getAuthorName())) {
                    viewHolderOnePicture.linearLayout.setVisibility(View.GONE);
                }else {
                    viewHolderOnePicture.linearLayout.setVisibility(View.VISIBLE);
                    viewHolderOnePicture.forumAuthorName.setText(indexRecommendInfo.getAuthorName());
                    viewHolderOnePicture.forumViews.setText(indexRecommendInfo.getViews());
                    viewHolderOnePicture.forumReplies.setText(indexRecommendInfo.getReplies());
                }
                break;
            case MORE_PICTURE_TYPE:
                ViewHolderMorePicture viewHolderMorePicture = (ViewHolderMorePicture) view.getTag();
                viewHolderMorePicture.forumTitle.setText(indexRecommendInfo.getName());
                if(TextUtils.isEmpty(indexRecommendInfo.getSummary())){
                    viewHolderMorePicture.forumSummary.setVisibility(View.GONE);
                }else {
                    viewHolderMorePicture.forumSummary.setVisibility(View.VISIBLE);
                    viewHolderMorePicture.forumSummary.setText(indexRecommendInfo.getSummary());
                }
                // The type check has already made sure there are at least two parts, so reading
                // parts 0 and 1 stays within bounds. Any part beyond the third is ignored.
                String[] strings = indexRecommendInfo.getImage().split("\\r\\n");
                ImageUtils.loadImage(viewHolderMorePicture.forumImageOne, strings[0], R.drawable.solid_gray_line);
                ImageUtils.loadImage(viewHolderMorePicture.forumImageTwo, strings[1], R.drawable.solid_gray_line);
                // The third image is hidden first and shown again only when a third part exists.
                // Without this, a recycled three-image view would keep its old third picture for a
                // row that has two.
                viewHolderMorePicture.forumImageThree.setVisibility(View.GONE);
                if(strings.length > 2){
                    viewHolderMorePicture.forumImageThree.setVisibility(View.VISIBLE);
                    ImageUtils.loadImage(viewHolderMorePicture.forumImageThree, strings[2], R.drawable.solid_gray_line);
                }
                if (indexRecommendInfo.getThread() == null||indexRecommendInfo.getThread().getStamp() == null
                        || TextUtils.isEmpty(indexRecommendInfo.getThread().getStamp().getName())) {
                    viewHolderMorePicture.forumType.setVisibility(View.GONE);
                } else {
                    viewHolderMorePicture.forumType.setVisibility(View.VISIBLE);
                    viewHolderMorePicture.forumType.setText(indexRecommendInfo.getThread().getStamp().getName());
                }
                if(TextUtils.isEmpty(indexRecommendInfo.getAuthorName())) {
                    viewHolderMorePicture.linearLayout.setVisibility(View.GONE);
                }else {
                    viewHolderMorePicture.linearLayout.setVisibility(View.VISIBLE);
                    viewHolderMorePicture.forumAuthorName.setText(indexRecommendInfo.getAuthorName());
                    viewHolderMorePicture.forumViews.setText(indexRecommendInfo.getViews());
                    viewHolderMorePicture.forumReplies.setText(indexRecommendInfo.getReplies());
                }
                break;
            case AD_TYPE:
                // The same preference check as in newView, plus a null test on adView. That test
                // covers a view inflated while the preference was off but bound after it was
                // turned on. The row's ad type is passed on, and the two other arguments are null.
                ViewHolderAd viewHolderAd = (ViewHolderAd) view.getTag();
                if (PreferencesUtil.getDefaultPreferences(mContext).getBoolean("enable_thread_ad", true)
                        && !"default channel".equals("english") && viewHolderAd.adView != null) {
                    viewHolderAd.adView.update(indexRecommendInfo.getAdType(), null, null);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Caches the child views of the big picture layout so that binding does not look them up
     * again. Unlike the one picture holder, it also holds a summary view.
     */
    private class ViewHolderBigPicture {
        private TextView forumTitle;
        private TextView forumSummary;
        private ImageView forumImage;
        private TextView forumType;
        private TextView forumAuthorName;
        private TextView forumViews;
        private TextView forumReplies;
        private LinearLayout linearLayout;
    }

    /**
     * Holds only a title, one image, the stamp label and the author group, since this layout has
     * no summary.
     */
    private class ViewHolderOnePicture {
        private TextView forumTitle;
        private ImageView forumImage;
        private TextView forumType;
        private TextView forumAuthorName;
        private TextView forumViews;
        private TextView forumReplies;
        private LinearLayout linearLayout;
    }

    /**
     * Holds three image slots. The first two are always filled, and the third is used only when
     * the image field has a third address.
     */
    private class ViewHolderMorePicture {
        private TextView forumTitle;
        private TextView forumSummary;
        private ImageView forumImageOne;
        private ImageView forumImageTwo;
        private ImageView forumImageThree;
        private TextView forumType;
        private LinearLayout linearLayout;
        private TextView forumAuthorName;
        private TextView forumViews;
        private TextView forumReplies;
    }

    /**
     * adView is null whenever the ad stub was not inflated in newView.
     */
    private class ViewHolderAd {
        private AdView adView;
    }
}
