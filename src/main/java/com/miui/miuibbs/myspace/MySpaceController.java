package com.miui.miuibbs.myspace;

/**
 * Implemented by the activity hosting the my-space pages, so a page can open another one by
 * its entry name ("message_list", "conversation", "notification", "setting", "silent_mode",
 * "subscribes_setting").
 */
public interface MySpaceController {
    void showEntry(String entryName, String toUid, String toUsername);
}
