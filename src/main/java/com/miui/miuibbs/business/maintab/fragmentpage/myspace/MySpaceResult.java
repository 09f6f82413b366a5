/*
 * Holds the home response: profile fields, four interaction counts defaulting to 0, the newPrompt
 * and newPm counts used for the tab red dot, and an optional tabPart that extends IndexTab with a
 * banner.
 */
package com.miui.miuibbs.business.maintab.fragmentpage.myspace;

import com.miui.miuibbs.base.BBSBaseResult;
import com.miui.miuibbs.business.maintab.newtablayout.IndexTab;

class MySpaceResult extends BBSBaseResult {
    String avatar;
    int gender;
    long uid;
    String name;
    String level;
    int followCount = 0, fansCount = 0, threads = 0, rich = 0;
    int newPrompt;
    int newPm;
    HomeTab tabPart;

    static class HomeTab extends IndexTab {
        HomeBanner banner;
    }

    static class HomeBanner {
        String image;
        String url;
        String onlineTime;
    }
}
