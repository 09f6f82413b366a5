/*
 * Keys for passing a specific-circle screen's view mode and params, and the two modes: a circle's
 * posts or a list loaded from a URL.
 */
package com.miui.miuibbs.business.specificcircle;

public interface SpecificViewController {
    public static final String VIEW_MODE = "view_mode";
    public static final String PARAMS = "params";

    public static enum ViewMode {
        CIRCLE_VIEW, // 圈子帖子
        URL_VIEW // url列表
    }
}
