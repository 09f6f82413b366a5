package com.miui.miuibbs;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

/**
 * Two pages that the layout already holds inside the pager, as page_one and page_two. Nothing is
 * created or removed; the pages only scroll.
 */
public class DoublePagerAdapter extends PagerAdapter {
    private static final int[] PAGE_IDS = {R.id.page_one, R.id.page_two};

    @Override
    public int getCount() {
        return PAGE_IDS.length;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        return container.findViewById(PAGE_IDS[position]);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The pages belong to the layout and stay in the pager.
    }
}
