/*
 * Bottom strip of a Q&A list row. It inflates its own layout into itself when constructed, keeps
 * references to the child views, and exposes setters that a row binder calls on each bind. The
 * setters fill the author name, VIP level, relative answer time and reply count, and show or hide
 * the time and answer areas. The VIP setter hides the icon and the number for levels below 1.
 * Until a padding value has been stored, it posts a measurement that aligns the icon with the
 * author name's text baseline.
 */
package com.miui.miuibbs.business.qanda.qandalist.itemview;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.miui.miuibbs.R;
import com.miui.miuibbs.util.FormatUtil;

public class QAndAItemBottom extends LinearLayout {
    private TextView tvType;
    private TextView tvAuthorName;
    private TextView tvTime;
    private TextView tvReplies;
    private LinearLayout llAnswer;
    private ImageView ivVipIcon;
    private TextView tvVipLevel;

    public QAndAItemBottom(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        // Passing this as the root attaches the inflated children directly to this LinearLayout,
        // so the lookups below search this view's own tree.
        View tView = LayoutInflater.from(context).inflate(R.layout.item_q_and_a_bottom, this);
        tvType = (TextView) tView.findViewById(R.id.tvType);
        tvAuthorName = (TextView) tView.findViewById(R.id.tvAuthorName);
        tvTime = (TextView) tView.findViewById(R.id.tvTime);
        tvReplies = (TextView) tView.findViewById(R.id.tvReplies);
        llAnswer = (LinearLayout) tView.findViewById(R.id.llAnswer);
        ivVipIcon = (ImageView) tView.findViewById(R.id.ivVipLevel);
        tvVipLevel = (TextView) tView.findViewById(R.id.tvVipLevel);
    }

    public void setAuthorName(String authorName) {
        tvAuthorName.setText(authorName);
    }

    public void setVipLevel(int level) {
        // Levels 0 and below, including the 0 a binder passes for a missing user, hide both the
        // icon and the number.
        if (level < 1) {
            ivVipIcon.setVisibility(GONE);
            tvVipLevel.setVisibility(GONE);
        } else {
            tvVipLevel.setText(String.valueOf(level));
            ivVipIcon.setVisibility(VISIBLE);
            tvVipLevel.setVisibility(VISIBLE);

            // 设置VIP Icon的padding值，在onCreate中可能还没有正确完成布局，因此需要延后一下
            if (ivVipIcon.getTag() == null) {
                tvVipLevel.post(new Runnable() {
                    @Override
                    public void run() {
                        int tBaseline = tvAuthorName.getBaseline();
                        int tHeight = tvAuthorName.getHeight();
                        // The space below the author name's baseline becomes the icon's bottom
                        // padding. For example, a height of 48 and a baseline of 36 give a padding
                        // of 12, which lifts the icon's bottom to the text baseline.
                        int tPaddingBottom = tHeight - tBaseline;
                        // Before layout the baseline or the height can be zero or negative. In
                        // that case nothing is stored and the tag stays null, so a later call
                        // retries.
                        if (tBaseline > 0 && tPaddingBottom > 0) {
                            ivVipIcon.setPadding(0, 0, 0, tPaddingBottom);
                            ivVipIcon.setTag(tPaddingBottom);
                        }
                    }
                });
            }
        }
    }

    /**
     *
     * @param time 单位：seconds
     */
    public void setAnswerTime(long time) {
        // The input is in seconds and the formatter takes milliseconds, so 1,500,000,000 becomes
        // 1,500,000,000,000.
        tvTime.setText(FormatUtil.formateRelativeTime(getContext(), time * 1000));
    }

    /**
     *
     * @param time 单位：seconds
     */
    public void setAnswerTime(String time) {
        setAnswerTime(FormatUtil.parseLong(time));
    }

    public void setReplies(String replies) {
        tvReplies.setText(replies);
    }

    public void setTimeVisible(boolean isVisible) {
        tvTime.setVisibility(isVisible ? VISIBLE : GONE);
    }

    public void setAnswerVisible(boolean isVisible) {
        llAnswer.setVisibility(isVisible ? VISIBLE : GONE);
    }

    public void setOnClickAnswerListener(OnClickListener listener) {
        llAnswer.setOnClickListener(listener);
    }
}
