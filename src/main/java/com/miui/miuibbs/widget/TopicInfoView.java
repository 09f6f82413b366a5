/*
 * Displays a topic's statistics line: the post date, the view, reply and like counts, an optional
 * stamp label and the forum name. The child views are looked up only after XML inflation, so this
 * view works only when inflated from a layout. updateTopic stores the topic and fills the counts,
 * and updateForum then uses that stored topic and a forum tree to show the stamp and a clickable
 * forum link, so updateTopic has to be called first.
 */
package com.miui.miuibbs.widget;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.miui.miuibbs.ForumViewActivity;
import com.miui.miuibbs.R;
import com.miui.miuibbs.provider.ForumNode;
import com.miui.miuibbs.provider.Topic;

import java.util.HashMap;

public class TopicInfoView extends RelativeLayout {
    private TextView mStamp;
    private TextView mDate;
    private TextView mViews;
    private TextView mReplies;
    private TextView mLikes;
    private TextView mForum;
    private Topic mTopic;

    public TopicInfoView(Context context) {
        super(context);
    }

    public TopicInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TopicInfoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Child lookups happen here rather than in the constructors because the children exist only
     * once inflation has finished.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mStamp = (TextView)findViewById(R.id.stamp);
        mDate = (TextView)findViewById(R.id.topic_date);
        mViews = (TextView)findViewById(R.id.topic_views);
        mReplies = (TextView)findViewById(R.id.topic_reply);
        mLikes = (TextView)findViewById(R.id.topic_like);
        mForum = (TextView)findViewById(R.id.topic_forum);
    }

    /**
     * Update Topic View with the specified topic.
     * @param topic  the topic to bind
     * @param date show date or not
     */
    public void updateTopic(Topic topic, boolean date) {
        // A null topic leaves both the view and the stored topic unchanged.
        if (topic != null) {
            mTopic = topic;
            // The date text is filled even when it is hidden, so showing it later needs no rebind.
            mDate.setVisibility(date ? View.VISIBLE : View.GONE);
            mDate.setText(mTopic.getDatelineString(getContext()));
            mViews.setText(String.valueOf(mTopic.getViews()));
            mReplies.setText(String.valueOf(mTopic.getReplies()));
            mLikes.setText(String.valueOf(mTopic.getLikes()));
        }
    }

    /**
     * Bind the forum to the Topic. May set forum click listener.
     * @param forums forum tree
     */
    public void updateForum(ForumNode[] forums) {
        updateForum(forums, true);
    }

    /**
     * Bind the forum to the Topic. May set forum click listener.
     * @param forums forum tree
     */
    public void updateForum(ForumNode[] forums, boolean stamp) {
        // Returns silently until updateTopic has stored a topic, or when the layout has no forum
        // view.
        if (mForum == null || mTopic == null) {
            return;
        }

        final String mFid = mTopic.getFid();
        final int mStampNum = mTopic.getStamp();

        if (stamp) {
            // A stamp of -1 hides the label unless the forum counts as a bug report, in which case
            // the label is shown with the text for that stamp value.
            if (mStampNum != -1 || ForumNode.isBugReport(forums, mFid)) {
                mStamp.setVisibility(View.VISIBLE);
                mStamp.setText(Topic.getStampString(getContext(), mStampNum));
            } else {
                mStamp.setVisibility(View.GONE);
            }
        } else {
            mStamp.setVisibility(View.GONE);
        }

        final ForumNode mNode = ForumNode.findById(forums, mFid);

        if (mNode != null) {
            mForum.setVisibility(View.VISIBLE);
            mForum.setText(mNode.getName());
            mForum.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The fid is read from mTopic when the click happens, so a later updateTopic
                    // changes which forum the link opens.
                    final HashMap<String, String> params = new HashMap<String, String>();
                    params.put("fid", mTopic.getFid());
                    final Context context = v.getContext();
                    context.startActivity(new Intent(context, ForumViewActivity.class).
                            setAction("show_forum_list").putExtra(
                            "forum_params", params));
                }
            });
        } else {
            mForum.setVisibility(View.GONE);
        }
    }
}
