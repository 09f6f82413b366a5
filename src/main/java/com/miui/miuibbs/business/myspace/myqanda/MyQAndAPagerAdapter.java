package com.miui.miuibbs.business.myspace.myqanda;

import com.miui.miuibbs.DoublePagerAdapter;

/**
 * The question and answer pages, which the layout already holds inside the pager as page_one and
 * page_two.
 */
public class MyQAndAPagerAdapter extends DoublePagerAdapter {
}
