/*
 * Row holder that shows a CircleRecommendView in place of a post: it uses none of the shared
 * widgets, and bindView ignores the given item and has that view rebind itself.
 */
package com.miui.miuibbs.business.circle.circlelist.itemview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.miui.miuibbs.R;
import com.miui.miuibbs.business.circle.circlelist.CircleRecommendInfo;
import com.miui.miuibbs.business.circlerecommend.CircleRecommendView;

public class ItemRecommendView extends BaseItemView {
    private CircleRecommendView circleRecommendView;

    @Override
    public View newView(Context context, ViewGroup parent) {
        // initCommonView is not called, so the inherited widget fields stay null for this holder.
        circleRecommendView = (CircleRecommendView) LayoutInflater.from(context).inflate(R.layout.item_circle_recommend_layout, parent, false);
        circleRecommendView.setTag(this);
        return circleRecommendView;
    }

    @Override
    public void bindView(Context context, CircleRecommendInfo circleRecommendInfo) {
        circleRecommendView.bindView();
    }
}
