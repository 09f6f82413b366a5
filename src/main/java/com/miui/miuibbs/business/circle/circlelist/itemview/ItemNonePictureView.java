/*
 * Row holder for text-only posts: newView inflates the no-picture layout and sets up the shared
 * widgets, and bindView only fills them, skipping a null item.
 */
package com.miui.miuibbs.business.circle.circlelist.itemview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.miui.miuibbs.R;
import com.miui.miuibbs.business.circle.circlelist.CircleRecommendInfo;

public class ItemNonePictureView extends BaseItemView {
    public RelativeLayout rlVoterLayout;
    public TextView tvVoterNumber;

    @Override
    public View newView(Context context, ViewGroup parent) {
        View tItemView = LayoutInflater.from(context).inflate(R.layout.item_circle_none_picture, parent, false);
        initCommonView(tItemView, context);
        // The holder is stored as the tag so it can be fetched again when the view is reused.
        tItemView.setTag(this);
        return tItemView;
    }

    @Override
    public void bindView(Context context, CircleRecommendInfo circleRecommendInfo) {
        if (circleRecommendInfo != null) {
            dealCommonViews(context, circleRecommendInfo);
        }
    }
}
