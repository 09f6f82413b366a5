/*
 * Turns a list of recommended index entries into list rows with four layouts.
 * setIndexRecommendList copies the entries into the adapter's own list and asks the list to
 * redraw. getItemViewType picks a layout from each entry's ad type and image string. getView
 * builds a row of that layout only when no recycled row is passed in, then binds the entry through
 * the BaseItemView kept in the row's tag.
 */
package com.miui.miuibbs.business.maintab.fragmentpage.newindex;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.miui.miuibbs.business.maintab.fragmentpage.newindex.itemview.BaseItemView;
import com.miui.miuibbs.business.maintab.fragmentpage.newindex.itemview.ItemAdView;
import com.miui.miuibbs.business.maintab.fragmentpage.newindex.itemview.ItemMorePicsView;
import com.miui.miuibbs.business.maintab.fragmentpage.newindex.itemview.ItemOneBigPicView;
import com.miui.miuibbs.business.maintab.fragmentpage.newindex.itemview.ItemRightOnePicView;
import com.miui.miuibbs.provider.IndexRecommendInfo;
import com.miui.miuibbs.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class IndexRecommendAdapter extends BaseAdapter {
    /**
     * The adapter owns this list; the caller's entries are copied in, and the caller's list is
     * never kept.
     */
    private ArrayList<IndexRecommendInfo> mIndexRecommendList = new ArrayList<IndexRecommendInfo>();
    private Activity mActivity;

    /**
     * These values must stay within 0 to 3 to match getViewTypeCount, because the list uses them
     * as indexes into its pools of recycled views.
     */
    private static final int TYPE_AD = 0;
    private static final int TYPE_RIGHT_ONE_PICTURE = 1;
    private static final int TYPE_MORE_PICTURE = 2;
    private static final int TYPE_ONE_BIG_PICTURE = 3;

    public IndexRecommendAdapter(Activity pActivity) {
        mActivity = pActivity;
    }

    @Override
    public int getViewTypeCount() {
        return 4;
    }

    @Override
    public int getItemViewType(int position) {
        IndexRecommendInfo tIndexRecommendInfo = getItem(position);
        String tAdType = tIndexRecommendInfo.adType;
        String tImage = tIndexRecommendInfo.getImage();
        return getItemViewType(tAdType, tImage);
    }

    /**
     * A non-empty ad type always wins. Otherwise an image starting with "@" gives the
     * right-picture layout, and any other image is split on CRLF: "a.jpg\r\nb.jpg" gives two parts
     * and the multi-picture layout, while "a.jpg" gives one part and the big-picture layout.
     */
    public int getItemViewType(String pAdType, String pImage) {
        if (StringUtils.notEmpty(pAdType)) {
            return TYPE_AD;
        } else {
            if (!pImage.startsWith("@")) {
                String tStrs[] = pImage.split("\\r\\n");
                if (tStrs.length > 1) {
                    return TYPE_MORE_PICTURE;
                } else {
                    return TYPE_ONE_BIG_PICTURE;
                }
            } else {
                return TYPE_RIGHT_ONE_PICTURE;
            }
        }
    }

    /**
     * Clearing before adding replaces the content instead of appending, so each call must pass the
     * whole list and not just a new page.
     */
    public void setIndexRecommendList(List<IndexRecommendInfo> pIndexRecommendList) {
        mIndexRecommendList.clear();
        mIndexRecommendList.addAll(pIndexRecommendList);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mIndexRecommendList != null && !mIndexRecommendList.isEmpty() ? mIndexRecommendList.size() : 0;
    }

    @Override
    public IndexRecommendInfo getItem(int position) {
        return position >= 0 && position < mIndexRecommendList.size() ? mIndexRecommendList.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final int tItemType = getItemViewType(position);
        // The list only hands back a recycled row of the same view type, so its layout and tag
        // already fit this entry and the row only needs rebinding.
        if (convertView == null) {
            switch (tItemType) {
                case TYPE_AD:
                    convertView = new ItemAdView().newView(mActivity, parent);
                    break;
                case TYPE_RIGHT_ONE_PICTURE:
                    convertView = new ItemRightOnePicView().newView(mActivity, parent);
                    break;
                case TYPE_MORE_PICTURE:
                    convertView = new ItemMorePicsView().newView(mActivity, parent);
                    break;
                case TYPE_ONE_BIG_PICTURE:
                // Any unexpected type falls back to the big-picture layout.
                default:
                    convertView = new ItemOneBigPicView().newView(mActivity, parent);
                    break;
            }
        }
        IndexRecommendInfo tInfo = getItem(position);
        if (tInfo != null) {
            // The cast relies on each newView above storing a BaseItemView in the row's tag.
            BaseItemView tBaseItemView = (BaseItemView) convertView.getTag();
            tBaseItemView.bindView(mActivity, tInfo);
        }
        return convertView;
    }

}
