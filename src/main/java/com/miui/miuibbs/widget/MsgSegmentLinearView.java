/*
 * A SegmentLinearView for messages that uses its own text layout and turns image segments into
 * gallery entries. addUrlImageView appends each image URL to the shared mImageList and remembers
 * that index, so tapping an image opens the whole list at that image.
 */
package com.miui.miuibbs.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.miui.miuibbs.R;
import com.miui.miuibbs.provider.Segment;
import com.miui.miuibbs.util.ActionUtil;

public class MsgSegmentLinearView extends SegmentLinearView {
    public MsgSegmentLinearView(Context context) {
        super(context);
    }

    public MsgSegmentLinearView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MsgSegmentLinearView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void addTextView(CharSequence text) {
        addTextView(text, R.layout.msg_segment_text_view);
    }

    @Override
    protected void addUrlImageView(Segment segment) {
        UrlImageView image = loadImage(segment);
        String imgOrg;
        // TextUtils.isEmpty treats null as empty, so both cases fall back to the segment content.
        if (!TextUtils.isEmpty(segment.imgOrg)) {
            imgOrg = segment.imgOrg;
        } else {
            imgOrg = segment.content;
        }
        mImageList.add(imgOrg);
        image.setUrl(imgOrg);
        // Read after the add, so the first image gets 0 and the second 1; the click passes the
        // live list, so images added later are included too.
        final int position = mImageList.size() - 1;
        image.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ActionUtil.viewImageList(getContext(), mImageList, position);
            }
        });
        addView(image);
    }
}
