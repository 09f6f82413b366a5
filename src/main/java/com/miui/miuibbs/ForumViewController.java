/*
 * Calls for moving between post, topic and forum views, with the saved view-mode key and modes.
 */
package com.miui.miuibbs;

public interface ForumViewController {
    static final String VIEW_MODE = "view_mode";

    void showPost(String tid, String pid);

    void showTopic(String tid);

    void viewForum(String fid);

    void onBackPressed();

    static enum ViewMode {
        TOPIC_LIST,
        LINK_VIEW,
        TOPIC_VIEW
    }
}
