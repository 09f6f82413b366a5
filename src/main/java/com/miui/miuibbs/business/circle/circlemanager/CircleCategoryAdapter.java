/*
 * Feeds a list of CircleCategory items to an Android list view, drawing each as one TextView row
 * and highlighting the row whose index equals the stored selection. Callers swap the list or move
 * the selection through setters, and each setter calls notifyDataSetChanged so visible rows are
 * rebound. getView hands off to dealTitleView, which reuses recycled rows through a ViewHolder
 * kept in the view tag and fetches items through the bounds-checked getItem.
 */
package com.miui.miuibbs.business.circle.circlemanager;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.miui.miuibbs.R;
import com.miui.miuibbs.util.UiUtil;

import java.util.ArrayList;
import java.util.List;

public class CircleCategoryAdapter extends BaseAdapter {
    public static final String TAG = CircleTreeAdapter.class.getSimpleName();

    private Context mContext;
    private List<CircleCategory> mCircleCategorys;
    /**
     * Index of the highlighted row; it starts at 0, so the first row is highlighted until
     * setSelectedPosition is called.
     */
    private int mSelectedPosition;

    /**
     * Passed to the single-argument setTextSize, which reads them as scaled pixels; the selected
     * row gets the larger size.
     */
    private static final float DEFAULT_TEXT_SIZE = 12.7f;
    private static final float SELECTED_TEXT_SIZE = 14.7f;

    CircleCategoryAdapter(Context context) {
        this.mContext = context;
        this.mCircleCategorys = new ArrayList<>();
    }

    /**
     * Stores the given list as is; a null list is tolerated because getCount and getItem both
     * treat it as empty.
     */
    CircleCategoryAdapter(Context context, List<CircleCategory> mCircleCategorys) {
        this.mContext = context;
        this.mCircleCategorys = mCircleCategorys;

    }

    public void setCircleCategorys(List<CircleCategory> mCircleCategorys) {
        this.mCircleCategorys = mCircleCategorys;
        notifyDataSetChanged();
    }

    public void setSelectedPosition(int position) {
        this.mSelectedPosition = position;
        notifyDataSetChanged();
    }

    public int getSelectedPosition() {
        return mSelectedPosition;
    }

    @Override
    public View getView(int groupPosition, View convertView, ViewGroup parent) {
        return dealTitleView(groupPosition, convertView, parent);

    }

    private View dealTitleView(int position, View convertView, ViewGroup parent) {
        ViewHolder tViewHolder = null;
        // Only a fresh row is inflated and searched for its TextView; a recycled row already
        // carries its ViewHolder in the tag.
        if (convertView == null) {
            tViewHolder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_circle_category_name, parent, false);
            tViewHolder.tvName = (TextView) UiUtil.findViewById(convertView, R.id.circle_category_name);

            convertView.setTag(tViewHolder);
        } else {
            tViewHolder = (ViewHolder) convertView.getTag();
        }
        CircleCategory tCircleCategory = (CircleCategory) getItem(position);
        // A null item, from a position outside the list, leaves the row's previous text and style
        // as they were.
        if (tCircleCategory != null) {
            tViewHolder.tvName.setText(tCircleCategory.getName());
            // Both branches set size and colour because a recycled row may still carry the other
            // row's style.
            if (position == mSelectedPosition) {
                tViewHolder.tvName.setTextSize(SELECTED_TEXT_SIZE);
                tViewHolder.tvName.setTextColor(mContext.getResources().getColor(R.color.color_ff623e));
            } else {
                tViewHolder.tvName.setTextSize(DEFAULT_TEXT_SIZE);
                tViewHolder.tvName.setTextColor(mContext.getResources().getColor(R.color.circle_category_name_color));
            }
        }
        return convertView;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public Object getItem(int position) {
        // Gives null instead of throwing for a null list or a position outside 0..size-1, e.g.
        // position 3 on a three-item list.
        return (mCircleCategorys != null && position >= 0
                && position < mCircleCategorys.size()) ? mCircleCategorys.get(position) : null;
    }

    @Override
    public int getCount() {
        // A null list and an empty list both report 0 rows.
        return (mCircleCategorys != null && !mCircleCategorys.isEmpty()) ? mCircleCategorys.size() : 0;
    }

    public class ViewHolder {
        TextView tvName;
    }


}
