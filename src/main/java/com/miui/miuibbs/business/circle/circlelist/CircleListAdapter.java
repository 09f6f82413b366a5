/*
 * ListView adapter for circle posts that picks one of six row layouts per item and binds each row
 * through the holder stored in its view tag. getItemViewType decides the kind from the item's
 * fields. getView creates a row only when no recycled view is offered. It then binds either a
 * BaseItemView holder, which also gets the like callback, the hide flag and the sort type, or an
 * ItemAdView holder. Setting a new list replaces the old reference and refreshes the list.
 */
package com.miui.miuibbs.business.circle.circlelist;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.miui.miuibbs.business.circle.circlelist.itemview.BaseItemView;
import com.miui.miuibbs.business.circle.circlelist.itemview.ItemMorePictureView;
import com.miui.miuibbs.business.circle.circlelist.itemview.ItemNonePictureView;
import com.miui.miuibbs.business.circle.circlelist.itemview.ItemOnePictureView;
import com.miui.miuibbs.business.circle.circlelist.itemview.ItemRecommendView;
import com.miui.miuibbs.business.circle.circlelist.itemview.ItemVoteView;
import com.miui.miuibbs.business.maintab.fragmentpage.newindex.itemview.ItemAdView;
import com.miui.miuibbs.provider.FirstPost;
import com.miui.miuibbs.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class CircleListAdapter extends BaseAdapter {

    private Context mContext;
    /**
     * getCount and getItem treat a null list as empty.
     */
    private List<CircleRecommendInfo> mRecommendList;
    private boolean mIsHideCircleType = false;
    private String mSortType;

    public final static String TAG = CircleListAdapter.class.getSimpleName();

    public static interface Callback {
        public void onLikeBtnClick(String postId, String circleId, boolean isLike);
    }

    private Callback mCallback;

    private static final int NONE_PICTURE_TYPE = 0;
    private static final int ONE_PICTURE_TYPE = 1;
    private static final int MORE_PICTURE_TYPE = 2;
    private static final int VOTE_TYPE = 3;
    private static final int AD_TYPE = 4;
    private static final int RECOMMEND_TYPE = 5;
    /**
     * Must equal the number of type constants, 0 to 5, because the list recycles views per type
     * and getItemViewType must return a value below this count.
     */
    private static final int TYPE_COUNT = 6;

    public CircleListAdapter(Context context, Callback cb) {
        mContext = context;
        mRecommendList = new ArrayList<CircleRecommendInfo>();
        mCallback = cb;

    }

    public void setCircleRecommendInfos(List<CircleRecommendInfo> list) {
        // Keeps the caller's list itself rather than a copy, so later changes to that list show up
        // at the next refresh.
        mRecommendList = list;
        notifyDataSetChanged();
    }

    public void setSortType(String sortType) {
        this.mSortType = sortType;
    }

    public Callback getCallback() {
        return mCallback;
    }

    public void setCallback(Callback callback) {
        this.mCallback = callback;
    }

    public void hideCircleType() {
        // One-way switch: nothing resets it, and each holder picks it up only when its row is next
        // bound.
        mIsHideCircleType = true;
    }

    @Override
    public int getViewTypeCount() {
        return TYPE_COUNT;
    }

    @Override
    public int getCount() {
        return (mRecommendList != null) ? mRecommendList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return (mRecommendList != null && position >= 0 && position < mRecommendList.size())
                ? mRecommendList.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they do not follow an item when the list changes.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Checks run in priority order: ad type beats recommend type, which beats voters, and only
        // plain posts are split by image count. An item with both adType and voters set becomes
        // AD_TYPE, and a post with 3 image urls becomes MORE_PICTURE_TYPE.
        int tItemType = ONE_PICTURE_TYPE;

        CircleRecommendInfo tInfo = mRecommendList.get(position);
        FirstPost firstPost = tInfo.firstPost;

        if (StringUtils.notEmpty(tInfo.adType)) {
            tItemType = AD_TYPE;
        } else if (StringUtils.notEmpty(tInfo.recommendType)) {
            tItemType = RECOMMEND_TYPE;
        } else if (!TextUtils.isEmpty(tInfo.voters)) {
            tItemType = VOTE_TYPE;
        } else if (firstPost.getImgUrls().length == 0) {
            tItemType = NONE_PICTURE_TYPE;
        } else if (firstPost.getImgUrls().length == 1) {
            tItemType = ONE_PICTURE_TYPE;
        } else {
            tItemType = MORE_PICTURE_TYPE;
        }
        return tItemType;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int tViewItemType = getItemViewType(position);

        // A recycled convertView already matches this position's type, because getViewTypeCount
        // and getItemViewType let the list reuse views per type, so it is only rebound, not
        // recreated.
        if (convertView == null) {
            switch (tViewItemType) {
                case NONE_PICTURE_TYPE:
                    convertView = new ItemNonePictureView().newView(mContext, parent);
                    break;
                case ONE_PICTURE_TYPE:
                    convertView = new ItemOnePictureView().newView(mContext, parent);
                    break;
                case MORE_PICTURE_TYPE:
                    convertView = new ItemMorePictureView().newView(mContext, parent);
                    break;
                case VOTE_TYPE:
                    convertView = new ItemVoteView().newView(mContext, parent);
                    break;
                case AD_TYPE:
                    convertView = new ItemAdView().newView(mContext, parent);
                    break;
                case RECOMMEND_TYPE:
                    convertView = new ItemRecommendView().newView(mContext, parent);
                    break;
            }
        }


        CircleRecommendInfo tInfo = (CircleRecommendInfo) getItem(position);
        if (tInfo != null) {
            // The tag set by newView decides the binding path; a tag of neither type leaves the
            // row unbound.
            final Object tHolder = convertView.getTag();
            if (tHolder instanceof BaseItemView) {
                BaseItemView tBaseItemView = (BaseItemView) tHolder;
                // Callback, hide flag and sort type are pushed again on every bind, because a
                // recycled holder may last have served another row.
                tBaseItemView.setCallBack(mCallback);
                if (mIsHideCircleType) {
                    tBaseItemView.setHideCircleType();
                }
                tBaseItemView.setSortType(mSortType);
                tBaseItemView.bindView(mContext, tInfo);
            } else if (tHolder instanceof ItemAdView) {
                ItemAdView tBaseItemView = (ItemAdView) tHolder;
                // Ad rows need only the ad type and the item id.
                tBaseItemView.bindView(tInfo.adType, tInfo.id);
            }
        }
        return convertView;
    }

}
