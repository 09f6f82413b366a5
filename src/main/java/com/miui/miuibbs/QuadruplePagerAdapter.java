package com.miui.miuibbs;

/**
 * Four pages that the layout already holds inside the pager, as page_one to page_four. Nothing is
 * created or removed; the pages only scroll.
 */
public class QuadruplePagerAdapter extends LayoutPagerAdapter {

    public QuadruplePagerAdapter() {
        super(R.id.page_one, R.id.page_two, R.id.page_three, R.id.page_four);
    }
}
