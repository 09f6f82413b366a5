package com.miui.miuibbs;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

/**
 * Pages that the layout already holds inside the pager, found by the ids given in page order.
 * Nothing is created or removed; the pages only scroll.
 */
public abstract class LayoutPagerAdapter extends PagerAdapter {
    private final int[] mPageIds;

    protected LayoutPagerAdapter(int... pageIds) {
        mPageIds = pageIds;
    }

    @Override
    public int getCount() {
        return mPageIds.length;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        return container.findViewById(mPageIds[position]);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The pages belong to the layout and stay in the pager.
    }
}
