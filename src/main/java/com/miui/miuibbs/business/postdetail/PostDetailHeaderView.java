/*
 * Binds the header's child views once the layout has inflated and passes listeners and data on to
 * them. The owner sets the click listeners, calls updateTopic and updateFirstPost with loaded
 * data, and forwards its onResume, onPause and onDestroy so the segment view follows the screen's
 * life cycle.
 */
package com.miui.miuibbs.business.postdetail;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.miui.miuibbs.R;
import com.miui.miuibbs.provider.Topic;
import com.miui.miuibbs.util.ActionUtil;
import com.miui.miuibbs.util.UiUtil;
import com.miui.miuibbs.widget.MsgSegmentLinearView;

/**
 * Header of the post detail list: the topic's title row with links back to the question, then the
 * post itself with its author, info bar and report link.
 */
public class PostDetailHeaderView extends LinearLayout {

    private View llTitleLayout;
    private TextView tvSubject;
    private TextView tvGotoOriginQuestion;
    private ImageView ivAuthorAvatar;
    private PostInfoView postInfoView;
    private MsgSegmentLinearView msgSegmentLinearView;
    private TextView tvReport;

    public PostDetailHeaderView(Context context) {
        super(context);
    }

    public PostDetailHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PostDetailHeaderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        // The child views exist only after inflation, so every setter and update needs the header
        // to come from its layout; built through a constructor alone, these fields stay null.
        super.onFinishInflate();
        llTitleLayout = findViewById(R.id.llTitleLayout);
        tvSubject = (TextView) findViewById(R.id.tvSubject);
        // Fake bold draws the subject in bold without needing a bold typeface.
        tvSubject.getPaint().setFakeBoldText(true);
        tvGotoOriginQuestion = (TextView) findViewById(R.id.tvGotoOriginQuestion);
        ivAuthorAvatar = (ImageView) findViewById(R.id.avatar);
        postInfoView = (PostInfoView) findViewById(R.id.postInfoView);
        msgSegmentLinearView = (MsgSegmentLinearView) findViewById(R.id.msgSegmentLinearView);
        tvReport = (TextView) findViewById(R.id.tvReport);
    }

    public PostInfoView getPostInfoView() {
        return postInfoView;
    }

    public void hideTitleLayout() {
        // GONE also frees the space the title row took.
        llTitleLayout.setVisibility(GONE);
    }

    public void setgotoOriginQuestionText(int resId) {
        tvGotoOriginQuestion.setText(resId);
    }

    /**
     * A tap on the title goes to the question's head.
     */
    public void setOnGotoOriginHeaderPositionListener(View.OnClickListener listener) {
        tvSubject.setOnClickListener(listener);
    }

    /**
     * A tap on the link goes to the question's answers.
     */
    public void setOnGotoOriginPostPositionListener(View.OnClickListener listener) {
        tvGotoOriginQuestion.setOnClickListener(listener);
    }

    public void setOnLikeClickListener(View.OnClickListener listener) {
        postInfoView.setOnLikeClickListener(listener);
    }

    public void setOnReportClickListener(View.OnClickListener listener) {
        tvReport.setOnClickListener(listener);
    }

    public void updateTopic(Topic topic) {
        // A null topic leaves the current subject in place.
        if (topic != null) {
            tvSubject.setText(topic.getSubject());
        }
    }

    /**
     * Shows the post and tags the info bar with it for the like toggle.
     */
    public void updateFirstPost(final FolderPostBean post) {
        // A null post leaves the header as it was.
        if (post == null) {
            return;
        }
        UiUtil.loadUserAvater(ivAuthorAvatar, post.authorid);
        ivAuthorAvatar.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The avatar opens the author's home page; post is final, so the listener reads
                // the post passed to this call.
                ActionUtil.viewHomePage(v.getContext(), post.authorid);
            }
        });
        postInfoView.updatePost(post);
        // The body is drawn from the parsed segments, not from raw message text.
        msgSegmentLinearView.fillSegment(post.msgSegments);
    }

    public void onResume() {
        // These three calls pass the screen's life cycle on to the segment view, so the owner must
        // forward each of them.
        msgSegmentLinearView.onResume();
    }

    public void onPause() {
        msgSegmentLinearView.onPause();
    }

    public void onDestroy() {
        msgSegmentLinearView.onDestroy();
    }
}
