/*
 * Recommendation row that wraps an AdView. newView inflates it and tags it with this holder, and
 * either bindView overload forwards an ad type and id to AdView.update; the first overload takes
 * them from the IndexRecommendInfo.
 */
package com.miui.miuibbs.business.maintab.fragmentpage.newindex.itemview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.miui.miuibbs.R;
import com.miui.miuibbs.business.advertisement.AdView;
import com.miui.miuibbs.provider.IndexRecommendInfo;

public class ItemAdView extends BaseItemView {
    public AdView adView;

    @Override
    public View newView(Context context, ViewGroup viewGroup) {
        adView = (AdView) LayoutInflater.from(context).inflate(R.layout.item_ad_layout, viewGroup, false);
        adView.setTag(this);
        return adView;
    }

    @Override
    public void bindView(Context context, IndexRecommendInfo indexRecommendInfo) {
        adView.update(indexRecommendInfo.adType, indexRecommendInfo.id, null, null);
    }

    /**
     * Binds without a recommendation record; newView must have run first so adView is set.
     */
    public void bindView(String adType, String id){
        adView.update(adType, id, null, null);
    }
}
