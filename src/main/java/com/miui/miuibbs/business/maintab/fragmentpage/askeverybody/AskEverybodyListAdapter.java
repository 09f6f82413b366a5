/*
 * Turns a list of QAndAInfoResult into rows of four layouts chosen per item: ad, title only, one
 * picture on the right, or several pictures. getItemViewType maps each item to its type. getView
 * creates a row through the matching item-view class only when no recycled view is given, then
 * binds the item through the QAndAItemBaseView stored as the row's tag. setDataList replaces the
 * whole list, and callers then call notifyDataSetChanged.
 */
package com.miui.miuibbs.business.maintab.fragmentpage.askeverybody;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.miui.miuibbs.business.qanda.qandalist.QAndAInfoResult;
import com.miui.miuibbs.business.qanda.qandalist.itemview.AdViewItem;
import com.miui.miuibbs.business.qanda.qandalist.itemview.MorePicsViewItem;
import com.miui.miuibbs.business.qanda.qandalist.itemview.OnlyTitleViewItem;
import com.miui.miuibbs.business.qanda.qandalist.itemview.QAndAItemBaseView;
import com.miui.miuibbs.business.qanda.qandalist.itemview.RightOnePicViewItem;

import java.util.List;

public class AskEverybodyListAdapter extends BaseAdapter {

    private static final int TYPE_RIGHT_ONE_PICTURE = 0;
    private static final int TYPE_MORE_PICTURE = 1;
    private static final int TYPE_AD = 2;
    private static final int TYPE_ONLY_TITLE = 3;


    /**
     * Null until setDataList is first called; getCount, getItem and getItemViewType treat null as
     * an empty list.
     */
    private List<QAndAInfoResult> mDataList;
    private Context mContext;

    /**
     * the entry from which fragment, to collection;
     */
    private String mFragmentType;

    /**
     * fragmentTag is kept so getView can pass it to every row through setType.
     */
    public AskEverybodyListAdapter(Context context, String fragmentTag) {
        this.mContext = context;
        this.mFragmentType = fragmentTag;
    }

    @Override
    public int getCount() {
        return mDataList != null && !mDataList.isEmpty() ? mDataList.size() : 0;
    }

    @Override
    public QAndAInfoResult getItem(int position) {
        // A negative or out-of-range position returns null instead of throwing, and getView then
        // skips binding for it.
        return mDataList != null && position >= 0 && mDataList.size() > position ? mDataList.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so item ids cannot tell entries apart.
        return 0;
    }

    @Override
    public int getItemViewType(int position) {
        // A position outside the list falls back to the one-picture type.
        return mDataList != null && position >= 0 && mDataList.size() > position ? getItemViewType(mDataList.get(position)) : TYPE_RIGHT_ONE_PICTURE;
    }

    private int getItemViewType(QAndAInfoResult result) {
        // Checks run in priority order: ad first, then title-only, then picture count; for
        // example, an ad item with one image still gets TYPE_AD. Exactly one image gives the
        // right-picture layout, while zero or two or more images give the multi-picture layout, so
        // non-ad, non-title items need a non-null recommendAnswer and imgUrls.
        int tViewType = 0;
        if (result.isAdType()) {
            tViewType = TYPE_AD;
        } else if (result.isOnlyTitle()) {
            tViewType = TYPE_ONLY_TITLE;
        } else {
            if (result.recommendAnswer.imgUrls.size() == 1) {
                tViewType = TYPE_RIGHT_ONE_PICTURE;
            } else {
                tViewType = TYPE_MORE_PICTURE;
            }
        }

        return tViewType;
    }

    @Override
    public int getViewTypeCount() {
        //  0 for RightOnePicView && 1 for MorePicsView && 2 for AD && 3 for OnlyTitle
        return 4;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int tItemType = getItemViewType(position);
        // ListView recycles rows per view type, as declared by getViewTypeCount, so any
        // convertView passed in already matches tItemType and only a missing view needs creating.
        if (convertView == null) {
            switch (tItemType) {
                case TYPE_RIGHT_ONE_PICTURE:
                    convertView = new RightOnePicViewItem().newView(mContext, parent);
                    break;

                case TYPE_MORE_PICTURE:
                    convertView = new MorePicsViewItem().newView(mContext, parent);
                    break;

                case TYPE_AD:
                    convertView = new AdViewItem().newView(mContext, parent);
                    break;

                case TYPE_ONLY_TITLE:
                    convertView = new OnlyTitleViewItem().newView(mContext, parent);
                    break;

                default:
                    convertView = new OnlyTitleViewItem().newView(mContext, parent);
                    break;

            }
        }

        QAndAInfoResult tInfo = getItem(position);
        if(tInfo != null) {
            // The cast relies on each item-view class's newView having stored a QAndAItemBaseView
            // as the row's tag.
            QAndAItemBaseView tBaseItemView = (QAndAItemBaseView) convertView.getTag();
            // Every row is marked recommend-style and given the fragment type before bindView
            // runs.
            tBaseItemView.mIsRecommendType = true;
            tBaseItemView.setType(mFragmentType);
            tBaseItemView.bindView(mContext, tInfo);
        }

        return convertView;
    }

    public void setDataList(List<QAndAInfoResult> data) {
        // Keeps a reference to the given list rather than a copy; nothing redraws until the caller
        // calls notifyDataSetChanged.
        mDataList = data;
    }
}
