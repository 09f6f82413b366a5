package com.miui.miuibbs.business.postdetail;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.miui.miuibbs.R;
import com.miui.miuibbs.provider.User;
import com.miui.miuibbs.util.ActionUtil;
import com.miui.miuibbs.util.FormatUtil;
import com.miui.miuibbs.util.UiUtil;
import com.miui.miuibbs.utility.ShapeBuilder;
import com.miui.miuibbs.widget.LikeImageView;

/**
 * Author name and group, time, client, floor, reply and like of one post of the post detail
 * page. The post it shows is kept as the view's tag, which the like toggle reads back.
 */
public class PostInfoView extends FrameLayout {

    private TextView tvAuthorName;
    private TextView tvAuthorGroup;
    private TextView tvDateline;
    private TextView tvFromClient;
    private TextView tvPosition;
    private View flReply;
    private LikeImageView likeImageView;

    public PostInfoView(Context context) {
        super(context);
        initView();
    }

    public PostInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public PostInfoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    private void initView() {
        View tRoot = LayoutInflater.from(getContext()).inflate(R.layout.q_and_a_post_info_layout, this);
        tvAuthorName = UiUtil.findTextViewById(tRoot, R.id.tvAuthorName);
        tvAuthorGroup = UiUtil.findTextViewById(tRoot, R.id.tvAuthorGroup);
        tvDateline = UiUtil.findTextViewById(tRoot, R.id.tvDateline);
        tvFromClient = UiUtil.findTextViewById(tRoot, R.id.tvFromClient);
        tvPosition = UiUtil.findTextViewById(tRoot, R.id.tvPosition);
        flReply = UiUtil.findById(tRoot, R.id.flReply);
        likeImageView = (LikeImageView) UiUtil.findById(tRoot, R.id.likeImageView);
    }

    /**
     * Shows the post and tags this view with it. A null post leaves the view as it was.
     */
    public void updatePost(final FolderPostBean post) {
        if (post == null) {
            return;
        }
        setTag(post);
        tvAuthorName.setText(post.author);
        tvAuthorName.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ActionUtil.viewHomePage(v.getContext(), post.authorid);
            }
        });
        setAuthorGroup(post.groupid, post.grouptitle);
        tvDateline.setVisibility(View.VISIBLE);
        tvDateline.setText(FormatUtil.formateRelativeTime(getContext(), post.dateline));
        tvPosition.setText(getContext().getString(R.string.floors, String.valueOf(post.position)));
        String tFromText = getContext().getString(R.string.from, post.fromClient);
        // The model is cut at its first "-", as on the Q&A page.
        if (tFromText.contains("-")) {
            tFromText = tFromText.substring(0, tFromText.indexOf("-"));
        }
        tvFromClient.setText(tFromText);
        likeImageView.setLikeCount(String.valueOf(post.likes));
        likeImageView.initLikeStatus(post.isLiked());
        likeImageView.setLikeCountTextColor(post.isLiked() ? R.color.color_main : R.color.forum_head_today_post);
    }

    private void setAuthorGroup(String groupid, String authorGroup) {
        tvAuthorGroup.setText(authorGroup);
        Integer tGroupId = FormatUtil.parseInt(groupid);
        Drawable tLabelBg = new ShapeBuilder(getContext(), R.drawable.solid_transparent_rectangle)
                .setSolidColor(User.getGroupBgColorRes(tGroupId)).create();
        tvAuthorGroup.setBackground(tLabelBg);
        tvAuthorGroup.setTextColor(ContextCompat.getColor(getContext(), User.getGroupTextColorRes(tGroupId)));
    }

    public void setOnLikeClickListener(View.OnClickListener onClickListener) {
        likeImageView.setOnLikeIconClickListener(onClickListener);
    }

    public void setOnReplyClickListener(View.OnClickListener onClickListener) {
        flReply.setOnClickListener(onClickListener);
    }

    /**
     * Shows the like state and count of the tagged post again after a toggle.
     */
    public void updateLikeStatus() {
        likeImageView.updateLikeStatus();
        Object tTag = getTag();
        if (tTag instanceof FolderPostBean) {
            FolderPostBean tPost = (FolderPostBean) tTag;
            likeImageView.setLikeCount(String.valueOf(tPost.likes));
            likeImageView.setLikeCountTextColor(tPost.isLiked() ? R.color.color_main : R.color.forum_head_today_post);
        }
    }
}
