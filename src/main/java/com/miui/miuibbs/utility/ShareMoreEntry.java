package com.miui.miuibbs.utility;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.miui.miuibbs.util.ActionUtil;

/**
 * The last entry of the share dialog: the system chooser with every app.
 */
public class ShareMoreEntry extends ShareEntry {
    private String mTitle;
    private String mUrl;

    public ShareMoreEntry(CharSequence label, Drawable icon, String title, String url) {
        super(label, icon, title, url);
        mTitle = title;
        mUrl = url;
    }

    @Override
    public void onClick(Context context) {
        ActionUtil.shareInPlainText(context, mTitle, mUrl);
    }
}
