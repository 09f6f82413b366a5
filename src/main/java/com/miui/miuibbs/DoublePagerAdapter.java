package com.miui.miuibbs;

/**
 * Two pages that the layout already holds inside the pager, as page_one and page_two. Nothing is
 * created or removed; the pages only scroll.
 */
public class DoublePagerAdapter extends LayoutPagerAdapter {

    public DoublePagerAdapter() {
        super(R.id.page_one, R.id.page_two);
    }
}
