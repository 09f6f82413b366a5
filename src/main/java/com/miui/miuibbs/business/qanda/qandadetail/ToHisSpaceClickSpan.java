/*
 * A clickable text span that opens the given author's home page when tapped, drawn in a fixed
 * color without the default underline.
 */
package com.miui.miuibbs.business.qanda.qandadetail;

import android.content.Context;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.miui.miuibbs.util.ActionUtil;

/**
 * Clickable span that opens the author's home page, drawn without underline.
 */
public class ToHisSpaceClickSpan extends ClickableSpan {

    private Context mContext;
    private String mAuthorId;

    public ToHisSpaceClickSpan(Context context, String authorId) {
        mContext = context;
        mAuthorId = authorId;
    }

    @Override
    public void onClick(View widget) {
        ActionUtil.viewHomePage(mContext, mAuthorId);
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        // The superclass applies the link color and underline first, and both are then overridden
        // here.
        super.updateDrawState(ds);
        ds.setColor(0xFF51ABEC);
        ds.setUnderlineText(false);
    }

}
