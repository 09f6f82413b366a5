/*
 * Shows a topic's opening post: author avatar, post and topic info, subject and the segmented
 * message body. Child views are bound in onFinishInflate; updateTopic, updateForums and
 * updateFirstPost then fill them independently, and onResume and onPause pass the host's lifecycle
 * on to the message view.
 */
package com.miui.miuibbs.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.miui.miuibbs.R;
import com.miui.miuibbs.provider.ForumNode;
import com.miui.miuibbs.provider.Post;
import com.miui.miuibbs.provider.Topic;
import com.miui.miuibbs.util.ActionUtil;
import com.miui.miuibbs.util.UiUtil;

public class FirstPostView extends LinearLayout {
    private Topic mTopic;
    private Post mFirstPost;

    private ImageView mAvatar;
    private PostInfoView mPostInfoView;
    private TopicInfoView mTopicInfoView;
    private TextView mSubject;
    private MsgSegmentLinearView mMessage;

    public FirstPostView(Context context) {
        super(context);
    }

    public FirstPostView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FirstPostView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        mAvatar = (ImageView) findViewById(R.id.author_avatar);
        mPostInfoView = (PostInfoView) findViewById(R.id.post_info_view);
        mTopicInfoView = (TopicInfoView) findViewById(R.id.topic_info_view);
        mSubject = (TextView) findViewById(R.id.subject);
        mMessage = (MsgSegmentLinearView) findViewById(R.id.message);
    }

    /**
     * A null topic reuses the stored one, so the first call must pass a non-null topic.
     */
    public void updateTopic(Topic topic) {
        if (topic != null) {
            mTopic = topic;
        }

        UiUtil.loadUserAvater(mAvatar, mTopic.getAuthorid());
        mPostInfoView.updateTopic(mTopic);
        mSubject.setText(mTopic.getSubject());
        mTopicInfoView.updateTopic(mTopic, false);
        // The listener reads mTopic at click time, so it opens the home page of the most recently
        // set topic's author; each call replaces the previous listener.
        mAvatar.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ActionUtil.viewHomePage(v.getContext(), mTopic.getAuthorid());
            }
        });
    }

    public void updateForums(ForumNode[] forums) {
        mTopicInfoView.updateForum(forums);
    }

    /**
     * firstPost must be non-null; its msgSegments are passed to the message view.
     */
    public void updateFirstPost(Post firstPost) {
        mFirstPost = firstPost;
        mMessage.fillSegment(mFirstPost.msgSegments);
    }

    public void onResume() {
        mMessage.onResume();
    }

    public void onPause() {
        mMessage.onPause();
    }
}
