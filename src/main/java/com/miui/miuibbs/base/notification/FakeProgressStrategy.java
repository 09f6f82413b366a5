/*
 * Drives the posting-progress bar for a topic or question. A listener keyed "fake_status" copies
 * status, progress, topic id, type and forum fields from each message and asks the bar to show
 * this strategy. show then picks the sending, success or failed look from the stored status.
 * Clicks act on that same status: they open the new topic, reopen the matching compose screen, or
 * clear the draft. hide resets every field, so a later show with no new message draws nothing.
 */
package com.miui.miuibbs.base.notification;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.miui.miuibbs.BbsApplication;
import com.miui.miuibbs.R;
import com.miui.miuibbs.base.eventbus.intent.IntentMessageManager;
import com.miui.miuibbs.base.eventbus.intent.IntentResultEventListener;
import com.miui.miuibbs.business.composetopic.ComposeTopicActivity;
import com.miui.miuibbs.business.qanda.askquestion.AskQuestionActivity;
import com.miui.miuibbs.util.ActionUtil;
import com.miui.miuibbs.util.PreferencesUtil;
import com.miui.miuibbs.util.StringUtils;

import java.util.HashMap;

class FakeProgressStrategy extends AbsYellowBarStrategy {
    /**
     * Statuses arrive as strings and are matched against the text of these floats, "-3.0", "-1.0"
     * and "-2.0"; a status sent as "-3" matches none of them.
     */
    private static final String TOPIC_STATUS_SUCCESS = String.valueOf(-3.0F);
    private static final String TOPIC_STATUS_SENDING = String.valueOf(-1.0F);
    private static final String TOPIC_STATUS_FAILED = String.valueOf(-2.0F);

    /**
     * Empty means no message is pending; show and onTitleClick both treat that as nothing to
     * display.
     */
    private String mStatus = "";
    /**
     * 如果返回状态为发表中,则data下会有进度信息
     */
    private String mProgress = "";
    private String mTid = "";
    /**
     * Null until the first message or hide; only "fetch_q_and_a_ask" selects the question draft
     * and AskQuestionActivity, and any other value, null included, takes the topic path.
     */
    private String mType;
    private String mFid = "";
    private String mTypeId = "";

    FakeProgressStrategy(YellowBar yellowBar) {
        super(yellowBar);
        registerListener(mSendStatusChangeListener);
    }

    @Override
    public void show(boolean upToDown) {
        if (StringUtils.isEmpty(mStatus)) return;

        // On success the bar stays up for 4000 ms, then fades for 1000 ms before YellowBar hides
        // this strategy; the matching draft is cleared right away.
        if (TOPIC_STATUS_SUCCESS.equals(mStatus)) {
            setTopicSendSuccessUI();
            yellowBar.hide(this, true, 4000);
            clearDraftByType();
        } else if (TOPIC_STATUS_FAILED.equals(mStatus)) {
            setSendFailedUI();
        } else if (TOPIC_STATUS_SENDING.equals(mStatus)) {
            setTopicSendingUI(mProgress);
        }
        yellowBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void hide() {
        // YellowBar calls this when it removes this strategy from the active list; clearing
        // mStatus makes the next show return early until a new message arrives.
        mStatus = "";
        mProgress = "";
        mTid = "";
        mType = "";
        mFid = "";
        mTypeId = "";
    }

    @Override
    public void update(boolean upToDown) {
        show(upToDown);
    }

    private void setTopicSendingUI(String progress) {
        yellowBar.setBackgroundResource(R.color.fake_status_sending_or_success_bg);
        yellowBar.setRightIcon(0);
        yellowBar.setTitle(BbsApplication.getContext().getResources().getString(R.string.fake_status_sending, progress));
    }

    /**
     * 设置显示 "发送成功"UI
     */
    private void setTopicSendSuccessUI() {
        yellowBar.setBackgroundResource(R.color.fake_status_sending_or_success_bg);
        yellowBar.setRightIcon(R.drawable.fake_status_arrow);
        yellowBar.setTitle(R.string.fake_status_send_success);
    }

    private void setSendFailedUI() {
        yellowBar.setBackgroundResource(R.color.fake_status_send_failed_bg);
        yellowBar.setRightIcon(R.drawable.fake_status_close);
        yellowBar.setTitle(R.string.fake_status_send_failed);
    }

    @Override
    public void onTitleClick(View v) {
        super.onTitleClick(v);
        // A click with no status just removes this strategy from the bar.
        if (StringUtils.isEmpty(mStatus)) {
            yellowBar.hide(this, false);
            return;
        }

        if (TOPIC_STATUS_SUCCESS.equals(mStatus)) {
            //发送成功
            if (StringUtils.notEmpty(mTid))
                ActionUtil.viewTopic(yellowBar.getContext(), mTid, null);
            yellowBar.hide(this, false);
        } else if (TOPIC_STATUS_FAILED.equals(mStatus)) {
            //发送失败
            if (yellowBar.getContext() instanceof Activity) {
                // The failed branches need an Activity context: AskQuestionActivity starts for a
                // question, ComposeTopicActivity starts when a forum id is known, and otherwise
                // the draft is cleared and a "fake_status" message is posted.
                if ("fetch_q_and_a_ask".equals(mType)) {//提问
                    Intent tIntent = new Intent(yellowBar.getContext(), AskQuestionActivity.class);
                    yellowBar.getContext().startActivity(tIntent);
                } else {
                    if (StringUtils.notEmpty(mFid)) {
                        ComposeTopicActivity.startTargetActivity((Activity) yellowBar.getContext(), mFid, mTypeId);
                    } else {
                        clearDraftByType();//清空type相对应草稿,发送相对应广播
                        IntentMessageManager.postMessageWithNoParam("fake_status");//点击发送失败,我们清空了草稿,所以要发送清空草稿的广播
                    }
                }
                yellowBar.hide(this, false);
            } else {
                clearDraftByType();//清空type相对应草稿,发送相对应广播
                IntentMessageManager.postMessageWithNoParam("fake_status");//点击发送失败,我们清空了草稿,所以要发送清空草稿的广播
            }
        }


    }

    /**
     * 清空type相对应草稿
     */
    private void clearDraftByType() {
        if ("fetch_q_and_a_ask".equals(mType)) {//提问
            PreferencesUtil.clearAskQuestionDraft(yellowBar.getContext());
        } else {//问答和帖子
            PreferencesUtil.clearTopicDraft(yellowBar.getContext());
        }
    }

    @Override
    public void onRightIconClick(View v) {
        // Success and failed both remove the bar, and failed also discards the draft; any other
        // status leaves the bar as it is.
        if (TOPIC_STATUS_SUCCESS.equals(mStatus)) {//发送成功状态
            if (StringUtils.notEmpty(mTid))
                ActionUtil.viewTopic(yellowBar.getContext(), mTid, null);
            yellowBar.hide(this, false);
        } else if (TOPIC_STATUS_FAILED.equals(mStatus)) {
            yellowBar.hide(this, false);
            clearDraftByType();//清空type相对应草稿,发送相对应广播
            IntentMessageManager.postMessageWithNoParam("fake_status");
        }
        super.onRightIconClick(v);
    }

    @Override
    public NotificationType getNotificationType() {
        return NotificationType.FAKE_STATUS;
    }

    @Override
    public void onDestroy() {
        IntentMessageManager.getInstance().unRegisterEvent(mSendStatusChangeListener);
    }

    private IntentResultEventListener mSendStatusChangeListener = new IntentResultEventListener() {
        @Override
        public void handleIntentResult(HashMap<String, String> msg) {
            // A null or empty map removes this strategy only when it is the one on display;
            // otherwise it stays queued in the active list.
            if (msg == null || msg.size() == 0) {
                if (yellowBar.checkEqualsActiveStrategy(FakeProgressStrategy.this)) {
                    yellowBar.hide(FakeProgressStrategy.this, false);
                }
                return;
            }

            // Each message replaces these fields outright, and a key missing from the map sets its
            // field to null.
            mStatus = msg.get("status");
            mProgress = msg.get("progress");
            mTid = msg.get("tid");
            mType = msg.get("type");
            if (!"fetch_q_and_a_ask".equals(mType)) {//当类型不是提问时,才取出fid和typeId,否则不处理,因为提问时此处没有fid和typeId
                mFid = msg.get("fid");
                mTypeId = msg.get("typeid");
            }
            // YellowBar draws this strategy only if it ends up at the top of the sorted active
            // list, so a network bar that is showing takes precedence.
            yellowBar.show(FakeProgressStrategy.this, false);
        }

        @Override
        public String getKeyIdentifier() {
            return "fake_status";
        }
    };

}
