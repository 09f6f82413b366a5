package com.miui.miuibbs.business.maintab.fragmentpage.newindex;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.miui.miuibbs.widget.BannerImageView;

import java.util.List;

/**
 * Pages of the index banner. The list belongs to RecommendHeaderView, which refills it (with a copy
 * at each end when it loops) and then calls notifyDataSetChanged.
 */
public class ImageSlidePagerAdapter extends PagerAdapter {
    private final List<BannerImageView> mImageViews;

    public ImageSlidePagerAdapter(List<BannerImageView> imageViews) {
        mImageViews = imageViews;
    }

    @Override
    public int getCount() {
        return mImageViews == null ? 0 : mImageViews.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        BannerImageView view = mImageViews.get(position);
        if (view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getItemPosition(Object object) {
        // The views are rebuilt on every refill, so every page is laid out again.
        return POSITION_NONE;
    }
}
