/*
 * Result that holds the index page's banner slides, headline entries, search list entries and the
 * IndexTab settings for the bottom tabs.
 */
package com.miui.miuibbs.business.maintab.fragmentpage.newindex.newindexbean;

import com.miui.miuibbs.base.BBSBaseResult;
import com.miui.miuibbs.business.maintab.newtablayout.IndexTab;

import java.util.ArrayList;

public class NewIndexBean extends BBSBaseResult {
    public ArrayList<SlideItem> banners;
    public ArrayList<HotHeadLine> headlineList;
    public ArrayList<SearchListItem> searchList;
    public IndexTab indexTab;
}
