/*
 * Feeds a ListView of Q&A entries by picking one of four row layouts for each entry and reusing
 * recycled rows of the same layout. getItemViewType chooses the layout from the entry. getView
 * then either builds a new row holder for that layout or reuses convertView, takes the holder back
 * from the view tag, and binds the entry together with the fragment type given at construction.
 * The data comes from setDataList and is read live on every call.
 */
package com.miui.miuibbs.business.qanda.qandalist;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.miui.miuibbs.business.qanda.qandalist.itemview.AdViewItem;
import com.miui.miuibbs.business.qanda.qandalist.itemview.MorePicsViewItem;
import com.miui.miuibbs.business.qanda.qandalist.itemview.OnlyTitleViewItem;
import com.miui.miuibbs.business.qanda.qandalist.itemview.QAndAItemBaseView;
import com.miui.miuibbs.business.qanda.qandalist.itemview.RightOnePicViewItem;

import java.util.List;

public class QAndAListAdapter extends BaseAdapter {
    private static final int TYPE_RIGHT_ONE_PICTURE = 0;
    private static final int TYPE_MORE_PICTURE = 1;
    private static final int TYPE_AD = 2;
    private static final int TYPE_ONLY_TITLE = 3;
    /**
     * Held by reference, so later changes to the caller's list show up on the next getView; null
     * counts as empty.
     */
    private List<QAndAInfoResult> mDataList;
    private Context mContext;
    private String mFragmentType;

    public QAndAListAdapter(Context context, String type) {
        mContext = context;
        mFragmentType = type;
    }

    public int getCount() {
        return !(mDataList == null || mDataList.isEmpty()) ? mDataList.size() : 0;
    }


    public QAndAInfoResult getItem(int position) {
        return !(mDataList == null || position < 0 || mDataList.size() <= position) ? mDataList.get(position) : null;
    }

    /**
     * Every row reports id 0, so ids cannot tell rows apart.
     */
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public int getItemViewType(int position) {
        // A position outside the list falls back to the one-picture layout, so the result always
        // stays within the four types that getViewTypeCount declares.
        return !(mDataList == null || position < 0 || mDataList.size() <= position) ? getItemViewType(mDataList.get(position)) : TYPE_RIGHT_ONE_PICTURE;
    }

    private int getItemViewType(QAndAInfoResult entity) {
        // Order matters: an ad wins over title-only, and only after those two is the image count
        // checked. Exactly one image gives the right-picture layout; any other count, such as 0 or
        // 3, gives the multi-picture layout.
        return entity.isAdType() ? TYPE_AD : entity.isOnlyTitle() ? TYPE_ONLY_TITLE : entity.recommendAnswer.imgUrls.size() == 1 ? TYPE_RIGHT_ONE_PICTURE : TYPE_MORE_PICTURE;
    }

    @Override
    public int getViewTypeCount() {
        // Must match the four TYPE_ constants so ListView keeps a separate recycle pool per layout
        // and convertView always has the same type as the position.
        return 4;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        int tItemType = getItemViewType(position);
        View tRet = convertView;
        QAndAItemBaseView tBaseItemView;
        if (tRet == null) {
            switch (tItemType) {
                case TYPE_RIGHT_ONE_PICTURE:
                    tBaseItemView = new RightOnePicViewItem();
                    break;
                case TYPE_MORE_PICTURE:
                    tBaseItemView = new MorePicsViewItem();
                    break;
                case TYPE_AD:
                    tBaseItemView = new AdViewItem();
                    break;
                default:
                    tBaseItemView = new OnlyTitleViewItem();
                    break;
            }
            tRet = tBaseItemView.newView(mContext, parent);
        }
        QAndAInfoResult tInfo = getItem(position);
        if (tInfo != null) {
            // Each holder's newView tags its row with itself, so this cast returns the holder for
            // both new and recycled rows.
            tBaseItemView = (QAndAItemBaseView) tRet.getTag();
            tBaseItemView.setType(mFragmentType);
            tBaseItemView.bindView(mContext, tInfo);
        }
        return tRet;
    }

    public void setDataList(List<QAndAInfoResult> qandaList) {
        mDataList = qandaList;
    }
}
