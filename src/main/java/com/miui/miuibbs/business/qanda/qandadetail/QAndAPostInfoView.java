/*
 * A compound view that inflates the post-info layout into itself and fills its author name, group
 * badge, VIP level, relative time, floor, client label and like/reply controls from a Post. The
 * constructors all run initView, so every child reference is bound before any setter can be
 * called. updatePost fills the text fields, while the like-related methods pass straight through
 * to the embedded LikeImageView. The owner must call the like methods separately. Reply and like
 * clicks are not handled here; the owner supplies the listeners.
 */
package com.miui.miuibbs.business.qanda.qandadetail;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.miui.miuibbs.R;
import com.miui.miuibbs.provider.Post;
import com.miui.miuibbs.provider.User;
import com.miui.miuibbs.util.ActionUtil;
import com.miui.miuibbs.util.FormatUtil;
import com.miui.miuibbs.util.UiUtil;
import com.miui.miuibbs.utility.ShapeBuilder;
import com.miui.miuibbs.widget.LikeImageView;

/**
 * This is an view to display user's information:
 * 1. username
 * 2. usergroup
 * 3. vip level
 * 4. dateline
 * 5. from which phone model
 * 6. position
 * 7. reply
 * 8. like
 */
public class QAndAPostInfoView extends FrameLayout {

    protected TextView tvAuthorName;
    private TextView tvAuthorGroup;
    private TextView tvDateline;
    private TextView tvFromClient;
    private TextView tvPosition;
    private View flReply;
    private LikeImageView likeImageView;
    /**
     * The tag on this icon is set once its bottom padding has been measured, and setVipLevel
     * checks it so the measurement is posted only until it succeeds.
     */
    private ImageView ivVipIcon;
    private TextView tvVipLevel;

    public QAndAPostInfoView(Context context) {
        super(context);
        initView();
    }

    public QAndAPostInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public QAndAPostInfoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    private void initView() {
        // Inflating with this as parent attaches the layout as children of this FrameLayout, so
        // tRoot is this view itself.
        View tRoot = LayoutInflater.from(getContext()).inflate(R.layout.q_and_a_post_info_layout, this);
        tvAuthorName = UiUtil.findTextViewById(tRoot, R.id.tvAuthorName);
        tvAuthorGroup = UiUtil.findTextViewById(tRoot, R.id.tvAuthorGroup);
        tvDateline = UiUtil.findTextViewById(tRoot, R.id.tvDateline);
        tvFromClient = UiUtil.findTextViewById(tRoot, R.id.tvFromClient);
        tvPosition = UiUtil.findTextViewById(tRoot, R.id.tvPosition);
        flReply = UiUtil.findById(tRoot, R.id.flReply);
        likeImageView = (LikeImageView) UiUtil.findById(tRoot, R.id.likeImageView);
        ivVipIcon = UiUtil.findImageViewById(tRoot, R.id.ivVipLevel);
        tvVipLevel = UiUtil.findTextViewById(tRoot, R.id.tvVipLevel);
    }

    public void setAuthorName(String authorName) {
        tvAuthorName.setText(authorName);
    }

    public void setAuthorColor(int colorRes) {
        tvAuthorName.setTextColor(colorRes);
    }

    /**
     * Makes the date visible on every call, which undoes any GONE state the layout may start in.
     */
    public void setDateline(String dateline) {
        tvDateline.setVisibility(View.VISIBLE);
        tvDateline.setText(dateline);
    }

    /**
     * The floor number goes through the floors format string, so position 3 is passed as "3" and
     * localized by that resource.
     */
    public void setPosition(long position) {
        tvPosition.setText(getContext().getString(R.string.floors, String.valueOf(position)));
    }

    /**
     * A null post leaves whatever was shown before untouched. A new click listener capturing this
     * post replaces the old one, so recycled rows open the right author's page.
     */
    public void updatePost(final Post post) {
        if (post != null) {
            setAuthorName(post.author);
            setAuthorGroup(post.groupid, post.grouptitle);
            setVipLevel(post.level);
            setDateline(FormatUtil.formateRelativeTime(getContext(), post.dateline));
            setPosition(post.position);
            tvAuthorName.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    ActionUtil.viewHomePage(v.getContext(), post.authorid);
                }
            });
            setFromClient(post.fromClient);
        }
    }

    /**
     * Levels below 1, including 0 and negatives, hide both the icon and the number. Otherwise the
     * number is shown.
     */
    private void setVipLevel(int level) {
        if (level < 1) {
            ivVipIcon.setVisibility(View.GONE);
            tvVipLevel.setVisibility(View.GONE);
        } else {
            tvVipLevel.setText(String.valueOf(level));
            ivVipIcon.setVisibility(View.VISIBLE);
            tvVipLevel.setVisibility(View.VISIBLE);
            if (ivVipIcon.getTag() == null) {
                // Runs after the pending layout pass so the author name's height and baseline are
                // real values rather than 0.
                tvVipLevel.post(new Runnable() {
                    @Override
                    public void run() {
                        int tBaseline = tvAuthorName.getBaseline();
                        int tHeight = tvAuthorName.getHeight();
                        // The gap below the name's baseline becomes the icon's bottom padding,
                        // lining the icon up with the text baseline. For example, height 40 and
                        // baseline 32 give a padding of 8.
                        int tPaddingBottom = tHeight - tBaseline;
                        // If the name is not laid out yet, no tag is stored, so the next
                        // setVipLevel call posts the measurement again.
                        if (tBaseline > 0 && tPaddingBottom > 0) {
                            ivVipIcon.setPadding(0, 0, 0, tPaddingBottom);
                            ivVipIcon.setTag(Integer.valueOf(tPaddingBottom));
                        }
                    }
                });
            }
        }
    }

    /**
     * 设置点赞数
     */
    public void setLikeCount(String likes) {
        likeImageView.setLikeCount(likes);
    }

    /**
     * 设置点赞按钮的监听器
     */
    public void setOnLikeClickListener(View.OnClickListener onClickListener) {
        likeImageView.setOnLikeIconClickListener(onClickListener);
    }

    /**
     * 设置评论按钮的监听器
     */
    public void setOnReplyClickListener(View.OnClickListener onReplyClickListener) {
        flReply.setOnClickListener(onReplyClickListener);
    }

    public void setLikeImageViewBackground(int sourceId) {
        likeImageView.setLikeIconBackground(sourceId);
    }

    public void initLikeStatus(boolean isPostLiked) {
        likeImageView.initLikeStatus(isPostLiked);
    }

    public void updateLikeStatus() {
        likeImageView.updateLikeStatus();
    }

    public void setAnimTextColor(int colorId) {
        likeImageView.setAnimTextColor(colorId);
    }

    /**
     * 设置点赞的textView颜色
     */
    public void setLikeCountTextColor(int colorId) {
        likeImageView.setLikeCountTextColor(colorId);
    }

    protected void setAuthorGroup(String groupid, String authorGroup) {
        tvAuthorGroup.setText(authorGroup);
        // The numeric group id picks both the badge background colour and the text colour, so both
        // always match the same group.
        Integer tGroupId = FormatUtil.parseInt(groupid);
        Drawable tLabelBg = new ShapeBuilder(getContext(), R.drawable.solid_transparent_rectangle).setSolidColor(User.getGroupBgColorRes(tGroupId)).create();
        tvAuthorGroup.setBackground(tLabelBg);
        tvAuthorGroup.setTextColor(ContextCompat.getColor(getContext(),
                User.getGroupTextColorRes(tGroupId)));
    }

    /**
     * The client name is formatted into the from string, and everything from the first hyphen on
     * is dropped. For example, text reading "from X-Y" becomes "from X".
     */
    protected void setFromClient(String fromClient){
        String fromText = getContext().getString(R.string.from, fromClient);
        if(fromText.contains("-")){
            fromText = fromText.substring(0, fromText.indexOf("-"));
        }
        tvFromClient.setText(fromText);
    }

}
