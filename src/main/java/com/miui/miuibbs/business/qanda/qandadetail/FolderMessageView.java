/*
 * Builds its two children in code when it is constructed. updateData can be called again on the
 * same view, and each call refills the segments and resets whether the reply count shows.
 */
package com.miui.miuibbs.business.qanda.qandadetail;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.miui.miuibbs.R;
import com.miui.miuibbs.provider.Segment;
import com.miui.miuibbs.widget.MsgSegmentLinearView;

import java.util.List;

/**
 * An answer's message folded to its first segments (the whole answer opens in the post detail
 * page), with the count of replies to it below when there are any.
 */
public class FolderMessageView extends LinearLayout {
    /**
     * Example: an answer with 5 segments shows only its first 3.
     */
    private static final int MAX_FOLDED_SEGMENTS = 3;

    private MsgSegmentLinearView msgSegmentLinearView;
    private TextView tvComment;

    public FolderMessageView(Context context) {
        super(context);
        initView(context);
    }

    public FolderMessageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public FolderMessageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * Every constructor calls this, so both children exist before updateData runs.
     */
    private void initView(Context context) {
        setOrientation(VERTICAL);
        msgSegmentLinearView = new MsgSegmentLinearView(context);
        addView(msgSegmentLinearView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        tvComment = new TextView(context);
        tvComment.setVisibility(GONE);
        addView(tvComment, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    /**
     * comment is the answer's reply count; authorid its author.
     */
    public void updateData(List<Segment> msgSegments, int comment, final String authorid) {
        List<Segment> tSegments = msgSegments;
        // A null list, or one with 3 or fewer segments, is passed on unchanged.
        if (tSegments != null && tSegments.size() > MAX_FOLDED_SEGMENTS) {
            // subList is a view backed by the given list, not a copy.
            tSegments = tSegments.subList(0, MAX_FOLDED_SEGMENTS);
        }
        msgSegmentLinearView.fillSegment(tSegments);
        // Zero or fewer hides the line. The else branch is needed because a reused view may still
        // show an earlier count. Example: 4 gives the reply string, a space and 4.
        if (comment > 0) {
            tvComment.setText(getContext().getString(R.string.reply) + " " + comment);
            tvComment.setVisibility(VISIBLE);
        } else {
            tvComment.setVisibility(GONE);
        }
    }
}
