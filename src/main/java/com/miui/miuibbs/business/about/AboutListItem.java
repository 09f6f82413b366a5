/*
 * Plain holder for one about row: name string id, right icon drawable id (arrow by default),
 * target URL, and whether the row draws the long divider.
 */
package com.miui.miuibbs.business.about;

import com.miui.miuibbs.R;

public class AboutListItem {
    public int mNameResId;
    public int mRightIconResId = R.drawable.arrow_right;
    public String mJumpUrl;
    public boolean mIsLongLine = false;

    public AboutListItem() {

    }

    public AboutListItem(int nameResId, int rightIconResId, String jumpUrl, boolean isLongLine) {
        mNameResId = nameResId;
        mRightIconResId = rightIconResId;
        mJumpUrl = jumpUrl;
        mIsLongLine = isLongLine;
    }
}
