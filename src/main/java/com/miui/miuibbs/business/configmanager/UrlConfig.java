/*
 * Keeps a list of package names for deep links, seeded with eight defaults that JSON can replace.
 */
package com.miui.miuibbs.business.configmanager;

import java.util.ArrayList;
import java.util.List;

/**
 * 一些信任的deep link包名
 */
public class UrlConfig {
    private List<String> deepLinkList;

    public UrlConfig() {
        initDefault();
    }

    private void initDefault() {
        // Double-brace initialization: an anonymous ArrayList subclass whose instance initializer
        // adds each entry.
        deepLinkList = new ArrayList<String>() {
            {
                add("com.miui.miuibbs");
                add("com.android.thememanager");
                add("com.xiaomi.market");
                add("com.miui.securityadd");
                add("com.xiaomi.pass");
                add("com.xiaomi.gamecenter");
                add("com.miui.tsmclient");
                add("com.sina.weibo");
            }
        };

    }

    public List<String> getDeepLinkList() {
        // Restores the defaults if JSON parsing set the list to null.
        if (deepLinkList == null)
            initDefault();
        return deepLinkList;
    }
}
