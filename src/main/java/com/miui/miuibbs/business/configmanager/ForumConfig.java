/*
 * Supplies the device forum entry, a Forum built from a name and page URL chosen by whether
 * Util.isEnglishChannel is true.
 */
package com.miui.miuibbs.business.configmanager;

import com.miui.miuibbs.provider.Forum;
import com.miui.miuibbs.utility.Util;

public class ForumConfig {

    private Forum deviceForum;

    public ForumConfig() {
        initDefault();
    }

    private void initDefault() {
        String tUrl;
        String tName;
        if (Util.isEnglishChannel()) {
            tUrl = "http://en.miui.com/forum-10-1.html";
            tName = "Off-topic";
        } else {
            tUrl = "http://www.miui.com/forum-39-1.html";
            tName = "极客播报";
        }
        deviceForum = new Forum(tName, tUrl);
    }

    public Forum getDeviceForum() {
        // Rebuilds the default if JSON parsing left the field null.
        if (deviceForum == null) {
           initDefault();
        }
        return deviceForum;
    }
}
