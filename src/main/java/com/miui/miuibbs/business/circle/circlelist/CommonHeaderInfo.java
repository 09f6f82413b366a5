package com.miui.miuibbs.business.circle.circlelist;

import com.miui.miuibbs.base.BBSBaseResult;

/**
 * One circle in a header grid. itemType picks the row: a circle, or the trailing manager button
 * that the list adds itself.
 */
public class CommonHeaderInfo extends BBSBaseResult {
    public static final int ITEM_TYPE_NORMAL = 0;
    public static final int ITEM_TYPE_MANAGER = 1;

    public String name;
    public String icon;
    public String description;
    public boolean following;
    public int itemType = ITEM_TYPE_NORMAL;

    public String getName() {
        return name;
    }

    public String getIcon() {
        return icon;
    }
}
