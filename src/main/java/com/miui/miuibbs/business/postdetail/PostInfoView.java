package com.miui.miuibbs.business.postdetail;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.miui.miuibbs.R;
import com.miui.miuibbs.business.qanda.qandadetail.QAndAPostInfoView;
import com.miui.miuibbs.util.ActionUtil;
import com.miui.miuibbs.util.FormatUtil;

/**
 * Author name and group, time, client, floor, reply and like of one post of the post detail
 * page. The post it shows is kept as the view's tag, which the like toggle reads back.
 */
public class PostInfoView extends QAndAPostInfoView {

    public PostInfoView(Context context) {
        super(context);
    }

    public PostInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PostInfoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Shows the post and tags this view with it. A null post leaves the view as it was.
     */
    public void updatePost(final FolderPostBean post) {
        if (post == null) {
            return;
        }
        setTag(post);
        setAuthorName(post.author);
        tvAuthorName.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ActionUtil.viewHomePage(v.getContext(), post.authorid);
            }
        });
        setAuthorGroup(post.groupid, post.grouptitle);
        setDateline(FormatUtil.formateRelativeTime(getContext(), post.dateline));
        setPosition(post.position);
        setFromClient(post.fromClient);
        setLikeCount(String.valueOf(post.likes));
        initLikeStatus(post.isLiked());
        setLikeCountTextColor(post.isLiked() ? R.color.color_main : R.color.forum_head_today_post);
    }

    /**
     * Shows the like state and count of the tagged post again after a toggle.
     */
    @Override
    public void updateLikeStatus() {
        super.updateLikeStatus();
        Object tTag = getTag();
        if (tTag instanceof FolderPostBean) {
            FolderPostBean tPost = (FolderPostBean) tTag;
            setLikeCount(String.valueOf(tPost.likes));
            setLikeCountTextColor(tPost.isLiked() ? R.color.color_main : R.color.forum_head_today_post);
        }
    }
}
