/*
 * Supplies a fixed menu of seven rows to a ListView. The constructor builds the item beans once.
 * getView recycles rows through a view holder and applies each row's label, icon, divider style,
 * count badge and red dot. setNewPrompt and setShowRedDot change the beans in place and then ask
 * the list to redraw.
 */
package com.miui.miuibbs.business.maintab.fragmentpage.myspace;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.miui.miuibbs.R;
import com.miui.miuibbs.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的空间Fragment上ListView的Adapter
 */
class MySpaceEntryListAdapter extends BaseAdapter {

    /**
     * Cap for the count badge.
     */
    private static final int MAX_LIMIT_COUNT = 99;
    private MySpaceEntryFragment mFragment;
    private List<ItemBean> mDataList;

    MySpaceEntryListAdapter(MySpaceEntryFragment fragment) {
        mFragment = fragment;
        generateItemData();
    }

    @Override
    public int getCount() {
        // Reports 0 rows for a null or empty list.
        return (mDataList != null && !mDataList.isEmpty()) ? mDataList.size() : 0;
    }

    @Override
    public ItemBean getItem(int position) {
        // Returns null for a negative position, an out-of-range position or a null list, instead
        // of throwing.
        return (mDataList != null && position >= 0 && mDataList.size() > position) ? mDataList.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ItemBean tItem = getItem(position);
        if (tItem != null) {
            ItemViewHolder tHolder;
            if (convertView == null) {

                // The parent is passed only for layout params; attachToRoot false leaves attaching
                // the row to the ListView.
                convertView = LayoutInflater.from(mFragment.getActivity()).inflate(R.layout.fragment_my_space_entry_item,
                        parent,
                        false);

                // The holder saves the findViewById lookups, so recycled rows only rebind their
                // data.
                tHolder = new ItemViewHolder();
                tHolder.tvLabel = (TextView) convertView.findViewById(R.id.tvLabel);
                tHolder.tvCount = (TextView) convertView.findViewById(R.id.tvCount);
                tHolder.ivIcon = (ImageView) convertView.findViewById(R.id.ivIcon);
                tHolder.vDividerWide = convertView.findViewById(R.id.vDividerWide);
                tHolder.vDividerNarrow = convertView.findViewById(R.id.vDividerNarrow);
                tHolder.llMySpaceItem = (LinearLayout) convertView.findViewById(R.id.llMySpaceItem);
                tHolder.redDot = convertView.findViewById(R.id.redDot);
                convertView.setTag(tHolder);
            } else {
                tHolder = (ItemViewHolder) convertView.getTag();
            }
            tHolder.tvLabel.setText(tItem.label);
            tHolder.ivIcon.setImageResource(tItem.resID);
            // Style 0 shows the wide divider and any other value shows the narrow one. In
            // generateItemData the notification and Q&A rows use 0.
            if (tItem.dividerStyle == 0) {
                tHolder.vDividerWide.setVisibility(View.VISIBLE);
                tHolder.vDividerNarrow.setVisibility(View.GONE);
            } else {
                tHolder.vDividerWide.setVisibility(View.GONE);
                tHolder.vDividerNarrow.setVisibility(View.VISIBLE);
            }
            // Counts above MAX_LIMIT_COUNT show as "99+".
            if (tItem.isNeedShowCount()) {
                tHolder.tvCount.setText(tItem.count > MAX_LIMIT_COUNT ? MAX_LIMIT_COUNT + "+" : String.valueOf(tItem.count));
                tHolder.tvCount.setVisibility(View.VISIBLE);
            } else {
                tHolder.tvCount.setVisibility(View.GONE);
            }
            // The red dot follows the bean's flag, which setShowRedDot sets.
            tHolder.redDot.setVisibility(tItem.isShowRedDot ? View.VISIBLE : View.GONE);
            return convertView;
        }

        // Reached only when getItem found no bean for the position.
        return null;
    }

    private static class ItemViewHolder {
        TextView tvLabel;
        TextView tvCount;
        ImageView ivIcon;
        LinearLayout llMySpaceItem;
        View vDividerWide;
        View vDividerNarrow;
        View redDot;
    }


    /**
     * Always updates item 0, the notification row that generateItemData adds first. The list is
     * redrawn only when that item is non-null.
     */
    void setNewPrompt(int count) {
        ItemBean tItem = mDataList.get(0);
        if (tItem != null) {
            tItem.setCount(count);
            notifyDataSetChanged();
        }
    }

    /**
     * Only the first bean whose key matches is changed. A null or empty key does nothing. An
     * unknown key changes nothing but still triggers a redraw.
     */
    void setShowRedDot(String key, boolean isShow) {
        if (!StringUtils.isEmpty(key)) {
            for (ItemBean tItems : mDataList) {
                if (key.equals(tItems.key)) {
                    tItems.isShowRedDot = isShow;
                    break;
                }
            }
            notifyDataSetChanged();
        }
    }

    /**
     * The initial capacity is 5, but seven items are added, so the list grows. The add order sets
     * row positions, and setNewPrompt depends on the notification row staying at index 0. The last
     * argument is the divider style.
     */
    private List<ItemBean> generateItemData() {
        mDataList = new ArrayList<>(5);

        mDataList.add(new ItemBean(R.string.title_fragment_my_notification, R.drawable.ic_my_notifications, "my_notification", 0));
        mDataList.add(new ItemBean(R.string.title_fragment_my_message, R.drawable.ic_my_messages, "my_messages", 1));
        mDataList.add(new ItemBean(R.string.my_sapce_scan, R.drawable.ic_my_scan, "my_scan", 1));
        mDataList.add(new ItemBean(R.string.my_q_and_a, R.drawable.my_q_and_a, "q_and_a", 0));
        mDataList.add(new ItemBean(R.string.my_favorite, R.drawable.my_favorite, "my_favorite", 1));
        mDataList.add(new ItemBean(R.string.view_history, R.drawable.view_history, "view_history", 1));
        mDataList.add(new ItemBean(R.string.title_fragment_my_after_sales, R.drawable.after_sales, "after_sales", 1));
        return mDataList;
    }
}
