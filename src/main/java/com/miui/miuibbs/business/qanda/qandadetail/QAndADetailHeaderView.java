/*
 * Builds the header of a question-and-answer detail screen: author details, subject and counts
 * from a Topic, the first post's body segments and an optional poll. The child views are looked up
 * in onFinishInflate, so the update methods must not run before inflation finishes.
 * updateFirstPost and onAttachedToWindow share mFirstPost and two flags, so segments are filled
 * only once the view is attached. initVoteView inflates the poll and stores the thread id and
 * cookie that the submit handler and checkVoted reuse. checkVoted queues a network request whose
 * response listener refreshes the poll.
 */
package com.miui.miuibbs.business.qanda.qandadetail;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.miui.miuibbs.BbsAccountManager;
import com.miui.miuibbs.BbsApplication;
import com.miui.miuibbs.R;
import com.miui.miuibbs.activity.AccountSettingActivity;
import com.miui.miuibbs.api.ApiManager;
import com.miui.miuibbs.api.Path;
import com.miui.miuibbs.provider.BaseResponse;
import com.miui.miuibbs.provider.Post;
import com.miui.miuibbs.provider.Topic;
import com.miui.miuibbs.provider.User;
import com.miui.miuibbs.provider.Vote;
import com.miui.miuibbs.provider.utility.CookieRequest;
import com.miui.miuibbs.util.ActionUtil;
import com.miui.miuibbs.util.FormatUtil;
import com.miui.miuibbs.util.StringUtils;
import com.miui.miuibbs.util.UiUtil;
import com.miui.miuibbs.util.UriUtil;
import com.miui.miuibbs.utility.ConfirmAccountTask;
import com.miui.miuibbs.utility.ShapeBuilder;
import com.miui.miuibbs.widget.MsgSegmentLinearView;
import com.miui.miuibbs.widget.VoteView;

import java.util.HashMap;
import java.util.Map;

public class QAndADetailHeaderView extends RelativeLayout {

    /**
     * Request code for starting AccountSettingActivity when the logged-in user has no forum
     * account; the result comes back to the hosting activity's onActivityResult with this value.
     */
    public static final int REQUEST_UPDATE_VOTE = 10;

    private ImageView ivAuthorAvatar;
    private TextView tvSubject;
    private TextView tvAuthorGroup;
    private TextView tvDateline;
    private TextView tvFromClient;
    private TextView tvRewardWealth;
    private ImageView ivVipIcon;
    private TextView tvVipLevel;
    private TextView tvAuthorName;
    private TextView tvReplies;
    private TextView tvLikes;
    private MsgSegmentLinearView msgSegmentLinearView;
    private ViewStub vsVoteView;
    private VoteView voteView;
    /**
     * Thread id and cookie are stored by initVoteView; login callbacks and checkVoted may later
     * replace the cookie used for posting and checking votes.
     */
    private String mTid;
    private Map<String, String> mCookie;
    private QAndADetailActivity mActivity;
    private Post mFirstPost;
    /**
     * The attach flag and the pending-update flag let updateFirstPost defer segment filling until
     * onAttachedToWindow.
     */
    private volatile boolean mIsAttachedToWindow;
    private volatile boolean mIsNeedUpdateAfterWindowAttached;

    public QAndADetailHeaderView(Context context) {
        super(context);
        // The hosting Context must be a QAndADetailActivity, or this cast throws
        // ClassCastException during construction; the same applies to the other two constructors.
        mActivity = (QAndADetailActivity) context;
    }

    public QAndADetailHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mActivity = (QAndADetailActivity) context;
    }

    public QAndADetailHeaderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mActivity = (QAndADetailActivity) context;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        ivAuthorAvatar = (ImageView) findViewById(R.id.avatar);
        ivVipIcon = (ImageView) findViewById(R.id.ivVipLevel);
        tvVipLevel = (TextView) findViewById(R.id.tvVipLevel);
        tvAuthorName = (TextView) findViewById(R.id.tvAuthorName);
        tvAuthorGroup = (TextView) findViewById(R.id.tvAuthorGroup);
        tvDateline = (TextView) findViewById(R.id.tvDateline);
        tvFromClient = (TextView) findViewById(R.id.tvFromClient);
        tvRewardWealth = (TextView) findViewById(R.id.tvRewardWealth);
        tvSubject = (TextView) findViewById(R.id.tvSubject);
        tvSubject.getPaint().setFakeBoldText(true);
        msgSegmentLinearView = (MsgSegmentLinearView) findViewById(R.id.msgSegmentLinearView);
        tvReplies = (TextView) findViewById(R.id.tvReplies);
        tvLikes = (TextView) findViewById(R.id.tvLikes);
        // The poll stub stays uninflated until initVoteView receives a non-null Vote.
        vsVoteView = (ViewStub) findViewById(R.id.vsVoteView);
    }

    /**
     * A null topic is ignored, so the views keep whatever they showed before.
     */
    public void updateTopic(Topic topic) {
        if (topic != null) {
            updateAuthorInfo(topic);
            tvSubject.setText(topic.getSubject());
            tvReplies.setText(String.valueOf(topic.getReplies()));
            tvLikes.setText(String.valueOf(topic.getLikes()));
        }
    }

    private void updateAuthorInfo(final Topic topic) {
        if (topic != null) {
            UiUtil.loadUserAvater(ivAuthorAvatar, topic.getAuthorid());
            ivAuthorAvatar.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    ActionUtil.viewHomePage(v.getContext(), topic.getAuthorid());
                }
            });
            setAuthorName(topic.getAuthor());
            tvAuthorName.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    ActionUtil.viewHomePage(v.getContext(), topic.getAuthorid());
                }
            });
            setAuthorGroup(topic.getGroupid(), topic.getGrouptitle());
            setDateline(topic.getDatelineString(getContext()));
            // The reward label is hidden when there is no reward or its price is zero; any other
            // value, including a negative one, is shown through setRewardWealth.
            if (topic.reward == null || topic.reward.rewardprice == 0) {
                tvRewardWealth.setVisibility(GONE);
            } else {
                setRewardWealth(topic.reward.rewardprice);
                tvRewardWealth.setVisibility(VISIBLE);
            }
            setFromClient(topic.getFromClient());
            setVipLevel(topic.getLevel());
        }
    }

    private void setVipLevel(int level) {
        // A level of zero or below hides both the VIP icon and its number.
        if (level < 1) {
            ivVipIcon.setVisibility(GONE);
            tvVipLevel.setVisibility(GONE);
        } else {
            tvVipLevel.setText(String.valueOf(level));
            ivVipIcon.setVisibility(VISIBLE);
            tvVipLevel.setVisibility(VISIBLE);
            // Runs after layout so the author name has a real height and baseline. The icon's
            // bottom padding becomes height minus baseline, lining the icon up with the name's
            // text. For example, height 60 and baseline 45 give 15 px of padding. Nothing changes
            // while the baseline or the difference is not positive.
            tvVipLevel.post(new Runnable() {
                @Override
                public void run() {
                    int tBaseline = tvAuthorName.getBaseline();
                    int tHeight = tvAuthorName.getHeight();
                    int tPaddingBottom = tHeight - tBaseline;
                    if (tBaseline > 0 && tPaddingBottom > 0) {
                        ivVipIcon.setPadding(0, 0, 0, tPaddingBottom);
                    }
                }
            });
        }
    }

    private void setAuthorName(String authorName) {
        tvAuthorName.setText(authorName);
    }

    private void setDateline(String dateline) {
        tvDateline.setVisibility(VISIBLE);
        tvDateline.setText(dateline);
    }

    private void setRewardWealth(int rewardWealth) {
        // Only the magnitude is shown, so a price of -20 displays as "20".
        tvRewardWealth.setText(String.valueOf(Math.abs(rewardWealth)));
    }

    private void setAuthorGroup(String groupid, String authorGroup) {
        tvAuthorGroup.setText(authorGroup);
        // The parsed group id selects both the label's background colour and its text colour from
        // User, so the two always match the same group.
        Integer tGroupId = FormatUtil.parseInt(groupid);
        Drawable tLabelBg =
                new ShapeBuilder(getContext(), R.drawable.solid_transparent_rectangle)
                        .setSolidColor(User.getGroupBgColorRes(tGroupId))
                        .create();
        tvAuthorGroup.setBackground(tLabelBg);
        tvAuthorGroup.setTextColor(ContextCompat.getColor(getContext(),
                User.getGroupTextColorRes(tGroupId)));
    }

    private void setFromClient(String fromClient) {
        String string = getContext().getString(R.string.from, fromClient);
        // Everything from the first hyphen onward is dropped. A formatted text of "abc-def" shows
        // "abc"; text without a hyphen is shown unchanged.
        String s = string.contains("-") ? string.substring(0, string.indexOf("-")) : string;
        tvFromClient.setText(s);
    }

    /**
     * The post is always stored. If the view is not attached yet, filling waits for
     * onAttachedToWindow, which uses the most recent post passed here.
     */
    public void updateFirstPost(Post post) {
        mFirstPost = post;
        if (mIsAttachedToWindow) {
            msgSegmentLinearView.fillSegment(mFirstPost.msgSegments);
        } else {
            mIsNeedUpdateAfterWindowAttached = true;
        }
    }

    public void initVoteView(Vote vote, String tid, Map<String, String> cookie) {
        // A ViewStub can only be inflated once, so only the first call with a non-null vote takes
        // effect and later calls are ignored.
        if (vote != null && voteView == null) {
            mTid = tid;
            mCookie = cookie;
            voteView = (VoteView) vsVoteView.inflate();
            voteView.init(vote);
            voteView.setOnSubmitListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Taps do nothing when voting is not allowed. A submission with no selected
                    // options only shows a failure toast.
                    if (voteView.canVote()) {
                        if (voteView.getSelectedCount() <= 0) {
                            UiUtil.showToast(R.string.vote_submit_failed);
                        } else {
                            // A logged-in user posts with the cookie stored earlier. Otherwise the
                            // login flow runs, and its callbacks update mCookie. After a
                            // successful response it refreshes the poll state through checkVoted
                            // instead of submitting the pending selection.
                            if (BbsAccountManager.getInstance().isLogin()) {
                                voteView.postVoteResult(mTid, mCookie);
                            } else {
                                BbsAccountManager.getInstance().loginAccount(mActivity,
                                        new ConfirmAccountTask.SimpleMyInfoCallback(mActivity) {
                                            @Override
                                            public void onLoginSuccess(Map<String, String> xiaoMiAccountCookies) {
                                                mCookie = xiaoMiAccountCookies;
                                            }

                                            @Override
                                            public void onLoginFailed(String desc) {
                                                super.onLoginFailed(desc);
                                                mCookie = null;
                                            }

                                            @Override
                                            public void onResponseSuccess() {
                                                checkVoted(mCookie);
                                            }

                                            @Override
                                            public void onNoAccountForForum() {
                                                // A user without a forum account is sent to account
                                                // settings, and the result is reported under
                                                // REQUEST_UPDATE_VOTE.
                                                mActivity.startActivityForResult(
                                                        new Intent(mActivity,
                                                                AccountSettingActivity.class),
                                                        REQUEST_UPDATE_VOTE);
                                            }
                                        });
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * Handles the vote-check response. An empty body is ignored. The body is parsed as
     * BaseResponse, and only on success is its data parsed again as Vote.CheckInfo to refresh the
     * poll. Malformed JSON is only printed.
     */
    private Response.Listener<String> mVoteCheckResponseListener =
            new Response.Listener<String>() {
        @Override
        public void onResponse(String s) {
            if (!StringUtils.isEmpty(s)) {
                try {
                    Gson gson = new Gson();
                    BaseResponse element = gson.fromJson(s, BaseResponse.class);
                    if (element.isSuccess()) {
                        Vote.CheckInfo voteCheckInfo =
                                gson.fromJson(element.data, Vote.CheckInfo.class);
                        if (voteCheckInfo != null) {
                            voteView.update(voteCheckInfo.getVoted(),
                                    voteCheckInfo.getOptions());
                        }
                    }
                } catch (JsonParseException e) {
                    e.printStackTrace();
                }
            }
        }
    };

    /**
     * Stores the cookie for later submissions, builds the vote-check URL with the current thread
     * id as the "tid" query parameter, and adds a cookie-carrying request to the application's
     * shared Volley queue.
     */
    public void checkVoted(Map<String, String> cookie) {
        mCookie = cookie;
        RequestQueue tQueue = ((BbsApplication) mActivity.getApplicationContext()).getQueue();
        Map<String, String> tParams = new HashMap<>();
        tParams.put("tid", mTid);
        tQueue.add(new CookieRequest(
                UriUtil.buildUri(ApiManager.getInstance().getPath(Path.KEY_VOTE_CHECK), tParams)
                        .toString(), mCookie, mVoteCheckResponseListener, null));
    }

    /**
     * The hosting activity forwards its lifecycle through this method, onPause and onDestroy so
     * the segment view can react to each stage.
     */
    public void onResume() {
        msgSegmentLinearView.onResume();
    }

    public void onPause() {
        msgSegmentLinearView.onPause();
    }

    public void onDestroy() {
        msgSegmentLinearView.onDestroy();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        mIsAttachedToWindow = true;
        // A post that arrived before attachment is applied now, and the flag is cleared so it is
        // filled only once.
        if (mIsNeedUpdateAfterWindowAttached) {
            msgSegmentLinearView.fillSegment(mFirstPost.msgSegments);
            mIsNeedUpdateAfterWindowAttached = false;
        }
    }
}
