/*
 * A SegmentLinearView variant that changes only how text segments are rendered, adding each one
 * through the base class's two-argument addTextView with the mission text layout.
 */
package com.miui.miuibbs.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.miui.miuibbs.R;

public class MissionSegmentLinearView extends SegmentLinearView {

    public MissionSegmentLinearView(Context context) {
        super(context);
    }

    public MissionSegmentLinearView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MissionSegmentLinearView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void addTextView(CharSequence text) {
        addTextView(text, R.layout.mission_segment_text_view);
    }
}
