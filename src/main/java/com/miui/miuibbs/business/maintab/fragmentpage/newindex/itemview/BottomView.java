/*
 * Footer strip for a recommendation row, showing the author, a stamp label, view, reply and like
 * counts, and a VIP badge. The constructor inflates the layout into this LinearLayout and caches
 * its children. updateDate then passes each field of an IndexRecommendInfo through the setters,
 * and each setter hides its view when the value is empty (and, for counts, when it is "0"). The
 * VIP icon's bottom padding is aligned to the author name's baseline once, after layout, and is
 * remembered in the icon's tag.
 */
package com.miui.miuibbs.business.maintab.fragmentpage.newindex.itemview;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.miui.miuibbs.R;
import com.miui.miuibbs.provider.IndexRecommendInfo;
import com.miui.miuibbs.util.StringUtils;

public class BottomView extends LinearLayout {
    private TextView tvAuthorName;
    private TextView tvForumType;
    private TextView tvForumViews;
    private TextView tvReplies;
    private TextView tvLikes;
    private ImageView ivVipIcon;
    private TextView tvVipLevel;

    public BottomView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    /**
     * Inflating with this as root attaches the layout directly to the strip, so lookups through
     * the returned view find the strip's own children.
     */
    private void initView(Context context) {
        View tView = LayoutInflater.from(context).inflate(R.layout.main_tab_index_item_bottom_layout, this);
        tvAuthorName = (TextView) tView.findViewById(R.id.tvAuthorName);
        tvForumType = (TextView) tView.findViewById(R.id.tvForumType);
        tvForumViews = (TextView) tView.findViewById(R.id.tvForumViews);
        tvReplies = (TextView) tView.findViewById(R.id.tvReplies);
        tvLikes = (TextView) tView.findViewById(R.id.tvLikes);
        ivVipIcon = (ImageView) tView.findViewById(R.id.ivVipLevel);
        tvVipLevel = (TextView) tView.findViewById(R.id.tvVipLevel);
    }

    public void setAuthorName(String authorName) {
        tvAuthorName.setText(authorName);
    }

    public void setForumType(String type) {
        if (StringUtils.isEmpty(type)) {
            tvForumType.setVisibility(GONE);
        } else {
            tvForumType.setText(type);
            tvForumType.setVisibility(VISIBLE);
        }
    }

    public void setForumViews(String views) {
        // Counts arrive as strings, and both an empty value and the literal "0" hide the view, so
        // a post with no views shows nothing rather than 0; a value such as "00" would still show.
        if (StringUtils.isEmpty(views) || "0".equals(views)) {
            tvForumViews.setVisibility(GONE);
        } else {
            tvForumViews.setText(views);
            tvForumViews.setVisibility(VISIBLE);
        }
    }

    public void setReplies(String replies) {
        if (StringUtils.isEmpty(replies) || "0".equals(replies)) {
            tvReplies.setVisibility(GONE);
        } else {
            tvReplies.setText(replies);
            tvReplies.setVisibility(VISIBLE);
        }
    }

    public void setLikes(String likes) {
        if (StringUtils.isEmpty(likes) || "0".equals(likes)) {
            tvLikes.setVisibility(GONE);
        } else {
            tvLikes.setText(likes);
            tvLikes.setVisibility(VISIBLE);
        }
    }

    /**
     * Hides the like count whatever its value; it must be called after updateDate, because
     * setLikes there can make the count visible again.
     */
    public void goneForumLikes() {
        tvLikes.setVisibility(View.GONE);
    }

    public void updateDate(IndexRecommendInfo indexRecommendInfo) {
        setAuthorName(indexRecommendInfo.getAuthorName());
        // If the thread, its stamp or the stamp name is missing, the label falls back to an empty
        // string, which setForumType turns into a hidden view.
        if (indexRecommendInfo.getThread() != null && indexRecommendInfo.getThread().getStamp() != null
                && StringUtils.notEmpty(indexRecommendInfo.getThread().getStamp().getName())) {
            this.setForumType(indexRecommendInfo.getThread().getStamp().getName());
        } else {
            this.setForumType("");
        }
        setVipLevel(indexRecommendInfo.getLevel());
        setForumViews(indexRecommendInfo.getViews());
        setReplies(indexRecommendInfo.getReplies());
        setLikes(indexRecommendInfo.getLikes());
    }

    private void setVipLevel(int level) {
        // Levels below 1, including 0 and negatives, hide both the icon and the number.
        if (level < 1) {
            ivVipIcon.setVisibility(GONE);
            tvVipLevel.setVisibility(GONE);
        } else {
            tvVipLevel.setText(String.valueOf(level));
            ivVipIcon.setVisibility(View.VISIBLE);
            tvVipLevel.setVisibility(VISIBLE);
            // A null tag means the padding has not been measured yet; once set, the tag holds the
            // padding, so later binds skip this step.
            if (ivVipIcon.getTag() == null) {
                //第一次加载，获取到位置之后设置
                tvVipLevel.post(new Runnable() {
                    @Override
                    public void run() {
                        int tBaseline = tvAuthorName.getBaseline();
                        int tHeight = tvAuthorName.getHeight();
                        // This is the distance from the text baseline to the view bottom. For
                        // example, height 60 and baseline 45 give padding 15, which lifts the icon
                        // onto the name's baseline. Non-positive values mean layout has not
                        // happened yet, so the tag stays null and the next bind retries.
                        int tPaddingBottom = tHeight - tBaseline;
                        if (tBaseline > 0 && tPaddingBottom > 0) {
                            ivVipIcon.setPadding(0, 0, 0, tPaddingBottom);
                            ivVipIcon.setTag(tPaddingBottom);
                        }
                    }
                });
            }
        }
    }
}
