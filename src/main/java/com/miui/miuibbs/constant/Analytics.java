/*
 * Holds the category, key and attribute strings handed to the statistics SDK when events are
 * recorded. A Category string names where an event happened and a Key string names what happened;
 * ForumFragment pairs them in recordCountEvent and sometimes appends an index, so Key.CLICK with
 * position 3 becomes "click_3" and Key.VIEW with index 5 becomes "view5". Attribute holds names
 * for ad details.
 */
package com.miui.miuibbs.constant;

public class Analytics {
    /**
     * These fields are static but not final, so they are not compile-time constants; any code can
     * reassign one, and every later event that reads it changes with it.
     */
    public static class Key {
        public static String CHECK_IN_BUTTON_CLICK = "click_check_in";
        public static String CHECK_IN_POP_BUTTON_CLICK = "click_pop_url";
        public static String VIEW_RECOMMEND = "view_recommend";
        public static String CLICK_RECOMMEND = "click_recommend";
        public static String REFRESH = "refresh";
        public static String CLICK_LEFT_ICON = "click_lefticon";
        public static String CLICK_RIGHT_ICON = "click_righticon";
        /**
         * VIEW and CLICK serve as prefixes as well as whole keys: ForumFragment appends a list
         * index to them for per-position counts.
         */
        public static String VIEW = "view";
        public static String CLICK = "click";
        public static String RESIDENCE_TIME = "residence_time";
        public static String ROLL = "roll";
        public static String SLIDE = "slide";
        public static String TIME = "time";
        public static String CLICK_POST = "click_post";
        public static String CLICK_FORUM = "click_froum";
        public static String CLICK_POST_COMFIRM = "click_post_confirm";
        public static String CLICK_SECTION = "click_section";
        public static String CLICK_MORE = "click_more";
        public static String CLICK_SCREEN = "click_screen";
        public static String AD_VIEW_DURATION = "ad_view_duration";
        public static String AD_TIMEOUT = "ad_timeout";
        public static String AD_IGNORE = "ad_ignore";
        public static String AD_CLICK = "click_ad";
        public static String AD_VIEW = "ad_view";
        public static String POST_CLICK = "post_click";
        public static String LASTEST = "lastest";
        public static String REWARDING = "rewarding";
    }

    public static class Attribute {
        public static String AD_TITLE = "ad_title";
        public static String AD_SUMMARY = "ad_summary";
    }

    /**
     * Categories are the first argument of recordCountEvent and recordCalculateEvent;
     * ForumFragment uses FORUM, NAVIGATION_FORUM and INFOFLOW_FORUM.
     */
    public static class Category {
        public static String AD = "advertisement";
        public static String QA = "q_and_a";
        public static String SUBSCRIBE = "subscribe_topic";
        public static String CHECK_IN = "check_in";
        public static String SEARCH = "search";
        public static String RECOMMEND = "recommend";
        public static String BANNER_RECOMMEND = "banner_recommend";
        public static String NAVIGATION_RECOMMEND = "navigation_recommend";
        public static String INFOFLOW_RECOMMEND = "infoflow_recommend";
        public static String NAVIGATION_FORUM = "navigation_forum";
        public static String INFOFLOW_FORUM = "infoflow_forum";
        public static String PERSONAL_HOMEPAGE = "personal_homepage";
        public static String FORUM = "forum";
        public static String TOP_SECTION = "top_section";
        public static String INFOFLOW_SECTION = "infoflow_section";
        public static String SECTION = "section";
    }
}
